/*
 * Shows an item's picture-and-text detail by loading a bundled HTML page into a JavaScript-enabled
 * web view. Once the page finishes loading, the img extra is assigned to a global data variable
 * through a javascript: URL.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixravex.app1.R;
import com.ixravex.app1.View.mDetailWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopItemDetailImgActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopdetail_img_layout);
		Intent it = getIntent();
		String img = it.getStringExtra("img");
		mDetailWebView web = (mDetailWebView)findViewById(R.id.pics);

		web.getSettings().setJavaScriptEnabled(true);
		final String script = "javascript:data="+toScriptLiteral(img);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.loadUrl(script);
			}
		});
		web.loadUrl("file:///android_asset/www/cakeMain.html");
		setTitle("图文详情");
	}

	
	
	private static String toScriptLiteral(String img) {
		if (img == null) {
			return "null";
		}
		String literal;
		try {
			Object value = new JSONTokener(img).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				literal = value.toString();
			} else if (value instanceof String) {
				literal = JSONObject.quote((String) value);
			} else {
				literal = String.valueOf(value);
			}
		} catch (JSONException e) {
			return "null";
		}
		return literal.replace("%", "\\u0025");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
