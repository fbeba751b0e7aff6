/*
 * Gives screens that host support fragments short toasts, one tracked progress dialog and the
 * app-wide login check.
 */
package com.ixravex.app1.Activity;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixravex.app1.util.DialogHelper;

/**
 * BaseActivity's toast and progress helpers for screens that host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private Dialog progressDialog;

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any dialog still showing is dismissed first, so progressDialog only ever refers to the
     * latest one.
     */
    public void showProgress(String message) {
        if (progressDialog != null) {
            dismissProgress();
        }
        progressDialog = DialogHelper.createProgressDialog(this, message);
        progressDialog.show();
    }

    /**
     * The field is cleared only after dismiss() returns; an exception from dismiss() is swallowed.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ignored) {
            }
        }
    }

    public boolean isLoggedIn() {
        return MyApplication.getInstance().isLoggedIn();
    }
}
