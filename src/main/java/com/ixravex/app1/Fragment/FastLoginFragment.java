/*
 * Runs a phone-number sign-in screen that logs in with an SMS or voice code. Typing a phone number
 * tints the get-code button; tapping it checks the number, starts a 30-second ResendTimer and
 * requests an SMS code, whose reply stores the server "ticket" that submitLogin needs along with
 * the typed code. A 429 error leads to an image captcha: fetchCaptcha decodes a base64 image,
 * showCaptchaDialog collects the answer, and verifyPhoneThenSend checks it before calling
 * requestSmsCode again. A 428 error switches to voice codes. When the timer ends or some requests
 * fail, the button is rebound to a resend listener that offers voice or SMS.
 */
package com.ixravex.app1.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.sdk.Analytics;
import com.ixravex.app1.Activity.WebBrowserActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.LoginResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.CountdownTimer;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

public class FastLoginFragment extends BaseFragment{
    private EditText phoneInput, codeInput;
    private TextView getCodeView;
    private CheckBox agreementCheckBox;
    /**
     * Countdown value shown on the button; startCountdown resets it to 30 and each tick lowers it,
     * so the text reads 29, 28 and so on, clamped at 0.
     */
    private int countdownSeconds = 30;
    /**
     * startCountdown cancels the previous timer before replacing it, so only one countdown runs at
     * a time.
     */
    ResendTimer resendTimer;
    /**
     * Ticket from the last successful SMS or voice code reply; submitLogin refuses to log in while
     * it is blank.
     */
    String ticket;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fastlogin,null);
        phoneInput = (EditText) view.findViewById(R.id.inputPhone);
        codeInput = (EditText) view.findViewById(R.id.inputCode);
        getCodeView = (TextView) view.findViewById(R.id.getCode);
        agreementCheckBox = (CheckBox) view.findViewById(R.id.userAgreement);
        final Button fastIn = (Button) view.findViewById(R.id.fastIn);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checkbox only restyles the login button; the real gate is the isChecked test
                // in the button's click handler.
                fastIn.setTextColor(getResources().getColor(b ? R.color.white : R.color.grey));
                fastIn.setBackgroundResource(b ? R.drawable.btn_red_selector : R.drawable.btn_grey_border_selector);
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text turns the button red; the phone format is checked only on
                // click.
                int len = charSequence.length();
                getCodeView.setTextColor(getResources().getColor(len > 0 ? R.color.red : R.color.grey));
                getCodeView.setBackgroundResource(len > 0 ? R.drawable.btn_red_border_selector : R.drawable.btn_grey_border_selector);
                // setBackgroundResource can reset padding to the new drawable's padding, so 10dp
                // horizontal padding is applied after it.
                int dp10 = ShareUtil.dpToPx(getActivity(),10);
                getCodeView.setPadding(dp10,0,dp10,0);
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
        TextView word1 = (TextView) view.findViewById(R.id.word1);
        TextView word2 = (TextView) view.findViewById(R.id.word2);
        word1.setText(Html.fromHtml("<u>同意生日管家</u>"));
        word2.setText(Html.fromHtml("<u>用户协议</u>"));
        word2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebBrowserActivity.class);
                intent.putExtra("style", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });
        // First-send mode (resend false): a click sends an SMS code directly instead of showing
        // the voice/SMS choice dialog.
        getCodeView.setOnClickListener(new GetCodeClickListener(false));
        fastIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!agreementCheckBox.isChecked()) {
                    showToast("请先同意生日管家用户协议");
                    return;
                }
                submitLogin();
            }
        });
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Login callback: onFinish shows the loading dialog that onItem and onResult dismiss, and a
     * null result only closes the dialog.
     */
    Callback<LoginResult> loginCallback = new Callback<LoginResult>() {
        @Override
        public void onFinish() {
            showLoadingDialog("请稍候...");
        }

        @Override
        public void onItem(int taskId, LoginResult obj) {
            dismissLoadingDialog();
            if (obj == null) {
                return;
            }
            if (obj != null && obj.getUser() != null) {
                Analytics.onUserSignIn(StringUtils.buildSignature(obj.getUser().getId()));
            }
            // The sign-in is recorded before this check, but nothing touching the activity runs
            // once the fragment is detached.
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
            // User info is saved, the broadcast sent and pending StoreApi requests cancelled, all
            // before the activity finishes with RESULT_OK.
            SharedPrefs.saveUserInfo(getActivity(), obj.getUser());
            sendLoginBroadcast();
            StoreApi.cancelAll();
            getActivity().setResult(android.app.Activity.RESULT_OK);
            getActivity().finish();
        }

        @Override
        public void onResult(ApiException obj) {
            dismissLoadingDialog();
            showToast(obj.getMessage());
        }
    };
    /**
     * Checks run in order (code typed, ticket present, phone format) and the first failure shows a
     * toast and stops; for example a typed code with no code ever requested fails the ticket
     * check.
     */
    private void submitLogin() {
        String code = codeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (StringUtils.isBlank(code)) {
            showToast("请输入验证码");
            return;
        }
        if (StringUtils.isBlank(ticket)) {
            showToast("验证码不对");
            return;
        }
        if (!StringUtils.isMobileNumber(phone)) {
            showToast("输入的手机号格式不对");
            return;
        }
        StoreApi.easeLogin(phone, code, ticket, loginCallback);
    }

    /**
     * A blank answer reopens the dialog with the same bitmap and ticket, so the user can retry
     * without fetching a new captcha; a non-blank answer goes to verifyPhoneThenSend.
     */
    public void showCaptchaDialog(final Bitmap bitmap, final String imageTicket) {
        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.regist_email_code_dialog, null);
        final EditText codeEdit = (EditText) layout.findViewById(R.id.input);
        ImageView codeImg = (ImageView) layout.findViewById(R.id.codeImg);
        codeImg.setImageBitmap(bitmap);
        DialogHelper.showViewDialog(getActivity(), "验证", layout, "确定", new MessageDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String imageCode = codeEdit.getText().toString().trim();
                if (StringUtils.isBlank(imageCode)) {
                    showToast("输入的验证码为空");
                    showCaptchaDialog(bitmap, imageTicket);
                    return;
                }
                verifyPhoneThenSend(imageCode, imageTicket);
            }
        });
    }
    /**
     * The first send passes empty captcha values and the captcha path passes real ones. A success
     * stores the ticket. A null result rebinds the button to resend mode but leaves the timer
     * running. Error 428 moves to voice codes, error 429 fetches a captcha, and any other error
     * stops the timer and re-enables the button.
     */
    public void requestSmsCode(String imageCode, String imageTicket) {
        StoreApi.sendVerifyCodeWithAuth(phoneInput.getText().toString().trim(), 5, imageCode, imageTicket, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showLoadingDialog("请稍候...");
            }
            @Override
            public void onItem(int taskId, KeyValueResult obj) {
                dismissLoadingDialog();
                if (obj == null) {
                    showToast("出了点错，请重新发送");
                    getCodeView.setText("重新发送");
                    getCodeView.setOnClickListener(new GetCodeClickListener(true));
                    return;
                }
                ticket = obj.getValue("ticket");
                showToast("验证码发送成功");
            }
            @Override
            public void onResult(ApiException obj) {
                dismissLoadingDialog();
                if (getActivity() == null) {
                    return;
                }
                // The confirm dialog and the rebound button both restart the countdown and request
                // a voice code.
                if (obj.getCode() == 428) {
                    resendTimer.cancel();
                    getCodeView.setText("重新发送");
                    getCodeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startCountdown();
                            requestVoiceCode();
                        }
                    });
                    DialogHelper.showMessageConfirmDialog(getActivity(), obj.getMessage(), "确定", new MessageDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            startCountdown();
                            requestVoiceCode();
                        }
                    });
                    return;
                }
                showToast(obj.getMessage());
                // The captcha flow ends by calling requestSmsCode again with the user's answer.
                if(obj.getCode() == 429) {
                    fetchCaptcha();
                }
                resendTimer.cancel();
                getCodeView.setText("重新发送");
                // Undoes the setClickable(false) done by the paths that start a send.
                getCodeView.setClickable(true);
            }
        });
    }
    public void sendLoginBroadcast() {
        Intent intent = new Intent("com.octinn.giftlog");
        getActivity().sendBroadcast(intent);
    }
    /**
     * Blank input returns without a request. The captcha answer is checked by the server, and only
     * on success is the SMS requested with the same answer and image ticket; on failure the dialog
     * is not reopened.
     */
    public void verifyPhoneThenSend(final String code, final String imageTicket) {
        if (StringUtils.isBlank(code)) {
            return;
        }
        StoreApi.validateCode(code, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showLoadingDialog("请稍候...");
            }
            @Override
            public void onItem(int taskId, KeyValueResult obj) {
                dismissLoadingDialog();
                requestSmsCode(code, imageTicket);
            }
            @Override
            public void onResult(ApiException obj) {
                showToast(obj.getMessage());
                dismissLoadingDialog();
            }
        });
    }
    /**
     * "data:image/png;base64,AAAA" splits into two parts and the part after the comma is decoded;
     * text without a comma is decoded whole. Bad base64 is caught and gives null, and
     * BitmapFactory also returns null for bytes it cannot decode.
     */
    public Bitmap decodeBase64Image(String imgBase64) {
        // Drop an optional "data:...;base64," prefix before decoding
        String[] arr = imgBase64.split(",");
        String realBase64 = arr.length > 1 ? arr[1] : imgBase64;
        try {
            byte[] bytes = Base64.decode(realBase64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * With no network it only shows a toast. API errors are ignored, and a null result or an
     * undecodable image shows nothing.
     */
    public void fetchCaptcha() {
        if (!isNetworkAvailable()) {
            showToast("获取验证码失败，请检查网络链接");
            return;
        }
        StoreApi.requestAccountCode(new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
            }
            @Override
            public void onItem(int taskId, KeyValueResult obj) {
                if (obj == null) {
                    return;
                }
                String imgBase64 = obj.getValue("img");
                String imageTicket = obj.getValue("ticket");
                Bitmap bitmap = decodeBase64Image(imgBase64);
                if (bitmap != null) {
                    showCaptchaDialog(bitmap, imageTicket);
                }
            }
            @Override
            public void onResult(ApiException obj) {
            }
        });
    }
    /**
     * Handles the ticket like the SMS path, but both failure branches here also cancel the
     * countdown.
     */
    public void requestVoiceCode() {
        StoreApi.sendVoiceCodeByType(phoneInput.getText().toString().trim(), 8, new Callback<KeyValueResult>() {
            @Override
            public void onFinish() {
                showLoadingDialog("请稍候...");
            }
            @Override
            public void onItem(int taskId, KeyValueResult obj) {
                dismissLoadingDialog();
                if (obj == null) {
                    showToast("出了点错，请重新发送");
                    resendTimer.cancel();
                    getCodeView.setText("重新发送");
                    getCodeView.setOnClickListener(new GetCodeClickListener(true));
                    return;
                }
                ticket = obj.getValue("ticket");
                showToast("验证码发送成功");
            }
            @Override
            public void onResult(ApiException obj) {
                dismissLoadingDialog();
                showToast(obj.getMessage());
                resendTimer.cancel();
                getCodeView.setText("重新发送");
                getCodeView.setClickable(true);
            }
        });
    }
    /**
     * The voice option opens a confirmation first. The SMS option returns silently on an invalid
     * number, tested on the untrimmed text, and otherwise restarts the countdown and sends an SMS
     * without captcha values.
     */
    public void showVoiceCodeDialog() {
        DialogHelper.showTwoButtonDialog(getActivity(), "", "没收到验证码？", "免费语音验证码",
                new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        showManualCallDialog();
                    }
                }, "发送短信验证码", new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (!StringUtils.isMobileNumber(phoneInput.getText().toString())) {
                            return;
                        }
                        getCodeView.setClickable(false);
                        startCountdown();
                        requestSmsCode("", "");
                    }
                });
    }
    /**
     * Only the confirm button starts the countdown and the voice request; cancel passes a null
     * listener.
     */
    public void showManualCallDialog() {
        DialogHelper.showTwoButtonDialog(getActivity(),
                "点击确认按钮之后，生日管家将通过电话告知您验证码，请注意接听来电",
                "确认",
                new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        getCodeView.setClickable(false);
                        startCountdown();
                        requestVoiceCode();
                    }
                },
                "取消", null);

    }
    /**
     * 30 seconds in 1-second steps; any running timer is cancelled first.
     */
    public void startCountdown() {
        countdownSeconds = 30;
        if (resendTimer != null)
            resendTimer.cancel();
        resendTimer = new ResendTimer(1000 * countdownSeconds, 1000);
        resendTimer.start();
    }
    /**
     * Tick uses its own counter rather than millisUntilFinished; finish switches the button to
     * resend mode.
     */
    class ResendTimer extends CountdownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            getCodeView.setText("重新发送");
            getCodeView.setOnClickListener(new GetCodeClickListener(true));
        }
        @Override
        public void onTick(long millisUntilFinished) {
            countdownSeconds--;
            if (countdownSeconds < 0) {
                countdownSeconds = 0;
            }
            getCodeView.setText(countdownSeconds + "秒后重发");
        }
    }

    /**
     * Both modes validate the trimmed phone first; resend true opens the voice/SMS choice, false
     * sends an SMS at once.
     */
    class GetCodeClickListener implements View.OnClickListener {
        boolean resend = false;
        GetCodeClickListener(boolean b) {
            resend = b;
        }
        @Override
        public void onClick(View view) {
            String phone = phoneInput.getText().toString().trim();
            if (!StringUtils.isMobileNumber(phone)) {
                showToast("您输入的手机号格式不对");
                return;
            }
            if (resend) {
                showVoiceCodeDialog();
            } else {
                getCodeView.setClickable(false);
                startCountdown();
                requestSmsCode("", "");
            }
        }
    }
}
