/*
 * Sends a password-reset email. The send button trims the address, rejects a blank value and
 * passes it to sendResetEmail, which calls StoreApi.forgotPassword and closes the screen once the
 * server reports success.
 */
package com.ixravex.app1.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixravex.app1.R;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.StringUtils;

public class FindPasswordByEmailActivity extends BaseActivity {
    private EditText emailInput;

    /**
     * Checks for a blank address again, so callers other than the click handler also get the
     * toast. A failure shows the server's message and keeps the screen open for another try.
     */
    public void sendResetEmail(String email) {
        if (StringUtils.isBlank(email)) {
            showToast("邮箱为空！");
            return;
        }
        // onFinish opens the progress dialog that both onItem and onResult dismiss.
        StoreApi.forgotPassword(email, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showProgress("请稍候...");
            }

            @Override
            public void onItem(int i, KeyValueResult result) {
                dismissProgress();
                showToast("更改密码邮件已成功发送到您指定的邮箱中!");
                finish();
            }

            @Override
            public void onResult(ApiException e) {
                dismissProgress();
                showToast(e.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_psd_email_layout);
        findViewById(R.id.homeBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        emailInput = (EditText) findViewById(R.id.email);
        findViewById(R.id.sendEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = emailInput.getText().toString().trim();
                if (StringUtils.isBlank(s)) {
                    showToast("邮箱为空！");
                    return;
                }
                sendResetEmail(s);
            }
        });
    }

}
