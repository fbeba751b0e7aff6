/*
 * Takes the phone, SMS code and ticket from the first registration step, checks that the chosen
 * password was typed the same way twice, and creates the account with StoreApi.registerByPhone. On
 * success it saves a LoginInfo marked as phone-bound, stores the server's token and uid, refreshes
 * the request auth header and returns RESULT_OK. On failure it only shows the server's message.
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
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.BroadcastHelper;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

/**
 * Registration step 2: the phone and its checked SMS code come in the extras "phone",
 * "verifyCode" and "ticket"; the user chooses a password and the account is created. On success
 * the session is saved and RESULT_OK goes back to the first step.
 */
public class NewSetPasswordActivity extends BaseActivity {

    private EditText passwordEt;
    private EditText passwordAgainEt;
    private String phone;
    private String verifyCode;
    private String ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_set_password);
        // These three extras are passed to registerByPhone exactly as they arrive; nothing here
        // checks them.
        phone = getIntent().getStringExtra("phone");
        verifyCode = getIntent().getStringExtra("verifyCode");
        ticket = getIntent().getStringExtra("ticket");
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
     * Both fields are trimmed before the checks, and no network check is made before the request
     * is sent.
     */
    private void submit() {
        String psw = passwordEt.getText().toString().trim();
        String again = passwordAgainEt.getText().toString().trim();
        if (StringUtils.isBlank(psw)) {
            showToast("请输入密码");
            passwordEt.requestFocus();
            return;
        }
        // On a mismatch, focus moves to the repeat field and no request is sent.
        if (!psw.equals(again)) {
            showToast("两次输入的密码不一样，请检查一下");
            passwordAgainEt.requestFocus();
            return;
        }
        register(psw);
    }

    private void register(final String psw) {
        StoreApi.registerByPhone(phone, verifyCode, ticket, psw, new Callback<RegisterResult>() {
            @Override
            public void onItem(int commandId, RegisterResult item) {
                dismissProgress();
                LoginInfo info = new LoginInfo();
                info.setToken(item.getToken());
                // Same form as the e-mail registration: the decimal String.hashCode() of the
                // trimmed password.
                info.setUnionId(String.valueOf(psw.hashCode()));
                // The phone goes into avatar, and bindState 1 marks it as bound; these are the two
                // fields AccountManagerActivity reads to show the phone.
                info.setAvatar(phone);
                info.setSuccess(true);
                info.setBindState(1);
                SharedPrefs.saveUserInfo(getApplicationContext(), info);
                // saveUserInfo stores the uid from LoginInfo.getType(); the server's uid replaces it.
                SharedPrefs.saveToken(getApplicationContext(), item.getToken(), item.getId());
                RequestManager.getInstance().refreshAuthHeader();
                BroadcastHelper.sendGiftLogBroadcast(NewSetPasswordActivity.this);
                showToast("恭喜，注册成功！以后您可以用手机号登录了");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResult(ApiException e) {
                // The screen stays open with its inputs, so a retry sends the same phone, code and
                // ticket again.
                dismissProgress();
                showToast(e.getMessage());
            }

            @Override
            public void onFinish() {
                // Shows the dialog that onItem and onResult dismiss.
                showProgress("请稍候...");
            }
        });
    }
}
