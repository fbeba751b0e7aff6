package com.ixravex.app1.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.manager.RequestManager;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.util.BroadcastHelper;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

/**
 * The signed-in user's account: nickname, avatar, bound phone and e-mail, password, log-out.
 * LoginInfo keeps the nickname in code, the avatar URL in message, the phone in avatar (bound
 * when bindState is 1) and the e-mail in openId (verified when loginType is 1).
 */
public class AccountManagerActivity extends BaseActivity {

    private ImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private TextView emailView;
    private TextView passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);
        emailView = (TextView) findViewById(R.id.email);
        passwordView = (TextView) findViewById(R.id.password);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.phoneLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoneBinding();
            }
        });
        findViewById(R.id.emailLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEmailBinding();
            }
        });
        findViewById(R.id.passwordLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagerActivity.this, ChangePasswordActivity.class);
                intent.putExtra("passwordStatus", SharedPrefs.getPasswordStatus(getApplicationContext()));
                startActivity(intent);
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(AccountManagerActivity.this, "确定要退出登录吗？", "确定",
                        new MessageDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                logout();
                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The binding screens change the stored account, so it is read again on every return.
        showAccount();
    }

    private void showAccount() {
        LoginInfo info = SharedPrefs.getUserInfo();
        nameView.setText(StringUtils.isBlank(info.getCode()) ? "？？？" : info.getCode());
        ImageHelper.getInstance().display(info.getMessage(), avatarView, R.drawable.default_avator);
        phoneView.setText(info.isBound() && StringUtils.isNotBlank(info.getAvatar()) ? info.getAvatar() : "未绑定");
        if (StringUtils.isBlank(info.getOpenId())) {
            emailView.setText("未绑定");
        } else {
            emailView.setText(info.getLoginType() == 1 ? info.getOpenId() : info.getOpenId() + "（未验证）");
        }
        // A password is known to be set when its hash is stored (password login, registration, reset); only
        // then can ChangePasswordActivity check the old one.
        SharedPrefs.setPasswordStatus(getApplicationContext(), StringUtils.isNotBlank(SharedPrefs.getPassword(getApplicationContext())));
        passwordView.setText(SharedPrefs.getPasswordStatus(getApplicationContext()) ? "修改" : "设置");
    }

    /**
     * A bound phone is changed on the registration screen in type 3; an unbound one is bound on
     * the phone-binding screen in type 1.
     */
    private void openPhoneBinding() {
        LoginInfo info = SharedPrefs.getUserInfo();
        Intent intent = new Intent();
        if (info.isBound()) {
            intent.setClass(this, NewPhoneRegistActivity.class);
            intent.putExtra("type", 3);
        } else {
            intent.setClass(this, RegisterByPhoneActivity.class);
            intent.putExtra("type", 1);
        }
        startActivity(intent);
    }

    /**
     * Type 0 binds an e-mail, 1 changes a verified one, 2 re-sends the check of an unverified one.
     */
    private void openEmailBinding() {
        LoginInfo info = SharedPrefs.getUserInfo();
        int type;
        if (StringUtils.isBlank(info.getOpenId())) {
            type = 0;
        } else if (info.getLoginType() == 1) {
            type = 1;
        } else {
            type = 2;
        }
        Intent intent = new Intent(this, VerifyEmailActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void logout() {
        SharedPrefs.clearUserSession(getApplicationContext());
        RequestManager.getInstance().refreshAuthHeader();
        BroadcastHelper.sendGiftLogBroadcast(this);
        showToast("已退出登录");
        finish();
    }
}
