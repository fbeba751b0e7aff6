/*
 * Gives each Robolectric test a running ShopServer and a way to wait for the app's network
 * traffic. startServer passes 0 to ShopServer.start, points StoreApi at the server's base URL and
 * hooks a listener into the RequestManager queue, and stopServer undoes these in reverse order.
 * The listener keeps requestsInFlight, which waitForAnswers polls through waitFor while the main
 * looper is driven. findText searches a view tree for tests that locate widgets by their label.
 */
package com.ixravex.app1;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ixravex.app1.manager.RequestManager;
import com.ixravex.app1.parser.StoreApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import shopserver.ShopServer;

import static org.junit.Assert.fail;

/** Starts the shop API replacement on loopback for each test and points StoreApi at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected ShopServer server;
    protected Application app;
    /**
     * Queued requests minus finished ones, so it is back at 0 once every request queued since
     * startServer has finished.
     */
    private final AtomicInteger requestsInFlight = new AtomicInteger();
    private final RequestQueue.RequestEventListener requestEvents = new RequestQueue.RequestEventListener() {
        @Override
        public void onRequestEvent(Request<?> request, int event) {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                requestsInFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                requestsInFlight.decrementAndGet();
            }
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new ShopServer().start(0);
        StoreApi.setBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        RequestManager.getInstance().getRequestQueue().addRequestEventListener(requestEvents);
    }

    @After
    public void stopServer() {
        // Pending requests are cancelled before the listener is removed and the server stops, so
        // none is left waiting on a stopped server.
        StoreApi.cancelAll();
        RequestManager.getInstance().getRequestQueue().removeRequestEventListener(requestEvents);
        server.stop();
    }

    /** The first view under root that shows the text, or null. */
    protected static View findText(View root, String text) {
        // Depth first and pre-order: a view is tested before its children, the children go in
        // index order, and the text must match exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until every request the app sent has been answered. */
    protected void waitForAnswers() throws Exception {
        waitFor(() -> requestsInFlight.get() == 0);
    }

    /** Runs the main looper until the condition holds, as the app waits for the server. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. Each round first idles the main looper so callbacks posted there
        // run before the check, then sleeps 20 ms for work on other threads, giving at most about
        // 500 rounds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
