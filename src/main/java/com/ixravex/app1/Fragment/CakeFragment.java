/*
 * Hosts a WebView that shows the shop page for the city the user saved; the webView field comes
 * from JsBridgeFragment. updateCityText reads the city from SharedPrefs and sets cityId before
 * onActivityCreated builds the page URL. Picking a city in ChooseCityActivity reloads the page
 * through sendEmptyImageResult. onCreateView sets up the WebView: user agent tags, two JavaScript
 * bridges, geolocation, and a client that opens custom-scheme links as external intents. That
 * client also shows an offline layout on host-lookup errors and passes the page description to a
 * bridge after each load.
 */
package com.ixravex.app1.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixravex.app1.Activity.ChooseCityActivity;
import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.R;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.util2.DeviceInfo;

public class CakeFragment extends JsBridgeFragment {
    View rootView;
    private ProgressBar progressBar;
    /**
     * Taken from Address2.getType() and sent as the cityId query parameter; updateCityText updates
     * it.
     */
    private int cityId;
    private ValueCallback<Uri> uploadCallback;

    /**
     * Request codes checked in onActivityResult; cityPickRequest is the one used when
     * ChooseCityActivity is opened.
     */
    private final int fileChooserRequest = 6;
    private final int cityPickRequest = 1;

    /**
     * While false the progress bar stays hidden during loads; onProgressChanged only shows it when
     * this is true.
     */
    private boolean progressVisible = false;
    TextView cityText;
    /**
     * Reads the saved city, stores its type as cityId and shows the city name, or a placeholder
     * prompt when the name is blank.
     */
    private void updateCityText() {
        Address2 address = SharedPrefs.getCity(getActivity());
        cityId = address.getType();
        cityText.setText(StringUtils.isBlank(address.getCity()) ? "请选择城市":address.getCity());
        if (address != null && address.getType() != cityId) {
            if (cityId != 0) {
                cityId = address.getType();
                updateCityText();
            }
        }
    }

    public void updateOfflineView(int errorCode) {
        View v = rootView.findViewById(R.id.nowangLayout);
        // Only ERROR_HOST_LOOKUP shows the offline layout; any other error code hides it.
        v.setVisibility(errorCode == WebViewClient.ERROR_HOST_LOOKUP ? View.VISIBLE : View.GONE);
        // The refresh listener is set again on every error. It re-checks connectivity, keeps the
        // offline layout when there is none, and otherwise reloads the WebView's current URL.
        rootView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.nowangLayout).setVisibility(isNetworkAvailable() ? View.GONE:View.VISIBLE);
                if (!isNetworkAvailable()) {
                    return;
                }
                if (webView != null) {
                    webView.loadUrl(webView.getUrl());
                }
            }
        });
    }

    /**
     * Re-reads the saved city so cityId matches the choice just made, then reloads the shop page
     * with it; any exception is ignored.
     */
    public void sendEmptyImageResult()
    {
        try {
            updateCityText();
            webView.loadUrl(StringUtils.normalizeUrl("https://m.shengri.cn/shop/cake?cityId=" + cityId + "&r=cakecake"));
        } catch (Exception e) {

        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run updateCityText at this point in the lifecycle, so cityId
        // holds the saved city.
        webView.loadUrl(StringUtils.normalizeUrl("https://m.shengri.cn/shop/cake?cityId=" + cityId + "&r=cakecake"));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A file chooser result passes the picked Uri, or null when there is no data, to the
        // pending upload callback, then clears it so it is answered only once.
        if (resultCode == Activity.RESULT_OK && requestCode == fileChooserRequest) {
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }

        // Coming back from ChooseCityActivity with RESULT_OK reloads the page for the new city.
        if (resultCode == Activity.RESULT_OK && requestCode == cityPickRequest) {
            sendEmptyImageResult();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_cake, null);
        cityText = (TextView)rootView.findViewById(R.id.chooseCity);
        updateCityText();
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChooseCityActivity.class);
                startActivityForResult(intent, cityPickRequest);
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);

        webView = (WebView)rootView.findViewById(R.id.webview);
        webView.setDownloadListener(new CakeDownloadListener());

        // Builds a suffix like " BRA/<brand> chn/<channel>" that is added to the default user
        // agent, so pages can read the device brand and channel.
        StringBuffer sb = new StringBuffer();

        sb.append("BRA/").append(DeviceInfo.getBrand(MyApplication.getInstance().getApplicationContext()));
        sb.append(" chn/" + DeviceInfo.getChannel(MyApplication.getInstance().getApplicationContext()));

        WebSettings settings = webView.getSettings();
        String newUA = settings.getUserAgentString() + " " + sb.toString();
        settings.setUserAgentString(newUA);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        // A private app directory named "database" is used as the geolocation database path; an
        // exception while setting that path is ignored.
        String dir = MyApplication.getInstance().getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        try {
            settings.setGeolocationDatabasePath(dir);
        } catch (Exception e) {

        }
        settings.setDomStorageEnabled(true);
        // Two JavaScript interfaces: "local" receives the page description read in onPageFinished,
        // and "oiwvjsbridge" exposes this fragment itself to page scripts.
        webView.addJavascriptInterface(new DescriptionBridge(MyApplication.getInstance().getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");
        webView.setWebChromeClient(new CakeChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished load with connectivity hides any offline layout left from an earlier
                // error.
                if (isNetworkAvailable() && rootView != null) {
                    rootView.findViewById(R.id.nowangLayout).setVisibility(View.GONE);
                }
                // Runs script in the page that passes the content of the first element named
                // description to window.local.getDescription.
                String desc = "javascript:window.local.getDescription(document.getElementsByName(\"description\")[0].content)";
                view.loadUrl(desc);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                updateOfflineView(errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Blank URLs are consumed without loading anything.
                if (StringUtils.isBlank(url)) {
                    return true;
                }
                if (url.startsWith("birthdayplus")) {
                    String replacedUrl = url.replace("birthdayplus", "cakecake");
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(replacedUrl);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        // fall back to the original url
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        // If opening the original URL also throws, the link is dropped without
                        // notice.
                        try {
                            startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    }
                    return true;
                }
                // All other URLs load in this same WebView; returning true tells the WebView the
                // load was handled here.
                view.loadUrl(url);
                return true;
            }
        });

        return rootView;
    }

    /**
     * Passes each download URL to an external ACTION_VIEW intent instead of downloading inside the
     * WebView; launch failures are ignored.
     */
    public class CakeDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                //do nothing;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the city label and cityId when the fragment comes back, without reloading the
        // page.
        updateCityText();
    }

    public class CakeChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Shows the app's own permission dialog, which receives the callback that answers the
            // prompt.
            DialogHelper.showGeolocationDialog(getActivity(), origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden. Below that it appears only while progressVisible is true,
            // and its value follows the load, so 40 sets it to 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE && progressVisible) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(newProgress);
            }
        }

    }
}
