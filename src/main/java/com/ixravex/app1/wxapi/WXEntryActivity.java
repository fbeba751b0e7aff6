package com.ixravex.app1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixravex.app1.util.BroadcastHelper;

/**
 * Answer screen for WeChat sign-in and share requests. WeChat starts it with the response in
 * plain extras:
 * <ul>
 * <li>"type": "auth" (a sign-in answer) or "share" (a share answer)</li>
 * <li>"errCode": int, 0 = success, -2 = cancelled by the user, other = failure</li>
 * <li>"code": String, the sign-in code (auth answers only)</li>
 * </ul>
 * A successful sign-in is passed on as the ordered "com.octinn.weixin" broadcast with extra
 * "code"; a share answer as the share-result broadcast for platform 256. The screen then closes.
 */
public class WXEntryActivity extends Activity {

    /**
     * What the last share went to: 512 a friend, 256 the timeline. Written before the share is
     * sent.
     */
    public static int shareType;

    /**
     * The target of the share whose answer was last delivered (same values as shareType).
     */
    public static int shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleResponse(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleResponse(intent);
    }

    private void handleResponse(Intent intent) {
        String type = intent.getStringExtra("type");
        int errCode = intent.getIntExtra("errCode", -1);
        if ("auth".equals(type)) {
            if (errCode == 0) {
                // Ordered, so the screen that asked for the sign-in can take it and stop it.
                Intent codeIntent = new Intent("com.octinn.weixin");
                codeIntent.setPackage(getPackageName());
                codeIntent.putExtra("code", intent.getStringExtra("code"));
                sendOrderedBroadcast(codeIntent, null);
            }
        } else if ("share".equals(type)) {
            shareTarget = shareType;
            BroadcastHelper.sendShareResultBroadcast(this, errCode == 0, 256);
        }
        finish();
    }
}
