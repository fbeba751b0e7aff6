// Stand-in for the QQ open SDK (not available): QQ is not installed here, so a share to QQ
// cannot be made and is reported as cancelled; nothing comes back through onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    // No QQ screen is ever opened, so there is no answer to handle.
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // shareToQQ: the bundle holds the share (req_type, targetUrl, title, summary, imageUrl).
    public void a(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }
}
