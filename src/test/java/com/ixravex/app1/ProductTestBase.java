/*
 * Helpers for the product tests: reaching a product the way the app's own web page does, logging a
 * user in, and reading and tapping views. openFromWebTab goes through the real route: the main
 * frame's first fragment, its WebView client intercepting a custom-scheme product link, and the
 * package manager resolving the intent it starts. login stores a server token and then the user
 * fetched with it, so screens see the user as logged in. started hides the permission requests the
 * main frame records, and every helper that reads intents consumes them from the activity's queue.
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

/** Reaching a product from the start and logging in, for the product tests. */
public abstract class ProductTestBase extends ShopTestBase {

    /** Opens a product the way the cake tab's page link does, and waits for its detail. */
    protected ShopItemDetailActivity openFromWebTab(int itemId, int cityId) throws Exception {
        // A fresh main frame each time, so its only recorded intents are its own permission
        // requests and the product link's intent.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The first fragment is the web tab, whose WebView handles the link.
        WebView web = (WebView) main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.webview);
        // The link carries the item and city as URI-encoded JSON in the intent parameter, plus
        // r=home.
        String link = "birthdayplus://product?intent=" + Uri.encode("{\"itemId\":" + itemId + ",\"cityId\":" + cityId + "}") + "&r=home";
        // Calling the client's shouldOverrideUrlLoading directly stands for the page navigating to
        // the link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Intent intent = started(main);
        // The started intent is resolved through the package manager, which checks the manifest
        // route, and is then made explicit for buildActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ShopItemDetailActivity.class.getName(), target.activityInfo.name);
        intent.setClassName(app, target.activityInfo.name);
        final ShopItemDetailActivity detail = Robolectric.buildActivity(ShopItemDetailActivity.class, intent).setup().get();
        // The mask is hidden and the brief is filled only once the product has loaded, so both
        // together mark a detail ready to use.
        waitFor(() -> detail.findViewById(R.id.rootMask).getVisibility() == View.GONE
                && ((TextView) detail.findViewById(R.id.brief)).getText().length() > 0);
        return detail;
    }

    /** Logs user 1001 in with a server token, as the web page's login does. */
    protected void login() throws Exception {
        // The token comes from the test server for uid 1001 and is saved together with that uid,
        // so later requests are signed as that user.
        SharedPrefs.saveToken(app, server.newToken(1001), "1001");
        // A one-element array, because the anonymous callback can only write into a final
        // reference.
        final boolean[] done = {false};
        StoreApi.getUser("1001", new Callback<LoginResult>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onItem(int position, LoginResult result) {
                // The user info is saved before the flag is set, so when waitFor returns the app
                // already sees the logged-in user.
                SharedPrefs.saveUserInfo(app, result.getUser());
                done[0] = true;
            }

            @Override
            public void onResult(ApiException e) {
            }
        });
        waitFor(() -> done[0]);
    }

    /**
     * The id must belong to a TextView on the activity, or the cast or the getText call fails.
     */
    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets animations and layout run, then taps the view that shows the text. */
    protected static void tap(View root, String text) {
        // Idling 500 ms lets pending animations and layout run, so views that are shown after a
        // delay can be found.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View view = findText(root, text);
        // The missing text is used as the assertion message, so a failure names what was not
        // found.
        assertNotNull(text, view);
        view.performClick();
    }

    /** The next activity the app started, past the runtime permission requests of the main frame. */
    protected static Intent started(android.app.Activity activity) {
        // Each call takes intents off the activity's queue, so repeated calls return later
        // intents, and null once none are left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
