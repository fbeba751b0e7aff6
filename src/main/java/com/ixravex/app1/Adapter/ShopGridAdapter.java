/*
 * Two-column grid adapter for shop items held as DeliveryInfo records. appendItems adds items and
 * clearItems removes them, and each refreshes the grid. getView binds each record into a cached
 * holder, sizes the image to half the usable screen width and sets margins by column. The main
 * picture comes through ImageLoader and the mask overlay through the inherited loadImage. Tapping
 * an item opens ShopItemDetailActivity with the item's identifiers and the current city id.
 */
package com.ixravex.app1.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravex.app1.Activity.ShopItemDetailActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.manager.ImageLoader;
import com.ixravex.app1.model.DeliveryInfo;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

public class ShopGridAdapter extends BaseImageAdapter {
	
	/**
	 * Height in pixels of each item's image box, set once in the constructor from the screen
	 * width.
	 */
	private int itemImageSize = 0;
	ArrayList<DeliveryInfo> items;
	Activity activity;
    private int cityId;
    private String fallbackRegion;
	boolean showDescription;
	private int columnCount = 0;
	/**
	 * When true the brand text is hidden; the brand badge depends only on isSelected.
	 */
	private boolean hideBrand = true;
	/**
	 * The constructor sets this to true, which turns on the per-column left and right margins in
	 * getView.
	 */
	private boolean gridMode = false;
	private int gridSpacing = 0;
	        
	public ShopGridAdapter(int columnCount, Activity context,int cityId ,boolean showDescription, String fallbackRegion, boolean hideBrand) {
		items= new ArrayList<DeliveryInfo>();
		this.activity = context;
		this.cityId = cityId;
		this.showDescription = showDescription;
        // Subtracts the side margins and gap from the screen width, then halves the rest for two
        // columns. On a 1080-pixel-wide screen where dpToPx gives 87 for 29 dp, integer division
        // gives (1080 - 87) / 2 = 496.
        this.itemImageSize = (getScreenWidth() - ShareUtil.dpToPx(context, 29.0F)) / 2;
        this.fallbackRegion = fallbackRegion;
        this.columnCount = columnCount;
        this.hideBrand = hideBrand;
        this.gridMode = true;
        this.gridSpacing = ShareUtil.dpToPx(context, 11.0F);
	}

	/**
	 * Reads the display width through the activity's WindowManager, so activity must be set before
	 * the constructor calls this.
	 */
	public int getScreenWidth() {
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	
	/**
	 * Puts a currency sign in front of StringUtils.formatDecimal's text for the price.
	 */
	public String formatPrice(double price) {
		return "￥" + StringUtils.formatDecimal(price);
	}
	
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	
	/**
	 * A null argument is ignored. Otherwise the items are appended, or the list is adopted if none
	 * exists, and the grid is told to redraw.
	 */
	public void appendItems(ArrayList<DeliveryInfo> newitems){
		if(newitems == null){
			return;
		}
		if(this.items != null){
			this.items.addAll(newitems);
		}else{
			this.items = newitems;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the list in place, or creates one if there is none, then tells the grid to redraw.
	 */
	public void clearItems(){
		if(this.items != null){
			this.items.clear();
		}else{
			this.items = new ArrayList<DeliveryInfo>();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    class ShopItemHolder {
    	ImageView imageView;
    	ImageView maskView;
    	TextView nameView;
    	TextView infoView;
    	TextView brandView;
    	TextView priceView;
    	TextView originalPriceView;
    	LinearLayout itemLayoutView;
    	FrameLayout imageLayoutView;
    	TextView labelView;
    	TextView labelOneView;
    	TextView labelTwoView;
    	ImageView brandBadgeView;
    	RelativeLayout labelLayoutView;
    }
	  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopItemHolder holder;
		if (convertView == null) {
			holder = new ShopItemHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.showing_shop_grid_item, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.img);
			holder.maskView = (ImageView)convertView.findViewById(R.id.mask);
			holder.nameView  = (TextView)convertView.findViewById(R.id.name);
			holder.infoView = (TextView)convertView.findViewById(R.id.info);
			holder.priceView = (TextView)convertView.findViewById(R.id.price);
			holder.originalPriceView = (TextView)convertView.findViewById(R.id.priceOri);
			holder.itemLayoutView= (LinearLayout)convertView.findViewById(R.id.itemLayout);
			holder.imageLayoutView = (FrameLayout)convertView.findViewById(R.id.imgLayout);
		 	holder.labelView  = (TextView)convertView.findViewById(R.id.labelStr);
		 	holder.labelOneView = (TextView)convertView.findViewById(R.id.labelOne);
		 	holder.labelTwoView = (TextView)convertView.findViewById(R.id.labelTwo);
			holder.brandView = (TextView)convertView.findViewById(R.id.brandName);
			holder.brandBadgeView = (ImageView)convertView.findViewById(R.id.pinpaihui);
		 	holder.labelLayoutView = (RelativeLayout)convertView.findViewById(R.id.labelLayout);
			
			convertView.setTag(holder);
		} else {
			holder = (ShopItemHolder)convertView.getTag();
		}

		final DeliveryInfo item = items.get(position);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.itemLayoutView.getLayoutParams();
		
		// Positions 0 and 1 form the first row and get an 11 dp top gap; later rows get none.
		lp.topMargin = (position == 0 || position == 1) ? ShareUtil.dpToPx(activity, 11.0F) : 0;
		if (gridMode) {
			// Even positions are the left column and get space at the left edge; odd positions are
			// the right column and get space at the right edge. Position 5 gives remain 1, so the
			// right margin is gridSpacing and the left margin is 0.
			int remain = position % 2;
			lp.leftMargin = remain == 0 ? gridSpacing : 0;
			lp.rightMargin = remain == 0 ? 0 : gridSpacing;
		}
		
		holder.brandView.setText(item.getReceiverPhone());
		holder.brandBadgeView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
		holder.brandView.setVisibility(hideBrand ? View.GONE : View.VISIBLE);
		
	    // The main picture URL is getProvince with ShareUtil.m3Suffix appended, and default_img
	    // shows until it loads.
	    ImageLoader.getInstance().displayImage(ShareUtil.appendSuffix(item.getProvince(),ShareUtil.m3Suffix), holder.imageView, R.drawable.default_img);
	    LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams)holder.imageLayoutView.getLayoutParams();
	    imgLp.height = itemImageSize;


	    // A blank getCity hides the mask; otherwise the mask is shown and loaded through the
	    // inherited loadImage.
	    if(StringUtils.isBlank(item.getCity())){
	    	holder.maskView.setVisibility(View.GONE);
	    } else {
	    	holder.maskView.setVisibility(View.VISIBLE);
	    	loadImage(holder.maskView, item.getCity());
	    }
	    holder.nameView.setText(item.getReceiverName());
	    // getLatitude supplies the selling price and getLongitude the original price.
	    holder.priceView.setText(formatPrice(item.getLatitude()));
	    
	    // The original price is shown struck through only when it exceeds the selling price, and
	    // the span covers the whole formatted text. Otherwise the text is cleared, so a recycled
	    // cell shows none.
	    if(StringUtils.isNotBlank("" + item.getLongitude()) && item.getLongitude() > item.getLatitude()){
	    	SpannableString spanStr = new SpannableString(formatPrice(item.getLongitude()));
	    	spanStr.setSpan(new StrikethroughSpan(), 0, formatPrice(item.getLongitude()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	holder.originalPriceView.setText(spanStr);
	    }else{
	    	holder.originalPriceView.setText("");
	    }

	    // A blank country code hides the label. A region id of 0 colours it with R.color.red, and
	    // any other id goes through ShareUtil.toOpaqueColor.
	    if(StringUtils.isBlank(item.getCountryCode())){
	      holder.labelView.setVisibility(View.GONE);
	    } else {
	      holder.labelView.setVisibility(View.VISIBLE);
	      holder.labelView.setText(item.getCountryCode());
	      holder.labelView.setTextColor(item.getRegionId() == 0 ? activity.getResources().getColor(R.color.red) : ShareUtil.toOpaqueColor(item.getRegionId()));
	    }
  	// The label row is hidden only when street and building joined are blank. Inside it, label one
  	// needs a street and an unselected item, and label two needs a building.
  	if(StringUtils.isBlank(item.getStreet() + item.getBuilding())){
  		holder.labelLayoutView.setVisibility(View.GONE);
  	} else {
  		holder.labelLayoutView.setVisibility(View.VISIBLE);
  		holder.labelOneView.setVisibility((!StringUtils.isBlank(item.getStreet()) && !item.isSelected()) ? View.VISIBLE : View.GONE);
 			holder.labelOneView.setText(StringUtils.isBlank(item.getStreet()) ? "" : item.getStreet());
 			holder.labelTwoView.setVisibility(StringUtils.isBlank(item.getBuilding()) ?  View.GONE : View.VISIBLE);
 			holder.labelTwoView.setText(StringUtils.isBlank(item.getBuilding()) ? "" : item.getBuilding());
  	}
	    holder.infoView.setText(item.getDetailAddress());
	    // The info text is always set but shown only when showDescription was true at
	    // construction.
	    holder.infoView.setVisibility(showDescription ? View.VISIBLE : View.GONE);
	    
	    // The listener is replaced on each bind so that it captures this position's item.
	    holder.itemLayoutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, ShopItemDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("itemId", item.getDeliveryType());
				// cityId is read at tap time, so a later setCityId call changes the value sent.
				intent.putExtra("cityId", cityId);
				// Extra "r" falls back to the constructor's region value when the item's remark is
				// blank.
				intent.putExtra("r", StringUtils.isBlank(item.getRemark()) ? fallbackRegion : item.getRemark());
				intent.putExtra("unitId", item.getPostcode());
				activity.startActivity(intent);
			}
		});
	    
		return convertView;
	}
  
}
