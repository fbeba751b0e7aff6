/*
 * Shows a product's reviews in a list that fetches further pages as the user scrolls near its end.
 * onCreateView builds the views, then onActivityCreated reads the arguments set by newInstance and
 * calls loadComments. loadComments fetches the first page, builds the adapter and passes the total
 * count to the host activity when the host implements OnCommentsNumChangeListener. The scroll
 * listener and commentsCallback then share loading, hasMore and pageIndex, so only one later-page
 * request is pending at a time.
 */
package com.ixravex.app1.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.agent.Analytics;
import com.ixravex.app1.Adapter.ReviewListAdapter;
import com.ixravex.app1.R;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.model.ProductPage;

public class ShopEvaluateFragment extends Fragment {

    View rootView;
    OnCommentsNumChangeListener commentsListener;
    private int isOnlyPic;
    private int itemId;
    private int cityId;
    ListView listView;
    public ReviewListAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyTitle;

    private View footerView;
    private final int pageSize = 20;
    /**
     * Index of the last page shown: the first request uses 0, and it grows only when a later page
     * comes back with rows.
     */
    private int pageIndex = 0;
    /**
     * loading blocks a second page request while one is pending; hasMore turns false for good once
     * a page returns no rows.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    public ShopEvaluateFragment() {
        // Required empty public constructor
    }

    /**
     * Only the first page triggers this, with the server's total review count and page size; later
     * pages never call it.
     */
    public interface OnCommentsNumChangeListener {
        void onCommentsNumChanged(int commentsNum, int pageSie);
    }

    public static ShopEvaluateFragment newInstance(int isOnlyPic, int itemId, int cityId) {
        ShopEvaluateFragment fragment = new ShopEvaluateFragment();
        Bundle args = new Bundle();
        args.putInt("isOnlyPic", isOnlyPic);
        args.putInt("itemId", itemId);
        args.putInt("cityId", cityId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches page pageIndex and replaces any adapter with a new one. When both items and extras
     * are null or empty, the list is hidden, the empty layout is shown and no adapter is set, so
     * the scroll listener never asks for more.
     */
    public void loadComments() {
        StoreApi.getGoodsComments(itemId, cityId, pageIndex, pageSize, isOnlyPic, new Callback<ProductPage>() {

            @Override
            public void onFinish() {

            }

            @Override
            public void onItem(int what, ProductPage item) {
                if ((item.getItems() == null || item.getItems().size() == 0) && (item.getExtras() == null || item.getExtras().size() == 0)) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    return;
                }
                emptyLayout.setVisibility(View.GONE);
                adapter = new ReviewListAdapter(getActivity(), item.getItems(), item.getExtras());
                listView.setAdapter(adapter);
                if (item != null && commentsListener != null)
                commentsListener.onCommentsNumChanged(item.getTotalCount(), item.getPageSize());
            }

            @Override
            public void onResult(ApiException e) {

            }
        });

    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after onCreateView, so emptyTitle already exists. isOnlyPic goes to the server
     * unchanged; a value of 1 also selects the other empty title.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        itemId = args.getInt("itemId");
        cityId = args.getInt("cityId");
        isOnlyPic = args.getInt("isOnlyPic");
        if (isOnlyPic == 1) {
            emptyTitle.setText("还没有发布带图评论");
        } else {
            emptyTitle.setText("还没有人发布评论");
        }
        loadComments();
    }

    /**
     * A host that does not implement the interface fails the cast. The error is only logged and
     * commentsListener stays null, so the count callback is skipped.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            commentsListener = (OnCommentsNumChangeListener) activity;
        } catch(Exception e) {
            Log.e("error", "no instance of onCommentsNumChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_shopevaluate_fragment, null);
        listView = (ListView) rootView.findViewById(R.id.lv);
        emptyLayout =  (LinearLayout)rootView.findViewById(R.id.noLayout);
        emptyTitle = (TextView) rootView.findViewById(R.id.noTitle);
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // totalItemCount counts the header and footer too, so 20 adapter rows give 22.
                // With firstVisibleItem 13 and 8 visible, 13 + 8 + 1 = 22 >= 22 and a load starts.
                if (adapter != null && firstVisibleItem + visibleItemCount + 1 >= totalItemCount && !loading && hasMore) {
                    loading = true;
                    // Asks for the page after the last one shown. pageIndex moves only in
                    // commentsCallback on success, so a failed request is retried on the next
                    // scroll.
                    StoreApi.getGoodsComments(itemId, cityId, pageIndex + 1, pageSize, isOnlyPic, commentsCallback);
                }
            }

            public void onScrollStateChanged(AbsListView view,
                                             int scrollState){
            }
        });
        View marginView = inflater.inflate(R.layout.margin, null);
        footerView = inflater.inflate(R.layout.footer, null);
        listView.addHeaderView(marginView);
        listView.addFooterView(footerView);
        return rootView;
    }


    public void onPause(){
        super.onPause();
        Analytics.pageEnd("shopEvaluateFragment");
    }

    public void onResume(){
        super.onResume();
        Analytics.pageStart("shopEvaluateFragment");
    }


    /**
     * Handles every page after the first. onFinish shows the footer; onItem and onResult hide it
     * and clear loading so scrolling can request again.
     */
    private Callback<ProductPage> commentsCallback = new Callback<ProductPage>() {
        @Override
        public void onFinish() {
            footerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onItem(final int what, ProductPage item) {
            loading = false;
            footerView.setVisibility(View.GONE);
            // An empty page means the end: hasMore goes false and pageIndex is not advanced.
            if ((item.getItems() == null || item.getItems().size() == 0) && (item.getExtras() == null || item.getExtras().size() == 0)) {
                hasMore = false;
                return;
            }

            pageIndex += 1;
            adapter.appendReviews(item.getItems(), item.getExtras());
            emptyLayout.setVisibility(adapter.getCount() > 0 ?View.GONE:View.VISIBLE);
            adapter.notifyDataSetChanged();
            footerView.setVisibility(View.GONE);
        }

        @Override
        public void onResult(ApiException e) {
            loading = false;
            footerView.setVisibility(View.GONE);
            // hasMore is left true, so the same page can be requested again.
            showToast(e.getMessage());
        }
    };
}
