/*
 * Shows one store order in full and runs the actions the server allows on it, such as paying,
 * cancelling, confirming receipt or reviewing. The order arrives as a serialized Product2 extra,
 * or is fetched with StoreApi.getOrder using an id taken from the extras or from a data URI;
 * orderCallback stores the result in the shared order field. fillOrderDetail then renders every
 * section, and updateButtons writes an action type into each bottom button's tag. onClick
 * dispatches on that tag: it starts payment, evaluation or store screens, or runs the cancel and
 * receipt calls. Results from payment and evaluation come back through onActivityResult, which
 * updates the status line and may reload the order.
 */
package com.ixravex.app1.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stats.analytics.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.model.Address;
import com.ixravex.app1.model.ContactInfo;
import com.ixravex.app1.model.Coupon;
import com.ixravex.app1.model.PriceInfo;
import com.ixravex.app1.model.KeyValue;
import com.ixravex.app1.model.Notice;
import com.ixravex.app1.model.OrderInfo;
import com.ixravex.app1.model.OrderMessage;
import com.ixravex.app1.model.PointsInfo;
import com.ixravex.app1.model.Product2;
import com.ixravex.app1.model.Region;
import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.ShareItem;
import com.ixravex.app1.model.ShopInfo;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.util.DateUtil;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity implements OnClickListener {
    /**
     * Page name passed to Analytics in onResume and onPause, so each visit is recorded as a start
     * and end pair under this value.
     */
    String tag = "OrderConfirmActivity";

    /**
     * Filled by updateButtons from the order's getPhone value.
     */
    private String orderNo;
    /**
     * Key for every server call and every child screen. It is read from the extras, then replaced
     * by the data URI's JSON when present, and finally replaced by the entity's own id when an
     * entity was passed.
     */
    private String orderId;

    /**
     * Sent with getOrder and to the consult and evaluation screens; it is 0 when neither the
     * extras nor the URI supply it.
     */
    private int cityId;
    /**
     * Stays null until onCreate reads the entity extra or orderCallback delivers a fetched order.
     * Most methods here dereference it, so they must only run after one of these has happened.
     */
    private Product2 order;
    /**
     * True when the screen opens straight after an order is placed. In that case payment starts
     * automatically, the first of several actions is hidden, and the back key goes to the order
     * list.
     */
    private boolean fromOrder;
    /**
     * Receives RESULT_OK from notifyResultReceiver after every bottom-button click; it is null
     * when the caller passed no receiver.
     */
    private ResultReceiver evaluateResultReceiver;
    /**
     * Forwarded unchanged to the payment screen, from the extras or from the URI's JSON.
     */
    private int amount;
    /**
     * Set only by orderCallback from the first goods item, so it stays null when the order came as
     * an entity. It is sent to the evaluation screen for tag 4.
     */
    private String goodsName;
    /**
     * Id of the first goods item, set in updateButtons and sent to the consult and evaluation
     * screens.
     */
    private int goodsId;
    /**
     * Status line at the top. The type-5 action, the order's status hint, and the cancel, receipt
     * and payment results all rewrite it.
     */
    private TextView titleHint;
    /**
     * Both bottom buttons carry an Integer tag holding an action type, and onClick reads that tag
     * to decide what to do.
     */
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Top-right action: for type-3 orders it opens the order's web page, for all other types it
     * opens the customer-service menu.
     */
    private TextView actionText;
    private String orderInfoKey = "orderInfo";
    /**
     * Used to post the order reload one second after payment returns. It is built with no Looper
     * argument, so it binds to the thread that creates the activity.
     */
    private Handler handler = new Handler() {
    };

    /**
     * Chooses where the order comes from. An entity extra is rendered at once without a network
     * call; otherwise the id from the extras or the URI is fetched. The later steps depend on this
     * order: the URI overrides the extras, and the entity's id overrides both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confim);
        actionText = (TextView) findViewById(R.id.action);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This activity is the click listener for both buttons; it only acts once updateButtons
        // has given them tags.
        cancelButton = ((Button) findViewById(R.id.cancel));
        confirmButton = ((Button) findViewById(R.id.confirm));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        titleHint = (TextView) findViewById(R.id.titleHint);
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("orderId");
            cityId = intent.getIntExtra("cityId", 0);
            fromOrder = intent.getBooleanExtra("fromOrder", false);
            amount = intent.getIntExtra("amount", 0);
            // The entity is the complete order as a Serializable Product2; when present, no fetch
            // is made.
            order = ((Product2) intent.getSerializableExtra("entity"));
            if (order != null) {
                List<Region> regions = order.getActions();
                for (Region region : regions) {
                    // Action types 2 and 5 both lead to payment; type 5 only changes the title
                    // hint. When opened from order placement, payment starts at once for the first
                    // such action, and the loop stops there; a recreated screen does not start it
                    // again.
                    if (region.getType() == 2 || region.getType() == 5) {
                        if (region.getType() == 5)
                            titleHint.setText("补款：");
                        if (fromOrder && savedInstanceState == null) {
                            // Request code 0x1234 sends the payment result to the payment branch
                            // of onActivityResult, which reloads the order.
                            Intent intent2 = new Intent(getApplicationContext(), StorePayActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent2.putExtra("orderId", order.getOrderId());
                            // The payment screen receives the name of the first goods item, cast
                            // to Coupon, so this path needs at least one goods entry.
                            intent2.putExtra("name", ((Coupon) order.getGoods().get(0)).getName());
                            intent2.putExtra("price", order.getPrice());
                            intent2.putExtra("weixinOrder", false);
                            intent2.putExtra("amount", amount);
                            startActivityForResult(intent2, 0x1234);
                            break;
                        }
                    }
                }
            }
            // Stored for notifyResultReceiver.
            evaluateResultReceiver = intent.getParcelableExtra("receiver");
        }
        // Handles a deep link whose "intent" query parameter holds URL-encoded JSON. For example,
        // %7B%22orderId%22%3A%22A1%22%2C%22cityId%22%3A3%7D decodes to
        // {"orderId":"A1","cityId":3}, which sets orderId "A1", cityId 3 and amount 0, since
        // optInt returns 0 for a missing key.
        Intent intent2 = getIntent();
        Uri uri = intent2.getData();
        if (uri != null) {
            String queryParameter = uri.getQueryParameter("intent");

            // A missing parameter makes decode throw, and bad JSON makes the parser throw. Both
            // are caught, and the values read from the extras stay in place.
            try {
                String decoded = URLDecoder.decode(queryParameter, "utf-8");
                JSONObject o = new JSONObject(decoded);
                orderId = o.optString("orderId");
                cityId = o.optInt("cityId");
                amount = o.optInt("amount");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With an entity, the page is drawn and the buttons are set up immediately, and the id is
        // then taken from the entity itself.
        if (order != null) {
            fillOrderDetail();
            updateButtons(order);
            orderId = order.getOrderId();
        } else {
            if (TextUtils.isEmpty(orderId)) {
                showToast("参数错误,没有订单号");
                finish();
            }
            // The reply goes to orderCallback, which stores the order, renders it and sets the
            // buttons.
            StoreApi.getOrder(orderId, cityId, orderCallback);
        }
    }

    /**
     * Renders the whole order from the order field, showing or hiding each optional section
     * according to whether the order has that part. It is called both from onCreate and after each
     * fetch. couponsLayout and extraInfoLayout are emptied before their rows are added, so a
     * reload does not duplicate those rows.
     */
    private void fillOrderDetail() {
        TextView orderIdTxv = (TextView) findViewById(R.id.orderId);
        LinearLayout courierLayout = (LinearLayout) findViewById(R.id.courierLayout);
        TextView courierName = (TextView) findViewById(R.id.courierName);
        TextView courierId = (TextView) findViewById(R.id.courierId);
        View courierDivider = findViewById(R.id.courierDivider);
        titleHint = (TextView) findViewById(R.id.titleHint);
        TextView addressTitle = (TextView) findViewById(R.id.addressTitle);
        TextView shippingTimeText = (TextView) findViewById(R.id.shippingTime);
        TextView timeType = (TextView) findViewById(R.id.timeType);
        TextView name = (TextView) findViewById(R.id.name);
        TextView addressDetail = (TextView) findViewById(R.id.addressDetail);
        TextView anonymous = (TextView) findViewById(R.id.anonymous);
        TextView contactName = (TextView) findViewById(R.id.contactName);
        TextView contactInfo = (TextView) findViewById(R.id.customInfo);
        ImageView goodsImage = (ImageView) findViewById(R.id.goodsImage);
        TextView goodsName = (TextView) findViewById(R.id.goodsName);
        TextView specificationsTextView = (TextView) findViewById(R.id.specifications);
        TextView priceNumTextView = (TextView) findViewById(R.id.priceNum);
        TextView salePrice = (TextView) findViewById(R.id.salePrice);
        TextView serviceTextView = (TextView) findViewById(R.id.service);
        LinearLayout couponsLayout = (LinearLayout) findViewById(R.id.couponsLayout);
        TextView pointsPrice = (TextView) findViewById(R.id.pointPrice);
        TextView deliveryPrice = (TextView) findViewById(R.id.deliveryPrice);
        TextView attachmentsPrice = (TextView) findViewById(R.id.attachmentPrice);
        TextView finalPrice = (TextView) findViewById(R.id.finalPrice);
        LinearLayout extraInfoLayout = (LinearLayout) findViewById(R.id.extraInfoLayout);
        LinearLayout exchangeLayout = (LinearLayout) findViewById(R.id.exchangeLayout);
        TextView exchangeTitle = (TextView) findViewById(R.id.exchangeTitle);
        TextView exchangeNum = (TextView) findViewById(R.id.exchangeNum);
        TextView duihuanTxv = (TextView) findViewById(R.id.duihuan);

        orderIdTxv.setText(order.getOrderId());
        // The server's status hint replaces the title only when it is non-empty, so a type-5 hint
        // set in onCreate stays otherwise.
        if (!TextUtils.isEmpty(order.getStatusHint())) {
            titleHint.setText(order.getStatusHint());
        }

        if (order.getCourier() != null) {
            courierLayout.setVisibility(View.VISIBLE);
            courierDivider.setVisibility(View.VISIBLE);
            final Notice notice = order.getCourier();
            courierName.setText(notice.getName());
            courierId.setText(notice.getNumber());
            // The arrow and the click handler appear only when the courier entry has a tracking
            // URL; any exception from opening that URL is ignored.
            findViewById(R.id.courierArrow).setVisibility(TextUtils.isEmpty(notice.getUrl()) ? View.GONE : View
                    .VISIBLE);
            if (!TextUtils.isEmpty(notice.getUrl())) {
                courierLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ShareUtil.openUrl(notice.getUrl(), OrderConfirmActivity.this);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } else {
            courierLayout.setVisibility(View.GONE);
            courierDivider.setVisibility(View.GONE);
        }

        // The exchange row and its optional button open the same URL; a blank URL makes either
        // click do nothing. The button appears only when the server sends button text.
        if (order.getExchange() != null) {
            exchangeLayout.setVisibility(View.VISIBLE);
            final ContactInfo contact = order.getExchange();
            exchangeTitle.setText(contact.getTitle());
            exchangeNum.setText(contact.getNumber());
            exchangeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isBlank(contact.getUrl())) {
                        return;
                    }
                    ShareUtil.openUrl(contact.getUrl(), OrderConfirmActivity.this);
                }
            });

            if (StringUtils.isNotBlank(contact.getButtonText())) {
                duihuanTxv.setText(contact.getButtonText());
                duihuanTxv.setVisibility(View.VISIBLE);
                duihuanTxv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (StringUtils.isBlank(contact.getUrl())) {
                            return;
                        }
                        ShareUtil.openUrl(contact.getUrl(), OrderConfirmActivity.this);
                    }
                });
            } else {
                duihuanTxv.setVisibility(View.GONE);
            }

        } else {
            exchangeLayout.setVisibility(View.GONE);
        }

        // A pickup shop takes precedence over a consignee address. When neither exists, the whole
        // consignee block is hidden.
        if (order.getPickupShop() != null) {
            addressTitle.setText("自提信息");
            timeType.setText("自提时间");
            ShopInfo shopInfo = order.getPickupShop();
            name.setText(shopInfo.getName() + "  " + shopInfo.getZipCode());
            addressDetail.setText(shopInfo.getCity());

        } else if (order.getConsignee() != null) {
            addressTitle.setText("收货人");
            timeType.setText("送达时间");

            Address address = order.getConsignee();
            if (address != null) {
                name.setText(StringUtils.truncate(5, address.getName()) + "  " + address.getPhone());
                addressDetail.setText(address.getArea() + " " + address.getDetail());
            }
        } else {
            findViewById(R.id.consigneeLayout).setVisibility(View.GONE);
        }

        // The contact block is independent of the consignee block above; its presence also drives
        // the anonymous label further down.
        Address custom = order.getContact();
        if (custom != null) {
            contactName.setText(StringUtils.truncate(5, custom.getName()));
            contactInfo.setText(custom.getPhone());
            findViewById(R.id.contactLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contactLayout).setVisibility(View.GONE);
        }

        // Only the first goods item is shown. A secret gift swaps in a fixed drawable, clears any
        // loaded bitmap and hides the specification and price views.
        if (order.getGoods().size() > 0 && order.getGoods().get(0) != null) {
            Coupon coupon = (Coupon) order.getGoods().get(0);
            if (coupon.isSecret()) {
                goodsImage.setBackgroundResource(R.drawable.gift_secret);
                goodsImage.setImageBitmap(null);
                findViewById(R.id.specifications).setVisibility(View.GONE);
                findViewById(R.id.salePrice).setVisibility(View.GONE);
                findViewById(R.id.priceLayout).setVisibility(View.GONE);
            } else {
                // Clears the secret-gift background that an earlier render may have set on this
                // reused view.
                goodsImage.setBackgroundResource(0);
                specificationsTextView.setVisibility(StringUtils.isNotBlank(coupon.getSpecification()) ? View
                        .VISIBLE : View.GONE);

                ImageHelper.getInstance().display(coupon.getImage(), goodsImage);
                specificationsTextView.setText(coupon.getSpecification());
                salePrice.setText("售价：￥" + coupon.getPrice() + " x" + coupon.getCount());
                // A price of -1 means no price, and both price views are hidden.
                salePrice.setVisibility(coupon.getPrice() == -1 ? View.GONE : View.VISIBLE);
                priceNumTextView.setVisibility(coupon.getPrice() == -1 ? View.GONE : View.VISIBLE);
                // The line total is shown without decimals when it is whole. For example, 12.5 x 2
                // = 25.0 casts to 25, which equals the total, so "￥25" is shown; 12.25 x 2 = 24.5
                // casts to 24, so "￥24.5" is shown.
                double price = coupon.getPrice() * coupon.getCount();
                int priceInt = (int) price;
                priceNumTextView.setText((priceInt == price ? "￥" + priceInt : "￥" + price));
            }
            goodsName.setText(coupon.isSecret() ? "神秘礼物" : coupon.getName());
        }

        // The service entry's key is the label and its value is the URL opened on click.
        KeyValue keyValue = order.getService();
        if (keyValue != null) {
            serviceTextView.setVisibility(View.VISIBLE);
            serviceTextView.setText(keyValue.getKey());
            serviceTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isBlank(keyValue.getValue())) {
                        return;
                    }
                    ShareUtil.openUrl(keyValue.getValue(), OrderConfirmActivity.this);
                }
            });
        } else {
            // With no service entry, the view is GONE when there is no first item or no
            // specification, and INVISIBLE when a specification exists, so in that case it still
            // keeps its space.
            serviceTextView.setVisibility(order.getGoods().size() == 0 || order.getGoods().get(0) == null || StringUtils
                    .isBlank(((Coupon) order.getGoods().get(0)).getSpecification()) ? View.GONE : View.INVISIBLE);
        }

        anonymous.setVisibility(order.getContact() != null && order.getContact().isAnonymous() ? View.VISIBLE : View
                .GONE);

        // Coupons and sale items both become discount rows in couponsLayout, each shown as "-￥"
        // plus its amount.
        ArrayList<OrderInfo> couponDetails = order.getCoupons();
        couponsLayout.removeAllViews();
        if (couponDetails != null && couponDetails.size() > 0) {
            for (OrderInfo coupon : couponDetails) {
                View view = getLayoutInflater().inflate(R.layout.order_detail_item, null);
                TextView couponNo = (TextView) view.findViewById(R.id.couponName);
                TextView couponPrice = (TextView) view.findViewById(R.id.couponPrice);
                couponNo.setText(coupon.getName());
                couponPrice.setText("-￥" + coupon.getAmount());
                couponsLayout.addView(view);
            }
        }
        ArrayList<SaleItem> saleItemList = order.getSaleItems();
        if (saleItemList != null && saleItemList.size() > 0) {
            for (SaleItem item : saleItemList) {
                View view = getLayoutInflater().inflate(R.layout.order_detail_item, null);
                TextView desc = (TextView) view.findViewById(R.id.couponName);
                TextView pricetTxv = (TextView) view.findViewById(R.id.couponPrice);
                desc.setText(item.getName());
                pricetTxv.setText("-￥" + item.getAmount());
                couponsLayout.addView(view);
            }
        }
        PointsInfo pointsInfo = order.getPointsInfo();
        if (pointsInfo != null) {
            pointsPrice.setText("-￥" + pointsInfo.getAmount());
            findViewById(R.id.pointLayout).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.pointLayout).setVisibility(View.GONE);

        // -1 means no final price, and the whole paid-amount row is hidden. Otherwise the same
        // whole-number formatting as the line total applies.
        double finalAmount = order.getFinalPrice();
        if (finalAmount != -1) {
            int intValue = (int) finalAmount;
            finalPrice.setText(intValue == finalAmount ? "￥" + intValue : "￥" + finalAmount);
        } else {
            findViewById(R.id.shifukuanLayout).setVisibility(View.GONE);
        }

        // With no delivery part, both the delivery row and the shipping-time rows are hidden. A
        // delivery price of exactly 0.0 hides only the delivery row.
        ShareItem shareItem = order.getDelivery();
        if (shareItem == null) {
            deliveryPrice.setText("￥0");
            shippingTimeText.setVisibility(View.GONE);
            findViewById(R.id.shippingTimeLayout).setVisibility(View.GONE);
            findViewById(R.id.deliveryLayout).setVisibility(View.GONE);
        } else {
            if (shareItem.getPrice() != 0.0) {
                deliveryPrice.setText("￥" + shareItem.getPrice());
                deliveryPrice.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.deliveryLayout).setVisibility(View.GONE);
            }
            if (StringUtils.isNotBlank(shareItem.getShippingTime())) {
                shippingTimeText.setVisibility(View.VISIBLE);
                shippingTimeText.setText(shareItem.getShippingTime());
                findViewById(R.id.shippingTimeLayout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.shippingTimeLayout).setVisibility(View.GONE);
                shippingTimeText.setVisibility(View.GONE);
            }
        }

        // The attachments price row is shown only when attachments exist and their total is
        // non-zero.
        if (order.getAttachments() != null) {
            if (order.getAttachments().getTotalPrice() != 0.0) {
                findViewById(R.id.attachmentsLayout).setVisibility(View.VISIBLE);
                attachmentsPrice.setText("￥" + order.getAttachments().getTotalPrice());
            } else {
                findViewById(R.id.attachmentsLayout).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.attachmentsLayout).setVisibility(View.GONE);
        }

        // Two parallel title/detail list pairs. Every add puts one title and one detail, so index
        // i always pairs them. The first pair is drawn with default colours and a 3 dp bottom
        // padding; the second pair, for messages, is drawn in grey after all of the first.
        ArrayList<String> titleList = new ArrayList<>();
        ArrayList<String> detailList = new ArrayList<>();

        ArrayList<String> titleList2 = new ArrayList<>();
        ArrayList<String> detailList2 = new ArrayList<>();

        extraInfoLayout.removeAllViews();

        // A create time of 0 means none, and the row is skipped.
        if (order.getCreateTime() != 0) {
            titleList.add("创建时间");
            detailList.add(DateUtil.formatDateMinute(order.getCreateTime()));
        }

        // Attachment names become one cell, one name per line; for example ["A","B"] gives "A\nB",
        // with no trailing newline.
        if (order.getAttachments() != null && order.getAttachments().getNames().size() > 0) {
            titleList.add("附件产品");
            ArrayList<String> list = order.getAttachments().getNames();
            StringBuilder sb = new StringBuilder();
            int size = list.size();
            for (int k = 0; k < size; k++) {
                sb.append(list.get(k));
                if (k != size - 1) {
                    sb.append("\n");
                }
            }
            detailList.add(sb.toString());
        }

        if (shareItem != null) {
            String deliveryInfo = shareItem.getDescription();
            if (StringUtils.isNotBlank(deliveryInfo)) {
                titleList.add("配送说明");
                detailList.add(deliveryInfo);
            }
        }

        // The invoice adds a detail row and also fills the separate invoice price row. The address
        // line is added only when the region or the address is non-blank.
        if (order.getInvoice() != null) {
            findViewById(R.id.invoceLayout).setVisibility(View.VISIBLE);
            titleList.add("发票信息");
            StringBuilder sb = new StringBuilder();
            sb.append("发票抬头：" + order.getInvoice().getTitle() + "\n");
            if (StringUtils.isNotBlank(order.getInvoice().getRegion()) || StringUtils.isNotBlank(order.getInvoice().getAddress()))
                sb.append("发票收货地址：" + order.getInvoice().getRegion() + " " + order.getInvoice().getAddress() + "\n");

            if (StringUtils.isNotBlank(order.getInvoice().getNote())) {
                sb.append(order.getInvoice().getNote());
            }

            double invoicePrice = order.getInvoice().getPrice();
            ((TextView) findViewById(R.id.invoicePrice)).setText("￥" + invoicePrice);
            detailList.add(sb.toString());
        } else {
            findViewById(R.id.invoceLayout).setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(order.getRemark())) {
            titleList.add("备注");
            detailList.add(order.getRemark());
        }

        // The messages heading goes into the first list with an empty detail, and the messages
        // themselves go into the grey second list, so they always follow every other extra-info
        // row.
        if (order.getMessages() != null && order.getMessages().size() > 0) {
            titleList.add("留言及回复");
            detailList.add("");
            List<OrderMessage> messages = order.getMessages();
            for (OrderMessage msg : messages) {
                int time = msg.getTime();
                // A message time of 0 skips its date/time row, leaving only the author label and
                // the content.
                if (time != 0) {
                    titleList2.add(DateUtil.formatDateDotted(time));
                    detailList2.add(DateUtil.formatTime(time));
                }
                titleList2.add(msg.isReply() ? "客户的回复" : "我的留言");
                detailList2.add(msg.getContent());
            }
        }

        for (int i = 0; i < titleList.size(); i++) {
            String title = titleList.get(i);
            String detail = detailList.get(i);
            View view = getLayoutInflater().inflate(R.layout.order_detail_note_item, null);
            view.setPadding(0, 0, 0, ShareUtil.dpToPx(this, 3.0F));
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.detail)).setText(detail);
            extraInfoLayout.addView(view);
        }

        for (int i = 0; i < titleList2.size(); i++) {
            String title = titleList2.get(i);
            String detail = detailList2.get(i);
            View view = getLayoutInflater().inflate(R.layout.order_detail_note_item, null);
            ((TextView) view.findViewById(R.id.title)).setTextColor(getResources().getColor(R
                    .color
                    .grey));
            ((TextView) view.findViewById(R.id.detail)).setTextColor(getResources().getColor(R
                    .color
                    .grey));
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.detail)).setText(detail);
            extraInfoLayout.addView(view);
        }

        LinearLayout ecardLayout = (LinearLayout) findViewById(R.id.ecardLayout);
        TextView ecardPriceTxv = (TextView) findViewById(R.id.ecardPrice);
        // The e-card deduction row is shown only when the order has an e-card part, as "-￥" plus
        // its balance.
        PriceInfo geoPoint = order.getEcard();
        ecardLayout.setVisibility(geoPoint == null ? View.GONE : View.VISIBLE);
        if (geoPoint != null)
            ecardPriceTxv.setText("-￥" + geoPoint.getBalance());

        // The sender/receiver card is added only when both parties exist.
        if (order.getSender() != null && order.getReceiver() != null) {
            LinearLayout srContainer = (LinearLayout) findViewById(R.id.srContainer);
            View view = getLayoutInflater().inflate(R.layout.layout_receive_sender, null);

            ImageView senderImage = (ImageView) view.findViewById(R.id.senderImage);
            TextView senderName = (TextView) view.findViewById(R.id.senderName);
            TextView senderGreeting = (TextView) view.findViewById(R.id.greeting);
            ImageView recieverImage = (ImageView) view.findViewById(R.id.receiverImage);
            TextView recieverTxv = (TextView) view.findViewById(R.id.thanks);

            ImageHelper.getInstance().displayWithDefault(order.getSender().getAvatar(), senderImage,
                    R.drawable.default_avator);
            senderName.setText(StringUtils.truncate(15, order.getSender().getName()));
            senderGreeting.setText(order.getSender().getMessage());

            ImageHelper.getInstance().displayWithDefault(order.getReceiver().getAvatar(), recieverImage,
                    R.drawable.default_avator);
            recieverTxv.setText(order.getReceiver().getMessage());
            srContainer.addView(view);
        }
        //更多 说明
        if (order.getType() == 3) {
            // Type-3 orders show the web-page action only when the order has a non-blank URL;
            // every other type gets the customer-service menu.
            if (!StringUtils.isNotBlank(order.getUrl())) {
                actionText.setVisibility(View.GONE);
            } else {
                actionText.setText("说明");
                actionText.setOnClickListener(new BottomActionListener(0));
            }
        } else {
            actionText.setText("联系客服");
            actionText.setOnClickListener(new BottomActionListener(1));
        }
    }

    /**
     * Turns the server's action list into the two bottom buttons by setting their text and their
     * Integer tags for onClick. Both callers pass the current order, so order and order2 are the
     * same object. Type-3 orders instead get a single button with its own listener, and no tag is
     * set.
     */
    private void updateButtons(Product2 order2) {
        if (order.getType() == 3) {
            findViewById(R.id.btnlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            confirmButton.setText("我也要送礼");
            // This listener replaces the activity's, so onClick and notifyResultReceiver never run
            // for this button.
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(OrderConfirmActivity.this, MainFrameActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
            return;
        }

        if (order2.getGoods().size() > 0) {
            goodsId = ((Coupon) order2.getGoods().get(0)).getId();
        }

        orderNo = order2.getPhone();
        ArrayList<Region> regions = order2.getActions();
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        // The number of actions decides the layout. None hides the bar. With one action, type 1
        // (cancel) goes on the left and any other type on the right. Two or more put the first on
        // the left and the second on the right, and any further actions are not shown.
        if (regions.size() == 0) {
            findViewById(R.id.btnlayout).setVisibility(View.GONE);
        } else if (regions.size() == 1) {
            Button siggleButton;
            if (regions.get(0).getType() == 1) {
                cancelButton.setText(regions.get(0).getLabel());
                cancelButton.setTag(regions.get(0).getType());
                // With a single action, the unused button becomes "view store" (tag 7) only for
                // pickup orders; otherwise it is hidden.
                if (order2.getPickupShop() == null) {
                    confirmButton.setVisibility(View.GONE);
                    return;
                } else {
                    confirmButton.setText("查看门店");
                    siggleButton = confirmButton;
                }
            } else {
                confirmButton.setText(regions.get(0).getLabel());
                confirmButton.setTag(regions.get(0).getType());
                if (order2.getPickupShop() == null) {
                    cancelButton.setVisibility(View.GONE);
                    return;
                } else {
                    cancelButton.setText("查看门店");
                    siggleButton = cancelButton;
                }
            }
            siggleButton.setTag(7);
        } else {
            // When opened right after ordering, the left action is hidden and only the second
            // action remains.
            if (fromOrder) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setTag(regions.get(0).getType());
                cancelButton.setText(regions.get(0).getLabel());
            }
            confirmButton.setTag(regions.get(1).getType());
            confirmButton.setText(regions.get(1).getLabel());
        }

    }

    /**
     * Handles the getOrder reply. onFinish hides the content and bar behind a progress dialog;
     * onItem restores them, replaces the order, re-renders it and resets the buttons; onResult
     * offers a retry. The retry dialog and the message, payment and error paths all reuse this
     * same callback.
     */
    Callback<Product2> orderCallback = new Callback<Product2>() {
        @Override
        public void onFinish() {
            findViewById(R.id.btnlayout).setVisibility(View.INVISIBLE);
            findViewById(R.id.content).setVisibility(View.INVISIBLE);
            showProgress("获取订单详情");
        }

        @Override
        public void onItem(int index, Product2 t) {
            // A reply that arrives while the screen is closing is dropped, so no views of a
            // finishing activity are touched.
            if (isFinishing())
                return;
            dismissProgress();
            findViewById(R.id.btnlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            order = t;

            fillOrderDetail();

            // goodsName is only filled here, from the first goods item.
            if (order.getGoods() != null && order.getGoods().size() != 0) {
                goodsName = ((Coupon) order.getGoods().get(0)).getName();
            }
            updateButtons(t);
        }

        @Override
        public void onResult(ApiException exception) {
            if (isFinishing())
                return;
            dismissProgress();
            showErrorDialog(exception.getMessage());
        }
    };

    /**
     * Retry repeats the same fetch with the same callback, so a later success takes the normal
     * path; the other button closes the screen.
     */
    private void showErrorDialog(String error) {
        if (isFinishing())
            return;
        DialogHelper.showTwoButtonDialog(this, error, "重试", new MessageDialog.ItemClickListener() {
            @Override
            public void onItemClick(int resId) {
                StoreApi.getOrder(orderId, cityId, orderCallback);
            }
        }, "返回", new MessageDialog.ItemClickListener() {
            @Override
            public void onItemClick(int resId) {
                finish();
            }
        });
    }

    /**
     * Opens the order's URL in the in-app browser; it is reached only for type-3 orders whose URL
     * is non-blank.
     */
    private void openWebBrowser() {
        Intent intent = new Intent();
        intent.setClass(this, WebBrowserActivity.class);
        intent.putExtra("url", order.getUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Action 0 opens the order's web page and action 1 opens the service menu; any other value
     * does nothing.
     */
    class BottomActionListener implements View.OnClickListener {
        int action;

        public BottomActionListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            if (action == 0) {
                openWebBrowser();
            } else if (action == 1) {
                showServiceMenu();
            }
        }
    }

    /**
     * The index meaning shifts with the service entry. With it, the list has four items: index 2
     * opens the after-sales URL and index 3 dials. Without it, the list has three items and index
     * 2 dials. For example, tapping index 2 on a three-item list reaches callService through the
     * last branch.
     */
    private void showServiceMenu() {
        boolean hasWebShop = order.getService() != null;
        String[] items = hasWebShop ? new String[]{"商品常见问题", "订单留言（推荐）", "售后问题", "拨打客服电话（400-000-0000）"}
                : new String[]{"商品常见问题", "订单留言（推荐）", "拨打客服电话（400-000-0000）"};
        final boolean result = hasWebShop;
        DialogHelper.showListDialog(this, "", items, new MessageDialog.ItemClickListener() {
            @Override
            public void onItemClick(int resId) {
                if (resId == 0) {// 商品常见问题
                    Intent intent = new Intent();
                    intent.setClass(OrderConfirmActivity.this, ShopConsultActivity.class);
                    intent.putExtra("goodsId", goodsId);
                    intent.putExtra("cityId", cityId);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                } else if (resId == 1) {// 留言
                    showLeaveMessageDialog();
                } else if (resId == 2 && result) {// 售后
                    if (StringUtils.isBlank(order.getService().getValue())) {
                        return;
                    }
                    ShareUtil.openUrl(order.getService().getValue(), OrderConfirmActivity.this);
                    return;
                } else if (resId == 2 || resId == 3) {
                    callService();
                }

            }
        });
    }

    /**
     * Builds a tel: URI from the order's phone value. ACTION_DIAL only opens the dialer with the
     * number filled in; no call is placed.
     */
    private void callService() {
        StringBuilder telUrl = new StringBuilder();
        telUrl.append("tel:");
        if (order != null) {
            telUrl.append(order.getPhone());
        }

        if (!TextUtils.isEmpty(telUrl.toString())) {

            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl.toString()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Opens a dialog with an input box for an order message. Empty or whitespace-only input shows
     * a toast and reopens the dialog. A successful send reloads the order, so the new message
     * appears in the grey message rows.
     */
    private void showLeaveMessageDialog() {
        final EditText contentEdt = new EditText(this);
        contentEdt.setMinHeight(ShareUtil.dpToPx(getApplicationContext(), 40.0F));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // These margins are raw pixels, unlike the dp-based heights.
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        lp.bottomMargin = 10;

        // This 70 dp minimum replaces the 40 dp set above, so it is the value that applies.
        contentEdt.setMinHeight(ShareUtil.dpToPx(getApplicationContext(), 70.0F));
        contentEdt.setGravity(Gravity.LEFT | Gravity.TOP);
        contentEdt.setHint("点击输入内容");
        contentEdt.setLayoutParams(lp);
        contentEdt.setTextColor(getResources().getColor(R.color.dark_light));
        contentEdt.setBackgroundResource(R.drawable.sms_item_bg);

        DialogHelper.showTwoButtonViewDialog(this, "留言", contentEdt, "确定", new MessageDialog.ItemClickListener() {

            @Override
            public void onItemClick(int resId) {
                String content = contentEdt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入留言内容");
                    showLeaveMessageDialog();
                    return;
                }

                StoreApi.sendOrderMessage(orderId, content, new Callback<KeyValueResult>() {

                    @Override
                    public void onFinish() {
                        showProgress("请稍候..");
                    }

                    @Override
                    public void onItem(int index, KeyValueResult t) {
                        dismissProgress();
                        showToast("留言成功");
                        StoreApi.getOrder(orderId, cityId, orderCallback);

                    }

                    @Override
                    public void onResult(ApiException exception) {
                        dismissProgress();
                        showToast(exception.getMessage());
                    }

                });

            }
        }, "取消", null, new MessageDialog.CancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }

        });
    }

    /**
     * Sends RESULT_OK with no data; onClick calls this after every tagged button click, including
     * those that only open a confirmation dialog.
     */
    private void notifyResultReceiver() {
        if (evaluateResultReceiver != null)
            evaluateResultReceiver.send(RESULT_OK, null);
    }

    /**
     * When opened straight after ordering, the order list is opened (told fromOrder) before this
     * screen closes; otherwise the screen just closes.
     */
    private void exitToOrderList() {
        if (fromOrder) {
            Intent intent = new Intent(getApplicationContext(), OrderListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("fromOrder", true);
            startActivity(intent);
        }
        finish();
    }

    /**
     * On success, the buttons and their bar are hidden and the cancelled hint is shown, without
     * reloading the order.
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
                findViewById(R.id.btnlayout).setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                titleHint.setText("此订单已取消。如有退款，将在三个工作日内完成。");
            }

            @Override
            public void onResult(ApiException exception) {
                dismissProgress();
                showToast(exception.getMessage());
            }
        });
    }

    /**
     * On success, the confirm button is retagged 4, so its next tap opens evaluation; the order is
     * not reloaded.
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
                confirmButton.setText("评价");
                confirmButton.setTag(4);
                titleHint.setText("订单已经完成，请评价以帮助我们提高服务质量。");
            }

            @Override
            public void onResult(ApiException exception) {
                dismissProgress();
                showToast(exception.getMessage());
            }
        });
    }

    /**
     * Only RESULT_OK results are handled. The payment code 0x1234 shows a paid hint and reloads
     * one second later; 0x1235 and 0x12356 mark the order as finished.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Log.e("OrderConfirmActivity", "requestCode->" + requestCode);
            switch (requestCode) {
                case 0x1234:
                    // back from payment: reload the order shortly after
                    confirmButton.setVisibility(View.GONE);
                    titleHint.setText("已付款，请等待客服确认。");
                    // After 1000 ms the order is fetched again through orderCallback, unless the
                    // screen is closing by then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing())
                                return;
                            StoreApi.getOrder(orderId, cityId, orderCallback);
                        }
                    }, 1000);

                    break;
                case 0x1235:
                case 0x12356:
                    confirmButton.setVisibility(View.GONE);
                    titleHint.setText("订单已经完成。");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends back presses through exitToOrderList, so the fromOrder routing applies to the back key
     * too.
     */
    @Override
    public void onBackPressed() {
        exitToOrderList();
    }

    /**
     * Ends the Analytics page that onResume started under the same tag.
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

    /**
     * Dispatches on the Integer tag that updateButtons or confirmReceipt placed on the button. 1
     * asks before cancelling, 2 and 5 start payment, 4 opens evaluation, 3 asks before confirming
     * receipt, 6 opens evaluation in update mode for the first item, and 7 shows the pickup store.
     */
    @Override
    public void onClick(View button) {
        int id = (Integer) button.getTag();
        if (id == 1) {
            DialogHelper.showConfirmDialog(this, "确定要取消吗？", "确定", new MessageDialog.ItemClickListener() {
                @Override
                public void onItemClick(int resId) {
                    cancelOrder();
                }
            });
        } else if (id == 2 || id == 5) {
            // This is the same payment launch as in onCreate, using request code 0x1234, so the
            // same reload follows.
            Intent intent = new Intent(getApplicationContext(), StorePayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("orderId", orderId);
            intent.putExtra("name", ((Coupon) order.getGoods().get(0)).getName());
            intent.putExtra("price", order.getPrice());
            intent.putExtra("weixinOrder", false);
            intent.putExtra("amount", amount);
            startActivityForResult(intent, 0x1234);
        } else if (id == 4) {
            Intent intent = new Intent(getApplicationContext(), OrderEvaluteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("orderId", orderId);
            intent.putExtra("itemId", goodsId);
            intent.putExtra("name", goodsName);
            intent.putExtra("cityId", cityId);
            startActivityForResult(intent, 0x1235);
        } else if (id == 3) {
            DialogHelper.showConfirmDialog(this, "是否确认收货？", "确定", new MessageDialog.ItemClickListener() {
                @Override
                public void onItemClick(int resId) {
                    confirmReceipt();
                }
            });
        } else if (id == 6) {
            Intent intent = new Intent(this, OrderEvaluteActivity.class);
            intent.putExtra("update", true);
            intent.putExtra("orderId", orderId);
            intent.putExtra("itemId", ((Coupon) order.getGoods().get(0)).getId());
            intent.putExtra("name", ((Coupon) order.getGoods().get(0)).getName());
            intent.putExtra("image", ((Coupon) order.getGoods().get(0)).getImage());
            startActivity(intent);
        } else if (id == 7) {
            Intent intent = new Intent(getApplicationContext(), CoopStoreDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("entity", order.getPickupShop());
            intent.putExtra("orderId", order.getOrderId());
            startActivity(intent);
        }

        // Runs after every tag, even when only a confirmation dialog was opened and nothing has
        // been done yet.
        notifyResultReceiver();
    }

}
