/*
 * Drives the app's start-up screens against the ShopServer set up by ShopTestBase and checks what
 * the user would see. Tests build SplashActivity or MainFrameActivity with Robolectric and advance
 * the main looper by set amounts to step through delayed launches. They then read started intents,
 * dialogs, toasts and saved preferences. Location tests give LocationClient coordinates first, and
 * the After method clears them again.
 */
package com.ixravex.app1;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.view.View;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.ixravex.app1.Activity.ChooseCityActivity;
import com.ixravex.app1.Activity.LoginActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.SplashActivity;
import com.ixravex.app1.Activity.WebBrowserActivity;
import com.ixravex.app1.Fragment.JsBridgeFragment;
import com.ixravex.app1.manager.ImageLoader;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.util.PrivacyPrefs;
import com.ixravex.app1.util.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash and consent, the main tabs, the located city, the web tabs and the mine tab. */
public class StartTest extends ShopTestBase {

    @After
    public void noLocation() {
        // Cleared after every test so coordinates set in one test do not reach the next.
        LocationClient.clearSimulatedLocation();
    }

    private Intent nextStarted(android.app.Activity activity) {
        // Takes the next intent off the activity's queue of started activities, or null when none
        // is left, so each call sees a new one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchAsksConsentThenOpensMainFrame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("confirm", PrivacyPrefs.getOrderPrivacy(app));
        // With no privacy choice saved the consent dialog shows; after confirming, 1000 ms is not
        // yet enough and 400 ms more is, so the move to MainFrameActivity comes after more than
        // 1000 and at most 1400 ms.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(nextStarted(splash));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(MainFrameActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void laterLaunchSkipsDialogAndShowsChannelSplash() {
        PrivacyPrefs.setOrderPrivacy(app, "confirm");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        // With consent already saved the dialog is skipped and the splash shows its own
        // background, read from the view whose id is nothing.
        ImageView background = (ImageView) splash.findViewById(R.id.nothing);
        assertEquals(R.drawable.apploading_2011, shadowOf(background.getBackground()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertEquals(MainFrameActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void imagesLoadWithTheDiskCacheAlone() throws Exception {
        ImageLoader loader = new ImageLoader();
        loader.init(app, "gift/ImageCache", 1024, Bitmap.CompressFormat.JPEG, 80, ImageLoader.CacheType.DISK);
        ImageView view = new ImageView(app);
        // Only the disk cache is set up; once every request has been answered and 200 ms more have
        // passed, the test expects the last drawable argument, not the one before it.
        loader.displayImage(server.baseUrl() + "/files/none.jpg", view, R.drawable.default_img, R.drawable.ic_launcher);
        waitForAnswers();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.ic_launcher, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void policyLinkOpensInAppBrowser() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.splash_tip);
        Spanned text = (Spanned) tip.getText();
        // Clicks the first clickable span in the consent dialog's tip text and expects the in-app
        // browser with style 5 and the policy address as extras.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("style", 0));
        assertEquals("https://m.privacy.example/policy.html", intent.getStringExtra("privacy_url"));
    }

    @Test
    public void tabsSwitchAndMineTabNeedsLogin() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.twoTab).performClick();
        ShadowLooper.idleMainLooper();
        ImageView gift = (ImageView) main.findViewById(R.id.twoIcon);
        // The second tab's icon turns red and its fragment shows while the first is hidden, with
        // fragments taken in the fragment manager's list order.
        assertEquals(R.drawable.icon_gift_red, shadowOf(gift.getBackground()).getCreatedFromResId());
        assertFalse(main.getSupportFragmentManager().getFragments().get(1).isHidden());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).isHidden());
        main.findViewById(R.id.threeTab).performClick();
        // Without a login the third tab starts LoginActivity, and the gift icon staying red shows
        // the selection stayed on the second tab.
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(R.drawable.icon_gift_red, shadowOf(gift.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.onBackPressed();
        // The toast says to press once more to exit. Sleeping 2100 ms lets the two-second window
        // lapse, so the next press only starts a new window, and the third press, inside it,
        // finishes.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionsAreAskedOnResume() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // The permission request made during setup holds fine location as its third entry.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[2]);
    }

    @Test
    public void locatedCityIsAdoptedWhenNoneIsSaved() throws Exception {
        LocationClient.setSimulatedLocation(31.2, 121.5);
        Robolectric.buildActivity(MainFrameActivity.class).setup();
        // With no city saved the located city is adopted: the toast names it and the saved city's
        // type becomes 310100.
        waitFor(() -> "自动定位到：上海".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(310100, SharedPrefs.getCity(app).getType());
    }

    @Test
    public void switchCityDialogSavesOrRemembersTheIgnoredCity() throws Exception {
        Address2 beijing = new Address2();
        beijing.setType(110100);
        beijing.setCity("北京");
        SharedPrefs.saveCity(app, beijing);
        LocationClient.setSimulatedLocation(22.5, 114.0);
        Robolectric.buildActivity(MainFrameActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A saved city that differs from the located one brings a dialog asking whether to switch,
        // and its buttons are found by their labels.
        assertNotNull(findText(dialog.getWindow().getDecorView(), "当前选择城市是：北京，是否切换到自动定位到的城市：深圳"));
        findText(dialog.getWindow().getDecorView(), "忽略").performClick();
        // Ignore keeps the saved city and stores the located city's code as the ignored one.
        assertEquals(440300, SharedPrefs.getIgnoreChangeCityCode(app));
        assertEquals(110100, SharedPrefs.getCity(app).getType());

        // Forgets earlier dialogs so the check below sees only those the next activity shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainFrameActivity.class).setup();
        // Same location again: about one second of idling, 50 rounds of 20 ms, passes without a
        // dialog for the ignored city.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNull(ShadowDialog.getLatestDialog());

        LocationClient.setSimulatedLocation(23.1, 113.3);
        Robolectric.buildActivity(MainFrameActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // A newly located city asks again, and Switch saves it as the current city.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "切换").performClick();
        assertEquals(440100, SharedPrefs.getCity(app).getType());
    }

    @Test
    public void webTabsLoadShopPagesForTheSavedCity() throws Exception {
        Address2 hangzhou = new Address2();
        hangzhou.setType(330100);
        hangzhou.setCity("杭州");
        SharedPrefs.saveCity(app, hangzhou);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        WebView cake = (WebView) main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.webview);
        // The first tab's web view loads the cake page with the saved city's type as cityId.
        assertTrue(shadowOf(cake).getLastLoadedUrl().contains("/shop/cake?cityId=330100"));
        main.findViewById(R.id.chooseCity).performClick();
        assertEquals(ChooseCityActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // These labels appear only after the looper has run for a while, so waitFor polls for them
        // instead of reading at once.
        waitFor(() -> findText(main.getWindow().getDecorView(), "鲜花") != null);
        assertNotNull(findText(main.getWindow().getDecorView(), "精选"));
    }

    @Test
    public void mineTabShowsNameScoreAndBadgesAfterPageLogin() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        String token = server.newToken(1001);
        JsBridgeFragment cake = (JsBridgeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Logs in as a page in the web tab would, handing over the uid and a server-issued token
        // as JSON.
        cake.login("{\"uid\":\"1001\",\"tok\":\"" + token + "\"}");
        // Waits until both the score hint and the unpaid count show the expected values, then
        // checks the name, that the unfahuoNum badge is gone and that the login flag is saved.
        waitFor(() -> "有120积分可用".equals(((TextView) main.findViewById(R.id.score_hint)).getText().toString())
                && "1".equals(((TextView) main.findViewById(R.id.unpayNum)).getText().toString()));
        assertEquals("小蛋糕", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.unfahuoNum).getVisibility());
        assertTrue(SharedPrefs.isLoggedIn(app));
    }
}
