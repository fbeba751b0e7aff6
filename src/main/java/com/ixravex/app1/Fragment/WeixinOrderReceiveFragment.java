/*
 * Shows a paged list of orders, available only once the stored user account holds a Weixin-type
 * account; tapping a row opens it and a long press offers deletion. onCreateView builds the views
 * and sets needsReload. onActivityCreated registers the code receiver, reads the list type and
 * user account, and wires the list. Each onResume then shows either the bond prompt or the list,
 * and loads page 0 when needed. Binding runs as a chain: the bond button sends an auth request,
 * codeReceiver passes the returned code to fetchWeixinToken, and that feeds bindWeixin, which
 * stores the account and reruns onResume.
 */
package com.ixravex.app1.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tracking.agent.Analytics;
import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.Activity.OrderConfirmActivity;
import com.ixravex.app1.Activity.OrderListActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.model.DeliveryForm;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.model.OrderItem2;
import com.ixravex.app1.model.OrderList;
import com.ixravex.app1.model.SnsAccount;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WeixinOrderReceiveFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    private TextView emptyView;
    private LinearLayout bondView;
    private TextView bondButton;

    private LoginInfo userAccount;

    /**
     * Starts false, so the scroll listener asks for nothing until a first page arrives with rows.
     * loadingMore keeps a second page request from starting while one is pending.
     */
    private boolean hasMoreOrders = false;
    private boolean loadingMore = false;
    /**
     * Index of the last page loaded; loadOrders resets it to 0 and each later page that returns
     * adds 1.
     */
    private int pageIndex;

    private IWXAPI wxApi;

    /**
     * Set only as a side effect of hasBond: the matching Weixin account, or null.
     */
    private SnsAccount currentBond;

    private OrderListAdapter orderAdapter;
    /**
     * Set in onCreateView and cleared after a first page loads. A recreated view therefore reloads
     * on its next resume, while plain resumes keep the loaded list.
     */
    private boolean needsReload;
    /**
     * Overwritten in onActivityCreated before any request is sent.
     */
    private String orderListType = "orderList";
    private final String orderListTag = "orderlist";


    /**
     * The list has no header views, so the click position is used directly as the adapter index.
     */
    private void openOrderConfirm(int pos) {
        OrderItem2 item = orderAdapter.getOrder(pos);
        Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
        // FLAG_ACTIVITY_NO_USER_ACTION stops the activity being left from getting its
        // onUserLeaveHint callback.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("orderId", item.getOrderId());
        startActivity(intent);
    }

    /**
     * Hides the order on the server, then removes the row at index. On failure the list stays as
     * it was and the error message is shown.
     */
    private void cancelOrder(final OrderItem2 item, final int index) {
        StoreApi.hideOrder(item.getOrderId(), new Callback<KeyValueResult>() {

            @Override
            public void onFinish() {
                showLoadingDialog("请稍候...");
            }

            @Override
            public void onItem(int what, KeyValueResult item) {
                dismissLoadingDialog();
                orderAdapter.removeItem(index);
                orderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResult(ApiException e) {
                dismissLoadingDialog();
                showToast(e.getMessage());
            }
        });
    }


    public static WeixinOrderReceiveFragment newInstance() {
        WeixinOrderReceiveFragment fragment = new WeixinOrderReceiveFragment();
        return fragment;
    }

    public WeixinOrderReceiveFragment() {
    }

    /**
     * Replaces the whole list with one page, then resets paging. Whatever page is asked for, the
     * pageIndex field goes back to 0 afterwards. An empty page shows the empty view and clears any
     * existing rows. A non-empty page creates the adapter on first use and scrolls to the top.
     */
    private void loadOrders(final int pageIndex) {
        // The same 1 and 8 are sent by the later-page request in the scroll listener, so both
        // paths page alike.
        StoreApi.getWxOrders(pageIndex, 1, 8, orderListType, new Callback<OrderList>() {

            @Override
            public void onFinish() {
                showLoadingDialog("正在加载...");
            }

            @Override
            public void onItem(int what, OrderList orderList) {
                dismissLoadingDialog();

                if (orderList.getOrders().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (orderAdapter != null)
                        orderAdapter.setItems(orderList.getOrders());
                } else if (getActivity() != null) {
                    if (orderAdapter == null) {
                        orderAdapter = new OrderListAdapter();
                        listView.setAdapter(orderAdapter);
                    }
                    orderAdapter.setItems(orderList.getOrders());
                    orderAdapter.notifyDataSetChanged();
                    listView.setSelection(0);
                }
                WeixinOrderReceiveFragment.this.pageIndex = 0;
                // Example: a first page of 3 orders sets this true; an empty first page turns
                // paging off.
                hasMoreOrders = orderList.getOrders().size() == 0 ? false : true;
                needsReload = false;
            }

            @Override
            public void onResult(ApiException e) {
                dismissLoadingDialog();
                // Paging stays off until a later loadOrders succeeds.
                hasMoreOrders = false;
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Starts Weixin authorization. The reply is not handled here: codeReceiver receives the code
     * and hands it to fetchWeixinToken.
     */
    private void requestWeixinAuth() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bond";
        wxApi.sendReq(req);
    }

    /**
     * The order is read before the dialog opens. On confirm, an order whose isDeletable is false
     * only gets a toast; any other goes to cancelOrder at the same position.
     */
    private void confirmDelete(final int pos) {
        final OrderItem2 item = orderAdapter.getOrder(pos);
        DialogHelper.showConfirmDialog(getActivity(), "确定删除订单吗?",
                new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int what) {
                        if (!item.isDeletable()) {
                            showToast("此状态订单无法删除");
                        } else {
                            cancelOrder(item, pos);
                        }
                    }
                });
    }

    /**
     * Also refreshes currentBond, which is left null when no Weixin account is found.
     */
    private boolean hasBond() {
        ArrayList<SnsAccount> accounts = userAccount.getAccounts();
        currentBond = findBondByType(SnsAccount.TYPE_WEIXIN, accounts);
        return currentBond != null;
    }

    /**
     * Returns the first account whose type matches. A null list, an empty list or no match gives
     * null.
     */
    public SnsAccount findBondByType(int type, ArrayList<SnsAccount> accounts) {
        if (accounts == null || accounts.size() == 0) {
            return null;
        }
        for (SnsAccount account : accounts) {
            if (account.getType() == type) {
                return account;
            }
        }
        return null;
    }

    /**
     * Links the openId and token to the user on the server. On success the account is added to the
     * in-memory user, saved to shared preferences and reported, and onResume runs again. The bond
     * check then passes and, with needsReload still set from onCreateView, page 0 loads. Error
     * code 409 opens a dialog that repeats the call with force true; any other error only closes
     * the loading dialog.
     */
    public void bindWeixin(final int type, final String openId, final String accessToken, boolean force) {
        StoreApi.connectSns(type, openId, accessToken, force, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showLoadingDialog("请稍候...");
            }

            @Override
            public void onItem(int what, KeyValueResult item) {
                dismissLoadingDialog();
                SnsAccount account = new SnsAccount();
                account.setType(type);
                account.setSnsId(openId + "");
                userAccount.addAccount(account);
                SharedPrefs.saveUserInfo(getActivity(), userAccount);
                reportBond(accessToken, openId);
                onResume();
            }

            @Override
            public void onResult(ApiException e) {
                dismissLoadingDialog();
                if (e.getCode() == 409) {
                    DialogHelper.showTwoButtonDialog(getActivity(), "", e.getMessage(), "修改", new MessageDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int what) {
                            bindWeixin(type, openId, accessToken, true);
                        }
                    }, "取消", null);
                }
            }
        });
    }

    /**
     * Passes the token and openId to getWeixinUserInfo. Every callback is empty, so both the
     * result and any error are ignored.
     */
    public void reportBond(String accessToken, String openId) {
        StoreApi.getWeixinUserInfo(accessToken, openId, new Callback<DeliveryForm>() {
            @Override
            public void onFinish() {}

            @Override
            public void onItem(int what, DeliveryForm item) {}

            @Override
            public void onResult(ApiException e) {}

        });
    }

    /**
     * Exchanges the auth code for an access token and openid. A null result, a blank value or an
     * error ends the chain here with no message, so no bind is attempted.
     */
    public void fetchWeixinToken(String code) {
        StoreApi.getWeixinAccessToken(code, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {}

            @Override
            public void onItem(int what, KeyValueResult item) {
                if (item == null) return;

                String access_token = item.getValue("access_token");
                String openid = item.getValue("openid");
                if (StringUtils.isBlank(access_token) || StringUtils.isBlank(openid))return;

                bindWeixin(SnsAccount.TYPE_WEIXIN, openid, access_token, false);
            }

            @Override
            public void onResult(ApiException e) {

            }
        });

    }

    /**
     * Receives the auth code in the intent's "code" extra and starts the token exchange.
     * abortBroadcast only has effect on an ordered broadcast, where it keeps the intent from
     * lower-priority receivers.
     */
    private final BroadcastReceiver codeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String code = intent.getStringExtra("code");
            fetchWeixinToken(code);
            abortBroadcast();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a sender holding the app's signature permission reaches it, so no other app can
        // hand in a sign-in code.
        getActivity().registerReceiver(codeReceiver, new IntentFilter("com.octinn.weixin"),
                "com.ixravex.app1.permission.WEIXIN_CODE", null);
        orderListType = OrderListActivity.listType;
        // Example: a list type "abc" becomes "abc...orderlist"; a null or blank one falls back to
        // orderListTag.
        orderListType = StringUtils.isNotBlank(orderListType) ? orderListType + "...orderlist" : orderListTag;
        // createWXAPI and registerApp get the same id, and the client exists before the bond
        // button can reach requestWeixinAuth.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        // Must be set before onResume calls hasBond, which reads its account list.
        userAccount = MyApplication.getInstance().getUserInfo();

        bondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When already bound, the tap does nothing.
                if (!hasBond()) {
                    requestWeixinAuth();
                }
            }
        });

        listView.setDividerHeight(ShareUtil.dpToPx(getActivity(), 16.0F));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                    long l) {
                openOrderConfirm(i);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                confirmDelete(position);
                // Returning true consumes the long press, so the row's click handler does not also
                // open the order.
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScroll(AbsListView view,
                    int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 8 rows with firstVisibleItem 2 and 5 visible give 2 + 5 + 1 = 8 >= 8,
                // so a load starts. totalItemCount > 0 keeps an empty list from triggering it.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount + 1 >= totalItemCount && !loadingMore && hasMoreOrders) {
                    loadingMore = true;
                    StoreApi.getWxOrders(pageIndex + 1, 1, 8, orderListType, new Callback<OrderList>() {

                        @Override
                        public void onFinish() {
                            showLoadingDialog("正在加载...");
                        }

                        @Override
                        public void onItem(int what, OrderList item) {
                            dismissLoadingDialog();
                            loadingMore = false;
                            if (item != null && item.getOrders() != null) {
                                // Advances even for an empty page, but that case also turns
                                // hasMoreOrders off, so no further page is asked for.
                                pageIndex += 1;
                                if (item.getOrders().size() == 0) {
                                    hasMoreOrders = false;
                                } else {
                                    hasMoreOrders = item.getOrders().size() == 0 ? false : true;
                                    orderAdapter.addItems(item.getOrders());
                                    orderAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // loadingMore is cleared while hasMoreOrders stays as it was, so
                                // the next scroll asks for the same page again.
                                showToast("出了点错，请重试。");
                            }
                        }

                        @Override
                        public void onResult(ApiException e) {
                            dismissLoadingDialog();
                            loadingMore = false;
                            // Any failure stops paging until loadOrders succeeds again.
                            hasMoreOrders = false;
                            showToast("加载失败");
                        }
                    });
                }
            }

            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weixin_order_receive_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        listView.setEmptyView(emptyView);
        bondView = (LinearLayout) rootView.findViewById(R.id.bondView);
        bondButton = (TextView) rootView.findViewById(R.id.bondWeixin);

        // Marks the new view so the next onResume loads page 0.
        needsReload = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onActivityCreated.
        getActivity().unregisterReceiver(codeReceiver);
    }

    public void onPause(){
        super.onPause();
        Analytics.pageEnd("weixinOrderReceiveList");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (StoreApi.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
            if (!hasBond()) {
                listView.setVisibility(View.GONE);
                bondView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                bondView.setVisibility(View.GONE);
                if (needsReload) {
                    loadOrders(0);
                }

            }
        } else {
            bondView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            showToast("网络连接失败，请检查网络设置");
        }
        Analytics.pageStart("weixinOrderReceiveList");
    }

    /**
     * Adapter positions map one-to-one to indexes in orders, which getOrder, removeItem and the
     * click handlers rely on.
     */
    class OrderListAdapter extends BaseAdapter {
        private ArrayList<OrderItem2> orders = new ArrayList<>();

        /**
         * The timestamp is in seconds, so it is multiplied by 1000 to get the milliseconds Date
         * expects. The result is formatted in the default time zone.
         */
        public String formatDate(long timeStamp){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String strDate = sdf.format(new Date(timeStamp * 1000));
            return strDate;
        }

        /**
         * Changes only the data; the caller must call notifyDataSetChanged, as cancelOrder does.
         */
        public void removeItem(int pos) {
            orders.remove(pos);
        }

        public void addItems(ArrayList<OrderItem2> items) {
            orders.addAll(items);
            notifyDataSetChanged();
        }

        public OrderItem2 getOrder(int pos) {
            return orders.get(pos);
        }

        /**
         * Holds the passed list itself, not a copy, so later addItems and removeItem change that
         * same list.
         */
        public void setItems(ArrayList<OrderItem2> items) {
            orders = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return getOrder(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder stored in the view's tag. Every visibility and
         * text is therefore set on each call, or a reused row would keep the previous order's
         * state.
         */
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.order_product_row, null);
                holder.productImage = (ImageView) convertView.findViewById(R.id.producturl);
                holder.statusText = (TextView) convertView.findViewById(R.id.status);
                holder.orderNoText = (TextView) convertView.findViewById(R.id.order);
                holder.productNameText = (TextView) convertView.findViewById(R.id.productname);
                holder.productName2Text = (TextView) convertView.findViewById(R.id.productname2);
                holder.priceText = (TextView) convertView.findViewById(R.id.productprice);
                holder.leftButton = (TextView) convertView.findViewById(R.id.btnLeft);
                holder.rightButton = (TextView) convertView.findViewById(R.id.btnRight);
                holder.giftImage = (ImageView) convertView.findViewById(R.id.weixinGiftImage);
                holder.expiredText = (TextView) convertView.findViewById(R.id.expiredHint);
                holder.giftReceivedText = (TextView) convertView.findViewById(R.id.giftReceived);
                holder.topMarginLayout = convertView.findViewById(R.id.topMaginLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the first row shows the top margin.
            if (pos == 0) {
                holder.topMarginLayout.setVisibility(View.VISIBLE);
            } else {
                holder.topMarginLayout.setVisibility(View.GONE);
            }

            final OrderItem2 item = orders.get(pos);

            holder.giftImage.setVisibility(item.isWeixinGift() ? View.VISIBLE : View.GONE);
            // The expiry line appears only for Weixin gift orders with a nonzero expire time.
            if (item.isWeixinGift() && item.getExpireTime()!=0) {
                String promptText = "有效期至：" + formatDate(item.getExpireTime());
                holder.expiredText.setText(promptText);
                holder.expiredText.setVisibility(View.VISIBLE);
            } else {
                holder.expiredText.setVisibility(View.GONE);
            }

            holder.orderNoText.setText("订单号： " + item.getOrderId());

            int color = item.getStatusColor();
            // OR-ing in 0xff000000 forces full alpha, so 0x3366cc becomes 0xff3366cc and a color
            // sent without alpha is not drawn invisible.
            holder.statusText.setTextColor(color | 0xff000000);
            holder.statusText.setText((char) (0x25cf) + " " + item.getStatusText());

            ImageHelper.getInstance().display(item.getImageUrl(), holder.productImage);
            holder.productNameText.setText(item.getProductName());
            holder.productName2Text.setText(item.getProductName());
            String strColor = "#222222";
            String redStrColor = "#ff2c2c";
            // Built in two passes. The first fills both colors, picks the label by order type
            // (type 5 gets the second label) and inserts a literal %s for the price. The second
            // pass fills that %s. Example: price "99.00" renders the label in #222222 followed by
            // "99.00" in #ff2c2c.
            String format = "<font color=\"%s\">%s</font><font color=\"%s\">%s</font>";
            format = String.format(format, strColor,
                    item.getOrderType() != 5 ? "总计：" : "补款：",
                    redStrColor, "%s");

            // A blank total hides the price and swaps the name views: productNameText shows when
            // there is a price, productName2Text when there is not.
            holder.priceText.setVisibility(StringUtils.isBlank(item.getTotalPrice()) ? View.GONE : View.VISIBLE);
            holder.priceText.setText(StringUtils.isBlank(item.getTotalPrice()) ? "" : Html.fromHtml(String.format(format, item.getTotalPrice())));
            holder.productNameText.setVisibility(StringUtils.isBlank(item.getTotalPrice()) ? View.GONE : View.VISIBLE);
            holder.productName2Text.setVisibility(StringUtils.isBlank(item.getTotalPrice()) ? View.VISIBLE : View.GONE);
            // The right button is always hidden; the left one opens the order, like tapping the
            // row.
            holder.rightButton.setVisibility(View.GONE);

            holder.leftButton.setVisibility(View.VISIBLE);
            holder.leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openOrderConfirm(pos);
                }
            });
            holder.productImage.setOnClickListener(new ProductClickListener(item));
            return convertView;
        }

        /**
         * Opens the order's link when it is not blank. Any exception thrown while opening it is
         * caught and ignored.
         */
        class ProductClickListener implements View.OnClickListener {
            OrderItem2 order;

            ProductClickListener(OrderItem2 item) {
                order = item;
            }

            @Override
            public void onClick(View v) {
                try {
                    if (order != null && !StringUtils.isBlank(order.getLinkUrl())) {
                        ShareUtil.openUrl(order.getLinkUrl(), getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Caches each inflated row's child views, so findViewById runs once per row instead of on
     * every getView.
     */
    static class ViewHolder {
        ImageView productImage;
        TextView statusText;
        TextView orderNoText;
        TextView productNameText;
        TextView productName2Text;
        TextView priceText;
        TextView leftButton;
        TextView rightButton;
        ImageView giftImage;
        TextView expiredText;
        TextView giftReceivedText;
        View topMarginLayout;
    }

}
