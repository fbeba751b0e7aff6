/*
 * Exercises the pay screen, StorePayActivity, which is reached from an app link, from the web
 * tab's payView bridge call and from the order detail's pay button. A pay method is chosen by
 * clicking the adapter's view at a row index and then confirm. The payment SDK classes expose test
 * hooks, such as the WeChat installed flag, the last request, the next Alipay result and the last
 * UnionPay transaction number, which show what was sent and steer the answer. Answers come back
 * through WXPayEntryActivity, through onActivityResult, or through the javascript URL the web tab
 * last loaded. The @After hook clears the installed flag so it does not carry into later tests.
 */
package com.ixravex.app1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixravex.app1.Activity.ChooseVictimActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.OrderConfirmActivity;
import com.ixravex.app1.Activity.StorePayActivity;
import com.ixravex.app1.Activity.WebBrowserActivity;
import com.ixravex.app1.Fragment.JsBridgeFragment;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.PayMembers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order: WeChat Pay, Alipay, UnionPay and asking a WeChat friend to pay. */
public class PayTest extends ShopTestBase {

    /**
     * This is the order that user 1001 holds unpaid on the test server; for user 1002 the server
     * reports it as missing.
     */
    private static final String ORDER = "20261201001";

    @After
    public void weChatGone() {
        WXAPIFactory.setAppInstalledForTest(false);
    }

    private void login(int uid) {
        SharedPrefs.saveToken(app, server.newToken(uid), String.valueOf(uid));
    }

    /** The pay screen as the order detail opens it. */
    private ActivityController<StorePayActivity> fromDetail() {
        // These are the extras the order detail passes; "weixinOrder" and "amount" are sent as
        // false and 1.
        Intent intent = new Intent(app, StorePayActivity.class).putExtra("orderId", ORDER).putExtra("name", "黑森林蛋糕")
                .putExtra("price", "￥198.00").putExtra("weixinOrder", false).putExtra("amount", 1);
        return Robolectric.buildActivity(StorePayActivity.class, intent).setup();
    }

    /** Chooses the pay method in the given row (0 WeChat, 1 Alipay, 2 bank card, 3 a friend) and pays. */
    private static void pay(StorePayActivity pay, int row) {
        ListView methods = (ListView) pay.findViewById(R.id.listview);
        // The row is built fresh with a null convertView, and clicking it selects that method
        // before confirm starts the payment.
        methods.getAdapter().getView(row, null, methods).performClick();
        pay.findViewById(R.id.confirm).performClick();
    }

    private static void awaitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The web page's cake tab, logged in, and the pay screen its payView opens. */
    private JsBridgeFragment cakeTab() {
        login(1001);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        return (JsBridgeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    private ActivityController<StorePayActivity> payView(JsBridgeFragment cake) {
        // The bridge takes a JSON string with the order id, the fee and the goods name; the pay
        // intent it starts is then picked out of the queue.
        cake.payView("{\"orderId\":\"" + ORDER + "\",\"totalFee\":\"198.00\",\"goodsName\":\"黑森林蛋糕\"}");
        Intent intent = started(cake.getActivity(), StorePayActivity.class);
        return Robolectric.buildActivity(StorePayActivity.class, intent).setup();
    }

    /** The next started screen of that class; others started meanwhile (a permission request) are passed over. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        // Each loop step removes an intent from the shadow's queue, so non-matching intents are
        // discarded; when the queue runs dry, an AssertionError is thrown.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The payRet the page was last told through oibridge.payViewRet, or null. */
    private static Integer payViewRet(JsBridgeFragment cake) throws Exception {
        // The fragment answers the page by loading a javascript: URL, so the web view's last
        // loaded URL holds the call; null means that no answer has been sent yet, and waitFor
        // keeps polling.
        String url = shadowOf((WebView) cake.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        String prefix = "javascript:oibridge.payViewRet('";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // The argument sits between the prefix and the two closing characters "')". Its backslash
        // escapes are removed so the text parses as JSON with a "ret" object holding orderId and
        // payRet.
        JSONObject ret = new JSONObject(url.substring(prefix.length(), url.length() - 2).replace("\\", "")).getJSONObject("ret");
        assertEquals(ORDER, ret.getString("orderId"));
        return ret.getInt("payRet");
    }

    @Test
    public void weChatPayFromALinkSendsTheServersPrepayAndWeChatsAnswerCompletesIt() throws Exception {
        // A pay intent without an order shows the parameter-error toast.
        Robolectric.buildActivity(StorePayActivity.class, new Intent(app, StorePayActivity.class)).setup();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        login(1001);
        // The link carries the pay request as URL-encoded JSON in its "intent" query parameter.
        Uri link = Uri.parse("cakecake://pay?intent=" + Uri.encode("{\"orderId\":\"" + ORDER + "\",\"amount\":1}"));
        ActivityController<StorePayActivity> controller =
                Robolectric.buildActivity(StorePayActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        StorePayActivity pay = controller.get();
        // Confirming without choosing a row pays by WeChat, which is selected by default; while
        // WeChat is not installed, only a toast results.
        pay.findViewById(R.id.confirm).performClick();
        assertEquals("未安装微信，请切换支付方式", ShadowToast.getTextOfLatestToast());

        WXAPIFactory.setAppInstalledForTest(true);
        pay.findViewById(R.id.confirm).performClick();
        waitFor(() -> WXAPIFactory.getLastRequestForTest() != null);
        PayReq req = (PayReq) WXAPIFactory.getLastRequestForTest();
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        assertEquals("1230000109", req.partnerId);
        assertTrue(req.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", req.packageValue);
        // The request is signed with 32 uppercase hex characters, and the prepay id comes from the
        // server.
        assertTrue(req.sign.matches("[0-9A-F]{32}"));
        assertFalse(pay.isFinishing());

        // An answer of errCode -2 counts as a user cancel and only toasts.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("errCode", -2)).setup();
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent().putExtra("errCode", 0)).setup().get();
        Intent back = shadowOf(answer).getNextStartedActivity();
        assertEquals(StorePayActivity.class.getName(), back.getComponent().getClassName());
        // On errCode 0, the entry screen starts the pay screen again; delivering that intent to
        // the existing instance makes it toast success, set RESULT_OK and finish.
        controller.newIntent(back);
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayFromAWebPageStaysUnpaidAndThePageHearsItWhenTheScreenCloses() throws Exception {
        JsBridgeFragment cake = cakeTab();
        ActivityController<StorePayActivity> controller = payView(cake);
        // Unless payNextForTest is called, the Alipay call fails: the screen stays open with
        // RESULT_CANCELED.
        pay(controller.get(), 1);
        awaitToast("支付失败");
        assertFalse(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        // Only when the screen is destroyed does the page receive payRet -1.
        controller.pause().stop().destroy();
        waitFor(() -> Integer.valueOf(-1).equals(payViewRet(cake)));
    }

    @Test
    public void paidAlipayAnswerReachesThePageAndTheProvidersNotificationClosesTheOrder() throws Exception {
        JsBridgeFragment cake = cakeTab();
        StorePayActivity pay = payView(cake).get();
        // This makes the next Alipay call report success.
        PayTask.payNextForTest();
        pay(pay, 1);
        awaitToast("付款成功");
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        // On success, the pay screen also opens the web success page for the order and reports
        // payRet 0 to the page.
        Intent page = started(pay, WebBrowserActivity.class);
        assertTrue(page.getStringExtra("url").endsWith("pay_success?orderId=" + ORDER));
        waitFor(() -> Integer.valueOf(0).equals(payViewRet(cake)));

        // This stands in for the provider notifying the server; afterwards the order is no longer
        // unpaid, so a new attempt is refused.
        assertTrue(PayMembers.notifyPaid(server, ORDER));
        pay(payView(cake).get(), 1);
        awaitToast("该订单不是待付款订单");
    }

    @Test
    public void unionPayFromTheOrderDetailHandsTheServersTransactionToThePlugInWhoseAnswerIsShown() throws Exception {
        login(1002);
        // The detail's extras sent as user 1002 get the order-not-found toast, even on the
        // bank-card row.
        pay(fromDetail().get(), 2);
        awaitToast("订单不存在");
        login(1001);
        Intent toDetail = new Intent(app, OrderConfirmActivity.class).putExtra("orderId", ORDER).putExtra("cityId", 110100);
        OrderConfirmActivity detail = Robolectric.buildActivity(OrderConfirmActivity.class, toDetail).setup().get();
        Button payButton = (Button) detail.findViewById(R.id.confirm);
        // The pay button is clicked only after its label appears, since the detail loads
        // asynchronously.
        waitFor(() -> "去付款".equals(payButton.getText().toString()));
        payButton.performClick();
        Intent toPay = shadowOf(detail).getNextStartedActivity();
        StorePayActivity pay = Robolectric.buildActivity(StorePayActivity.class, toPay).setup().get();
        pay(pay, 2);
        // The transaction number handed to the plugin is 21 digits.
        waitFor(() -> UPPayAssistEx.getLastTnForTest() != null && UPPayAssistEx.getLastTnForTest().matches("\\d{21}"));
        // Request code 10 carries the plugin's "pay_result" string: "fail" and "cancel" only toast
        // and keep the screen open, while "success" toasts and finishes.
        shadowOf(pay).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        shadowOf(pay).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        shadowOf(pay).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // The pay screen's result is forwarded to the detail, which then shows the paid,
        // awaiting-confirmation hint.
        shadowOf(detail).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("已付款，请等待客服确认。", ((TextView) detail.findViewById(R.id.titleHint)).getText().toString());
    }

    @Test
    public void askingAWeChatFriendSharesTheDefaultMessageWithTheOrdersLink() throws Exception {
        login(1001);
        StorePayActivity pay = fromDetail().get();
        pay(pay, 3);
        // Asking a friend to pay requires WeChat; without it, only a toast appears.
        assertEquals("必须安装了微信才能代付！", ShadowToast.getTextOfLatestToast());
        WXAPIFactory.setAppInstalledForTest(true);
        pay.findViewById(R.id.confirm).performClick();
        Intent intent = shadowOf(pay).getNextStartedActivity();
        assertEquals(ChooseVictimActivity.class.getName(), intent.getComponent().getClassName());
        ChooseVictimActivity victim = Robolectric.buildActivity(ChooseVictimActivity.class, intent).setup().get();
        // The send button shares a text message to a chat session, made of the default request
        // text and the order's ask-pay link with a 16-character code.
        victim.findViewById(R.id.upset).performClick();
        waitFor(() -> WXAPIFactory.getLastRequestForTest() != null);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequestForTest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXTextObject) req.message.mediaObject).text.matches(
                "考验咱俩关系的时候到了, 给我买个礼物呗, 么么哒！ https://m\\.store\\.example/order/askpay\\?orderId=" + ORDER + "&code=\\w{16}"));
    }
}
