/*
 * Shows the user's favourites as a paged, pull-to-refresh list fetched from StoreApi.getFavorites
 * for the stored city, with an edit mode for selecting and deleting entries. onActivityCreated
 * reads the screen width and city and starts loadFavours; its callback either builds the adapter
 * or appends to it, advances pageIndex and recomputes hasMore, while onRefresh and onLoadMore use
 * the refreshing and editMode flags to decide whether a request may start. The fragment owns the
 * favours list, and the inner adapter reads and changes it directly. selectedFavours holds the
 * rows picked in edit mode and is read by both getView and the row click listener. onAttach casts
 * the host activity to SelectionListener, and results from the detail and city screens come back
 * through onActivityResult.
 */
package com.ixravex.app1.Fragment;

import com.analytics.agent.Analytics;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravex.app1.Activity.ChooseCityActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.ShopItemDetailActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.model.DeliveryInfo;
import com.ixravex.app1.model.OrderRequest;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import com.ixravex.app1.View.PullListView;

public class FavourFragment extends BaseFragment implements me.maxwin.view.IXListViewListener {

	private final int startPage=1;
	ArrayList<DeliveryInfo> favours=new ArrayList<DeliveryInfo>();
	ArrayList<DeliveryInfo> selectedFavours=new ArrayList<DeliveryInfo>();
	View rootView;
	boolean hasMore=true;
	String pageName="ShopFavourListActivity";
	PullListView listView;
	FavourAdapter adapter;
	boolean refreshing;
	private LinearLayout emptyLayout;
	private TextView goShoppingButton;
	private int screenWidth;
	private Address2 cityInfo;
	/**
	 * Zero-based page number sent to the server; it rises by one only after a page has been
	 * applied and is reset to 0 by onRefresh.
	 */
	private int pageIndex=0;
	private boolean editMode=false;
	/**
	 * Set by onRefresh so that the next page to arrive first clears the rows already shown and
	 * then adds the new ones.
	 */
	private boolean refreshPending = false;
	/**
	 * A page with fewer than this many items is taken as the last one.
	 */
	private int pageSize=20;
	private String collectionType="shopCollection";
	private SelectionListener selectionListener;

	// pull-to-refresh: reloads the list from the first page
	@Override
	public void onRefresh() {
		// A refresh would replace favours while selectedFavours still holds picked items, so in
		// edit mode the pull only stops the indicator.
		if (editMode) {
			listView.stopRefresh();
			return;
		}
		// Resets paging to the first page; refreshPending makes onItem drop the old rows before it
		// adds page 0.
		hasMore = true;
		refreshing = true;
		pageIndex = 0;
		refreshPending = true;
		listView.setPullLoadEnable(true);
		loadFavours();
	}

	public interface SelectionListener{
		void onSelectionChanged(boolean canSelectAll);
	}

	// load more: fetches the next page
	@Override
	public void onLoadMore() {
		// A request already in flight (refreshing) or edit mode blocks load-more, so the same
		// pageIndex is not requested twice.
		if (refreshing || editMode) {
			return;
		}

		if (!hasMore) {
			listView.stopLoadMore();
			return;
		}
		refreshing=true;
		loadFavours();
	}

	public void loadFavours(){
		// No request is made once the last page has been seen; onRefresh sets hasMore back to true
		// before calling this.
		if(!hasMore){
			return;
		}
		StoreApi.getFavorites(cityInfo.getType(), pageIndex,pageSize, collectionType, new Callback<OrderRequest>() {

			@Override
			public void onFinish() {
				// The loading dialog is shown only when the first page is being fetched; later
				// pages rely on the list's own footer.
				if(pageIndex==0){
					showLoadingDialog("\u8bf7\u7a0d\u5019...");
				}
				listView.setVisibility(favours.size() == 0 ? View.GONE : View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}

			@Override
			public void onItem(int index, OrderRequest item) {
				dismissLoadingDialog();
				refreshing=false;
				listView.stopLoadMore();
				listView.stopRefresh();
				// An empty response ends paging: load-more is turned off, but pull-to-refresh
				// stays on so the user can reload.
				if(item==null || item.getItems()==null){
					hasMore=false;
					listView.setPullLoadEnable(false);
					listView.setPullRefreshEnable(true);
					return;
				}
				// With no adapter yet there is nothing to clear, and the flag stays set until an
				// adapter exists.
				if(refreshPending){
					if(adapter!=null){
						refreshPending = false;
						adapter.clearItems();
					}
				}
				// For example, 20 returned items leave hasMore true and another page can be
				// requested; 13 items set it false.
				hasMore= item.getItems().size()>=pageSize;
				listView.setPullLoadEnable(hasMore);
				// The first page's list becomes favours itself and the adapter is created on it;
				// later pages are appended through addItems.
				if(adapter==null){
					favours=item.getItems();
					adapter=new FavourAdapter();
					listView.setAdapter(adapter);
				}else{
					adapter.addItems(item.getItems());
				}
				pageIndex++;
				emptyLayout.setVisibility(favours.size() == 0 ? View.VISIBLE : View.GONE);
				listView.setVisibility(favours.size() == 0 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onResult(ApiException result) {
				// After an error, hasMore is false, so load-more does nothing until onRefresh
				// resets it.
				listView.stopLoadMore();
				listView.stopRefresh();
				hasMore = false;
				refreshing = false;
				dismissLoadingDialog();
			}

		});
	}

	/**
	 * Only pages that are already loaded can be selected.
	 */
	public void selectAll(){
		selectedFavours.clear();
		selectedFavours.addAll(favours);
		adapter.notifyDataSetChanged();
	}
	
	public void clearSelection(){
		selectedFavours.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Each selected item's delivery type is sent as a string, and the item is removed from the
	 * local list without waiting for a reply from the server.
	 */
	public void deleteSelected(){
		if(selectedFavours!=null){
			ArrayList<String> delivers = new ArrayList<String>();
			for(DeliveryInfo item:selectedFavours){
				delivers.add(""+item.getDeliveryType());
				favours.remove(item);
			}
			StoreApi.favoriteGoods(delivers, null);
		}
		selectedFavours.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Half the screen width minus 30 dp. If 30 dp is 90 px on a 1080 px screen, the result is
	 * (1080 - 90) / 2 = 495. It returns 0 while the fragment is detached.
	 */
	public int getItemWidth(){
		if(getActivity()==null)return 0;
		return (screenWidth-ShareUtil.dpToPx(getActivity(),30))/2;
	}

	class FavourAdapter extends BaseAdapter{

		/**
		 * Computed once, when the adapter is built, and used as the height of every row's image
		 * frame.
		 */
		private int itemWidth=getItemWidth();

		public void clearItems(){
			FavourFragment.this.favours.clear();
			notifyDataSetChanged();
		}

		/**
		 * Removes every entry whose delivery type matches. The iterator is used so that removing
		 * items during the loop does not break the iteration.
		 */
		public void removeItem(int address){
			Iterator<DeliveryInfo> iterator = favours.iterator();
			while (iterator.hasNext()) {
				if(iterator.next().getDeliveryType()==address){
					iterator.remove();
				}
			}
			notifyDataSetChanged();
		}

		public void addItems(ArrayList<DeliveryInfo> favourites){
			FavourFragment.this.favours.addAll(favourites);
			notifyDataSetChanged();
		}

		public int getCount() {
			return FavourFragment.this.favours.size();
		}

		@Override
		public Object getItem(int i) {
			return favours.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Rows are recycled: a new view and holder are built only when there is no old view to
			// reuse.
			if(view==null){
				holder=new ViewHolder();
				view=getActivity().getLayoutInflater().inflate(R.layout.shop_favour_item, null);
				holder.itemLayout=(LinearLayout)view.findViewById(R.id.itemLayout);
				holder.imageLayout=(FrameLayout)view.findViewById(R.id.imgLayout);
				holder.imageView=(ImageView)view.findViewById(R.id.img);
				holder.nameView=(TextView)view.findViewById(R.id.name);
				holder.introView=(TextView)view.findViewById(R.id.intro);
				holder.priceNowView=(TextView)view.findViewById(R.id.priceNow);
				holder.priceOriView=(TextView)view.findViewById(R.id.priceOri);
				holder.maskView=(ImageView)view.findViewById(R.id.mask);
				holder.labelOneView=(TextView)view.findViewById(R.id.labelOne);
				holder.labelTwoView=(TextView)view.findViewById(R.id.labelTwo);
				holder.labelLayout=(RelativeLayout)view.findViewById(R.id.labelLayout);
				holder.checkBox=(CheckBox)view.findViewById(R.id.selectHint);
				view.setTag(holder);
			}else{
				holder=(ViewHolder)view.getTag();
			}

			final DeliveryInfo item=favours.get(i);
			// The checkbox state is set on every bind because a recycled row keeps whatever the
			// previous item left in it.
			if(editMode){
				if(selectedFavours.contains(item)){
					holder.checkBox.setChecked(true);
				}else{
					holder.checkBox.setChecked(false);
				}
				holder.checkBox.setVisibility(View.VISIBLE);
			}else{
				holder.checkBox.setVisibility(View.GONE);
				holder.itemLayout.setBackgroundColor(Color.WHITE);
				holder.itemLayout.setBackgroundResource(R.drawable.more_item_border_selector);
			}

			// A fresh listener is attached on each bind so that a click acts on the item now shown
			// in the row, not on the one shown before.
			holder.itemLayout.setOnClickListener(new ItemClickListener(item,holder.checkBox));

			ImageHelper.getInstance().display(ShareUtil.appendSuffix(item.getProvince(), ShareUtil.m2Suffix),holder.imageView,R.drawable.default_img);
			holder.nameView.setText(item.getReceiverName());
			holder.introView.setText(item.getDetailAddress());
			holder.priceNowView.setText("￥"+item.getLatitude());
			holder.priceOriView.setText("￥"+item.getLongitude());
			// The longitude value is struck through as the original price only when it is greater
			// than the latitude value. For example, 100 against 80 shows a struck "￥100", while 80
			// against 100 blanks the text set just above.
			if(StringUtils.isNotBlank(""+item.getLongitude()) && item.getLongitude()>item.getLatitude()){
				SpannableString spannableContent = new SpannableString("￥"+item.getLongitude());
				spannableContent.setSpan(new StrikethroughSpan(),0,("￥"+item.getLongitude()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.priceOriView.setText(spannableContent);
			}else{
				holder.priceOriView.setText("");
			}
			holder.labelOneView.setText(item.getStreet());
			holder.labelTwoView.setText(item.getBuilding());
			// The label row is hidden when both labels are blank; otherwise each label is shown or
			// hidden on its own.
			if(StringUtils.isBlank(item.getStreet()+item.getBuilding())){
				holder.labelLayout.setVisibility(View.GONE);
			}else{
				holder.labelLayout.setVisibility(View.VISIBLE);
				holder.labelOneView.setVisibility(StringUtils.isBlank(item.getStreet())?View.GONE:View.VISIBLE);
				holder.labelOneView.setText(StringUtils.isBlank(item.getStreet())?"":item.getStreet());
				holder.labelTwoView.setVisibility(StringUtils.isBlank(item.getBuilding())?View.GONE:View.VISIBLE);
				holder.labelTwoView.setText(StringUtils.isBlank(item.getBuilding())?"":item.getBuilding());
			}
			LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)holder.imageLayout.getLayoutParams();
			param.height=itemWidth;
			return view;
		}

		class ItemClickListener implements View.OnClickListener{

			DeliveryInfo item;
			CheckBox checkBox;

			ItemClickListener(DeliveryInfo item,CheckBox checkBox){
				this.item=item;
				this.checkBox=checkBox;
			}

			@Override
			public void onClick(View view) {
				// In edit mode a tap toggles whether the item is selected. The listener is told
				// true once the number selected equals the number loaded, for example 5 of 5, and
				// false otherwise.
				if(editMode){
					if(selectedFavours.contains(item)){
						selectedFavours.remove(item);
						checkBox.setChecked(false);
					}else{
						selectedFavours.add(item);
						checkBox.setChecked(true);
					}
					adapter.notifyDataSetChanged();
					if(selectedFavours.size()==favours.size()){
						selectionListener.onSelectionChanged(true);
					}else{
						selectionListener.onSelectionChanged(false);
					}
					return;
				}
				// Outside edit mode the detail screen opens with request code 0, which
				// onActivityResult checks. The "r" extra falls back to collectionType when the
				// remark is blank.
				Intent itemDetail=new Intent();
				itemDetail.setClass(getActivity(), ShopItemDetailActivity.class);
				itemDetail.putExtra("itemId", item.getDeliveryType());
				itemDetail.putExtra("unitId",item.getPostcode());
				itemDetail.putExtra("r", StringUtils.isBlank(item.getRemark())?collectionType:item.getRemark());
				startActivityForResult(itemDetail,0);
			}
		}

		class ViewHolder{
			LinearLayout itemLayout;
			ImageView imageView;
			TextView nameView;
			TextView introView;
			TextView priceNowView;
			TextView priceOriView;
			ImageView maskView;
			TextView labelOneView;
			TextView labelTwoView;
			RelativeLayout labelLayout;
			FrameLayout imageLayout;
			CheckBox checkBox;
		}
	}

	public void enterEditMode(){
		editMode=true;
		// The bottom padding of 53.3 dp keeps the last rows clear of whatever the host shows at
		// the bottom while editing.
		listView.setPadding(0,0,0,ShareUtil.dpToPx(getActivity(),53.3f));
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	public void exitEditMode(){
		selectedFavours.clear();
		listView.setPadding(0, 0, 0, 0);
		editMode=false;
		// Leaving edit mode with an empty list starts a full reload through onRefresh(); otherwise a
		// redraw hides the checkboxes.
		if(favours.size()>0){
			adapter.notifyDataSetChanged();
		}else{
			onRefresh();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		screenWidth= ShareUtil.getScreenWidth(getActivity());
		cityInfo=SharedPrefs.getCity(getActivity());
		// A city type of 0 opens the city chooser with request code 1. Loading below still runs
		// with the current city, and a refresh follows once a city is chosen.
		if(cityInfo.getType()==0){
			Intent intent=new Intent();
			intent.setClass(getActivity(), ChooseCityActivity.class);
			intent.putExtra("save",true);
			intent.putExtra("just",true);
			startActivityForResult(intent,1);
		}
		// A fragment that already has an adapter, such as one whose view was rebuilt, reattaches
		// it to the new list view instead of loading again.
		if(adapter==null){
			loadFavours();
		}else{
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// isFavor defaults to true, so a result without that extra keeps the item; false removes
		// every row with the returned item id.
		if(requestCode==0 && resultCode== Activity.RESULT_OK && data!=null){
			int itemId=data.getIntExtra("itemId", 0);
			boolean isFavor=data.getBooleanExtra("isFavor",true);
			if(!isFavor)adapter.removeItem(itemId);
		}
		// The chosen city is read again from SharedPrefs, and the list is reloaded from page 0.
		if(requestCode==1 && resultCode== Activity.RESULT_OK){
			cityInfo=SharedPrefs.getCity(getActivity());
			onRefresh();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SelectionListener, because edit-mode clicks report the
		// selection state through this reference.
		selectionListener= (SelectionListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.myfavourite_fragment_layout, null);
		emptyLayout=(LinearLayout)rootView.findViewById(R.id.no_favour);
		goShoppingButton=(TextView)rootView.findViewById(R.id.goShopping);
		goShoppingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent main = new Intent(getActivity(), MainFrameActivity.class);
				// CLEAR_TOP closes the activities stacked above an existing main screen instead of
				// adding another copy of it.
				main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main);
			}
		});
		listView=(PullListView)rootView.findViewById(R.id.xlv);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page tracking is ended here and started again in onResume, so each visible period is
		// reported under pageName.
		Analytics.onPageEnd(pageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(pageName);
	}

}
