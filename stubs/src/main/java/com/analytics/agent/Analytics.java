// Stand-in for a hosted analytics agent (not available): page, session and event tracking.
// Nothing is recorded or sent. The app names this one agent under several classes
// (com.analytics.*, com.stats.*, com.tracking.*); they all extend this class, which holds
// every readable-named member that one of them is called with.
package com.analytics.agent;

import android.content.Context;

import java.util.Map;

public class Analytics {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void pageStart(String pageName) {
    }

    public static void pageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void trackEvent(Context context, String eventId, String label) {
    }

    public static void logEvent(Context context, String eventId, String label) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setActivityTracking(boolean enabled) {
    }

    public static void setActivityDurationTrack(boolean enabled) {
    }

    public static void setLoggedIn(boolean loggedIn) {
    }

    public static void onUserSignIn(String userId) {
    }
}
