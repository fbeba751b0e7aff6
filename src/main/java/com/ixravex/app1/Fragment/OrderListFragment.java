/*
 * Shows a paged, pull-to-refresh list of one type of the user's orders and sends each row's
 * buttons to order actions. loadOrders fetches pages of 20 through StoreApi into the shared orders
 * list, and OrderAdapter renders that list. onRefresh and orderChangedReceiver reset page to 0
 * before reloading, while onLoadMore appends the next page. Row buttons carry the order and its
 * action code as view tags, and handleOrderAction turns the code into a dialog, a server call or
 * another screen. Returning from a screen started for a result sends an update broadcast, which
 * updateReceiver turns into a full reload.
 */
package com.ixravex.app1.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.analytics.core.Analytics;
import com.ixravex.app1.Activity.LogisticActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.Activity.OrderConfirmActivity;
import com.ixravex.app1.Activity.OrderEvaluteActivity;
import com.ixravex.app1.Activity.OrderListActivity;
import com.ixravex.app1.Activity.StorePayActivity;
import com.ixravex.app1.Activity.WeixinOrderConfirmActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.View.PullListView;
import com.ixravex.app1.model.OrderItem2;
import com.ixravex.app1.model.OrderList;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.DateUtil;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

import me.maxwin.view.IXListViewListener;

public class OrderListFragment extends BaseFragment implements IXListViewListener {
    private PullListView listView;
    private OrderAdapter adapter;
    /**
     * Order type from the "type" argument. It is sent with every page request and added to the
     * analytics page name.
     */
    private int orderType;
    private LinearLayout hintLayout;
    private TextView goButton;
    /**
     * Set while a page request is in flight, so onLoadMore does not start a second request for the
     * same page.
     */
    private boolean loading = false;
    /**
     * False once a page comes back with fewer than 20 orders, empty or with an error. onLoadMore
     * then stops until something resets it.
     */
    private boolean hasMore = true;
    private final String pageTag = "orderlist";
    /**
     * Index of the next page to request. It starts at 0 and rises by one after each non-empty
     * page. A value of 0 also means the list is replaced rather than appended.
     */
    private int page = 0;
    /**
     * Backing list shared by the adapter and loadOrders. Rows are read and removed by position, so
     * positions shift after a delete.
     */
    private ArrayList<OrderItem2> orders = new ArrayList<OrderItem2>();
    /**
     * Handed as the "receiver" extra to the order confirm screens. Any result they send, whatever
     * the code, resets paging and reloads from page 0. Results run on the Looper of the thread
     * that built the fragment.
     */
    private final ResultReceiver orderChangedReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            page = 0;
            hasMore = true;
            loading = false;
            loadOrders();
        }
    };

    /**
     * Runs the action whose code the row's right button carries. Codes 1 and 3 ask for
     * confirmation first. The other known codes open a screen, and unknown codes do nothing.
     */
    private void handleOrderAction(int status, final OrderItem2 order) {
        final String orderId = order.getOrderId();
        final int itemId = order.getItemId();
        // Code 1: cancel, only after the user confirms the dialog.
        if (status == 1) {
            DialogHelper.showConfirmDialog(getActivity(), "确定要取消吗？", "确定",
                    new MessageDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            cancelOrder(orderId);
                        }
                    });
        } else if (status == 2) {
            // Code 2: payment, passing the item name, price and order-type flag along with the
            // order id.
            Intent intent = new Intent(getActivity(), StorePayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("orderId", orderId);
            intent.putExtra("weixinOrder", order.isWeixinOrder());
            intent.putExtra("name", order.getName());
            intent.putExtra("price", order.getPrice());
            // Request code 2. Only the fact that a result comes back matters, because
            // onActivityResult broadcasts an update for any request.
            startActivityForResult(intent, 2);
        } else if (status == 5) {
            // Code 5: payment with only the order id. getView labels such a row's price with the
            // second label instead of the total.
            Intent intent = new Intent(getActivity(), StorePayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("orderId", orderId);
            startActivityForResult(intent, 2);
        } else if (status == 3) {
            // Code 3: confirm receipt, which on success goes on to the evaluation screen.
            DialogHelper.showConfirmDialog(getActivity(), "是否确认收货?",
                    new MessageDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            confirmReceipt(orderId, order);
                        }
                    });
        } else if (status == 4) {
            // Code 4: new evaluation, started for a result so the list reloads when the user
            // returns.
            Intent intent = new Intent(getActivity(), OrderEvaluteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("orderId", orderId);
            intent.putExtra("itemId", itemId);
            intent.putExtra("desc", order.getDesc());
            intent.putExtra("name", order.getName());
            intent.putExtra("image", order.getImage());
            intent.putExtra("cityId", order.getCityId());
            startActivityForResult(intent, 3);
        } else if (status == 6) {
            // Code 6: edits an existing evaluation ("update" true). It is started without a
            // result, so returning does not reload the list.
            Intent intent = new Intent(getActivity(), OrderEvaluteActivity.class);
            intent.putExtra("update", true);
            intent.putExtra("orderId", orderId);
            intent.putExtra("itemId", itemId);
            intent.putExtra("desc", order.getDesc());
            intent.putExtra("name", order.getName());
            intent.putExtra("image", order.getImage());
            startActivity(intent);
        } else {
            if (status == 7) {
                // Code 7: opens the standard confirm screen without the receiver, so changes there
                // do not reload the list.
                Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", order.getOrderId());
                intent.putExtra("cityId", order.getCityId());
                startActivity(intent);
            } else if (status == 8) {
                Intent intent;
                // Code 8: gift type 1 uses the other confirm screen. Both choices get
                // orderChangedReceiver, so a result from either reloads the list.
                if (order.getGiftType() == 1) {
                    intent = new Intent(getActivity(), WeixinOrderConfirmActivity.class);
                } else {
                    intent = new Intent(getActivity(), OrderConfirmActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", order.getOrderId());
                intent.putExtra("cityId", order.getCityId());
                intent.putExtra("receiver", orderChangedReceiver);
                startActivity(intent);
            }
        }
    }

    /**
     * Asks the server to hide the order. On success it removes the row at pos locally, without
     * refetching.
     */
    private void deleteOrder(final OrderItem2 item, final int pos) {
        StoreApi.hideOrder(item.getOrderId(), new Callback<KeyValueResult>() {

            @Override
            public void onResult(ApiException e) {
                dismissLoadingDialog();
                showToast(e.getMessage());
            }

            @Override
            public void onItem(int index, KeyValueResult item) {
                dismissLoadingDialog();
                // pos is the position captured when the row or dialog was set up. It must still
                // point at this order when the reply arrives.
                adapter.removeItem(pos);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                showLoadingDialog("请稍候...");
            }
        });
    }

    /**
     * Long-press path: the user confirms first, and only then is the order checked for being
     * deletable.
     */
    private void confirmDelete(final int pos) {
        // The order is read now, so the dialog acts on the row that was pressed even if the list
        // changes while the dialog is open.
        final OrderItem2 order = adapter.getOrder(pos);
        DialogHelper.showConfirmDialog(getActivity(), "确定删除订单吗?",
                new MessageDialog.ItemClickListener() {

                    @Override
                    public void onItemClick(int i) {
                        if (!order.isDeletable()) {
                            showToast("此状态订单无法删除");
                        } else {
                            deleteOrder(order, pos);
                        }

                    }
                });
    }

    /**
     * Confirms receipt on the server. On success it opens the evaluation screen for the same
     * order.
     */
    private void confirmReceipt(final String orderid, final OrderItem2 order) {
        StoreApi.confirmReceipt(orderid, new Callback<KeyValueResult>() {

            @Override
            public void onResult(ApiException e) {
                dismissLoadingDialog();
                showToast(e.getMessage());
            }

            @Override
            public void onItem(int index, KeyValueResult item) {
                dismissLoadingDialog();
                showToast("订单已确认");
                // Evaluation uses request code 3. Its result triggers the update broadcast and a
                // reload, which also picks up the new status.
                openEvaluate(orderid, order);
                OrderListFragment.this.onResume();
            }

            @Override
            public void onFinish() {
                showLoadingDialog("确认收货...");
            }
        });
    }

    /**
     * Cancels on the server and, on success, reloads the whole list from page 0 so the new status
     * shows.
     */
    private void cancelOrder(String orderid) {
        StoreApi.cancelOrder(orderid, new Callback<KeyValueResult>() {

            @Override
            public void onResult(ApiException e) {
                dismissLoadingDialog();
                showToast(e.getMessage());
            }

            @Override
            public void onItem(int index, KeyValueResult item) {
                dismissLoadingDialog();
                showToast("取消订单成功");
                OrderListFragment.this.onRefresh();
            }

            @Override
            public void onFinish() {
                showLoadingDialog("取消订单...");
            }
        });
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    class OrderViewHolder {
        NetworkImageView productImage;
        TextView status;
        TextView orderNumber;
        TextView productName;
        TextView price;
        TextView leftButton;
        TextView rightButton;
        ImageView giftImage;
        TextView expiredHint;
        LinearLayout deleteLayout;
        View topMargin;
        RelativeLayout actionLayout;
        View actionLine;
    }

    class OrderAdapter extends BaseAdapter {
        /**
         * Opens logistics for the order id stored as the left button's plain tag in getView.
         */
        private OnClickListener logisticListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderid = (String) v.getTag();
                Intent intent = new Intent(getActivity(), LogisticActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", orderid);
                startActivity(intent);
            }
        };

        /**
         * Reads the action code and the order that getView put in the right button's two keyed
         * tags, then dispatches them.
         */
        private OnClickListener actionListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unboxing cast expects tag_first to always hold an Integer, which getView
                // sets from getAction().
                int status = (Integer) v.getTag(R.id.tag_first);
                OrderItem2 item = (OrderItem2) v.getTag(R.id.tag_second);
                handleOrderAction(status, item);
            }
        };

        /**
         * Only changes the backing list. The caller must call notifyDataSetChanged.
         */
        public void removeItem(int pos) {
            orders.remove(pos);
        }

        public OrderItem2 getOrder(int pos) {
            return orders.get(pos);
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int pos) {
            return getOrder(pos);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used.
            return position;
        }

        /**
         * Delete handler for the row's delete area. It checks deletability with no confirmation
         * dialog, unlike the long-press path.
         */
        class DeleteClickListener implements OnClickListener {
            int pos;
            OrderItem2 order;

            DeleteClickListener(OrderItem2 order, int pos) {
                this.order = order;
                this.pos = pos;
            }

            @Override
            public void onClick(View v) {
                if (!order.isDeletable()) {
                    showToast("此状态订单无法删除");
                } else {
                    deleteOrder(order, pos);
                }
            }
        }

        class ProductClickListener implements OnClickListener {
            OrderItem2 order;

            ProductClickListener(OrderItem2 item) {
                order = item;
            }

            @Override
            public void onClick(View v) {
                // Opens the product's URL only when it is non-blank. Any exception from opening it
                // is swallowed, so a bad URL leaves the tap with no effect.
                try {
                    if (order != null && !StringUtils.isBlank(order.getUrl())) {
                        ShareUtil.openUrl(order.getUrl(), getActivity());
                    }
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Whole-row tap: opens the confirm screen chosen by gift type, with orderChangedReceiver
         * and request code 1.
         */
        class DetailClickListener implements OnClickListener {
            OrderItem2 order;

            DetailClickListener(OrderItem2 item) {
                this.order = item;
            }

            @Override
            public void onClick(View v) {
                Intent intent;
                if (order.getGiftType() == 1) {
                    intent = new Intent(getActivity(), WeixinOrderConfirmActivity.class);
                } else {
                    intent = new Intent(getActivity(), OrderConfirmActivity.class);
                }
                intent.putExtra("receiver", orderChangedReceiver);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("orderId", order.getOrderId());
                intent.putExtra("cityId", order.getCityId());
                startActivityForResult(intent, 1);
            }
        }

        /**
         * Binds one order to a row. Every visibility and listener is set on each call, because
         * recycled rows keep whatever state the previous order left.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder;
            if (convertView == null) {
                holder = new OrderViewHolder();
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.order_product_row, null);
                holder.productImage = (NetworkImageView) convertView.findViewById(R.id.producturl);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.orderNumber = (TextView) convertView.findViewById(R.id.order);
                holder.productName = (TextView) convertView.findViewById(R.id.productname);
                holder.price = (TextView) convertView.findViewById(R.id.productprice);
                holder.leftButton = (TextView) convertView.findViewById(R.id.btnLeft);
                holder.rightButton = (TextView) convertView.findViewById(R.id.btnRight);
                holder.giftImage = (ImageView) convertView.findViewById(R.id.weixinGiftImage);
                holder.expiredHint = (TextView) convertView.findViewById(R.id.expiredHint);
                holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete);
                holder.topMargin = convertView.findViewById(R.id.topMaginLayout);
                holder.actionLine = convertView.findViewById(R.id.actionLine);
                holder.actionLayout = (RelativeLayout) convertView.findViewById(R.id.actionLayout);
                convertView.setTag(holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
            }
            // The extra top spacing shows only above the first row.
            holder.topMargin.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            OrderItem2 item = orders.get(position);
            // Gift badge: type 2 always shows it, and type 1 only in the list with order type 0.
            // The icon is chosen on every call so a recycled row never keeps the wrong one.
            if ((item.getGiftType() == 1 && orderType == 0) || item.getGiftType() == 2) {
                holder.giftImage.setVisibility(View.VISIBLE);
            } else {
                holder.giftImage.setVisibility(View.GONE);
            }
            holder.giftImage.setImageResource(item.getGiftType() == 1 ? R.drawable.icon_weixingift_orderlist : R.drawable.icon_askgift_order);
            // An expiry line shows only for orders where isWeixinOrder() is true and whose expire
            // time is non-zero. Zero means no expiry is shown.
            if (item.isWeixinOrder() && item.getExpireTime() != 0) {
                holder.expiredHint.setText("有效期至：" + DateUtil.formatDate(item.getExpireTime()));
                holder.expiredHint.setVisibility(View.VISIBLE);
            } else {
                holder.expiredHint.setVisibility(View.GONE);
            }
            holder.orderNumber.setText("订单号： " + item.getOrderId());
            // Forces the color fully opaque. For example 0x22AA44 becomes 0xFF22AA44, so a color
            // sent without alpha does not come out invisible.
            holder.status.setTextColor(item.getStatusColor() | 0xFF000000);
            holder.status.setText("● " + item.getStatusText());
            ImageHelper.getInstance().display(item.getImage() ,holder.productImage, R.drawable.default_img);
            holder.productName.setText(item.getName());
            // Action 5 rows label the price with the second label instead of the total. The price
            // is placed in red through the %s slot.
            String format = "<font color=\"#222222\">" + (item.getAction() != 5 ? "总计：" : "补款：") + "</font><font color=\"#ff2c2c\">%s</font>";
            holder.price.setText(Html.fromHtml(String.format(format, item.getPrice())));
            // The delete area shows only while deleteEnabled is true. Its listener is set either
            // way.
            holder.deleteLayout.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
            holder.deleteLayout.setOnClickListener(new DeleteClickListener(item, position));
            // Action 0 has no right-hand action. For other actions the right button shows
            // getActionText(). The left logistics button is hidden for orders where
            // isWeixinOrder() is true, and also for action 8.
            if (item.getAction() == 0) {
                holder.rightButton.setVisibility(View.GONE);
                holder.leftButton.setVisibility(item.isWeixinOrder() ? View.GONE : View.VISIBLE);
            } else {
                holder.rightButton.setVisibility(View.VISIBLE);
                holder.rightButton.setText(item.getActionText());
                holder.leftButton.setVisibility((item.getAction() == 8 || item.isWeixinOrder()) ? View.GONE : View.VISIBLE);
            }
            // These tags are the contract that logisticListener and actionListener read back. They
            // are rewritten on every bind because the row may be recycled.
            holder.leftButton.setTag(item.getOrderId());
            holder.rightButton.setTag(R.id.tag_first, item.getAction());
            holder.rightButton.setTag(R.id.tag_second, item);
            holder.productImage.setOnClickListener(new ProductClickListener(item));
            holder.leftButton.setOnClickListener(logisticListener);
            holder.rightButton.setOnClickListener(actionListener);
            // The divider and the action bar both collapse when neither button is visible.
            holder.actionLine.setVisibility((holder.leftButton.getVisibility() == View.VISIBLE || holder.rightButton.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
            holder.actionLayout.setVisibility((holder.leftButton.getVisibility() == View.VISIBLE || holder.rightButton.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
            convertView.setOnClickListener(new DetailClickListener(item));
            convertView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // position is the binding position. confirmDelete reads the order at that
                    // index when pressed.
                    confirmDelete(position);
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Requests page number page, 20 per page, for orderType and refTag. It marks loading until the
     * reply arrives.
     */
    private void loadOrders() {
        loading = true;
        StoreApi.getOrders(page, orderType, 20, refTag, new Callback<OrderList>() {

            @Override
            public void onResult(ApiException e) {
                // After an error onLoadMore() loads nothing more until onRefresh() or the
                // order-changed receiver sets hasMore back to true.
                hasMore = false;
                loading = false;
                showToast(e.getMessage());
                listView.stopRefresh();
            }

            @Override
            public void onItem(int index, OrderList item) {
                // A reply that arrives after the fragment is detached is dropped before it can
                // touch the views.
                if (getActivity() == null)
                    return;
                listView.stopLoadMore();
                listView.stopRefresh();
                loading = false;
                // An empty page ends paging. On page 0 it also swaps the list for the empty-state
                // hint, so a user with no orders sees the hint.
                if (item == null
                        || item.getItems().size() == 0) {
                    hasMore = false;
                    if (page == 0) {
                        listView.setVisibility(View.GONE);
                        hintLayout.setVisibility(View.VISIBLE);
                    }
                    listView.setPullLoadEnable(false);
                    return;
                }
                // Page 0 replaces the list. Clearing only once data has arrived keeps old rows on
                // screen if the refresh turns out empty.
                if (page == 0) {
                    orders.clear();
                }
                page++;
                orders.addAll(item.getItems());
                adapter.notifyDataSetChanged();
                hintLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A full page of 20 suggests more may follow. For example, 20 items keep hasMore
                // true and move page to 1, while 7 items end paging.
                hasMore = item.getItems().size() < 20 ? false : true;
                listView.setPullLoadEnable(hasMore);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Request tag sent with every page request. onActivityCreated builds it from
     * OrderListActivity.refTag before the first load.
     */
    private String refTag = "";

    /**
     * Controls the delete area in each row. It starts false and the shown code does not change it.
     */
    private boolean deleteEnabled = false;

    /**
     * Puts the order type into the arguments under "type", which onActivityCreated reads back.
     */
    public static OrderListFragment newInstance(int orderType) {
        OrderListFragment f = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", orderType);
        f.setArguments(bundle);
        return f;
    }


    /**
     * Opens the evaluation screen for an order with request code 3, so returning reloads the list.
     */
    public void openEvaluate(String orderId, OrderItem2 item) {
        Intent intent = new Intent(getActivity(), OrderEvaluteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("orderId", orderId);
        intent.putExtra("itemId", item.getItemId());
        intent.putExtra("name", item.getName());
        intent.putExtra("desc", item.getDesc());
        intent.putExtra("image", item.getImage());
        intent.putExtra("cityId", item.getCityId());
        startActivityForResult(intent, 3);
    }

    /**
     * Resets loading as well, so a refresh goes ahead even if another page request is still in
     * flight.
     */
    @Override
    public void onRefresh() {
        loading = false;
        hasMore = true;
        page = 0;
        loadOrders();
    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is running or after paging has ended.
        if (loading || !hasMore) {
            return;
        }
        loadOrders();
    }

    /**
     * Reloads from page 0 whenever the update broadcast arrives, including the one this fragment
     * sends from onActivityResult.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (OrderListFragment.this.getActivity() != null) {
                // onRefresh() is skipped when the fragment is detached, because loading touches
                // the list views.
                OrderListFragment.this.onRefresh();
            }
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so listView, hintLayout and goButton already exist here.
        super.onActivityCreated(savedInstanceState);
        try {
            // Registration failures are swallowed, and the list then simply does not auto-reload
            // on updates.
            getActivity().registerReceiver(updateReceiver, new IntentFilter("com.octinn.updateorder"));
        } catch (Exception e) {
        }
        orderType = getArguments().getInt("type");
        refTag = OrderListActivity.refTag;
        // A refTag "abc" becomes "abc...orderlist". A blank refTag leaves just "orderlist".
        refTag = StringUtils.isNotBlank(refTag) ? refTag + "..." + pageTag : pageTag;
        // The adapter is attached before any load starts, so loadOrders can always notify it.
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(ShareUtil.dpToPx(getActivity(), 10.0F));
        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button goes to the main screen at tab 0, clearing activities
                // above it.
                Intent intent = new Intent();
                intent.putExtra("position", 0);
                intent.setClass(getActivity(), MainFrameActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Without a network the first load is skipped. A pull-to-refresh runs onRefresh() and
        // loads again.
        boolean network = StoreApi.isNetworkAvailable(MyApplication.getInstance().getApplicationContext());
        if (network) {
            loadOrders();
        } else {
            showToast("网络连接失败，请检查网络设置");
        }
    }

    /**
     * Runs for screens started with request codes 1, 2 and 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever the request or result code, sends the update broadcast.
        // updateReceiver then reloads from page 0 through onRefresh(), so request codes 1, 2 and
        // 3 only keep these screens started for a result.
        super.onActivityResult(requestCode, resultCode, data);
        Intent it = new Intent("com.octinn.updateorder");
        getActivity().sendBroadcast(it);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views that onActivityCreated later configures and loads into.
        View view = inflater.inflate(R.layout.order_layout, null);
        listView = (PullListView) view.findViewById(R.id.lv);
        // The fragment registers itself as the list's listener, which calls onRefresh() and
        // onLoadMore().
        listView.setXListViewListener(this);
        // Pull-to-load-more stays off until a full first page turns it on in loadOrders.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        hintLayout = (LinearLayout) view.findViewById(R.id.hint_layout);
        goButton = (TextView) view.findViewById(R.id.go);
        return view;
    }

    /**
     * Pairs with the registration in onActivityCreated. Errors, such as a receiver that was never
     * registered, are ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * The analytics page name joins the tag and type, for example "orderlist" and type 2 give
     * "orderlist2". It must match the name used in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Analytics.pageEnd(pageTag + orderType);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.pageStart(pageTag + orderType);
    }
}
