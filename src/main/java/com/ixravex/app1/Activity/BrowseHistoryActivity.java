/*
 * Shows the stored browsing history as a grid of goods, each cell with a picture and a name. The
 * history is read as a JSON array string from SharedPrefs. loadHistory parses it and either fills
 * the grid through HistoryAdapter or switches to the empty state. Clearing everything, or deleting
 * one entry by long press, edits SharedPrefs and then shows the empty view or reloads the list.
 * Tapping a cell opens the goods detail screen, and tapping the empty view returns to
 * MainFrameActivity at position 0.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.manager.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseHistoryActivity extends BaseActivity {

    private void loadHistory() {
        GridView gridView = (GridView) findViewById(R.id.gv);
        // A stored value that doesn't parse as a JSON array throws JSONException and ends in the
        // empty state.
        String history = SharedPrefs.getHistory(getApplicationContext());
        try {
            JSONArray ja = new JSONArray(history);
            if (ja.length() == 0) {
                showEmptyState();
                // The clear-all action is hidden when there is nothing to clear.
                findViewById(R.id.action).setVisibility(View.GONE);
            } else {
                findViewById(R.id.action).setVisibility(View.VISIBLE);
                findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storage is cleared and the grid is hidden; the adapter is left as it
                        // was.
                        SharedPrefs.clearHistory(getApplicationContext());
                        showEmptyState();
                    }
                });
                gridView.setAdapter(new HistoryAdapter(ja));
            }
        } catch (JSONException ex) {
            // Unparsable history is treated the same as an empty list.
            showEmptyState();
        }
    }

    /**
     * Swaps the grid for the no-result view and makes that view a link back to the main screen.
     */
    private void showEmptyState() {
        findViewById(R.id.noResult).setVisibility(View.VISIBLE);
        findViewById(R.id.gv).setVisibility(View.GONE);
        findViewById(R.id.noResult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(BrowseHistoryActivity.this, MainFrameActivity.class);
                // This flag suppresses the onUserLeaveHint callback on this activity as it is
                // left.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                mIntent.putExtra("position", 0);
                startActivity(mIntent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_history);
        loadHistory();
    }

    class HistoryAdapter extends BaseAdapter {
        /**
         * The parsed array is used directly as the data; each reload builds a new adapter instead
         * of changing this one.
         */
        JSONArray items;

        public HistoryAdapter(JSONArray history) {
            items = history;
        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // An index the array can't return raises JSONException here, and null is returned.
                return items.get(position);
            } catch (JSONException ex) {
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HistoryViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new HistoryViewHolder();
                view = getLayoutInflater().inflate(R.layout.layout_history_item,
                        null);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
                holder.image = (ImageView) view.findViewById(R.id.img);
                holder.name = (TextView) view.findViewById(R.id.name);
                // The cast needs itemLayout's parent in layout_history_item to be a LinearLayout.
                // Cells are sized only when first inflated, and recycled views keep that size.
                // Width is half of the screen minus 37dp: on a 1080-px screen where dpToPx gives
                // 111 px, (1080 - 111) / 2 = 484 px. Height equals width, so each cell is square.
                LinearLayout.LayoutParams photoLL = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                photoLL.width = (getScreenWidth() - ShareUtil.dpToPx(getApplicationContext(), 37.0F)) / 2;
                photoLL.height = photoLL.width;
                holder.itemLayout.setLayoutParams(photoLL);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HistoryViewHolder) view.getTag();
            }
            // Each element is read as a JSONObject with pic, name, goodsId and cityCode; the opt
            // methods give an empty string or 0 for missing keys.
            JSONObject object = (JSONObject) getItem(position);
            ImageLoader.getInstance().displayImage(
                    object.optString("pic"), holder.image, R.drawable.default_img);
            holder.name.setText(object.optString("name"));
            // New listeners are attached on every bind so a recycled view acts on its current
            // item, not the one it was inflated for.
            holder.itemLayout.setOnClickListener(new ItemClickListener(object.optInt("goodsId"), object.optInt("cityCode")));
            holder.itemLayout.setOnLongClickListener(new ItemLongClickListener(object.optInt("goodsId")));
            return view;
        }

        class ItemClickListener implements View.OnClickListener {

            int itemId;
            int cityId;

            public ItemClickListener(int mItmeID, int cityId) {
                this.itemId = mItmeID;
                this.cityId = cityId;
            }

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(BrowseHistoryActivity.this, ShopItemDetailActivity.class);
                mIntent.putExtra("itemId", itemId);
                mIntent.putExtra("cityId", cityId);
                mIntent.putExtra("r", "cakecake_history");
                startActivity(mIntent);
            }
        }

        class ItemLongClickListener implements View.OnLongClickListener {

            int goodsId;

            public ItemLongClickListener(int goodsId) {
                this.goodsId = goodsId;
            }

            @Override
            public boolean onLongClick(View v) {
                // Confirming removes entries with this goodsId from storage, then reloads the
                // whole list, which builds a new adapter.
                DialogHelper.showMessageConfirmDialog(BrowseHistoryActivity.this, "删除此浏览记录？", "删除", new MessageDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        SharedPrefs.removeHistoryGoods(getApplicationContext(), goodsId);
                        loadHistory();
                    }
                });
                // Returning true consumes the long press so the cell's click listener doesn't also
                // fire.
                return true;
            }
        }

        class HistoryViewHolder {
            RelativeLayout itemLayout;
            ImageView image;
            TextView name;
        }


    }

}
