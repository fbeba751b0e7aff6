/*
 * Loads one of two lists from StoreApi into the shared items field: addresses as Cart items, or
 * contacts as FilterGroup options. The inner adapter reads that field directly each time the list
 * redraws. A tap is routed by mode: in the manager it opens the editor, an OrderItem goes through
 * the delivery check and an optional fare lookup before being returned, and any other item is
 * returned as is. Editor results either end this screen with the new entry or cause a fresh load.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.model.Cart;
import com.ixravex.app1.model.FilterGroup;
import com.ixravex.app1.model.FilterOption;
import com.ixravex.app1.model.OrderItem;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The saved delivery addresses (extra "pickConsignee" true) or orderer contacts (false). A tap
 * picks one and returns it as "entity" with RESULT_OK; "fromCenter" opens the address book for
 * managing only, where a tap edits. Adding and editing go through AddConsigneeActivity.
 * Consignee extras: "goodsId", "cityId", "unitId" (String), "data" (the city ids the goods ships
 * to; an address elsewhere cannot be picked unless "global"), "withoutFare" (no fare is asked for
 * the picked address).
 */
public class PickConsigneeActivity extends BaseActivity {

    /**
     * Request codes told apart in onActivityResult: only ADD_REQUEST can end this screen with the
     * editor's entity, and EDIT_REQUEST also forces withoutFare on the editor.
     */
    private static final int ADD_REQUEST = 1;
    private static final int EDIT_REQUEST = 2;

    private boolean pickConsignee;
    private boolean fromCenter;
    private boolean global;
    private boolean withoutFare;
    private int goodsId;
    private int cityId;
    private int unitId;
    /**
     * Null when the caller sends no "data" extra; isDeliverable then lets every address through.
     */
    private ArrayList<Integer> cityIds;

    /**
     * Replaced as a whole by showItems rather than filled in place; the adapter reads this field,
     * not a copy, so a new list shows after notifyDataSetChanged.
     */
    private ArrayList<Serializable> items = new ArrayList<Serializable>();
    private ItemAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_consignee);
        Intent intent = getIntent();
        pickConsignee = intent.getBooleanExtra("pickConsignee", true);
        fromCenter = intent.getBooleanExtra("fromCenter", false);
        global = intent.getBooleanExtra("global", false);
        withoutFare = intent.getBooleanExtra("withoutFare", false);
        goodsId = intent.getIntExtra("goodsId", 0);
        cityId = intent.getIntExtra("cityId", 0);
        // getStringExtra gives null when "unitId" is absent, and parseInt throws
        // NumberFormatException for null as for non-numeric text, so both cases end as 0.
        try {
            unitId = Integer.parseInt(intent.getStringExtra("unitId"));
        } catch (NumberFormatException e) {
            unitId = 0;
        }
        cityIds = intent.getIntegerArrayListExtra("data");

        ((TextView) findViewById(R.id.title)).setText(pickConsignee ? (fromCenter ? "收货地址管理" : "选择收货地址") : "选择订购人");
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(pickConsignee ? "还没有收货地址，点击右上角新增" : "还没有订购人信息，点击右上角新增");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(null, ADD_REQUEST);
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Serializable item = items.get(position);
                if (fromCenter) {
                    openEditor(item, EDIT_REQUEST);
                } else if (item instanceof OrderItem) {
                    pickAddress((OrderItem) item);
                } else {
                    returnEntity(item);
                }
            }
        });
        loadItems();
    }

    /**
     * Each call starts a new request, and both success and failure end in showItems; a failure
     * shows the server message and an empty list, so the empty hint appears rather than stale
     * rows.
     */
    private void loadItems() {
        if (pickConsignee) {
            StoreApi.getConsignees(new Callback<Cart>() {
                @Override
                public void onFinish() {
                    showProgress("正在加载...");
                }

                @Override
                public void onItem(int index, Cart cart) {
                    dismissProgress();
                    // Copied into a Serializable list so addresses and contacts share one items
                    // type; the adapter tells them apart with instanceof.
                    showItems(new ArrayList<Serializable>(cart.getItems()));
                }

                @Override
                public void onResult(ApiException e) {
                    dismissProgress();
                    showToast(e.getMessage());
                    showItems(new ArrayList<Serializable>());
                }
            });
        } else {
            StoreApi.getContacts(new Callback<FilterGroup>() {
                @Override
                public void onFinish() {
                    showProgress("正在加载...");
                }

                @Override
                public void onItem(int index, FilterGroup group) {
                    dismissProgress();
                    showItems(new ArrayList<Serializable>(group.getOptions()));
                }

                @Override
                public void onResult(ApiException e) {
                    dismissProgress();
                    showToast(e.getMessage());
                    showItems(new ArrayList<Serializable>());
                }
            });
        }
    }

    private void showItems(ArrayList<Serializable> list) {
        items = list;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null item adds a new consignee or contact; otherwise the item is edited.
     */
    private void openEditor(Serializable item, int requestCode) {
        Intent intent = new Intent(this, AddConsigneeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The editor gets the mode under the key "consignee" and the city ids under "datas", and
        // unitId goes on as an int even though it arrived here as a String.
        intent.putExtra("consignee", pickConsignee);
        if (item != null) {
            intent.putExtra("data", item);
        }
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("datas", cityIds);
        intent.putExtra("global", global);
        // While managing, or when the editor's answer only refreshes this list, no fare is needed.
        intent.putExtra("withoutFare", withoutFare || fromCenter || requestCode == EDIT_REQUEST);
        // Example: while picking with withoutFare false, the add button sends withoutFare false,
        // so the editor fetches the new address's fare, which onActivityResult then passes back
        // unchanged.
        startActivityForResult(intent, requestCode);
    }

    /**
     * True when no limit applies (global, or the city ids are null or empty), or when the
     * address's getAmount() value is one of the city ids; e.g. ids [10, 12] accept an address
     * whose getAmount() is 12 and refuse one with 11.
     */
    private boolean isDeliverable(OrderItem item) {
        return global || cityIds == null || cityIds.size() == 0 || cityIds.contains(item.getAmount());
    }

    /**
     * A refused address only shows a toast and leaves the screen open; with withoutFare the
     * address returns at once, otherwise it returns only after the fare call succeeds.
     */
    private void pickAddress(final OrderItem item) {
        if (!isDeliverable(item)) {
            showToast("此地址不在配送范围内");
            return;
        }
        if (withoutFare) {
            returnEntity(item);
            return;
        }
        // The fare for this address comes with the distance tip and the coordinate, as in
        // AddConsigneeActivity.
        StoreApi.getShippingFare(goodsId, unitId, item.getAmount(), item.getQuantity(), item.getUnit(), null,
                new Callback<KeyValueResult>() {
                    @Override
                    public void onFinish() {
                        showProgress("计算运费中...");
                    }

                    @Override
                    public void onItem(int position, KeyValueResult result) {
                        dismissProgress();
                        // Double.valueOf throws on a missing or non-numeric shippingFare; the
                        // catch turns that into a toast and nothing is returned, so the user can
                        // tap again.
                        try {
                            // The fare, tip and coordinate are written into the picked OrderItem
                            // itself, so they travel back in the same "entity" object.
                            item.setPrice(Double.valueOf(result.getValue("shippingFare")));
                            item.setCategory(result.getValue("tip"));
                            item.setDetail(result.getValue("coord"));
                            returnEntity(item);
                        } catch (Exception e) {
                            showToast("获取运费信息异常");
                        }
                    }

                    @Override
                    public void onResult(ApiException e) {
                        dismissProgress();
                        // On failure the address stays unpicked and the screen stays open.
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Ends this screen; every pick, whether address, contact or newly added entry, leaves through
     * here.
     */
    private void returnEntity(Serializable item) {
        Intent intent = new Intent();
        intent.putExtra("entity", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A new entry made while picking is the pick; it already carries its fare.
        if (requestCode == ADD_REQUEST && !fromCenter && data != null && data.getSerializableExtra("entity") != null) {
            returnEntity(data.getSerializableExtra("entity"));
            return;
        }
        // Edits, additions made in the manager, and additions that return no entity all reload the
        // whole list from the server.
        loadItems();
    }

    /**
     * Reads the outer items field on every call, so it never holds its own copy of the data.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each branch below sets the address visibility and the alpha
            // again; otherwise a reused row would keep the dimming or hidden address of the row it
            // last showed.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_pick_consignee, parent, false);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            TextView phoneView = (TextView) convertView.findViewById(R.id.phone);
            TextView addressView = (TextView) convertView.findViewById(R.id.address);
            Serializable item = items.get(position);
            if (item instanceof OrderItem) {
                OrderItem consignee = (OrderItem) item;
                nameView.setText(consignee.getBrand());
                phoneView.setText(consignee.getCode());
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(consignee.summaryLine());
                // Addresses the goods cannot be sent to are greyed out.
                convertView.setAlpha(fromCenter || isDeliverable(consignee) ? 1f : 0.4f);
            } else {
                // Any item that is not an OrderItem is taken to be a FilterOption, which holds for
                // the two lists loadItems builds.
                FilterOption contact = (FilterOption) item;
                nameView.setText(contact.getName());
                phoneView.setText(contact.getTag());
                addressView.setVisibility(View.GONE);
                convertView.setAlpha(1f);
            }
            return convertView;
        }
    }
}
