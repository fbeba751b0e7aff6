/*
 * Shows a product's customer consultations as a paged list and lets the user post a new one. The
 * product and city ids come from intent extras or, when the activity is opened by URI, from JSON
 * in its "intent" query parameter. loadConsults fetches pages of 20 at start and again on each
 * pull-up through onLoadMore, and appends them to items; the loading and hasMore flags guard those
 * requests. A posted question is sent with the user's code and, on success, is inserted locally at
 * the top without a reload. ConsultAdapter renders each item as a question with an optional reply.
 */
package com.ixravex.app1.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.PageTracker;
import com.ixravex.app1.R;
import com.ixravex.app1.View.PullListView;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.model.ProductListResult;
import com.ixravex.app1.model.ProductItem;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.util.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import me.maxwin.view.IXListViewListener;

import org.json.JSONObject;

/**
 * 商品页的客服咨询
 */
public class ShopConsultActivity extends BaseActivity implements IXListViewListener {
    private PullListView listView;
    private ConsultAdapter adapter;
    /**
     * Each ProductItem holds one consultation: name is the question and shopName is the reply. Loaded
     * pages are appended, and locally sent ones go in at index 0.
     */
    private ArrayList<ProductItem> items = new ArrayList<ProductItem>();
    /**
     * Set by onLoadMore before a request and cleared by both loadConsults callbacks.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Both ids default to 0 when neither the extras nor the URI supply them.
     */
    private int goodsId;
    private int cityId;
    private TextView emptyView;
    private String orderId;

    EditText consultInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cake_ask);
        listView = (PullListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.empty);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        consultInput = (EditText) findViewById(R.id.input);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopConsultActivity.this.finish();
            }
        });
        goodsId = getIntent().getIntExtra("goodsId", 0);
        cityId = getIntent().getIntExtra("cityId", 0);
        orderId = getIntent().getStringExtra("orderId");
        // 统一入口
        Uri uri = getIntent().getData();
        if (uri != null) {
            String intentStr = uri.getQueryParameter("intent");
            // URI values replace goodsId and cityId even when a key is absent, since optInt gives
            // 0. A missing parameter or bad JSON ends in the catch, which leaves the values from
            // the extras.
            try {
                String jsonStr = URLDecoder.decode(intentStr, "utf-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                goodsId = jsonObject.optInt("goodsId");
                cityId = jsonObject.optInt("cityId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter = new ConsultAdapter();
        listView.setAdapter(adapter);
        ((Button)findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed text must be non-blank and longer than four characters: "abcd" is
                // rejected and "abcde" is sent.
                final String content = consultInput.getText().toString().trim();
                if (StringUtils.isBlank(content)) {
                    showToast("请输入要咨询的内容");
                } else if (content.length() <= 4) {
                    showToast("这么点字描述不清吧？说的详细点吧");
                } else {
                    String sendContent = content;
                    if (StringUtils.isNotBlank(orderId)) {
                        // The order id follows the text directly after a fixed label, e.g. "box
                        // brokenorderId:42". Only the sent copy carries it; the local list item
                        // keeps the plain text.
                        sendContent = content + "orderId:" + orderId;
                    }
                    final LoginInfo login = MyApplication.getInstance().getUserInfo();
                    StoreApi.createConsultation(goodsId, cityId, sendContent, login.getCode(), new Callback<KeyValueResult>() {

                        @Override
                        public void onFinish() {
                            showProgress("请稍候...");
                        }

                        @Override
                        public void onItem(int index, KeyValueResult item) {
                            dismissProgress();
                            showToast("您的咨询我们已经收到，我们的客服会尽快处理。谢谢");
                            // Local echo of the posted question: the price field holds the user's
                            // code, and the empty shopName makes the adapter hide the reply area.
                            ProductItem pt = new ProductItem();
                            pt.setPrice(login.getCode());
                            pt.setName(content);
                            pt.setShopName("");
                            items.add(0, pt);
                            consultInput.setText("");
                            adapter.notifyDataSetChanged();
                            // Makes the list visible again in case an empty first page hid it.
                            listView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResult(ApiException t) {
                            dismissProgress();
                            showToast(t.getMessage());
                        }
                    });
                }

            }
        });

        loadConsults();
    }

    /**
     * Zero-based page number sent to the server; it advances only after a non-empty page arrives.
     */
    private int pageIndex;

    public void loadConsults() {
        StoreApi.getGoodsConsultations(goodsId, cityId, pageIndex, 20, new Callback<ProductListResult>() {

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(ApiException t) {
                // Both callbacks clear loading, so onLoadMore() can request again after success or
                // failure.
                loading = false;
                showToast(t.getMessage());
                listView.stopLoadMore();
            }

            @Override
            public void onItem(int index, ProductListResult item) {
                loading = false;
                listView.stopLoadMore();
                // A null or empty page leaves pageIndex and hasMore unchanged, so the next pull-up
                // asks for the same page again. The empty notice appears only when items holds
                // nothing, whether loaded or posted.
                if (item == null || item.getProducts() == null || item.getProducts().size() == 0) {
                    // 显示暂无留言
                    if (items.size() == 0) {
                        listView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                hasMore = item.getProducts().size() != 0;
                // New items go after the existing ones, below any questions posted locally at the
                // top.
                items.addAll(item.getProducts());
                adapter.notifyDataSetChanged();
                pageIndex++;
            }
        });
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		pageIndex = 0;
	}

    // 未启用下拉刷新
    @Override
    public void onRefresh() {
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // With no more pages, the footer spinner is stopped at once instead of issuing a request.
        if (!hasMore) {
            listView.stopLoadMore();
            return;
        }
        // The loading flag keeps a second pull-up from starting a parallel request for the same
        // page.
        if (!loading && hasMore) {
            loading = true;
            loadConsults();
        }
    }

    class ConsultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so every id shifts when a local item is inserted at index
            // 0.
            return position;
        }

        class ViewHolder {
            TextView askView;
            TextView replyView;
            LinearLayout replyLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its ViewHolder when one is given, which skips inflation
            // and view lookups.
            View v = convertView;
            ViewHolder vh = null;
            final ProductItem p = items.get(position);
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.cake_ask_item, null);
                vh = new ViewHolder();
                vh.askView = (TextView) v.findViewById(R.id.ask);
                vh.replyView = (TextView) v.findViewById(R.id.reply);
                vh.replyLayout = (LinearLayout) v.findViewById(R.id.reply_layout);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            vh.askView.setText("咨询：" + p.getName());
            // The reply area shows only when shopName has non-whitespace text; shopName must be
            // non-null here, since trim is called on it.
            if (TextUtils.isEmpty(p.getShopName().trim())) {
                vh.replyLayout.setVisibility(View.GONE);
            } else {
                vh.replyLayout.setVisibility(View.VISIBLE);
                vh.replyView.setText(p.getShopName());
            }
            return v;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracked under a fixed page name rather than the class name.
        PageTracker.onPageEnd("shopItemDetail_askFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("shopItemDetail_askFragment");
    }
}
