/*
 * Lets the user pick a shop for pickup. On create it requests the shop list for the cityId and
 * goodsId from the launching intent, shows it grouped under sticky headers, and returns the chosen
 * ShopInfo to the caller as RESULT_OK under the extra "entity". A search mode hides the list and
 * looks up places by the typed address. Picking a place, tapping a shop's location row or pressing
 * the action button opens MapViewActivity with request code 273, and a storeId returned from it is
 * matched against the loaded shops. The searching and returnToSearch flags are shared by the back
 * handlers, enterSearchMode and restoreSearchView to decide whether the soft keyboard is toggled.
 */
package com.ixravex.app1.Activity;

import com.analytics.agent.Analytics;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.model.AddressBook;
import com.ixravex.app1.model.CompactAddress;
import com.ixravex.app1.model.ShopInfo;
import com.ixravex.app1.model.ShopList;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.stickylistheaders.StickyHeaderAdapter;
import com.ixravex.app1.stickylistheaders.StickyListHeadersListView;
import com.ixravex.app1.util.MessageDialog.ItemClickListener;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

public class PickShopActivity extends BaseActivity {
    /**
     * True while the address search view is shown; set by enterSearchMode and cleared by
     * restoreSearchView.
     */
    boolean searching = false;
    /**
     * Passed to restoreSearchView, where true skips the keyboard toggle; enterSearchMode resets it
     * to false and onBackPressed sets it to true.
     */
    boolean returnToSearch = false;

    private TextView cityView;
    private EditText addressInput;
    private StickyListHeadersListView shopList;
    private ListView addressResultList;
    private Button searchButton;
    private TextView titleView;

    /**
     * Null until the first shop request succeeds, which is why item clicks and selectShopById
     * check for null.
     */
    private ArrayList<ShopInfo> shops;
    private int cityId, goodsId;
    /**
     * Not assigned anywhere in this class, so every shop request passes its default null.
     */
    private String searchKeyword;
    private ShopSectionAdapter adapter;
    private View footerView;
    String tag="PickShopActivity";

    /**
     * Shared by the first load in onCreate and the retry in showError; each success replaces shops
     * and builds a fresh adapter.
     */
    private Callback<ShopList> shopCallback = new Callback<ShopList>() {

        @Override
        public void onFinish() {
            showProgress("获取门店信息");
        }

        @Override
        public void onItem(int code, ShopList store) {
            dismissProgress();
            cityView.setText(store.getCityName());
            shops = store.getShops();
            // The adapter computes its sections in its field initializers from shops, so shops
            // must be assigned before it is constructed.
            adapter = new ShopSectionAdapter();
            shopList.setAdapter(adapter);
        }

        @Override
        public void onResult(ApiException e) {
            dismissProgress();
            // The dialog either reissues the same request or finishes the activity.
            showError(e.getMessage());
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 273 is the request code used when opening the map to choose a store
        if (resultCode == RESULT_OK && requestCode == 273) {
            // A missing extra yields 0, and if no loaded shop has a matching level the activity
            // simply stays open.
            selectShopById(data.getIntExtra("storeId", 0));
        }
    }

    @Override
    public void onBackPressed() {
        if (searching) {
            // Setting the flag first makes restoreSearchView skip the keyboard toggle when leaving
            // search via the system back key.
            returnToSearch = true;
            restoreSearchView(returnToSearch);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickshop);
        titleView = (TextView) findViewById(R.id.title);
        cityId = getIntent().getIntExtra("cityId", 0);
        goodsId = getIntent().getIntExtra("goodsId", 0);
        initViews();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title-bar back acts only in search mode; returnToSearch is still false after
                // enterSearchMode, so this path toggles the keyboard.
                if (searching) {
                    restoreSearchView(returnToSearch);
                }
            }

        });
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PickShopActivity.this, MapViewActivity.class);
                // Opens the map with no place or shop; its result arrives through onActivityResult
                // like the other map launches.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("cityId", cityId);
                intent.putExtra("goodsId", goodsId);
                startActivityForResult(intent, 273);
            }

        });
        // Initial load; the result is delivered to shopCallback.
        StoreApi.getSpecialStores(goodsId, cityId, searchKeyword, shopCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(tag);
    }
    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(tag);
    }
    private void initViews() {
        // Inflated without a parent and added as the list footer before any adapter is set.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer, null);
        cityView = (TextView) findViewById(R.id.city);
        addressInput = (EditText) findViewById(R.id.inputaddress);
        shopList = (StickyListHeadersListView) findViewById(R.id.list);
        addressResultList = (ListView) findViewById(R.id.listview);
        searchButton = (Button) findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchAddress();
            }

        });
        addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchAddress();
                    return true;
                }
                return false;
            }

        });
        shopList.addFooterView(footerView);
        shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits at position shops.size(), so this guard ignores taps on it
                // as well as taps before data has arrived.
                if (shops == null || position >= shops.size()) {
                    return;
                }
                ShopInfo shop = shops.get(position);
                returnShop(shop);
            }

        });
        // Tapping the field only switches to search mode; the search itself runs from the button
        // or the IME action.
        addressInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterSearchMode();
            }

        });
        addressResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because addressResultList only ever receives a LocationAdapter.
                CompactAddress item = (CompactAddress) parent.getItemAtPosition(position);
                openMapForLocation(item);
            }

        });
    }

    /**
     * Linear scan comparing each shop's getLevel with the value passed in; the first match is
     * returned and later duplicates are ignored.
     */
    private void selectShopById(int level) {
        if (shops != null) {
            for (ShopInfo shop : shops) {
                if (shop.getLevel() == level) {
                    returnShop(shop);
                    break;
                }
            }
        }
    }

    /**
     * Sends the place's name, detail and phone under the extras pt, pc and position; the shared
     * request code routes the result to onActivityResult.
     */
    private void openMapForLocation(CompactAddress location) {
        Intent intent = new Intent(this, MapViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("cityId", cityId);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("pt", location.getName());
        intent.putExtra("pc", location.getDetail());
        intent.putExtra("position", location.getPhone());
        startActivityForResult(intent, 273);
    }

    private void openMapForShop(ShopInfo shop) {
        Intent intent = new Intent(this, MapViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("cityId", cityId);
        intent.putExtra("goodsId", goodsId);
        // The shop is identified by getLevel, the same value selectShopById matches on return.
        intent.putExtra("with", shop.getLevel());
        startActivityForResult(intent, 273);
    }

    private void showError(String message) {
        DialogHelper.showTwoButtonDialog(this, message, "重试", new ItemClickListener() {

            @Override
            public void onItemClick(int which) {
                StoreApi.getSpecialStores(goodsId, cityId, searchKeyword, shopCallback);
            }

        }, "返回", new ItemClickListener() {

            @Override
            public void onItemClick(int which) {
                finish();
            }

        });
    }

    /**
     * Shows the city and shop list and hides place results. toggleSoftInput flips the keyboard
     * state rather than forcing it hidden, which is why it is skipped when back already closed the
     * keyboard.
     */
    private void restoreSearchView(boolean wasSearching) {
        cityView.setVisibility(View.VISIBLE);
        shopList.setVisibility(View.VISIBLE);
        addressResultList.setVisibility(View.GONE);
        if (!wasSearching) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(0, 0);
        }
        titleView.setText("选择门店自提");
        searching = false;
        // Clearing focus and hiding the cursor undoes what enterSearchMode set, so the next tap on
        // the field re-enters search mode cleanly.
        addressInput.clearFocus();
        addressInput.setCursorVisible(false);
    }

    private void searchAddress() {
        // Input is trimmed, so an entry of only spaces counts as empty and shows a toast without
        // sending a request.
        String addressStr = addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(addressStr)) {
            showToast("请输入地址");
        } else {
            StoreApi.searchPlaces(addressStr, cityId, new Callback<AddressBook>() {
                @Override
                public void onItem(int code, AddressBook data) {
                    dismissProgress();
                    ArrayList<CompactAddress> locations = data.getEntries();
                    // With zero entries the previous result list and its visibility are left as
                    // they were; only a non-empty result replaces the adapter and shows the list.
                    if (locations.size() > 0) {
                        addressResultList.setVisibility(View.VISIBLE);
                        LocationAdapter adapter = new LocationAdapter(locations);
                        addressResultList.setAdapter(adapter);
                    } else {
                        showToast("没有查询到有效位置信息");
                    }
                }

                @Override
                public void onResult(ApiException e) {
                    dismissProgress();
                    showToast(e.getMessage());
                }

                @Override
                public void onFinish() {
                    showProgress("正在查询");
                }
            });
        }
    }

    /**
     * Finishes immediately with the shop as the activity result; putExtra requires ShopInfo to be
     * Parcelable or Serializable.
     */
    private void returnShop(ShopInfo shop) {
        Intent data = new Intent();
        data.putExtra("entity", shop);
        setResult(RESULT_OK, data);
        finish();
    }

    private void enterSearchMode() {
        // The guard makes repeated taps on the field no-ops; the place list itself becomes visible
        // only after a search returns entries.
        if (!searching) {
            cityView.setVisibility(View.GONE);
            shopList.setVisibility(View.GONE);
            searching = true;
            returnToSearch = false;
            titleView.setText("地址搜索");
            addressInput.setCursorVisible(true);
        }
    }

    /**
     * Wraps the list reference it is given without copying it; item ids are simply positions.
     */
    class LocationAdapter extends BaseAdapter {

        private ArrayList<CompactAddress> locations;

        public LocationAdapter(ArrayList<CompactAddress> locations) {
            this.locations = locations;
        }

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShopViewHolder holder = null;
            if (convertView == null) {
                // Reuses the shop row layout; only the name and detail of the place are bound, and
                // the location view gets no listener here.
                convertView = getLayoutInflater().inflate(R.layout.shop_text_item, null);
                holder = new ShopViewHolder();
                holder.addressView = (TextView) convertView.findViewById(R.id.address);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.locationView = (LinearLayout) convertView.findViewById(R.id.location);
                convertView.setTag(holder);
            } else {
                holder = (ShopViewHolder) convertView.getTag();
            }
            CompactAddress location = locations.get(position);
            holder.nameView.setText(location.getName());
            holder.addressView.setText(location.getDetail());
            return convertView;
        }

    }

    /**
     * Expects shops to be ordered so that equal getTel values are adjacent. Sections are computed
     * once at construction, so a changed shops list needs a new adapter, as shopCallback does.
     */
    class ShopSectionAdapter extends BaseAdapter implements SectionIndexer, StickyHeaderAdapter {

        /**
         * Declaration order matters: computeSectionTitles reads sectionPositions, so it must be
         * initialized first.
         */
        private int[] sectionPositions = computeSectionPositions();
        private String[] sectionTitles = computeSectionTitles();

        /**
         * Each section title is the getTel value of the first shop in that section.
         */
        private String[] computeSectionTitles() {
            String[] titles = new String[sectionPositions.length];
            for (int i = 0; i < sectionPositions.length; i++) {
                titles[i] = shops.get(sectionPositions[i]).getTel();
            }
            return titles;
        }

        // Shops are grouped under a header by the first character of their key
        @Override
        public long getHeaderId(int position) {
            // The header id is the code of the first character, e.g. a value starting with "B"
            // gives 66, so values sharing a first character share a header even if
            // computeSectionPositions splits them into separate sections.
            String shopKey = shops.get(position).getTel();
            return shopKey.subSequence(0, 1).charAt(0);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            ShopViewHolder holder = null;
            if (convertView == null) {
                holder = new ShopViewHolder();
                convertView = LayoutInflater.from(PickShopActivity.this).inflate(R.layout.header_text, parent, false);
                // Headers get a grey background to set them apart from shop rows.
                convertView.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.grey_bg));
                holder.addressView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ShopViewHolder) convertView.getTag();
            }
            holder.addressView.setText(shops.get(position).getTel());
            return convertView;
        }

        // Positions where the shop key changes, i.e. the first item of each section
        public int[] computeSectionPositions() {
            // A new section starts wherever getTel differs from the previous one; for values A, A,
            // B, B, B, C the result is [0, 2, 5].
            ArrayList<Integer> result = new ArrayList<Integer>();
            // An empty shop list has no sections.
            if (shops.isEmpty()) {
                return new int[0];
            }
            result.add(0);
            String beginWith = shops.get(0).getTel();
            int length = shops.size();
            for (int i = 1; i < length; i++) {
                if (!TextUtils.equals(shops.get(i).getTel(), beginWith)) {
                    beginWith = shops.get(i).getTel();
                    result.add(i);
                }
            }
            int sections[] = new int[result.size()];
            for (int i = 0; i < result.size(); i++) {
                sections[i] = (Integer) result.get(i);
            }
            return sections;
        }

        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public Object getItem(int position) {
            return shops.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections are clamped; with positions [0, 2, 5], section 7 becomes 2 and
            // returns 5, and section -1 returns 0.
            if (section >= sectionPositions.length) {
                section = sectionPositions.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return sectionPositions[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the section before the first start beyond the position; with [0, 2, 5],
            // position 3 stops at i = 2 and returns 1, and position 9 falls through to 2.
            for (int i = 0; i < sectionPositions.length; i++) {
                if (position < sectionPositions[i]) {
                    return i - 1;
                }
            }
            return sectionPositions.length - 1;
        }

        @Override
        public Object[] getSections() {
            return sectionTitles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShopViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.shop_text_item, null);
                holder = new ShopViewHolder();
                holder.addressView = (TextView) convertView.findViewById(R.id.address);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.locationView = (LinearLayout) convertView.findViewById(R.id.location);
                convertView.setTag(holder);
            } else {
                holder = (ShopViewHolder) convertView.getTag();
            }
            holder.addressView.setText(shops.get(position).getCity());
            holder.nameView.setText(shops.get(position).getName());
            // Visibility is reset on every bind, so a recycled row that hid a blank field shows it
            // again for a shop that has one.
            holder.nameView.setVisibility(StringUtils.isBlank(holder.nameView.getText().toString()) ? View.GONE : View.VISIBLE);
            holder.addressView.setVisibility(StringUtils.isBlank(holder.addressView.getText().toString()) ? View.GONE : View.VISIBLE);
            // A new listener per bind ensures a recycled row opens the map for the shop it
            // currently shows.
            holder.locationView.setOnClickListener(new ShopClickListener(shops.get(position)));
            return convertView;
        }

    }

    /**
     * Caches the child views of a row; header views fill only addressView.
     */
    class ShopViewHolder {
        LinearLayout locationView;

        TextView addressView;

        TextView nameView;
    }

    /**
     * Tapping a shop's location row opens the map focused on that shop instead of returning it
     * directly.
     */
    class ShopClickListener implements View.OnClickListener {

        ShopInfo shop;

        ShopClickListener(ShopInfo shop) {
            this.shop = shop;
        }

        @Override
        public void onClick(View v) {
            openMapForShop(shop);
        }

    }
}
