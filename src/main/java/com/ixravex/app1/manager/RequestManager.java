/*
 * A lazily built singleton that owns one Volley RequestQueue running over the Sku client through
 * HttpClientStack. It offers asynchronous get, post, put and delete wrapping ApiRequest, plus
 * blocking getSync and postSync. Building it configures the client's pool and timeouts and creates
 * the queue on ImageLoader's cacheDir, so ImageLoader.init needs to have set that directory first.
 * initHeaders sets per-device headers once on the client, and refreshAuthHeader replaces the auth
 * token.
 */
package com.ixravex.app1.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.ParseResult;
import com.ixravex.app1.parser.Parser;
import com.ixravex.app1.stat.StatApi;
import com.ixravex.app1.event.DeviceInfo;

import java.util.concurrent.ExecutionException;

import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class RequestManager {
    private RequestQueue requestQueue;
    private String appKey = null;
    private String udid = null;
    private Sku httpClient;
    private static RequestManager instance;
    private static int maxConnectionsPerRoute = 10;
    private static int timeoutMs = 10000;

    private RequestManager() {
        // MyApplication must already exist, since its context builds the client and queue.
        this.initHttpClient(MyApplication.getInstance().getApplicationContext());
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }

        // Runs outside the lock on every call. While device info gives an empty app key or udid,
        // the headers are rebuilt on each access.
        if (TextUtils.isEmpty(instance.appKey) || TextUtils.isEmpty(instance.udid)) {
            instance.initHeaders();
        }

        return instance;
    }

    /**
     * Blocks until the FutureRequest finishes. The queue delivers results on the main thread, so
     * calling this from the main thread would wait forever. Interruption and any request failure
     * become ApiException with fixed messages, and the ExecutionException's cause is dropped.
     */
    private String executeSync(int method, String url, RequestParams requestParams) throws ApiException {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The future serves as both the success and the error listener.
        FutureRequest request = new FutureRequest(method, url, requestParams, future, future);
        this.getRequestQueue().add(request);

        try {
            return future.get();
        } catch (InterruptedException e) {
            throw new ApiException("请求网络异常");
        } catch (ExecutionException e) {
            throw new ApiException("解析数据异常");
        }
    }

    public static String buildUrl(String url, RequestParams requestParams) {
        String result = url;
        if (requestParams != null) {
            String params = requestParams.getParamString();
            // Example: "/list" with params "x=1" gives "/list?x=1", and "/list?k=v" gives
            // "/list?k=v&x=1". An empty param string still appends the separator.
            result = url + (url.indexOf("?") == -1 ? "?" : "&") + params;
        }

        return result;
    }

    /**
     * The package-based user agent matters only when no stack is given on SDK below 9.
     * initHttpClient passes its own HttpClientStack, so neither default is used on that path.
     */
    public RequestQueue newRequestQueue(Context context, HttpStack stack) {
        String userAgent = "volley/0";

        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default user agent
        }

        if (stack == null) {
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack();
            } else {
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }

        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(ImageLoader.getInstance().getCacheDir()), network);
        // start launches the cache and network dispatcher threads that process requests added
        // later.
        queue.start();
        return queue;
    }

    /**
     * Pool of 10 connections per route and in total, with 10 s for pool wait, read and connect, 8
     * KB socket buffers and HTTP/1.1. Each call builds a new client and a new queue over it. A new
     * client lacks the headers initHeaders set on the old one until initHeaders runs again.
     */
    public synchronized void initHttpClient(Context context) {
        BasicHttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, timeoutMs);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnectionsPerRoute));
        ConnManagerParams.setMaxTotalConnections(httpParams, 10);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // Replaced by the device user agent when initHeaders calls setUserAgent.
        HttpProtocolParams.setUserAgent(httpParams, String.format("android-async-http/%s (http://loopj.com/android-async-http)", "1.4.3"));
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // A thread-safe manager is needed because several network dispatcher threads share this
        // client.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        this.httpClient = new Sku(cm, httpParams);
        this.requestQueue = this.newRequestQueue(context, new HttpClientStack(this.httpClient));
    }

    public void addRequest(ApiRequest request) {
        // The header goes into ApiRequest's live header map before queuing, because the network
        // thread reads getHeaders when sending.
        if (request.getUrl().contains("brdbs")) {
            request.addHeader("Content-Type", "application/x-oi-msf1");
        }

        this.getRequestQueue().add(request);
    }

    public <T extends ParseResult> void delete(String url, Parser<T> parser, Callback<T> callback) {
        // 3 is Volley's Method.DELETE; post, put and get below use 1, 2 and 0.
        this.addRequest(new ApiRequest(3, url, null, parser, callback));
    }

    public <T extends ParseResult> void post(String url, RequestParams requestParams, Parser<T> parser, Callback<T> callback) {
        this.addRequest(new ApiRequest(1, url, requestParams, parser, callback));
    }

    public String postSync(String url, RequestParams parameters) throws ApiException {
        return this.executeSync(1, url, parameters);
    }

    public <T extends ParseResult> void get(String url, Parser<T> parser, Callback<T> callback) {
        this.get(url, (RequestParams)null, parser, callback);
    }

    public <T extends ParseResult> void get(String url, RequestParams requestParams, Parser<T> parser, Callback<T> callback) {
        String requestUrl = buildUrl(url, requestParams);
        // Parameters travel in the query string, so the request carries no body.
        this.addRequest(new ApiRequest(0, requestUrl, null, parser, callback));
    }

    public String getSync(String url, RequestParams requestParams) throws ApiException {
        String requestUrl = buildUrl(url, requestParams);
        return this.executeSync(0, requestUrl, (RequestParams)null);
    }

    /**
     * Sets default headers on the client, so every request through it carries them. The user agent
     * reads "BRA <version> (<device>, <model>;  Android <platform>; <language>)", with two spaces
     * before Android. The stored appKey and udid are what getInstance checks before calling this
     * again.
     */
    public void initHeaders() {
        DeviceInfo deviceInfo = StatApi.getStatInfo(null);
        StringBuffer sb = new StringBuffer();
        sb.append("BRA ").append(deviceInfo.getVersionName()).append(" (" + deviceInfo.getEscapedDeviceName() + ", " + deviceInfo.getEscapedModelName() + "; ").append(" Android " + deviceInfo.getPlatform() + "; " + deviceInfo.getLanguage() + ")");
        this.appKey = deviceInfo.getProductKey();
        this.udid = deviceInfo.getUdid();
        this.httpClient.setUserAgent(sb.toString());
        this.httpClient.setHeader("OI-APPKEY", this.appKey);
        // The token is read once here; refreshAuthHeader applies a later one.
        this.httpClient.setHeader("OI-AUTH", MyApplication.getInstance().getUserInfo().getToken());
        this.httpClient.setHeader("OI-UDID", this.udid);
        this.httpClient.setHeader("OI-APIVER", "20");
        this.httpClient.setHeader("OI-CHN", deviceInfo.getChannelId());
    }

    public <T extends ParseResult> void put(String url, RequestParams requestParams, Parser<T> parser, Callback<T> callback) {
        this.addRequest(new ApiRequest(2, url, requestParams, parser, callback));
    }

    public Sku getHttpClient() {
        return this.httpClient;
    }

    public RequestQueue getRequestQueue() {
        // Rebuilds both client and queue when no queue exists.
        if (this.requestQueue == null) {
            this.initHttpClient(MyApplication.getInstance().getApplicationContext());
        }

        return this.requestQueue;
    }

    public void refreshAuthHeader() {
        // Reads the current token from the application's user info and affects only requests sent
        // after this call.
        this.httpClient.setHeader("OI-AUTH", MyApplication.getInstance().getUserInfo().getToken());
    }
}
