/*
 * Tests the page bridge of the main screen's first tab by calling JsBridgeFragment's methods
 * directly. Each reply is read from the javascript:oibridge.<fn>('...') URL the fragment loads
 * into its WebView. Each test that uses main, cake or web runs openCakeTab first. answer parses
 * only the most recent loaded URL, and awaitAnswer waits for one to appear. started drains the
 * started-activity queue up to the first intent with a matching action. Shares, image choosing,
 * payments and analytics are checked through the intents, toasts, SDK requests and answers they
 * leave behind, and the in-app browser is checked on its own.
 */
package com.ixravex.app1;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixravex.app1.Activity.AccountManagerActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.WebBrowserActivity;
import com.ixravex.app1.Fragment.JsBridgeFragment;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util2.Md5;
import com.ixravex.app1.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The web tabs' page bridge: login and getUser, share, choose image, system browser, event, payOrder; the in-app browser. */
public class BridgeTest extends ShopTestBase {

    /**
     * Set by openCakeTab; the tests that use these fields call it before touching them.
     */
    private MainFrameActivity main;
    private JsBridgeFragment cake;
    private WebView web;

    /**
     * Runs after every test, so the WXAPIFactory installed flag that the weixin share test turns
     * on does not carry into payOrderWithoutWeChatUnknownTypeOrUnionPay, which expects the
     * not-installed toast.
     */
    @After
    public void weChatGone() {
        WXAPIFactory.setAppInstalledForTest(false);
    }

    private void openCakeTab() {
        main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The first fragment in the support fragment manager is taken as the bridge tab; the cast
        // fails if a fragment of another type comes first.
        cake = (JsBridgeFragment) main.getSupportFragmentManager().getFragments().get(0);
        web = (WebView) cake.getView().findViewById(R.id.webview);
    }

    /** The JSON the app last handed the page through oibridge.<fn>('...'), or null. */
    private JSONObject answer(String fn) throws Exception {
        // Only the most recent loadUrl counts, so any later load, whether a different answer or
        // about:blank, hides an earlier answer and this returns null.
        String url = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:oibridge." + fn + "('";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // Drops the prefix and the two closing characters '), leaving the escaped JSON text.
        String js = url.substring(prefix.length(), url.length() - 2);
        StringBuilder json = new StringBuilder();
        // Undoes backslash escaping: the backslash is dropped and the character after it is kept
        // as is, so a\'b becomes a'b and a\\b becomes a\b.
        for (int i = 0; i < js.length(); i++) {
            char ch = js.charAt(i);
            json.append(ch == '\\' ? js.charAt(++i) : ch);
        }
        return new JSONObject(json.toString());
    }

    /**
     * Waits through waitFor until an answer for fn is loaded, then parses it again for the caller.
     * An older answer for the same fn that is still loaded satisfies it at once, which is why some
     * tests load about:blank first.
     */
    private JSONObject awaitAnswer(String fn) throws Exception {
        waitFor(() -> answer(fn) != null);
        return answer(fn);
    }

    /** The next activity the main screen started with this action (earlier ones are skipped). */
    private Intent started(String action) {
        // Each getNextStartedActivity call removes an intent from the queue. Intents with other
        // actions ahead of the match are therefore lost, and a miss returns null with the queue
        // empty, so look for intents in the order the screens were started.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private void pageLogin() throws Exception {
        // Logs the page in as uid 1001 with a token the server issued; errCode 0 is the success
        // answer.
        cake.login("{\"uid\":\"1001\",\"tok\":\"" + server.newToken(1001) + "\"}");
        assertEquals(0, awaitAnswer("loginRet").getInt("errCode"));
    }

    private void chooseImageItem(String item) {
        // chooseImage shows a choice dialog; the item is found by its text in the latest dialog
        // and clicked.
        cake.chooseImage();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
    }

    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        openCakeTab();
        final StringBuilder answers = new StringBuilder();
        // Records each callback as origin, allow and retain followed by a semicolon, so the final
        // string lists every answer in order.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.append(origin).append(allow).append(retain).append(';');
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.store.example", callback);
        // Nothing is answered while the prompt dialog is still open.
        assertEquals("", answers.toString());
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拒绝").performClick();
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.store.example", callback);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "允许").performClick();
        // Refusing and then allowing give false,false and true,false; the choice is never
        // retained.
        assertEquals("https://m.store.examplefalsefalse;https://m.store.exampletruefalse;", answers.toString());
    }

    @Test
    public void failedPageLoginAnswersErrorThenGetUserHandsThePageTheSession() throws Exception {
        openCakeTab();
        // A token the server didn't issue makes loginRet carry errCode 1.
        cake.login("{\"uid\":\"1001\",\"tok\":\"forged\"}");
        assertEquals(1, awaitAnswer("loginRet").getInt("errCode"));

        Address2 city = new Address2();
        // City type 310100 is what comes back to the page as cityId "310100" from getUser.
        city.setType(310100);
        SharedPrefs.saveCity(app, city);
        String token = server.newToken(1001);
        web.loadUrl("about:blank"); // the page moves on, so the next answer is a new one
        // Percent-encoded JSON is accepted as well as plain JSON.
        cake.login("%7B%22uid%22%3A%221001%22%2C%22tok%22%3A%22" + token + "%22%7D");
        assertEquals(0, awaitAnswer("loginRet").getInt("errCode"));
        assertEquals("登录成功：", ShadowToast.getTextOfLatestToast());
        cake.getUser();
        JSONObject ret = awaitAnswer("getUserRet").getJSONObject("ret");
        assertEquals("1001", ret.getString("uid"));
        // getUser hands the page the MD5 of the uid followed by the token, not the token itself.
        assertEquals(Md5.md5("1001" + token), ret.getString("tok"));
        assertEquals("310100", ret.getString("cityId"));
        assertFalse(ret.getString("udid").isEmpty());
    }

    @Test
    public void weixinShareIsSentAndItsAnswerReturnsAsDoShareRet() throws Exception {
        // Turned back off by weChatGone after the test.
        WXAPIFactory.setAppInstalledForTest(true);
        openCakeTab();
        cake.doShare("{\"type\":\"weixin\",\"title\":\"草莓蛋糕\",\"text\":\"很好吃\",\"url\":\"https://m.store.example/item/7\"}");
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequestForTest();
        // Type weixin goes to the session scene, with title and text becoming the message title
        // and description.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("草莓蛋糕", req.message.title);
        assertEquals("很好吃", req.message.description);
        assertEquals("https://m.store.example/item/7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Starting WXEntryActivity with type share and errCode 0 delivers the share result, which
        // reaches the page as doShareRet.
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("type", "share").putExtra("errCode", 0)).setup();
        JSONObject ret = awaitAnswer("doShareRet");
        assertEquals(0, ret.getInt("errCode"));
        assertEquals("weixin", ret.getJSONObject("ret").getString("type"));

        cake.doShare("{\"type\":\"weixin_timeline\",\"text\":\"晒单\",\"url\":\"https://m.store.example/item/7\"}");
        req = (SendMessageToWX.Req) WXAPIFactory.getLastRequestForTest();
        // weixin_timeline goes to the timeline scene instead.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("晒单", req.message.description);
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("type", "share").putExtra("errCode", -2)).setup();
        // The earlier doShareRet is still the last loaded URL, so this waits for its type to
        // change rather than for any answer. errCode -2 from the share becomes errCode 1 for the
        // page.
        waitFor(() -> "weixin_timeline".equals(answer("doShareRet").getJSONObject("ret").getString("type")));
        assertEquals(1, answer("doShareRet").getInt("errCode"));
    }

    @Test
    public void qzoneSmsAndUnnamedSharesGoToSystemScreens() throws Exception {
        openCakeTab();
        cake.doShare("{\"type\":\"qzone\",\"text\":\"看看\",\"url\":\"https://m.store.example/a\"}");
        // qzone goes to a system ACTION_SEND screen, with text and url joined without a separator.
        assertEquals("看看https://m.store.example/a", started(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));
        cake.doShare("{\"type\":\"sms\",\"text\":\"送你蛋糕\"}");
        // sms goes to ACTION_SENDTO on smsto: with the text in sms_body. A share without a type
        // falls back to ACTION_SEND like qzone.
        Intent sms = started(Intent.ACTION_SENDTO);
        assertEquals("smsto:", sms.getDataString());
        assertEquals("送你蛋糕", sms.getStringExtra("sms_body"));
        cake.doShare("{\"text\":\"好礼\",\"url\":\"https://m.store.example/b\"}");
        assertEquals("好礼https://m.store.example/b",
                started(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharedPictureIsAttachedOnlyWhenItWasDownloaded() throws Exception {
        // Port 0 picks a free port. The handler serves three bytes, and a length of 0 in
        // sendResponseHeaders sends the body chunked with no fixed length.
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/cake.jpg", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        pictures.start();
        try {
            openCakeTab();
            cake.doShare("{\"type\":\"sms\",\"text\":\"送你蛋糕\",\"pic_url\":\"http://127.0.0.1:" + pictures.getAddress().getPort() + "/cake.jpg\"}");
            Intent withPicture = sms();
            assertEquals(Intent.ACTION_SEND, withPicture.getAction());
            // The attached file holds the three served bytes, so the picture was fetched before
            // the text message screen opened.
            assertEquals(3, new File(((Uri) withPicture.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length());
        } finally {
            // Stops the picture server even when an assertion above fails.
            pictures.stop(0);
        }
        // Even when this picture can't be fetched, the text still goes out, but through
        // ACTION_SENDTO and without EXTRA_STREAM.
        cake.doShare("{\"type\":\"sms\",\"text\":\"送你蛋糕\",\"pic_url\":\"" + server.baseUrl() + "/files/gone.jpg\"}");
        Intent withoutPicture = sms();
        assertEquals(Intent.ACTION_SENDTO, withoutPicture.getAction());
        assertFalse(withoutPicture.hasExtra(Intent.EXTRA_STREAM));
    }

    /** Waits for the text message screen that the share opens once its picture is downloaded or given up. */
    private Intent sms() throws Exception {
        // The one-element array lets the lambda keep the intent it found. Started intents without
        // sms_body are drained and dropped, and once one is found it is kept until waitFor
        // returns.
        final Intent[] sent = {null};
        waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            sent[0] = next != null && next.hasExtra("sms_body") ? next : sent[0];
            return sent[0] != null;
        });
        return sent[0];
    }

    @Test
    public void badShareJsonIsRefused() {
        openCakeTab();
        // Malformed JSON only raises a toast and starts no share screen.
        cake.doShare("{type:");
        assertEquals("分享参数不对", ShadowToast.getTextOfLatestToast());
        assertNull(started(Intent.ACTION_SEND));
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndItsUrlReturned() throws Exception {
        openCakeTab();
        // Logs in first, because the camera test shows image choosing answers errCode 1 while
        // logged out.
        pageLogin();
        chooseImageItem("从相册选取");
        Intent pick = started(Intent.ACTION_PICK);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/12")));
        Intent crop = started("com.android.camera.action.CROP");
        assertEquals("content://media/external/images/media/12", crop.getDataString());
        Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // The crop result's data extra carries the cropped bitmap, which the tab saves as a PNG
        // and uploads.
        cropped.eraseColor(0xffcc3366);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        JSONObject ret = awaitAnswer("chooseImageRet");
        assertEquals(0, ret.getInt("errCode"));
        // Exactly one PNG is expected under 365Gift/images. The page gets the server's
        // /files/static/ URL named after that file's MD5 with .png.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "365Gift/images")
                .listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        String md5 = Md5.md5(Files.readAllBytes(saved[0].toPath()));
        assertEquals(server.baseUrl() + "/files/static/" + md5 + ".png",
                ret.getJSONObject("ret").getJSONArray("images").getString(0));
    }

    /** The system media store, which the platform asks to scan the camera's output file before the camera starts. */
    public static class MediaScanner extends ContentProvider {
        String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Remembers the path handed over for scanning; takePhoto writes the photo bytes to
            // that file.
            scanned = arg;
            Bundle out = new Bundle();
            // Answers with a fixed media content URI under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/77"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Takes a photo with the camera (the bytes are what the camera writes) and crops it; the page's answer. */
    private JSONObject takePhoto(MediaScanner media, byte[] bytes) throws Exception {
        // Clears the previous chooseImageRet so that awaitAnswer waits for this photo's answer.
        web.loadUrl("about:blank");
        chooseImageItem("拍照");
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path recorded by the scan request is where the photo is expected; the bytes are
        // written there before the camera result comes back.
        File photo = new File(media.scanned);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        // The result intent is null; the photo is read from the file written above, which the crop
        // intent must name as a file URI.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = started("com.android.camera.action.CROP");
        assertEquals(Uri.fromFile(photo), crop.getData());
        // This crop result carries no bitmap, and the answer's .jpg URL is the MD5 of the bytes
        // written for the photo, so that file itself is uploaded.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        return awaitAnswer("chooseImageRet");
    }

    @Test
    public void cameraPhotoIsRefusedWhileLoggedOutAndAfterLogout() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registers MediaScanner under the media store authority, so the app's scan request
        // reaches it and records the output path.
        MediaScanner media = Robolectric.buildContentProvider(MediaScanner.class).create(info).get();
        openCakeTab();
        JSONObject ret = takePhoto(media, new byte[]{1, 2, 3});
        // While logged out the answer is errCode 1, with an empty images array at the top level
        // rather than under ret.
        assertEquals(1, ret.getInt("errCode"));
        assertEquals(0, ret.getJSONArray("images").length());

        pageLogin();
        byte[] photo = "photo".getBytes("UTF-8");
        ret = takePhoto(media, photo);
        // The bytes of "photo" come back as /files/static/ plus their MD5 plus .jpg.
        assertEquals(server.baseUrl() + "/files/static/" + Md5.md5(photo) + ".jpg",
                ret.getJSONObject("ret").getJSONArray("images").getString(0));

        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        // Logging out needs the confirm dialog's 确定 button; afterwards the photo is refused as it
        // was at the start.
        account.findViewById(R.id.logout).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        ret = takePhoto(media, new byte[]{4, 5, 6});
        assertEquals(1, ret.getInt("errCode"));
        assertEquals(0, ret.getJSONArray("images").length());
    }

    @Test
    public void openSysWebHandsTheUrlToTheSystemBrowser() {
        openCakeTab();
        // The argument is percent-encoded JSON with a url field.
        cake.openSysWeb("%7B%22url%22%3A%22https%3A%2F%2Fm.store.example%2Fdownload%22%7D");
        // Runs what the bridge call posted to the main looper, so the ACTION_VIEW intent exists
        // before started reads the queue.
        ShadowLooper.idleMainLooper();
        assertEquals("https://m.store.example/download", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void analyticsEventIsAcknowledgedAndBadEventRefused() throws Exception {
        openCakeTab();
        cake.umengEvent("{\"eventId\":\"cake_click\",\"attributes\":{\"pos\":\"banner\"}}");
        assertEquals(0, awaitAnswer("umengEventRet").getInt("errCode"));
        cake.umengEvent("{eventId");
        // The earlier success answer is still loaded, so this waits for errCode to become 1 rather
        // than for any answer.
        waitFor(() -> answer("umengEventRet").getInt("errCode") == 1);
    }

    @Test
    public void payOrderFromPageThroughAlipayStaysUnpaid() throws Exception {
        openCakeTab();
        cake.payOrder("{\"orderId\":\"A100\",\"type\":\"Alipay\",\"params\":{\"param\":\"out_trade_no=A100\"}}");
        JSONObject ret = awaitAnswer("OIEventRet");
        // The payment comes back unpaid, with errCode -1 and payRet -1, and the orderId is echoed
        // back.
        assertEquals(-1, ret.getInt("errCode"));
        assertEquals("A100", ret.getJSONObject("ret").getString("orderId"));
        assertEquals(-1, ret.getJSONObject("ret").getInt("payRet"));
    }

    @Test
    public void payOrderWithoutWeChatUnknownTypeOrUnionPay() throws Exception {
        openCakeTab();
        cake.payOrder("{\"orderId\":\"W1\",\"type\":\"WeixinPay\",\"params\":{\"prepayid\":\"p1\"}}");
        // The installed flag is off here because weChatGone reset it, so a WeixinPay order only
        // gets this toast.
        assertEquals("未安装微信，请切换支付方式", ShadowToast.getTextOfLatestToast());
        cake.payOrder("{\"orderId\":\"C1\",\"type\":\"Cash\",\"params\":{}}");
        // An unknown type such as Cash still answers OIEventRet with payRet -1 for its order.
        JSONObject ret = awaitAnswer("OIEventRet");
        assertEquals("C1", ret.getJSONObject("ret").getString("orderId"));
        assertEquals(-1, ret.getJSONObject("ret").getInt("payRet"));
        cake.payOrder("{\"orderId\":\"U1\",\"type\":\"UnionPay\",\"params\":{\"param\":\"tn-8812\"}}");
        // For UnionPay, params.param is passed to UPPayAssistEx as the tn.
        assertEquals("tn-8812", UPPayAssistEx.getLastTnForTest());
    }

    @Test
    public void inAppBrowserShowsGivenTitleOrThePagesOwn() {
        WebBrowserActivity range = Robolectric.buildActivity(WebBrowserActivity.class, new Intent()
                .putExtra("url", "https://m.store.example/shipping/range").putExtra("title", "查看配送范围")).setup().get();
        WebView page = (WebView) range.findViewById(R.id.web_view);
        assertEquals("https://m.store.example/shipping/range", shadowOf(page).getLastLoadedUrl());
        // A title given in the intent wins over the title the page reports.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "配送范围");
        assertEquals("查看配送范围", ((TextView) range.findViewById(R.id.title)).getText().toString());

        WebBrowserActivity agreement = Robolectric.buildActivity(WebBrowserActivity.class,
                new Intent().putExtra("style", 0)).setup().get();
        page = (WebView) agreement.findViewById(R.id.web_view);
        assertEquals(WebBrowserActivity.AGREEMENT_URL, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "用户协议");
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title)).getText().toString());
    }
}
