/*
 * Shows a bottom-anchored dialog with three wheel pickers for province, city and country, and
 * reports the chosen entries through AddressSelectedListener. Callers load entry arrays and start
 * positions through the setters before show(), which builds the window, inflates the layout and
 * applies whatever arrays and indexes are stored. Changes on each wheel are forwarded to an
 * optional WheelChangeListener, so a caller can replace the entries of a dependent wheel while the
 * dialog is open. The confirm button calls confirm(), which stores the final wheel positions back
 * into the index fields and notifies the listener.
 */
package com.ixravex.app1.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.Adapter.ArrayWheelAdapter;
import com.ixravex.app1.util.ShareUtil;

public class AddressPickerDialog {
    private String title;
    private Context context;
    private Dialog dialog;
    private AddressSelectedListener addressListener;

    private AddressWheelView provinceWheel;
    private AddressWheelView cityWheel;
    private AddressWheelView countryWheel;

    private WheelChangeListener provinceListener;
    private WheelChangeListener cityListener;
    private WheelChangeListener countryListener;

    /**
     * Start positions for the wheels, applied in show(); confirm() overwrites them with the chosen
     * positions, so a later show() on the same instance reopens at the last confirmed selection.
     */
    private int provinceIndex;
    private int countryIndex;
    private int cityIndex;

    /**
     * When one of these is still null at show() time, its wheel gets no adapter.
     */
    private String[] provinces = null;
    private String[] countries = null;
    private String[] cities = null;

    public AddressPickerDialog(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void show() {
        // The window is full width and as tall as its content, anchored to the bottom of the
        // screen; dimAmount only takes effect once FLAG_DIM_BEHIND is added further down.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);

        View layout = LayoutInflater.from(context).inflate(R.layout.selectaddress, null);

        provinceWheel = (AddressWheelView) layout.findViewById(R.id.province);
        cityWheel = (AddressWheelView) layout.findViewById(R.id.city);
        countryWheel = (AddressWheelView) layout.findViewById(R.id.country);
        Button confirm = (Button) layout.findViewById(R.id.save);
        Button cancel = (Button) layout.findViewById(R.id.cancel);

        if (title != null) {
            TextView titleView = (TextView) layout.findViewById(R.id.title);
            titleView.setText(title);
        }

        provinceWheel.setVisibleItems(5);
        countryWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);
        provinceWheel.setItemTextSize(ShareUtil.dpToPx(this.context, 13.0f));
        cityWheel.setItemTextSize(ShareUtil.dpToPx(this.context, 13.0f));
        countryWheel.setItemTextSize(ShareUtil.dpToPx(this.context, 13.0f));

        if (provinces != null) {
            provinceWheel.setAdapter(new ArrayWheelAdapter<>(provinces));
            // Wheels built here never wrap around, unlike wheels whose entries are replaced
            // through the single-argument setCountries or setCities.
            provinceWheel.setCyclic(false);
        }
        if (countries != null) {
            countryWheel.setAdapter(new ArrayWheelAdapter<>(countries));
            countryWheel.setCyclic(false);
        }
        if (cities != null) {
            cityWheel.setAdapter(new ArrayWheelAdapter<>(cities));
            cityWheel.setCyclic(false);
        }

        // Each wrapper reads the listener field at the moment of the change, so a listener set
        // after show() is still called; with none set, the change is ignored.
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override public void onChanged(PickerView wheel, int oldValue, int newValue) {
                if (provinceListener != null) {
                    provinceListener.onWheelChanged(wheel, oldValue, newValue);
                }
            }
        });
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override public void onChanged(PickerView wheel, int oldValue, int newValue) {
                if (cityListener != null) {
                    cityListener.onWheelChanged(wheel, oldValue, newValue);
                }
            }
        });
        countryWheel.addChangingListener(new OnWheelChangedListener() {
            @Override public void onChanged(PickerView wheel, int oldValue, int newValue) {
                if (countryListener != null) {
                    countryListener.onWheelChanged(wheel, oldValue, newValue);
                }
            }
        });

        // Confirm reports the selection and then closes the dialog; cancel and touches outside the
        // dialog close it without updating the stored indexes.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                confirm();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The start positions are applied after the adapters, so each one refers to an entry of
        // the array just loaded.
        provinceWheel.setCurrentItem(provinceIndex);
        cityWheel.setCurrentItem(cityIndex);
        countryWheel.setCurrentItem(countryIndex);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);

        //设置窗口弹出动画
        dialog.getWindow().setWindowAnimations(R.style.AnimationUpInDownOut);
        dialog.show();
    }

    public void setProvinceIndex(int provinceIndex) {
        this.provinceIndex = provinceIndex;
    }

    public void setProvinceListener(WheelChangeListener provinceListener) {
        this.provinceListener = provinceListener;
    }

    public void setAddressListener(AddressSelectedListener addressListener) {
        this.addressListener = addressListener;
    }

    /**
     * This replaces the country entries on the live wheel, so it must run after show() has created
     * countryWheel. The wheel wraps only when there is more than one entry, and it jumps back to
     * the first entry even when countries is null, in which case the old adapter stays.
     */
    public void setCountries(String[] countries) {
        this.countries = countries;
        if (this.countries != null) {
            countryWheel.setAdapter(new ArrayWheelAdapter<>(this.countries));
            countryWheel.setCyclic(this.countries.length > 1);
        }
        countryWheel.setCurrentItem(0, true);
    }

    /**
     * Stores the entries for the next show(). cities must not be null, and an index that is not
     * below its length is dropped while the previous one is kept: with three cities, an index of 3
     * leaves cityIndex unchanged.
     */
    public void setCities(String[] cities, int cityIndex) {
        this.cities = cities;
        if (cityIndex < cities.length)
            this.cityIndex = cityIndex;
    }

    public interface AddressSelectedListener {
        void onAddressSelected(String province, String city, String country);
        void onIndexesSelected(int country, int state);
    }

    public interface WheelChangeListener {
        void onWheelChanged(PickerView wheel, int preIndex, int selectedIndex);
    }

    /**
     * Runs only when an address listener is set. It saves all three wheel positions, then calls
     * onIndexesSelected with the province position first and the country position second (the city
     * position is not passed), then calls onAddressSelected with the three current strings.
     */
    public void confirm() {
        if (addressListener != null) {
            String province = provinceWheel.getCurrentString();
            String city = cityWheel.getCurrentString();
            String country = countryWheel.getCurrentString();
            provinceIndex = provinceWheel.getCurrentItem();
            cityIndex = cityWheel.getCurrentItem();
            countryIndex = countryWheel.getCurrentItem();
            addressListener.onIndexesSelected(provinceWheel.getCurrentItem(), countryWheel.getCurrentItem());
            addressListener.onAddressSelected(province, city, country);
        }
    }

    public void setCityIndex(int cityIndex) {
        this.cityIndex = cityIndex;
    }

    public void setCityListener(WheelChangeListener cityListener) {
        this.cityListener = cityListener;
    }

    /**
     * Same as setCountries(String[]) but for the city wheel: it needs show() to have run first and
     * resets the wheel to its first entry.
     */
    public void setCities(String[] cities) {
        this.cities = cities;
        if (this.cities != null) {
            cityWheel.setAdapter(new ArrayWheelAdapter<>(this.cities));
            cityWheel.setCyclic(this.cities.length > 1);
        }
        cityWheel.setCurrentItem(0, true);
    }

    /**
     * Same rule as setCities(String[], int): provinces must not be null, and an out-of-range index
     * keeps the previous provinceIndex.
     */
    public void setProvinces(String[] provinces, int provinceIndex) {
        this.provinces = provinces;
        if (provinceIndex < provinces.length)
            this.provinceIndex = provinceIndex;
    }

    public void setCountryIndex(int countryIndex) {
        this.countryIndex = countryIndex;
    }

    public void setCountryListener(WheelChangeListener countryListener) {
        this.countryListener = countryListener;
    }

    /**
     * Same rule as setCities(String[], int): countries must not be null, and an out-of-range index
     * keeps the previous countryIndex.
     */
    public void setCountries(String[] countries, int countryIndex) {
        this.countries = countries;
        if (countryIndex < countries.length)
            this.countryIndex = countryIndex;
    }
}
