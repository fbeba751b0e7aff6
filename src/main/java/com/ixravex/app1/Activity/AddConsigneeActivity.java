/*
 * Lets the user add or edit either a delivery recipient (name, phones, region and street) or a
 * plain contact (name and phone), chosen by the "consignee" intent extra. onCreate reads the
 * extras and then either sends the user to the login screen (when goodsId is 0 and nobody is
 * logged in) or calls initFromIntent, which wires the views, loads any entity being edited and, in
 * recipient mode, requests region data whose arrival fills a province/city/district picker. Region
 * data comes from StoreApi through addressDataCallback, falling back to text cached in SharedPrefs
 * and then to a bundled asset. Confirm runs validateAndSubmit, which may fetch a shipping fare
 * before submitEntity either saves through StoreApi or, for a logged-out user, hands the entity
 * straight back, and the caller receives it under the "entity" extra.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tracking.agent.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.View.AddressPickerDialog;
import com.ixravex.app1.View.PickerView;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.model.CityGroup;
import com.ixravex.app1.model.FilterOption;
import com.ixravex.app1.model.IdName;
import com.ixravex.app1.model.OrderItem;
import com.ixravex.app1.model.Shop;
import com.ixravex.app1.model.SnsConfig;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.RegionParser;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.AssetReader;
import com.ixravex.app1.util.CityDatabase;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AddConsigneeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout addNameFromContact;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText backupPhoneInput;
    private EditText streetInput;
    private TextView addressInput;
    private TextView nameHint;
    private TextView addressHint;
    private Button confirmButton;
    private TextView showMapButton;
    /**
     * Request code for the login screen started from onCreate; an OK result runs initFromIntent
     * and any other result finishes this screen.
     */
    private final int loginRequestCode = 0x4444;

    private TextView title;

    /**
     * True (the default) for recipient mode with region picker, street and backup phone; false for
     * contact mode, where initViews hides those sections and leaves the recipient-only view fields
     * unset.
     */
    private boolean isConsignee;
    /**
     * When true, validateAndSubmit skips the shipping-fare request and submits the recipient at
     * once; read from the intent extra and possibly overridden by the URI's JSON in
     * initFromIntent.
     */
    private boolean withoutFare;

    // picker data
    private SnsConfig addressData;
    private AddressPickerDialog areaPicker;
    /**
     * Entries currently shown on the three picker wheels; the wheel listeners index into these
     * arrays, so each must be replaced together with the matching picker data.
     */
    private String[] provinces;
    private String[] cities;
    private String[] districts;

    /**
     * City id of the chosen region; it feeds the fare request, the shipping-map URL and the
     * recipient's amount field, and is updated when an address is confirmed in the picker.
     */
    private int cityId;
    private int goodsId;
    private int unitId;

    /**
     * When true the picker offers every province; otherwise setupPickerData narrows it to the
     * provinces and cities that belong to cityIds.
     */
    private boolean global;

    private String provinceName;
    private String cityName;

    /**
     * 0 when adding, 1 when an entity arrived in the "data" extra; submitEntity uses it to choose
     * between the add and update calls.
     */
    private int entityMode;

    /**
     * Area matched from the picked province, city and district names; validateAndSubmit refuses to
     * submit a recipient while this is null.
     */
    private IdName shippingArea;
    private FilterOption contactInfo;
    private OrderItem consignee;
    String tag = "AddConsigneeActivity";

    private String cityTipText = "你选择的是为[%s]提供的商品。如果要选择其他地区的礼品，请到主界面商店页点击城市切换按钮切换到相应地区。";
    /**
     * City ids the goods are offered in; onCreate replaces this list with the "datas" extra, which
     * may be null. In non-global mode the ids decide the top hint and which cities the picker
     * lists.
     */
    private ArrayList<Integer> cityIds = new ArrayList<Integer>();

    /**
     * Receives the region data requested in initFromIntent. onFinish shows the progress dialog and
     * both outcomes dismiss it; a null item or an error falls back to loadAddressData, while a
     * real item is kept, its id saved as the timestamp sent with the next request and its name
     * saved as the text loadAddressData parses later, before the picker is filled.
     */
    private Callback<SnsConfig> addressDataCallback = new Callback<SnsConfig>() {
        @Override
        public void onFinish() {
            showProgress("请稍等...");
        }

        @Override
        public void onItem(int position, SnsConfig item) {
            dismissProgress();
            if (item == null) {
                loadAddressData();
                return;
            }
            addressData = item;
            SharedPrefs.setAddressTimeStamp(getApplicationContext(), item.getId());
            SharedPrefs.setConsigneeAddressCity(getApplicationContext(), item.getName());
            setupPickerData();
        }

        @Override
        public void onResult(ApiException exception) {
            dismissProgress();
            loadAddressData();
        }
    };

    /**
     * Returns the position of value in list by equals, 0 for a null list, and list.length when
     * nothing matches; for example looking up "C" in {"A", "B"} gives 2, one past the last entry.
     * Entries must be non-null because each one has equals called on it.
     */
    private int indexOfItem(String[] list, String value) {
        if (list == null) {
            return 0;
        }
        int index = 0;
        while (index < list.length) {
            if (list[index].equals(value)) {
                return index;
            }
            ++index;
        }
        return index;
    }

    /**
     * Returns a mobile number of the picked contact, or an empty string when the contact has no
     * phone or none of its numbers is of mobile type. It reads the contact id from the picked row,
     * queries the phone table for rows with that contact id and walks all of them, so with several
     * mobile numbers the last one read wins.
     */
    private String readContactPhone(Cursor contactCursor) {
        String phone = "";
        int hasPhone = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
        // HAS_PHONE_NUMBER is checked first so contacts without numbers skip the second query
        // entirely.
        if (hasPhone > 0) {
            String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
            if (phoneCursor.moveToFirst()) {
                while (!phoneCursor.isAfterLast()) {
                    int type = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String phoneNumber = phoneCursor.getString(type);
                    if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        phone = phoneNumber;
                    }
                    phoneCursor.moveToNext();
                }
                if (!phoneCursor.isClosed()) {
                    phoneCursor.close();
                }
            }
        }
        return phone;
    }

    /**
     * Looks up the province's CityGroup in the channel map by its display name and returns its
     * city names; in non-global mode setupPickerData may already have narrowed that list in place.
     */
    private String[] getCitiesOf(SnsConfig data, String provinceName) {
        CityGroup subTags = (CityGroup) data.getChannelMap().get(provinceName);
        return subTags.getCityNames();
    }

    /**
     * A city's districts are the tags of the Shop stored under the city name in the name map.
     */
    private String[] getDistrictsOf(SnsConfig data, String cityName) {
        Shop shop = (Shop) data.getNameMap().get(cityName);
        return shop.getTags();
    }

    /**
     * The Shop's sort value serves as the city id used for fares, the map link and the recipient's
     * amount.
     */
    private int getCityIdOf(SnsConfig data, String cityName) {
        Shop shop = (Shop) data.getNameMap().get(cityName);
        return shop.getSort();
    }

    /**
     * Shipping areas are keyed by province, city and district names joined with no separator, so
     * picking "P", "C", "D" looks up "PCD"; a missing key yields null.
     */
    private IdName findShippingArea(SnsConfig data, String locationName) {
        return (IdName) data.getKeyedExtras().get(locationName);
    }

    /**
     * Wires the picker so each wheel refills the wheels below it, and copies the confirmed choice
     * into the fields that the submit path reads.
     */
    private void setPickerListeners() {
        areaPicker.setProvinceListener(new AddressPickerDialog.WheelChangeListener() {
            @Override
            public void onWheelChanged(PickerView wheel, int oldValue, int newValue) {
                // A new province reloads its cities and resets the district wheel to the districts
                // of that province's first city, because the refilled city wheel starts at its
                // first entry.
                areaPicker.setProvinceIndex(newValue);
                String name = provinces[newValue];
                cities = getCitiesOf(addressData, name);
                areaPicker.setCities(cities);

                String cityName = cities[0];
                districts = getDistrictsOf(addressData, cityName);
                areaPicker.setCountries(districts);
            }
        });

        areaPicker.setCityListener(new AddressPickerDialog.WheelChangeListener() {
            @Override
            public void onWheelChanged(PickerView wheel, int oldValue, int newValue) {
                // A new city only refills the district wheel; the province stays as it is.
                areaPicker.setCityIndex(newValue);
                String name = cities[newValue];

                districts = getDistrictsOf(addressData, name);
                areaPicker.setCountries(districts);
            }
        });

        areaPicker.setCountryListener(new AddressPickerDialog.WheelChangeListener() {
            @Override
            public void onWheelChanged(PickerView wheel, int oldValue, int newValue) {
                areaPicker.setCountryIndex(newValue);
            }
        });

        areaPicker.setAddressListener(new AddressPickerDialog.AddressSelectedListener() {
            @Override
            public void onIndexesSelected(int provinceIndex, int cityIndex) {

            }

            // The confirmed names are shown joined by spaces, while the shipping-area key joins
            // them with no separator; if that key is absent shippingArea becomes null and
            // validateAndSubmit asks for a region again.
            @Override
            public void onAddressSelected(String province, String city, String country) {
                addressInput.setText(province + " " + city + " " + country);
                provinceName = province;
                cityName = city;
                cityId = getCityIdOf(addressData, city);
                shippingArea = findShippingArea(addressData, province + city + country);
            }
        });
    }

    /**
     * Copies the entity being edited into the inputs. The recipient's fields are reused as brand
     * for name, code for phone, unit for street, image for backup phone, title for province and
     * spec for district, with the city part taken from cityName, which initFromIntent set from the
     * subtitle; a contact keeps its phone in the tag.
     */
    private void fillFields() {
        if (consignee != null) {
            nameInput.setText(consignee.getBrand());
            phoneInput.setText(consignee.getCode());
            streetInput.setText(consignee.getUnit());
            backupPhoneInput.setText(consignee.getImage());
            addressInput.setText(consignee.getTitle() + " " + cityName + " " + consignee.getSpec());
        } else if (contactInfo != null) {
            nameInput.setText(contactInfo.getName());
            phoneInput.setText(contactInfo.getTag());
        }
    }

    /**
     * Binds the views; in recipient mode it also hooks up the region field, street field and
     * shipping-map link, and in contact mode it hides the address, backup-phone and address-hint
     * sections instead.
     */
    private void initViews() {
        addNameFromContact = (LinearLayout) findViewById(R.id.add_name_from_contact);
        addressHint = (TextView) findViewById(R.id.addressHint);
        nameHint = (TextView) findViewById(R.id.namehint);
        nameInput = (EditText) findViewById(R.id.inputname);
        phoneInput = (EditText) findViewById(R.id.inputphone);
        backupPhoneInput = (EditText) findViewById(R.id.secondphone);
        addNameFromContact.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        if (isConsignee) {
            addressInput = (TextView) findViewById(R.id.inputaddress);
            addressInput.setOnClickListener(this);

            streetInput = (EditText) findViewById(R.id.inputstreet);
            showMapButton = (TextView) findViewById(R.id.showMap);
            // The map link starts hidden when there is no goods id, but streetWatcher turns it on
            // as soon as the street has text.
            showMapButton.setVisibility(goodsId == 0 ? View.GONE : View.VISIBLE);
            showMapButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            streetInput.addTextChangedListener(streetWatcher);
            showMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("address", cityId + "");
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), WebBrowserActivity.class);
                    String street = streetInput.getText().toString();
                    // The map page URL is built from the city id, goods id and the region text
                    // with the street appended directly after it.
                    String url = ShareUtil.buildShippingUrl(cityId, goodsId, addressInput.getText().toString() + street);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "查看配送范围");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.layoutmore).setVisibility(View.GONE);
            findViewById(R.id.secondLayout).setVisibility(View.GONE);
            addressHint.setVisibility(View.GONE);
        }
    }

    /**
     * Save result for contacts: success and failure both end in returnResult, so the screen closes
     * with the local contact even when saving on the server fails, after the error message is
     * shown.
     */
    private Callback<KeyValueResult> saveCallback = new Callback<KeyValueResult>() {
        @Override
        public void onFinish() {
            showProgress("提交数据中");
        }

        @Override
        public void onItem(int position, KeyValueResult item) {
            dismissProgress();
            returnResult();
        }

        @Override
        public void onResult(ApiException exception) {
            dismissProgress();
            showToast(exception.getMessage());
            returnResult();
        }
    };

    /**
     * Saves the entity built by validateAndSubmit. Logged-in users go through StoreApi, adding
     * when entityMode is 0 and updating otherwise; logged-out users get the entity handed straight
     * back to the caller without any request. For contacts the name and phone are read again from
     * the inputs and written into contactInfo, which is created when adding.
     */
    private void submitEntity() {
        boolean loggedIn = MyApplication.getInstance().isLoggedIn();
        if (isConsignee) {
            if (loggedIn) {
                if (entityMode == 0) {
                    StoreApi.addConsignee(consignee, consigneeCallback);
                } else {
                    StoreApi.updateConsignee(consignee, consigneeCallback);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("entity", consignee);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            String name = nameInput.getText().toString().trim();
            String phone = phoneInput.getText().toString().trim();
            if (contactInfo == null) {
                contactInfo = new FilterOption();
            }
            contactInfo.setName(name);
            contactInfo.setTag(phone);
            if (loggedIn) {
                if (entityMode == 0) {
                    StoreApi.addContact(contactInfo, saveCallback);
                } else {
                    StoreApi.updateContact(contactInfo, saveCallback);
                }
            } else {
                returnResult();
            }
        }
    }

    /**
     * Returns contactInfo, not the recipient, under "entity" and closes the screen; the recipient
     * paths set their own result instead.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("entity", contactInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks name, phone and backup phone in that order and shows a message for the first failure
     * only, so an empty name with a bad phone reports just the name. It returns true once a
     * submission or fare request has started and false when a check fails; onClick ignores the
     * value.
     */
    private boolean validateAndSubmit() {
        String name = nameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String alternatePhone = backupPhoneInput.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showToast("联系人姓名不可为空");
        } else if (TextUtils.isEmpty(phone)) {
            showToast("手机号不可为空");
        } else if (!StringUtils.isMobileNumber(phone)) {
            showToast("手机号码格式错误");
        } else if (StringUtils.isNotBlank(alternatePhone) && !StringUtils.isMobileNumber(alternatePhone)) {
            showToast("备用手机号码格式错误");
        } else {
            // In recipient mode a region must have been picked before the street is checked.
            if (isConsignee) {
                if (shippingArea == null) {
                    showToast("请选择配送区域");
                    return false;
                }

                String street = streetInput.getText().toString().trim();
                if (TextUtils.isEmpty(street)) {
                    showToast("请输入街道地址");
                } else {
                    // When adding, the recipient object is created here; when editing, the
                    // passed-in object is updated in place, so the entity returned to the caller
                    // carries the new values.
                    if (consignee == null) {
                        consignee = new OrderItem();
                    }
                    consignee.setTitle(provinceName);
                    consignee.setSubtitle(cityName);
                    consignee.setAmount(cityId);
                    consignee.setUnit(street);
                    consignee.setSpec(shippingArea.getName());
                    // detail holds the shipping area id at this point; a successful fare lookup
                    // below replaces it with the coordinate string.
                    consignee.setDetail(shippingArea.getId());
                    consignee.setBrand(name);
                    consignee.setCode(phone);
                    consignee.setImage(alternatePhone); // use image tag as the alternate phone number

                    if (!withoutFare) {
                        // The fare depends on goods, unit, city, area id and street; only a
                        // parsable fare lets submission continue, and an error or bad fare leaves
                        // the screen open for another try.
                        StoreApi.getShippingFare(goodsId, unitId, cityId, shippingArea.getId(), street, null, new Callback<KeyValueResult>() {
                            @Override
                            public void onFinish() {
                                showProgress("计算运费中...");
                            }

                            @Override
                            public void onItem(int position, KeyValueResult item) {
                                dismissProgress();
                                try {
                                    // shippingFare must parse as a number; the tip string is
                                    // stored as category and coord as detail before submitEntity
                                    // runs.
                                    double shippingFare = Double.valueOf(item.getValue("shippingFare"));
                                    String distance = item.getValue("tip");
                                    String coord = item.getValue("coord");
                                    consignee.setPrice(shippingFare);
                                    consignee.setCategory(distance);
                                    consignee.setDetail(coord);
                                    submitEntity();
                                } catch (NumberFormatException e) {
                                    showToast("获取运费信息异常");
                                }
                            }

                            @Override
                            public void onResult(ApiException exception) {
                                dismissProgress();
                                showToast(exception.getMessage());
                            }
                        });
                        return true;
                    } else {
                        submitEntity();
                        return true;
                    }
                }
            } else {
                submitEntity();
                return true;
            }
        }
        return false;
    }

    private void showAreaPicker() {
        areaPicker.show();
    }

    /**
     * Opens the system contact picker; the chosen contact comes back to onActivityResult under
     * request code 0x3333.
     */
    private void pickContact() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0x3333);
    }

    /**
     * Save result for recipients: on success the local consignee, not the returned item, goes back
     * to the caller; on failure the message is shown and the screen stays open.
     */
    private Callback<OrderItem> consigneeCallback = new Callback<OrderItem>() {
        @Override
        public void onFinish() {
            showProgress("正在提交数据");
        }

        @Override
        public void onItem(int position, OrderItem item) {
            dismissProgress();
            Intent intent = new Intent();
            intent.putExtra("entity", consignee);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onResult(ApiException exception) {
            dismissProgress();
            showToast(exception.getMessage());
        }
    };

    /**
     * Shows the map link only while the street field holds text.
     */
    private TextWatcher streetWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                showMapButton.setVisibility(View.VISIBLE);
            } else {
                showMapButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs directly from onCreate or after a successful login. It binds the views, takes an
     * OrderItem or FilterOption from the "data" extra as the entity to edit, lets a JSON object in
     * the URI's "intent" query parameter override ids and flags, sets the top hint and, in
     * recipient mode, requests the region data and sets up the picker.
     */
    public void initFromIntent() {
        initViews();
        Serializable optExtra = getIntent().getSerializableExtra("data");
        if (optExtra != null) {
            entityMode = 1;
            if (optExtra instanceof OrderItem) {
                consignee = (OrderItem) optExtra;
                cityId = consignee.getAmount();
                provinceName = consignee.getTitle();
                cityName = consignee.getSubtitle();
            } else if (optExtra instanceof FilterOption) {
                contactInfo = (FilterOption) optExtra;
            }
        }
        // Each of the five keys is read with optInt, which gives 0 for a missing key, so a parsed
        // JSON object resets any absent id or flag that onCreate read. A decoding or parse error
        // is only printed and leaves the earlier values in place.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String intentStr = uri.getQueryParameter("intent");
            if (StringUtils.isNotBlank(intentStr)) {
                try {
                    String decodeValue = URLDecoder.decode(intentStr, "utf-8");
                    JSONObject obj = new JSONObject(decodeValue);
                    cityId = obj.optInt("cityId");
                    goodsId = obj.optInt("goodsId");
                    unitId = obj.optInt("unitId");
                    global = obj.optInt("global") == 1;
                    withoutFare = obj.optInt("withoutFare") == 1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // The top hint appears only for city-limited goods: with one city id it names that city
        // when the city database knows it, with several it shows a general notice, and it stays
        // hidden in global mode or when no city ids were given.
        TextView tophint = (TextView) findViewById(R.id.tophint);
        if (!global && cityIds != null && cityIds.size() != 0) {
            tophint.setVisibility(View.VISIBLE);
            if (cityIds.size() == 1) {
                CityDatabase cityDatabase = CityDatabase.getInstance(getApplicationContext());
                Address2 address = cityDatabase.findCityById(cityIds.get(0));
                if (address != null) {
                    tophint.setText("您选择的是为【" + address.getCity() + "】提供的商品。如果要选择其他地区的商品，请到商店主页点击左上角按钮更换城市。");
                }
                tophint.setVisibility(address != null && !StringUtils.isBlank(address.getCity()) ? View.VISIBLE : View.GONE);
            } else {
                tophint.setText("您选择的商品仅在部分城市提供。如果要选择其他地区的商品，请到商店主页点击左上角按钮更换城市。");
            }
        } else {
            tophint.setVisibility(View.GONE);
        }

        if (isConsignee) {
            areaPicker = new AddressPickerDialog(this, "选择配送区域");

            // The timestamp saved after the previous successful load goes with the request; the
            // region data arrives later in addressDataCallback, which fills the picker.
            StoreApi.deleteContact(SharedPrefs.getAddressTimeStamp(getApplicationContext()),
                    addressDataCallback);

            if (optExtra == null) {
                title.setText("添加收货信息");
            } else {
                title.setText("修改收货信息");
                // When editing, the shipping area is rebuilt from the recipient's quantity as id
                // and spec as name, so the entity can be saved again without reopening the picker.
                shippingArea = new IdName(consignee.getQuantity(), consignee.getSpec());
                fillFields();
            }
            setPickerListeners();

        } else {
            tophint.setVisibility(View.GONE);
            nameHint.setText("联系人姓名：");
            nameInput.setHint("请填写订购人姓名");
            if (optExtra == null) {
                title.setText("添加联系人信息");
            } else {
                title.setText("修改联系人信息");
                fillFields();
            }
        }
    }

    /**
     * Fills the three picker wheels from addressData and does nothing until that data is loaded.
     * In global mode every province is offered and, when editing, the wheels start at the saved
     * province, city and district; otherwise the lists are narrowed to the provinces and cities of
     * cityIds, falling back to the single cityId when that list is empty.
     */
    public void setupPickerData() {
        if (addressData == null) {
            return;
        }

        int provinceIndex = 0;
        int cityIndex = 0;
        int districtIndex = 0;
        Serializable _data = getIntent().getSerializableExtra("data");

        if (global) {
            provinces = addressData.getTags();
            String defaultProvince = provinces[0];
            cities = getCitiesOf(addressData, defaultProvince);
            String defaultCity = cities[0];
            districts = getDistrictsOf(addressData, defaultCity);
            if (_data != null) {
                String districtName = consignee.getSpec();
                provinceIndex = indexOfItem(provinces, provinceName);
                cities = getCitiesOf(addressData, provinceName);

                cityIndex = indexOfItem(cities, cityName);
                districts = getDistrictsOf(addressData, cityName);
                districtIndex = indexOfItem(districts, districtName);
            }
        } else {
            if (cityIds == null || cityIds.size() == 0) {
                cityIds = new ArrayList<Integer>();
                cityIds.add(cityId);
            }

            // Example: cityIds {1, 2} with labels "Alpha" and "Beta", both in province "P" whose
            // cities are {"Alpha", "Beta", "Gamma"}, give provinces {"P"} and cities {"Alpha",
            // "Beta"}. A city name is kept when it contains a label, once for each label it
            // contains.
            List<String> allProvinceKeys = new ArrayList<String>();
            List<String> allCities = new ArrayList<String>();
            for (Integer cityId : cityIds) {
                allCities.add(addressData.getLabelById(cityId));
            }
            for (Integer cityId : cityIds) {
                Shop city = (Shop) addressData.getIdMap().get((int) cityId);
                if (city == null) {
                    continue;
                }
                CityGroup range = city.getInfo();
                if (range == null) {
                    continue;
                }
                String provinceKey = range.getKey();
                if (!allProvinceKeys.contains(provinceKey)) {
                    allProvinceKeys.add(provinceKey);
                    Set<String> keys = addressData.getChannelMap().keySet();
                    for (String key : keys) {
                        if (key.equals(provinceKey)) {
                            CityGroup rc = (CityGroup) addressData.getChannelMap().get(key);
                            List<String> sc = new ArrayList<String>();
                            for (String str : rc.getCityNames()) {
                                for (String cityName : allCities) {
                                    if (str.contains(cityName)) {
                                        sc.add(str);
                                    }
                                }
                            }

                            String[] subCityGroups = new String[sc.size()];
                            for (int i = 0; i < sc.size(); i++) {
                                subCityGroups[i] = sc.get(i);
                            }
                            // The narrowed names are written back into the shared CityGroup, so
                            // getCitiesOf and the province listener see only the allowed cities
                            // from then on.
                            rc.setCityNames(subCityGroups);

                        }
                    }
                }
            }
            provinces = new String[allProvinceKeys.size()];
            for (int i = 0; i < allProvinceKeys.size(); i++) {
                provinces[i] = allProvinceKeys.get(i);
            }
            // At least one city id must resolve to a province here, because the first province and
            // its first city become the defaults.
            String defaultProvince = provinces[0];
            cities = getCitiesOf(addressData, defaultProvince);
            String city = cities[0];
            districts = getDistrictsOf(addressData, city);
            if (_data != null) {
                // When editing in this mode only the district wheel moves to the saved district;
                // province and city stay at their first entries.
                districtIndex = indexOfItem(districts, consignee.getSpec());
            }

        }
        areaPicker.setProvinces(provinces, provinceIndex);
        areaPicker.setCities(cities, cityIndex);
        areaPicker.setCountries(districts, districtIndex);
    }

    /**
     * Fallback when the remote region data is missing: parses the text cached in SharedPrefs and,
     * when that is blank or not valid JSON, the bundled shopAddressCity.json asset. If the asset
     * also fails to parse, the screen shows an error and finishes; setupPickerData runs either way
     * and returns early while addressData is still null.
     */
    protected void loadAddressData() {
        SnsConfig config;
        try {
            // try reload address data
            String data = SharedPrefs.getConsigneeAddressCity(getApplicationContext());
            if (StringUtils.isNotBlank(data)) {
                try {
                    config = new RegionParser().parseRegions(data);
                } catch (JSONException e) {
                    String cityDataStr = AssetReader.readAsset(getApplicationContext(), "shopAddressCity.json");
                    config = new RegionParser().parseRegions(cityDataStr);
                }
            } else {
                String cityDataStr = AssetReader.readAsset(getApplicationContext(), "shopAddressCity.json");
                config = new RegionParser().parseRegions(cityDataStr);
            }
            addressData = config;
        } catch (JSONException e1) {
            showToast("未知错误");
            finish();
        }
        setupPickerData();
    }

    /**
     * Handles two request codes: a picked contact fills the name and phone, and the login result
     * either continues setup or, when not OK, closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0x3333) {
                if (data == null) {
                    return;
                }
                Uri result = data.getData();
                // The picked contact row supplies the display name; the phone number is looked up
                // separately and normalized, and each input is only overwritten when the new value
                // is non-empty.
                Cursor contactCursor = managedQuery(result, null, null, null, null);
                if (contactCursor == null || contactCursor.getCount() == 0) {
                    return;
                }
                contactCursor.moveToFirst();
                String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String phone = StringUtils.normalizeMobile(readContactPhone(contactCursor));
                if (!TextUtils.isEmpty(name)) {
                    nameInput.setText(name);
                }
                if (!TextUtils.isEmpty(phone)) {
                    phoneInput.setText(phone);
                }
            }
            if (requestCode == loginRequestCode) {
                initFromIntent();
            }
        } else {
            if (requestCode == loginRequestCode) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_name_from_contact:
                pickContact();
                break;
            case R.id.confirm:
                validateAndSubmit();
                break;
            case R.id.inputaddress:
                showAreaPicker();
                break;
        }
    }

    /**
     * Recipient mode is the default; ids and flags come from the extras before the login decision.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.completeinfo);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        isConsignee = getIntent().getBooleanExtra("consignee", true);
        withoutFare = getIntent().getBooleanExtra("withoutFare", false);
        cityId = getIntent().getIntExtra("cityId", 0);
        goodsId = getIntent().getIntExtra("goodsId", 0);
        unitId = getIntent().getIntExtra("unitId", 0);
        global = getIntent().getBooleanExtra("global", false);
        title = (TextView) findViewById(R.id.title);

        cityIds = getIntent().getIntegerArrayListExtra("datas");
        // Without a goods id a login is required first, and setup then waits for onActivityResult.
        if (goodsId == 0 && !MyApplication.getInstance().isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, loginRequestCode);
        } else {
            initFromIntent();
        }
    }

    /**
     * Page timing is reported to the analytics agent under tag, ending on pause and starting on
     * resume.
     */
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
}
