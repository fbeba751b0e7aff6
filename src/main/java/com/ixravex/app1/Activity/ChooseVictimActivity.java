/*
 * Lets the user share an order as a text message built from an Article that
 * StoreApi.getOrderShareParams returns for the order id and the typed message. A click on the
 * upset view reads the disgusting field and uses a fixed default message if it is blank. If the
 * message matches lastInput and an article is already held, that article is shared again.
 * Otherwise a new request goes out. A non-null result is stored in selectedVictim and shared
 * through ShareUtil.shareImageToWeChat.
 */
package com.ixravex.app1.Activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.ixravex.app1.R;
import com.ixravex.app1.model.Article;
import com.ixravex.app1.model.ShareManager;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.util.HashMap;

public class ChooseVictimActivity extends BaseActivity {

    private Article selectedVictim;
    private ShareManager victimManager;
    private HashMap<String, String> cache = new HashMap<String, String>();
    private String lastInput = "";

    private static final String SHARE_DIR = Environment.getExternalStorageDirectory().toString() + "/gift/share/";

    /**
     * The shared text is the article title and URL joined by a single space.
     */
    private void showVictim(Article victim) {
        ShareUtil.shareImageToWeChat(ChooseVictimActivity.this, victim.getTitle() + " " + victim.getUrl());
    }

    private void loadVictim(String orderId, String content) {
        StoreApi.getOrderShareParams(orderId, content, new Callback<Article>() {

            // The progress dialog shown here is dismissed in onResult and in onItem.
            @Override
            public void onFinish() {
                showProgress("请稍等...");
            }

            @Override
            public void onResult(ApiException e) {
                dismissProgress();
                showToast(e.toString());
            }

            @Override
            public void onItem(int id, Article item) {
                dismissProgress();
                // A null article only shows an error toast and leaves selectedVictim as it was, so
                // a later click with the same text sends a new request only if no article was held
                // before.
                if (item == null) {
                    showToast("出错了!");
                    return;
                }
                selectedVictim = item;
                showVictim(item);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_victim_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        victimManager = new ShareManager();
        final String orderId = getIntent().getStringExtra("orderId");
        final EditText disgusting = (EditText) findViewById(R.id.disgusting);
        findViewById(R.id.upset).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String input = disgusting.getText().toString().trim();
                // The default message then becomes lastInput like typed text, so two clicks on an
                // empty field count as the same input.
                if (StringUtils.isBlank(input)) {
                    input = "考验咱俩关系的时候到了, 给我买个礼物呗, 么么哒！";
                }
                // Example: the first click with text A sets lastInput to A and requests an
                // article; once it arrives, a second click with A shares the held article without
                // a request, while text B triggers a new request.
                if (lastInput.equals(input) && selectedVictim != null) {
                    showVictim(selectedVictim);
                }
                else {
                    lastInput = input;
                    loadVictim(orderId, lastInput);
                }
            }
        });
    }

}
