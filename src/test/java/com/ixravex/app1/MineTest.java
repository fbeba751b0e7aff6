/*
 * Robolectric tests walk the mine tab's screens against the test server. They cover coupons listed
 * by status, exchanging a code and using a coupon, and a coupons link opened while logged out.
 * They also cover favourite products and guides, and browse history. Most tests log in through the
 * cake page's login bridge with mineTab. They then tap an entry with open, which checks and builds
 * the screen that entry started, and find rows by their text with row. Products are favourited or
 * viewed through viewProduct first, so the lists have entries to show.
 */
package com.ixravex.app1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixravex.app1.Activity.BrowseHistoryActivity;
import com.ixravex.app1.Activity.CouponsActivity;
import com.ixravex.app1.Activity.LoginActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.MyFavouriteActivity;
import com.ixravex.app1.Activity.ShopItemDetailActivity;
import com.ixravex.app1.Fragment.CouponFragment;
import com.ixravex.app1.Fragment.JsBridgeFragment;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's lists: coupons, favourites and browse history. */
public class MineTest extends ShopTestBase {

    /** The main screen on its mine tab after the user logged in through the shop page. */
    private MainFrameActivity mineTab() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        JsBridgeFragment cake = (JsBridgeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The JSON has the shape the page's bridge sends: the uid as text and a token the server
        // issued for 1001.
        cake.login("{\"uid\":\"1001\",\"tok\":\"" + server.newToken(1001) + "\"}");
        // The name appears only after login has fetched the user, so waiting for it means the
        // login finished.
        waitFor(() -> "小蛋糕".equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
        return main;
    }

    /** Taps a mine tab entry and returns the controller of the screen it starts. */
    private <T extends Activity> ActivityController<T> open(Activity from, int entry, Class<T> screen) {
        from.findViewById(entry).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume. The controller is returned so a test can drive
        // later lifecycle steps such as pause and resume.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The list page of the coupons of one status (0 unused, 1 used, 2 expired), once shown. */
    private static View couponPage(CouponsActivity coupons, int status) {
        for (Fragment page : coupons.getSupportFragmentManager().getFragments()) {
            // Each CouponFragment gets its status through the type argument. The method returns
            // null until a page of that status exists.
            if (page instanceof CouponFragment && page.getArguments().getInt("type") == status) {
                return page.getView();
            }
        }
        return null;
    }

    private static Dialog exchange(CouponsActivity coupons, String code) {
        coupons.findViewById(R.id.exchange).performClick();
        // The code goes into the input field of the newest dialog, and ok submits it. The dialog
        // is returned so the caller can check whether it closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(code);
        dialog.findViewById(R.id.ok).performClick();
        return dialog;
    }

    @Test
    public void couponsListByStatusExchangeACodeAndUseOne() throws Exception {
        ActivityController<CouponsActivity> controller = open(mineTab(), R.id.couponLayout, CouponsActivity.class);
        CouponsActivity coupons = controller.get();
        // The unused page shows 新人礼券 but not 生日券.
        waitFor(() -> findText(couponPage(coupons, 0), "新人礼券") != null);
        assertNull(findText(couponPage(coupons, 0), "生日券"));
        // Switching to the expired tab shows 春节券 with the expired label.
        findText(coupons.findViewById(R.id.indicator), "已过期").performClick();
        waitFor(() -> findText(couponPage(coupons, 2), "春节券") != null);
        assertNotNull(findText(couponPage(coupons, 2), "已过期"));

        Dialog dialog = exchange(coupons, "welcome10");
        waitFor(() -> "恭喜您，兑换优惠券成功！下单时直接点击优惠券使用即可！".equals(ShadowToast.getTextOfLatestToast()));
        // A successful exchange closes the dialog.
        assertFalse(dialog.isShowing());
        // The new coupon is only checked for after the screen has been paused and resumed.
        controller.pause().resume();
        waitFor(() -> findText(couponPage(coupons, 0), "新客立减券") != null);

        // checkActivities(true) makes Robolectric reject any started activity that is missing from
        // the manifest, so the start below is checked as well.
        shadowOf(app).checkActivities(true);
        findText(couponPage(coupons, 0), "立即使用").performClick();
        Intent main = shadowOf(coupons).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), main.getComponent().getClassName());
        // Using a coupon goes home to tab position 0.
        assertEquals(0, main.getIntExtra("position", -1));
    }

    @Test
    public void unknownOrBlankCodeKeepsTheDialogWithTheReason() throws Exception {
        CouponsActivity coupons = open(mineTab(), R.id.couponLayout, CouponsActivity.class).get();
        // A code of one space already counts as empty, and the toast appears without waiting for
        // the server.
        Dialog dialog = exchange(coupons, " ");
        assertEquals("兑换码为空", ShadowToast.getTextOfLatestToast());
        dialog.cancel();
        dialog = exchange(coupons, "NOSUCHCODE");
        // The server rejects an unknown code, and the dialog stays open for another try.
        waitFor(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void couponsLinkWhileLoggedOutAsksLoginThenListsOrCloses() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cakecake://coupons?r=banner"));
        // While logged out, the screen shows a toast and starts LoginActivity before listing
        // anything.
        CouponsActivity refused = Robolectric.buildActivity(CouponsActivity.class, link).setup().get();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(refused).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled login closes the coupons screen.
        shadowOf(refused).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, link).setup().get();
        // The token is stored before the login result arrives, so the screen reloads as user 1001.
        SharedPrefs.saveToken(app, server.newToken(1001), "1001");
        shadowOf(coupons).receiveResult(shadowOf(coupons).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> findText(couponPage(coupons, 0), "新人礼券") != null);
        // Here CAKE20 adds 蛋糕专享券 to the unused page without any pause and resume.
        exchange(coupons, "CAKE20");
        waitFor(() -> findText(couponPage(coupons, 0), "蛋糕专享券") != null);
    }

    /** Shows a product's detail page, as a product row or link opens it, until it has loaded. */
    private ShopItemDetailActivity viewProduct(int itemId) throws Exception {
        Intent intent = new Intent(app, ShopItemDetailActivity.class).putExtra("itemId", itemId).putExtra("cityId", 110100);
        ShopItemDetailActivity detail = Robolectric.buildActivity(ShopItemDetailActivity.class, intent).setup().get();
        // rootMask covers the page until its data has loaded.
        waitFor(() -> detail.findViewById(R.id.rootMask).getVisibility() == View.GONE);
        return detail;
    }

    private static void saveBeijing() {
        Address2 beijing = new Address2();
        beijing.setType(110100);
        beijing.setCity("北京");
        // The method is static, so it takes the application from RuntimeEnvironment. 110100
        // matches the cityId that viewProduct sends.
        SharedPrefs.saveCity(RuntimeEnvironment.getApplication(), beijing);
    }

    /** The row of a list or grid that shows the text: the nearest clickable view around it. */
    private static View row(View root, String text) {
        View view = findText(root, text);
        // Climbs from the text to the first ancestor with a click listener; returns null when the
        // text is not shown.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void productFavouritedOnItsPageIsListedOpensAndDeletes() throws Exception {
        saveBeijing();
        MainFrameActivity main = mineTab();
        for (int itemId : new int[] {102, 201}) {
            ShopItemDetailActivity detail = viewProduct(itemId);
            detail.findViewById(R.id.heartLayout).performClick();
            waitFor(() -> "恭喜，收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toast stops the next product's wait from passing on the previous
            // success toast.
            ShadowToast.reset();
        }
        MyFavouriteActivity favourites = open(main, R.id.favourLayout, MyFavouriteActivity.class).get();
        // The first fragment is the product favourites page.
        View gifts = favourites.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> row(gifts, "草莓慕斯") != null && row(gifts, "红玫瑰花束") != null);
        row(gifts, "草莓慕斯").performClick();
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        assertEquals(ShopItemDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(102, opened.getIntExtra("itemId", 0));

        // In edit mode a row tap selects the row for deletion instead of opening it.
        favourites.findViewById(R.id.edit).performClick();
        row(gifts, "草莓慕斯").performClick();
        favourites.findViewById(R.id.delete).performClick();
        // Runs pending main-thread work so the list has been redrawn before the check.
        ShadowLooper.idleMainLooper();
        assertNull(findText(gifts, "草莓慕斯"));
        // A freshly opened list still lacks the product, so the delete was stored, not only
        // hidden.
        MyFavouriteActivity again = open(main, R.id.favourLayout, MyFavouriteActivity.class).get();
        View giftsAgain = again.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> row(giftsAgain, "红玫瑰花束") != null);
        assertNull(findText(giftsAgain, "草莓慕斯"));
    }

    @Test
    public void savedGuidesOpenTheirPageAndDeleteOnceTheServerAgrees() throws Exception {
        saveBeijing();
        MyFavouriteActivity favourites = open(mineTab(), R.id.favourLayout, MyFavouriteActivity.class).get();
        findText(favourites.findViewById(R.id.indicator), "收藏的攻略").performClick();
        // The second fragment holds the saved guides, shown once its tab has been tapped.
        View guides = favourites.getSupportFragmentManager().getFragments().get(1).getView();
        waitFor(() -> row(guides, "送花的讲究") != null && row(guides, "生日蛋糕怎么选") != null);
        row(guides, "送花的讲究").performClick();
        Intent page = shadowOf(favourites).getNextStartedActivity();
        // A guide opens its page through the url extra.
        assertEquals("http://127.0.0.1/strategy/702", page.getStringExtra("url"));

        favourites.findViewById(R.id.edit).performClick();
        // Lets edit mode take effect before the row tap selects the guide.
        ShadowLooper.idleMainLooper();
        row(guides, "送花的讲究").performClick();
        favourites.findViewById(R.id.delete).performClick();
        // A guide leaves the list only after the server's answer, so the test waits here instead
        // of idling the looper.
        waitFor(() -> findText(guides, "送花的讲究") == null);
        assertNotNull(findText(guides, "生日蛋糕怎么选"));
    }

    @Test
    public void historyListsViewedProductsOpensDeletesAndClears() throws Exception {
        // The products are viewed before logging in, and they still appear in the history.
        viewProduct(101);
        viewProduct(201);
        BrowseHistoryActivity history = open(mineTab(), R.id.historyLayout, BrowseHistoryActivity.class).get();
        ShadowLooper.idleMainLooper();
        View grid = history.findViewById(R.id.gv);
        row(grid, "黑森林蛋糕").performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(ShopItemDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("itemId", 0));

        // A long press asks before deleting that one entry. Confirming removes it and leaves the
        // other.
        row(grid, "红玫瑰花束").performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(findText(confirm.getWindow().getDecorView(), "删除此浏览记录？"));
        findText(confirm.getWindow().getDecorView(), "删除").performClick();
        ShadowLooper.idleMainLooper();
        assertNull(findText(grid, "红玫瑰花束"));
        assertNotNull(findText(grid, "黑森林蛋糕"));

        // The action hides the grid, and noResult then takes its place as the way back home.
        history.findViewById(R.id.action).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        // noResult goes home to tab 0 and finishes the history screen. The stored history is left
        // empty.
        history.findViewById(R.id.noResult).performClick();
        Intent home = shadowOf(history).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("position", -1));
        assertTrue(history.isFinishing());
        assertEquals("", SharedPrefs.getHistory(app));
    }
}
