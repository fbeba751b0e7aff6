/*
 * Builds and shows a custom dialog. Builder collects a title, a content view, up to two action
 * buttons, an item list and listeners, and create copies them into a MessageDialog. show builds
 * the Dialog from R.layout.dialog only while dialog is null, so a second call does nothing, even
 * after dismissal. Items become stacked buttons tagged with their index, and action buttons are
 * tagged BUTTON_POSITIVE or BUTTON_NEGATIVE. One shared click listener routes by tag and then
 * dismisses. Cancelling reports -99 to the item listener and then calls the cancel listener.
 */
package com.ixravex.app1.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.R;

public class MessageDialog {
	/**
	 * 选项点击回调。
	 */
	public interface ItemClickListener {
		/**
		 * itemNo is an item index, DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2),
		 * or -99 when the dialog is cancelled.
		 */
		void onItemClick(int itemNo);
	}

	public interface CancelListener {
		void onCancel(DialogInterface dialog);
	}

	public static class Builder {
		private Context context;
		private String title = "";
		private View contentView = null;
		private String positiveText = null;
		private ItemClickListener positiveListener = null;
		private String negativeText = null;
		private ItemClickListener negativeListener = null;
		private CancelListener cancelListener = null;
		private String[] items = null;
		private int[] itemStyles = null;
		private ItemClickListener itemListener = null;
 
		public Builder(Context context) {
			this.context = context;
			// The default title replaces the field's "" initializer, so the header shows unless
			// setTitle is passed a blank value.
			this.title = "提示";
		}

		public Builder setContentView(View contentView) {
			// setMessage writes the same field, so whichever of the two is called last wins.
			this.contentView = contentView;
			return this;
		}

		public Builder setCancelListener(CancelListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
	        TextView textView = new TextView(context);
			// The message is parsed as HTML, so markup in it is rendered rather than shown
			// literally.
			textView.setText(Html.fromHtml(message));
	        textView.setTextColor(context.getResources().getColor(R.color.dark));
	        textView.setLineSpacing(1.0f, 1.2f);
	        textView.setGravity(Gravity.CENTER);
	        // The padding is 28dp on each side and 15dp above and below, converted to pixels.
	        textView.setPadding(ShareUtil.dpToPx(context, 28), ShareUtil.dpToPx(context, 15), ShareUtil.dpToPx(context, 28), ShareUtil.dpToPx(context, 15));
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	        contentView = textView;
			return this;
		}

		public Builder setPositiveButton(String positiveText,
				ItemClickListener positiveListener) {
			this.positiveText = positiveText;
			this.positiveListener = positiveListener;
			return this;
		}

		public Builder setNegativeButton(String negativeText,
				ItemClickListener negativeListener) {
			this.negativeText = negativeText;
			this.negativeListener = negativeListener;
			return this;
		}

		public Builder setItems(String[] items, int[] itemStyles,
				ItemClickListener listener) {
			this.items = items;
			// itemStyles is read in parallel with items by index, and an entry of -1 draws that
			// item in the red style.
			this.itemStyles = itemStyles;
			this.itemListener = listener;
			return this;
		}

		/**
		 * 创建以及定制Dialog。
		 * 
		 */
		@SuppressLint({ "NewApi", "InflateParams" })
		public MessageDialog create() {
			// No views are created here; show builds them on its first call.
			return new MessageDialog(this);
		}
	}

	private Context context;
	private String title = null;
	private View contentView;
	private String positiveText = null;
	private ItemClickListener positiveListener = null;
	private String negativeText = null;
	private ItemClickListener negativeListener = null;
	private CancelListener cancelListener = null;
	private String[] items = null;
	private int[] itemStyles = null;
	private ItemClickListener itemListener = null;
	private Dialog dialog = null;
	private TextView titleView;
	private ImageView divider;

	MessageDialog(Builder builder) {
		this.context = builder.context;
		this.title = builder.title;
		this.contentView = builder.contentView;
		this.positiveListener = builder.positiveListener;
		this.positiveText = builder.positiveText;
		this.negativeListener = builder.negativeListener;
		this.cancelListener = builder.cancelListener;
		this.negativeText = builder.negativeText;
		this.items = builder.items;
		this.itemStyles = builder.itemStyles;
		this.itemListener = builder.itemListener;
	}
	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A positive or negative tag whose listener is null falls through to itemListener. For
			// example, a positive tap with only itemListener set calls onItemClick(-1).
			if ((Integer) v.getTag() == DialogInterface.BUTTON_POSITIVE && positiveListener != null) {
				positiveListener.onItemClick(DialogInterface.BUTTON_POSITIVE);
			} else if ((Integer) v.getTag() == DialogInterface.BUTTON_NEGATIVE && negativeListener != null) {
				negativeListener.onItemClick(DialogInterface.BUTTON_NEGATIVE);
			} else {
				if (itemListener != null) {
					itemListener.onItemClick((Integer) v.getTag());
				}
			}
			// Every click dismisses the dialog, after the listener has run.
			dialog.dismiss();
		}
	};

	@SuppressLint("InflateParams")
	public void show() {
		// A null context leaves the dialog unbuilt, so nothing appears.
		if (dialog == null && context != null) {
			int buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.btn_medium_height);
			int minWidth = context.getResources().getDimensionPixelSize(R.dimen.btn_medium_width);
			// 定制Dialog大小及位置
			dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
			LayoutParams params = dialog
					.getWindow().getAttributes();
			// The window fills the screen and dims what is behind it by half, while the layout
			// positions the visible panel.
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			params.x = 0;
			params.y = 0;
			params.gravity = Gravity.CENTER;
			params.dimAmount = 0.5f;
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			dialog.setContentView(R.layout.dialog);
			// Touching outside cancels the dialog, which runs the cancel listener registered
			// below.
			dialog.setCanceledOnTouchOutside(true);
			titleView = (TextView) dialog.findViewById(R.id.title);
			divider = (ImageView) dialog.findViewById(R.id.line);
			LinearLayout background = (LinearLayout) dialog.findViewById(R.id.background);
			// With a blank title, the header and divider are hidden and the panel gets a 1dp top
			// padding instead.
			if(title == null || StringUtils.isBlank(title)){
				titleView.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				background.setPadding(0, ShareUtil.dpToPx(context, 1), 0, 0);
			}else{
				divider.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(title);
			}
			LinearLayout content = (LinearLayout) dialog.findViewById(R.id.content);
			if (contentView != null) {
				// The content view is added before the item buttons, so it appears above them.
				content.addView(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// 创建弹窗按钮
			if (items != null) {
				int len = items.length;
				for (int i = 0; i < len; i++) {
					Button button = null;
					// Without itemStyles, every item uses the grey style.
					if(itemStyles != null && itemStyles[i] == -1){
						button = createButton(items[i], i,R.color.red,true);
					}else{
						button = createButton(items[i], i, R.color.dark,false);
					}
					button.setHeight(buttonHeight);
					content.addView(button);
					// Dividers go only between items, so n items get n - 1 lines.
					if (i < len - 1) {
						ImageView lineImageView = new ImageView(context);
						lineImageView.setBackgroundColor(Color.parseColor("#f2f2f2"));
						lineImageView.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ShareUtil.dpToPx(context,1)));
						content.addView(lineImageView);
					}
				}
			}
			LinearLayout buttons = (LinearLayout) dialog
					.findViewById(R.id.button_area);
			// With both buttons, the negative one is on the left and the positive one on the
			// right. Width 0 with weight 1 splits the row in equal halves.
			if (positiveText != null && negativeText != null) {
				Button button = createNegativeButton();
				button.setHeight(buttonHeight);
				button.setBackgroundResource(R.drawable.dialog_grey_half_selector);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);

				buttons.addView(button, params2);
				button = createPositiveButton();
				button.setHeight(buttonHeight);
				button.setBackgroundResource(R.drawable.dialog_red_half_selector);
				// White text here overrides the colour createButton set.
				button.setTextColor(Color.WHITE);
				button.setLineSpacing(1.0f, 1.0f);
				params2 = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1);
				buttons.addView(button,params2);
			}else if(positiveText != null){
				Button button = createPositiveButton();
				button.setBackgroundResource(R.drawable.dialog_red_full_selector);
				button.setHeight(buttonHeight);
				button.setTextColor(Color.WHITE);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				buttons.addView(button,params2);
			}else if(negativeText != null){
				Button button = createNegativeButton();
				button.setHeight(buttonHeight);
				button.setBackgroundResource(R.drawable.dialog_grey_full_selector);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				buttons.addView(button,params2);
			}else{
				// With no action buttons, the button area is hidden entirely.
				buttons.setVisibility(View.GONE);
			}
				
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// -99 reaches itemListener before cancelListener runs.
					if (itemListener != null)
						itemListener.onItemClick(-99);
					if (cancelListener != null)
						cancelListener.onCancel(dialog);
				}
			});

			dialog.show();


		}
	}

	/**
	 * 创建按钮视图。
	 */
	public Button createPositiveButton() {
		// red=true picks the red text, but show then sets white on every positive button.
		return createButton(this.positiveText,  DialogInterface.BUTTON_POSITIVE,R.color.white,true);
	}
	public Button createButton(String buttonText,int position,int colorId,boolean red) {
		Button button = new Button(context);
		button.setText(buttonText);
		// The tag carries the index or button constant that buttonClickListener routes on.
		button.setTag(position);
		button.setTextColor(context.getResources().getColor(colorId));
		button.setOnClickListener(buttonClickListener);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundResource(R.drawable.btn_alpha_selector);
		// This second setTextColor overrides the one from colorId, so the red flag alone picks
		// between the two fixed colours.
		button.setTextColor(Color.parseColor(red?"#f75a53":"#737373"));
		return button;
	}

	/**
	 * 创建按钮视图。
	 */
	public Button createNegativeButton() {
		// The red flag is false, so the negative button gets the non-red fixed text colour.
		return createButton(this.negativeText,  DialogInterface.BUTTON_NEGATIVE,R.color.grey,false);
	}
}
