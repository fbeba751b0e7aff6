// Stand-in for the WeChat open SDK (not available; WeChat is not installed here): a request
// handed to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
