/*
 * Adapter for a review list with sticky headers and fast-scroll sections. The constructor merges
 * pinned items and review items into one list, adding a title-less placeholder when there are no
 * pinned items. It then derives section start positions and labels from runs of equal getStock
 * values. getHeaderId, getSectionForPosition and getPositionForSection all read those arrays, so
 * they are rebuilt whenever the merged list changes, as appendReviews does. getView shows each
 * entry as a review card, or as an empty-state message for a title-less first entry.
 */
package com.ixravex.app1.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.View.CircleImageView;
import com.ixravex.app1.View.ColoredRatingBar;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.model.GoodsInfo;
import com.ixravex.app1.stickylistheaders.StickyHeaderAdapter;
import com.ixravex.app1.util.ImageGallery;

import java.util.ArrayList;
import java.util.List;

public class ReviewListAdapter extends BaseAdapter implements SectionIndexer, StickyHeaderAdapter {
	
    private Activity activity;
    /**
     * Pinned items followed by review items; every adapter position indexes into this list.
     */
    private ArrayList<GoodsInfo> allItems;    
    private ArrayList<GoodsInfo> pinnedItems;       
    private ArrayList<GoodsInfo> reviewItems; 
    /**
     * Index in allItems where each section begins, in ascending order; the first entry is always
     * 0.
     */
    private int[] sectionStarts;
    /**
     * Label of each section, taken from the getSku of the item at the matching start, so it is as
     * long as sectionStarts.
     */
    private String[] sectionLabels;
    
    /**
     * Pads a one-character score with ".0", so "4" becomes "4.0". "0" and longer values such as
     * "4.5" come back unchanged.
     */
    private String formatScore(String score) {
    	if (score.length() == 1 && !score.contains("0")) {
    		return score + ".0";
    	}
    	return score;
    }

	public ReviewListAdapter(Activity activity, ArrayList<GoodsInfo> pinnedItems,
			ArrayList<GoodsInfo> reviewItems) {
		super();
		this.activity = activity;
		this.allItems = new ArrayList<GoodsInfo>();
		this.pinnedItems = pinnedItems;
		this.reviewItems = reviewItems;
		// The pinned list is the caller's own list, so the placeholder is added to it as well. It
		// also keeps allItems non-empty, which computeSectionStarts relies on.
		if (this.pinnedItems.size() == 0) {
			this.pinnedItems.add(createDefaultReview());
		}
		this.allItems.addAll(this.pinnedItems);
		this.allItems.addAll(this.reviewItems);
		// buildSectionLabels reads sectionStarts, so the starts must be computed first.
		this.sectionStarts = computeSectionStarts();
		this.sectionLabels = buildSectionLabels();
	}
	
	/**
	 * Placeholder with stock 0, a fixed header text and no title, so getView at position 0 shows
	 * the empty-state message for it.
	 */
	private GoodsInfo createDefaultReview() {
		GoodsInfo item = new GoodsInfo();
		item.setStock(0);
		item.setSku("商品最新评价");
		return item;
	}
	
	/**
	 * Generate an array of string to serve as indexer strings
	 */
	private String[] buildSectionLabels() {
		String[] sectionLabels = new String[sectionStarts.length];
		for (int i = 0; i < sectionStarts.length; i++) {
			sectionLabels[i] = allItems.get(sectionStarts[i]).getSku();
		}
		return sectionLabels;
	} 

	/**
	 * Items with equal getStock share one sticky header, so grouping depends on equal stocks being
	 * adjacent in allItems.
	 */
	@Override
	public long getHeaderId(int position) {
		return allItems.get(position).getStock();
	}

	class HeaderHolder {
		TextView titleView;
	}
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		// A recycled header view keeps its cached TextView in the tag; otherwise a new view is
		// inflated and tagged.
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.header_text, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		holder.titleView.setText(allItems.get(position).getSku());
		return convertView;
	}
	
	/**
	 * Appends to both source lists, then rebuilds the merged list and both section arrays from
	 * scratch, keeping all pinned items ahead of all reviews. No placeholder is added here, and no
	 * observers are notified.
	 */
	public void appendReviews(ArrayList<GoodsInfo> initialItems, ArrayList<GoodsInfo> reviewItems) {
		this.pinnedItems.addAll(initialItems);
		this.reviewItems.addAll(reviewItems);
		this.allItems.clear();
		this.allItems.addAll(this.pinnedItems);
		this.allItems.addAll(this.reviewItems);
		this.sectionStarts = computeSectionStarts();
		this.sectionLabels = buildSectionLabels();
	}
	
	/**
	 * Positions where the header id changes
	 */
	public int[] computeSectionStarts() {
		// Example: stocks [0, 0, 3, 3, 5] give starts [0, 2, 4]. A stock that returns after a
		// different one starts a new section.
		List<Integer> sectionStartsList = new ArrayList<Integer>();
		sectionStartsList.add(0);
		// Index 0 is read without a check because the constructor's placeholder makes the list
		// non-empty.
		int lastStock = allItems.get(0).getStock();
		for (int i = 1, count = allItems.size(); i < count; i++) {
			GoodsInfo sr = allItems.get(i);
			if (sr.getStock() != lastStock) {
				lastStock = allItems.get(i).getStock();
				sectionStartsList.add(i);
			}
		}

		int[] sectionStarts = new int[sectionStartsList.size()];
		for (int i = 0; i < sectionStartsList.size(); i++) {
			sectionStarts[i] = sectionStartsList.get(i);
		}
		return sectionStarts;
	}

	@Override
	public int getCount() {
		return allItems.size();
	}

	@Override
	public Object getItem(int position) {
		return allItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Clamp the section into the valid range
        int sectionNum = section >= sectionStarts.length ? sectionStarts.length - 1 :
            (section < 0 ? 0 : section);
		// With starts [0, 2, 4], section 7 clamps to 2 and returns position 4, and section -1
		// returns 0.
		return sectionStarts[sectionNum];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the first start beyond the position and returns the section before it. With starts
		// [0, 2, 4], position 3 stops at index 2 and returns 1, while position 4 or later falls
		// through to the last section.
		for (int i = 0; i < sectionStarts.length; i++) {
			if (position < sectionStarts[i]) {
				return i - 1;
			}
		}
		return sectionStarts.length - 1;
	}

	@Override
	public Object[] getSections() {
		return sectionLabels;
	}
	class ReviewHolder {
    	TextView nameView;
    	ColoredRatingBar ratingBar;
    	TextView starNumView;
    	TextView contentView;
    	TextView infoView;
    	TextView timeView;
    	TextView responseView;
    	CircleImageView avatarView;
    	GridView picsView;
    	LinearLayout itemLayoutView;
    	View dividerView;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	ReviewHolder holder;
    	// Child views are cached in a holder on first inflation, so recycled rows skip
    	// findViewById.
    	if (convertView == null) {
			holder = new ReviewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.cake_review_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.ratingBar = (ColoredRatingBar)convertView.findViewById(R.id.star);
			holder.starNumView = (TextView) convertView.findViewById(R.id.star_num);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
			holder.timeView = (TextView)convertView.findViewById(R.id.time);
			holder.infoView = (TextView)convertView.findViewById(R.id.info);
			holder.contentView = (TextView)convertView.findViewById(R.id.content);
			holder.responseView = (TextView)convertView.findViewById(R.id.response);
			holder.picsView = (GridView) convertView.findViewById(R.id.pics_gv);
			holder.itemLayoutView = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.ratingBar.setIndicator(true);
			holder.dividerView = convertView.findViewById(R.id.topDivider);
			convertView.setTag(holder);
		} else {
			holder = (ReviewHolder) convertView.getTag();
		}
    	
    	final GoodsInfo review = allItems.get(position);
    	// Visibilities are reset in each branch because a recycled row may still carry the other
    	// branch's settings.
    	holder.dividerView.setVisibility(View.VISIBLE);
    	// Only a first row with an empty title, such as the placeholder, becomes the empty-state
    	// entry: most fields are hidden and the content shows a fixed message.
    	if (position == 0 && TextUtils.isEmpty(review.getTitle())) {
    		holder.nameView.setVisibility(View.GONE);
    		holder.ratingBar.setVisibility(View.GONE);
    		holder.starNumView.setVisibility(View.GONE);
    		holder.avatarView.setVisibility(View.GONE);
    		holder.timeView.setVisibility(View.GONE);
    		holder.infoView.setVisibility(View.GONE);
    		holder.responseView.setVisibility(View.GONE);
    		holder.picsView.setVisibility(View.GONE);
    		holder.contentView.setText("此商品暂无评价");
    	} else {
    		holder.nameView.setVisibility(View.VISIBLE);
    		holder.ratingBar.setVisibility(View.VISIBLE);
    		holder.starNumView.setVisibility(View.VISIBLE);
    		holder.avatarView.setVisibility(View.VISIBLE);
    		holder.timeView.setVisibility(View.VISIBLE);

    		holder.nameView.setText(review.getCategory());
    		holder.itemLayoutView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
    		// getBrand holds the score as text; Float.valueOf throws NumberFormatException if it
    		// is not a number.
    		holder.ratingBar.setRating(Float.valueOf(review.getBrand()));
    		holder.starNumView.setText(formatScore(review.getBrand()));
    		holder.contentView.setText(review.getAuthor());
    		if (!TextUtils.isEmpty(review.getDetail())) {
    			holder.infoView.setVisibility(View.VISIBLE);
    			// Remark and detail are joined with a space. The line is hidden when detail is
    			// empty, even if remark is set.
    			String source = review.getRemark() + " " + review.getDetail();
        		holder.infoView.setText(source);
    		} else {
    			holder.infoView.setVisibility(View.GONE);
    		}
    		
    		if (!TextUtils.isEmpty(review.getMarketPrice())) {
    			holder.responseView.setText("[客服回复]：" + review.getMarketPrice());
    			holder.responseView.setVisibility(View.VISIBLE);
			} else {
				holder.responseView.setVisibility(View.GONE);
			}
    		holder.timeView.setText(review.getCover());
    		final ArrayList<String> pics = review.getTags();
    		// A null or empty tag list hides the picture grid; otherwise each bind sets a new
    		// EvaluateImageAdapter.
    		if (pics != null && pics.size() != 0) {
    			holder.picsView.setVisibility(View.VISIBLE);
    			holder.picsView.setAdapter(new EvaluateImageAdapter(activity, pics));
    			holder.picsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) {
    					ArrayList<String> bigimages = new ArrayList<String>();
    					for (String imageUrl : pics) {
    						bigimages.add(imageUrl + "-w6");
    					}
    					int[] startingLocation = new int[2]; //出发点
    	                // The tapped thumbnail's screen position and size are passed so the
    	                // gallery can open from that spot. The position here is the tapped grid
    	                // cell, not the list row.
    	                view.getLocationOnScreen(startingLocation);
    					ImageGallery.showImageGallery(activity, pics, position, startingLocation, new int[] {view.getWidth(), view.getHeight()}, "?imageView/1/w/70/h/70/q/80/format/jpg");
    				}
    			});
    		} else {
				holder.picsView.setVisibility(View.GONE);
			}
    		// Loads the avatar from getSalePrice, with default_avator as the placeholder.
    		ImageHelper.getInstance().display(review.getSalePrice(), holder.avatarView, R.drawable.default_avator);
    	}
		return convertView;
    }
}
