/*
 * Sends a verification email to an address the user enters, in one of three modes chosen by the
 * "type" extra. onCreate sets the title and, depending on the mode, shows or prefills the email
 * stored in SharedPrefs. The action button runs sendVerificationEmail, which checks the network
 * and the address before calling StoreApi. On success, a confirm dialog closes the screen.
 */
package com.ixravex.app1.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

public class VerifyEmailActivity extends BaseActivity {

    EditText emailInput;
    /**
     * Any value other than 0 to 2 leaves the title empty and makes no mode-specific changes.
     */
    private int verifyType; // 0 绑定, 1 修改绑定, 2 未验证
    String logTag = "VerifyEmailActivity";

    public void sendVerificationEmail() {
        if (!StoreApi.isNetworkAvailable(getApplicationContext())) {
            showToast("请检查网络设置");
            return;
        }
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showToast("还没输入邮箱呢");
            return;
        }
        if (!StringUtils.isEmail(email)) {
            showToast("您输入的邮箱格式不对");
            return;
        }

        StoreApi.sendVerifyEmail(email, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showProgress("正在发送验证邮件...");
            }

            @Override
            public void onItem(int i, KeyValueResult item) {
                dismissProgress();
                // A null result asks the user to send again; nothing else changes.
                if (item == null) {
                    showToast("未知错误，请重新发送验证邮件");
                    return;
                }

                // The dialog's single button finishes the activity, so the screen closes only
                // after the user acknowledges.
                DialogHelper.showMessageConfirmDialog(VerifyEmailActivity.this, "恭喜验证邮件发送成功，请尽快查收邮件。如果您是更改绑定邮件请在验证新邮箱地址后重新登录。", "知道了", new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        finish();
                    }
                });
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
        setContentView(R.layout.verifyemail_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emailInput = (EditText)findViewById(R.id.content);
        ImageView hint = (ImageView) findViewById(R.id.hint);
        TextView oriEmail = (TextView) findViewById(R.id.oriEmail);
        verifyType = getIntent().getIntExtra("type", 0);
        TextView wordsHint = (TextView)findViewById(R.id.wordsHint);
        String title = "";
        // Read once here; only modes 1 and 2 use it.
        String originEmail = SharedPrefs.getUserInfo().getEmail();
        switch (verifyType) {
            case 0:
                title = "绑定邮箱";
                break;
            case 1:
                title = "修改绑定邮箱";
                oriEmail.setVisibility(View.VISIBLE);
                oriEmail.setText(originEmail);
                break;
            case 2:
                title = "邮箱未验证";
                wordsHint.setText("您的邮箱还未验证，请登录您的邮箱查收邮件并验证");
                // Mode 2 prefills the input with the stored address so the user can resend to it,
                // and hides the hint image.
                emailInput.setText(originEmail);
                hint.setVisibility(View.GONE);
                break;
        }
        TextView titleTextView = (TextView)findViewById(R.id.title);
        titleTextView.setText(title);
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationEmail();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(logTag);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(logTag);
    }
}
