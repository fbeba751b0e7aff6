/*
 * Collects a username and password, checks the input and connectivity, and logs in through
 * StoreApi. On success it stores the returned user, broadcasts the login, calls StoreApi.cancelAll
 * and closes the host activity with RESULT_OK. Links on the same screen open registration or a
 * choice between phone and email password reset.
 */
package com.ixravex.app1.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tracking.stats.Analytics;
import com.ixravex.app1.Activity.FindPasswordActivity;
import com.ixravex.app1.Activity.FindPasswordByEmailActivity;
import com.ixravex.app1.Activity.NewPhoneRegistActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.LoginResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

public class LoginFragment extends BaseFragment {
    private EditText usernameInput;
    private EditText passwordInput;

    /**
     * The wait dialog shown in onFinish is dismissed in both onItem and onResult.
     */
    Callback<LoginResult> loginCallback = new Callback<LoginResult>() {
        @Override
        public void onFinish() {
            showLoadingDialog("请稍候...");
        }

        @Override
        public void onItem(int code, LoginResult result) {
            dismissLoadingDialog();
            // A null result or a detached fragment ends handling silently, since getActivity() is
            // needed for every step that follows.
            if (result == null || getActivity() == null) {
                return;
            }
            if (result != null && result.getUser() != null) {
                Analytics.setLoggedIn(StringUtils.isNotBlank(result.getUser().getUserId()));
            }
            showToast("登录成功");
            // Stores the decimal String.hashCode of the password text as it stands now on the user
            // before saving; for example, "abc" gives 96354.
            result.getUser().setPasswordHash("" + passwordInput.getText().toString().hashCode());
            SharedPrefs.saveUserInfo(getActivity(), result.getUser());
            sendLoginBroadcast();
            StoreApi.cancelAll();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void onResult(ApiException error) {
            dismissLoadingDialog();
            showToast(error.getMessage());
        }
    };

    private void attemptLogin() {
        // Checks run in order: empty username, then empty password (focus moves to that field),
        // then network. Only text that is non-empty after trimming passes.
        if (TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
            showToast("请输入手机号码/注册邮箱或者用户名");
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            showToast("请输入密码");
            passwordInput.requestFocus();
            return;
        }
        if (!isNetworkAvailable()) {
            showToast("请检查您的网络连接!");
        } else {
            // The username is trimmed, but the password is sent exactly as typed.
            StoreApi.login(usernameInput.getText().toString().trim(), passwordInput.getText().toString(), loginCallback);
        }
    }

    public void showFindPasswordChoice() {
        String[] item = new String[2];
        item[0] = "通过手机号重置密码";
        item[1] = "通过注册邮箱重置密码";
        DialogHelper.showListDialog(getActivity(), "选择", item, new MessageDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                Intent intent = new Intent();
                // Index 0 opens phone-based reset and index 1 opens email-based reset; 268435456
                // is Intent.FLAG_ACTIVITY_NEW_TASK.
                switch (which) {
                    case 0:
                        intent.setClass(getActivity(), FindPasswordActivity.class);
                        intent.addFlags(268435456);
                        startActivity(intent);
                        return;
                    case 1:
                        intent.setClass(getActivity(), FindPasswordByEmailActivity.class);
                        intent.addFlags(268435456);
                        startActivity(intent);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    public void sendLoginBroadcast() {
        // Any receiver registered for this action string is notified of the login.
        Intent intent = new Intent("com.octinn.giftlog");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_log, null);
        usernameInput = (EditText) root.findViewById(R.id.log_username);
        passwordInput = (EditText) root.findViewById(R.id.log_psd);
        TextView registTv = (TextView) root.findViewById(R.id.regist);
        registTv.setText(Html.fromHtml("<u>还没有账号？赶紧注册一个吧</u>"));
        registTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(getActivity(), "regist");
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewPhoneRegistActivity.class);
                // 536870912 is FLAG_ACTIVITY_SINGLE_TOP and 262144 is
                // FLAG_ACTIVITY_NO_USER_ACTION.
                intent.addFlags(536870912);
                intent.addFlags(262144);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.log_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        root.findViewById(R.id.log_forget_psd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFindPasswordChoice();
            }
        });
        return root;
    }
}
