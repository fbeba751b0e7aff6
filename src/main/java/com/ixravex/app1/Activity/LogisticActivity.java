/*
 * Shows the tracking steps of one order as a vertical timeline. onCreate reads the order id from
 * the intent, accepting either a string or a nonzero int extra, and asks StoreApi.getOrderStatus
 * for the status list. The shared callback field hands the returned SortOption list to
 * LogisticAdapter. The adapter draws each step's indicator icon and connecting line from the
 * option's id.
 */
package com.ixravex.app1.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tracking.analytics.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.model.SortOption;
import com.ixravex.app1.model.SortOptionList;

import java.util.ArrayList;

public class LogisticActivity extends BaseActivity {

    String TAG = "LogisticActivity";
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistatic_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        // The string extra is tried first. If it is empty, an int extra under the same key is
        // used, with 0 treated as absent, so an int id of 42 becomes "42".
        String orderId = getIntent().getStringExtra("orderId");
        if (TextUtils.isEmpty(orderId)) {
            int tmpId = getIntent().getIntExtra("orderId", 0);
            if (tmpId != 0) {
                orderId = String.valueOf(tmpId);
            }
        }
        // With no usable id the screen shows an error toast and closes before any request is made.
        if (TextUtils.isEmpty(orderId)) {
            showToast("参数错误");
            finish();
            return;
        }
        StoreApi.getOrderStatus(orderId, callback);
    }

    /**
     * Defined as a field, so it is built before onCreate uses it. onFinish shows the progress
     * dialog that the other two callbacks dismiss.
     */
    private Callback<SortOptionList> callback = new Callback<SortOptionList>() {
        @Override
        public void onFinish() {
            showProgress("请稍候...");
        }

        @Override
        public void onItem(int i, SortOptionList sortOptionList) {
            dismissProgress();
            // Each successful result sets a new adapter, replacing any earlier list.
            ArrayList<SortOption> options = sortOptionList.getOptions();
            listView.setAdapter(new LogisticAdapter(options));
        }

        @Override
        public void onResult(ApiException e) {
            dismissProgress();
            showToast(e.getMessage());
        }
    };


    class LogisticAdapter extends BaseAdapter {
        ArrayList<SortOption> items;

        public LogisticAdapter(ArrayList<SortOption> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled through a ViewHolder kept in the view's tag, so the findViewById
            // lookups run only when a row is first inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.logistatic_item, null);
                viewHolder.indicator = (ImageView) view.findViewById(R.id.indicator);
                viewHolder.line = view.findViewById(R.id.line);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.desc = (TextView) view.findViewById(R.id.desc);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            SortOption option = items.get(i);
            // Id 1 marks a completed step with a blue connecting line, 0 marks the current step
            // with an orange line, and -1 marks a pending step with the line hidden. Other ids set
            // nothing here, so a recycled row keeps its earlier styling.
            if (option.getId() == 1) {
                viewHolder.indicator.setBackgroundResource(R.drawable.logistics_complete);
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.line.setBackgroundColor(getResources().getColor(R.color.blue_light));
            } else if (option.getId() == 0) {
                viewHolder.indicator.setBackgroundResource(R.drawable.logistics_current);
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.line.setBackgroundColor(getResources().getColor(R.color.orange));
            } else if (option.getId() == -1) {
                viewHolder.indicator.setBackgroundResource(R.drawable.logistics_undo);
                viewHolder.line.setVisibility(View.INVISIBLE);
            }
            // The last row hides its line whatever its id, because no step follows it; with 4
            // steps, row 3 has no line.
            if (i == getCount() - 1) {
                viewHolder.line.setVisibility(View.INVISIBLE);
            }
            // The option's label becomes the title and its key the description line.
            viewHolder.title.setText(option.getLabel());
            viewHolder.desc.setText(option.getKey());
            return view;
        }

        class ViewHolder {
            ImageView indicator;
            View line;
            TextView title;
            TextView desc;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(TAG);
    }


    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(TAG);
    }
}
