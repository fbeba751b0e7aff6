/*
 * Base activity giving subclasses helpers for a short toast, a progress dialog, a network check, a
 * login check and the screen width. It also reports each resume and pause to the analytics agent.
 * showProgress and dismissProgress share the one progressDialog field, so only the latest dialog
 * made here is tracked.
 */
package com.ixravex.app1.Activity;

import com.analytics.agent.Analytics;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.stat.StatApi;

public class BaseActivity extends Activity {

    private Dialog progressDialog;

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(String message) {
        // An existing dialog is dismissed first so it isn't left on screen once the field is
        // overwritten.
        if (progressDialog != null) {
            dismissProgress();
        }
        progressDialog = DialogHelper.createProgressDialog(this, message);
        progressDialog.show();
    }

    public boolean isNetworkAvailable() {
        return StoreApi.isNetworkAvailable(getApplicationContext());
    }

    public void showDefaultProgress() {
        showProgress("");
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            try {
                // If dismiss throws, the exception is swallowed and the field keeps its reference,
                // because the null assignment comes after the call.
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ignored) {
            }
        }
    }

    public boolean isStorageReady() {
        // Returns the stored logged-in flag from SharedPrefs.
        return SharedPrefs.isLoggedIn(getApplicationContext());
    }

    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Width of the default display in pixels, e.g. 1080 on a 1080-wide screen;
        // BrowseHistoryActivity uses it to size grid cells.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        // Resume is reported to StatApi with the application object as well as to the analytics
        // agent.
        StatApi.onResume(getApplication());
    }

}
