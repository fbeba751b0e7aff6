/*
 * Robolectric tests cover WeChat gift orders against the test server. They cover the gift form
 * reached by deep link or intent, binding a WeChat account, coupons on the form, and the sent and
 * received gift lists of the order list. Each test first logs in with login, which stores a server
 * token and the user record the server returns. WeChat is reported installed before each test and
 * not installed after it. answerSignIn plays the reply WeChat gives WXEntryActivity after a
 * sign-in request. Screens are chained by taking the next started intent from one activity and
 * building the next one from it.
 */
package com.ixravex.app1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravex.app1.Activity.ExchangeCouponsActivity;
import com.ixravex.app1.Activity.OrderConfirmActivity;
import com.ixravex.app1.Activity.OrderListActivity;
import com.ixravex.app1.Activity.StorePayActivity;
import com.ixravex.app1.Activity.WeiXinOrderActivity;
import com.ixravex.app1.Activity.WeixinOrderConfirmActivity;
import com.ixravex.app1.Fragment.OrderSendListFragment;
import com.ixravex.app1.Fragment.WeixinOrderReceiveFragment;
import com.ixravex.app1.parser.LoginResult;
import com.ixravex.app1.model.Order;
import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import shopserver.GiftMembers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat gifts: sending a product as a gift, binding WeChat, and the gift lists sent and received. */
public class GiftTest extends ShopTestBase {

    @Before
    public void installWeChat() {
        // A test hook on WXAPIFactory. uninstallWeChat resets it so the flag does not carry over
        // into later tests.
        WXAPIFactory.setAppInstalledForTest(true);
    }

    @After
    public void uninstallWeChat() {
        WXAPIFactory.setAppInstalledForTest(false);
    }

    /** Saves a server-issued token and the user the server answers, as JsBridgeFragment.login does. */
    private void login(int uid) throws Exception {
        // The second argument is the uid as text, the same value later passed to getUser.
        SharedPrefs.saveToken(app, server.newToken(uid), String.valueOf(uid));
        // The callback sets this and waitFor polls it. AtomicBoolean makes the write visible to
        // the polling thread.
        final AtomicBoolean saved = new AtomicBoolean();
        StoreApi.getUser(String.valueOf(uid), new Callback<LoginResult>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onItem(int index, LoginResult result) {
                // Only a successful item saves the user. An error goes to onResult, which ignores
                // it, so saved stays false.
                SharedPrefs.saveUserInfo(app, result.getUser());
                saved.set(true);
            }

            @Override
            public void onResult(ApiException e) {
            }
        });
        // Returns only after the user info is stored, so screens built afterwards see a logged-in
        // user.
        waitFor(saved::get);
    }

    /** WeChat answers the sign-in request: the user agreed with the account, WeChat opens the app's entry. */
    private void answerSignIn(String openid) throws Exception {
        // Checks that the last request was a sign-in asking for user info. Any other request type
        // fails the cast.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.getLastRequestForTest()).scope);
        // errCode 0 means the user agreed. The code is issued by the test server for this openid,
        // and that openid is the one that later shows as bound.
        Intent answer = new Intent(app, WXEntryActivity.class).putExtra("type", "auth").putExtra("errCode", 0)
                .putExtra("code", GiftMembers.authorize(server, openid));
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is closed. Otherwise it returns
        // the view in that dialog showing the text, or null if none does.
        return dialog == null || !dialog.isShowing() ? null : findText(dialog.getWindow().getDecorView(), text);
    }

    private <T extends Activity> T started(Activity from, Class<T> type) {
        // This consumes the intent, so a test that also needs it for receiveResult must peek it
        // first.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The order list as the mine tab opens it, turned to the tab with the title. */
    private ListView giftTab(String title, Class<? extends Fragment> page) throws Exception {
        // Position 0 is the tab the order list opens on; tapping the title then switches to the
        // gift tab.
        Intent intent = new Intent(app, OrderListActivity.class).putExtra("position", 0);
        final OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
        findText(orders.getWindow().getDecorView(), title).performClick();
        // The fragment can exist before its view does, so both are checked.
        waitFor(() -> fragment(orders, page) != null && fragment(orders, page).getView() != null);
        return (ListView) fragment(orders, page).getView().findViewById(R.id.list);
    }

    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        return null;
    }

    private static View row(ListView list, int position) {
        // Builds a new row from the adapter for this position, so it reflects the adapter's
        // current data rather than what was last drawn.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void giftNeedsWeChatTakenOverFromAnotherAccountThenOrdersWithGreetingSurpriseAndCoupon() throws Exception {
        login(1001);
        String args = "{\"goodsId\":101,\"cityId\":110100,\"unitId\":\"101-1\",\"unitName\":\"1磅\",\"amount\":1,"
                + "\"goodsName\":\"黑森林蛋糕\",\"maxNum\":5}";
        // The JSON is URL-encoded into the intent parameter of the wxorder link. It names the
        // product, city, unit and an amount of 1.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cakecake://wxorder?intent=" + Uri.encode(args) + "&r=home"));
        final WeiXinOrderActivity form = Robolectric.buildActivity(WeiXinOrderActivity.class, link).setup().get();
        // 198 + fare 20 a piece.
        waitFor(() -> "￥218.00".equals(text(form, R.id.tv_amount)));
        // Ordering is refused while no WeChat account is bound.
        form.findViewById(R.id.confirm).performClick();
        assertEquals("微信送礼必须先绑定微信！", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.weixinLayout).performClick();
        // The openid answered here already belongs to another account, which is why a confirmation
        // dialog follows.
        answerSignIn("o_xiaohua");
        waitFor(() -> inDialog("修改") != null);
        assertNotNull(inDialog("此微信已绑定其他账号，是否改为绑定当前账号？"));
        // Accepting moves the binding: afterwards the openid belongs to 1001, and 1002 has none.
        inDialog("修改").performClick();
        // The bind row is hidden once binding succeeds.
        waitFor(() -> form.findViewById(R.id.weixinLayout).getVisibility() == View.GONE);
        assertEquals("o_xiaohua", GiftMembers.boundOpenid(server, 1001));
        assertNull(GiftMembers.boundOpenid(server, 1002));

        form.findViewById(R.id.couponselect).performClick();
        // Peeked, not consumed, so the same intent can be handed back with the result after
        // started has taken it.
        Intent toCoupons = shadowOf(form).peekNextStartedActivity();
        ExchangeCouponsActivity coupons = started(form, ExchangeCouponsActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.listView);
        // Taps the row whose SaleItem is 新人礼券. Its result is what the form receives below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("新人礼券".equals(((SaleItem) list.getAdapter().getItem(i)).getName())) {
                row(list, i).findViewById(R.id.itemLayout).performClick();
            }
        }
        shadowOf(form).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The coupon takes 15 off the total: 218.00 − 15 = 203.00.
        assertEquals("￥203.00", text(form, R.id.tv_amount));
        ((EditText) form.findViewById(R.id.greeting)).setText("生日快乐！");
        // After this tap, the stored order carries hideBox 1 and showPrice 0, as checked below.
        form.findViewById(R.id.unKnownGiftHint).performClick();
        form.findViewById(R.id.confirm).performClick();
        // The next screen starts only after the order exists on the server, so the test waits for
        // that start.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

        Intent next = shadowOf(form).getNextStartedActivity();
        // The created order travels in the entity extra, and its id is used to look up the
        // server's copy.
        Order order = (Order) next.getSerializableExtra("entity");
        assertEquals("生日快乐！", order.getMessage());
        JSONObject stored = GiftMembers.order(server, order.getOrderId());
        assertEquals(1, stored.getInt("hideBox"));
        assertEquals(0, stored.getInt("showPrice"));
        // The server's total equals the discounted 203, within a 0.001 tolerance for the double.
        assertEquals(203.0, stored.getDouble("totalFee"), 0.001);
        WeixinOrderConfirmActivity confirm = Robolectric.buildActivity(WeixinOrderConfirmActivity.class, next).setup().get();
        assertEquals("待付款", text(confirm, R.id.status));
        // The confirm screen starts payment by itself, with weixinOrder set and no tap.
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(StorePayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("weixinOrder", false));
        findText(confirm.findViewById(R.id.actions), "取消订单").performClick();
        // Cancelling asks for confirmation first.
        inDialog("确定").performClick();
        waitFor(() -> "已取消".equals(text(confirm, R.id.status)));
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        // A cancelled order offers no further actions.
        assertEquals(View.GONE, confirm.findViewById(R.id.actions).getVisibility());
    }

    @Test
    public void retryAfterAFailedLoadFetchesTheGiftForm() throws Exception {
        login(1001);
        // Port 1 on localhost refuses the connection, so the first load fails and the retry dialog
        // appears.
        StoreApi.setBaseUrl("http://127.0.0.1:1");
        Intent intent = new Intent(app, WeiXinOrderActivity.class).putExtra("goodsId", 201).putExtra("cityId", 110100)
                .putExtra("unitId", "201-1").putExtra("unitName", "11枝").putExtra("amount", 2).putExtra("maxNum", 10);
        final WeiXinOrderActivity form = Robolectric.buildActivity(WeiXinOrderActivity.class, intent).setup().get();
        waitFor(() -> inDialog("重试") != null);
        // StoreApi is pointed back at the test server before the retry tap, so the second load
        // succeeds.
        StoreApi.setBaseUrl(server.baseUrl());
        inDialog("重试").performClick();
        // 2 × (169 + fare 15).
        waitFor(() -> form.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals("￥368.00", text(form, R.id.tv_amount));
        // The fare is shown per piece (15), not doubled with the amount.
        assertEquals("￥15", text(form, R.id.deliverPrice));
    }

    @Test
    public void sentGiftsCancelUnpaidRefuseDeletingOpenTakenGiftAndShareIt() throws Exception {
        // User 1003 has exactly two sent gifts here: one unpaid, and one waiting for the friend.
        login(1003);
        final ListView list = giftTab("送礼", OrderSendListFragment.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("● 待付款", text(row(list, 0), R.id.status));
        assertEquals("● 待好友领取", text(row(list, 1), R.id.status));
        Activity host = (Activity) list.getContext();
        // On the sent tab, the host screen shows the 48-hour refund notice.
        assertEquals(View.VISIBLE, host.findViewById(R.id.message).getVisibility());
        assertEquals("好友48小时内未领取的礼物将自动退款", text(host, R.id.message));

        // The long-click listener is called directly with position 1 and id 1. Confirming the
        // delete dialog still fails, because a gift waiting for the friend cannot be deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        inDialog("确认").performClick();
        assertEquals("此状态订单无法删除", ShadowToast.getTextOfLatestToast());

        // btnRight on the unpaid row cancels it after the 确定 confirmation. Re-reading row 0 then
        // shows it as cancelled.
        row(list, 0).findViewById(R.id.btnRight).performClick();
        inDialog("确定").performClick();
        waitFor(() -> "● 已取消".equals(text(row(list, 0), R.id.status)));
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());

        // Tapping the waiting gift starts the gift order confirm screen from the list's host
        // activity.
        list.performItemClick(row(list, 1), 1, 1);
        final WeixinOrderConfirmActivity detail = started(host, WeixinOrderConfirmActivity.class);
        // One of the two pieces has been claimed, and the friend who claimed it appears in the
        // friends list with a message.
        waitFor(() -> "已领取 1/2 份".equals(text(detail, R.id.received)));
        assertEquals("待好友领取", text(detail, R.id.status));
        assertTrue(findText(detail.findViewById(R.id.friends), "蛋糕控：谢谢阿明！") != null);
        // Sharing sends a SendMessageToWX request whose title names the sender.
        findText(detail.findViewById(R.id.actions), "发给微信好友").performClick();
        SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.getLastRequestForTest();
        assertEquals("阿明送你一份礼物", share.message.title);
    }

    @Test
    public void receivedGiftsShowAfterBindingWeChatAndOpenTheirOrder() throws Exception {
        // Account 1001 has no WeChat bound, so the received tab shows the bind prompt instead of
        // gifts.
        login(1001);
        final ListView list = giftTab("收礼", WeixinOrderReceiveFragment.class);
        View page = (View) list.getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.bondView).getVisibility());
        page.findViewById(R.id.bondWeixin).performClick();
        // Binding this openid loads the gifts sent to that account, exactly one here.
        answerSignIn("o_xiaodangao");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, page.findViewById(R.id.bondView).getVisibility());
        View gift = row(list, 0);
        assertEquals("● 待收货", text(gift, R.id.status));
        // Received rows carry the WeChat gift badge.
        assertEquals(View.VISIBLE, gift.findViewById(R.id.weixinGiftImage).getVisibility());
        assertEquals("红玫瑰花束", text(gift, R.id.productname2));

        // A received gift opens the regular order confirm screen with its order id, which offers
        // 确认收货 once loaded.
        list.performItemClick(gift, 0, 0);
        Activity host = (Activity) list.getContext();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("20261210202", open.getStringExtra("orderId"));
        final OrderConfirmActivity detail = Robolectric.buildActivity(OrderConfirmActivity.class, open).setup().get();
        waitFor(() -> findText(detail.getWindow().getDecorView(), "确认收货") != null);
    }
}
