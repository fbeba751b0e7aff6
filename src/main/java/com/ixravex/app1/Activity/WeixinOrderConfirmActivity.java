/*
 * Shows one gift order, taken from the "entity" extra or fetched by id, and redraws it through
 * showOrder each time a fresh copy arrives through the shared orderCallback. The server's client
 * actions become buttons whose type selects cancel, pay or confirm in onAction. Cancel and confirm
 * ask first and then call StoreApi, while pay opens StorePayActivity for a result. Each successful
 * change is sent to the receiver and followed by a reload, so the screen then shows the server's
 * current state. Leaving by either back control goes through close.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.model.Coupon;
import com.ixravex.app1.model.Order;
import com.ixravex.app1.model.OrderItem4;
import com.ixravex.app1.model.Region;
import com.ixravex.app1.model.ShareManager;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

/**
 * Detail of a WeChat gift order: status, goods, total, how many friends have taken the gift, and
 * the server's actions (1 cancel, 2 and 5 pay, 3 confirm receipt) plus sending the gift link to
 * WeChat. The order comes as extra "entity" right after it was placed ("fromOrder", "amount"), or
 * is loaded by "orderId" and "cityId". Any change is reported to the optional "receiver".
 */
public class WeixinOrderConfirmActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult; only a successful return under this code counts as
     * a payment.
     */
    private static final int PAY_REQUEST = 0x1234;

    /**
     * Null only until the first load succeeds; showOrder and openPay read it without a check, and
     * their callers are reached only once it is set.
     */
    private Order order;
    private String orderId;
    private int cityId;
    /**
     * Not used for display; it is only passed on to the payment screen.
     */
    private int amount;
    private boolean fromOrder;
    /**
     * Optional; when absent, changes are simply not reported.
     */
    private ResultReceiver receiver;

    /**
     * Shared by the first load and every reload: each success replaces order and redraws
     * everything, and a failure keeps whatever was shown before.
     */
    private final Callback<Order> orderCallback = new Callback<Order>() {
        @Override
        public void onFinish() {
            showProgress("正在加载...");
        }

        @Override
        public void onItem(int index, Order item) {
            dismissProgress();
            order = item;
            showOrder();
        }

        @Override
        public void onResult(ApiException e) {
            dismissProgress();
            showToast(e.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_order_confirm);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        cityId = intent.getIntExtra("cityId", 0);
        amount = intent.getIntExtra("amount", 0);
        fromOrder = intent.getBooleanExtra("fromOrder", false);
        receiver = intent.getParcelableExtra("receiver");
        order = (Order) intent.getSerializableExtra("entity");
        // With an entity the order is shown at once without a request, and its id replaces any
        // "orderId" extra.
        if (order != null) {
            orderId = order.getOrderId();
            showOrder();
            // Right after the order was placed, payment starts at once.
            if (fromOrder && savedInstanceState == null) {
                // The check on savedInstanceState keeps a recreated screen, e.g. after rotation,
                // from opening payment a second time; the loop stops at the first pay action, so
                // at most one payment screen opens.
                for (Region action : order.getClientActions()) {
                    if (action.getType() == 2 || action.getType() == 5) {
                        openPay();
                        break;
                    }
                }
            }
        } else {
            // Without an entity the id is required; finishing here means showOrder never runs with
            // a null order.
            if (TextUtils.isEmpty(orderId)) {
                showToast("参数错误,没有订单号");
                finish();
                return;
            }
            StoreApi.getWxOrder(orderId, cityId, orderCallback);
        }
    }

    /**
     * Repeats the load for the same id and city; the reply arrives through orderCallback and
     * redraws the screen.
     */
    private void reload() {
        StoreApi.getWxOrder(orderId, cityId, orderCallback);
    }

    /**
     * Can run many times: the friends and actions containers are emptied before refilling, so a
     * reload does not duplicate rows or buttons.
     */
    private void showOrder() {
        ((TextView) findViewById(R.id.status)).setText(order.getClientDesc());
        ((TextView) findViewById(R.id.orderNo)).setText("订单号：" + order.getOrderId());
        StringBuilder goods = new StringBuilder();
        // Goods names are joined one per line; e.g. two goods named A and B show as A, a line
        // break, then B.
        for (Coupon item : order.getGoods()) {
            if (goods.length() > 0) {
                goods.append("\n");
            }
            goods.append(item.getName());
        }
        ((TextView) findViewById(R.id.goods)).setText(goods.toString());
        ((TextView) findViewById(R.id.price)).setText("合计：￥" + order.getTotalFee());
        ((TextView) findViewById(R.id.received)).setText("已领取 " + order.getReceivedCount() + "/" + order.getTotalCount() + " 份");
        TextView expireView = (TextView) findViewById(R.id.expireTips);
        if (StringUtils.isNotBlank(order.getExpireTips())) {
            expireView.setText(order.getExpireTips());
            expireView.setVisibility(View.VISIBLE);
        } else {
            expireView.setVisibility(View.GONE);
        }

        LinearLayout friendsLayout = (LinearLayout) findViewById(R.id.friends);
        friendsLayout.removeAllViews();
        ArrayList<OrderItem4> friends = order.getFriends();
        // A null friends list just leaves the section empty.
        if (friends != null) {
            for (OrderItem4 friend : friends) {
                TextView row = new TextView(this);
                row.setPadding(24, 16, 24, 16);
                row.setBackgroundColor(0xffffffff);
                row.setText(friend.getName() + "：" + friend.getMessage());
                friendsLayout.addView(row);
            }
        }

        LinearLayout actionsLayout = (LinearLayout) findViewById(R.id.actions);
        actionsLayout.removeAllViews();
        // One button per server action, in the server's order; the type is read again on click,
        // and onAction ignores types other than 1, 2, 3 and 5.
        for (final Region action : order.getClientActions()) {
            addButton(actionsLayout, action.getLabel(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction(action.getType());
                }
            });
        }
        // The share button is added only when the order carries share content, and it shares that
        // same content object.
        if (order.getShareContent() != null) {
            addButton(actionsLayout, "发给微信好友", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareManager().shareWeixin(order.getShareContent(), WeixinOrderConfirmActivity.this, true);
                }
            });
        }
        // With no server actions and no share content, the whole bar is hidden.
        actionsLayout.setVisibility(actionsLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void addButton(LinearLayout layout, String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private void onAction(int type) {
        if (type == 1) {
            DialogHelper.showConfirmDialog(this, "确定要取消吗？", "确定", new MessageDialog.ItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    cancelOrder();
                }
            });
        } else if (type == 2 || type == 5) {
            openPay();
        } else if (type == 3) {
            DialogHelper.showConfirmDialog(this, "是否确认收货？", "确定", new MessageDialog.ItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    confirmReceipt();
                }
            });
        }
    }

    private void openPay() {
        Intent intent = new Intent(getApplicationContext(), StorePayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("orderId", orderId);
        // The name is the first goods item's name, and it is left out when there are no goods.
        if (order.getGoods().size() > 0) {
            intent.putExtra("name", order.getGoods().get(0).getName());
        }
        intent.putExtra("price", order.getTotalFee());
        intent.putExtra("weixinOrder", true);
        intent.putExtra("amount", amount);
        startActivityForResult(intent, PAY_REQUEST);
    }

    /**
     * On success the receiver learns of the change before the reload, so the caller can refresh
     * even if the reload fails.
     */
    private void cancelOrder() {
        StoreApi.cancelOrder(orderId, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showProgress("取消订单...");
            }

            @Override
            public void onItem(int index, KeyValueResult t) {
                dismissProgress();
                showToast("取消订单成功");
                notifyReceiver();
                reload();
            }

            @Override
            public void onResult(ApiException e) {
                dismissProgress();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Same flow as cancelOrder: server call, toast, report, reload.
     */
    private void confirmReceipt() {
        StoreApi.confirmReceipt(orderId, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showProgress("确认收货...");
            }

            @Override
            public void onItem(int index, KeyValueResult t) {
                dismissProgress();
                showToast("订单已确认");
                notifyReceiver();
                reload();
            }

            @Override
            public void onResult(ApiException e) {
                dismissProgress();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Sends RESULT_OK with no data; the receiver only learns that something changed, not what.
     */
    private void notifyReceiver() {
        if (receiver != null) {
            receiver.send(RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A payment screen closed without RESULT_OK changes nothing here.
        if (requestCode == PAY_REQUEST && resultCode == RESULT_OK) {
            notifyReceiver();
            reload();
        }
    }

    /**
     * After a new order, leaving goes to the order list, as on the normal order detail.
     */
    private void close() {
        if (fromOrder) {
            Intent intent = new Intent(getApplicationContext(), OrderListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("fromOrder", true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
