/*
 * Lets the user pick a city from a list with a header view. Hot cities come first, then all cities
 * from the local CityDatabase. A side letter bar jumps to sections, and a search box filters by
 * name or pinyin initial. loadCities refreshes the database from StoreApi.getDivisions when
 * online; whether that succeeds, fails or is skipped offline, it then calls refreshCityList to
 * build the adapter. Each new CityAdapter rebuilds the shared letterPositions and sectionLetters
 * that the letter bar reads, so they follow the list currently shown. Choosing a city can save it
 * and returns it as the activity result.
 */
package com.ixravex.app1.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.View.CityHeaderView;
import com.ixravex.app1.View.MyCityLetterListView;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.model.Basket;
import com.ixravex.app1.util.CityDatabase;
import com.ixravex.app1.util.PinyinUtils;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseCityActivity extends BaseActivity {

    /**
     * Full list of hot cities then all cities; search filters it and clearing the search shows it
     * again.
     */
    ArrayList<Address2> cities;
    /**
     * From the save extra, default true; when set, a chosen city is also written to SharedPrefs.
     */
    private boolean saveOnSelect;
    private MyCityLetterListView letterListView;
    private EditText searchInput;
    private CityHeaderView headerView;
    /**
     * Maps a section name (the district) to the adapter index of its first city.
     */
    private HashMap<String, Integer> letterPositions;
    private ListView cityListView;
    /**
     * Overlay added to the window manager in onCreate and removed in onDestroy; shown on a letter
     * touch and hidden by hideOverlayTask 1.5 s later.
     */
    private TextView letterOverlay;
    private CityAdapter cityAdapter;
    private WindowManager windowManager;
    private Handler handler;
    private HideOverlayTask hideOverlayTask;
    /**
     * Indexed by adapter position; only a section's first index holds its name, and the other
     * slots stay null.
     */
    private String[] sectionLetters;
    String pageName="ChooseCityActivity";
    private int selectType;
    private boolean justFlag = false;
    /**
     * Updates the stored city data from the server when online, then shows the city list.
     */
    public void loadCities() {
        if (isNetworkAvailable()) {
            StoreApi.getDivisions(new Callback<Basket>() {
                @Override
                public void onFinish() {
                    // Shows the progress dialog that onItem and onResult dismiss.
                    showProgress("请稍候...");
                }

                @Override
                public void onItem(int index, Basket basket) {
                    dismissProgress();
                    // Cities are replaced only when the response carries a non-empty extras list,
                    // so an empty reply keeps the stored data.
                    if (basket != null && basket.getExtras() != null && basket.getExtras().size() > 0) {
                        CityDatabase.getInstance(ChooseCityActivity.this.getApplicationContext()).replaceCities(basket.getExtras());
                    }
                    // An update time of 0 is not stored.
                    if (basket.getUpdateTime() != 0l) {
                        SharedPrefs.setCityDbTime(getApplicationContext(), basket.getUpdateTime());
                    }
                    if (basket != null && basket.getItems() != null && basket.getItems().size() > 0) {
                        // Non-empty items replace the hot-city list saved in SharedPrefs.
                        SharedPrefs.saveHotCities(getApplicationContext(), basket.getItems());
                    }
                    refreshCityList();
                }

                @Override
                public void onResult(ApiException ex) {
                    // On failure the list still shows whatever the database already holds.
                    dismissProgress();
                    refreshCityList();
                }
            });
        } else {
            refreshCityList();
        }

    }

    public void refreshCityList() {
        // Appends all cities to the list returned by getHotCities, so hot cities come first.
        cities = CityDatabase.getInstance(MyApplication.getInstance().getApplicationContext())
                .getHotCities();
        cities.addAll(CityDatabase.getInstance(MyApplication.getInstance().getApplicationContext())
                .getAllCities(0));

        cityAdapter = new CityAdapter(cities);
        // The new adapter's constructor also resets letterPositions and sectionLetters.
        cityListView.setAdapter(cityAdapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosecity_layout);
        searchInput = (EditText) findViewById(R.id.birth_search_et);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All three extras have defaults: save true, type 0, just false.
        saveOnSelect = getIntent().getBooleanExtra("save", true);
        selectType = getIntent().getIntExtra("type", 0);
        justFlag = getIntent().getBooleanExtra("just", false);
        hideOverlayTask = new HideOverlayTask();
        handler = new Handler();
        // The overlay is inflated without a parent and added as a translucent window that is
        // neither touchable nor focusable, so touches reach the list beneath.
        letterOverlay = (TextView) getLayoutInflater().inflate(R.layout.overlay, null);
        letterOverlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                , PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Must stay paired with removeView in onDestroy, or the window manager keeps the view
        // after the activity ends.
        windowManager.addView(letterOverlay, lp);

        letterPositions = new HashMap<String, Integer>();
        letterListView = (MyCityLetterListView) findViewById(R.id.import_contact_letter);
        cityListView = (ListView) findViewById(R.id.import_contact_listview);
        headerView = new CityHeaderView(ChooseCityActivity.this, justFlag, saveOnSelect, selectType);
        // The header takes list position 0, which is why letter jumps add 1 to adapter positions.
        cityListView.addHeaderView(headerView.getView());
        // The list may fill later, once getDivisions answers, since loadCities can return before
        // any callback runs.
        loadCities();
        letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
        ((ImageView) findViewById(R.id.birth_search_clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                // setText("") also triggers afterTextChanged with an empty keyword, which builds
                // the full-list adapter again.
                cityAdapter = new CityAdapter(cities);
                cityListView.setAdapter(cityAdapter);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // Each change to non-blank text starts its own SearchTask over the full cities
                // list.
                if (keyword.length() > 0) {
                    SearchTask searchTask = new SearchTask();
                    searchTask.execute(keyword);
                } else {
                    cityAdapter = new CityAdapter(cities);
                    cityListView.setAdapter(cityAdapter);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(letterOverlay);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(pageName);
    }
    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(pageName);
    }

    private class LetterTouchListener implements MyCityLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            int position = 0;
            String sectionLetter = s.toUpperCase();
            // The map is looked up with the letter as received, while the fallback overlay text
            // uses its upper case; a letter with no section selects position 1, the first row
            // after the header.
            if (letterPositions.get(s) != null) {
                position = letterPositions.get(s);
                // If the letter B's first city is at index 12, the overlay shows
                // sectionLetters[12] and list row 13 is selected.
                sectionLetter = sectionLetters[position];
            }

            cityListView.setSelection(position + 1);
            letterOverlay.setText(sectionLetter);
            letterOverlay.setVisibility(View.VISIBLE);
            // Removing the pending hide restarts the 1500 ms timer, so the overlay stays up while
            // the user keeps sliding.
            handler.removeCallbacks(hideOverlayTask);
            handler.postDelayed(hideOverlayTask, 1500);
        }
    }

    private class HideOverlayTask implements Runnable {

        @Override
        public void run() {
            letterOverlay.setVisibility(View.GONE);
        }
    }

    class CityAdapter extends BaseAdapter {
        ArrayList<Address2> cityItems = new ArrayList<>();

        public CityAdapter(ArrayList<Address2> citys) {
            if (citys != null) {
                cityItems = citys;
            }
            // 检索字母策略，初始化字母的位置
            letterPositions = new HashMap<String, Integer>();
            sectionLetters = new String[citys.size()];
            for (int i = 0; i < citys.size(); i++) {
                String currentStr = citys.get(i).getDistrict();
                // Section starts are found by comparing each district with the one before it; a
                // single space stands in as the previous district for index 0. E.g. districts #,
                // #, A, A, B give {#:0, A:2, B:4}.
                String previewStr = (i - 1) >= 0 ? citys.get(i - 1).getDistrict() : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = citys.get(i).getDistrict();
                    // A district that appears again after a gap overwrites its earlier position in
                    // the map.
                    letterPositions.put(name, i);
                    sectionLetters[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return cityItems.size();
        }

        @Override
        public Object getItem(int position) {
            return cityItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new CityViewHolder();
                view = getLayoutInflater().inflate(R.layout.city_item, null);
                holder.cityNameView = (TextView) view.findViewById(R.id.city_name);
                holder.cityIndexView = (TextView) view.findViewById(R.id.city_index);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CityViewHolder) view.getTag();
            }
            Address2 city = cityItems.get(position);
            String currentStr = cityItems.get(position).getDistrict();
            // The same comparison as the constructor decides whether this row shows a section
            // title; the district "#" is shown as the hot-cities title.
            String previewStr = (position - 1) >= 0 ? cityItems.get(position - 1).getDistrict() : " ";
            if (!previewStr.equals(currentStr)) {
                if (currentStr.equals("#")) {
                    currentStr = "热门城市";
                }
                holder.cityIndexView.setText(currentStr);
                holder.cityIndexView.setVisibility(View.VISIBLE);
                // The divider isn't kept in the holder, so it is looked up on each bind. Both
                // branches set title and divider visibility because recycled rows keep their last
                // state.
                view.findViewById(R.id.divider_city).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.divider_city).setVisibility(View.GONE);
                holder.cityIndexView.setVisibility(View.GONE);
            }
            holder.cityNameView.setText(city.getCity());

            // A new listener on each bind ties the click to this row's current city.
            holder.cityNameView.setOnClickListener(new CityClickListener(city));
            return view;
        }

        class CityViewHolder {
            TextView cityNameView;
            TextView cityIndexView;

        }

        class CityClickListener implements View.OnClickListener {
            Address2 city;

            public CityClickListener(Address2 item) {
                city = item;
            }

            @Override
            public void onClick(View v) {
                // Cities with type -1000 are refused with a toast saying overseas regions aren't
                // open yet.
                if (city.getType() == -1000) {
                    showToast("海外还没开通哦，暂时不支持选择此地区");
                    return;
                }
                if (saveOnSelect) {
                    SharedPrefs.saveCity(ChooseCityActivity.this, city);
                }
                Intent mIntent = new Intent();
                // putExtra only accepts this because Address2 is Serializable or Parcelable.
                mIntent.putExtra("city", city);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        }

    }

    class SearchTask extends AsyncTask<String, Void, ArrayList<Address2>> {

        @Override
        protected ArrayList<Address2> doInBackground(String... params) {
            String keyword = params[0];
            ArrayList<Address2> searchResult = new ArrayList<Address2>();
            // A blank keyword or an empty cities list gives an empty result, which onPostExecute
            // shows as an empty list.
            if (keyword == null || keyword.trim().length() == 0) {
                return searchResult;
            }
            if (cities == null || cities.size() == 0) {
                return searchResult;
            }
            for (Address2 city : cities) {
                if (city == null || StringUtils.isBlank(city.getCity())) {
                    continue;
                }
                // A city matches when its name contains the keyword. For a keyword PinyinUtils
                // doesn't treat as Chinese, it also matches when toPinyinInitial of the name
                // equals the keyword's first character, so for "bj" only the b is compared.
                if (city.getCity().contains(keyword)
                        || (!PinyinUtils.isChinese(keyword) && PinyinUtils
                        .toPinyinInitial(city.getCity()).equals(keyword.substring(0, 1)))) {
                    searchResult.add(city);
                }
            }
            return searchResult;
        }

        @Override
        protected void onPostExecute(ArrayList<Address2> result) {
            super.onPostExecute(result);
            // The filtered list gets its own adapter, so letterPositions now index into the search
            // results.
            cityAdapter = new CityAdapter(result);
            cityListView.setAdapter(cityAdapter);
        }

    }

}
