/*
 * Lets the user set or change a password. When the intent's passwordStatus extra is true, the
 * old-password field is shown and checked against a hash stored in SharedPrefs; otherwise it is
 * hidden and only a new password is asked for. submitPassword checks the fields in order, then the
 * network, then sends the new password through StoreApi.changePassword. On success it stores the
 * new password's hash locally and closes. The field references and the stored hash are read in
 * onResume, so submitPassword relies on onResume having run first.
 */
package com.ixravex.app1.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.analytics.agent.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.SharedPrefs;

public class ChangePasswordActivity extends BaseActivity {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    /**
     * Set once from the intent in onCreate; it picks both the validation path and the success
     * toast.
     */
    private boolean isChangePassword;
    /**
     * Decimal text of String.hashCode of the password, loaded from SharedPrefs in onResume.
     */
    String oldPasswordHash;
    String pageName="ChangePasswordActivity";

    private void submitPassword() {

        if (isChangePassword) {
            if (TextUtils.isEmpty(oldPasswordInput.getText().toString().trim())) {
                showToast("请输入旧密码");
                oldPasswordInput.requestFocus();
                return;
            }
            // Compares the string form of the trimmed input's hashCode with the stored text: "abc"
            // gives 97*961 + 98*31 + 99 = 96354, so a stored "96354" matches.
            if (!oldPasswordHash.equals(""+oldPasswordInput.getText().toString().trim().hashCode())) {
                showToast("输入的旧密码不正确，请重新输入");
                oldPasswordInput.setText("");
                oldPasswordInput.requestFocus();
                return;
            }
        }
        if (TextUtils.isEmpty(newPasswordInput.getText().toString().trim())) {
            showToast("请输入新密码");
            newPasswordInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim())) {
            showToast("请再次输入新密码");
            confirmPasswordInput.requestFocus();
            return;
        }
        // Both fields are compared after trimming, so surrounding spaces don't affect the match.
        if (!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
            showToast("两次输入的新密码不一样，请检查一下");
            return;
        }
        if (!StoreApi.isNetworkAvailable(getApplicationContext())) {
            showToast("网络连接有问题，请检查网络设置后重试");
            return;
        }

        // onFinish shows the progress dialog, and onItem or onResult dismisses it and reports the
        // outcome.
        StoreApi.changePassword(newPasswordInput.getText().toString(), new Callback<KeyValueResult>() {
            @Override
            public void onItem(int index, KeyValueResult item) {
                dismissProgress();
                showToast(isChangePassword?"修改密码成功!请记住新密码":"密码设置成功！");
                // This stored hash is what the old-password check compares against on the next
                // change.
                SharedPrefs.setPassword(getApplicationContext(),""+newPasswordInput.getText().toString().trim().hashCode());
                finish();
            }

            @Override
            public void onResult(ApiException ex) {
                // On failure the screen stays open with the server's message so the user can try
                // again.
                dismissProgress();
                showToast(ex.getMessage());
            }

            @Override
            public void onFinish() {
                showProgress("请稍候...");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword_layout);
        isChangePassword = getIntent().getBooleanExtra("passwordStatus", false);
        findViewById(R.id.homeBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(pageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(pageName);
        oldPasswordInput = (EditText) findViewById(R.id.change_old);
        oldPasswordInput.requestFocus();
        newPasswordInput = (EditText) findViewById(R.id.change_code);
        confirmPasswordInput = (EditText) findViewById(R.id.change_code_re);
        if (isChangePassword) {
            oldPasswordInput.setVisibility(View.VISIBLE);
        } else {
            oldPasswordInput.setVisibility(View.GONE);
        }
        // Reading the hash on each resume picks up a value stored while this screen was paused.
        oldPasswordHash = SharedPrefs.getPassword(getApplicationContext());
    }
}
