/*
 * Runs the launch screen: it either asks for privacy-policy consent or, once consent is stored,
 * shows a channel-specific background and moves to the main screen after a short delay. Every step
 * goes through one static SplashHandler: message 1 opens the consent dialog, and message 2 starts
 * the delayed jump, records the launch and sets the background. onCreate picks the message from
 * the stored consent value. Confirming in the dialog stores consent and sends message 2, while
 * declining exits the process.
 */
package com.ixravex.app1.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.stat.StatApi;
import com.ixravex.app1.util.PrivacyPrefs;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {

    ImageView backgroundView;
    private Dialog dialog;
    private TextView tipView;
    private Button confirmButton, cancelButton;
    /**
     * Static and replaced in each onCreate; onDestroy clears it only while it still belongs to the
     * instance being destroyed.
     */
    private static SplashHandler handler;

    // Replaces every link in the html with a span that opens it in the in-app browser
    public static SpannableStringBuilder buildClickableHtml(final Context context, String html) {
        Spanned spanned;
        int k;
        int len;
        // Empty input, or a fromHtml result that is not a SpannableStringBuilder, is returned as
        // the raw markup wrapped unchanged, with no link handling.
        if (TextUtils.isEmpty(html) || !((spanned = Html.fromHtml(html)) instanceof SpannableStringBuilder)) {
            return new SpannableStringBuilder(html);
        }
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) spanned;
        int length = spannableStringBuilder.length();
        final URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, length, URLSpan.class);
        if (urlSpans == null || urlSpans.length == 0) {
            return spannableStringBuilder;
        }
        len = urlSpans.length;
        for (k = 0; k < len; k++) {
            Object span = urlSpans[k];
            // Start and end are read before removeSpan, since a removed span no longer has a
            // position.
            int start = spannableStringBuilder.getSpanStart(span);
            int end = spannableStringBuilder.getSpanEnd(span);
            final URLSpan urlSpan = (URLSpan) urlSpans[k];
            final String url = urlSpan.getURL();
            spannableStringBuilder.removeSpan(span);
            // Each span captures its own url, so several links in one text each open their own
            // address in WebBrowserActivity with style 5.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context.getApplicationContext(), WebBrowserActivity.class);
                    intent.putExtra("style", 5);
                    intent.putExtra("privacy_url", url);
                    context.startActivity(intent);
                }
            };
            spannableStringBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * Holds the activity weakly so queued or delayed messages do not keep a finished screen in
     * memory.
     */
    private static class SplashHandler extends Handler {
        WeakReference<SplashActivity> activityRef;

         SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        /**
         * Starts the main screen and finishes the splash, so Back does not return to it.
         */
        Runnable jumpRunnable = new Runnable() {

            @Override
            public void run() {
                Intent it = new Intent();
                it.setClass(activityRef.get().getApplicationContext(), MainFrameActivity.class);
                activityRef.get().startActivity(it);
                activityRef.get().finish();
            }
        };

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    activityRef.get().showPrivacyDialog();
                    break;
                case 2:
                    // The jump runs 1400 ms later, while the background is set at once, so the
                    // image shows for about 1.4 seconds.
                    this.postDelayed(jumpRunnable, 1400);
                    StatApi.onLaunch(activityRef.get().getApplicationContext());
                    activityRef.get().setSplashImage();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * LinkMovementMethod lets the clickable spans receive taps. The text set last, from
     * buildClickableHtml, is what is shown, so the policy link opens in WebBrowserActivity.
     */
    private void bindPrivacyViews(View view) {
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        tipView = (TextView) view.findViewById(R.id.splash_tip);
        tipView.setText(Html.fromHtml("我们非常总是您的隐私保护和个人信息保护,特别提示您在继续使用本应用前，"
                + "<font color='#ff0000'>务请认真阅读<a href='https://m.privacy.example/policy.html'><u>《示例应用隐私政策》</u></a></font>，以了解我们在收集和使用您相关个人信息时的处理规则，"
                + "<font color='#000000'>并确保仅在同意上述政策时才继续使用</font>"));
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        tipView.setText(buildClickableHtml(this, "我们非常总是您的隐私保护和个人信息保护,特别提示您在继续使用本应用前，"
                + "<font color='#ff0000'>务请认真阅读<a href='https://m.privacy.example/policy.html'><u>《示例应用隐私政策》</u></a></font>，以了解我们在收集和使用您相关个人信息时的处理规则，"
                + "<font color='#000000'>并确保仅在同意上述政策时才继续使用</font>"));
    }

    private void bindDialogButtons() {
        // Any queued message 2 is dropped before a fresh one is sent, so the delayed jump is
        // scheduled once. Storing confirm lets later launches skip the dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(2);
                Message confirmMessage = new Message();
                confirmMessage.what = 2;
                handler.sendMessage(confirmMessage);
                PrivacyPrefs.setOrderPrivacy(getApplicationContext(), "confirm");
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining ends the whole process with status 1.
                System.exit(1);
                dialog.dismiss();
            }
        });
    }


    /**
     * Clears any queued dialog request, then sends 2 when the stored value equals confirm and 1
     * for any other value.
     */
    private void startSplashFlow() {
        handler.removeMessages(1);
        boolean priacyConfirm = PrivacyPrefs.getOrderPrivacy(getApplicationContext()).equals("confirm");
        if (!priacyConfirm) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    // Picks the channel-specific splash background
    private void setSplashImage(){
        // A channel code with a matching apploading drawable gets that image; any other code, e.g.
        // 9999, keeps the nothing drawable.
        String channelCode = StatApi.getStatInfo(null).getChannelId();
        int bkgImg = R.drawable.nothing;
        if (channelCode.equals("2011")) {
            bkgImg = R.drawable.apploading_2011;
        } else if (channelCode.equals("2017")) {
            bkgImg = R.drawable.apploading_2017;
        } else if (channelCode.equals("2018")) {
            bkgImg = R.drawable.apploading_2018;
        } else if (channelCode.equals("2021")) {
            bkgImg = R.drawable.apploading_2021;
        } else if (channelCode.equals("2025")) {
            bkgImg = R.drawable.apploading_2025;
        } else if (channelCode.equals("2029")) {
            bkgImg = R.drawable.apploading_2029;
        } else if (channelCode.equals("2031")) {
            bkgImg = R.drawable.apploading_2031;
        } else if (channelCode.equals("2032")) {
            bkgImg = R.drawable.apploading_2032;
        } else if (channelCode.equals("2040")) {
            bkgImg = R.drawable.apploading_2040;
        } else if (channelCode.equals("2043")) {
            bkgImg = R.drawable.apploading_2043;
        } else if (channelCode.equals("2045")) {
            bkgImg = R.drawable.apploading_2045;
        } else if (channelCode.equals("2071")) {
            bkgImg = R.drawable.apploading_2071;
        } else if (channelCode.equals("2079")) {
            bkgImg = R.drawable.apploading_2079;
        } else if (channelCode.equals("2092")) {
            bkgImg = R.drawable.apploading_2092;
        } else if (channelCode.equals("2126")) {
            bkgImg = R.drawable.apploading_2126;
        }
        backgroundView.setBackgroundResource(bkgImg);
    }

    /**
     * The dialog is sized from the display at 68% of its height and 85% of its width; e.g. a 1920
     * by 1080 display gives 1305 by 918 pixels.
     */
    public void showPrivacyDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.ordercake_dialog, null);
        dialog.setContentView(dialogView);
        Window dlgWindow = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dlgWindow.getAttributes();
        layoutParams.height = (int) (display.getHeight() * 0.68);
        layoutParams.width = (int) (display.getWidth() * 0.85);
        dlgWindow.setAttributes(layoutParams);
        dialog.show();
        // Not cancelable, so Back or a tap outside cannot skip the choice; only the two buttons
        // close it.
        dialog.setCancelable(false);
        // Views are bound after the content view is set, because they are looked up inside
        // dialogView.
        bindPrivacyViews(dialogView);
        bindDialogButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        backgroundView = (ImageView) findViewById(R.id.nothing);
        // The handler must exist before startSplashFlow sends through it.
        handler = new SplashHandler(this);
        startSplashFlow();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending jump and queued messages so nothing runs after this screen is gone.
        if (handler != null && handler.activityRef.get() == this) {
            // Only the instance that owns the static handler clears it, so an older screen's
            // destruction cannot cancel a newer screen's pending jump.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
