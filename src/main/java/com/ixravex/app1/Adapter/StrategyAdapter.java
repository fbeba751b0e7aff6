/*
 * List adapter for rows that each show an image whose height follows the screen width, an optional
 * caption and a bottom gradient layer. The constructor copies the given items into the adapter's
 * own list, so later changes to the caller's list are not seen. Tapping a row logs an analytics
 * event chosen by type, then starts an activity for the row's URL after a fixed substring
 * replacement. Any exception ends in a short toast.
 */
package com.ixravex.app1.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.model.Product;
import com.ixravex.app1.util.GradientCache;
import com.ixravex.app1.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StrategyAdapter extends BaseAdapter {

    /**
     * This list is filled once in the constructor, where a null argument makes addAll throw.
     */
    ArrayList<Product> strategies = new ArrayList<Product>();
    Activity activity;
    private int type = 0; //0:item_detail, 1:搜索结果页

    public StrategyAdapter(Activity activity, ArrayList<Product> strategies, int type) {
        this.activity = activity;
        this.strategies.addAll(strategies);
        this.type = type;
    }

    /**
     * Keeps a 330:176 ratio to the screen width with truncating integer division; for example,
     * 1080 px wide gives 1080*176/330 = 576 px.
     */
    private int computeImageHeight() {
        return getScreenWidth()*176/330;
    }

    public int getScreenWidth(){
        DisplayMetrics metrics=new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    @Override
    public int getCount() {
        return strategies.size();
    }

    @Override
    public Object getItem(int position) {
        return strategies.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StrategyViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new StrategyViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.detail_collections_layout, null);
            holder.imageView = (ImageView)view.findViewById(R.id.img);
            holder.wrapper = (FrameLayout)view.findViewById(R.id.wrapper);
            holder.wordsView = (TextView)view.findViewById(R.id.words);
            holder.layerView = view.findViewById(R.id.layer);
            // The wrapper height is set only when a row is first inflated, and recycled rows keep
            // it.
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)holder.wrapper.getLayoutParams();
            layout.height = computeImageHeight();
            holder.wrapper.setLayoutParams(layout);

            view.setTag(holder);
        }
        else {
            holder = (StrategyViewHolder)convertView.getTag();
            view = convertView;
        }

        final Product product = strategies.get(position);
        // getBarcode supplies the image URL and getModel the caption; the caption is hidden when
        // blank.
        Picasso.with(activity).load(product.getBarcode()).placeholder(R.drawable.strategy_loading).into(holder.imageView);
        holder.wordsView.setText(product.getModel());
        holder.wordsView.setVisibility(StringUtils.isBlank(product.getModel()) ? View.GONE : View.VISIBLE);
        // getSize supplies the click target URL. A new listener on every bind keeps a recycled row
        // pointing at its current product.
        view.setOnClickListener(new StrategyClickListener(product.getSize()));

        // setBackground needs API 16, so on older devices the layer keeps whatever background it
        // already had.
        if (Build.VERSION.SDK_INT >= 16) {
            holder.layerView.setBackground(GradientCache.getGradientDrawable(activity.getResources()
                    .getColor(R.color.transparent_black), 8,
                Gravity.BOTTOM));
        }
        return view;
    }

    class StrategyClickListener implements View.OnClickListener {
        String strategyId;
        String url;

        StrategyClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            try {
                // A blank URL makes the tap do nothing, and no analytics event is logged.
                if (StringUtils.isBlank(this.url)) {
                    return;
                }
                // Types 0 and 1 log different events; any other value logs none.
                if(type == 0){
                    Analytics.trackEvent(activity, "goodsdetail_action",  "guess_strategy");
                }else if(type == 1){
                    Analytics.trackEvent(activity, "seach_result", "check_strategy");
                }

                // String.replace changes every occurrence of the fixed substring. The intent
                // carries only data and no component, so the system chooses the activity that
                // handles the URI.
                String target = this.url.replace("birthdayplus", "cakecake");

                Intent intent = new Intent();
                intent.setData(Uri.parse(target));
                intent.putExtra("r", strategyId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class StrategyViewHolder {
        ImageView imageView;

        FrameLayout wrapper;
        TextView wordsView;
        View layerView;
    }
}
