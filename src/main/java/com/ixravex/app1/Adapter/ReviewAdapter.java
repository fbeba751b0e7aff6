/*
 * List adapter for a product's reviews that maps GoodsInfo fields onto rows. It shows getCategory
 * in the name view, getBrand as stars and score, getAuthor as content, getDescription as info,
 * getMarketPrice as the reply, getCover as the time, getTags as pictures and getSalePrice as the
 * avatar URL. A first row with an empty title becomes a placeholder carrying only a fixed message.
 * Tapping the item layout opens ShopItemDetailActivity and tapping a picture opens
 * GalleryActivity. The row's own click listener opens ShopEvaluateActivity with the adapter's
 * goods and city ids.
 */
package com.ixravex.app1.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.Activity.GalleryActivity;
import com.ixravex.app1.Activity.ShopEvaluateActivity;
import com.ixravex.app1.Activity.ShopItemDetailActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.View.CircleImageView;
import com.ixravex.app1.View.ColoredRatingBar;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.model.GoodsInfo;
import com.ixravex.app1.util.ShareUtil;

import java.util.ArrayList;

/**
 * Adapter for displaying review list for the cake
 *
 */
public class ReviewAdapter extends BaseAdapter {

	ArrayList<GoodsInfo> reviews;
	Activity activity;
	/**
	 * cityId and goodsId go only to ShopEvaluateActivity; per-row navigation uses ids taken from
	 * each review.
	 */
	int cityId;
	int goodsId;

	public ReviewAdapter(ArrayList<GoodsInfo> reviews, Activity activity,
			int cityId, int goodsId) {
		this.reviews = reviews;
		this.activity = activity;
		this.cityId = cityId;
		this.goodsId = goodsId;
	}

	@Override
	public int getCount() {
		return reviews.size();
	}

	/**
	 * A single non-zero digit gains ".0", so "4" shows as "4.0". "0" and longer strings such as
	 * "4.5" or "10" pass through unchanged.
	 */
	private CharSequence formatScore(String score) {
		return score.length() == 1 && !score.contains("0") ? (score + ".0")
				: score;
	}

	@Override
	public Object getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
        ReviewViewHolder holder;
        final GoodsInfo review = reviews.get(position);
        View v = null;
        if (convertView == null) {
        	holder = new ReviewViewHolder();
            v = activity.getLayoutInflater().inflate(R.layout.cake_review_item, null);
            holder.nameView = (TextView)v.findViewById(R.id.name);
            holder.starBar = (ColoredRatingBar)v.findViewById(R.id.star);
            holder.starNumView = (TextView)v.findViewById(R.id.star_num);
            holder.avatarView = (CircleImageView)v.findViewById(R.id.avatar);
            holder.timeView = (TextView)v.findViewById(R.id.time);
            holder.infoView = (TextView)v.findViewById(R.id.info);
            holder.contentView = (TextView)v.findViewById(R.id.content);
            holder.responseView = (TextView)v.findViewById(R.id.response);
            holder.picsGrid = (GridView)v.findViewById(R.id.pics_gv);
            holder.itemLayout = (LinearLayout)v.findViewById(R.id.item_layout);
            holder.starBar.setIndicator(true);
            holder.hideDivider = v.findViewById(R.id.divider_hide);
            holder.bottomDivider = v.findViewById(R.id.bottomDivider);
            holder.wholeDivider = v.findViewById(R.id.wholeDivider);
            v.setTag(holder);
        }
        else {
        	holder = (ReviewViewHolder) convertView.getTag();
        	v = convertView;
        }
        
		// The last row hides its bottom divider. This is set on every bind because rows are
		// recycled between positions.
		holder.bottomDivider.setVisibility(position==reviews.size()-1?View.GONE:View.VISIBLE);
        holder.hideDivider.setVisibility(View.GONE);
        holder.wholeDivider.setVisibility(View.GONE);
        // The placeholder case applies only at position 0 with an empty title: detail views are
        // hidden and the content view shows a fixed message.
        if (position == 0 && TextUtils.isEmpty(review.getTitle())) {
        	holder.nameView.setVisibility(View.GONE);
        	holder.starBar.setVisibility(View.GONE);
        	holder.starNumView.setVisibility(View.GONE);
        	holder.avatarView.setVisibility(View.GONE);
        	holder.timeView.setVisibility(View.GONE);
        	holder.infoView.setVisibility(View.GONE);
        	holder.responseView.setVisibility(View.GONE);
        	holder.picsGrid.setVisibility(View.GONE);
        	holder.contentView.setText("此商品暂无评价");
        }
        else {
        	// The normal branch makes visible again the views the placeholder branch may have
        	// hidden in a recycled row. The info, response and picture views get their visibility
        	// case by case below.
        	holder.nameView.setVisibility(View.VISIBLE);
        	holder.starBar.setVisibility(View.VISIBLE);
        	holder.starNumView.setVisibility(View.VISIBLE);
        	holder.avatarView.setVisibility(View.VISIBLE);
        	holder.timeView.setVisibility(View.VISIBLE);
            holder.nameView.setText(review.getCategory());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A status of 0 disables navigation. Otherwise the status is also sent as
					// reqCityId, and getSold is sent as the item id.
					if (review.getStatus() == 0) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(activity, ShopItemDetailActivity.class);
					intent.putExtra("itemId", review.getSold());
					intent.putExtra("src", "goodsComment");
					intent.putExtra("fromVerbalize", true);
					intent.putExtra("reqCityId", review.getStatus());
					activity.startActivity(intent);
				}
			});
            // Float.valueOf throws on a null or non-numeric score string.
            holder.starBar.setRating(Float.valueOf(review.getBrand()));
            holder.starNumView.setText(formatScore(review.getBrand()));
            holder.contentView.setText(review.getAuthor());
            if (TextUtils.isEmpty(review.getDescription())) {
            	holder.infoView.setVisibility(View.GONE);
            }
            else {
            	holder.infoView.setVisibility(View.VISIBLE);
            	holder.infoView.setText(review.getDescription());
            }
            
            if (TextUtils.isEmpty(review.getMarketPrice())) {
            	holder.responseView.setVisibility(View.GONE);
            }
            else {
            	// The reply is shown with a fixed label in front and appears only when non-empty.
            	holder.responseView.setText("[客服回复]：" + review.getMarketPrice());
            	holder.responseView.setVisibility(View.VISIBLE);
            }
            holder.timeView.setText(review.getCover());
            
            final ArrayList<String> list = review.getTags();
            // A null or empty picture list hides the grid; otherwise a new ReviewImageAdapter is
            // built on every bind.
            if (list == null || list.size() == 0) {
            	holder.picsGrid.setVisibility(View.GONE);
            }
            else {
            	holder.picsGrid.setVisibility(View.VISIBLE);
            	holder.picsGrid.setHorizontalSpacing(ShareUtil.dpToPx(activity, 4.3f));
            	holder.picsGrid.setNumColumns(6);
            	holder.picsGrid.setAdapter(new ReviewImageAdapter(activity, list));
            	holder.picsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            		@Override
            		public void onItemClick(AdapterView<?> adapter, View view, int position,
            				long id) {
            			// Here position is the picture index in the grid, not the row. The tapped
            			// cell's screen location and size go to GalleryActivity with the URL list,
            			// the index and a fixed URL suffix.
            			int[] screenLocation = new int[2];
            			view.getLocationOnScreen(screenLocation);
            			Intent intent = new Intent(activity,
            					GalleryActivity.class);
            			intent.putStringArrayListExtra("urls", list);
            			intent.putExtra("scales", new int[] { view.getWidth(),
            					view.getHeight() });
            			intent.putExtra("position", position);
            			intent.putExtra("locations", screenLocation);
            			intent.putExtra("suffix",
            					"?imageView/1/w/70/h/70/q/80/format/jpg");
            			activity.startActivity(intent);
            		}
            	});
            }

            String url = review.getSalePrice();
            // ImageHelper is given the default avatar drawable as a fallback for the avatar URL.
            ImageHelper.getInstance().display(url, holder.avatarView, R.drawable.default_avator);
        }
        // Set on every bind, including the placeholder row, so tapping any row opens
        // ShopEvaluateActivity.
        v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openEvaluateActivity();
			}
		});
        return v;
	}

	/**
	 * 调起评论详情界面
	 */
	public void openEvaluateActivity(){
		// The receiving activity must read the same "goodsId" and "cityId" keys used here.
		Intent evaluateIntent = new Intent();
		evaluateIntent.setClass(activity, ShopEvaluateActivity.class);
		evaluateIntent.putExtra("goodsId", goodsId);
		evaluateIntent.putExtra("cityId", cityId);
		activity.startActivity(evaluateIntent);
	}
	
	/**
	 * Grid adapter for one review's pictures. Each cell is inflated fresh and loads its URL with
	 * "-m2" appended, falling back to the default image.
	 */
	private class ReviewImageAdapter extends BaseAdapter {

		private ArrayList<String> imageUrls;
		private Activity activity;
		
		public ReviewImageAdapter(Activity activity, ArrayList<String> imageUrls) {
			this.activity = activity;
			this.imageUrls = imageUrls;
		}
		
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = activity.getLayoutInflater().inflate(R.layout.round_corner_image_layout, null);
			ImageView image = (ImageView)v.findViewById(R.id.image);
			ImageHelper.getInstance().display(imageUrls.get(position) + "-m2", image, R.drawable.default_img);
			return v;
		}
		
	}
	
	/**
	 * Holds every child view of a row so that rebinding a recycled row skips findViewById.
	 */
	class ReviewViewHolder {
		TextView nameView;
		ColoredRatingBar starBar;
		TextView starNumView;
		CircleImageView avatarView;
		TextView timeView;
		TextView infoView;
		TextView contentView;
		TextView responseView;
		GridView picsGrid;
		LinearLayout itemLayout;
		View hideDivider;
		View bottomDivider;
		View wholeDivider;
	}
}
