/*
 * Base fragment with shared helpers for its subclasses: short toasts, and login and network checks
 * through the application singleton. It also keeps one loading dialog in a field, so each new
 * dialog replaces the one before it.
 */
package com.ixravex.app1.Fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.DialogHelper;

public class BaseFragment extends Fragment {

    /**
     * Holds the dialog currently shown, or null; dismissLoadingDialog sets it back to null.
     */
    private Dialog loadingDialog;

    protected void showToast( String text ) {
        if (getActivity() != null) {
            Toast toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public boolean isLoggedIn() {
        MyApplication application = MyApplication.getInstance();
        return application.isLoggedIn();
    }

    public void showLoadingDialog(String message)
    {
        // Dismisses any earlier dialog first so only one is tracked; nothing is shown when the
        // fragment is detached.
        dismissLoadingDialog();
        if (getActivity() == null) {
            return;
        }
        loadingDialog = DialogHelper.createProgressDialog( getActivity(), message );
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {
            }
        }
    }
    public boolean isNetworkAvailable()
    {
        return StoreApi.isNetworkAvailable(MyApplication.getInstance().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
