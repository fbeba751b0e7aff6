/*
 * Uploads files through StoreApi using upload credentials cached by SharedPrefs, fetching new ones
 * when needed. uploadImage requires a login and a default-scope token stamped with the current
 * uid, refreshing it first if not, then names the object with buildObjectKey; uploadFileByPath
 * uses the web-scope token and calls itself again after fetching one. Both end in requestWithAuth,
 * which forwards results to the caller and wipes all cached upload tokens on a 401. Callbacks may
 * be null, and the caller's onFinish runs before the upload starts.
 */
package com.ixravex.app1.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.parser.UploadConfig;
import com.ixravex.app1.parser.AuthSession;

import java.util.Random;

public class UploadHelper {

    public static void uploadImage(final Context context, final int type, final String filepath,
            final Callback<UploadConfig> callback) {
        // An empty path or a logged-out user is reported as an ApiException through onResult, and
        // nothing is uploaded.
        if (TextUtils.isEmpty(filepath)) {
            if (callback != null) {
                callback.onResult(new ApiException("没文件"));
            }
            return;
        }
        if (!SharedPrefs.isLoggedIn(context)) {
            if (callback != null) {
                callback.onResult(new ApiException("没登录的用户。"));
            }
            return;
        }
        // onFinish is signalled here, before any token request or upload, not when the upload
        // completes.
        if (callback != null) {
            callback.onFinish();
        }
        final String uid = SharedPrefs.getUid(context);
        Context appcontext = MyApplication.getInstance().getApplicationContext();
        AuthSession as = SharedPrefs.getDefaultUploadToken(appcontext);
        // The cached token is reused only if it is valid and stamped with the current uid;
        // otherwise a fresh one is fetched, so a token saved under another account is not reused.
        if (!as.isValid() || !as.getScope().equals(uid)) {
            StoreApi.getUploadToken(new Callback<AuthSession>() {

                @Override
                public void onResult(ApiException e) {
                    if (callback != null) {
                        callback.onResult(e);
                    }
                }

                @Override
                public void onItem(int i, AuthSession t) {
                    // Stamping the uid into scope before saving is what lets the check above match
                    // on the next call.
                    t.setScope(uid);
                    SharedPrefs.saveUploadToken(MyApplication.getInstance()
                            .getApplicationContext(), t);
                    // The refresh-token field carries the upload action and the access token the
                    // authorization, matching how SharedPrefs stores them under uploadAction and
                    // uploadToken.
                    String action = t.getRefreshToken();
                    String authorization = t.getAccessToken();
                    String objectKey = buildObjectKey(type, uid, filepath);
                    requestWithAuthShort(context, action, authorization, objectKey,
                            filepath, callback);
                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            String action = as.getRefreshToken();
            String authorization = as.getAccessToken();
            String objKey = buildObjectKey(type, uid, filepath);
            requestWithAuthShort(context, action, authorization, objKey, filepath, callback);
        }
    }

    public static void uploadFileByPath(final Context context, final String path,
            final Callback<UploadConfig> callback) {

        // A blank path is rejected before onFinish, so the caller then gets only the error.
        if (StringUtils.isBlank(path)) {
            if (callback != null)
                callback.onResult(new ApiException("文件路径不合法"));
            return;
        }
        if (callback != null) {
            callback.onFinish();
        }
        Context appcontext = MyApplication.getInstance().getApplicationContext();
        AuthSession as = SharedPrefs.getUploadToken(appcontext, 5);
        // Web-scope uploads send an empty object key rather than one from buildObjectKey.
        if (as.isValid()) {
            String action = as.getRefreshToken();
            String authorization = as.getAccessToken();
            requestWithAuthShort(context, action, authorization, "", path, callback);
        } else {
            StoreApi.getUploadTokenByScope("static", new Callback<AuthSession>() {
                @Override
                public void onResult(ApiException e) {
                    if (callback != null) {
                        // The fetch error is replaced by a fixed message; the original exception
                        // is not passed on.
                        callback.onResult(new ApiException("更新token出错"));
                    }
                }

                @Override
                public void onItem(int i, AuthSession t) {
                    SharedPrefs.saveUploadTokenForType(context, t, 5);
                    // After saving the new token the method starts again, so the retry finds the
                    // token in SharedPrefs and the caller's onFinish fires a second time.
                    uploadFileByPath(context, path, callback);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    public static void requestWithAuthShort(Context context, String action,
            String authorization, String objKey, String filepath, Callback<UploadConfig> callback) {
        // Always sends an empty scope string.
        String scopeStr = "";
        requestWithAuth(context, action, authorization, objKey, filepath, scopeStr, callback);
    }

    public static void requestWithAuth(final Context context, String action,
            String authorization, String objKey, String filepath, String scopeStr,
            final Callback<UploadConfig> callback) {
        StoreApi.uploadImage(action, authorization, objKey, filepath, scopeStr,
                new Callback<UploadConfig>() {

                    @Override
                    public void onResult(ApiException e) {
                        if (callback != null) {
                            callback.onResult(e);
                        }
                    }

                    @Override
                    public void onItem(int statusCode, UploadConfig up) {
                        // A 401 clears every cached upload token in all scopes and reports an
                        // error instead of forwarding the result, so the next attempt fetches new
                        // credentials.
                        if (statusCode == 401) {
                            SharedPrefs.clearUploadTokens(context);
                            if (callback != null)
                                callback.onResult(new ApiException("获取认证信息出错，请重试."));
                            return;
                        }
                        if (callback != null)
                            callback.onItem(statusCode, up);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Produces a uid segment, a slash, a name segment and an extension, each segment URL-safe
     * Base64 without padding or line breaks; for type 0 the name is s_, the current millis, _ and
     * a random number from 0 to 9999.
     */
    private static String buildObjectKey(int type, String uid, String filepath) {
        StringBuilder buff = new StringBuilder();
        buff.append(Base64.encodeToString(uid.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING
                | Base64.NO_WRAP));
        buff.append("/");
        Random r = new Random();
        int number = r.nextInt(10000);
        // the upload type selects the prefix of the generated file name
        if (type == 0) {
            buff.append(Base64.encodeToString(("s_" + System.currentTimeMillis() + "_" + number).getBytes(), Base64.URL_SAFE | Base64.NO_PADDING
                    | Base64.NO_WRAP));
        } else if (type == 1) {
            buff.append(Base64.encodeToString(("w_" + System.currentTimeMillis() + "_" + number).getBytes(), Base64.URL_SAFE | Base64.NO_PADDING
                    | Base64.NO_WRAP));
        } else if (type == 2) {
            buff.append(Base64.encodeToString(("c_" + System.currentTimeMillis() + "_" + number).getBytes(), Base64.URL_SAFE | Base64.NO_PADDING
                    | Base64.NO_WRAP));
        } else if (type == 3) {
            buff.append(Base64.encodeToString(("g_" + System.currentTimeMillis() + "_" + number).getBytes(), Base64.URL_SAFE | Base64.NO_PADDING
                    | Base64.NO_WRAP));
        } else if (type == 4) {
            buff.append(Base64.encodeToString(("h_" + System.currentTimeMillis() + "_" + number).getBytes(), Base64.URL_SAFE | Base64.NO_PADDING
                    | Base64.NO_WRAP));
        }
        // Types outside 0 to 4 add no name segment, leaving the uid segment, the slash and the
        // extension. The extension keeps its dot: "/sdcard/a.png" gives ".png". With no dot,
        // substring(-1) throws, and the fallback appends "jpg" without a dot.
        String ext = "jpg";
        try {
            int index = filepath.lastIndexOf(".");
            ext = filepath.substring(index);
            buff.append(ext);
        } catch (Exception e) {
            buff.append(ext);
        }
        return buff.toString();
    }
}
