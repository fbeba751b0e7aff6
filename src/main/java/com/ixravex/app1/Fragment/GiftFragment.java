/*
 * Hosts a WebView for a gift shop site, with a tab strip above it built from a server-provided
 * category list for the saved city. onCreateView configures the WebView with a user agent suffix,
 * JavaScript, DOM storage, geolocation and two JavaScript bridges. onActivityCreated then fetches
 * the categories, and if none arrive a fixed gift page is loaded instead. Ordinary links stay
 * inside the WebView, while links with one custom scheme are handed to other apps. Load errors and
 * network state drive a no-network overlay with a retry button, and page progress drives an
 * optional progress bar.
 */
package com.ixravex.app1.Fragment;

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
import com.ixravex.app1.View.mIndicator;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util2.DeviceInfo;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.model.FilterEntry;
import com.ixravex.app1.model.FilterValue;
import com.ixravex.app1.model.SearchFilter;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

public class GiftFragment extends JsBridgeFragment {
    /**
     * The progress bar is shown during loading only while this is true.
     */
    private boolean showProgress = false;
    View rootView;
    private ProgressBar progressBar;
    private final int zero = 0;
    /**
     * Receives the picked Uri in onActivityResult and is set to null after one use.
     */
    private ValueCallback<Uri> filePathCallback;
    mIndicator indicator;

    /**
     * Builds the tab list: a fixed first tab for the city's shop selection page, then one tab per
     * server entry that maps to a URL. Two specific entry values map to fixed strategy paths, any
     * other entry uses its label as the cate query parameter, and entries with neither are
     * skipped.
     */
    private void sendEmptyImageResult() {
        final Address2 city = SharedPrefs.getCity(getActivity());
        StoreApi.getCommentForm(city.getType(), "ordercake", new Callback<SearchFilter>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onItem(int code, SearchFilter result) {
                if (result != null && result.getEntries() != null && result.getEntries().size() != 0) {
                    ArrayList<FilterValue> items = new ArrayList<FilterValue>();
                    FilterValue filterValue = new FilterValue();
                    filterValue.setLabel("精选");
                    String url = "https://m.giftshop.example/shop/select?cityId=" + city.getType();
                    filterValue.setValue(StringUtils.normalizeUrl(url));
                    filterValue.setSelected(false);
                    filterValue.setSortNo(-1);
                    items.add(filterValue);
                    for (FilterEntry entry : result.getEntries()) {
                        FilterValue value = new FilterValue();
                        value.setLabel(entry.getValue());
                        value.setSelected(false);
                        String url2 = null;
                        if (entry.getValue().equals("最新")) {
                            url2 = "https://m.giftshop.example/strategy/last";
                        } else if (entry.getValue().equals("热门")) {
                            url2 = "https://m.giftshop.example/strategy/popular";
                        } else if (StringUtils.isNotBlank(entry.getLabel())) {
                            url2 = "https://m.giftshop.example/strategy?cate=" + entry.getLabel();
                        }
                        if (StringUtils.isNotBlank(url2)) {
                            value.setValue(StringUtils.normalizeUrl(url2));
                            value.setSortNo(-1);
                            items.add(value);
                        }
                    }
                    // Tapping a tab loads that tab's stored URL into the same WebView.
                    indicator.setOnItemClickLitener(new mIndicator.ItemClickListener() {
                        @Override
                        public void onItemClick(FilterValue filterValue) {
                            webView.loadUrl(filterValue.getValue());
                        }
                    });
                    indicator.setItems(items, getActivity());
                } else {
                    // With no entries, and also on error below, the tab strip is left unset and a
                    // fixed gift page is loaded directly.
                    webView.loadUrl("https://m.giftshop.example/shop/gift");
                }
            }

            @Override
            public void onResult(ApiException error) {
                webView.loadUrl("https://m.giftshop.example/shop/gift");
            }
        });
    }

    public void showNetworkError(int errorCode) {
        boolean isnodownLoadFailed = true;
        // Only error code -2 (WebViewClient.ERROR_HOST_LOOKUP) shows the no-network layout; any
        // other error hides it.
        if (errorCode != -2) {
            isnodownLoadFailed = false;
        }

        int i;
        View linearLayout = rootView.findViewById(R.id.nowangLayout);
        if (isnodownLoadFailed) {
            i = 0;
        } else {
            i = 8;
        }
        linearLayout.setVisibility(i);
        rootView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-checks the network. While offline, the overlay stays and nothing
                // reloads; once online, the overlay hides and the current URL is loaded again.
                rootView.findViewById(R.id.nowangLayout).setVisibility(isNetworkAvailable() ? 8 : 0);
                if (!isNetworkAvailable()) {
                    return;
                }
                if (webView != null) {
                    webView.loadUrl(webView.getUrl());
                }
            }
        });
    }

    public GiftFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendEmptyImageResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 6 with RESULT_OK (-1) passes the returned data Uri to the waiting callback,
        // or null when no intent came back.
        if (requestCode == 6 && resultCode == -1) {
            Uri result = null;
            if (!(intent == null || resultCode != -1 || intent == null)) {
                result = intent.getData();
            }
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_gift, null);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        this.progressBar.setVisibility(this.showProgress ? 0 : 8);
        this.webView = (WebView) rootView.findViewById(R.id.webview);
        indicator = (mIndicator) rootView.findViewById(R.id.indicator);
        indicator.setTabBackGroundResource(R.drawable.circle_tab_bg);
        webView.setDownloadListener(new ExternalDownloadListener());
        WebSettings settings = this.webView.getSettings();
        // Appends BRA/ followed by the version name, then chn/ followed by the channel, to the
        // stock user agent string.
        StringBuffer uaBuffer = new StringBuffer().append("BRA/").append(DeviceInfo.getVersionName(MyApplication.getInstance().getApplicationContext())).append(" " + ("chn/" + DeviceInfo.getChannel(MyApplication.getInstance().getApplicationContext())));
        settings.setUserAgentString(settings.getUserAgentString() + " " + uaBuffer.toString());
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Mode 0 is Context.MODE_PRIVATE. The app-private database directory becomes the
        // geolocation database path, and any failure while setting it is ignored.
        String dir = MyApplication.getInstance().getApplicationContext().getDir("database", zero).getPath();
        settings.setGeolocationEnabled(true);
        try {
            settings.setGeolocationDatabasePath(dir);
        } catch (Exception e) {
        }
        settings.setDomStorageEnabled(true);
        // Page scripts reach DescriptionBridge as window.local and this fragment as
        // window.oiwvjsbridge.
        this.webView.addJavascriptInterface(new DescriptionBridge(MyApplication.getInstance().getApplicationContext()), "local");
        this.webView.addJavascriptInterface(this, "oiwvjsbridge");
        this.webView.setWebChromeClient(new ProgressChromeClient());

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished load while online hides the no-network overlay. The page's meta
                // description content is then passed to the local bridge's getDescription.
                if (isNetworkAvailable() && rootView != null) {
                    rootView.findViewById(R.id.nowangLayout).setVisibility(8);
                }
                view.loadUrl("javascript:window.local.getDescription(document.getElementsByName(\"description\")[0].content)");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showNetworkError(errorCode);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView never navigates on its own: blank URLs are
                // dropped, and every other URL is either loaded explicitly or handed to another
                // app.
                if (StringUtils.isBlank(url)) {
                    return true;
                }
                // Try the rewritten scheme first, fall back to the original link
                if(url.startsWith("birthdayplus")){
                    // replace changes every occurrence of the scheme text, not just the prefix. If
                    // no activity takes the rewritten link, the original link is tried, and a
                    // second failure is ignored.
                    String url1 = url.replace("birthdayplus", "cakecake");
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url1);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        try {
                            startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Any other link loads in this same WebView.
                    view.loadUrl(url);
                }
                return true;
            }
        });
        return rootView;
    }


    public class ProgressChromeClient extends WebChromeClient {


        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The dialog helper receives the geolocation callback and decides whether the origin
            // gets permission.
            DialogHelper.showGeolocationDialog(getActivity(), origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // At 100 the bar is hidden. Below that it is made visible only if showProgress is set,
            // and then its value is updated.
            if (progress == 100) {
                GiftFragment.this.progressBar.setVisibility(8);
                return;
            }
            if (GiftFragment.this.progressBar.getVisibility() == 8 && GiftFragment.this.showProgress) {
                GiftFragment.this.progressBar.setVisibility(0);
            }
            GiftFragment.this.progressBar.setProgress(progress);
        }

    }

    public class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The WebView does not save the download; the URL is offered to any app that handles
            // ACTION_VIEW, and a missing handler is ignored.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                GiftFragment.this.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
