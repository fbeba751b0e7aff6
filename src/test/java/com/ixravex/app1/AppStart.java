/*
 * Runs the launch path under Robolectric and prints what each step shows, asserting nothing.
 * SplashActivity starts from a launcher intent and the main looper is idled so its dialog appears.
 * The confirm button is tapped and the clock advanced, and the intent the splash then started is
 * used to build MainFrameActivity. Once that screen's loading has had time to finish, its visible
 * view tree is printed.
 */
package com.ixravex.app1;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the launcher activity under Robolectric against the shop API
 * replacement, going through the privacy dialog to the main screen and printing what it shows.
 * Not one of the tests: surefire runs it only when named with -Dtest=AppStart.
 */
public class AppStart extends ShopTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("shop API replacement: " + server.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // Runs the tasks the splash posted to the main looper, so its dialog exists before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("privacy dialog: " + ((TextView) dialog.findViewById(R.id.splash_tip)).getText());
        System.out.println("tap: " + ((TextView) dialog.findViewById(R.id.btn_confirm)).getText());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Moves the main looper's clock 1400 ms ahead so that work the tap posted with a delay up
        // to that long runs; until then getNextStartedActivity below may still be null.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("opens: " + next.getComponent().getShortClassName());
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();
        // About two seconds of looper idling mixed with real 20 ms sleeps, so results produced off
        // the main thread are posted back and handled before the tree is printed.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        System.out.println("main screen shows:");
        print(main.getWindow().getDecorView(), "  ");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Depth-first walk with one fixed indent. A view that isn't VISIBLE is skipped together with
     * all its children, a WebView prints its last loaded URL, and a TextView prints only non-empty
     * text.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
