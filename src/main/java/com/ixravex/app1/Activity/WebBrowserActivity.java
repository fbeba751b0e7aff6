package com.ixravex.app1.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.View.CustomWebView;

/**
 * In-app page viewer. Extras: "url" (the page), optional "title" (otherwise the page's own title
 * is shown), "style" (0 = the user agreement, whose URL this screen knows; 5 = the privacy policy,
 * whose URL comes in "privacy_url").
 */
public class WebBrowserActivity extends BaseActivity {

    public static final String AGREEMENT_URL = "https://m.store.example/agreement";

    private CustomWebView webView;
    private TextView titleView;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        titleView = (TextView) findViewById(R.id.title);
        webView = (CustomWebView) findViewById(R.id.web_view);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress("数据加载中...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }

            // Web links stay in this view; other schemes (app links, tel:, market:) go to the
            // app that handles them.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // A title given by the caller wins over the page's own.
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        loadPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Callers start this screen single-top, so a new page can arrive while it is shown.
        setIntent(intent);
        loadPage(intent);
    }

    private void loadPage(Intent intent) {
        int style = intent.getIntExtra("style", -1);
        if (style == 0) {
            url = AGREEMENT_URL;
        } else if (style == 5) {
            url = intent.getStringExtra("privacy_url");
        } else {
            url = intent.getStringExtra("url");
        }
        title = intent.getStringExtra("title");
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        if (TextUtils.isEmpty(url)) {
            showToast("参数错误");
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }
}
