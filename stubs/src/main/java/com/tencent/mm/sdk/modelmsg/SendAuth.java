// Stand-in for the WeChat open SDK (not available; WeChat is not installed here): sign-in with
// WeChat.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    private SendAuth() {
    }

    // Asks WeChat for a sign-in code with the given permission scope; state comes back unchanged.
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
