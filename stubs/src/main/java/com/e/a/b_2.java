// Stand-in for a hosted analytics agent (not available), under its obfuscated name: the same
// agent as com.analytics.agent.Analytics. Nothing is recorded or sent.
package com.e.a;

import android.content.Context;

import java.util.Map;

public class b_2 {

    // onPause(Context)
    public static void a(Context context) {
    }

    // onResume(Context)
    public static void b(Context context) {
    }

    // onPageStart(String)
    public static void a(String pageName) {
    }

    // onPageEnd(String)
    public static void b(String pageName) {
    }

    // onEvent(Context, String)
    public static void a(Context context, String eventId) {
    }

    // onEvent(Context, String, String label)
    public static void a(Context context, String eventId, String label) {
    }

    // onEvent(Context, String, Map attributes)
    public static void a(Context context, String eventId, Map<String, String> attributes) {
    }

    // automatic activity-duration tracking on/off
    public static void a(boolean enabled) {
    }

    // signed-in flag
    public static void c(boolean loggedIn) {
    }
}
