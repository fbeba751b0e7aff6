/*
 * Drives phone-number registration (type 0) and changing the bound phone (type 3) on one screen.
 * Requesting a code goes through sendSmsCode, which saves the server's ticket into the activity
 * field. A 428 error switches to a voice code and a 429 error shows an image captcha that must be
 * passed before another SMS. The 30-second CodeCountDownTimer locks the resend control and then
 * re-arms it in voice mode. A non-blank ticket must exist before registerByPhone, or
 * changeBindPhone for type 3, can run. Each request shows the progress dialog in onFinish and
 * dismisses it in onItem or onResult.
 */
package com.ixravex.app1.Activity;

import com.analytics.agent.Analytics;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.manager.RequestManager;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.model.RegisterResult;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.BroadcastHelper;
import com.ixravex.app1.util.CountdownTimer;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog.ItemClickListener;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

/**
 * 手机号注册页面
 */
public class NewPhoneRegistActivity extends BaseActivity {
	private EditText phoneEt, codeEt;
	private TextView getCodeTv, tipsTv, skipTv;
	private CheckBox agreementCheck, eyeCheck;
	private Button fastInBtn;
	private EditText passwordEt;

	/**
	 * Seconds left on the resend countdown. startCountdown resets it to 30 and each onTick lowers
	 * it by one.
	 */
	private int countdownSeconds = 30;

	private final int defaultMode = 0;
	/**
	 * Forwarded unchanged to the set-password and email-registration screens.
	 */
	private boolean fromStart = false;

	// 0:注册
	private int type;

	/**
	 * Ticket from the last successful SMS or voice code send. validateInput and onNextClick refuse
	 * to go on while it is blank, so a code must have been sent first.
	 */
	String ticket;
	private TextView hintPhoneTv;
	private boolean forLog = false;

	/**
	 * The sns values and token are only read from the intent and passed on to the
	 * email-registration screen.
	 */
	String snsId;
	private int snsType;

	String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_phone_regist_layout);
		// The type extra picks the mode: 0 is registration, 3 is changing the bound phone, and -1
		// closes the page at once.
		type = getIntent().getIntExtra("type", defaultMode);
		snsId = getIntent().getStringExtra("snsId");
		snsType = getIntent().getIntExtra("snsType", 0);
		token = getIntent().getStringExtra("token");
		fromStart = getIntent().getBooleanExtra("fromStart", false);
		forLog = getIntent().getBooleanExtra("forLog", false);
		if (type == -1) {
			showToast("不支持的类型");
			finish();
			return;
		}

		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		hintPhoneTv = (TextView) findViewById(R.id.HintPhone);
		phoneEt = (EditText) findViewById(R.id.inputPhone);
		codeEt = (EditText) findViewById(R.id.inputCode);

		getCodeTv = (TextView) findViewById(R.id.getCode);
		agreementCheck = (CheckBox) findViewById(R.id.userAgreement);
		phoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int len = s.length();

				// Only the length decides the colour: any non-empty text turns the get-code
				// control red, even if it is not yet a valid number.
				getCodeTv.setTextColor(getResources().getColor(len > 0 ? R.color.red : R.color.grey));
				getCodeTv.setBackgroundResource(len > 0 ? R.drawable.btn_red_border_selector : R.drawable.btn_grey_border_selector);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		tipsTv = (TextView) findViewById(R.id.wordsTop);
		skipTv = (TextView) findViewById(R.id.skip);
		passwordEt = (EditText) findViewById(R.id.password);
		eyeCheck = (CheckBox) findViewById(R.id.eye);
		eyeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked picks input type 145 and unchecked picks 129, which switches whether the
				// password is shown.
				passwordEt.setInputType(isChecked ? 145 : 129);
				String pswd = passwordEt.getText().toString().trim();
				// Puts the cursor at the trimmed length, so it sits after the last non-blank
				// character once the input type has changed.
				passwordEt.setSelection(pswd.length());
			}
		});

		fastInBtn = (Button) findViewById(R.id.fastIn);
		fastInBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The register button only acts in type 0. The password is sent as typed, minus
				// outer spaces, and validateInput does not check it.
				if (type == 0) {
					if (!validateInput()) {
						return;
					}
					String phone = phoneEt.getText().toString().trim();
					String code = codeEt.getText().toString().trim();
					String psw = passwordEt.getText().toString().trim();
					registerByPhone(phone, code, ticket, psw);
				}
			}

		});

		findViewById(R.id.action).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClick();
			}

		});
		findViewById(R.id.homeBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();

			}

		});
		// Only types 0 and 3 get a get-code listener. Any other type leaves the code control with
		// no click handler.
		if (type == 0) {
			findViewById(R.id.pswLayout).setVisibility(View.VISIBLE);
			fastInBtn.setVisibility(View.VISIBLE);
			fastInBtn.setText("注册");
			titleTv.setText("新用户注册");
			hintPhoneTv.setVisibility(View.GONE);
			tipsTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
			tipsTv.getPaint().setAntiAlias(true);// 抗锯齿
			tipsTv.setText("海外手机用户请点这里");
			tipsTv.setOnClickListener(new OpenEmailRegistListener());
			findViewById(R.id.agreeMentLayout).setVisibility(View.VISIBLE);
			TextView agreeTxt = (TextView) findViewById(R.id.word1);
			TextView agreeTxt2 = (TextView) findViewById(R.id.word2);

			agreeTxt.setText(Html.fromHtml("<u>同意生日管家</u>"));
			agreeTxt2.setText(Html.fromHtml("<u>用户协议</u>"));

			agreeTxt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), WebBrowserActivity.class);
					intent.putExtra("style", 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);

				}
			});
			// The first request goes straight to SMS (voiceMode false). The timer's onFinish later
			// swaps in the voice-mode listener.
			getCodeTv.setOnClickListener(new ResendClickListener(false));

			skipTv.setVisibility(View.GONE);
		} else if (type == 3) {
			LoginInfo info = SharedPrefs.getUserInfo();
			// registerByPhone stores the phone number in the avatar field, so here the avatar
			// holds the currently bound number.
			String currentPhone = info.getAvatar();

			titleTv.setText("修改绑定");
			findViewById(R.id.agreeMentLayout).setVisibility(View.GONE);
			tipsTv.setVisibility(View.VISIBLE);
			tipsTv.setText("手机号码只会用于帮助用户更好地体验生日管家，不做其他用途，生日管家尊重并会保护您的隐私。");
			hintPhoneTv.setVisibility(View.VISIBLE);
			hintPhoneTv.setText("绑定手机号:" + currentPhone);
			getCodeTv.setOnClickListener(new ResendClickListener(false));
			skipTv.setVisibility(View.GONE);

		}
		// The "next" action is visible only when changing the binding. Registration uses the
		// fastIn button.
		findViewById(R.id.action).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called after a 429 from sendSmsCode. It fetches a captcha image and ticket. A null result,
	 * or an image that will not decode, quietly shows nothing.
	 */
	public void requestCaptcha() {
		if (!StoreApi.isNetworkAvailable(getApplicationContext())) {
			showToast("获取验证码失败，请检查网络链接");
			return;
		}
		StoreApi.requestAccountCode(new Callback<KeyValueResult>() {
			@Override
			public void onItem(int commandId, KeyValueResult item) {
				if (item == null) {
					return;
				}
				String imgData = item.getValue("img");
				final String ticketStr = item.getValue("ticket");

				Bitmap captchaBitmap = decodeBase64Bitmap(imgData);
				if (captchaBitmap != null) {
					showCaptchaDialog(captchaBitmap, ticketStr);
				}
			}

			@Override
			public void onResult(ApiException e) {
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * Expects non-null input. For "data:image/png;base64,AAAA" the split gives two parts and only
	 * "AAAA" is decoded. Text with no comma is decoded whole. Bad Base64 is caught here and null
	 * is returned; BitmapFactory also returns null for bytes it cannot read.
	 */
	public Bitmap decodeBase64Bitmap(String imgData) {
		// 兼容 "data:image/...;base64," 前缀
		String[] items = imgData.split(",");
		String dataToParse = items.length > 1 ? items[1] : imgData;
		try {
			byte[] data = Base64.decode(dataToParse, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The ticket parameter here is the captcha ticket, not the activity's SMS ticket field.
	 */
	public void showCaptchaDialog(Bitmap captchaBitmap, final String ticket) {
		View dlgView = getLayoutInflater().inflate(R.layout.regist_email_code_dialog, null);
		final EditText inputEt = (EditText) dlgView.findViewById(R.id.input);
		ImageView codeImg = (ImageView) dlgView.findViewById(R.id.codeImg);
		codeImg.setImageBitmap(captchaBitmap);

		DialogHelper.showViewDialog(this, "验证", dlgView, "确定", new ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				String inputStr = inputEt.getText().toString().trim();
				if (StringUtils.isBlank(inputStr)) {
					showToast("输入的验证码为空");
					// Blank input reopens the same dialog with the same image and ticket instead
					// of sending anything.
					showCaptchaDialog(captchaBitmap, ticket);
					return;
				}
				verifyCaptchaAndSendSms(inputStr, ticket);
			}
		});
	}

	/**
	 * After the server accepts the captcha text, the SMS request is sent again with the captcha
	 * answer and captcha ticket attached.
	 */
	public void verifyCaptchaAndSendSms(final String inputStr, final String ticket) {
		if (StringUtils.isBlank(inputStr)) {
			return;
		}

		StoreApi.validateCode(inputStr, new Callback<KeyValueResult>() {
			@Override
			public void onItem(int commandId, KeyValueResult item) {
				dismissProgress();
				sendSmsCode(inputStr, ticket);
			}

			@Override
			public void onResult(ApiException e) {
				showToast(e.getMessage());
				dismissProgress();
			}

			@Override
			public void onFinish() {
				showProgress("请稍候...");
			}
		});
	}

	/**
	 * On success it builds LoginInfo from the response: id as type, token, a hash of the password
	 * as union id, and the phone as avatar. It saves it with bind state 1, refreshes the request
	 * auth header, broadcasts, then returns RESULT_OK.
	 */
	public void registerByPhone(String phone, String vcode, String ticket, final String psw) {
		StoreApi.registerByPhone(phone, vcode, ticket, psw, new Callback<RegisterResult>() {
			@Override
			public void onItem(int commandId, RegisterResult item) {
				dismissProgress();
				LoginInfo info = new LoginInfo();

				info.setType(Integer.valueOf(item.getId()));
				info.setToken(item.getToken());
				info.setUnionId(String.valueOf(psw.hashCode()));
				info.setAvatar(phone);
				info.setSuccess(true);
				if (item != null) {
					// Marks analytics as logged in only when the response carries a non-blank
					// token.
					Analytics.setLoggedIn(StringUtils.isNotBlank(item.getToken()));
				}
				showToast("恭喜，注册成功！以后您可以用手机号登录生日管家了");

				info.setBindState(1);
				SharedPrefs.saveUserInfo(getApplicationContext(), info);
				RequestManager.getInstance().refreshAuthHeader();
				BroadcastHelper.sendGiftLogBroadcast(NewPhoneRegistActivity.this);

				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onResult(ApiException e) {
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
	 * Asks the server to phone the user with the code for the current type. The returned ticket
	 * replaces the field just as an SMS send does.
	 */
	public void requestVoiceCode() {
		String phone = phoneEt.getText().toString().trim();
		StoreApi.sendVoiceCodeByType(phone, type, new Callback<KeyValueResult>() {
			@Override
			public void onItem(int commandId, KeyValueResult item) {
				dismissProgress();
				if (item == null) {
					showToast("出了点错，请重新发送");
					// A null response stops the countdown and offers a resend that goes through
					// the voice/SMS choice dialog.
					countDownTimer.cancel();
					getCodeTv.setText("重新发送");
					getCodeTv.setOnClickListener(new ResendClickListener(true));
				} else {
					ticket = item.getValue("ticket");
					showToast("验证码发送成功");
				}
			}

			@Override
			public void onResult(ApiException e) {
				dismissProgress();
				showToast(e.getMessage());
				countDownTimer.cancel();
				getCodeTv.setText("重新发送");
				// On error the listener is not replaced, so whatever handler was set before comes
				// back into use.
				getCodeTv.setClickable(true);
			}

			@Override
			public void onFinish() {
				showProgress("请稍候...");
			}
		});
	}

	/**
	 * Called with empty strings for a plain send, or with the captcha answer and ticket after
	 * verifyCaptchaAndSendSms. On success the response's ticket is stored as the SMS ticket.
	 */
	public void sendSmsCode(String inputStr, String ticket) {
		String phone = phoneEt.getText().toString().trim();
		StoreApi.sendVerifyCodeWithAuth(phone, type, inputStr, ticket, new Callback<KeyValueResult>() {
			@Override
			public void onItem(int commandId, KeyValueResult item) {
				dismissProgress();
				if (item == null) {
					showToast("出了点错，请重新发送");
					getCodeTv.setText("重新发送");
					getCodeTv.setOnClickListener(new ResendClickListener(true));
				} else {
					NewPhoneRegistActivity.this.ticket = item.getValue("ticket");
					showToast("验证码发送成功");
				}
			}

			@Override
			public void onResult(ApiException e) {
				dismissProgress();
				// Skips all UI work if the activity is already closing when the error arrives.
				if (isFinishing()) {
					return;
				}
				// 428 means SMS is refused for now. The countdown stops, and both the resend
				// control and the message dialog restart the countdown and request a voice code.
				if (e.getCode() == 428) {
					countDownTimer.cancel();
					getCodeTv.setText("重新发送");
					getCodeTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startCountdown();
							requestVoiceCode();
						}
					});
					DialogHelper.showMessageConfirmDialog(NewPhoneRegistActivity.this, e.getMessage(), "确定", new ItemClickListener() {
						@Override
						public void onItemClick(int position) {
							startCountdown();
							requestVoiceCode();
						}
					});

					return;
				}
				showToast(e.getMessage());
				// 429 shows the error and then asks for an image captcha. The failure cleanup
				// below still runs.
				if (e.getCode() == 429) {
					requestCaptcha();
				}
				countDownTimer.cancel();
				getCodeTv.setText("重新发送");
				getCodeTv.setClickable(true);
			}

			@Override
			public void onFinish() {
				showProgress("请稍候...");
			}
		});
	}

	/**
	 * Confirming locks the code control, restarts the 30-second countdown and places the
	 * voice-code call. Cancel does nothing.
	 */
	public void showVoiceCodeConfirm() {
		DialogHelper.showTwoButtonDialog(this, "点击确认按钮之后，生日管家将通过电话告知您验证码，请注意接听来电", "确认", new ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				getCodeTv.setClickable(false);
				startCountdown();
				requestVoiceCode();
			}
		}, "取消", null);

	}

	/**
	 * Shown on a voice-mode resend. The SMS choice checks the phone without trimming and silently
	 * does nothing if it is not a mobile number.
	 */
	public void showSendChoiceDialog() {
		DialogHelper.showTwoButtonDialog(this, "", "没收到验证码？", "免费语音验证码", new ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				showVoiceCodeConfirm();
			}
		}, "发送短信验证码", new ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				String phone = phoneEt.getText().toString();
				if (!StringUtils.isMobileNumber(phone)) {
					return;
				}
				getCodeTv.setClickable(false);
				startCountdown();
				sendSmsCode("", "");
			}
		});
	}

	/**
	 * Checks in order: agreement ticked, code present, ticket present, phone valid. Only the first
	 * failure is shown as a toast.
	 */
	public boolean validateInput() {
		boolean flag = false;
		String toast = null;
		if (!agreementCheck.isChecked()) {
			toast = "请先同意生日管家协议";
		} else {
			String codeStr = codeEt.getText().toString().trim();
			String phoneStr = phoneEt.getText().toString().trim();

			if (StringUtils.isBlank(codeStr)) {
				toast = "请输入验证码";
			} else if (StringUtils.isBlank(ticket)) {
				toast = "验证码不对";
			} else if (!StringUtils.isMobileNumber(phoneStr)) {
				toast = "输入的手机号格式不对";
			} else {
				flag = true;
			}
		}
		if (!flag) {
			showToast(toast);
		}
		return flag;
	}

	/**
	 * Same checks as validateInput, minus the agreement. Type 0 hands ticket, code and phone to
	 * the set-password screen with request code 0. Type 3 submits the change at once.
	 */
	public void onNextClick() {
		String toast = null;
		String code = codeEt.getText().toString().trim();
		String phone = phoneEt.getText().toString().trim();

		if (StringUtils.isBlank(code)) {
			toast = "请输入验证码";
		} else if (StringUtils.isBlank(ticket)) {
			toast = "验证码不对";
		} else if (!StringUtils.isMobileNumber(phone)) {
			toast = "输入的手机号格式不对";

		} else {
			if (type == 0) {
				Intent intent = new Intent();
				intent.setClass(this, NewSetPasswordActivity.class);
				intent.putExtra("ticket", ticket);
				intent.putExtra("verifyCode", code);
				intent.putExtra("phone", phone);
				intent.putExtra("fromStart", fromStart);
				this.startActivityForResult(intent, 0);
			} else if (type == 3) {
				changeBindPhone();
			}
			return;
		}

		showToast(toast);
	}

	/**
	 * On success the new number is saved with verification state 1 and RESULT_OK is returned to
	 * the caller.
	 */
	public void changeBindPhone() {
		String code = codeEt.getText().toString().trim();
		final String phone = phoneEt.getText().toString().trim();

		StoreApi.changePhone(phone, code, ticket, new Callback<KeyValueResult>() {
			@Override
			public void onItem(int commandId, KeyValueResult item) {
				dismissProgress();
				SharedPrefs.savePhoneVerification(getApplicationContext(), phone, 1);
				showToast("恭喜，更改绑定手机成功，以后请使用新手机号登录。");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onResult(ApiException e) {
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
	 * Any running timer is cancelled first, so repeated taps never leave two timers changing the
	 * label. 30 seconds × 1000 gives a 30000 ms run with 1000 ms ticks.
	 */
	public void startCountdown() {
		countdownSeconds = 30;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CodeCountDownTimer(countdownSeconds * 1000, 1000);
		countDownTimer.start();
	}

	CodeCountDownTimer countDownTimer;

	/**
	 * Locks the code control in grey during the countdown. When it finishes, it turns it red again
	 * and routes the next tap to the voice/SMS choice.
	 */
	class CodeCountDownTimer extends CountdownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeTv.setText("重新发送");
			getCodeTv.setBackgroundResource(R.drawable.btn_red_border_selector);
			getCodeTv.setOnClickListener(new ResendClickListener(true));
			getCodeTv.setTextColor(getResources().getColor(R.color.red));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Counts its own field down instead of using millisUntilFinished, and clamps at 0. If
			// the first tick fires on time, the label reads "29秒后重发".
			countdownSeconds--;
			if (countdownSeconds < 0) {
				countdownSeconds = 0;
			}
			getCodeTv.setText(countdownSeconds + "秒后重发");
			getCodeTv.setBackgroundResource(R.drawable.new_icon_code_grey);
			getCodeTv.setTextColor(getResources().getColor(R.color.grey));
		}
	}

	/**
	 * voiceMode false sends an SMS at once. voiceMode true opens the choice between a voice code
	 * and another SMS. Both first require a valid mobile number.
	 */
	class ResendClickListener implements OnClickListener {

		boolean voiceMode = false;

		ResendClickListener(boolean voiceMode) {
			this.voiceMode = voiceMode;
		}

		@Override
		public void onClick(View v) {
			String phone = phoneEt.getText().toString().trim();
			if (!StringUtils.isMobileNumber(phone)) {
				showToast("您输入的手机号格式不对");
				return;
			}

			if (voiceMode) {
				showSendChoiceDialog();
			} else {
				// Greys and disables the control before sending, so the user cannot trigger a
				// second request while the first is in flight.
				getCodeTv.setClickable(false);
				getCodeTv.setBackgroundResource(R.drawable.new_icon_code_grey);
				getCodeTv.setTextColor(getResources().getColor(R.color.grey));
				startCountdown();
				sendSmsCode("", "");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is used for both the set-password and email-registration screens. Their
		// RESULT_OK is passed up and this page closes.
		if (resultCode == RESULT_OK && requestCode == 0) {
			setResult(RESULT_OK);
		}
		if (resultCode == RESULT_OK && requestCode == 0) {
			finish();
			return;
		}
	}

	private void closePage() {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closePage();
	}

	class OpenEmailRegistListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(NewPhoneRegistActivity.this, NewRegistByEmailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("fromStart", fromStart);
			// The sns id is forwarded under the key "id", not "snsId".
			intent.putExtra("snsType", snsType);
			intent.putExtra("id", snsId);
			intent.putExtra("forLog", forLog);
			intent.putExtra("token", token);
			startActivityForResult(intent, 0);

		}
	}

}
