// Stand-in for the app's social-share module (its sources are missing): signs in to a social
// platform and shares text, photos, links and content there. No platform can be reached from
// this build: the handler is never authorized, and sign-in and every share report an error
// through the callback.
package com.ixravex.app1.sns;

import android.app.Activity;
import android.content.Intent;

import com.ixravex.app1.model.ShareContent;
import com.ixravex.app1.sns.callback.SimpleResult;
import com.ixravex.app1.sns.callback.SnsCallback;

public class ShareHandler {

    private static final String UNREACHABLE = "无法连接到分享平台";

    public boolean isAuthorized() {
        return false;
    }

    public void login(Activity activity, SnsCallback<SimpleResult> callback) {
        callback.onError(new ShareException(UNREACHABLE));
    }

    public void sharePhoto(String text, String imagePath, SnsCallback<SimpleResult> callback) {
        callback.onError(new ShareException(UNREACHABLE));
    }

    public void shareFeed(String text, String linkUrl, SnsCallback<SimpleResult> callback) {
        callback.onError(new ShareException(UNREACHABLE));
    }

    public void shareContent(Activity activity, ShareContent content, SnsCallback<SimpleResult> callback) {
        callback.onError(new ShareException(UNREACHABLE));
    }

    // A platform's sign-in page would answer here; none is ever opened.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
