/*
 * Runs a gift-order form that is paid for and sent through Weixin. The product, unit, city and
 * quantity come from intent extras or from a JSON deep-link parameter. onCreate then loads the
 * order form through StoreApi.getWxOrderForm, and orderCallback fills the views. Each change in
 * quantity, coupon, score toggle, accessory or e-card goes through recalculatePrice, which
 * rebuilds the shared discount and total fields. Confirming needs a bound Weixin account (SDK auth
 * request, then a code broadcast, token exchange, bind and profile load) and a login, and then
 * runs applyCoupon and submitOrder, which opens the confirm screen.
 */
package com.ixravex.app1.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.analytics.agent.Analytics;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixravex.app1.R;
import com.ixravex.app1.View.CircleImageView;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.model.Account;
import com.ixravex.app1.model.DeliveryForm;
import com.ixravex.app1.model.DeliveryOption2;
import com.ixravex.app1.model.PriceInfo;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.model.OptionItem;
import com.ixravex.app1.model.Order;
import com.ixravex.app1.model.OrderSummary;
import com.ixravex.app1.model.ProductDetail;
import com.ixravex.app1.model.ProductState;
import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.SaleItemList;
import com.ixravex.app1.model.SnsAccount;
import com.ixravex.app1.util.CityDatabase;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.manager.ImageHelper;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * onCreate and the network callbacks fill most fields; the click handlers and activity results
 * change them, and the price fields are recomputed together by recalculatePrice.
 */
public class WeiXinOrderActivity extends BaseActivity {
    private LinearLayout additionLayout;
    private CircleImageView weixinPhoto;

    /**
     * Per-unit accessory price taken from the addition screen's result; recalculatePrice and
     * updateScoreView multiply it by amount.
     */
    private double accessoryAmount;

    private String cityName = "";
    private int amount;
    /**
     * recalculatePrice replaces this with orderInfo.getDeliverFee() on every run, so the initial
     * 30 only holds before the first form load.
     */
    private int deliverFee = 30;

    private int goodsId;
    private LinearLayout couponLayout;
    /**
     * Coupon id from the intent extras; 0 means no default, and findDefaultCoupon then returns
     * null at once.
     */
    private int defaultCouponId;

    private ProductDetail orderInfo;
    private ImageView itemImage;
    private String goodsName;
    private int cityId;
    /**
     * Upper bound for amount when the add button is pressed; it comes from the extras or the deep
     * link and defaults to 0.
     */
    private int maxNum = 0;

    /**
     * Currently applied coupon, or null for none; recalculatePrice clears it when its threshold
     * exceeds the pre-coupon total.
     */
    private SaleItem selectedCoupon;
    private TextView numView;
    private TextView normView;
    private TextView showNumView;
    private TextView priceView;
    private String unitName;
    private String unitId;
    private TextView deliverPriceView;
    private TextView deliverNumView;
    private TextView deliverHintView;
    /**
     * Amount in yuan taken off for points; updateScoreView sets it and zeroes it while scoreToggle
     * is unchecked.
     */
    private double scoreDiscount = 0.0d;
    /**
     * Amount in yuan taken off by selectedCoupon (its getPrice()); it is reset to 0 whenever the
     * coupon is dropped.
     */
    private double couponDiscount = 0.0d;
    private TextView couponView;
    private TextView changeWordsView;
    private TextView actionButton;
    private TextView scoreView;
    private ToggleButton scoreToggle;
    private LinearLayout weixinLayout;
    private TextView weixinNameView;
    private String weixinNick = "";
    private EditText greetingEdit;
    private CheckBox showPriceBox;
    private CheckBox unknownGiftBox;
    /**
     * Incremented on each "change words" click; it is used modulo 6 to index greetings.
     */
    private int greetingIndex;
    /**
     * Preset greeting texts; entry 0 is also sent when the greeting field is left blank.
     */
    private final String[] greetings = new String[]{"我为你精心准备了礼物，快来看看你喜不喜欢，希望你能收下！",
            "想念的话，说也说不完，关怀的心，永远不改变。送你一份小礼物，希望你喜欢！",
            "难忘是你我纯洁的友情，可贵是永远不变的真情！送你一份小礼物，愿友谊长存！",
            "你加了一岁，加了一份魅力，加了一份成熟，加了一份智慧，送你礼物祝你多加一份快乐！",
            "看到它的时候我就觉得你会很喜欢，所以买来送给你，你喜欢吗？",
            "有事没事常联系，送份礼物表心意！"};
    private TextView amountView;
    private TextView amountHintView;
    private TextView cityNameView;
    private Button confirmButton;
    /**
     * Request body for createWxOrder; submitOrder fills it through its generically named setters
     * just before sending.
     */
    private ProductState orderRequest;
    private String mapUri;
    private SnsAccount weixinAccount;
    /**
     * Final amount to pay after all discounts, accessory and e-card, never below 0; it is also
     * shown and sent to the confirm screen.
     */
    private double totalPrice;
    private double unitPrice;
    private Account shipping;
    /**
     * Source tag sent with form and order requests; onCreate appends sourceTag to it.
     */
    private String referer;

    private LoginInfo loginInfo;
    private IWXAPI wxApi;
    private OrderSummary addition;
    private TextView additionText;
    private TextView accessoryPriceView;
    private TextView ecardHintView;
    private TextView accessoryNumView;

    /**
     * E-card chosen through request code 21845; recalculatePrice deducts its balance last.
     */
    private PriceInfo ecard;

    private final int defaultAmount = 1;

    /**
     * Promotion deduction in yuan; recalculatePrice recomputes it only while couponFlag is false,
     * and otherwise it keeps its last value.
     */
    double promotionDiscount;

    /**
     * %s takes the city name; onCreate formats it into deliverHintText, which the delivery hint
     * dialog shows.
     */
    private final String shippingNotice = "「若多出实际运费，客服将自动退还」\n您选择的是[%s]的商品，请确保收礼人的地址在配送范围内，若需要订购其他城市，返回首页切换城市。";
    private String deliverHintText = "";

    /**
     * Gets the auth code as the "code" extra and hands it to loginWeixinByCode; abortBroadcast
     * stops the broadcast reaching lower-priority receivers when it is sent ordered.
     */
    private final BroadcastReceiver codeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String code = intent.getStringExtra("code");
            loginWeixinByCode(code);
            abortBroadcast();
        }

    };
    /**
     * Mirrors selectedCoupon.isChecked(); while true, recalculatePrice uses the special price and
     * skips the promotion discount.
     */
    private boolean couponFlag = false;
    /**
     * Coupon id actually sent with the order; applyCoupon can replace it with the id returned by
     * redemption, and the "order without coupon" choice sets it to 0.
     */
    private int selectedCouponId;

    public WeiXinOrderActivity() {
    }

    /**
     * Always shows two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private String formatMoney(double money) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(money);
    }


    /**
     * Runs on each form load: it shows the price and image, then the notice, recomputes prices,
     * sets up the addition row and finally tries the default coupon, which may recompute again.
     */
    private void refreshOrderView() {
        unitPrice = orderInfo.getPrice();

        priceView.setText("\uffe5" + unitPrice);
        // The same size suffix is appended in showItemImage so the gallery loads the same image
        // URL.
        ImageHelper.getInstance().display(orderInfo.getImageUrl()
                + "?imageView/2/w/640", itemImage, 0);

        showNotice();
        recalculatePrice();
        if (orderInfo.getAddition() != null) {
            addition = orderInfo.getAddition();
            additionLayout.setVisibility(View.VISIBLE);
            additionText.setText(addition.getTitle());
            // Opens the addition editor with request code 1; onActivityResult reads back the
            // edited entity and the accessory price.
            additionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(),
                            OrderAdditionActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.putExtra("entity", addition);
                    startActivityForResult(i, 1);

                }
            });
            TextView tvTitle = (TextView) findViewById(R.id.accessoryTitle);
            int type = addition.getType();
            // Types 1, 2 and 3 get a specific title; any other type keeps the layout's title text.
            if (type == 1) {
                tvTitle.setText("餐具/蜡烛/贺卡");
            } else if (type == 2 || type == 3) {
                tvTitle.setText("贺卡");
            }
        } else {
            additionLayout.setVisibility(View.GONE);
        }
        applyDefaultCoupon();
    }

    /**
     * Applies the intent's default coupon only when the first promotion supports coupons, the
     * coupon exists, is not on sale, and its threshold (getDiscount) is within the pre-coupon
     * total. For example, with a total of 80 and a threshold of 100 nothing is applied.
     */
    private void applyDefaultCoupon() {
        DeliveryOption2 opt2 = orderInfo.getDeliveryOption();
        if (opt2 != null && opt2.getPromotions() != null) {
            // Only the first promotion is used; the field is shared with recalculatePrice and
            // submitOrder.
            promotion = opt2.getPromotions().get(0);
            if (promotion.getCouponSupport() == 1) {
                SaleItem si = findDefaultCoupon();
                if (si != null && !si.isOnSale()
                        && si.getDiscount() <= totalPrice + couponDiscount) {
                    selectedCoupon = si;
                    selectedCouponId = defaultCouponId;
                    // Read before recalculatePrice so that a checked coupon switches the unit
                    // price to the special price.
                    couponFlag = selectedCoupon.isChecked();
                    couponView.setText(selectedCoupon.getName());
                    couponDiscount = selectedCoupon.getPrice();
                    recalculatePrice();
                }
            }
        }
    }

    /**
     * Hides the notice when it is blank; multi-line notices are left-aligned and single lines are
     * centred.
     */
    private void showNotice() {
        TextView tv = (TextView) findViewById(R.id.notice);
        String notice = orderInfo.getNotice();
        tv.setVisibility(StringUtils.isNotBlank(notice) ? View.VISIBLE
                : View.GONE);
        tv.setText(notice);
        tv.setGravity(tv.getLineCount() > 1 ? Gravity.LEFT : Gravity.CENTER);
    }

    private void showRetryDialog(String msg) {
        DialogHelper.showTwoButtonDialog(this, msg, "重试",
                new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        // Retry reuses orderCallback, so a success goes through the same view
                        // refresh as the first load.
                        StoreApi.getWxOrderForm(goodsId, cityId, unitId, referer,
                                orderCallback);
                    }
                }, "返回", new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        finish();
                    }
                });
    }

    /**
     * Applies the promotion's coupon and score support flags to the views and computes
     * scoreDiscount. Points usable are floor(pre-score total × rate) × 100, capped by the balance.
     * For example, a pre-score total of 120 with rate 0.1 and 5000 points gives 1200 points, worth
     * 12.
     */
    private void updateScoreView() {
        DeliveryOption2 opt = orderInfo.getDeliveryOption();
        if (opt != null && opt.getPromotions() != null) {
            promotion = opt.getPromotions().get(0);
            // Only disables the coupon row and changes its text; any coupon already chosen is left
            // as it is.
            if (promotion.getCouponSupport() != 1) {
                couponLayout.setClickable(false);
                couponView.setText("本商品不支持优惠券");
            }
            if (promotion.getScoreSupport() != 1) {
                scoreToggle.setClickable(false);
                scoreView.setText("本商品不支持积分兑换");
                findViewById(R.id.scoreLayout).setVisibility(View.GONE);
                findViewById(R.id.scoreLayoutDivider).setVisibility(View.GONE);
            } else if (orderInfo.getScore() != 0 && orderInfo.getScore() >= 100) {
                // A rate of -1 means no rate cap, so the whole balance divided by 100 is offered.
                if (orderInfo.getScoreRate() != -1.0) {
                    double score = Math
                            .floor((unitPrice * amount + amount * deliverFee + accessoryAmount
                                    * amount - couponDiscount - promotionDiscount)
                                    * orderInfo.getScoreRate()) * 100;
                    // Usable points never exceed the user's balance.
                    score = Math.min(score, orderInfo.getScore());
                    scoreDiscount = Math.floor(Math.min(score / 100, orderInfo.getScore() / 100));
                    scoreView.setText("" + String.format("可用%s积分抵%s元", score + "",
                            Math.floor(Math.min(orderInfo.getScore(), score) / 100.0)));
                } else {
                    scoreDiscount = orderInfo.getScore() / 100;
                    scoreView.setText(String.format("可用%s积分抵%s元",
                            orderInfo.getScore() + "",
                            formatMoney(Math.floor(orderInfo.getScore() / 100))));
                }
                // The text still shows the offer, but the discount only counts while the toggle is
                // on.
                if (!scoreToggle.isChecked())
                    scoreDiscount = 0.0;
            } else {
                scoreToggle.setClickable(false);
                scoreView.setText("无可用积分");
                findViewById(R.id.scoreLayout).setVisibility(View.GONE);
                findViewById(R.id.scoreLayoutDivider).setVisibility(View.GONE);
            }
        } else {
            // Without promotions both rows are disabled and relabelled, but the score rows stay
            // visible, unlike the branches above.
            couponLayout.setClickable(false);
            couponView.setText("本商品不支持优惠券");
            scoreToggle.setClickable(false);
            scoreView.setText("本商品不支持积分兑换");
        }
    }

    /**
     * Linear search for the coupon whose id equals defaultCouponId; returns null for id 0, a
     * missing or empty list, or no match.
     */
    private SaleItem findDefaultCoupon() {
        if (defaultCouponId == 0
                || orderInfo.getCouponList() == null
                || orderInfo.getCouponList().getSaleItems() == null
                || orderInfo.getCouponList().getSaleItems().size() == 0) {
            return null;
        }
        for (SaleItem si : orderInfo.getCouponList().getSaleItems()) {
            if (si.getId() == defaultCouponId) {
                return si;
            }
        }
        return null;
    }

    /**
     * Must run after onCreate has read amount, goodsName and unitName and found the accessory
     * views, because it writes those values and calls updateAccessoryView. Most controls share
     * clickListener, which dispatches by view id.
     */
    private void bindViews() {
        itemImage = (ImageView) findViewById(R.id.image_hint);
        itemNameView = (TextView) findViewById(R.id.itemName);
        normView = (TextView) findViewById(R.id.norm_hint);
        numView = (TextView) findViewById(R.id.num_hint);
        priceView = (TextView) findViewById(R.id.price_hint);
        minNumView = (TextView) findViewById(R.id.minNum);
        showNumView = (TextView) findViewById(R.id.showNum);
        addNumView = (TextView) findViewById(R.id.addNum);
        deliverPriceView = (TextView) findViewById(R.id.deliverPrice);
        deliverNumView = (TextView) findViewById(R.id.deliverNum);
        cityNameView = (TextView) findViewById(R.id.cityName);
        deliverHintView = (TextView) findViewById(R.id.deliverHint);
        couponLayout = (LinearLayout) findViewById(R.id.couponselect);
        couponView = (TextView) findViewById(R.id.tv_coupon);
        scoreView = (TextView) findViewById(R.id.tv_score);
        scoreToggle = (ToggleButton) findViewById(R.id.toggle);
        weixinNameView = (TextView) findViewById(R.id.tv_weixinName);

        amountView = (TextView) findViewById(R.id.tv_amount);
        amountHintView = (TextView) findViewById(R.id.amountHint);
        confirmButton = (Button) findViewById(R.id.confirm);
        weixinLayout = (LinearLayout) findViewById(R.id.weixinLayout);

        greetingEdit = (EditText) findViewById(R.id.greeting);

        changeWordsView = (TextView) findViewById(R.id.changeWords);
        changeWordsView.setText(Html.fromHtml("<u>换句词儿</u>"));
        numView.setText(" x " + amount);
        itemNameView.setText(goodsName);
        normView.setText(String.format("规格：%s", unitName));
        showNumView.setText(String.format("%d", amount));
        showPriceBox = (CheckBox) findViewById(R.id.showPricetoggle);
        unknownGiftBox = (CheckBox) findViewById(R.id.unKnownGiftHint);
        // Checking this box unchecks showPriceBox and locks it; unchecking unlocks it but does not
        // restore the earlier check.
        unknownGiftBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked)
                            showPriceBox.setChecked(false);
                        showPriceBox.setClickable(!isChecked);

                    }
                });

        itemImage.setOnClickListener(clickListener);
        minNumView.setOnClickListener(clickListener);
        addNumView.setOnClickListener(clickListener);
        deliverHintView.setOnClickListener(clickListener);
        couponLayout.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        weixinLayout.setOnClickListener(clickListener);
        changeWordsView.setOnClickListener(clickListener);
        scoreToggle.setOnCheckedChangeListener(scoreCheckListener);
        updateAccessoryView();
        updateWeixinBinding();

    }

    /**
     * Hides the bind row once a matching account is in loginInfo; otherwise it shows a clickable
     * "bind" link.
     */
    private void updateWeixinBinding() {
        if (isWeixinBound()) {
            weixinLayout.setVisibility(View.GONE);
        } else {
            weixinLayout.setVisibility(View.VISIBLE);
            weixinLayout.setClickable(true);
            weixinNameView.setText(Html.fromHtml("<u>点击绑定微信<u>"));
        }

    }

    /**
     * Asks the Weixin SDK for user-info authorization; codeReceiver, which takes a code extra,
     * continues the flow through loginWeixinByCode.
     */
    private void requestWeixinAuth() {

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bond";
        wxApi.sendReq(req);
    }

    /**
     * Also stores the found account in weixinAccount as a side effect, so every check refreshes
     * that field.
     */
    private boolean isWeixinBound() {
        ArrayList<SnsAccount> accounts = loginInfo.getAccounts();
        weixinAccount = findAccount(SnsAccount.TYPE_FIVE, accounts);
        return weixinAccount != null;
    }

    /**
     * A positive accessory price is shown in red; otherwise the default label is shown in dark.
     * Both branches show the quantity.
     */
    private void updateAccessoryView() {
        if (accessoryAmount > 0.0) {
            accessoryPriceView.setText("\uffe5"
                    + accessoryAmount);
            accessoryPriceView.setTextColor(getResources().getColor(
                    R.color.red));
            accessoryNumView.setText(" x " + amount);
        } else {
            accessoryPriceView.setText("默认");
            accessoryPriceView.setTextColor(getResources().getColor(
                    R.color.dark));
            accessoryNumView.setText(" x " + amount);
        }
    }

    /**
     * Logged-in users go straight to applyCoupon; others open LoginActivity with request code
     * 17476, and a RESULT_OK there calls applyCoupon from onActivityResult.
     */
    private void checkLoginAndSubmit() {
        if (MyApplication.getInstance().isLoggedIn()) {
            applyCoupon();
        } else {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(i, 17476);

        }
    }

    /**
     * Checks the coupon threshold again against the price without coupon and accessory, then fills
     * orderRequest and posts it. For example, unit 40, amount 2 and fee 10 give 100, so a
     * threshold of 120 opens the choice dialog instead of submitting.
     */
    private void submitOrder() {
        if (selectedCouponId != 0 && selectedCoupon != null &&
                selectedCoupon.getDiscount() > unitPrice * amount + amount * deliverFee
                        - scoreDiscount - promotionDiscount) {
            DialogHelper.showTwoButtonDialog(this, "", "您所选择的优惠券不能用于此物品", "重新选择",
                    new MessageDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int which) {
                            openCouponSelect();
                        }
                    }, "不用优惠券下单", new MessageDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int which) {
                            // Zeroing the id makes the recursive call skip the check above,
                            // because that check requires a non-zero id.
                            selectedCouponId = 0;
                            submitOrder();

                        }
                    });
            return;
        }
        // The generic setters carry goodsId, the quantity, cityId and unitId in that order.
        orderRequest.setRank(goodsId);
        orderRequest.setReviewCount(amount);
        orderRequest.setGoodCount(cityId);
        orderRequest.setUnit(unitId);
        // Sent only when promotion is set, which happens only when the form has a delivery option
        // with promotions.
        if (promotion != null)
            orderRequest.setMinQuantity(promotion.getId());
        if (ecard != null)
            orderRequest.setMessage(ecard.getCardId());

        if (selectedCoupon != null) {
            // Sends selectedCouponId rather than the coupon's own id, so redemption results and
            // the "without coupon" choice (0) take effect.
            orderRequest.setTotalStock(selectedCouponId);
        }
        orderRequest.setLabel(referer);
        // Both flags are sent as 1 when checked and 0 otherwise.
        orderRequest.setIndex(showPriceBox.isChecked() ? 1 : 0);
        orderRequest.setVersion(unknownGiftBox.isChecked() ? 1 : 0);
        String greeting = greetingEdit.getText().toString().trim();
        if (StringUtils.isBlank(greeting))
            greeting = greetings[0];
        orderRequest.setSubtitle(greeting);
        // With the toggle on, the whole point balance is sent, not the capped amount computed in
        // updateScoreView.
        if (scoreToggle.isChecked()) {
            orderRequest.setCount(orderInfo.getScore());
        }
        StoreApi.createWxOrder(orderRequest, new Callback<Order>() {

            @Override
            public void onFinish() {
                // Progress is shown from onFinish, and onItem and onResult both dismiss it.
                showProgress("提交订单...");
            }

            @Override
            public void onItem(int index, Order o) {
                dismissProgress();
                // Broadcasts a change notice so other screens can refresh their gift data.
                Intent intent = new Intent("com.gift.notice.changed");
                sendBroadcast(intent);
                Analytics.onEvent(getApplicationContext(),
                        "wxPostOrderForm");
                // The locally computed total replaces the order's price string before it is passed
                // to the confirm screen.
                o.setTotalPrice(totalPrice + "");
                Intent i = new Intent(
                        getApplicationContext(),
                        WeixinOrderConfirmActivity.class);
                i.putExtra("fromOrder", true);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("amount", amount);
                i.putExtra("entity", o);
                startActivity(i);
                // Finishing means back from the confirm screen does not return to this form.
                finish();
            }

            @Override
            public void onResult(ApiException e) {
                dismissProgress();
                DialogHelper.showTwoButtonDialog(WeiXinOrderActivity.this, "提示",
                        e.getMessage(), "重试",
                        new MessageDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                // Retry calls submitOrder again, so the coupon threshold check
                                // runs again as well.
                                submitOrder();
                            }
                        }, "退出", new MessageDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                finish();
                            }
                        });

            }
        });

    }

    /**
     * Passes the pre-coupon total (totalPrice + couponDiscount) so the coupon screen can judge
     * thresholds; the result comes back with request code 489335.
     */
    private void openCouponSelect() {
        Intent i = new Intent();
        i.setClass(WeiXinOrderActivity.this, ExchangeCouponsActivity.class);
        i.putExtra("selected", selectedCoupon == null ? 0 : selectedCoupon.getId());
        i.putExtra("price", totalPrice + couponDiscount);
        i.putExtra("goodsId", goodsId + "");
        i.putExtra("unitId", unitId);
        i.putExtra("couponResp", orderInfo.getCouponList());
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(i, 489335);
    }

    /**
     * Order matters: delivery fee, unit price and promotion come first, then a provisional total,
     * then the coupon check against it, then updateScoreView (which needs the final
     * couponDiscount), then the final total with accessory, e-card and a clamp at 0.
     */
    private void recalculatePrice() {

        // A fee of 0 is shown as nationwide free shipping and clears the per-unit fee text.
        deliverFee = orderInfo.getDeliverFee();
        if (deliverFee == 0) {
            deliverPriceView.setText("");
            cityNameView.setText("全国包邮");
            deliverNumView.setText("");

        } else {
            deliverPriceView.setText("\uffe5"
                    + deliverFee);
            cityNameView.setText(cityName);
            deliverNumView.setText(" x " + amount);
        }

        if (!couponFlag) {
            unitPrice = orderInfo.getPrice();
            priceView.setText("\uffe5"
                    + unitPrice);
            if (promotion != null) {
                int discountType = promotion.getDiscountType();
                String discount = promotion.getDiscount();
                if (StringUtils.isNotBlank(discount)) {
                    // Type 0 is a fixed deduction in yuan, taken as is.
                    if (discountType == 0) {
                        promotionDiscount = Double.valueOf(discount);
                    } else if (discountType == 1) {
                        // Type 1 is a rate: "0.8" with unit 50 and amount 2 gives (1 − 0.8) × 100
                        // = 20. A rate of 0 gives no discount rather than the full price.
                        double disRate = Double.valueOf(discount);
                        promotionDiscount = (1 - disRate) * unitPrice * amount;
                        if (disRate == 0.0)
                            promotionDiscount = 0.0;
                    } else if (discountType == 2) {
                        // Type 2 is a tiered fixed deduction, and type 3 is a tiered rate;
                        // parseDiscount picks the tier by quantity.
                        promotionDiscount = parseDiscount(discount, amount);
                    } else if (discountType == 3) {
                        // For example, "2:0.9;5:0.8" with amount 3 gives rate 0.9, so the
                        // deduction is 0.1 × 50 × 3 = 15 for unit 50.
                        double discRate = parseDiscount(discount, amount);
                        promotionDiscount = (1 - discRate) * unitPrice * amount;
                        if (discRate == 0.0)
                            promotionDiscount = 0.0;
                    }
                }
            }
        } else {
            // A checked coupon uses the special price, and promotionDiscount keeps whatever value
            // it had.
            unitPrice = orderInfo.getSpecialPrice();
            priceView.setText("\uffe5"
                    + unitPrice);
        }
        // Provisional total using the previous couponDiscount, so totalPrice + couponDiscount
        // below is the price before the coupon.
        totalPrice = unitPrice * amount + amount * deliverFee - scoreDiscount
                - couponDiscount - promotionDiscount;

        if (selectedCoupon != null) {
            // When the threshold exceeds the pre-coupon total the coupon is dropped. If it had
            // switched to the special price, one recursive pass restores the normal price and
            // promotion; it stops because selectedCoupon is now null.
            if (selectedCoupon.getDiscount() > totalPrice + couponDiscount) {
                couponDiscount = 0.0;
                couponView.setText("未使用");
                selectedCoupon = null;
                if (couponFlag) {
                    couponFlag = false;
                    recalculatePrice();
                    return;
                }
            } else {
                couponDiscount = selectedCoupon.getPrice();
            }
        } else {
            couponDiscount = 0.0;
            couponView.setText("未使用");
        }
        // Score usage is recomputed here because its cap depends on the coupon and promotion
        // discounts just settled.
        updateScoreView();
        totalPrice = unitPrice * amount + amount * deliverFee - scoreDiscount
                - couponDiscount - promotionDiscount;
        totalPrice += amount * accessoryAmount;
        // The e-card balance comes off last. For a total of 120, a balance of 50 shows 50 and
        // leaves 70; a balance of 200 shows 120 and leaves 0.
        if (ecard != null) {
            double cardPrice = ecard.getBalance();
            ecardHintView.setText("\uffe5" + Math.min(totalPrice, ecard.getBalance()));
            if (cardPrice > totalPrice) {
                totalPrice = 0.0d;
            } else {
                totalPrice -= cardPrice;
            }
        } else {
            ecardHintView.setText("未使用");
        }
        // Stacked discounts can push the total below zero, and it is shown as 0.
        if (totalPrice < 0)
            totalPrice = 0;
        amountView.setText("\uffe5"
                + formatMoney(totalPrice));
        amountHintView
                .setText(String.format("共%d件， 总金额: ", amount));
        numView.setText(" x " + amount);
    }

    // Rules look like "count:value;count:value"; returns the value of the largest count not above amount
    public double parseDiscount(String discount, int amount) {
        // Counts are kept in a list for sorting and in a map for lookup; a duplicate count keeps
        // the later value in the map and appears twice in the list, which gives the same result.
        LinkedHashMap<Integer, Double> mOrderMap = new LinkedHashMap<Integer, Double>();
        String[] discountStrings = discount.split(";");
        ArrayList<Integer> mOrder = new ArrayList<Integer>();
        for (String str : discountStrings) {
            // Entries without a colon or without a value are skipped, while a non-numeric part
            // throws NumberFormatException to the caller.
            if (str.contains(":")) {
                String[] temp = str.split(":");
                if (temp.length > 1) {
                    int count = Integer.valueOf(temp[0]);
                    double discountRate = Double.valueOf(temp[1]);
                    mOrder.add(count);
                    mOrderMap.put(count, discountRate);
                }
            }
        }
        // No valid entries means no discount.
        if (mOrder.size() == 0) {
            return 0.0;
        }
        double disRate = 0;
        Collections.sort(mOrder);
        // Walks the counts in ascending order. For example, "1:5;3:12;10:30" with amount 4 stops
        // at 10 and returns 12. An amount below the smallest count returns 0.
        for (int order : mOrder) {
            double r = mOrderMap.get(order);
            if (order > amount) {
                return disRate;
            }
            disRate = r;
        }
        return disRate;
    }

    /**
     * Does nothing without an image URL; otherwise it opens the gallery with one URL and the
     * thumbnail's on-screen position and size.
     */
    private void showItemImage() {
        if (TextUtils.isEmpty(orderInfo.getImageUrl())) {
            return;
        }
        int[] locations = new int[2];
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(orderInfo.getImageUrl()
                + "?imageView/2/w/640");
        itemImage.getLocationOnScreen(locations);
        Intent i = new Intent(this, GalleryActivity.class);
        i.putStringArrayListExtra("urls", urls);
        i.putExtra("scales", new int[]{itemImage.getWidth(),
                itemImage.getHeight()});
        i.putExtra("position", 0);
        i.putExtra("locations", locations);
        i.putExtra("suffix", "?imageView/2/w/640");
        startActivity(i);
    }

    private TextView itemNameView;
    private TextView minNumView;
    private TextView addNumView;
    /**
     * Shared handler for the form's controls, chosen by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_hint:
                    showItemImage();
                    break;
                case R.id.minNum:
                    amount--;
                    // The quantity never drops below 1.
                    amount = amount <= 0 ? 1 : amount;
                    showNumView.setText("" + amount);
                    recalculatePrice();
                    updateAccessoryView();
                    break;
                case R.id.addNum:
                    amount++;
                    // Clamps to maxNum with a toast, then recomputes before the count text is
                    // updated.
                    if (amount > maxNum) {
                        amount = maxNum;
                        showToast("超过了此规格最大购买限度");
                    }
                    recalculatePrice();
                    showNumView.setText("" + amount);
                    updateAccessoryView();
                    break;
                case R.id.deliverHint:
                    DialogHelper.showMessageDialog(WeiXinOrderActivity.this, "运费提示",
                            StringUtils.isNotBlank(deliverHintText) ? deliverHintText
                                    : "若有多出的实际运费，客服将自动退还", "知道了");
                    break;
                case R.id.couponselect:
                    openCouponSelect();
                    break;
                case R.id.confirm:
                    if (isWeixinBound())
                        checkLoginAndSubmit();
                    else
                        showToast("微信送礼必须先绑定微信！");
                    break;
                case R.id.changeWords:
                    // The first click shows greeting 1; entry 0 comes back after six clicks,
                    // because 6 % 6 = 0.
                    greetingIndex += 1;
                    greetingEdit.setText(greetings[greetingIndex % 6]);
                    return;
                // The bind row starts Weixin authorization; the rest of the binding continues
                // asynchronously.
                case R.id.weixinLayout:
                    requestWeixinAuth();
                    return;
            }

        }

    };
    /**
     * Appended to referer in onCreate so requests from this screen can be told apart.
     */
    private final String sourceTag = "weixinorder";
    /**
     * First promotion of the form's delivery option; it stays null until a form with promotions
     * has been processed, and submitOrder sends its id only when set.
     */
    OptionItem promotion;

    /**
     * Shared by the first load, the retry dialog and confirmLeave. It hides the form while loading
     * and shows it again on success.
     */
    private Callback<ProductDetail> orderCallback = new Callback<ProductDetail>() {

        @Override
        public void onFinish() {
            findViewById(R.id.container).setVisibility(View.INVISIBLE);
            findViewById(R.id.action).setVisibility(View.INVISIBLE);
            showProgress("正在生成订单");
        }

        @Override
        public void onItem(int index, ProductDetail item) {
            // Skips view updates when the activity is already finishing, for example after the
            // user chose to leave.
            if (isFinishing()) {
                return;
            }
            dismissProgress();
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            findViewById(R.id.action).setVisibility(View.VISIBLE);

            orderInfo = item;
            referer = orderInfo.getReferer();
            refreshOrderView();
            // The header action becomes an instructions link only when the form supplies a URL.
            if (orderInfo != null
                    && StringUtils.isNotBlank(orderInfo.getInstructionUrl())) {
                actionButton.setText("说明");
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(WeiXinOrderActivity.this,
                                WebBrowserActivity.class);
                        i.putExtra("url", orderInfo.getInstructionUrl());
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);

                    }
                });
            }

        }

        @Override
        public void onResult(ApiException e) {
            dismissProgress();
            showRetryDialog(e.getMessage());
        }
    };
    private CompoundButton.OnCheckedChangeListener scoreCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Recomputing re-runs updateScoreView, which zeroes scoreDiscount when the toggle is
            // unchecked.
            recalculatePrice();
        }
    };

    /**
     * A visible coupon with a description is first redeemed, using the description as the code,
     * and the first returned item's id becomes selectedCouponId before submitOrder. Any other case
     * submits directly.
     */
    public void applyCoupon() {
        if (selectedCoupon != null
                && selectedCoupon.isVisible()
                && StringUtils.isNotBlank(selectedCoupon.getDescription())) {
            StoreApi.applyPromotionCode(selectedCoupon.getDescription(),
                    goodsId + "", unitId,
                    new Callback<SaleItemList>() {

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onItem(int index, SaleItemList item) {
                            if (item == null
                                    || item.getSaleItems() == null
                                    || item.getSaleItems().size() == 0) {
                                showToast("未知错误");
                                return;
                            }
                            // Only the id is taken from the redemption; couponDiscount and the
                            // total stay as they were computed locally.
                            selectedCouponId = item.getSaleItems().get(0)
                                    .getId();
                            submitOrder();
                        }

                        @Override
                        public void onResult(ApiException e) {
                            // On failure the order is not submitted; the coupon is labelled
                            // expired and its deduction is zeroed without recomputing the total.
                            showToast(e.getMessage());
                            couponView.setText("优惠券已过期");
                            couponDiscount = 0.0;
                        }
                    });
            return;
        }
        submitOrder();
    }

    /**
     * Returns the first account of the given type, or null for a null or empty list.
     */
    public SnsAccount findAccount(int type, ArrayList<SnsAccount> items) {
        if (items == null || items.size() == 0) {
            return null;
        }
        for (SnsAccount account : items) {
            if (account.getType() == type) {
                return account;
            }
        }
        return null;

    }

    /**
     * On success it records the account locally, persists loginInfo, then loads the Weixin
     * profile. A 409 error offers to retry with force set to true; other errors only dismiss the
     * progress dialog.
     */
    public void bindWeixin(final int type, final String snsId,
                           final String accessToken, final boolean force) {

        StoreApi.connectSns(type, snsId, accessToken, force,
                new Callback<KeyValueResult>() {

                    @Override
                    public void onFinish() {
                        showProgress("请稍候...");
                    }

                    @Override
                    public void onItem(int index, KeyValueResult item) {
                        dismissProgress();
                        SnsAccount account = new SnsAccount();
                        account.setType(type);
                        account.setSnsId(snsId + "");
                        loginInfo.addAccount(account);
                        SharedPrefs.saveUserInfo(getApplicationContext(),
                                loginInfo);
                        loadWeixinProfile(accessToken, snsId);
                    }

                    @Override
                    public void onResult(ApiException e) {
                        dismissProgress();
                        if (e.getCode() == 409) {
                            DialogHelper.showTwoButtonDialog(
                                    WeiXinOrderActivity.this, "", e.getMessage(), "修改",
                                    new MessageDialog.ItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            bindWeixin(type, snsId, accessToken, true);
                                        }
                                    }, "取消", null);
                        }
                    }
                });
    }

    /**
     * Exchanges the auth code for an access token and openid, then binds with force false. A null
     * result, a blank value or an error stops silently.
     */
    public void loginWeixinByCode(String code) {
        StoreApi.getWeixinAccessToken(code,
                new Callback<KeyValueResult>() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onItem(int index, KeyValueResult item) {
                        if (item == null) {
                            return;
                        }
                        String token = item.getValue("access_token");
                        String weixinId = item.getValue("openid");
                        if (StringUtils.isBlank(token)
                                || StringUtils.isBlank(weixinId)) {
                            return;
                        }

                        bindWeixin(SnsAccount.TYPE_FIVE, weixinId, token, false);

                    }

                    @Override
                    public void onResult(ApiException e) {

                    }
                });
    }

    /**
     * Stores the nickname, shows the avatar, and refreshes the bind row, which now hides because
     * bindWeixin has already added the account.
     */
    public void loadWeixinProfile(String accessToken, String openid) {
        StoreApi.getWeixinUserInfo(accessToken, openid,
                new Callback<DeliveryForm>() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onItem(int index, DeliveryForm item) {
                        weixinNick = item.getNickname();
                        ImageHelper.getInstance().displayImage(
                                item.getAvatarUrl(), weixinPhoto);
                        updateWeixinBinding();
                    }

                    @Override
                    public void onResult(ApiException e) {
                        showToast("获取微信呢称失败");
                    }
                });
    }

    /**
     * Dispatches by request code: 489335 for a coupon, 17476 after login, 21845 for an e-card, and
     * 1 for the addition editor. Only the addition result is handled without RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 489335) {
                // An empty coupon result keeps the previous coupon and only recomputes.
                if (data == null || data.getSerializableExtra("data") == null) {
                    recalculatePrice();
                    return;
                }
                selectedCoupon = (SaleItem) data.getSerializableExtra("data");
                selectedCouponId = selectedCoupon.getId();
                couponView.setText(selectedCoupon.getName());
                couponDiscount = selectedCoupon.getPrice();
                couponFlag = selectedCoupon.isChecked();
                recalculatePrice();
            }
            if (requestCode == 17476) {
                applyCoupon();
            }
            if (requestCode == 21845) {
                ecard = (PriceInfo) data.getSerializableExtra("card");
                recalculatePrice();
            }
        }
        if (requestCode == 1 && data != null) {
            addition = (OrderSummary) data
                    .getSerializableExtra("entity");
            if (addition != null) {
                additionText.setText(addition.getTitle());
                // Without an accessory the previous accessoryAmount stays in effect and no
                // recomputation happens.
                if (addition.getAccessory() != null) {
                    accessoryAmount = addition.getAccessory().getPrice();
                    if (accessoryAmount > 0.0) {
                        accessoryPriceView.setText("\uffe5"
                                + accessoryAmount);
                        accessoryPriceView.setTextColor(getResources()
                                .getColor(R.color.red));
                        accessoryNumView.setText(" x " + amount);
                    } else {
                        accessoryPriceView.setText("默认");
                        accessoryPriceView.setTextColor(getResources()
                                .getColor(R.color.dark));
                        accessoryNumView.setText(" x " + amount);
                    }
                    recalculatePrice();
                }
            }
        }

    }


    /**
     * Steps run in order: read extras, prepare the request, login info and Weixin API, let a deep
     * link override the extras, tag referer, bind views, validate and load the form, then register
     * codeReceiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_weixin);
        actionButton = (TextView) findViewById(R.id.actionButton);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        Intent i = getIntent();
        goodsId = i.getIntExtra("goodsId", -1);
        cityId = i.getIntExtra("cityId", -1);
        unitId = i.getStringExtra("unitId");
        unitName = i.getStringExtra("unitName");
        amount = i.getIntExtra("amount", defaultAmount);
        goodsName = i.getStringExtra("goodsName");
        referer = i.getStringExtra("r");
        maxNum = i.getIntExtra("maxNum", 0);
        defaultCouponId = i.getIntExtra("defaultCouponId", 0);
        shipping = (Account) i.getSerializableExtra("shipping");
        weixinPhoto = (CircleImageView) findViewById(R.id.weixin_photo);
        additionLayout = (LinearLayout) findViewById(R.id.layout_addition);
        additionText = (TextView) findViewById(R.id.tv_addition);
        accessoryPriceView = (TextView) findViewById(R.id.accessoryPrice);
        accessoryNumView = (TextView) findViewById(R.id.accessoryNum);
        ecardHintView = (TextView) findViewById(R.id.ecardHint);
        orderRequest = new ProductState();
        loginInfo = MyApplication.getInstance().getUserInfo();

        // Weixin API
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        // Deep-link values replace the extras. Missing JSON keys become 0 or an empty string, not
        // -1, and a missing or bad parameter is caught, keeping the values already set.
        Uri data = i.getData();
// 解析外部传入的Intent参数
        if (data != null) {
            String schedule = data.getQueryParameter("intent");
            referer = data.getQueryParameter("r");
            try {
                String decodeToString = URLDecoder.decode(schedule, "utf-8");
                JSONObject value = new JSONObject(decodeToString);
                goodsId = value.optInt("goodsId");
                cityId = value.optInt("cityId");
                unitId = value.optString("unitId");
                unitName = value.optString("unitName");
                amount = value.optInt("amount");
                goodsName = value.optString("goodsName");
                maxNum = value.optInt("maxNum");
                mapUri = value.optString("mapUri");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // A blank referer becomes "weixinorder"; "home" would become "home...weixinorder".
        referer = StringUtils.isBlank(referer) ? sourceTag : referer
                + "..." + sourceTag;
        bindViews();
// 开始请求生成订单
        if (goodsId == -1 || cityId == -1
                || StringUtils.isBlank(unitId)) {
            showToast("请求参数错误");
            finish();
        } else {
            // The city name feeds both the delivery hint and the city label shown when the
            // delivery fee is not zero.
            cityName = CityDatabase.getInstance(this).getCityName(cityId);

            if (StringUtils.isNotBlank(cityName)) {
                deliverHintText = String.format(shippingNotice, cityName);
            }
            StoreApi.getWxOrderForm(goodsId, cityId, unitId, referer,
                    orderCallback);
        }

        IntentFilter codeFilter = new IntentFilter("com.octinn.weixin");
        // From API 33 a runtime receiver must declare whether it is exported. Here it is limited
        // to this app's own broadcasts; below 33 the sender must hold the app's signature
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(codeReceiver, codeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(codeReceiver, codeFilter, "com.ixravex.app1.permission.WEIXIN_CODE", null);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made unconditionally at the end of onCreate.
        unregisterReceiver(codeReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and asks for confirmation instead of closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmLeave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * "Continue" reloads the form only if it never loaded (for example after a failed request);
     * "later" closes the screen.
     */
    private void confirmLeave() {

        DialogHelper.showTwoButtonDialog(this, "提示", "\n 确定要放弃填写订单吗？\n",
                "继续填写", new MessageDialog.ItemClickListener() {

                    @Override
                    public void onItemClick(int which) {
                        if (orderInfo == null) {
                            StoreApi.getWxOrderForm(goodsId, cityId, unitId, referer, orderCallback);
                        }
                    }
                }, "稍后再订", new MessageDialog.ItemClickListener() {

                    @Override
                    public void onItemClick(int which) {
                        finish();
                    }
                }, null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so analytics sees each visible period as one page
        // view.
        Analytics.onPageEnd(getLocalClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(getLocalClassName());
    }

}
