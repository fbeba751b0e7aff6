package com.ixravex.app1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixravex.app1.Activity.StorePayActivity;

/**
 * Answer screen for WeChat payments. WeChat starts it with the payment result in the int extra
 * "errCode": 0 = paid, -2 = cancelled by the user, other = failure. A payment brings the pay
 * screen back with "onWeiXinPaySuccess" = true; otherwise a toast tells why. The screen then
 * closes.
 */
public class WXPayEntryActivity extends Activity {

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
        int errCode = intent.getIntExtra("errCode", -1);
        if (errCode == 0) {
            // CLEAR_TOP with SINGLE_TOP hands the result to the waiting pay screen's onNewIntent
            // instead of opening a second one.
            Intent payIntent = new Intent(this, StorePayActivity.class);
            payIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            payIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            payIntent.putExtra("onWeiXinPaySuccess", true);
            startActivity(payIntent);
        } else if (errCode == -2) {
            Toast.makeText(getApplicationContext(), "用户取消了支付", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "支付失败！", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
