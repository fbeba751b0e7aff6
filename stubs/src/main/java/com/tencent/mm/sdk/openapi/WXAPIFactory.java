// Stand-in for the WeChat open SDK (not available): WeChat is not installed here, so the app
// cannot register with it, no request is handed on (sendReq answers false) and nothing is ever
// signed in or paid. For tests only, setAppInstalledForTest(true) makes WeChat count as
// installed: requests are then accepted (true) and the last one is kept for
// getLastRequestForTest(). No answer ever comes back from WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static boolean appInstalled = false;
    private static BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return appInstalled;
            }

            @Override
            public boolean isWXAppInstalled() {
                return appInstalled;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!appInstalled) {
                    return false;
                }
                lastRequest = req;
                return true;
            }
        };
    }

    /** Test only: makes WeChat count as installed, and clears the recorded request. */
    public static void setAppInstalledForTest(boolean installed) {
        appInstalled = installed;
        lastRequest = null;
    }

    /** Test only: the last request handed to WeChat while it counted as installed. */
    public static BaseReq getLastRequestForTest() {
        return lastRequest;
    }
}
