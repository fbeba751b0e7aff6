/*
 * Lets a user reset a forgotten password by phone. The get-code button checks the number and calls
 * sendCode, which starts a 30-second countdown on the button and requests a verification code; the
 * response supplies a ticket. The change button runs validateInputs and then resetPassword, which
 * sends the password, phone, code and that ticket to StoreApi. On success it saves a hash of the
 * new password and closes the screen. The ticket, the countdown timer and its counter are shared
 * between these steps, so a code must be requested before a reset carries a ticket.
 */
package com.ixravex.app1.Activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.tracking.analytics.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

public class FindPasswordActivity extends BaseActivity {
    private EditText phoneInput, codeInput, passwordInput;
    private Button getCodeButton;
    private CheckBox eyeCheckBox;
    String TAG = "FindPasswordActivity";
    /**
     * Set from the verify-code response in sendCode and passed to resetPassword; it stays null
     * until a code request succeeds.
     */
    private String ticket;

    /**
     * The password is trimmed again here, so a caller's untrimmed value gives the same request.
     * onFinish opens the progress dialog that both onItem and onResult dismiss.
     */
    public void resetPassword(final String password) {
        StoreApi.resetPassword(password.trim(), phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(), ticket,
                new Callback<KeyValueResult>() {
                    @Override
                    public void onFinish() {
                        showProgress("请稍候...");
                    }

                    @Override
                    public void onItem(int i, KeyValueResult useTicketResult) {
                        dismissProgress();
                        showToast("密码设置成功！");
                        // What is stored is the decimal string of the trimmed password's
                        // String.hashCode, not the password text itself.
                        SharedPrefs.setPassword(getApplicationContext(), "" + password.trim().hashCode());
                        finish();
                    }

                    @Override
                    public void onResult(ApiException e) {
                        dismissProgress();
                        showToast(e.getMessage());
                    }
                });
    }

    /**
     * Checks the three fields in order and stops at the first blank one, so only one toast shows.
     * Values are trimmed first, so input made only of spaces counts as blank. Phone format is
     * checked only in the get-code click handler, not here.
     */
    public boolean validateInputs() {
        if (StringUtils.isBlank(phoneInput.getText().toString().trim())) {
            showToast("手机号为空");
            return false;
        }
        if (StringUtils.isBlank(codeInput.getText().toString().trim())) {
            showToast("验证码为空");
            return false;
        }
        if (StringUtils.isBlank(passwordInput.getText().toString().trim())) {
            showToast("密码为空");
            return false;
        }
        return true;
    }

    /**
     * Disables the button and restarts the countdown before the request. The counter is reset to
     * 30 because onTick decrements it instead of reading the timer's remaining time.
     */
    public void sendCode(String key) {
        getCodeButton.setClickable(false);

        if (countDownTimer != null)
            countDownTimer.cancel();
        countdownSeconds = 30;
        countDownTimer.start();
        getCodeButton.setClickable(false);
        getCodeButton.setFocusable(false);

        StoreApi.sendVerifyCode(key, StoreApi.VerifyType.TYPE_FINDPASSWORD, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onItem(int i, KeyValueResult sendVerifyCodeResult) {
                // On success the button becomes clickable again while the countdown keeps running,
                // and the ticket for resetPassword is stored.
                getCodeButton.setClickable(true);
                ticket = sendVerifyCodeResult.getValue("ticket");
            }

            @Override
            public void onResult(ApiException e) {
                // The countdown is cancelled here, so its onFinish never runs; the button's resend
                // text and its clickable and focusable state are therefore restored in this
                // handler.
                showToast(e.toString());
                getCodeButton.setClickable(true);
                countDownTimer.cancel();
                getCodeButton.setText("重新发送");
                getCodeButton.setClickable(true);
                getCodeButton.setFocusable(true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_findpsd_phone);
        phoneInput = (EditText) findViewById(R.id.phone);
        codeInput = (EditText) findViewById(R.id.code);
        passwordInput = (EditText) findViewById(R.id.password);
        getCodeButton = (Button) findViewById(R.id.getCode);
        eyeCheckBox = (CheckBox) findViewById(R.id.eye);
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Switches the password field between two input types as the checkbox is
                    // checked or unchecked.
                    passwordInput.setInputType(0x91);
                } else {
                    passwordInput.setInputType(0x81);
                }
                // After the input type changes, the cursor is moved to the end, using the trimmed
                // text's length.
                String k = passwordInput.getText().toString().trim();
                passwordInput.setSelection(k.length());
            }
        });
        findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateInputs()) {
                    return;
                }
                resetPassword(passwordInput.getText().toString().trim());
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The untrimmed phone is checked in order for blankness, network availability and
                // mobile-number format before sendCode runs.
                String phone = phoneInput.getText().toString();
                if (StringUtils.isBlank(phone)) {
                    showToast("手机号码为空");
                    return;
                }

                if (!isNetworkAvailable()) {
                    showToast("没有网络连接");
                    return;
                }
                if (!StringUtils.isMobileNumber(phone)) {
                    showToast("输入的不是手机号");
                    return;
                }
                sendCode(phone);
            }
        });
        findViewById(R.id.homeBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Drives the resend label: each tick lowers countdownSeconds, clamps it at zero and shows it,
     * and finishing restores the button. With 30 seconds at 1-second intervals, the first tick
     * shows 29.
     */
    class CodeCountDownTimer extends
            CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重新发送");
            getCodeButton.setClickable(true);
            getCodeButton.setFocusable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countdownSeconds--;
            if (countdownSeconds < 0)
                countdownSeconds = 0;
            getCodeButton.setText(countdownSeconds + "秒后重发");
        }
    }

    /**
     * One timer instance is reused: sendCode cancels and restarts it, and the counter below must
     * be reset along with it.
     */
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(
            1000 * 30, 1000);
    private int countdownSeconds = 30;

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(TAG);
    }


    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(TAG);
    }
}
