package com.ixravex.app1.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.widget.ImageView;

import com.ixravex.app1.R;
import com.ixravex.app1.util.MessageDialog.Builder;
import com.ixravex.app1.util.MessageDialog.CancelListener;
import com.ixravex.app1.util.MessageDialog.ItemClickListener;

/**
 * Static shortcuts that configure MessageDialog.Builder and show the dialog.
 */
public class DialogHelper {

	/**
	 * 创建进度条。
	 * 
	 * @param context
	 *            上下文。
	 * @param message
	 *            参数信息。
	 * @return 进度条。
	 */
	public static Dialog createProgressDialog(Context context, String message) {
		// The dialog is returned without being shown; the caller shows and dismisses it. Touching
		// outside does not close it.
		final Dialog dialog = new Dialog(context, R.style.progress);
		dialog.setContentView(R.layout.dialog_layout);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = dialog
				.getWindow().getAttributes();
		// Width is 80% of the screen, for example 1080px gives 864px.
		params.width = (int)(ShareUtil.getScreenWidth(context)*0.8);
		final Animation anim = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
		final ImageView progressView = (ImageView) dialog.findViewById(R.id.progress);
		anim.setInterpolator(new CosineInterpolator(1));
        // Posting defers the animation start to the view's message queue.
        progressView.post(new Runnable() {
			@Override
			public void run() {
		        progressView.startAnimation(anim);				
			}
		});
		return dialog;
	}

	/**
	 * message is used as the dialog title above the given view. There is only a positive button
	 * and no cancel listener.
	 */
	public static void showViewDialog(Context context,String message,View view,String positiveText,ItemClickListener positiveListener){
		showViewDialog(context, message, view, positiveText, positiveListener, null);
	}
	
	public static void showViewDialog(Context context,String message,View view,String positiveText,ItemClickListener positiveListener,CancelListener cancelListener){
		 new MessageDialog.Builder(context)
		 	.setTitle(message)
		 	.setContentView(view)
			.setPositiveButton(positiveText, positiveListener)
			.setCancelListener(cancelListener)
			.create().show();
	}
	
	/**
	 * Passing null for either text leaves the single-button layout of the other. Passing null for
	 * both leaves no buttons.
	 */
	public static void showTwoButtonViewDialog(
			Context context,
			String message,
			View view,
			String positiveText,
			ItemClickListener positiveListener,
			String negativeText,
			ItemClickListener negativeListener,
			CancelListener cancelListener){
		Builder builder = new MessageDialog.Builder(context);
		builder.setTitle(message);
		builder.setContentView(view);
		builder.setNegativeButton(negativeText, negativeListener);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.setCancelListener(cancelListener);
		builder.create().show();
	}
	/**
	 * 显示确认弹出窗。
	 * 
	 * @param context
	 *            上下文。
	 * @param message
	 *            参数信息。
	 * @param listener
	 *            确认监听器
	 */
	public static void showConfirmDialog(Context context,String message,ItemClickListener listener){
		// Uses the default button text "确认".
		showConfirmDialog(context, message, "确认",listener);
	}
	
	/**
	 * 显示确认弹出窗。
	 * 
	 * @param context
	 *            上下文。
	 * @param message
	 *            参数信息。
	 * @param btnName
	 *            按钮文字信息。
	 * @param listener
	 *            确认监听器
	 */
	public static void showConfirmDialog(Context context,String message,String btnName,ItemClickListener listener){
		// The empty title hides the title row. The "取消" button has no listener, so clicking it
		// only dismisses.
		showTwoButtonDialog(context, "",message, btnName,listener,"取消", null);
	}
	
	/**
	 * 显示双按钮提示弹出窗。
	 * 
	 * @param context
	 *            上下文。
	 * @param message
	 *            消息信息。
	 * @param positiveText
	 *            肯定按钮文字信息。
	 * @param positiveListener
	 *            肯定按钮监听器信息。
	 * @param negativeText
	 *            否定按钮文字信息。
	 * @param negativeListener
	 *            否定按钮监听器信息。
	 */
	public static void showTwoButtonDialog(Context context,String message,
			String positiveText,
			ItemClickListener positiveListener,String negativeText,
			ItemClickListener negativeListener){
		// The empty title hides the title row.
		showTwoButtonDialog(context,"", message,positiveText,positiveListener,negativeText,negativeListener);
	}
	
	/**
	 * Single button with no listeners; clicking it only dismisses.
	 */
	public static void showMessageDialog(Context context,String title,String message,String positiveText){
		showMessageDialog(context, title, message, positiveText, null,null);
	}
	/**
	 * If positiveText is null, the button area is hidden and the dialog closes only by cancelling.
	 */
	public static void showMessageDialog(Context context,String title,String message,String positiveText,ItemClickListener positiveListener,CancelListener cancelListener){
		 new MessageDialog.Builder(context)
		 	.setTitle(title)
			.setMessage(message)
			.setPositiveButton(positiveText, positiveListener)
			.setCancelListener(cancelListener)
			.create().show();
	}
	/**
	 * 显示双按钮提示弹出窗。
	 * 
	 * @param context
	 *            上下文。
	 * @param title
	 * 			     消息标题。
	 * @param message
	 *            消息信息。
	 * @param negativeText
	 *            否定按钮文字信息。
	 * @param negativeListener
	 *            否定按钮监听器信息。
	 * @param positiveText
	 *            肯定按钮文字信息。
	 * @param positiveListener
	 *            肯定按钮监听器信息。
	 */
	public static void showTwoButtonDialog(
			Context context,
			String title,
			String message,
			String positiveText,
			ItemClickListener positiveListener,
			String negativeText,
			ItemClickListener negativeListener){
		showTwoButtonDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener, null);
	}

	/**
	 * 显示双按钮提示弹出窗。
	 * 
	 * @param context
	 *            上下文。
	 * @param title
	 *            消息标题。
	 * @param message
	 *            消息信息。
	 * @param negativeText
	 *            否定按钮文字信息。
	 * @param negativeListener
	 *            否定按钮监听器信息。
	 * @param positiveText
	 *            肯定按钮文字信息。
	 * @param positiveListener
	 *            肯定按钮监听器信息。
	 */
	public static void showTwoButtonDialog(
			Context context,
			String title,
			String message,
			String positiveText,
			ItemClickListener positiveListener,
			String negativeText,
			ItemClickListener negativeListener,
			CancelListener cancelListener){
		// The order of the two setter calls does not matter; the layout always puts negative on
		// the left.
		Builder builder = new MessageDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(negativeText, negativeListener);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.setCancelListener(cancelListener);
		builder.create().show();
	}

	/**
	 * Asks the user whether the page's origin may read the location. Only "允许" grants it; "拒绝"
	 * and a cancel refuse it. Nothing is remembered, so the page asks again next time.
	 */
	public static void showGeolocationDialog(Context context, final String origin,
			final GeolocationPermissions.Callback callback) {
		showTwoButtonDialog(context, "", "是否允许" + origin + "获取您的位置？", "允许",
				new ItemClickListener() {
					@Override
					public void onItemClick(int which) {
						callback.invoke(origin, true, false);
					}
				}, "拒绝", new ItemClickListener() {
					@Override
					public void onItemClick(int which) {
						callback.invoke(origin, false, false);
					}
				}, new CancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.invoke(origin, false, false);
					}
				});
	}

	/**
	 * 显示列表弹窗。
	 * 
	 * @param context
	 *            上下文。
	 * @param title
	 *            标题信息。
	 * @param items
	 *            列表项目。
	 * @param itemListener
	 *            列表项监听器。
	 */
	public static void showListDialog(Context context,
			String title, String[] items, ItemClickListener itemListener) {
		// Items report indices 0 to n-1, and a cancel reports -99.
		Builder builder = new MessageDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, null,itemListener);
		builder.create().show();
	}
	
	/**
	 * An itemStyles entry of -1 shows that item in red. The array must cover every item.
	 */
	public static void showListDialog(Context context,
			String title, String[] items,int[] itemStyles, ItemClickListener itemListener) {
		Builder builder = new MessageDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, itemStyles,itemListener);
		builder.create().show();
	}
	/**
	 * 显示消息弹出窗。
	 * 
	 * @param context
	 *            上下文。
	 * @param message
	 *            消息内容。
	 * @param buttonText
	 *            按钮内容。
	 * @param listener
	 *            监听器。
	 */
	public static void showMessageConfirmDialog(Context context,
			String message, String buttonText,ItemClickListener listener) {
		// The empty title hides the title row.
		showMessageDialog(context, "", message, buttonText,listener,null);
	}
}
