/*
 * Shows a shop page in a WebView, with the saved city id in the query string and JavaScript
 * bridges attached. onCreateView reads the city, adds device model and channel to the user agent,
 * turns on JavaScript, DOM storage and geolocation, and installs the progress, download and
 * navigation handlers. onActivityCreated loads the page once the view exists. When a page
 * finishes, the no-network overlay is hidden and the page's meta description is passed to the
 * "local" bridge. A RESULT_OK for request code 1 reloads the page with a refreshed city id.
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

import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.R;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.util2.DeviceInfo;

public class FlowerFragment extends JsBridgeFragment {

    /**
     * Request codes matched in onActivityResult: 6 passes a chosen file to uploadCallback, 1
     * reloads the page.
     */
    private final int fileChooserRequestCode = 6;
    private final int reloadRequestCode = 1;
    private ValueCallback<Uri> uploadCallback;
    private ProgressBar progressBar;
    private int cityId;
    private boolean showProgress = false;
    View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so webView exists and cityId has been read; the query ends
        // "cityId=<id>&r=cakecake".
        String url = "https://m.store.example/shop/flower?cityId=" + cityId + "&r=cakecake";
        webView.loadUrl(StringUtils.normalizeUrl(url));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == fileChooserRequestCode) {
            // resultCode is already RESULT_OK here; missing data hands null to the callback, which
            // is then cleared so a later result cannot reuse it.
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == reloadRequestCode) {
            sendEmptyImageResult();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_flower, null);
        updateCityId();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setDownloadListener(new FlowerDownloadListener());
        WebSettings websetting = webView.getSettings();
        // The user agent becomes the default string plus " BRA/<model> chn/<channel>".
        StringBuffer sb = new StringBuffer();
        sb.append("BRA/").append(DeviceInfo.getDeviceModel(MyApplication.getInstance().getApplicationContext()))
                .append(" chn/" + DeviceInfo.getChannel(MyApplication.getInstance().getApplicationContext()));
        websetting.setUserAgentString(websetting.getUserAgentString() + " " + sb.toString());
        websetting.setDatabaseEnabled(true);
        websetting.setJavaScriptEnabled(true);
        // Geolocation data goes in the app-private "database" directory; an exception from setting
        // that path is ignored so setup continues.
        String databasePath = MyApplication.getInstance().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        websetting.setGeolocationEnabled(true);
        try {
            websetting.setGeolocationDatabasePath(databasePath);
        } catch (Exception e) {
        }
        websetting.setDomStorageEnabled(true);
        // The page reaches DescriptionBridge as "local" and this fragment as "oiwvjsbridge".
        webView.addJavascriptInterface(new DescriptionBridge(MyApplication.getInstance().getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");
        webView.setWebChromeClient(new FlowerChromeClient());
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The overlay is hidden only when the network is available and the view still
                // exists.
                if (isNetworkAvailable() && null != rootView){
                    rootView.findViewById(R.id.nowangLayout).setVisibility(View.GONE);
                }
                // Hand the page's meta description to the "local" bridge
                view.loadUrl("javascript:window.local.getDescription(document.getElementsByName(\"description\")[0].content)");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showNetworkError(errorCode);
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A blank URL is consumed so nothing loads.
                if (StringUtils.isBlank(url))
                    return true;

                // Open app-scheme links with the "cakecake" scheme, falling back to the original one
                if (url.startsWith("birthdayplus")) {
                    String turl = url.replace("birthdayplus", "cakecake");
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(turl);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                    return true;
                }
                // All other URLs load in this same WebView.
                view.loadUrl(url);
                return true;
            }
        });
        return rootView;
    }

    public void showNetworkError(int errorCode) {
        // Only -2 (WebViewClient.ERROR_HOST_LOOKUP) shows the overlay; other codes hide it.
        // Refresh checks the network again and reloads the current URL only when it is available.
        rootView.findViewById(R.id.nowangLayout).setVisibility(errorCode == -2 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.nowangLayout).setVisibility(isNetworkAvailable() ? View.GONE : View.VISIBLE);
                if (!isNetworkAvailable())
                    return;
                if (null != webView)
                    webView.loadUrl(webView.getUrl());
            }
        });
    }

    public class FlowerDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads go to an external ACTION_VIEW handler; a failure to start one is ignored.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public class FlowerChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; below that it is shown again only if showProgress is set,
            // which starts false.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE && showProgress)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Asks the user through a dialog that receives the geolocation callback, then runs the
            // default handling.
            DialogHelper.showGeolocationDialog(getActivity(), origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

    }

    /**
     * Copies the saved city's type into cityId for the page URLs.
     */
    private void updateCityId() {
        Address2 city = SharedPrefs.getCity(getActivity());
        cityId = city.getType();
        if (city != null && city.getType() != cityId && cityId != 0) {
            cityId = city.getType();
            updateCityId();
        }
    }

    /**
     * Rereads the city and reloads the page with it; any exception is swallowed.
     */
    public void sendEmptyImageResult() {
        try {
            updateCityId();
            String emptyUrl = "https://m.store.example/shop/flower" + "?cityId=" + cityId + "&r=cakecake";
            webView.loadUrl(StringUtils.normalizeUrl(emptyUrl));
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only refreshes cityId; the page reloads with the new value on the next
        // sendEmptyImageResult.
        updateCityId();
    }
}
