/*
 * Handles sharing content from an Activity through several channels. shareWithChannels, and share
 * that calls it, send a plain-text Android share intent. shareWeixin, shareQzone, shareQqWithAuth
 * and shareSnsWithAuth each use a channel SDK, and the last two log in first through a
 * ShareHandler when it is not authorized. The activity, handler, progress dialog and listener
 * fields are shared state that these entry points set before the callbacks read them. The hosting
 * Activity must pass its activity results to onSnsActivityResult or onQqActivityResult so the SDK
 * flows can finish.
 */
package com.ixravex.app1.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixravex.app1.sns.ShareException;
import com.ixravex.app1.sns.ShareFactory;
import com.ixravex.app1.sns.ShareHandler;
import com.ixravex.app1.sns.callback.SimpleResult;
import com.ixravex.app1.sns.callback.SnsCallback;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.util.WeChatShare;
import com.ixravex.app1.wxapi.WXEntryActivity;

import java.io.File;
import java.util.ArrayList;

public class ShareManager {
	static ShareManager instance;

	public interface ShareCallback {
		
	}

	/**
	 * share passes this array as the types argument to shareWithChannels.
	 */
	int[] shareTypes = { 0, 1, 2, 10, 3, 4, 9, -1 };
	int[] otherTypes = { 5, 6, 7, 8 };

	/**
	 * Reports the integer share type carried by the callback, for example 3 from sendShare, 4 from
	 * shareViaSns and 2 from shareQzone.
	 */
	public static interface ShareListener {
		public void onShareSuccess(int type);

		public void onShareFailure(int type);
	}

	private Activity activity;
	private ShareHandler snsHandler;
	private Dialog progressDialog;

	/**
	 * Exceptions from dismiss are swallowed, and the field is cleared only when dismiss returns
	 * normally.
	 */
	protected void dismissProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shares a photo when the image path is non-blank and the file exists on disk, and otherwise
	 * shares the text with the link as a feed; both paths report share type 3.
	 */
	private void sendShare(final ShareContent content) {
		if (!StringUtils.isBlank(content.getImagePath())) {
			File file = new File(content.getImagePath());
			if (file.exists()) {
				snsHandler.sharePhoto(content.getText(),
						content.getImagePath(),
						new ShareResultCallback(3));
				return;
			}
		}

		snsHandler.shareFeed(content.getText(), content.getLinkUrl(),
				new ShareResultCallback(3));
	}

	/**
	 * Does nothing until shareQqWithAuth or shareSnsWithAuth has created a handler.
	 */
	public void onSnsActivityResult(int requestCode, int resultCode, Intent data) {
		if (snsHandler != null) {
			snsHandler.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Results are reported to the listener as share type 4.
	 */
	private void shareViaSns(Activity activity, ShareContent content) {
		ShareResultCallback callback = new ShareResultCallback(4);
		snsHandler.shareContent(activity, content, callback);
	}
	
	/**
	 * Shows a progress dialog on start, then dismisses it and shows a toast on every outcome; only
	 * complete and error notify the listener, and cancel does not.
	 */
	class ShareResultCallback implements SnsCallback<SimpleResult> {
		int shareType;
		public ShareResultCallback(int shareType) {
			this.shareType = shareType;
		}
		@Override
		public void onStart() {
			showProgress("正在发送");
		}

		@Override
		public void onComplete(SimpleResult result) {
			dismissProgress();
			showToast("恭喜，发送成功");
			if (listener != null) {
				listener.onShareSuccess(shareType);
			}
		}

		@Override
		public void onError(ShareException error) {
			dismissProgress();
			showToast("发送出现了点问题，请重试");
			if (listener != null) {
				listener.onShareFailure(shareType);
			}
		}

		@Override
		public void onCancel() {
			dismissProgress();
			showToast("取消发送");
		}
		
	}

	/**
	 * Uses the activity field, which the auth and WeChat entry points set, so it needs one of them
	 * to have run first.
	 */
	private void showToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * The class field shareTypes goes in the types slot and the caller's types in otherTypes, but
	 * shareWithChannels reads only context and content.
	 */
	public void share(Activity context, ShareContent content, int[] types,
			ShareCallback callback) {
		shareWithChannels(context, "分享到", content, shareTypes, types, callback);
	}

	ShareListener listener;

	/**
	 * Reports 2 when built with qzone true and 10 otherwise; shareQzone always passes true, and a
	 * cancel is ignored.
	 */
	class QzoneListener implements IUiListener {
		boolean qzone;
		QzoneListener(boolean qzone) {
			this.qzone = qzone;
		}
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError error) {
			if (listener != null) {
				listener.onShareFailure(qzone ? 2 : 10);
			}
		}

		@Override
		public void onComplete(Object response) {
			if (listener != null) {
				listener.onShareSuccess(qzone ? 2 : 10);
			}
		}

	}

	/**
	 * Returns at once for null content; otherwise it always falls through to the plain-text share
	 * intent, whatever the title, type arrays or callback hold.
	 */
	public void shareWithChannels(Activity context, String title,
			ShareContent content, int[] types, int[] otherTypes,
			ShareCallback callback) {
		if (content == null) {
			return;
		}
		
		shareText(content, context);
	}

	private WeChatShare weixinSender = null;

	/**
	 * Sets the static WXEntryActivity.shareType to 512 for friends and 256 otherwise before
	 * sending. A non-blank link wins first, sharing a web page with the resource id, or with the
	 * thumbnail URL when the id is -1. Otherwise an image is shared from the local file if it
	 * exists, else from the remote URL, and otherwise plain text is shared.
	 */
	public void shareWeixin(ShareContent content, Activity context,
			boolean friends) {
		WXEntryActivity.shareType = friends ? 512 : 256;
		weixinSender = WeChatShare.getInstance(context, friends);

		this.activity = context;
		if (StringUtils.isNotBlank(content.getLinkUrl())) {
			if (content.getResourceId() != -1) {
				weixinSender.shareWebPageWithResource(content.getLinkUrl(),
						content.getResourceId(), content.getDescription(),
						content.getTitle());
			} else {
				weixinSender.shareWebPage(content.getLinkUrl(),
						content.getThumbnailUrl(),
						content.getDescription(), content.getTitle());
			}
		} else if (StringUtils.isNotBlank(content.getImageUrl())
				|| StringUtils.isNotBlank(content.getImagePath())) {
			if (new File(content.getImagePath()).exists()) {
				weixinSender.shareLocalImage(content.getImagePath(),
						content.getText(), content.getTitle());
			} else {
				weixinSender.shareRemoteImage(content.getImageUrl(),
						content.getText(), content.getTitle());
			}
		} else {
			weixinSender.shareText(content.getText(),
					content.getDescription(), content.getTitle());
		}
	}

	/**
	 * Null is ignored, so once a listener is set it cannot be cleared through this method.
	 */
	public void setShareListener(ShareListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	/**
	 * Splits on a literal "|" and maps each known, case-sensitive name to a type code. An unknown
	 * name adds -1 only if -1 is not already present, whereas "txweibo" always adds -1. For
	 * example, "weixin|qq|foo|bar" gives [1, 2, -1], "txweibo|foo" gives [-1] and "foo|txweibo"
	 * gives [-1, -1]. A blank text gives an empty array.
	 */
	public int[] parseChannels(String text) {
		if (StringUtils.isBlank(text)) {
			return new int[] {};
		}

		String[] items = text.split("\\|");
		ArrayList<Integer> types = new ArrayList<Integer>();
		for (String item : items) {
			Integer type = null;
			if (item.equals("weixin")) {
				type = 1;
			} else if (item.equals("weixin_timeline")) {
				type = 0;
			} else if (item.equals("qq")) {
				type = 2;
			} else if (item.equals("qzone")) {
				type = 10;
			} else if (item.equals("weibo")) {
				type = 4;
			} else if (item.equals("txweibo")) {
				type = -1;
			} else if (item.equals("renren")) {
				type = 3;
			} else if (item.equals("sms")) {
				type = 9;
			} else {
				// unknown channels collapse into a single -1 entry
				if (!types.contains(-1)) {
					type = -1;
				}
			}

			if (type == null) {
				continue;
			} else {
				types.add(type);
			}
		}

		// Unboxes the collected codes into a plain int array of the same order and length.
		int[] arrays = new int[types.size()];
		for (int i = 0; i < types.size(); i++) {
			arrays[i] = types.get(i);
		}
		return arrays;
	}

	/**
	 * Set by shareQzone, and onQqActivityResult forwards results to it.
	 */
	public Tencent tencent;

	public void onQqActivityResult(int requestCode, int resultCode, Intent data) {
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Creates a new Tencent instance on the application context at each call and replaces the
	 * tencent field. targetUrl falls back to a fixed address when the link is blank, and req_type
	 * is fixed at 1. Success or failure reaches the listener through QzoneListener(true) as type
	 * 2.
	 */
	public void shareQzone(final ShareContent content, final Activity context) {
			tencent = Tencent.createInstance("", context.getApplicationContext());
			Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("targetUrl",
					StringUtils.isBlank(content.getLinkUrl()) ? "http://www.shop.example/" : content
							.getLinkUrl());
			bundle.putString("title", content.getTitle());
			bundle.putString("summary", content.getDescription());
			bundle.putString("imageUrl", content.getImageUrl());
			Log.d("qqzone", "qq picUrl:" + content.getImageUrl());
			tencent.a(context, bundle,
					new QzoneListener(true));
	}

	/**
	 * Joins text and link with no separator, and string concatenation turns a null part into
	 * "null". startActivity is called with no chooser, so Android throws ActivityNotFoundException
	 * when no app accepts text/plain.
	 */
	public void shareText(ShareContent content, Activity activity) {
		Intent data = new Intent(Intent.ACTION_SEND);
		data.setType("text/plain");
		data.putExtra(Intent.EXTRA_TEXT, content.getText() + content.getLinkUrl());
		activity.startActivity(data);
	}

	/**
	 * Replaces snsHandler with the type 2 handler on each call. If that handler is not authorized,
	 * it logs in first and runs sendShare only when login completes; a login error shows a toast
	 * with the message, and a cancel just closes the progress dialog.
	 */
	public void shareQqWithAuth(final ShareContent content, final Activity activity) {
		this.activity = activity;
		snsHandler = ShareFactory.getHandler(activity, 2);
		if (!snsHandler.isAuthorized()) {
			snsHandler.login(activity, new SnsCallback<SimpleResult>() {

				@Override
				public void onStart() {
					showProgress("正在加载...");
				}

				@Override
				public void onComplete(SimpleResult result) {
					dismissProgress();
					sendShare(content);
				}

				@Override
				public void onError(ShareException error) {
					dismissProgress();
					Toast.makeText(activity, "授权失败：" + error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
					dismissProgress();
				}

			});
		} else {
			sendShare(content);
		}

	}
	
	/**
	 * Same flow as shareQqWithAuth, but with the type 0 handler, and it goes on to shareViaSns
	 * after login.
	 */
	public void shareSnsWithAuth(final ShareContent content, final Activity activity) {
		this.activity = activity;
		snsHandler = ShareFactory.getHandler(activity, 0);
		if (!snsHandler.isAuthorized()) {
			snsHandler.login(activity, new SnsCallback<SimpleResult>() {

				@Override
				public void onStart() {
					showProgress("正在加载...");
				}

				@Override
				public void onComplete(SimpleResult result) {
					dismissProgress();
					shareViaSns(activity, content);
				}

				@Override
				public void onError(ShareException error) {
					dismissProgress();
					Toast.makeText(activity, "授权失败：" + error.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
					dismissProgress();
				}

			});
		} else {
			shareViaSns(activity, content);
		}

	}


	/**
	 * Does nothing without an activity. Otherwise it closes any earlier dialog first, so at most
	 * one progress dialog is tracked at a time.
	 */
	public void showProgress(String message) {
		if (activity == null) {
			return;
		}
		
		dismissProgress();
		progressDialog = DialogHelper.createProgressDialog(activity, message);
		progressDialog.show();
	}

}
