/*
 * Robolectric tests for the product detail screen, always reached through openFromWebTab as the
 * web tab's product link would reach it. They cover the shown fields and the browsing history kept
 * in SharedPrefs, the image pager and picture detail, and choosing an option and quantity for the
 * order form. Favourites, sharing, the restock reminder and the presale price calendar are tested
 * as well. Tests that change server state, such as favourites or the reminder, check it by opening
 * a fresh detail activity, which must reload it from the server.
 */
package com.ixravex.app1;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixravex.app1.Activity.CompleteOrderActivity;
import com.ixravex.app1.Activity.GalleryActivity;
import com.ixravex.app1.Activity.LoginActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.PriceCalendarActivity;
import com.ixravex.app1.Activity.ShopItemDetailActivity;
import com.ixravex.app1.Activity.ShopItemDetailImgActivity;
import com.ixravex.app1.View.LoadMoreViewPager;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.LoginResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product detail: reached from a web tab's product link; options, buy, favourite, share, reminder, history. */
public class ProductTest extends ProductTestBase {

    @Test
    public void productLinkShowsDetailAndRecordsHistory() throws Exception {
        // Product 101's name is shown with its tag, and its price as the lowest-highest range over
        // its options.
        ShopItemDetailActivity detail = openFromWebTab(101, 110100);
        assertEquals("热卖 黑森林蛋糕", text(detail, R.id.name));
        assertEquals("198-398", text(detail, R.id.price));
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.recommends)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recommends)).getAdapter().getItemCount());
        // History is a JSON array string in SharedPrefs, with this product's id and plain name at
        // index 0.
        JSONArray history = new JSONArray(SharedPrefs.getHistory(app));
        assertEquals(101, history.getJSONObject(0).getInt("goodsId"));
        assertEquals("黑森林蛋糕", history.getJSONObject(0).getString("name"));
        // The option form stays hidden until the price area is tapped, and it is then shown
        // asynchronously.
        assertEquals(View.GONE, detail.findViewById(R.id.form).getVisibility());
        detail.findViewById(R.id.priceTopLayout).performClick();
        waitFor(() -> detail.findViewById(R.id.form).getVisibility() == View.VISIBLE);
    }

    @Test
    public void imagesPastTheLastOpenPictureDetail() throws Exception {
        ShopItemDetailActivity detail = openFromWebTab(101, 110100);
        // The pager shows 4 pages. Moving to the last one, index 3, is what starts the picture
        // detail screen.
        LoadMoreViewPager pager = (LoadMoreViewPager) detail.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        Intent intent = started(detail);
        assertEquals(ShopItemDetailImgActivity.class.getName(), intent.getComponent().getClassName());
        // The picture detail receives the product's image text as the "img" extra.
        assertTrue(intent.getStringExtra("img").contains("德式黑森林"));
        ShopItemDetailImgActivity img = Robolectric.buildActivity(ShopItemDetailImgActivity.class, intent).setup().get();
        WebView web = (WebView) img.findViewById(R.id.pics);
        // The screen loads a bundled HTML page first.
        assertEquals("file:///android_asset/www/cakeMain.html", shadowOf(web).getLastLoadedUrl());
        // Only after the page has finished loading does the activity push its data in, as a
        // javascript: URL, so the page script exists when the data arrives.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/www/cakeMain.html");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:data={"));
    }

    @Test
    public void chosenOptionAndQuantityGoToOrderForm() throws Exception {
        ShopItemDetailActivity detail = openFromWebTab(101, 110100);
        detail.findViewById(R.id.buy).performClick();
        View chooser = detail.findViewById(R.id.chooseLayout);
        // An option with no stock is refused with a toast and not selected.
        tap(chooser, "3磅");
        assertEquals("没有库存啦", ShadowToast.getTextOfLatestToast());
        tap(chooser, "2磅");
        // Picking the 2-pound option switches the shown price to that option's 298.
        assertEquals("￥298", text(detail, R.id.cPrice));
        // The quantity ends at 3, and the last of the three taps only shows the per-option limit
        // toast.
        for (int i = 0; i < 3; i++) {
            detail.findViewById(R.id.addNum).performClick();
        }
        assertEquals("超过了此规格最大购买限度", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(detail, R.id.showNum));
        detail.findViewById(R.id.order).performClick();
        Intent intent = started(detail);
        assertEquals(CompleteOrderActivity.class.getName(), intent.getComponent().getClassName());
        // unitId joins the product id and the option number, and unitName keeps a leading space.
        assertEquals("101-2", intent.getStringExtra("unitId"));
        assertEquals(298, intent.getDoubleExtra("unitPrice", 0), 0);
        assertEquals(3, intent.getIntExtra("amount", 0));
        assertEquals(" 2磅", intent.getStringExtra("unitName"));
        assertEquals(101, intent.getIntExtra("goodsId", 0));
    }

    @Test
    public void favouriteAsksLoginThenTogglesOnTheServer() throws Exception {
        ShopItemDetailActivity detail = openFromWebTab(101, 110100);
        // Favouriting while logged out starts the login screen instead of calling the server.
        detail.findViewById(R.id.heartLayout).performClick();
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
        login();
        ShopItemDetailActivity again = openFromWebTab(101, 110100);
        again.findViewById(R.id.heartLayout).performClick();
        waitFor(() -> "恭喜，收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's answer, the heart's background is the full-heart drawable.
        assertEquals(R.drawable.detail_heart_full, shadowOf(again.findViewById(R.id.heart).getBackground()).getCreatedFromResId());
        // A third detail activity must show the heart filled from what the server reports.
        ShopItemDetailActivity third = openFromWebTab(101, 110100);
        waitFor(() -> shadowOf(third.findViewById(R.id.heart).getBackground()).getCreatedFromResId() == R.drawable.detail_heart_full);
        again.findViewById(R.id.heartLayout).performClick();
        waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        // finish() puts the state in the result. Because the extra's default is true, reading
        // false shows that the activity wrote it.
        again.finish();
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("isFavor", true));
    }

    @Test
    public void shareSendsNameBriefAndLink() throws Exception {
        ShopItemDetailActivity detail = openFromWebTab(101, 110100);
        detail.findViewById(R.id.shareLayout).performClick();
        final Intent[] sent = {null};
        // Other intents may be recorded before the share chooser, so each poll consumes the next
        // one and keeps only an ACTION_SEND intent.
        waitFor(() -> {
            Intent next = started(detail);
            sent[0] = next != null && Intent.ACTION_SEND.equals(next.getAction()) ? next : sent[0];
            return sent[0] != null;
        });
        Intent intent = sent[0];
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The shared text joins the name, a space, the brief and the product link, with no
        // separator before the link.
        assertEquals("黑森林蛋糕 樱桃与黑巧克力http://127.0.0.1/m/product/101", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void soldOutProductSetsRestockReminderAfterLogin() throws Exception {
        // Product 202 is sold out, so the buy button offers a restock reminder instead.
        ShopItemDetailActivity detail = openFromWebTab(202, 110100);
        assertEquals("已售罄，到货提醒我", text(detail, R.id.buy));
        detail.findViewById(R.id.buy).performClick();
        Intent intent = started(detail);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        login();
        // Handing the login intent back with RESULT_OK stands for a completed login, after which
        // the activity reloads the reminder state.
        shadowOf(detail).receiveResult(intent, android.app.Activity.RESULT_OK, new Intent());
        detail.findViewById(R.id.buy).performClick();
        // The reminder state reloaded after the login may answer before or after the reminder is
        // set and rewrite the button's text; setting it is what turns the button off.
        waitFor(() -> !detail.findViewById(R.id.buy).isClickable());
        // A new detail activity reads the reminder from the server, and its button shows that it
        // is set.
        ShopItemDetailActivity again = openFromWebTab(202, 110100);
        waitFor(() -> "提醒成功".equals(text(again, R.id.buy)));
    }

    @Test
    public void presaleDayOrdersWithItsDate() throws Exception {
        // Product 103 is sold for presale days and is ordered through the price calendar.
        ShopItemDetailActivity detail = openFromWebTab(103, 110100);
        detail.findViewById(R.id.calendarLayout).performClick();
        Intent intent = started(detail);
        assertEquals(PriceCalendarActivity.class.getName(), intent.getComponent().getClassName());
        PriceCalendarActivity calendar = Robolectric.buildActivity(PriceCalendarActivity.class, intent).setup().get();
        waitFor(() -> findText(calendar.findViewById(R.id.container), "￥178") != null);
        View cell = findText(calendar.findViewById(R.id.container), "￥178");
        // The text view sits inside the day cell, so the search climbs to the list's direct child,
        // which is the view that takes item clicks.
        while (!(cell.getParent() instanceof AbsListView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // The chosen day's hint shows the subsidy on that day's price.
        assertEquals("已补贴40.0元", text(calendar, R.id.cPriceHintCalendar));
        calendar.findViewById(R.id.orderCalendar).performClick();
        Intent order = started(calendar);
        assertEquals(CompleteOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("103-1", order.getStringExtra("unitId"));
        // Calendar.getInstance uses the default time zone, the same clock the app's dates are
        // built from here. The Locale.US format keeps the digits ASCII.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 3);
        String first = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(day.getTime());
        // The "r" extra is the first presale day, 3 days from today.
        assertEquals(first, order.getStringExtra("r"));
        // The first ￥178 day is the sixth presale day, past the next days that other goods are sent on.
        day.add(java.util.Calendar.DAY_OF_MONTH, 5);
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(day.getTime()), order.getStringExtra("timeValue"));
        CompleteOrderActivity form = Robolectric.buildActivity(CompleteOrderActivity.class, order).setup().get();
        // Calendar.MONTH counts from 0, hence the +1. The label is matched as a prefix that ends
        // in a space after 日.
        String picked = (day.get(java.util.Calendar.MONTH) + 1) + "月" + day.get(java.util.Calendar.DAY_OF_MONTH) + "日 ";
        waitFor(() -> ((TextView) form.findViewById(R.id.tv_date)).getText().toString().startsWith(picked));
        // The picked day's ￥178 less the online-pay discount of 5, no address picked yet.
        waitFor(() -> "￥173.00".equals(text(form, R.id.tv_amount)));
    }
}
