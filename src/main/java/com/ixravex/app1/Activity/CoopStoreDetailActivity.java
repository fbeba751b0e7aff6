/*
 * Shows a partner store passed in as the entity extra: its name and city, a WebView with the
 * order's store page, and a text tip, with two radio tabs that swap between the web page and the
 * tip. The navigation button reads the store's email field as two comma-separated coordinates and
 * opens a geo: URI, or a Google Maps web URL with the city if no app handles it. The action button
 * asks for confirmation and then opens the dialer with the store's zipCode field. The web page URL
 * carries the orderId extra and the logged-in user's token.
 */
package com.ixravex.app1.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.model.ShopInfo;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;

public class CoopStoreDetailActivity extends BaseActivity {

    TextView actionButton;
    private TextView naviButton;
    private TextView titleView;
    private TextView addressView;
    private WebView webView;
    private TextView tipView;
    private ShopInfo store;

    private RadioButton webTab;
    private RadioButton tipTab;
    private String orderId;

    /**
     * The option1 tab shows the web page and hides the tip; any other view shows the tip and hides
     * the web page.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.option1) {
                webTab.setBackgroundColor(getResources().getColor(R.color.red));
                tipTab.setBackgroundColor(getResources().getColor(R.color.red));
                webView.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.GONE);
            }
            else {
                tipTab.setBackgroundColor(getResources().getColor(R.color.red));
                webTab.setBackgroundColor(getResources().getColor(R.color.red));
                tipView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Requires store to be set; onCreate calls it only after the null check.
     */
    private void fillStore() {
        addressView.setText(store.getCity());
        titleView.setText(store.getName());
        // Starts on the web tab by checking it, which matches the WebView being the view loaded on
        // create.
        webTab.setChecked(true);
        tipTab.setChecked(false);
    }

    private void initViews() {
        naviButton = (TextView) findViewById(R.id.navi);
        titleView = (TextView) findViewById(R.id.title);
        addressView = (TextView) findViewById(R.id.address);
        tipView = (TextView) findViewById(R.id.tip);
        webView = (WebView) findViewById(R.id.webView);
        webTab = (RadioButton) findViewById(R.id.option1);
        tipTab = (RadioButton) findViewById(R.id.option2);
        naviButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String locationStr = store.getEmail();
                // Returns quietly when the field is empty or has no comma.
                if (TextUtils.isEmpty(locationStr) || locationStr.indexOf(",") == -1) {
                    return;
                }
                String[] location = locationStr.split(",");
                // The two parts go into the URI in swapped order: for a field of "116.4,39.9" the
                // URI is geo:39.9,116.4?q= followed by the store name.
                Uri uri = Uri.parse(String.format("geo:%s,%s?q=%s", location[1], location[0], store.getName()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    uri = Uri.parse("http://maps.google.com/maps?daddr=" + store.getCity());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        webTab.setOnClickListener(tabClickListener);
        tipTab.setOnClickListener(tabClickListener);
    }

    String pageName = CoopStoreDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coopshop_detail);
        actionButton = (TextView) findViewById(R.id.action);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        Intent intent = getIntent();
        // Views are looked up before the store check, since the action button and fillStore use
        // them afterwards.
        initViews();
        store = (ShopInfo) intent.getSerializableExtra("entity");
        orderId = intent.getStringExtra("orderId");
        // A missing store ends the activity with a toast before any store field is read.
        if (store == null) {
            showToast("参数错误");
            finish();
            return;
        }
        else {
            actionButton.setText("联系门店");
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog and the dial intent both use the store's zipCode field as the
                    // phone number.
                    DialogHelper.showConfirmDialog(CoopStoreDetailActivity.this, String.format("是否拨打门店电话: %s", store.getZipCode()), "确定",
                            new MessageDialog.ItemClickListener() {

                                @Override
                                public void onItemClick(int type) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store.getZipCode()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    startActivity(intent);
                                }
                            });
                }
            });
        }
        fillStore();
        LoginInfo userInfo = MyApplication.getInstance().getUserInfo();
        // Needs a logged-in user from MyApplication, since the token goes into the page URL
        // together with the orderId extra.
        webView.loadUrl(String.format("http://api.store.example/shipping/viewOrderStore?orderId=%s&token=%s", orderId, userInfo.getToken()));
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(pageName);
    }
}
