/*
 * Shows a paged list of coupons for one coupon type, which newInstance passes in through the
 * arguments bundle. onCreateView binds the list, the progress image and the empty-state text.
 * onActivityCreated reads the type, builds the tag sent with each request, attaches the adapter
 * and installs a scroll listener that fetches the next page of 8 when the list nears its end.
 * onResume calls loadCoupons(0) to replace the contents with the first page, which also resets the
 * page counter and hasMore flag the scroll listener relies on. CouponAdapter draws each coupon
 * according to its status, and CouponClickListener opens the coupon's link when its button is
 * tapped.
 */
package com.ixravex.app1.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.ixravex.app1.Activity.CouponsActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.SaleItemList;
import com.ixravex.app1.util.CosineInterpolator;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

public class CouponFragment extends Fragment
{
	private View rootView;
	private ListView listView;
	private ImageView progressView;
	private TextView emptyView;
	private CouponAdapter adapter;
	/**
	 * Sent with every coupon request; onActivityCreated overwrites this default before any request
	 * is made.
	 */
	private String couponTag = "coupon";
	/**
	 * Also forms the analytics page name, so type 2 is reported as "couponFragment2".
	 */
	private int type;
	/**
	 * Index of the last page loaded: loadCoupons resets it to 0, and each non-empty scroll load
	 * increments it after requesting page + 1.
	 */
	private int page;
	private boolean loadingMore = false;
	/**
	 * Turns false once a page comes back empty, a scroll page comes back short, or a request
	 * fails; this stops further scroll loads.
	 */
	private boolean hasMore = true;
	private final String pageName = "coupons";

	public CouponFragment()
	{

	}

	/**
	 * Stores the type in the arguments bundle, which the framework keeps when it recreates the
	 * fragment; onActivityCreated reads it back from there.
	 */
	public static CouponFragment newInstance(int type)
	{
		CouponFragment fragment = new CouponFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * start progress animation
	 */
	public void showProgress()
	{
		if (this.getActivity() != null && progressView != null)
		{
			// Clears any running animation first so that repeated calls restart the spin rather
			// than stacking animations.
			hideProgress();
			Animation RotateAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.progress_anim);
			RotateAnimation.setInterpolator(new CosineInterpolator(1));
			progressView.startAnimation(RotateAnimation);
		}
	}

	public void showCoupons(ArrayList<SaleItem> coupons)
	{
		if (adapter != null)
		{
			adapter.appendCoupons(coupons);
			adapter.notifyDataSetChanged();
			// Moves the selection to the end of the list so the newly appended rows come into
			// view.
			listView.setSelection(adapter.getCount());
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * stop animation
	 */
	protected void hideProgress()
	{
		if (progressView != null)
		{
			progressView.clearAnimation();
		}
	}

	/**
	 * load a page of coupons, replacing the list
	 */
	public void loadCoupons(final int adapterItemIndex)
	{
		// The argument goes to the API as the page number, with a page size of 8 that matches the
		// scroll listener's requests.
		StoreApi.getCoupons(adapterItemIndex, 8, type,
				couponTag, new Callback<SaleItemList>()
				{
					@Override
					public void onResult(ApiException e)
					{
						hideProgress();
						// Stops the scroll listener from asking for more until a later successful
						// loadCoupons sets hasMore again.
						hasMore = false;
					}

					@Override
					public void onFinish()
					{
						showProgress();
					}

					@Override
					public void onItem(int position, SaleItemList responseObject)
					{
						hideProgress();
						// Responses that arrive after the activity is gone or finishing are
						// dropped, so no views are touched.
						if (responseObject != null && responseObject.getSaleItems() != null && getActivity() != null && !getActivity().isFinishing())
						{
							if (responseObject.getSaleItems().size() == 0)
							{
								// An empty first page shows the empty text but leaves any rows
								// already in the adapter.
								emptyView.setVisibility(View.VISIBLE);
							}
							else
							{
								emptyView.setVisibility(View.GONE);
								if (adapter == null)
								{
									adapter = new CouponAdapter();
								}
								// The adapter takes the response's list itself, so later appends
								// go into that same list object.
								adapter.setCoupons(responseObject.getSaleItems());
								listView.setSelection(0);
							}
							page = 0;
							// Any non-empty first page allows paging, even a short one: with 5
							// items hasMore is true, the next scroll asks for page 1, and an empty
							// answer then ends paging.
							hasMore = responseObject.getSaleItems().size() != 0;
						}
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A blank CouponsActivity.redirectUrl gives "coupons"; otherwise the default "coupon"
		// field value gets the suffix, giving "coupon...coupons".
		couponTag = StringUtils.isBlank(CouponsActivity.redirectUrl) ? "coupons" : couponTag + "...coupons";
		// Requires the fragment to have been created by newInstance, which sets the arguments read
		// here.
		type = getArguments().getInt("type");
		adapter = new CouponAdapter();
		// listView was assigned in onCreateView, which the framework runs before
		// onActivityCreated.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Fires once the row just before the last one is visible, or when the whole list
				// fits on screen. The loadingMore flag keeps a second request from starting while
				// one is still in flight.
				if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount + 1 >= totalItemCount) && (!loadingMore && hasMore))
				{
					loadingMore = true;
					// page advances only when a non-empty result arrives, so a failed or empty
					// request does not skip a page.
					StoreApi.getCoupons(page + 1, 8, type, couponTag,
							new Callback<SaleItemList>()
							{
								@Override
								public void onItem(int position, SaleItemList responseObject)
								{
									hideProgress();
									loadingMore = false;
									if (responseObject != null && responseObject.getSaleItems() != null)
									{

										if (responseObject.getSaleItems().size() == 0)
										{
											hasMore = false;
											// Returns without touching page or the adapter, so the
											// rows already loaded stay as they are.
											return;
										}
										page++;
										// A short page is treated as the last one: 5 items are
										// appended and paging stops, while a full 8 lets another
										// request follow.
										hasMore = responseObject.getSaleItems().size() >= 8;
										// appendCoupons notifies the list itself, so no separate
										// refresh is needed here.
										adapter.appendCoupons(responseObject.getSaleItems());
									}
								}

								@Override
								public void onResult(ApiException e)
								{
									hideProgress();
									hasMore = false;
									loadingMore = false;
								}

								@Override
								public void onFinish()
								{
									showProgress();
								}
							}
					);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.coupon_layout, null);
		listView = (ListView) rootView.findViewById(R.id.lv);
		progressView = (ImageView) rootView.findViewById(R.id.progress);
		emptyView = (TextView) rootView.findViewById(R.id.no);
		return rootView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with onPageStart in onResume, and keyed by type, so each type's fragment is timed
		// separately.
		Analytics.onPageEnd("couponFragment" + type);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning to the fragment always resets the list to the first
		// page.
		loadCoupons(0);
		Analytics.onPageStart("couponFragment" + type);
	}

	/*
     * 页面元素绑定
     */
	class ViewHolder
	{
		TextView name;
		TextView rmb;
		TextView num;
		TextView info;
		TextView expiredTitle;
		TextView time;
		TextView timeTwo;
		TextView use;
		RelativeLayout leftPart;
		LinearLayout rightPart;
		ImageView lineTop;
		ImageView lineBottom;
	}

	/*
     * 优惠券列表适配器
     */
	class CouponAdapter extends BaseAdapter
	{

		/**
		 * Starts empty, so getCount returns 0 and the list shows no rows until the first load.
		 */
		ArrayList<SaleItem> coupons = new ArrayList<>();


		public void setCoupons(ArrayList<SaleItem> coupons)
		{
			this.coupons = coupons;
			notifyDataSetChanged();
		}

		public void appendCoupons(ArrayList<SaleItem> coupons)
		{
			this.coupons.addAll(coupons);
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return coupons.size();
		}

		@Override
		public Object getItem(int position)
		{
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder stored as the view's tag, so every field is set
		 * again on each call, because a reused row may have shown a different coupon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.coupon_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.lineTop = (ImageView) convertView.findViewById(R.id.lineTop);
				holder.rmb = (TextView) convertView.findViewById(R.id.rmb);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.lineBottom = (ImageView) convertView.findViewById(R.id.lineBottom);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.expiredTitle = (TextView) convertView.findViewById(R.id.expiredTitle);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.timeTwo = (TextView) convertView.findViewById(R.id.timeTwo);
				holder.use = (TextView) convertView.findViewById(R.id.use);
				holder.leftPart = (RelativeLayout) convertView.findViewById(R.id.leftPart);
				holder.rightPart = (LinearLayout) convertView.findViewById(R.id.rightPart);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			SaleItem coupon = coupons.get(position);
			holder.name.setText(coupon.getName());
			holder.info.setText(coupon.getDescription());
			holder.info.setVisibility(StringUtils.isBlank(coupon.getDescription()) ? View.INVISIBLE : View.VISIBLE);
			// The cast truncates the price, so 9.99 is shown as "9".
			holder.num.setText(((int) coupon.getPrice()) + "");
			// The image URL field holds text that is split at spaces into two time lines: "A B"
			// fills both, "A B C" drops "C", and text with no space leaves the second line empty.
			String[] arr = coupon.getImageUrl().split(" ");
			String one = arr.length > 0 ? arr[0] : "";
			String two = arr.length > 1 ? arr[1] : "";
			holder.time.setText(one);
			holder.timeTwo.setText(two);
			// getCount acts as a status: 0 gets white text, colored backgrounds and a small label
			// with a selector; 1 and every other value are greyed, and the label picks one of
			// three texts for 0, 1 or anything else.
			int status = coupon.getCount();
			holder.name.setTextColor(status == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
			holder.lineTop.setBackgroundColor(status == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
			holder.rmb.setTextColor(status == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
			holder.num.setTextColor(status == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
			holder.lineBottom.setBackgroundColor(status == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
			holder.info.setTextColor(status == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
			holder.expiredTitle.setTextColor(status == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
			holder.time.setTextColor(status == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
			holder.timeTwo.setTextColor(status == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
			holder.use.setBackgroundResource(status == 0 ? R.drawable.btn_white_selector : 0);
			holder.use.setTextColor(status == 0 ? Color.WHITE : Color.parseColor("#b8b8b8"));
			holder.use.setText(status == 0 ? "立即使用" : status == 1 ? "已使用" : "已过期");
			holder.use.setTextSize(TypedValue.COMPLEX_UNIT_SP, status == 0 ? 11 : 18);
			if (status == 0)
			{
				// Usable coupons alternate their backgrounds by row, yellow on even positions and
				// red on odd ones.
				holder.leftPart.setBackgroundResource(position % 2 == 0 ? R.drawable.coupon_yellow_left : R.drawable.coupon_red_left);
				holder.rightPart.setBackgroundResource(position % 2 == 0 ? R.drawable.coupon_yellow_right : R.drawable.coupon_red_right);
			}
			else
			{
				holder.leftPart.setBackgroundResource(R.drawable.coupon_grey_left);
				holder.rightPart.setBackgroundResource(R.drawable.coupon_grey_right);
			}

			// A new listener is made on each bind, so a recycled row's button acts on the coupon
			// it now shows.
			holder.use.setOnClickListener(new CouponClickListener(coupon));
			return convertView;
		}
	}

	class CouponClickListener implements View.OnClickListener
	{
		SaleItem coupon;

		public CouponClickListener(SaleItem couponItem)
		{
			coupon = couponItem;
		}

		@Override
		public void onClick(View v)
		{
			Analytics.onEvent(getActivity(), "coupon_action", "coupon_use");
			// Opens the remark link only when it is not blank, the coupon is not on sale and its
			// status is not 2.
			if (!StringUtils.isBlank(coupon.getRemark()) && !coupon.isOnSale() && coupon.getCount() != 2)
			{
				try
				{
					ShareUtil.openUrl(coupon.getRemark(), getActivity());
				}
				catch (Exception e)
				{
					// If opening the link throws anything, it falls back to the main activity,
					// clearing activities above it and passing position 0.
					Intent intent = new Intent();
					intent.setClass(getActivity(), MainFrameActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			}
		}
	}
}
