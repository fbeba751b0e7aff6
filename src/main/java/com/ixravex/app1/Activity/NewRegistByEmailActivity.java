/*
 * Checks an e-mail and password form, then registers the account through StoreApi.registerByEmail
 * and saves the new session on the device. When a social account id came in with the intent, it is
 * then bound through StoreApi.connectSns before the screen closes. Both requests share one
 * progress dialog: onFinish shows it, and onItem or onResult dismisses it. A failed registration
 * keeps the form open so the user can try again.
 */
package com.ixravex.app1.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixravex.app1.R;
import com.ixravex.app1.manager.RequestManager;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.model.RegisterResult;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.BroadcastHelper;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

/**
 * Registration with an e-mail address and a password (for users whose phone is not a mainland
 * number). Extras "snsType", "id" and "token" carry a social account to bind to the new account
 * once it exists. On success the session is saved and RESULT_OK goes back to the caller.
 */
public class NewRegistByEmailActivity extends BaseActivity {

    private EditText emailEt;
    private EditText passwordEt;
    private EditText passwordAgainEt;
    /**
     * Social platform type from extra "snsType", 0 when absent; it is read, together with snsId
     * and snsToken, only by bindSns.
     */
    private int snsType;
    private String snsId;
    private String snsToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_regist_by_email);
        snsType = getIntent().getIntExtra("snsType", 0);
        snsId = getIntent().getStringExtra("id");
        snsToken = getIntent().getStringExtra("token");
        emailEt = (EditText) findViewById(R.id.email);
        passwordEt = (EditText) findViewById(R.id.password);
        passwordAgainEt = (EditText) findViewById(R.id.passwordAgain);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, focusing the field concerned: blank
     * e-mail, bad e-mail format, blank password, mismatched repeat, then no network. Inputs are
     * trimmed first, so a password of only spaces counts as blank.
     */
    private void submit() {
        String email = emailEt.getText().toString().trim();
        String psw = passwordEt.getText().toString().trim();
        String again = passwordAgainEt.getText().toString().trim();
        if (StringUtils.isBlank(email)) {
            showToast("请输入邮箱");
            emailEt.requestFocus();
            return;
        }
        if (!StringUtils.isEmail(email)) {
            showToast("您输入的邮箱格式不对");
            emailEt.requestFocus();
            return;
        }
        if (StringUtils.isBlank(psw)) {
            showToast("请输入密码");
            passwordEt.requestFocus();
            return;
        }
        // The trimmed strings are compared, so "abc" and " abc " count as the same password.
        if (!psw.equals(again)) {
            showToast("两次输入的密码不一样，请检查一下");
            passwordAgainEt.requestFocus();
            return;
        }
        if (!isNetworkAvailable()) {
            showToast("请检查您的网络连接!");
            return;
        }
        register(email, psw);
    }

    private void register(final String email, final String psw) {
        StoreApi.registerByEmail(email, psw, new Callback<RegisterResult>() {
            @Override
            public void onItem(int commandId, RegisterResult item) {
                dismissProgress();
                LoginInfo info = new LoginInfo();
                info.setToken(item.getToken());
                // unionId holds the decimal string of the trimmed password's String.hashCode(),
                // the same form NewSetPasswordActivity stores.
                info.setUnionId(String.valueOf(psw.hashCode()));
                // The e-mail is kept in openId; loginType 0 marks it as not yet verified.
                info.setOpenId(email);
                info.setLoginType(0);
                info.setSuccess(true);
                SharedPrefs.saveUserInfo(getApplicationContext(), info);
                // saveUserInfo stores the uid from LoginInfo.getType(); the server's uid replaces it.
                SharedPrefs.saveToken(getApplicationContext(), item.getToken(), item.getId());
                // Called after the new token is saved, as AccountManagerActivity.logout calls it
                // after clearing the session.
                RequestManager.getInstance().refreshAuthHeader();
                BroadcastHelper.sendGiftLogBroadcast(NewRegistByEmailActivity.this);
                showToast("恭喜，注册成功！以后您可以用邮箱登录了");
                // A blank snsId means no social account came in; otherwise RESULT_OK is set only
                // after bindSns gets its answer.
                if (StringUtils.isNotBlank(snsId)) {
                    bindSns();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResult(ApiException e) {
                // On failure nothing is saved and the screen stays open, so the user can correct
                // the form and submit again.
                dismissProgress();
                showToast(e.getMessage());
            }

            @Override
            public void onFinish() {
                showProgress("请稍候...");
            }
        });
    }

    /**
     * The account exists either way, so the screen closes with RESULT_OK whatever the binding's
     * answer.
     */
    private void bindSns() {
        StoreApi.connectSns(snsType, snsId, snsToken, false, new Callback<KeyValueResult>() {
            @Override
            public void onItem(int commandId, KeyValueResult item) {
                dismissProgress();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResult(ApiException e) {
                // A failed binding shows only a toast; the registration already saved is left in
                // place.
                dismissProgress();
                showToast(e.getMessage());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {
                showProgress("请稍候...");
            }
        });
    }
}
