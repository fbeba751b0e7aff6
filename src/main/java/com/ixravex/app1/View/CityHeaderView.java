/*
 * Builds the header's views in code into one vertical LinearLayout, then starts a LocationThread
 * whose result is posted back to the UI thread to fill in the located row. The current-city row
 * appears only when SharedPrefs holds a city with a name. The located row is always there and
 * becomes selectable once a location has been stored. Both rows end in choose, which may save the
 * city and then closes the activity with it.
 */
package com.ixravex.app1.View;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravex.app1.R;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.util.LocationThread;
import com.ixravex.app1.util.SharedPrefs;

/**
 * Header of the city list: the current city and the located city. Tapping one picks it as the
 * list rows do: it is saved when asked to, returned as the "city" extra with RESULT_OK and the
 * screen closes.
 */
public class CityHeaderView {

    private Activity activity;
    private boolean save;
    private LinearLayout view;
    private TextView locatedView;
    /**
     * Null until a location arrives, and again after a success with no address; the located row
     * ignores taps while it is null.
     */
    private Address2 locatedCity;

    /**
     * just and type are the screen's "just" and "type" extras; the header shows the same
     * content for every value.
     */
    public CityHeaderView(Activity activity, boolean just, boolean save, int type) {
        this.activity = activity;
        this.save = save;
        // buildView must come first: the location callbacks write to locatedView, which it
        // creates.
        buildView();
        locate();
    }

    public View getView() {
        return view;
    }

    private void buildView() {
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        // 12dp converted to pixels for this screen's density; top and bottom get half, e.g. 36px
        // sides and 18px top and bottom at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding / 2, padding, padding / 2);

        final Address2 current = SharedPrefs.getCity(activity);
        // Without a saved city, or with one that has no name, the current-city label and row are
        // left out.
        if (current != null && current.getCity() != null) {
            addLabel("当前城市");
            TextView currentView = addCity(current.getCity());
            currentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(current);
                }
            });
        }
        addLabel("定位城市");
        locatedView = addCity("正在定位...");
        locatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locatedCity != null) {
                    choose(locatedCity);
                }
            }
        });
    }

    private void addLabel(String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTextColor(0xFF999999);
        view.addView(label);
    }

    private TextView addCity(String text) {
        TextView city = new TextView(activity);
        city.setText(text);
        city.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        city.setTextColor(activity.getResources().getColor(R.color.dark));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics());
        city.setPadding(0, padding, 0, padding);
        view.addView(city);
        return city;
    }

    private void locate() {
        LocationThread thread = new LocationThread(activity);
        thread.setListener(new LocationThread.LocationCallback() {
            @Override
            public void onSuccess(final Address2 addr) {
                // post runs the update on the UI thread that owns locatedView, whichever thread
                // the listener is called on.
                locatedView.post(new Runnable() {
                    @Override
                    public void run() {
                        locatedCity = addr;
                        locatedView.setText(addr != null && addr.getCity() != null ? addr.getCity() : "定位失败");
                    }
                });
            }

            @Override
            public void onFailure() {
                // Failure changes only the text; locatedCity is left as it was.
                locatedView.post(new Runnable() {
                    @Override
                    public void run() {
                        locatedView.setText("定位失败");
                    }
                });
            }
        });
        thread.start();
    }

    private void choose(Address2 city) {
        // Cities with type -1000 are refused with a toast; nothing is saved, returned or closed.
        if (city.getType() == -1000) {
            Toast.makeText(activity, "海外还没开通哦，暂时不支持选择此地区", Toast.LENGTH_SHORT).show();
            return;
        }
        // Saving happens before the result is set, and only when the constructor's save flag is
        // true.
        if (save) {
            SharedPrefs.saveCity(activity, city);
        }
        Intent intent = new Intent();
        intent.putExtra("city", city);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
