/*
 * Lets the user pick one coupon for an order and returns it to the caller. onCreate reads the
 * goods id, unit id, order price, selected coupon id and an optional initial coupon group from the
 * launching intent, then shows the coupons in a list. Rows that isCouponApplicable rejects are
 * greyed out and refuse selection with a toast. Tapping an applicable row, or the separate
 * no-coupon row, finishes with RESULT_OK and the chosen SaleItem in the "data" extra. A typed code
 * runs useExchangeCode, which validates it and then either redeems it through exchangeCode for a
 * logged-in user or lists the validated items directly; both paths prepend only coupons whose id
 * is not listed yet.
 */
package com.ixravex.app1.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.model.SaleGroup;
import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.SaleItemList;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

public class ExchangeCouponsActivity extends BaseActivity {
	
	/**
	 * Id of the coupon shown as chosen; 0 stands for no coupon, matching createNoUseCoupon and the
	 * default read in onCreate.
	 */
	private int selectedId;
	
	/**
	 * Order amount used by the applicability check; -1.0 means no amount was passed, and then
	 * every coupon not on sale counts as usable.
	 */
	private double price = -1.0;
	
	private String goodsId;
	
	private String unitId;
	
	private SaleItem selectedCoupon;
	
	private SaleGroup couponResponse;
	
	String tag = "ExchangeCouponsActivity";
	
	/**
	 * Backs the adapter; onCreate may replace it with the list from the intent's coupon group, and
	 * new coupons are inserted at index 0.
	 */
	private ArrayList<SaleItem> coupons = new ArrayList<SaleItem>();
	
	EditText codeInput;
	
	TextView submitButton;
	
	CouponListAdapter couponAdapter;
	
	
	/**
	 * The id-0 item sent back when the user opts out; its id matches selectedId's no-coupon value.
	 */
	public SaleItem createNoUseCoupon(){
		SaleItem coupon = new SaleItem();
		coupon.setId(0);
		coupon.setName("不使用优惠券");
		return coupon;
	}
	
	public void exchangeCode(final String exchangeCode) {
		// A blank goods id falls back to "0"; unitId is passed unchanged, even when the intent
		// carried none.
		String storeId = "0";
		if(!StringUtils.isBlank(goodsId)){
			storeId = goodsId;
		}
        StoreApi.applyPromotionCode(exchangeCode, storeId,unitId,new Callback<SaleItemList>() {
            @Override
            public void onFinish() {
                showProgress("请稍候...");
            }
            @Override
            public void onItem(int position, SaleItemList obj) {
                dismissProgress();
                // A missing or empty list only dismisses the progress, with no message to the
                // user.
                if (obj == null || obj.getSaleItems() == null || obj.getSaleItems().size() == 0) {
                } else {
                    // Each returned coupon goes to the top unless its id is already listed; for a
                    // result [A, B], the list becomes B, A, followed by the older entries.
                    for(SaleItem item:obj.getSaleItems()){
                    	if(!isCouponListed(item)){
                    		coupons.add(0,item);
                    	}
                    }
                    couponAdapter.notifyDataSetChanged();
                    DialogHelper.showMessageDialog(ExchangeCouponsActivity.this, "恭喜您，兑换优惠券成功！下单时直接点击优惠券使用即可！", "确定", null);
                }
            }
            @Override
            public void onResult(ApiException exception) {
                dismissProgress();
                showToast(exception.getMessage());
            }
        });

    }
	
	/**
	 * Duplicates are matched by id with a linear scan; a null coupon reports true, so callers
	 * never add it.
	 */
	public boolean isCouponListed(SaleItem coupon){
		if(coupon == null){
			return true;
		}
		boolean contains = false;
		for(SaleItem item:coupons){
			if(item.getId() == coupon.getId()){
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	/**
	 * Coupons on sale are never applicable, and with no price every other coupon is. Otherwise the
	 * coupon's discount must not exceed the price: with price 50, a discount of 50 passes and one
	 * of 60 fails.
	 */
	public boolean isCouponApplicable(SaleItem coupon){
		if(coupon.isOnSale()){
			return false;
		}
		if(price == -1.0){
			return true;
		}
		if(coupon.getDiscount() > price){
			return false;
		}
		return true;
	}
	
	public void useExchangeCode(final String exchangeCode) {
	    String storeId = "0";
        if(!StringUtils.isBlank(goodsId)){
            storeId = goodsId;
        }
        StoreApi.validatePromotion(exchangeCode, storeId, unitId,new Callback<SaleItemList>() {
            @Override
            public void onFinish() {
                showProgress("请稍候。。。");
            }
            @Override
            public void onItem(int position, SaleItemList obj) {
                dismissProgress();
                // The input is cleared on any successful response, even one with no items.
                codeInput.setText("");
                if (obj != null && obj.getSaleItems() != null) {
                    // A logged-in user triggers a second request, exchangeCode, that redeems the
                    // code. Otherwise the validated items are listed locally, named from their
                    // price and with the code as description, so the row's scope line shows the
                    // code.
                    if(MyApplication.getInstance().isLoggedIn()){
                        exchangeCode(exchangeCode);
                    }else{
                        for(SaleItem item:obj.getSaleItems()){
                            item.setName("消耗优惠券（"+item.getPrice()+"）");
                            item.setDescription(exchangeCode);
                            if(!isCouponListed(item)){
                                coupons.add(0,item);
                            }
                         }
                        couponAdapter.notifyDataSetChanged();
                    }
                 }
            }
            @Override
            public void onResult(ApiException exception) {
                dismissProgress();
                showToast(exception.getMessage());
            }
        });

    }
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class CouponViewHolder{
		TextView nameView;
		TextView scopeView;
		ImageView indicatorView;
		CheckBox checkBox;
		LinearLayout itemLayout;
		TextView numView;
		LinearLayout containerLayout;
		TextView rmbView;
	}
	
	class CouponListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return coupons.size();
		}
		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever coupons are inserted at index 0.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CouponViewHolder holder = null;
			if(convertView ==null){
				holder =  new CouponViewHolder();
				convertView =  getLayoutInflater().inflate(R.layout.exchange_coupons_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.scopeView = (TextView) convertView.findViewById(R.id.scope);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
				holder.numView = (TextView) convertView.findViewById(R.id.num);
				holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator);
				holder.rmbView = (TextView) convertView.findViewById(R.id.rmb);
				holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.containerLayout);
				convertView.setTag(holder);
			}else{
				holder = (CouponViewHolder)convertView.getTag();
			}
			final SaleItem coupon = coupons.get(position);
			// The scope line is hidden when the description is blank.
			holder.scopeView.setVisibility(StringUtils.isBlank(coupon.getDescription())?View.GONE : View.VISIBLE);
			holder.scopeView.setText(coupon.getDescription());
			holder.nameView.setText(coupon.getName());
			// The amount is truncated to a whole number: a price of 9.9 shows as "9".
			holder.numView.setText(""+(int)(coupon.getPrice()));
			// Only the row whose id equals selectedId is checked; the default 0 matches no listed
			// coupon unless one really has id 0.
			holder.checkBox.setChecked(coupon.getId() == selectedId);
			boolean couponApplicable =  isCouponApplicable(coupon);
			final LinearLayout.LayoutParams linearlayout = (android.widget.LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
			// Only the last row gets a 10 dp bottom margin; the others are reset to 0 because a
			// recycled view may still carry the margin from when it was last.
			if(position == coupons.size()-1){
				linearlayout.bottomMargin =  ShareUtil.dpToPx(getApplicationContext(), 10.0F);
			}else{
				linearlayout.bottomMargin = 0;
			}
			// Inapplicable rows get the grey indicator and a fixed light text colour, and their
			// checkbox is made INVISIBLE, which hides it but keeps its space so rows stay aligned.
			holder.indicatorView.setBackgroundResource(couponApplicable?R.drawable.coupon_red:R.drawable.coupon_grey);
			holder.rmbView.setTextColor(couponApplicable? getResources().getColor(R.color.red):Color.parseColor("#d8d8d8"));
			holder.numView.setTextColor(couponApplicable?getResources().getColor(R.color.red):Color.parseColor("#d8d8d8"));
			holder.nameView.setTextColor(couponApplicable?getResources().getColor(R.color.dark):Color.parseColor("#d8d8d8"));
			holder.scopeView.setTextColor(couponApplicable?getResources().getColor(R.color.grey):Color.parseColor("#d8d8d8"));
			holder.checkBox.setVisibility(couponApplicable ? View.VISIBLE : View.INVISIBLE);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click repeats isCouponApplicable's two checks so each refusal shows its
					// own toast instead of ignoring the tap.
					if(coupon.isOnSale()){
						showToast("此优惠券暂不可用");
						return;
					}
					if(price != -1.0){
						double dPrice = coupon.getDiscount();
						if(dPrice > price){
							showToast("要使用此优惠券至少需要消费"+dPrice+"元");
							return;
						}
					}
					// Selecting a coupon ends the screen at once; the caller reads the coupon from
					// the "data" extra.
					selectedId = coupon.getId();
					selectedCoupon = coupon;
					Intent data = new Intent();
					data.putExtra("data", selectedCoupon);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			});
			return convertView;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_coupons_layout);
		this.findViewById(R.id.back)
        .setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExchangeCouponsActivity.this.finish();
            }
        });
		goodsId = getIntent().getStringExtra("goodsId");
		unitId = getIntent().getStringExtra("unitId");
		// Without extras, price is -1.0 and selected is 0, so every coupon not on sale is usable
		// and the no-coupon row is checked.
		price = getIntent().getDoubleExtra("price", -1.0);
		selectedId = getIntent().getIntExtra("selected", 0);
		couponResponse = (SaleGroup) getIntent().getSerializableExtra("couponResp");
		((CheckBox)findViewById(R.id.dontUseCB)).setChecked(selectedId==0);
		((LinearLayout)findViewById(R.id.dontUse)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The no-coupon row returns the id-0 item rather than an empty result, so the
				// caller always gets a SaleItem.
				selectedCoupon = createNoUseCoupon();
				Intent data = new Intent();
				data.putExtra("data", selectedCoupon);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		setTitle("优惠券");
        ListView  listView = (ListView) findViewById(R.id.listView);
		couponAdapter = new CouponListAdapter();
		listView.setAdapter(couponAdapter);
		codeInput = (EditText) findViewById(R.id.input);
		submitButton = (TextView) findViewById(R.id.ok);
		// A goods id switches the input hint text; the submit flow is the same either way.
		if(StringUtils.isNotBlank(goodsId)){
			codeInput.setHint("请输入您的兑换码或特权码");
		}
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String code = codeInput.getText().toString();
				if(StringUtils.isBlank(code)){
					showToast("请输入兑换码");
					return;
				}
				useExchangeCode(code);
			}
		});
		// The initial list is taken from the coupon group only when it is non-empty; otherwise the
		// list starts empty and fills only from entered codes.
		if(couponResponse != null &&couponResponse.getSaleItems()!=null&& couponResponse.getSaleItems().size() != 0){
			coupons = couponResponse.getSaleItems();
			couponAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // tag names this page in analytics; onResume and onPause mark the page's start and end.
	    Analytics.onPageEnd(tag);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    Analytics.onPageStart(tag);
	}
}
