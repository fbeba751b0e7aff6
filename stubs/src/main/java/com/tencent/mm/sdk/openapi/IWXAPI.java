// Stand-in for the WeChat open SDK (not available; WeChat is not installed here): the app's
// handle on WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    // false when WeChat is not installed
    boolean registerApp(String appId);

    // false here: WeChat is not installed unless a test says so
    boolean isWXAppInstalled();

    // hands the request to WeChat; false when it could not be handed on
    boolean sendReq(BaseReq req);
}
