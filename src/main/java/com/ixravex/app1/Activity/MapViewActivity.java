/*
 * Shows a store-picker web page built from ids in the launching intent and returns the store the
 * page selects. The page calls the JsBridge exposed as "Android", whose showStoreId puts the id in
 * the result intent and finishes with RESULT_OK. The back button finishes without setting a
 * result. A progress indicator covers each page load, and links stay inside the same web view.
 */
package com.ixravex.app1.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.analytics.tracker.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.View.CustomWebView;
import com.ixravex.app1.manager.RequestParams;

public class MapViewActivity extends BaseActivity {
    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(logTag);
    }
    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(logTag);
    }
    /**
     * Page name reported to analytics in onResume and onPause.
     */
    String logTag = MapViewActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mapview);
        webView = (CustomWebView)findViewById(R.id.user_agreement);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress("数据加载中...");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // 返回按钮
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = buildStoreUrl();
        webView.loadUrl(url);
        webView.addJavascriptInterface(new JsBridge(this), "Android");
    }

    /**
     * Builds the store query from intent extras. cityId and goodsId are always added. Then either
     * "with" is added when it is non-zero, or position, pt and pc are added when position is
     * non-empty. For example, cityId 3, goodsId 8, with 0 and position set gives five parameters,
     * while with 2 gives three.
     */
    private String buildStoreUrl() {
        StringBuilder sb = new StringBuilder("https://api.shop.example/shipping/ztstores");
        Intent intent = getIntent();
        int cityId = intent.getIntExtra("cityId", 0);
        int goodsId = intent.getIntExtra("goodsId", 0);
        int with = intent.getIntExtra("with", 0);
        String pos = intent.getStringExtra("position");
        String pt = intent.getStringExtra("pt");
        String pc = intent.getStringExtra("pc");

        // A missing cityId or goodsId extra reads as 0 and triggers the error toast and finish.
        if (cityId == 0 || goodsId == 0) {
            showToast("参数错误");
            finish();
        }
        RequestParams rp = new RequestParams();
        rp.put("cityId", String.valueOf(cityId));
        rp.put("goodsId", String.valueOf(goodsId));
        if (with != 0) {
            rp.put("with", String.valueOf(with));
        } else if (!TextUtils.isEmpty(pos)){
            rp.put("position", pos);
            rp.put("pt", pt);
            rp.put("pc", pc);
        }
        sb.append("?" + rp.getParamString());
        return sb.toString();
    }

    // 网页
    CustomWebView webView;
    public class JsBridge {
        Context context;
        JsBridge(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public void showStoreId(int id) {
            Intent intent = new Intent();
            intent.putExtra("storeId", id);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
