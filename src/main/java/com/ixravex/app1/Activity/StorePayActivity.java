/*
 * Lets the user pick one of four payment channels for an existing order and hands the order to the
 * matching payment SDK or to a friend-pay screen. onCreate reads the order from intent extras or,
 * when launched by a URI, from a URL-encoded JSON query parameter. initViews then builds the
 * method list shown through the inner adapter. The confirm button dispatches on selectedType,
 * which the adapter's row listeners update, and each request method first asks StoreApi for
 * server-signed parameters before calling an SDK. Success arrives by three routes (the Alipay
 * handler, onActivityResult for the bank-card SDK, and onNewIntent), and each ends in
 * onPaySuccess, which broadcasts a result and finishes.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.analytics.agent.Analytics;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.View.MyListView;
import com.ixravex.app1.model.PayResult;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.util.WeChatShare;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class StorePayActivity extends BaseActivity{
    /**
     * payType and amount come from the launching intent or URI JSON; an amount of 0, the default
     * when absent, hides the quantity rows.
     */
    private int payType, amount;
    // 9 微信, 1 支付宝, 3 银行卡, 5 好友代付
    private int selectedType = 9;

    /**
     * Chooses the header visibility, the analytics event names, and whether onPaySuccess opens the
     * success web page.
     */
    private boolean weixinOrder;
    /**
     * Set once the user taps any method row; onDestroy then skips its "cancel" tracking event.
     */
    private boolean methodChanged;
    private boolean payClicked;

    /**
     * Replaced as a whole in initViews; the adapter reads this field on every call, so
     * notifyDataSetChanged must follow any reassignment.
     */
    private ArrayList<PayMethod> payMethods = new ArrayList<PayMethod>();

    private final int defaultMode = 0;
    private PayMethodAdapter payMethodAdapter = new PayMethodAdapter();

    private String orderId = null;
    private String goodsName,price;

    private IWXAPI wxApi;

    String logTag = "StorePayActivity";
    /**
     * Created during activity construction on the main thread, so the Alipay result posted from
     * the worker thread is handled on the UI thread, where toasts and finish can run.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String result = (String) msg.obj;
                // Only message 0, sent by payWithAlipay, is handled; other messages go straight to
                // super.
                switch (msg.what) {
                    case 0:
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.resultStatus;
                        // "9000" takes the success path, "8000" only shows a "result being
                        // confirmed" toast and leaves the screen open, and any other status shows
                        // a failure toast.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showToast("支付成功");
                            onPaySuccess();
                        } else {
                            if (TextUtils.equals(resultStatus, "8000")) {
                                showToast("支付结果确认中");
                            } else {
                                showToast("支付失败");
                            }
                        }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread and forwards
     * the raw result string to payHandler as message 0.
     */
    private void payWithAlipay(final String orderInfo) {

        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(StorePayActivity.this);
                String result = alipay.pay(orderInfo);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                payHandler.sendMessage(msg);

            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * Passes only orderId; the friend-pay flow continues in that screen while this activity stays
     * open underneath.
     */
    private void openChooseVictim() {
        Intent intent = new Intent(this, ChooseVictimActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
    }

    /**
     * Shared end point of every success route. setResult comes before finish so the caller
     * receives RESULT_OK, and the broadcast with payRet 0 tells other components about the
     * outcome. Orders flagged weixinOrder skip the success web page.
     */
    private void onPaySuccess() {
        Analytics.onEvent(getApplicationContext(), "paySucceed");
        setResult(RESULT_OK);
        Intent intent = new Intent("com.octinn.payview");
        intent.putExtra("payRet", 0);
        sendBroadcast(intent);
        if (!weixinOrder) {
            openPaySuccessPage();
        }
        finish();
        showToast("付款成功");
    }

    /**
     * Builds one row per type in argument order, so createPayMethods(9, 1) yields WeChat then
     * Alipay. A repeated type gives a repeated row, and an unlisted type gives a row with null
     * texts and icon 0.
     */
    public ArrayList<PayMethod> createPayMethods(int... types) {
        ArrayList<PayMethod> list = new ArrayList<PayMethod>();
        for(int type : types) {
            PayMethod method = new PayMethod();
            method.payType = type;
            if(type == 9) {
                method.iconRes = R.drawable.icon_pay_weixin;
                method.title = "微信支付(推荐)";
                method.subtitle = "推荐安装微信客户端的用户使用";
            } else if(type == 1) {
                method.iconRes = R.drawable.alipay;
                method.title = "支付宝";
                method.subtitle = "使用支付宝账号即可支付";
            } else if(type == 3) {
                method.iconRes = R.drawable.icon_uni;
                method.title = "银行卡支付";
                method.subtitle = "支持银行卡信用卡，无需开通网银";
            } else if(type == 5) {
                method.iconRes = R.drawable.icon_daifu;
                method.title = "找好友代付";
                method.subtitle = "支持发送给微信好友支付";
            }
            list.add(method);
        }

        return list;
    }

    /**
     * Reads weixinOrder, amount, goodsName and price, so it must run after onCreate has filled
     * them.
     */
    public void initViews() {
        if (weixinOrder) {
            findViewById(R.id.weixinOrderHeader).setVisibility(View.VISIBLE);
            Analytics.onEvent(this, "wxpay");
        } else {
            Analytics.onEvent(this, "pay");
            findViewById(R.id.weixinOrderHeader).setVisibility(View.GONE);
        }
        TextView goodsNameTextView = (TextView) findViewById(R.id.goodsName);
        TextView goodsPriceTextView = (TextView) findViewById(R.id.goodsPrice);
        TextView goodsNumTextView = (TextView) findViewById(R.id.goodsNum);
        goodsNumTextView.setText(amount + "");
        // With amount 0 both the quantity layout and its divider line are hidden.
        findViewById(R.id.numLayout).setVisibility(amount == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.numLine).setVisibility(amount == 0 ? View.GONE : View.VISIBLE);
        goodsNameTextView.setText(goodsName);
        goodsPriceTextView.setText(price);
        if (StringUtils.isBlank(goodsName))
            findViewById(R.id.nameLayout).setVisibility(View.GONE);
        if (StringUtils.isBlank(price))
            findViewById(R.id.priceLayout).setVisibility(View.GONE);
        MyListView listView = (MyListView) findViewById(R.id.listview);
        listView.setAdapter(payMethodAdapter);
        // The order 9, 1, 3, 5 puts the default selectedType 9 first, so the top row starts
        // checked.
        payMethods = createPayMethods(9, 1, 3, 5);
        payMethodAdapter.notifyDataSetChanged();
        final WeChatShare weChat = WeChatShare.getInstance(this);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payClicked = true;
                if (selectedType == 1) {
                    requestAlipayOrder();
                } else if (selectedType == 9) {
                    requestWeixinOrder();
                } else if (selectedType == 3) {
                    requestUnionPayOrder();
                } else if (selectedType == 5) {
                    // Friend-pay needs WeChat installed; without it the user stays on this page
                    // with a toast.
                    if (!weChat.isWeChatInstalled()) {
                        showToast("必须安装了微信才能代付！");
                        return;
                    }
                    openChooseVictim();
                }
            }
        });
    }

    /**
     * The progress dialog is shown in onFinish and dismissed in onItem and onResult. An empty
     * "param" value is reported as an invalid order instead of being passed to the SDK.
     */
    public void requestAlipayOrder() {
        StoreApi.payAlipay(orderId, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showProgress("请稍候...");
            }

            @Override
            public void onItem(int i, KeyValueResult item) {
                dismissProgress();
                String params = item.getValue("param");
                if (!TextUtils.isEmpty(params)) {
                    payWithAlipay(params);
                } else {
                    showToast("无效的订单");
                }
            }

            @Override
            public void onResult(ApiException e) {
                dismissProgress();
                showToast(e.getMessage());
            }
        });
    }

    public void requestUnionPayOrder() {
        // The server's "param" string goes unchanged to UPPayAssistEx.startPayByJAR, and the
        // bank-card outcome is read back in onActivityResult.
        StoreApi.payUnionpay(orderId, 6, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showProgress("请稍候...");
            }

            @Override
            public void onItem(int i, KeyValueResult item) {
                dismissProgress();
                String params = item.getValue("param");
                if (!TextUtils.isEmpty(params)) {
                    UPPayAssistEx.startPayByJAR(StorePayActivity.this, PayActivity.class, null,
                            null, params, "00");
                } else {
                    showToast("无效的订单");
                }
            }

            @Override
            public void onResult(ApiException e) {
                dismissProgress();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Checks for WeChat before any network call. The API object is created and registered only on
     * the first tap and reused afterwards.
     */
    public void requestWeixinOrder() {
        if (!WeChatShare.getInstance(getApplicationContext()).isWeChatInstalled()) {
            showToast("未安装微信，请切换支付方式");
            return;
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        StoreApi.payBilling(orderId, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showProgress("请稍候...");
            }

            @Override
            public void onItem(int i, KeyValueResult item) {
                dismissProgress();
                // A null result gets a generic retry toast and no request is sent.
                if (item == null) {
                    showToast("未知错误，请重试");
                    return;
                }
                String objectId = item.getValue("request_id");
                String prepayid = item.getValue("prepayid");
                String appid = item.getValue("appid");
                String partnerid = item.getValue("partnerid");
                String noncestr = item.getValue("noncestr");
                String timestamp = item.getValue("timestamp");
                String packageValue = item.getValue("package");
                String sign = item.getValue("sign");

                // Every field of the request, including sign, is copied from the server response;
                // nothing is signed on the device. Here, onNewIntent with the onWeiXinPaySuccess
                // extra is the only place treated as WeChat success.
                PayReq req = new PayReq();
                req.appId = appid;
                req.partnerId = partnerid;
                req.prepayId = prepayid;
                req.nonceStr = noncestr;
                req.timeStamp = timestamp;
                req.packageValue = packageValue;
                req.sign = sign;
                wxApi.sendReq(req);
            }

            @Override
            public void onResult(ApiException e) {
                dismissProgress();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Passes the order id as a query parameter to the in-app browser; the NO_USER_ACTION flag
     * suppresses this activity's user-leave callback.
     */
    public void openPaySuccessPage() {
        Intent intent = new Intent();
        intent.setClass(this, WebBrowserActivity.class);
        intent.putExtra("url", "https://m.store.example/order/pay_success?orderId=" + orderId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled, and a null data intent is ignored.
        if (requestCode == 10) {
            if (data == null) {
                return;
            }
            // "pay_result" is compared case-insensitively: "success" completes the payment, "fail"
            // and "cancel" only show toasts, and any other value is ignored.
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                showToast("付款成功");
                // onPaySuccess calls setResult(RESULT_OK) again without data, so this call is
                // replaced and the caller receives no data.
                setResult(RESULT_OK, data);
                onPaySuccess();
            } else if (str.equalsIgnoreCase("fail")) {
                showToast("支付失败！");
            } else if (str.equalsIgnoreCase("cancel")) {
                showToast("用户取消了支付");
            } else
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosepay);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Extras are read first and act as defaults for the URI path below.
        orderId = getIntent().getStringExtra("orderId");
        payType = getIntent().getIntExtra("type", 0);
        goodsName = getIntent().getStringExtra("name");
        price = getIntent().getStringExtra("price");
        amount = getIntent().getIntExtra("amount", 0);
        weixinOrder = getIntent().getBooleanExtra("weixinOrder", false);

        // When launched by a URI, its "intent" query parameter is URL-decoded JSON whose orderId,
        // type, amount and weixinOrder overwrite the extras; missing keys yield "" or 0. name and
        // price always stay from the extras. A parse failure is printed, and fields not yet
        // overwritten keep their extra values.
        Uri data = getIntent().getData();
        if (data != null) {
            String params = data.getQueryParameter("intent");
            String jsonString = null;
            try {
                jsonString = URLDecoder.decode(params, "utf-8");
                JSONObject j = new JSONObject(jsonString);
                orderId = j.optString("orderId");
                payType = j.optInt("type");
                amount = j.optInt("amount");
                weixinOrder = j.optInt("weixinOrder") == 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // An empty orderId from either source shows a parameter-error toast and finishes.
        if (TextUtils.isEmpty(orderId)) {
            showToast("参数错误");
            finish();
        }

        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying onWeiXinPaySuccess true completes the payment; other new intents
        // are ignored.
        if (intent.getBooleanExtra("onWeiXinPaySuccess", false)) {
            onPaySuccess();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(logTag);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(logTag);
    }


    @Override
    protected void onDestroy() {
        // Records a cancel only when the user never tapped a method row, whether or not a payment
        // went through.
        if (!methodChanged) {
            ShareUtil.trackEvent(this, weixinOrder ? "wxpay_action" : "pay_action", "cancel");
        }
        // payRet -1 is broadcast on every destroy, including after a success broadcast of 0, so
        // listeners receive both in that order.
        Intent intent = new Intent("com.octinn.payview");
        intent.putExtra("payRet", -1);
        sendBroadcast(intent);
        super.onDestroy();
    }

    /**
     * Inner class so the colors can be read from the activity's resources when each row object is
     * created.
     */
    class PayMethod {
        int payType;
        String title,subtitle;
        int iconRes;
        int titleColor = StorePayActivity.this.getResources().getColor(R.color.dark);
        int subtitleColor = StorePayActivity.this.getResources().getColor(R.color.grey);
    }

    class PayMethodClickListener implements View.OnClickListener {
        PayMethod payMethod;
        PayMethodClickListener(PayMethod payMethod) {
            this.payMethod = payMethod;
        }
        @Override
        public void onClick(View v) {
            // Redrawing all rows moves the check mark to the tapped method; the new choice is
            // acted on only when confirm is pressed.
            methodChanged = true;
            selectedType = payMethod.payType;
            payMethodAdapter.notifyDataSetChanged();
        }
    }

    class PayMethodAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return payMethods.size();
        }

        @Override
        public Object getItem(int i) {
            return payMethods.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so each row
            // also gets a fresh listener.
            View view2 = getLayoutInflater().inflate(R.layout.pay_item, null);
            PayMethod m = payMethods.get(i);

            TextView title = (TextView)view2.findViewById(R.id.title);
            TextView subtitle = (TextView)view2.findViewById(R.id.subTitle);
            ImageView imgView = (ImageView) view2.findViewById(R.id.img);
            ImageView checkView = (ImageView)view2.findViewById(R.id.check);
            ImageView lineLongView = (ImageView)view2.findViewById(R.id.line_long);
            // Hides the divider only under the last row; with four methods, index 3 hides it.
            int visibility = (i == payMethods.size() - 1) ? View.GONE : View.VISIBLE;
            lineLongView.setVisibility(visibility);

            title.setText(m.title);
            subtitle.setText(m.subtitle);
            title.setTextColor(m.titleColor);
            subtitle.setTextColor(m.subtitleColor);

            imgView.setImageResource(m.iconRes);
            // The row whose payType equals selectedType shows the checked box; all others show
            // unchecked.
            int backgroundRes = (m.payType == selectedType) ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked;
            checkView.setBackgroundResource(backgroundRes);
            view2.setOnClickListener(new PayMethodClickListener(m));

            return view2;
        }
    }

}
