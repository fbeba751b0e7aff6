/*
 * Lets the user bind a phone number by requesting a one-time code and then submitting the number
 * with that code. Requesting a code starts a 30-second countdown that disables the code button and
 * stores the ticket returned by the server. The code button sends an SMS at first; after a
 * countdown runs out it opens a dialog offering voice or SMS instead. Submitting passes phone,
 * code and the stored ticket to the verification call. A failed send resets the button at once,
 * and a successful bind records the verification locally, returns RESULT_OK and closes the screen.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.analytics.agent.PageTracker;
import com.ixravex.app1.R;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog.ItemClickListener;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 手机注册
 */
public class RegisterByPhoneActivity extends BaseActivity {
	/**
	 * Name reported to the page tracker in onResume and onPause.
	 */
	String pageName = RegisterByPhoneActivity.class.getSimpleName();
	// 手机
	EditText phoneInput;
	// 验证码
	EditText codeInput;
	TextView codeButton;
	
	/**
	 * Ticket from the latest successful SMS or voice send; it stays null until one succeeds and is
	 * passed on as is to verifyPhone.
	 */
	String ticket;

	private final static String TITLES[] = { "注册", "绑定手机", "更改绑定手机" };
	private int type;
	
	/**
	 * Any RESULT_OK from a started activity is passed on as this activity's result and closes it;
	 * requestCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			this.setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_by_phone);
		type = getIntent().getIntExtra("type", 0);
		Uri uri = getIntent().getData();
		if (uri != null) {
			String intentStr = uri.getQueryParameter("intent");
			if (StringUtils.isNotBlank(intentStr)) {
				try {
					// The query parameter is URL-decoded UTF-8 JSON, and optInt yields 0 when the
					// key is missing. Any parse failure is caught, which keeps the value taken
					// from the extra.
					String jsonStr = URLDecoder.decode(intentStr, "utf-8");
					JSONObject jsonObject = new JSONObject(jsonStr);
					type = jsonObject.optInt("type");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterByPhoneActivity.this.finish();
			}
		});
		initViews();
	}

	/**
	 * Default code-button action, which sends an SMS code. resetCodeButton reinstalls it, but
	 * CodeCountdownTimer.onFinish then swaps in the dialog opener.
	 */
	View.OnClickListener getCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = phoneInput.getText().toString();
			if (StringUtils.isBlank(phone)) {
				showToast("请输入手机号");
				return;
			}
			// 30秒倒计时
			startCountdown();
			sendSmsCode(phone);
		}
	};

	public void initViews() {
		phoneInput = (EditText) findViewById(R.id.inputPhone);
		Button submitButton = (Button) findViewById(R.id.btn_action);
		codeButton = (TextView) findViewById(R.id.getCode);
		codeInput = (EditText) findViewById(R.id.inputCode);

		codeButton.setOnClickListener(getCodeListener);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneInput.getText().toString();
				if (StringUtils.isBlank(phone)) {
					showToast("请输入之前输入的手机号");
					return;
				}
				String code = codeInput.getText().toString();
				if (StringUtils.isBlank(code)) {
					showToast("请输入验证码");
					return;
				}
				// Uses the ticket from the latest send, which is null if no code request has
				// succeeded yet.
				bindPhone(code, phone, ticket);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd(pageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageStart(pageName);
	}

	CodeCountdownTimer countdownTimer = null;

	/**
	 * The ticket parameter shadows the field of the same name. The progress indicator shown in
	 * onFinish is dismissed in both onItem and onResult.
	 */
	public void bindPhone(final String code, final String phone, final String ticket) {
		StoreApi.verifyPhone(phone, code, ticket, new Callback<KeyValueResult>() {

			@Override
			public void onFinish() {
				showProgress("请稍候...");
			}

			@Override
			public void onItem(int index, KeyValueResult item) {
				dismissProgress();
				// On success it broadcasts a fixed action and then stores the phone with
				// verification flag 1 before closing.
				Intent in = new Intent("com.octinn.giftlog");
				sendBroadcast(in);
				// 认证成功
				SharedPrefs.savePhoneVerification(getApplicationContext(), phone, 1);
				showToast("恭喜，绑定手机成功，以后您也可以用手机号登录了。");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onResult(ApiException t) {
				dismissProgress();
				showToast(t.getMessage());
			}

		});
	}

	public void showNoCodeDialog() {
		DialogHelper.showTwoButtonDialog(this, "", "没收到验证码？", "免费语音验证码", new ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				String phone = phoneInput.getText().toString();
				if (StringUtils.isBlank(phone)) {
					showToast("手机号为空");
					return;
				}
				startCountdown();
				sendVoiceCode(phone);
			}
		}, "发送短信验证码", new ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				String phone = phoneInput.getText().toString();
				if (StringUtils.isBlank(phone)) {
					showToast("手机号为空");
					return;
				}
				startCountdown();
				sendSmsCode(phone);
			}
		});
	}

	/**
	 * Greys out the button and removes its listener for the 30 seconds, so repeated taps send
	 * nothing more. Each call creates a new timer, and only the latest one is kept in
	 * countdownTimer.
	 */
	public void startCountdown() {
		codeButton.setBackgroundResource(R.drawable.icon_btn_oval_grey);
		codeButton.setTextColor(getResources().getColor(R.color.grey));
		countdownTimer = new CodeCountdownTimer(30000, 1000);
		countdownTimer.start();
		codeButton.setOnClickListener(null);
	}

	/**
	 * 重置验证码按钮
	 */
	public void resetCodeButton() {
		// Cancelling stops a running timer from later overwriting the restored label; the field is
		// null before the first countdown.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		codeButton.setText("获取验证码");
		codeButton.setTextColor(getResources().getColor(R.color.red));
		codeButton.setBackgroundResource(R.drawable.btn_red_border_selector);
		codeButton.setClickable(true);
		codeButton.setOnClickListener(getCodeListener);
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param phone
	 */
	public void sendSmsCode(String phone) {
		StoreApi.sendVerifyCode(phone, StoreApi.VerifyType.TYPE_VERIFY, new Callback<KeyValueResult>() {

			@Override
			public void onFinish() {
				showProgress("请稍候...");
			}

			@Override
			public void onItem(int index, KeyValueResult item) {
				dismissProgress();
				showToast("发送成功！请查收");
				ticket = item.getValue("ticket");
			}

			@Override
			public void onResult(ApiException t) {
				dismissProgress();
				showToast(t.getMessage());
				// A failed send ends the countdown early so that the user can retry right away.
				resetCodeButton();
			}

		});
	}

	/**
	 * 发送语音验证码
	 * 
	 * @param phone
	 */
	public void sendVoiceCode(String phone) {
		StoreApi.sendVoiceCode(phone, StoreApi.VerifyType.TYPE_VERIFY, new Callback<KeyValueResult>() {

			@Override
			public void onFinish() {
				showProgress("请稍候...");
			}

			@Override
			public void onItem(int index, KeyValueResult item) {
				dismissProgress();
				// A null item counts as a failed send: a toast is shown, but the ticket stays as
				// it was and the countdown keeps running.
				if (item == null) {
					showToast("出了点错，请重新发送");
				} else {
					ticket = item.getValue("ticket");
					showToast("验证码发送成功");
				}
			}

			@Override
			public void onResult(ApiException t) {
				dismissProgress();
				showToast(t.getMessage());
				resetCodeButton();
			}

		});
	}

	/**
	 * Seconds shown on the button; each new CodeCountdownTimer resets it to 30, and each tick
	 * lowers it by one.
	 */
	private int countdownSeconds = 30;

	class CodeCountdownTimer extends CountDownTimer {

		public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			countdownSeconds = 30;
		}

		@Override
		public void onFinish() {
			// After the reset, the button opens showNoCodeDialog instead of sending directly, so a
			// resend can go by voice or SMS.
			resetCodeButton();
			codeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showNoCodeDialog();
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Counts ticks instead of using millisUntilFinished, so the first tick shows 29. The
			// clamp keeps the label from ever showing a negative number.
			countdownSeconds--;
			if (countdownSeconds < 0) {
				countdownSeconds = 0;
			}
			codeButton.setText(countdownSeconds + "秒后重发");
		}

	}
}
