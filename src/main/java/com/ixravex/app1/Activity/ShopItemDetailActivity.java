/*
 * A product detail screen for the shop. It loads one product through StoreApi.getProductDetail,
 * stores it in goodsDetail, and then hands each section of the response to its own bind method:
 * images, tags, promises, SKU prices, shop info, brand, shipping, web detail, price table,
 * parameters, comments and shipping fare. SKU choice is kept as visibility flags on the option
 * objects, and skuCounts holds the summed stock per option and per option combination.
 * selectedSkuKey and selectedSku turn those flags back into one sales unit, which the quantity
 * controls, countdown, price calendar and order launches read. Other screens (login, city choice,
 * order) report back through onActivityResult; the favorite, reminder and detail reloads run from
 * those results.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.Adapter.BrandAdapter;
import com.ixravex.app1.Adapter.RecommendAdapter;
import com.ixravex.app1.Adapter.ReviewAdapter;
import com.ixravex.app1.Adapter.StrategyAdapter;
import com.ixravex.app1.Adapter.ViewPagerAdapter;
import com.ixravex.app1.View.CountDownView;
import com.ixravex.app1.View.CustomViewPager;
import com.ixravex.app1.View.FormView;
import com.ixravex.app1.View.LoadMoreViewPager;
import com.ixravex.app1.View.MyExpandableListView;
import com.ixravex.app1.View.MyGridView;
import com.ixravex.app1.View.MyListView;
import com.ixravex.app1.View.MyTabPageIndicator;
import com.ixravex.app1.View.mDetailWebView;
import com.ixravex.app1.View.mScrollview;
import com.ixravex.app1.model.Account;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.model.ActionGroup;
import com.ixravex.app1.model.ActionItem;
import com.ixravex.app1.model.Bundle2;
import com.ixravex.app1.model.Goods;
import com.ixravex.app1.model.ItemList;
import com.ixravex.app1.model.ItemList2;
import com.ixravex.app1.model.Notice2;
import com.ixravex.app1.model.OrderGroup;
import com.ixravex.app1.model.OrderInfo2;
import com.ixravex.app1.model.Page;
import com.ixravex.app1.model.ParamInfo;
import com.ixravex.app1.model.ParamSection;
import com.ixravex.app1.model.PriceCalc;
import com.ixravex.app1.model.PriceTier;
import com.ixravex.app1.model.Product4;
import com.ixravex.app1.model.ProductDetail2;
import com.ixravex.app1.model.ProductGroup;
import com.ixravex.app1.model.ProductList;
import com.ixravex.app1.model.Promotion;
import com.ixravex.app1.model.Province;
import com.ixravex.app1.model.Shipping;
import com.ixravex.app1.model.ShareContent;
import com.ixravex.app1.model.ShareManager;
import com.ixravex.app1.model.ToggleState;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.CityDatabase;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.DrawableUtils;
import com.ixravex.app1.util.ImageDownloadTask;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.util.ViewAnimations;
import com.ixravex.app1.util.WeChatShare;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Almost every bind method reads the goodsDetail field rather than only its argument, so they are
 * safe to call only after loadDetail's success callback has stored the product.
 */
public class ShopItemDetailActivity extends BaseActivity {
	/**
	 * Share images are downloaded into this folder on external storage, one file per image path,
	 * named from the path's hash code.
	 */
	private static final String shareDir = Environment.getExternalStorageDirectory().toString() + "/365shengri/share/";
	/**
	 * Product id, taken from the intent extra or the deep-link JSON; it is sent with every
	 * StoreApi call and returned to the caller by finish().
	 */
	private int itemId;
	/**
	 * City the product is loaded for; 0 means none was given, and onCreate then falls back to the
	 * saved city or asks the user to pick one.
	 */
	private int cityId;
	/**
	 * Favorite flag: set from the server in bindGoodsHeader, flipped in toggleFavorite only after
	 * a successful call, and returned by finish().
	 */
	private boolean isFavor;
	LoadMoreViewPager pager;

	/**
	 * Only set from the deep-link JSON; it reaches both order screens as defaultCouponId.
	 */
	private int couponId;

	/**
	 * Referral tag passed as "r" to the order screens; it equals refTag until openConsult appends
	 * a consult suffix.
	 */
	private String consultTag;
	/**
	 * Referral tag sent with most requests and links; onCreate suffixes it, and loadDetail
	 * replaces it with the ref the server returns.
	 */
	private String refTag;
	/**
	 * Requested city from the intent; bindGoodsHeader names it in the not-sold-here hint for
	 * status 1.
	 */
	private int reqCityId;
	private String birthTip;
	/**
	 * Pre-chosen unit, matched against Goods.getName() in preselectSku and sent to the price
	 * calculator; it can be replaced by the SKU page title or by an option sequence.
	 */
	private String unitId = "";
	private View rootView;
	private Typeface typeface;
	/**
	 * Inflated once in onCreate; it holds picWebView and becomes the picture-detail tab page.
	 */
	private View picDetailView;
	private Shipping goodsHeader;

	// 最外层的scrollView
	private mScrollview bottomScrollView;

	private RelativeLayout topTitleLayout;
	private TextView titleView;
	/**
	 * Dimming overlay shown behind the bottom chooser; it fades in with the chooser and is set
	 * GONE after fading out.
	 */
	private ImageView alphaLayoutImage;
	/**
	 * Bottom SKU chooser panel; its tag holds a Boolean that says whether it is open, written by
	 * show/hideBottomChooser and read by onBackPressed.
	 */
	private LinearLayout chooseLayout;
	private Button buyButton;

	private LinearLayout calendarLayout;
	private TextView calendarHintView;
	private TextView normsHintView;

	// 微信送礼
	private LinearLayout weixinLayout;
	private TextView weixinGiftView;

	private TextView priceHintView;

	// 介绍选项卡
	private MyTabPageIndicator detailIndicator;
	/**
	 * Parallel lists of tab pages and titles that share indexes and back PicPagerAdapter; each
	 * bind method only appends while fewer than three pages exist.
	 */
	private ArrayList<View> pageViews = new ArrayList<>();
	private ArrayList<String> pageTitles = new ArrayList<>();
	/**
	 * Touch is turned off in onCreate, so pages change only through detailIndicator; showPage sets
	 * its height for each page.
	 */
	private CustomViewPager detailPager;

	/**
	 * These titles are also the keys showPage uses to choose how to measure a page.
	 */
	private final String picTabTitle = "图文详情";
	private final String paramTabTitle = "商品参数";
	private final String promiseTabTitle = "服务承诺";
	private mDetailWebView picWebView;

	/**
	 * Created anew on each share tap; the download callbacks in shareWithImage use whichever
	 * instance is current when they fire.
	 */
	ShareManager shareHelper;
	Product4 goodsDetail;
	/**
	 * Views of the bottom chooser panel, found in onCreate; the local priceView in bindSkuPrices
	 * is a different view (R.id.price) with the same name.
	 */
	TextView nameView, priceView, priceOriView, infoView;
	ImageView skuImage;
	/**
	 * 商品规格描述
	 */
	TextView skuDescView, detailDescView;
	/**
	 * 商品描述下的横线
	 */
	View detailDescDivider;

	PriceExpandableAdapter priceAdapter;

	// 收藏
	ImageView heartImage;

	/* 商品参数列表 */
	MyListView shopParamList;

	MyListView promiseListView;
	CountDownView countDownView;

	/**
	 * Tabs are appended in the order bindDetail calls bindPromises, bindWebDetail and bindParams,
	 * so index 0 is whichever of those added a page first; showPage picks its measuring rule from
	 * the title at that index, not from these constants.
	 */
	private final int tabPic = 0;
	private final int tabParam = 1;
	private final int tabPromise = 2;
	private final int buyModeNormal = 4;
	private final int buyModeBrand = 3;

	private final int modeDefault = 0;// 立即订购
	private final int modeAlt = 1;// 微信送礼
	private final int modeThird = 2;

	private final String pageTag = "goodsdetail";
	boolean normsChosen = false;
	/**
	 * UNSPECIFIED measure specs built in onCreate, so that measuring a page reports its full
	 * natural height rather than a height clipped to the pager.
	 */
	private int measureWidth;
	private int measureHeight;
	/** 累计各个规格库存总量 */
	private HashMap<String, Integer> skuCounts = new HashMap<String, Integer>();
	/**
	 * Quantity to order; bindQuantityControls and its buttons change it, and it is sent to both
	 * order screens.
	 */
	private int amount = 1;
	/**
	 * Set to the stock count of the selected key, then narrowed to the unit's stock and limit when
	 * the plus button is pressed; passed to the gift order screen.
	 */
	private int maxNum;// 最多买多少个
	/** 底部显示的购买状态 */
	private int buyMode = 0;

	boolean consultStarted = false;

	/** 商品详情页面ViewPager参数设置 */
	private int viewPagerHeight;
	/**
	 * Stored by showPage each time it resizes detailPager.
	 */
	private LinearLayout.LayoutParams pagerLayoutParams;

	/**
	 * Fetches related products for this item and referral tag; the collection section stays hidden
	 * unless a non-empty list comes back. Failures are ignored.
	 */
	private void loadCollectionItems() {
		StoreApi.getStrategyReference(itemId + "", refTag, 2, new Callback<ProductList>() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onItem(int position, ProductList obj) {
				// An empty or missing list leaves the layout in its initial state.
				if (obj == null || obj.getProducts() == null || obj.getProducts().size() == 0)
					return;
				findViewById(R.id.detail_collection_layout).setVisibility(View.VISIBLE);

				MyListView lv = (MyListView) findViewById(R.id.collectionLv);
				StrategyAdapter adapter = new StrategyAdapter(ShopItemDetailActivity.this, obj.getProducts(), 0);
				lv.setAdapter(adapter);
			}

			@Override
			public void onResult(ApiException ex) {
			}
		});
	}

	/**
	 * Builds text that starts with an icon. For example, text "Free delivery" with a red tint
	 * becomes "[smile]Free delivery": the seven placeholder characters are drawn as the icon and
	 * the rest is drawn red.
	 */
	private SpannableString buildIconText(String text, int iconResource, int tintColor) {
		SpannableString spanText = new SpannableString("[smile]" + text);
		Drawable d = getResources().getDrawable(iconResource);
		// -1 is the sentinel for "no tint": the plain drawable is used and the text keeps its
		// default colour.
		if (tintColor != -1)
			d = DrawableUtils.createTintedDrawable(this, iconResource, tintColor);
		// ImageSpan draws using the drawable's bounds, so without intrinsic bounds the icon would
		// take no space.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		spanText.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, "[smile]".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		if (tintColor != -1)
			spanText.setSpan(new ForegroundColorSpan(tintColor), "[smile]".length(), ("[smile]" + text).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}

	/**
	 * Turns the arrow from 0 to 90 degrees over 500 ms around the absolute pixel point (1, 1);
	 * fillAfter keeps it turned once the animation ends.
	 */
	private void rotateArrow(View arrow) {
		RotateAnimation anim = new RotateAnimation(0, 90, 1F, 1F);
		anim.setDuration(500);
		anim.setFillAfter(true);
		arrow.startAnimation(anim);
	}

	/**
	 * Reads the reminder state for this item from the raw JSON source: status 0 shows the yellow
	 * sold-out remind text, and any other status shows the grey success text. It runs for sold-out
	 * items and again after login request 8.
	 */
	private void loadRemindState(final Button button) {
		StoreApi.cancelProductReminder(itemId + "", new Callback<KeyValueResult>() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onItem(int position, KeyValueResult item) {
				// The response can arrive after the user left, so the views are no longer touched
				// once the activity is finishing.
				if (isFinishing())
					return;

				try {
					JSONObject json = new JSONObject(item.getSource());
					int status = json.optInt("status");
					button.setText(status == 0 ? "已售罄，到货提醒我" : "提醒成功");
					button.setBackgroundColor(getResources().getColor(status == 0 ? R.color.yellow : R.color.grey));

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onResult(ApiException exception) {

			}
		});
	}

	/**
	 * A null fare hides the row. Otherwise the token is the label and the avatar text is the
	 * expandable description; the arrow and the tap-to-expand only work when that description is
	 * not blank.
	 */
	private void bindShippingFare(final Account item) {
		if (item == null) {

			findViewById(R.id.shipingFareLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.shipingFareLayout).setVisibility(View.VISIBLE);

			final TextView label = (TextView) findViewById(R.id.shippingFareLabel);
			final ImageView line = (ImageView) findViewById(R.id.shippingfareLine);
			final ImageView arrow = (ImageView) findViewById(R.id.shippingFareArrow);
			final LinearLayout linkLayout = (LinearLayout) findViewById(R.id.shippingFareDescLayout);
			final TextView descTextView = (TextView) findViewById(R.id.shippingFareDesc);
			label.setText(item.getToken());

			descTextView.setText(item.getAvatar());
			arrow.setVisibility(StringUtils.isNotBlank(item.getAvatar()) ? View.VISIBLE : View.GONE);
			label.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isBlank(item.getAvatar()))
						return;
					// Expanding is one-way: once open, further taps do nothing, and the arrow
					// keeps its 90 degree rotation.
					if (linkLayout.getVisibility() == View.VISIBLE) {
						return;
					}
					linkLayout.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
					rotateArrow(arrow);
				}
			});
		}
	}

	/**
	 * On success the button switches to the grey confirmation text and stops taking clicks, so the
	 * reminder cannot be set twice from this screen.
	 */
	private void setRemindNotice(final Button button) {
		StoreApi.setProductReminder(itemId + "", new Callback<KeyValueResult>() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onItem(int position, KeyValueResult item) {
				if (isFinishing())
					return;

				button.setText("到货提醒设置成功");
				button.setBackgroundColor(getResources().getColor(R.color.grey));
				button.setClickable(false);

			}

			@Override
			public void onResult(ApiException exception) {
			}

		});
	}

	/**
	 * Opens the gift order screen for the selected unit with request code 4, which makes
	 * onActivityResult reload the detail. Its only caller here, the order button, has already
	 * rejected a null or zero-stock unit.
	 */
	public void goToWeixinOrder() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		Goods unit = selectedSku();

		intent.setClass(ShopItemDetailActivity.this, WeiXinOrderActivity.class);
		intent.putExtra("goodsId", itemId);
		intent.putExtra("cityId", cityId);
		// The unit's name is what is sent as unitId; unitName carries the option text shown in the
		// chooser.
		intent.putExtra("unitId", unit.getName());
		intent.putExtra("unitPrice", unit.getPrice());
		intent.putExtra("unitName", infoView.getText().toString());
		intent.putExtra("amount", amount);
		intent.putExtra("goodsName", goodsDetail.getGoodsInfo().getName());
		intent.putExtra("birthTip", birthTip);
		intent.putExtra("defaultCouponId", couponId);
		intent.putExtra("r", consultTag);
		intent.putExtra("maxNum", maxNum);

		intent.putExtra("shipping", goodsDetail.getShippingInfo());
		startActivityForResult(intent, 4);
	}


	/**
	 * Products whose goods info type is "gift" get no consult entry; for all others the row opens
	 * openConsult and logs a tracking event.
	 */
	public void bindConsult(final Product4 resp) {

		if (resp.getGoodsInfo() != null && "gift".equals(resp.getGoodsInfo().getType())) {
			findViewById(R.id.zixunLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.zixunLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.zixunLayout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "consult");
					openConsult();
				}
			});
		}
	}


	/**
	 * Builds one cropped image page per image URL plus a trailing load-more page. Swiping onto
	 * that last page opens the image detail screen with the product's detail data.
	 */
	public void bindImages(final Shipping item) {
		if (isFinishing())
			return;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.indicator);

		if (item == null || item.getImages() == null || item.getImages().size() == 0) {
			findViewById(R.id.imgLayout).setVisibility(View.GONE);

		} else {

			ArrayList<View> pageViews = new ArrayList<View>();
			for (String url : item.getImages()) {
				ImageView imageView = new ImageView(this);
				final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, -1);
				params2.leftMargin = 0;
				params2.topMargin = 0;
				imageView.setLayoutParams(params2);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				url = ShareUtil.appendSuffix(url, ShareUtil.mainSuffix);
				Picasso.with(this).load(url).placeholder(R.drawable.default_img_big).into(imageView);
				pageViews.add(imageView);
			}
			// The extra last page is what LoadMoreViewPager treats as the load-more trigger.
			pageViews.add(getLayoutInflater().inflate(R.layout.layout_loadmore, null));

			pager.setAdapter(new ViewPagerAdapter(pageViews));
			pager.setIndicator(linearLayout);
			// The load-more page counts as a page, so the dots appear only with two or more
			// images: 1 image gives 2 pages and no dots.
			linearLayout.setVisibility(pageViews.size() > 2 ? View.VISIBLE : View.GONE);
			pager.startAutoScroll();
			pager.setOnLoadMoreListener(new LoadMoreViewPager.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					if (goodsDetail == null)
						return;
					Intent intent = new Intent(ShopItemDetailActivity.this, ShopItemDetailImgActivity.class);
					intent.putExtra("img", goodsDetail.getDetailData());
					startActivity(intent);
					overridePendingTransition(R.anim.anim_right_in, 0);
				}
			});
		}
	}

	/**
	 * Marks the consult as started and changes the referral tag, then opens either the in-app
	 * consult screen or the product's consult URL. Any exception, such as no activity being able
	 * to handle the URI, is swallowed.
	 */
	public void openConsult() {
		try {
			consultStarted = true;
			// For example, refTag "home...goodsdetail" becomes "home...goodsdetail...consult", and
			// both order screens receive this value as "r".
			consultTag = refTag + "...consult";

			Intent intent = new Intent();
			if (goodsDetail == null || goodsDetail.getConsult() == null || StringUtils.isBlank(goodsDetail.getConsult().getUrl())) {
				intent.setClass(ShopItemDetailActivity.this, ShopConsultActivity.class);
				intent.putExtra("goodsId", itemId);
				intent.putExtra("cityId", cityId);
			} else {

				// The literal value "zhichi" selects the in-app screen; any other URL is opened
				// through an intent that carries only that URI, after one substring is swapped for
				// another.
				if (!goodsDetail.getConsult().getUrl().equals("zhichi")) {
					intent.setData(Uri.parse(goodsDetail.getConsult().getUrl().replace("birthdayplus", "cakecake")));
				} else {
					intent.setClass(ShopItemDetailActivity.this, ShopConsultActivity.class);
					intent.putExtra("goodsId", itemId);
					intent.putExtra("cityId", cityId);
				}
			}
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the bundled HTML page and, once it has finished, assigns the detail data to a global
	 * called data through a javascript: URL. The view is cut to 150 dp unless the config says the
	 * detail is expanded; the load-more button then restores its full height.
	 */
	public void bindWebDetail(final Product4 resp) {
		picWebView.getSettings().setJavaScriptEnabled(true);
		final String script = "javascript:data=" + toScriptLiteral(resp.getDetailData());
		picWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The script is injected only after the page has finished, so it runs against the
				// loaded page rather than being lost when the page loads.
				view.loadUrl(script);
			}
		});
		picWebView.loadUrl("file:///android_asset/www/cakeMain.html");

		LinearLayout.LayoutParams webParams = (LinearLayout.LayoutParams) picWebView.getLayoutParams();
		webParams.height = (resp == null || resp.getConfig() == null || resp.getConfig().isDetailExpanded()) ? ViewGroup.LayoutParams.WRAP_CONTENT : ShareUtil.dpToPx(
				getApplicationContext(), 150);
		picWebView.setLayoutParams(webParams);
		findViewById(R.id.loadMore).setVisibility((resp == null || resp.getConfig() == null || resp.getConfig().isDetailExpanded()) ? View.GONE : View.VISIBLE);

		findViewById(R.id.loadMore).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout.LayoutParams webParams = (LinearLayout.LayoutParams) picWebView.getLayoutParams();
				webParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				picWebView.setLayoutParams(webParams);
				findViewById(R.id.loadMore).setVisibility(View.GONE);
			}
		});

		// 延迟测量图文详情页的高度
		Handler handler = new Handler();
		// The web content needs time to lay out, so the pager is resized for the first tab after
		// one second; webLoadOver gives a second chance when the page reports that it has loaded.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPage(tabPic);
			}
		},1000);

		// 加入图文详情页
		if (null != pageViews && pageViews.size() < 3) {
			// At most three tabs are kept, so a later reload does not add this page again once all
			// three exist.
			pageTitles.add(picTabTitle);
			pageViews.add(picDetailView);
		}
	}



	/**
	 * Returns the detail data as JSON text only when it parses to an object or an array; anything
	 * else, including text that does not parse, becomes the script literal null so that the
	 * assignment stays valid.
	 */
	private static String toScriptLiteral(Object detailData) {
		try {
			Object value = new JSONTokener(String.valueOf(detailData)).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				// A javascript: URL is percent-decoded before it runs, so "%" is escaped as "%25".
				// U+2028 and U+2029 are escaped because older JavaScript treats them as line
				// breaks inside string literals.
				return value.toString().replace("%", "%25").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "null";
	}

	/**
	 * 打开评论
	 */
	public void openEvaluate() {
		Intent intent = new Intent();
		intent.setClass(ShopItemDetailActivity.this, ShopEvaluateActivity.class);
		intent.putExtra("goodsId", itemId);
		intent.putExtra("cityId", cityId);

		startActivity(intent);
	}

	/**
	 * Decides whether the delivery tags fit on the title line. Example: a 1080 px screen, 20 dp
	 * padding at 3x (60 px), a 700 px title and two 100 px tags each with 15 dp (45 px) added
	 * gives 60 + 700 + 290 = 1050, which fits.
	 */
	public boolean checkTitleFits(final Product4 item) {

		if (item == null)
			return false;

		TextView textView = (TextView) findViewById(R.id.name);
		// The tag and the name are measured together, because bindGoodsHeader shows them on the
		// same line.
		float total = textView.getPaint().measureText(item.getGoodsInfo().getName() + item.getGoodsInfo().getTag());
		float padding = ShareUtil.dpToPx(getApplicationContext(), 20);
		int width = getScreenWidth();

		TextView deliverTextView = createSkuTag();
		float deliverTextWidth = 0;
		for (Notice2 oi : item.getDelivers().getItems()) {
			// The 15 dp per tag matches createSkuTag: 5 dp left margin plus 5 dp padding on each
			// side.
			deliverTextWidth += deliverTextView.getPaint().measureText(oi.getTitle()) + ShareUtil.dpToPx(getApplicationContext(), 15);
		}

		return width >= padding + total + deliverTextWidth;
	}

	/**
	 * Opens the chooser and records that it is open in the panel's tag for the back button. The
	 * description shows only when it has text, and its divider only in gift mode.
	 */
	public void showBottomChooser() {
		chooseLayout.setTag(true);
		boolean hintExist = StringUtils.isNotBlank(detailDescView.getText().toString().trim());
		detailDescView.setVisibility(hintExist ? View.VISIBLE : View.GONE);

		detailDescDivider.setVisibility((buyMode == modeAlt) && hintExist ? View.VISIBLE : View.GONE);
		ViewAnimations.fadeIn(alphaLayoutImage, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (alphaLayoutImage != null) {
					alphaLayoutImage.clearAnimation();
				}
			}
		});

		ViewAnimations.slideUp(chooseLayout);
	}

	/**
	 * Does nothing until the views exist; it clears the open flag right away so a second back
	 * press closes the screen.
	 */
	public void hideBottomChooser() {
		if (bottomScrollView == null || chooseLayout == null || alphaLayoutImage == null)
			return;
		chooseLayout.setTag(false);
		ViewAnimations.slideDownAndHideDefault(chooseLayout);
		ViewAnimations.fadeOut(alphaLayoutImage, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (alphaLayoutImage == null)
					return;
				alphaLayoutImage.clearAnimation();
				// The overlay is set GONE only after the fade ends, so it keeps covering the page
				// during the animation and stops catching touches afterwards.
				alphaLayoutImage.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("itemId", itemId);
		intent.putExtra("isFavor", isFavor);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Requests the product. onFinish shows the progress mask and hides the button bar, while both
	 * onItem and onResult remove the mask and bring the bar back. A null product only shows a
	 * toast; a failure offers retry, which calls this method again, or exit.
	 */
	public void loadDetail() {
		StoreApi.getProductDetail(itemId, cityId, refTag, reqCityId, new Callback<Product4>() {

			@Override
			public void onFinish() {
				if (isFinishing())
					return;
				showProgress("请稍候...");
				findViewById(R.id.rootMask).setVisibility(View.VISIBLE);
				findViewById(R.id.buttonLayout).setVisibility(View.GONE);
			}

			@Override
			public void onItem(int position, Product4 item) {
				if (isFinishing())
					return;
				dismissProgress();
				findViewById(R.id.rootMask).setVisibility(View.GONE);
				findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
				if (item == null) {
					showToast("出了点问题，请重试");
					return;
				}

				// The field is set before binding because the bind methods read goodsDetail rather
				// than their arguments.
				goodsDetail = item;

				bindDetail(item);
				saveHistory(item.getGoodsInfo());
				// Recommendations and collections are each fetched only when the config turns them
				// on; the recommendation section is hidden otherwise.
				if (item != null && item.getConfig() != null && item.getConfig().isShowRecommend()) {
					loadRecommend();
				} else {
					findViewById(R.id.recommendLayout).setVisibility(View.GONE);
				}

				if (item != null && item.getConfig() != null && item.getConfig().isShowCollection()) {
					loadCollectionItems();
				}
				// The server's ref replaces refTag only after binding, so loadRecommend and
				// loadCollectionItems above were already called with the previous tag, while later
				// taps use the new one.
				refTag = item.getRef();
			}

			@Override
			public void onResult(ApiException exception) {
				if (isFinishing())
					return;
				dismissProgress();
				findViewById(R.id.rootMask).setVisibility(View.GONE);
				findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
				DialogHelper.showTwoButtonDialog(ShopItemDetailActivity.this, "提示", exception.getMessage(), "重试",
						new MessageDialog.ItemClickListener() {

							@Override
							public void onItemClick(int position) {
								loadDetail();
							}
						}, "退出", new MessageDialog.ItemClickListener() {

							@Override
							public void onItemClick(int position) {
								finish();
							}
						});
			}
		});
	}

	/**
	 * Puts the shown product first in the browse history that BrowseHistoryActivity lists, once.
	 */
	private void saveHistory(Shipping goods) {
		// Builds a new array with this item first, taking its first image or an empty string as
		// the picture, then copies the old entries after it.
		try {
			String history = SharedPrefs.getHistory(getApplicationContext());
			JSONArray old = new JSONArray(StringUtils.isBlank(history) ? "[]" : history);
			JSONArray array = new JSONArray().put(new JSONObject().put("goodsId", itemId).put("cityCode", cityId).put("name", goods.getName())
					.put("pic", goods.getImages() == null || goods.getImages().size() == 0 ? "" : goods.getImages().get(0)));
			// Entries with the same goodsId are skipped, so revisiting an item moves it to the
			// front instead of adding a second copy.
			for (int i = 0; i < old.length(); i++) {
				if (old.optJSONObject(i).optInt("goodsId") != itemId)
					array.put(old.optJSONObject(i));
			}
			SharedPrefs.saveHistory(getApplicationContext(), array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 加载相似推荐 */
	public void loadRecommend() {
		// Shows similar goods in a horizontal row sized from the screen width. On failure or an
		// empty list the section is hidden.
		final RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recommends);
		final LinearLayout recommendLayout = (LinearLayout) this.findViewById(R.id.recommendLayout);
		recommendLayout.getLayoutParams().width = getScreenWidth();

		// 适配recommendLayout宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Three cards fit across the screen after 40 dp of spacing: on a 1080 px screen at 3x,
		// (1080 - 120) / 3 = 320 px per card, and the list is 320 + 150 = 470 px tall.
		final int cmWidth = (dm.widthPixels - ShareUtil.dpToPx(getApplicationContext(), 40)) / 3;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
		params.height = cmWidth + ShareUtil.dpToPx(getApplicationContext(), 50);

		StoreApi.getSimilarGoods(itemId, cityId, "", 20, refTag, new Callback<ProductGroup>() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onResult(ApiException exception) {
				recommendLayout.setVisibility(View.GONE);
			}

			@Override
			public void onItem(int position, ProductGroup item) {
				// 请求成功
				if (item == null || item.getDetails() == null || item.getDetails().size() == 0) {
					recommendLayout.setVisibility(View.GONE);
				} else {
					LinearLayoutManager manager = new LinearLayoutManager(ShopItemDetailActivity.this);
					manager.setOrientation(LinearLayoutManager.HORIZONTAL);
					recyclerView.setLayoutManager(manager);
					RecommendAdapter recommendAdapter = new RecommendAdapter(item.getDetails(), cmWidth, ShopItemDetailActivity.this);
					recyclerView.setAdapter(recommendAdapter);
					recommendAdapter.setClickListener(new RecommendAdapter.OnRecommendClickListener() {

						@Override
						public void onItemClick(View view, ProductDetail2 detail) {
							Analytics.onEvent(getApplicationContext(), "goodsdetail_action", "guess_goods");
							// Items without a URL ignore the tap; failures to start an activity
							// are swallowed.
							if (detail != null && !StringUtils.isBlank(detail.getUrl())) {
								try {
									Intent intent = new Intent();
									intent.setData(Uri.parse(detail.getUrl().replace("birthdayplus", "cakecake")));
									startActivity(intent);
								} catch (Exception e2) {
								}
							}

						}
					});
				}
			}
		});
	}

	/**
	 * The price-trend section appears only when the config allows it. The first tap on its header
	 * fetches the price calculation for the current unitId and draws it in the form view; an empty
	 * answer or an error hides the whole section.
	 */
	public void bindPriceTable() {

		final LinearLayout priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
		if (!goodsDetail.getConfig().isShowPriceLine()) {
			priceLayout.setVisibility(View.GONE);
			return;
		} else {
			priceLayout.setVisibility(View.VISIBLE);
		}

		final FormView formView = (FormView) findViewById(R.id.form);
		final ImageView arrow = (ImageView) findViewById(R.id.price_hint);
		final ImageView priceLine = (ImageView) findViewById(R.id.priceLine);

		arrow.setImageBitmap(DrawableUtils.createTintedBitmap(getApplicationContext(), R.drawable.icon_center_arrow, Color
				.parseColor("#959595")));
		arrow.setVisibility(View.VISIBLE);

		findViewById(R.id.priceTopLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "priceline");

				// Once the line is visible, further taps are ignored, so the data is fetched at
				// most once per bind.
				if (priceLine.getVisibility() == View.VISIBLE)
					return;

				arrow.setVisibility(View.GONE);
				priceLine.setVisibility(View.VISIBLE);

				StoreApi.getPriceCalc(cityId + "", itemId, unitId, new Callback<PriceCalc>() {

					@Override
					public void onFinish() {
						showProgress("请稍候...");
					}

					@Override
					public void onItem(int position, PriceCalc obj) {
						dismissProgress();
						if (obj == null || obj.getData() == null || obj.getData().size() == 0) {
							priceLayout.setVisibility(View.GONE);
							return;
						}

						formView.setVisibility(View.VISIBLE);
						priceLine.setVisibility(View.VISIBLE);
						priceLayout.setVisibility(View.VISIBLE);
						formView.setData(obj.getData());
						formView.postInvalidate();
					}

					@Override
					public void onResult(ApiException ex) {
						dismissProgress();
						priceLayout.setVisibility(View.GONE);
					}
				});
			}
		});

		formView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing scroll view from taking gestures that start on the form, so
				// the form gets the whole touch sequence.
				formView.getParent().requestDisallowInterceptTouchEvent(true);

				return true;
			}
		});

	}

	/**
	 * Marks SKU options as selected before the prices are bound. With a unitId (from the intent or
	 * the SKU page title), it finds a SKU of that name with non-zero stock and selects each option
	 * in its key. Without one, it selects the first option of every group.
	 */
	public void preselectSku() {
		if (goodsDetail.getSkuPage() == null || goodsDetail.getSkuPage().getItemMap() == null)
			return;
		if (StringUtils.isBlank(unitId))
			unitId = goodsDetail.getSkuPage().getTitle();
		if (StringUtils.isNotBlank(unitId)) {
			Set<String> keys = goodsDetail.getSkuPage().getItemMap().keySet();
			if (keys == null || keys.size() == 0) {
				return;
			}

			String finalKey = "";
			for (String key : keys) {
				Goods unit = goodsDetail.getSkuPage().getItemMap().get(key);
				// Map order is not fixed, so when several keys match, the last one visited wins.
				if (unit.getName().equals(unitId) && unit.getStock() != 0)
					finalKey = key;
			}

			ArrayList<String> check = new ArrayList<String>();
			if (StringUtils.isNotBlank(finalKey)) {
				// For example, the key "1:2;2:3" selects option 2 of group 1 and option 3 of group
				// 2.
				for (String data : finalKey.split(";")) {
					check.add(data);
				}

			} else {
				return;
			}

			for (OrderGroup item : goodsDetail.getSkuPage().getItems()) {
				for (Notice2 oi : item.getGoods()) {
					// Options are matched by "group count:sequence", the same format used in
					// skuCounts and selectedSkuKey.
					if (check.contains(item.getCount() + ":" + oi.getSequence())) {
						oi.setVisible(true);
					}
				}
			}
		} else {
			// Each group must have at least one option here. unitId ends up holding the first
			// option sequence of the last group.
			for (OrderGroup item : goodsDetail.getSkuPage().getItems()) {
				Notice2 oi = item.getGoods().get(0);
				oi.setVisible(true);
				unitId = String.valueOf(oi.getSequence());
			}
		}
	}

	/**
	 * 商品参数列表适配器
	 */
	class ParamAdapter extends BaseAdapter {

		/**
		 * Returns null rather than throwing when there is no parameter list.
		 */
		public Province getParamItem(int position) {
			if (paramList != null && paramList.size() > 0) {
				return paramList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			if (paramList != null) {
				return paramList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return getParamItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ShopItemDetailActivity.this, R.layout.item_param, null);
			}

			TextView tvParamTitle = (TextView) convertView.findViewById(R.id.tv_param_title);
			TextView tvParamContent = (TextView) convertView.findViewById(R.id.tv_param_content);
			if (paramList != null && paramList.size() > 0) {
				Province item = paramList.get(position);
				// Each row shows the parameter's name followed by a colon, then its code value.
				tvParamTitle.setText(item.getName() + ":");
				tvParamContent.setText(item.getCode());
			}

			return convertView;
		}

	}

	class PromiseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (promiseList != null) {
				return promiseList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (promiseList != null && promiseList.size() > 0) {
				return promiseList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ShopItemDetailActivity.this, R.layout.item_promise, null);
			}

			TextView tvPromiseTitle = (TextView) convertView.findViewById(R.id.tv_promise_title);
			TextView tvPromiseContent = (TextView) convertView.findViewById(R.id.tv_promise_content);
			if (promiseList != null && promiseList.size() > 0) {
				final ActionItem item = promiseList.get(position);
				tvPromiseTitle.setText(item.getTitle());
				tvPromiseContent.setText(item.getContent());
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows without a URL take no action on tap; rows with one open it in the
						// in-app browser.
						if (!TextUtils.isEmpty(item.getUrl())) {
							Intent promiseIntent = new Intent();
							promiseIntent.setClass(ShopItemDetailActivity.this, WebBrowserActivity.class);
							promiseIntent.putExtra("url", item.getUrl());
							startActivity(promiseIntent);
						}
					}
				});

			}

			return convertView;
		}

	}

	/**
	 * The adapters read these fields directly, so rebinding replaces what the lists show.
	 */
	private ArrayList<Province> paramList;
	private ArrayList<ActionItem> promiseList;

	/**
	 * Only the first parameter section is shown. The tab is added only when that section has
	 * parameters.
	 */
	public void bindParams(ParamInfo info) {
		ArrayList<ParamSection> itemList = info.getSections();
		if (itemList != null && itemList.size() > 0) {
			paramList = itemList.get(0).getParams();
		}

		if (paramList != null && paramList.size() > 0) {
			// 动态加入view视图
			View paramView = View.inflate(this, R.layout.item_shop_param, null);
			// The list and its adapter are set up on the first bind only; measureListHeight reads
			// this field when the parameter tab is shown.
			if (shopParamList == null) {
				shopParamList = (MyListView) paramView.findViewById(R.id.lv_shop_param);
				shopParamList.setAdapter(new ParamAdapter());
			}

			if (null != pageViews && pageViews.size() < 3) {
				pageTitles.add(paramTabTitle);
				pageViews.add(paramView);
			}
		}
	}

	/**
	 * Clears and hides the top promise row, then builds the promise tab page with a consult link
	 * and a list, and puts each item flagged showTop into the top row with a check icon.
	 */
	public void bindPromises(ActionGroup info) {
		LinearLayout topPromiseContainer = (LinearLayout) findViewById(R.id.topPromiseContainer);
		topPromiseContainer.setVisibility(View.GONE);
		topPromiseContainer.removeAllViews();
		if (info == null)
			return;
		promiseList = info.getItems();
		if (promiseList != null && promiseList.size() > 0) {
			// 动态加入view视图
			View promiseView = View.inflate(this, R.layout.item_server_promise, null);
			TextView enterConsult = (TextView) promiseView.findViewById(R.id.enterConsult);
			enterConsult.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openConsult();
				}
			});
			promiseListView = (MyListView) promiseView.findViewById(R.id.lv_promise);
			promiseListView.setAdapter(new PromiseAdapter());

			if (null != pageViews && pageViews.size() < 3) {
				pageTitles.add(promiseTabTitle);
				pageViews.add(promiseView);
			}

			// -2 is WRAP_CONTENT for both width and height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
			params.leftMargin = ShareUtil.dpToPx(getApplicationContext(), 10);

			Drawable yes = getResources().getDrawable(R.drawable.check_detail);
			yes.setBounds(0, 0, yes.getMinimumWidth(), yes.getMinimumHeight());

			for (ActionItem oi : info.getItems()) {
				if (oi.isShowTop()) {
					TextView c = new TextView(this);
					c.setGravity(Gravity.CENTER);
					c.setSingleLine(true);
					c.setText(oi.getTitle());
					c.setCompoundDrawablePadding(ShareUtil.dpToPx(getApplicationContext(), 5));
					c.setTextColor(Color.parseColor("#999999"));
					c.setTextSize(13);
					c.setCompoundDrawables(yes, null, null, null);
					topPromiseContainer.addView(c, params);
				}
			}

			// The top row stays hidden when no item is flagged showTop.
			topPromiseContainer.setVisibility(topPromiseContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);

		}
	}

	/**
	 * Downloads the share image first, then shares with the local file; a failed download or a
	 * missing file falls back to the launcher icon, so sharing still goes ahead.
	 */
	public void shareWithImage(final ShareContent content) {
		// The file name comes from the image path's hash code, so the same image is saved under
		// the same name each time.
		ImageDownloadTask task = new ImageDownloadTask(content.getImagePath(), shareDir, "t" + content.getImagePath().hashCode() + ".jpg",
				new ImageDownloadTask.DownloadCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(long current, long total) {
					}

					@Override
					public void onError(ApiException ex) {
						content.setImageRes(R.drawable.ic_launcher);
						shareHelper.share(ShopItemDetailActivity.this, content, new int[] { 5 }, null);
					}

					@Override
					public void onSuccess(File file) {
						if (file.exists())
							content.setImagePath(file.getAbsolutePath());
						else
							content.setImageRes(R.drawable.ic_launcher);

						shareHelper.share(ShopItemDetailActivity.this, content, new int[] { 5 }, null);
					}

					@Override
					public void onCancel() {
					}
				});
		task.execute();
	}

	/**
	 * Shows the brand logo, name, info and goods grid when a brand exists and the config allows
	 * it; the whole block links to the brand URL with the referral appended.
	 */
	public void bindBrand(final Bundle2 bundle) {
		if (isFinishing())
			return;
		if (bundle == null || !goodsDetail.getConfig().isShowBrand()) {
			findViewById(R.id.brandLayout).setVisibility(View.GONE);
		} else {
			ImageView brandImg = (ImageView) findViewById(R.id.brandImg);
			TextView brandName = (TextView) findViewById(R.id.brandName);
			TextView brandInfo = (TextView) findViewById(R.id.brandInfo);
			MyGridView gridView = (MyGridView) findViewById(R.id.brandGrid);
			final TextView brandTv = (TextView) findViewById(R.id.lookBrandInfo);
			LinearLayout brandTitleLayout = (LinearLayout) findViewById(R.id.brandTitleLayout);
			final LinearLayout brandInfoDetailLayout = (LinearLayout) findViewById(R.id.brandInfoDetailLayout);

			if (goodsDetail.getConfig() != null) {
				// This branch runs only when isShowBrand is true, so the detail block is shown and
				// the collapsible title row and divider are hidden.
				brandInfoDetailLayout.setVisibility(goodsDetail.getConfig().isShowBrand() ? View.VISIBLE : View.GONE);
				if (goodsDetail.getConfig().isShowBrand()) {
					brandTitleLayout.setVisibility(View.GONE);
					findViewById(R.id.dividerLine).setVisibility(View.GONE);
				}
			}
			brandTitleLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					brandInfoDetailLayout.setVisibility(View.VISIBLE);
					brandTv.setCompoundDrawables(null, null, null, null);
				}
			});

			Picasso.with(this).load(bundle.getLogo()).placeholder(R.drawable.default_img).into(brandImg);
			brandInfo.setText(bundle.getInfo());
			brandName.setText(bundle.getName());
			if (bundle.getLink() != null && StringUtils.isNotBlank(bundle.getLink().getUrl())) {
				findViewById(R.id.brandLayout).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "brand");
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri uri = Uri.parse(ShareUtil
								.appendReferral(
										bundle.getLink().getUrl(),
										refTag));
						intent.setData(uri);
						startActivity(intent);
					}
				});

			}
			gridView.setAdapter(new BrandAdapter(bundle.getGoods(), this));

			ImageView iv_brand = (ImageView) findViewById(R.id.cake_main_line);
			if (bundle.getGoods() == null || bundle.getGoods().size() == 0) {
				iv_brand.setVisibility(View.GONE);
			} else {
				// At most four columns: 6 goods give 4 columns, 3 goods give 3.
				gridView.setNumColumns(bundle.getGoods().size() > 4 ? 4 : bundle.getGoods().size());
			}
		}
	}

	/**
	 * Hides the comments block when there are none. With isShowComments, the preview list is
	 * filled right away; otherwise it stays collapsed until the title row is tapped, or that tap
	 * opens the full comment screen when no previews exist.
	 */
	public void bindComments(final PriceTier tiers) {

		if (tiers == null || tiers.getCount() == 0) {
			findViewById(R.id.commentLayout).setVisibility(View.GONE);
			return;
		}

		TextView commentRate = (TextView) findViewById(R.id.commentRate);
		final MyListView listView = (MyListView) findViewById(R.id.commentlv);
		TextView commtntsTv = (TextView) findViewById(R.id.allcomments);
		commtntsTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "judge");

				if (tiers != null && tiers.getCount() != 0)
					openEvaluate();
			}
		});

		commentRate.setText(Html.fromHtml("综合评分 <font color = 'red'>" + tiers.getRate() + "</font>"));
		// A zero rate keeps its space but is not drawn (INVISIBLE), so the layout does not shift.
		commentRate.setVisibility(tiers.getRate() > 0 ? View.VISIBLE : View.INVISIBLE);
		if (goodsDetail.getConfig().isShowComments()) {
			if (tiers.getTiers() != null && tiers.getTiers().size() > 0) {
				listView.setAdapter(new ReviewAdapter(tiers.getTiers(), this, cityId, itemId));
				commtntsTv.setText("查看全部" + tiers.getCount() + "条评论");
			} else {
				commentRate.setText("暂无评价");
				commentRate.setVisibility(View.VISIBLE);
				commtntsTv.setVisibility(View.GONE);
				commtntsTv.setCompoundDrawables(null, null, null, null);
			}
		} else {
			if (tiers.getCount() > 0) {
				commtntsTv.setText("查看全部" + tiers.getCount() + "条评论");
			} else {
				commtntsTv.setVisibility(View.GONE);
				commentRate.setText("暂无评论");
				commentRate.setVisibility(View.VISIBLE);
			}

			findViewById(R.id.commentTitleLayout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					if (tiers == null || tiers.getTiers() == null || tiers.getTiers().size() <= 0) {
						// 打开更多评价
						ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "judge");

						if (tiers != null && tiers.getCount() != 0)
							openEvaluate();
					} else {
						findViewById(R.id.commentBottomLayout).setVisibility(View.VISIBLE);
						listView.setAdapter(new ReviewAdapter(tiers.getTiers(), ShopItemDetailActivity.this, cityId, itemId));
					}
				}
			});

			if (tiers.getCount() == 0) {
				commtntsTv.setCompoundDrawables(null, null, null, null);
			}
			findViewById(R.id.commentBottomLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * The order matters: bindGoodsHeader sets the sold-out button state before bindSkuPrices may
	 * overwrite its text, bindDeliver reads goodsDetail's name for layout, and the tab pages are
	 * appended in promise, picture, parameter order before the adapters are told to refresh.
	 */
	public void bindDetail(final Product4 resp) {
		bindGiftLink();
		bindConsult(resp);
		bindGoodsHeader(resp.getGoodsInfo());
		bindDeliver(resp.getDelivers());
		bindPromises(resp.getPromises());
		bindSkuPrices(resp.getSkuPage());
		bindShopInfo(resp.getShopInfo());
		bindBrand(resp.getBrand());
		bindShipping(resp.getShippingInfo(), resp.getShippingTimeInfo());
		bindWebDetail(resp);
		bindPriceTable();
		bindHintAndCalendar();
		bindParams(resp.getParams());
		bindComments(resp.getComments());
		bindShippingFare(resp.getShippingFare());
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
			detailIndicator.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the gift row and sets its tap to open the config's gift URL in the in-app browser.
	 */
	private void bindGiftLink() {
		WeChatShare weChatShare = WeChatShare.getInstance(ShopItemDetailActivity.this);
		if (weChatShare.isWeChatInstalled())
			goodsDetail.getConfig().getGiftInfo();
		weixinLayout.setVisibility(View.GONE);
		weixinGiftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShopItemDetailActivity.this, WebBrowserActivity.class);
				intent.putExtra("url", goodsDetail.getConfig().getGiftUrl());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * Binds the title, brief, images, purchase status, favorite state and share button. Status 0
	 * with no SKU pages means sold out, -1 means off shelf, status 1 shows the other-city hint,
	 * and any other status greys out the buy button.
	 */
	public void bindGoodsHeader(final Shipping item) {
		goodsHeader = item;
		if (item == null) {
			return;
		}
		TextView tvName = (TextView) findViewById(R.id.name);
		TextView tvBrief = (TextView) findViewById(R.id.brief);

		// When there is a tag, it is shown in black before the name as HTML.
		tvName.setText(StringUtils.isBlank(item.getTag()) ? item.getName() : Html.fromHtml("<font color='black'>" + item.getTag() + "</font> " + item.getName()));
		nameView.setText(item.getName());

		tvBrief.setText(item.getBrief());
		tvBrief.setVisibility(StringUtils.isBlank(item.getBrief()) ? View.GONE : View.VISIBLE);

		bindImages(item);

		// 收藏
		heartImage = (ImageView) findViewById(R.id.heart);
		switch (item.getStatus()) {
		case 0:
			// An on-sale product with no SKU pages counts as sold out: the button becomes a
			// reminder request whose text and colour loadRemindState then corrects.
			if (goodsDetail.getSkuPage().getPageSize() <= 0) {
				findViewById(R.id.normsLayout).setVisibility(View.GONE);
				buyButton.setTextColor(getResources().getColor(R.color.white));
				buyButton.setBackgroundResource(R.color.grey);
				buyButton.setClickable(false);
				buyButton.setText("已售罄，到货提醒我");
				buyButton.setBackgroundColor(getResources().getColor(R.color.yellow));
				loadRemindState(buyButton);

				buyButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						// When isStorageReady is false, login is opened with request code 8, whose
						// result reloads the reminder state.
						if (isStorageReady())
							setRemindNotice(buyButton);
						else {
							// 跳转登陆
							Intent intent = new Intent();
							intent.setClass(ShopItemDetailActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivityForResult(intent, 8);
						}

					}
				});
				weixinLayout.setVisibility(View.GONE);
				calendarLayout.setVisibility(View.GONE);
			}
			break;
		// Status -1 sets the off-shelf text and then falls through into the default branch, which
		// greys the button and hides the options.
		case -1:
			buyButton.setText("已下架");
			weixinLayout.setVisibility(View.GONE);
		default:
			findViewById(R.id.normsLayout).setVisibility(View.GONE);
			buyButton.setTextColor(getResources().getColor(R.color.grey));
			buyButton.setBackgroundResource(R.drawable.hasborder);
			calendarLayout.setVisibility(View.GONE);
			weixinLayout.setVisibility(View.GONE);
			break;
		}

		if (item.getStatus() == 1) {
			TextView hintLayout = (TextView) findViewById(R.id.hint_layout);
			hintLayout.setVisibility(View.VISIBLE);
			Address2 fromCity = CityDatabase.getInstance(this).findCityById(cityId);
			Address2 toCity = CityDatabase.getInstance(this).findCityById(reqCityId);
			// Both cities come from the local database; the requested city's name is replaced with
			// generic text when it is blank.
			hintLayout.setText("ⓘ此商品不在您所在的城市(" + fromCity.getCity() + ")出售，您看到的是此商品在"
					+ (StringUtils.isNotBlank(toCity.getCity()) ? toCity.getCity() : "其他城市") + "的展示效果，您可以通过生日商店主页的左上角按钮切换收货城市。");
		}

		if (isStorageReady()) {
			// The favorite state comes from the "favo" value, which counts only when it is all
			// digits; 1 means favorite.
			StoreApi.cancelGoodsFavorite(item.getId() + "", new Callback<KeyValueResult>() {

				@Override
				public void onFinish() {
				}

				@Override
				public void onItem(int position, KeyValueResult obj) {
					if (obj == null) {
						return;
					}

					final String dataFavo = obj.getValue("favo");
					if (StringUtils.isDigits(dataFavo)) {
						isFavor = Integer.valueOf(dataFavo) == 1;
					}

					heartImage.setBackgroundResource(isFavor ? R.drawable.detail_heart_full : R.drawable.detail_heart_empty);
				}

				@Override
				public void onResult(ApiException ex) {
				}
			});
		} else {
			heartImage.setBackgroundResource(R.drawable.detail_heart_empty);
		}

		findViewById(R.id.heartLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "like");

				// Login is opened with request code 0, and onActivityResult calls toggleFavorite
				// when it succeeds.
				if (!MyApplication.getInstance().isLoggedIn()) {
					Intent intent = new Intent();
					intent.setClass(ShopItemDetailActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivityForResult(intent, 0);
					return;
				}

				toggleFavorite();
			}
		});

		findViewById(R.id.shareLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "share");

				shareHelper = new ShareManager();

				ShareContent content = new ShareContent();
				
				String shareTitle = "";
				if(StringUtils.isBlank(item.getShareText())) {
					String description = "";
					if (StringUtils.isBlank(goodsDetail.getGoodsInfo().getBrief()))
						description = "我在生日管家发现的，貌似很不错哦！";
					else
						description = goodsDetail.getGoodsInfo().getBrief();
					shareTitle = goodsDetail.getGoodsInfo().getName() + " " + description;
					// A share text over 140 characters is cut at the description's first full stop
					// when there is one, otherwise to the first 139 characters.
					if (shareTitle.length() > 140) {
						if (description.contains("。"))
							shareTitle = goodsDetail.getGoodsInfo().getName() + description.substring(0, description.indexOf("。"));
						else
							shareTitle = shareTitle.substring(0, 139);
					}
				}else {
					shareTitle = item.getShareText();
				}

				content.setText(shareTitle);

				String category = "来自生日管家的分享";
				if(goodsDetail != null && goodsDetail.getGoodsInfo() != null && StringUtils.isNotBlank(goodsDetail.getGoodsInfo().getName())) {
					category = goodsDetail.getGoodsInfo().getName();
				}
				
				content.setTitle(category);
				content.setSummary(shareTitle);
				content.setUrl(item.getShareUrl());

				if (goodsDetail != null && goodsDetail.getGoodsInfo() != null && goodsDetail.getGoodsInfo().getImages() != null && goodsDetail.getGoodsInfo().getImages().size() != 0) {
					content.setImagePath(ShareUtil.appendSuffix(goodsDetail.getGoodsInfo().getImages().get(0), ShareUtil.m2Suffix));
					content.setImageUrl(goodsDetail.getGoodsInfo().getImages().get(0));
				}

				// With no image path the share starts at once; otherwise the image is downloaded
				// first.
				if (StringUtils.isBlank(content.getImagePath())) {
					shareHelper.share(ShopItemDetailActivity.this, content, new int[] { 5 }, null);
				} else {
					shareWithImage(content);
				}

			}
		});
	}

	/**
	 * Shows the fare and time rows, each with its own icon and an optional colour, link and arrow;
	 * the section is hidden when the config turns shipping off or both are null.
	 */
	public void bindShipping(final Account fare, final Account time) {

		if (!goodsDetail.getConfig().isShowShipping() || (fare == null && time == null)) {
			findViewById(R.id.shipingLayout).setVisibility(View.GONE);
		} else {
			Drawable arrow = getResources().getDrawable(R.drawable.icon_center_arrow);
			arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());

			TextView shippingInfo = (TextView) findViewById(R.id.shippingInfo);
			TextView shippingTimeInfo = (TextView) findViewById(R.id.shippingTimeInfo);

			shippingInfo.setVisibility(fare == null ? View.GONE : View.VISIBLE);
			shippingTimeInfo.setVisibility(time == null ? View.GONE : View.VISIBLE);

			findViewById(R.id.shippingLine).setVisibility(fare != null && time != null ? View.VISIBLE : View.GONE);

			if (fare != null && (StringUtils.isNotBlank(fare.getToken()) || (fare.getProfile() != null && StringUtils.isNotBlank(fare.getProfile()
					.getText())))) {
				int color = -1;
				// The profile colour -1 means none; any other value is made fully opaque, so
				// 0x336699 becomes 0xff336699.
				if (fare != null && fare.getProfile() != null && fare.getProfile().getColor() != -1) {
					color = 0xff000000 | (int) fare.getProfile().getColor();
				}
				String fareAccount = fare.getToken();
				// The token is shown when present; otherwise the profile text is used.
				shippingInfo.setText(buildIconText(StringUtils.isBlank(fareAccount) && fare.getProfile() != null ? fare.getProfile().getText()
						: fareAccount, R.drawable.shipping_location, color));
			}

			if (time != null && (StringUtils.isNotBlank(time.getToken()) || (time.getProfile() != null && StringUtils.isNotBlank(time.getProfile()
					.getText())))) {
				int color = -1;
				if (time != null && time.getProfile() != null && time.getProfile().getColor() != -1) {
					color = 0xff000000 | (int) time.getProfile().getColor();
				}
				String timeAccount = time.getToken();
				shippingTimeInfo.setText(buildIconText(StringUtils.isBlank(timeAccount) && time.getProfile() != null ? time.getProfile().getText()
						: timeAccount, R.drawable.shipping_time, color));
			}

			if (fare != null && fare.getProfile() != null && StringUtils.isNotBlank(fare.getProfile().getUrl())) {
				shippingInfo.setCompoundDrawables(null, null, arrow, null);
			}

			if (time != null && time.getProfile() != null && StringUtils.isNotBlank(time.getProfile().getUrl())) {
				shippingTimeInfo.setCompoundDrawables(null, null, arrow, null);
			}

			// A row without a profile URL throws on tap; the exception is swallowed, so the tap
			// only logs the tracking event.
			findViewById(R.id.shippingInfo).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("goodsDetail_shipping", cityId + "");
						Analytics.onEvent(getApplicationContext(), "deliveryArea", map);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(fare.getProfile().getUrl());
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});

			findViewById(R.id.shippingTimeInfo).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("goodsDetail_shipping", cityId + "");
						Analytics.onEvent(getApplicationContext(), "deliveryArea", map);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(time.getProfile().getUrl());
						intent.setData(uri);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * 绑定规格与价格区间，默认选中之前选择的规格或每组的第一个规格
	 */
	public void bindSkuPrices(Page page) {

		// Options are preselected first so that refreshSkuInfo, bindQuantityControls and
		// bindCountDown below see a selection.
		preselectSku();

		if (page == null || page.getItemMap() == null || page.getItemMap().size() == 0) {
			return;
		}

		HashMap<String, Goods> skuMap = page.getItemMap();
		double minOriPrice = 0;
		double maxOriPrice = 0;
		double minPrice = 0;
		double maxPrice = 0;
		boolean first = false;
		boolean sold = true;
		// One pass collects both price ranges and adds each SKU's stock to skuCounts.
		for (String key : skuMap.keySet()) {
			Goods item = skuMap.get(key);
			// sold stays true only if every SKU reports enabled; a single disabled SKU keeps the
			// buy button's earlier text.
			if (!item.isEnabled()) {
				sold = false;
			} else {
				weixinLayout.setVisibility(View.GONE);
			}
			countSku(item.getStock(), key);

			if (!first) {
				first = true;
				minPrice = item.getPrice();
				maxPrice = item.getPrice();

				// getWeight is what this screen treats as the original, struck-through price.
				minOriPrice = item.getWeight();
				maxOriPrice = item.getWeight();
				continue;
			}

			if (maxPrice < item.getPrice()) {
				maxPrice = item.getPrice();
			}

			if (minPrice > item.getPrice()) {
				minPrice = item.getPrice();
			}

			if (maxOriPrice < item.getWeight()) {
				maxOriPrice = item.getWeight();
			}

			if (minOriPrice > item.getWeight()) {
				minOriPrice = item.getWeight();
			}
		}

		if (sold)
			buyButton.setText("立即定制");

		TextView priceView = (TextView) findViewById(R.id.price);
		TextView priceOriView = (TextView) findViewById(R.id.priceOri);

		priceView.setTypeface(typeface);
		priceOriView.setTypeface(typeface);

		// Equal bounds show a single price; otherwise a range such as 99-129.
		if (maxPrice == minPrice) {
			priceView.setText(formatPrice(maxPrice));
			this.priceView.setText("￥" + formatPrice(maxPrice));
		} else {
			priceView.setText(formatPrice(minPrice) + "-" + formatPrice(maxPrice));
			this.priceView.setText("￥" + formatPrice(minPrice) + "-" + formatPrice(maxPrice));
		}

		// The original price is hidden when both bounds are 0, or when neither bound is above the
		// matching current bound: 120-150 against 99-129 is shown, 99-129 against 99-129 is not.
		boolean priceOriVisible = !((minOriPrice == 0 && maxOriPrice == 0) || (minOriPrice <= minPrice && maxOriPrice <= maxPrice));

		if (!priceOriVisible) {
			priceOriView.setVisibility(View.GONE);
			this.priceOriView.setVisibility(View.GONE);
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append("￥" + formatPrice(minOriPrice));
			if (maxOriPrice > minOriPrice) {
				builder.append("-" + maxOriPrice);
			}
			SpannableString spanString = new SpannableString(builder.toString());
			StrikethroughSpan span = new StrikethroughSpan();
			spanString.setSpan(span, 0, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceOriView.setText(spanString);
			this.priceOriView.setText(spanString);
		}

		// A product with a third-party buy URL opens that link; otherwise the chooser opens in
		// normal order mode.
		findViewById(R.id.normsLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "size");
				OrderInfo2 info = goodsDetail.getLinks();
				// 检查是否需要转向跳转链接
				if (info == null || info.getBuyUrl() == null) {
					normsChosen = true;
					((Button) findViewById(R.id.order)).setText("立即订购");
					weixinGiftView.setVisibility(View.GONE);
					buyMode = modeDefault;
					showBottomChooser();
				} else {
					Intent intent = new Intent();
					intent.setData(Uri.parse(info.getBuyUrl()));
					startActivity(intent);
				}
			}
		});

		// The price calendar receives the whole product and the stock map, plus the selected
		// unit's name or an empty string.
		calendarLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "pricecalendar");
				Intent intent = new Intent(ShopItemDetailActivity.this, PriceCalendarActivity.class);
				Goods item = selectedSku();
				intent.putExtra("r", refTag);
				intent.putExtra("cakeResp", goodsDetail);
				intent.putExtra("consol", skuCounts);
				intent.putExtra("goodsId", itemId);
				intent.putExtra("cityId", cityId);
				intent.putExtra("unitId", item == null ? "" : item.getName());

				startActivity(intent);
			}
		});

		refreshSkuInfo();

		bindQuantityControls();

		bindCountDown();

		// Each group is expanded at once, and group clicks are consumed, so every option grid
		// stays visible.
		priceAdapter = new PriceExpandableAdapter(page.getItems());
		MyExpandableListView listView = (MyExpandableListView) findViewById(R.id.prices);
		listView.setAdapter(priceAdapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		});
		for (int i = 0; i < priceAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * 商品标签
	 */
	public void bindDeliver(final ItemList2 deliver) {
		// Rebuilds the product tags in one of two containers, chosen once by checkTitleFits:
		// beside the title when everything fits, below it otherwise.
		if (deliver == null) {
			return;
		}

		final LinearLayout layout = (LinearLayout) findViewById(R.id.deliverContainer);
		layout.removeAllViews();

		final LinearLayout layout2 = (LinearLayout) findViewById(R.id.deliverContainerBottom);
		layout2.removeAllViews();

		if (deliver == null || deliver.getItems() == null || deliver.getItems().size() == 0)
			return;

		boolean placeInside = checkTitleFits(goodsDetail);

		for (final Notice2 oi : deliver.getItems()) {
			final TextView tv = createSkuTag();
			tv.setText(oi.getTitle());
			tv.setTextSize(12);
			tv.setBackgroundResource(R.drawable.text_hint_bg_no_padding);
			GradientDrawable sd = (GradientDrawable) tv.getBackground();
			// The low bits of the timestamp are the background colour and the OR forces full
			// alpha: 0x00cc00 becomes 0xff00cc00 after the cast to int.
			sd.setColor((int) (oi.getTimestamp() | 0xffffffffff000000L));

			if (placeInside) {
				layout.addView(tv);
			} else {
				layout2.addView(tv);
			}
		}
	}

	/**
	 * Handles a tap on one option: options without stock only show a toast, and others become the
	 * only selected option in their group before the chooser, quantity, countdown and grid are
	 * refreshed.
	 */
	class SkuClickListener implements OnClickListener {
		Notice2 item;
		OrderGroup list;

		SkuClickListener(Notice2 item, OrderGroup list) {
			this.item = item;
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			// For example, group 1 option 2 gives "1:2", which skuCounts holds whenever any SKU
			// using that option exists.
			String key = list.getCount() + ":" + item.getSequence();
			if (!skuCounts.containsKey(key)) {
				showToast("没有库存");
				return;
			} else if (skuCounts.get(key) <= 0) {
				showToast("没有库存啦");
				return;
			}

			// Tapping an option that is already selected leaves it selected; there is no deselect.
			if (!item.isVisible()) {
				for (Notice2 n : list.getGoods()) {
					n.setVisible(n.getSequence() == item.getSequence());
				}
			}

			refreshSkuInfo();
			bindQuantityControls();
			bindCountDown();
			priceAdapter.notifyDataSetChanged();
		}

	}

	class SkuAdapter extends BaseAdapter {

		OrderGroup list;

		public SkuAdapter(OrderGroup list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.getGoods().size();
		}

		@Override
		public Object getItem(int position) {
			return list.getGoods().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Notice2 item = list.getGoods().get(position);

			// A new view is inflated for each row, so convertView is never reused.
			View view = getLayoutInflater().inflate(R.layout.cake_forms_item, null);
			TextView showItem = (TextView) view.findViewById(R.id.item);
			showItem.setSingleLine(true);
			showItem.setText(item.getTitle());
			showItem.setBackgroundResource(item.isVisible() ? R.drawable.circle_yellow_border_empty : R.drawable.circle_brand_cake);
			String key = list.getCount() + ":" + item.getSequence();
			// An option not in skuCounts, or with zero stock, is drawn grey; a selected option
			// with stock is red.
			if (skuCounts.containsKey(key)) {
				int count = skuCounts.get(key);
				showItem.setTextColor(count > 0 ? getResources().getColor(item.isVisible() ? R.color.red : R.color.grey_sku) : getResources()
						.getColor(R.color.grey));
			} else {
				showItem.setTextColor(getResources().getColor(R.color.grey));
				showItem.setBackgroundResource(R.drawable.circle_brand_cake);
			}

			showItem.setOnClickListener(new SkuClickListener(item, list));

			return view;
		}
	}

	/**
	 * Adds to the running total for a key, starting a missing key at the given count.
	 */
	public void addCount(String key, int count) {
		if (skuCounts.containsKey(key)) {
			int current = skuCounts.get(key);
			skuCounts.put(key, current + count);
		} else {
			skuCounts.put(key, count);
		}
	}

	/**
	 * Adds count to every non-empty, in-order combination of the parts. The array needs at least
	 * one element, because the loop ends only when one combination (all parts) remains.
	 */
	public void countCombinations(String[] array, int count) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		HashMap<String, Integer> temp = new HashMap<String, Integer>();
		// For ["a","b","c"] the first pass adds a, b and c; the next adds a;b, a;c and b;c; the
		// last adds a;b;c, and the loop stops at one entry.
		while (map.size() != 1) {
			temp = new HashMap<String, Integer>();
			Set<String> keySet = map.keySet();
			for (int i = 0; i < array.length; i++) {
				if (map.size() == 0) {
					temp.put(array[i], i);
					addCount(array[i], count);
				} else {

					for (String key : keySet) {
						// Each stored index is that of the combination's last part, so only later
						// parts are appended and each combination is built once, in order.
						if (map.get(key) < i) {
							temp.put(key + ";" + array[i], i);
							addCount(key + ";" + array[i], count);
						}
					}
				}
			}
			map = temp;
		}
	}

	/**
	 * One group per option group, each with a single child row that holds the whole option grid.
	 */
	class PriceExpandableAdapter extends BaseExpandableListAdapter {

		ArrayList<OrderGroup> list;

		public PriceExpandableAdapter(ArrayList<OrderGroup> list) {
			this.list = list;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).getGoods();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.cakeprice_childview, null);
			MyGridView list2 = (MyGridView) view.findViewById(R.id.gv);
			list2.setAdapter(new SkuAdapter(list.get(groupPosition)));
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView priceGroupTv = new TextView(ShopItemDetailActivity.this);
			priceGroupTv.setHeight(ShareUtil.dpToPx(getApplicationContext(), 30));
			priceGroupTv.setGravity(Gravity.CENTER_VERTICAL);
			priceGroupTv.setText(list.get(groupPosition).getName());
			priceGroupTv.setTextColor(getResources().getColor(R.color.grey));
			return priceGroupTv;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * Lists the shop info rows; the divider below the list is hidden when there are none.
	 */
	public void bindShopInfo(final ItemList shopStatus) {
		if (shopStatus == null)
			return;

		MyListView listView = (MyListView) findViewById(R.id.shopInfoLv);
		listView.setAdapter(new ShopInfoAdapter(shopStatus.getItems()));
		if (shopStatus == null || shopStatus.getItems() == null || shopStatus.getItems().size() == 0) {
			findViewById(R.id.shopInfoLvLine).setVisibility(View.GONE);
		}
	}

	class ShopInfoAdapter extends BaseAdapter {

		ArrayList<Promotion> items = new ArrayList<Promotion>();

		public ShopInfoAdapter(ArrayList<Promotion> items) {
			if (items != null)
				this.items.addAll(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = ShopItemDetailActivity.this.getLayoutInflater().inflate(R.layout.shopinfo_item, null);

			view.findViewById(R.id.divider).setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
			final TextView textView = (TextView) view.findViewById(R.id.tv);
			Promotion item = items.get(position);
			textView.setText(item.getText());
			// getEndTime supplies the text colour here, forced to full alpha.
			textView.setTextColor(0xff000000 | (int) item.getEndTime());

			textView.setBackgroundResource(R.drawable.more_item_selector);
			int icon = -1;
			// Only these six keywords map to an icon; any other value shows no icon.
			if (item.getDetail().equals("time"))
				icon = R.drawable.cake_time;
			else if (item.getDetail().equals("tip"))
				icon = R.drawable.cake_bookmark;
			else if (item.getDetail().equals("alert"))
				icon = R.drawable.cake_alarm;
			else if (item.getDetail().equals("bag"))
				icon = R.drawable.cake_bag;
			else if (item.getDetail().equals("star"))
				icon = R.drawable.cake_star;
			else if (item.getDetail().equals("you"))
				icon = R.drawable.cake_you;

			Drawable yes = null;
			if (icon != -1) {
				yes = getResources().getDrawable(icon);
				yes.setBounds(0, 0, yes.getMinimumWidth(), yes.getMinimumHeight());
			}

			if (StringUtils.isNotBlank(item.getLabel())) {
				final Drawable arrow = getResources().getDrawable(R.drawable.icon_center_arrow);
				arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
				textView.setCompoundDrawables(yes, null, arrow, null);

				textView.setOnClickListener(new ShopInfoLinkListener(item.getLabel(), refTag));
			} else {
				textView.setCompoundDrawables(yes, null, null, null);
			}

			return view;
		}

		/**
		 * The referral tag is captured when the row is bound, so it does not follow later changes
		 * to refTag.
		 */
		class ShopInfoLinkListener implements OnClickListener {
			String uri;
			String ref;

			ShopInfoLinkListener(String uri, String r) {
				this.uri = uri;
				this.ref = r;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri u = Uri.parse(ShareUtil.appendReferral(uri, ref));
				intent.setData(u);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
			}
		}
	}

	/**
	 * The calendar hint is only replaced when non-blank, and the calendar row is hidden when the
	 * config turns it off.
	 */
	private void bindHintAndCalendar() {

		String hintString = goodsDetail.getConfig().getCalendarHint();
		if (!StringUtils.isBlank(hintString))
			calendarHintView.setText(hintString);

		if (!goodsDetail.getConfig().isShowCalendar())
			calendarLayout.setVisibility(View.GONE);
	}

	public void goToCompleteOrder() {

		// The amount can be 0 when bindQuantityControls capped it to a stock count of 0.
		if (amount == 0) {
			showToast("订购数目不能为0");
			return;
		}

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		Goods unit = selectedSku();
		if (unit.isEnabled()) {
			showToast("不支持的订单类型，请下载生日管家！");
			return;
		}
		intent.setClass(ShopItemDetailActivity.this, CompleteOrderActivity.class);
		intent.putExtra("goodsId", itemId);
		intent.putExtra("cityId", cityId);
		intent.putExtra("unitId", unit.getName());
		intent.putExtra("unitPrice", unit.getPrice());
		intent.putExtra("unitName", infoView.getText().toString());
		intent.putExtra("amount", amount);
		intent.putExtra("goodsName", goodsDetail.getGoodsInfo().getName());
		intent.putExtra("birthTip", birthTip);
		intent.putExtra("defaultCouponId", couponId);
		intent.putExtra("r", consultTag);
		intent.putExtra("type", "goodsdetail_action");
		startActivityForResult(intent, 4);
	}

	/**
	 * Opens the gift URL when the product has one; otherwise it puts the chooser into gift mode so
	 * the order button calls goToWeixinOrder.
	 */
	private void onWeixinGiftClick() {
		OrderInfo2 ext = goodsDetail.getLinks();
		// 检查是否需要转向跳转链接
		if (ext != null && ext.getGiftUrl() != null) {
			Intent intent = new Intent();
			intent.setData(Uri.parse(ext.getGiftUrl()));
			startActivity(intent);
			return;
		}

		Analytics.onEvent(getApplicationContext(), "wxOrderBtn");
		((Button) findViewById(R.id.order)).setText("微信送礼");
		weixinGiftView.setVisibility(View.VISIBLE);
		buyMode = modeAlt;
		showBottomChooser();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 0) {
			toggleFavorite();
		}

		if (resultCode == RESULT_OK && requestCode == 2) {
			onWeixinGiftClick();
		}

		if (resultCode == RESULT_OK && requestCode == 1) {
			// The chosen city was saved by the city screen, so it is read back from preferences
			// before loading.
			cityId = SharedPrefs.getCity(getApplicationContext()).getType();
			loadDetail();
		}

		if (resultCode == RESULT_OK && requestCode == 8) {
			loadRemindState(buyButton);
		}

		if (requestCode == 4 && resultCode == RESULT_OK) {
			loadDetail();
		}
	}

	@Override
	public void onBackPressed() {
		// An open chooser is closed first; only a second back press leaves the screen.
		if (chooseLayout != null && chooseLayout.getTag() != null && (Boolean) chooseLayout.getTag()) {
			hideBottomChooser();
			return;
		}

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		rootView = getLayoutInflater().inflate(R.layout.cake_layout, null);
		setContentView(rootView);

		typeface = createTypeface();
		Intent intent = getIntent();

		picDetailView = View.inflate(this, R.layout.item_pic_detail, null);
		detailPager = (CustomViewPager) findViewById(R.id.detail_pager);
		detailPager.setCanTouch(false);
		detailIndicator = (MyTabPageIndicator) findViewById(R.id.detail_indicator);
		measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		detailIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});

		weixinGiftView = (TextView) findViewById(R.id.desc_weixin_gift);

		titleView = (TextView) findViewById(R.id.title);
		alphaLayoutImage = (ImageView) findViewById(R.id.alphaLayout);
		bottomScrollView = (mScrollview) findViewById(R.id.bottomView);
		picWebView = (mDetailWebView) picDetailView.findViewById(R.id.pics);

		WebSettings webSettings = picWebView.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptEnabled(true);

		// Exposes this activity to the page under that name, so the page can call webLoadOver.
		picWebView.addJavascriptInterface(this, "oiwvjsbridge");
		topTitleLayout = (RelativeLayout) findViewById(R.id.topTitleLayout);
		priceHintView = (TextView) findViewById(R.id.priceHint);

		if (!isNetworkAvailable()) {
			findViewById(R.id.nowangLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isNetworkAvailable()) {
						loadDetail();
						findViewById(R.id.nowangLayout).setVisibility(View.GONE);
					}
				}
			});
		}

		// 滚动条alpha处理

		final ColorDrawable cd = new ColorDrawable(Color.rgb(255, 255, 255));
		// The title bar starts fully transparent and becomes opaque as the page scrolls.
		cd.setAlpha(0);

		// setBackground exists only from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
			topTitleLayout.setBackground(cd);
		else
			topTitleLayout.setBackgroundDrawable(cd);

		bottomScrollView.setOnScrollListener(new com.ixravex.app1.View.mScrollview.ScrollListener() {
			@Override
			public void onScrolled(mScrollview scrollView, int dx, int dy, int oldx, int oldy) {
				cd.setAlpha(computeAlpha(scrollView.getScrollY()));
			}

			// Scroll offset maps linearly to alpha up to 1000 px: 500 gives 127; beyond 1000 it is
			// 255 and the title divider line is shown.
			private int computeAlpha(int scrollY) {
				int alpha = 0;
				if (scrollY > 1000) {
					alpha = 255;
					findViewById(R.id.titleLine).setVisibility(View.VISIBLE);
				} else if (scrollY < 0) {
					alpha = 0;
					findViewById(R.id.titleLine).setVisibility(View.GONE);
				} else {
					findViewById(R.id.titleLine).setVisibility(View.GONE);
					alpha = (int) (255.0 / 1000 * scrollY);
				}

				return alpha;
			}
		});

		final ToggleState bottomState = new ToggleState();
		picWebView.setBottomHolder(bottomState);

		final ToggleState titleState = new ToggleState();
		picWebView.setTopHolder(titleState);

		chooseLayout = (LinearLayout) findViewById(R.id.chooseLayout);
		nameView = (TextView) findViewById(R.id.cName);
		skuDescView = (TextView) findViewById(R.id.skuDesc);
		detailDescView = (TextView) findViewById(R.id.detail_desc);
		detailDescDivider = findViewById(R.id.detail_desc_divider);

		priceView = (TextView) findViewById(R.id.cPrice);
		priceOriView = (TextView) findViewById(R.id.cPriceOri);
		infoView = (TextView) findViewById(R.id.cInfo);
		skuImage = (ImageView) findViewById(R.id.cImg);
		normsHintView = (TextView) findViewById(R.id.normsHint);
		calendarHintView = (TextView) findViewById(R.id.calendarHint);
		buyButton = (Button) findViewById(R.id.buy);
		FrameLayout imgLayout = (FrameLayout) findViewById(R.id.imgLayout);
		calendarLayout = (LinearLayout) findViewById(R.id.calendarLayout);

		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) imgLayout.getLayoutParams();

		int phoneWidth = getScreenWidth();
		// The image area is made square, its height equal to the screen width.
		ll.height = phoneWidth;
		alphaLayoutImage.setOnClickListener(null);
		chooseLayout.setOnClickListener(null);

		// Position 1 opens consult and position 2 the comment screen, on top of this one.
		int openType = 0;
		if (intent != null) {
			itemId = intent.getIntExtra("itemId", 0);
			reqCityId = intent.getIntExtra("reqCityId", 0);
			birthTip = intent.getStringExtra("birthTip");
			unitId = intent.getStringExtra("unitId");
			refTag = intent.getStringExtra("r");
			cityId = intent.getIntExtra("cityId", 0);
			openType = intent.getIntExtra("position", 0);
		}

		// Intent scheme uri service...
		Uri uri = getIntent().getData();
		// Values from a deep link's "intent" query (URL-encoded JSON) override the extras; a
		// missing or malformed value is caught and logged.
		if (uri != null) {
			String query = uri.getQueryParameter("intent");
			refTag = uri.getQueryParameter("r");
			try {
				query = URLDecoder.decode(query, "utf-8");

				JSONObject obj = new JSONObject(query);
				itemId = obj.optInt("itemId");
				cityId = obj.optInt("cityId");
				unitId = obj.optString("unitId");
				openType = obj.optInt("position");

				couponId = obj.optInt("couponId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cityId query parameter is a fallback used only when the JSON gave no city.
			if (cityId == 0 && StringUtils.isDigits(uri.getQueryParameter("cityId")))
				cityId = Integer.valueOf(uri.getQueryParameter("cityId"));
		}

		// For example, "home" becomes "home...goodsdetail", and a blank tag becomes "goodsdetail".
		refTag = StringUtils.isBlank(refTag) ? "goodsdetail" : refTag + "...goodsdetail";
		consultTag = refTag;

		if (openType != 0) {
			if (openType == 1) {
				openConsult();
			} else if (openType == 2) {
				openEvaluate();
			}
		}

		findViewById(R.id.order).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "real_buy_click");

				if (goodsDetail == null)
					return;
				Goods unit = selectedSku();
				// A missing unit, which means an incomplete selection, or zero stock stops the
				// order before either order screen opens.
				if (unit == null || unit.getStock() == 0) {
					showToast("已经售罄");
					return;
				}
				if (buyMode == modeDefault) {
					// 显示为立即购买，下单方式是提交订单
					goToCompleteOrder();
					ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "real_buy");
				} else if (buyMode == modeAlt) {
					ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "real_wxbtn");
					goToWeixinOrder();
				}
			}
		});

		weixinLayout = (LinearLayout) findViewById(R.id.weixinLayout);
		weixinLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "wxbtn");
				if (!MyApplication.getInstance().isLoggedIn()) {
					Intent intent = new Intent();
					intent.setClass(ShopItemDetailActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivityForResult(intent, 2);
					return;
				}

				// The gift flow starts only for products on sale (status 0).
				if (goodsDetail != null && goodsDetail.getGoodsInfo().getStatus() == 0) {
					onWeixinGiftClick();
				}
			}
		});

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		/*
		 * 立即订购
		 */
		buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareUtil.trackEvent(ShopItemDetailActivity.this, "goodsdetail_action", "buy");

				// Only on-sale products react; sold-out and off-shelf states use their own button
				// handlers or none.
				if (goodsDetail == null || goodsDetail.getGoodsInfo().getStatus() != 0)
					return;

				/* 第三方链接跳转 */
				OrderInfo2 ext = goodsDetail.getLinks();
				// A third-party buy link takes priority over the in-app chooser.
				if (ext != null && ext.getBuyUrl() != null) {
					Intent intent = new Intent();
					intent.setData(Uri.parse(ext.getBuyUrl()));
					startActivity(intent);
					return;
				}

				((Button) findViewById(R.id.order)).setText("立即订购");
				weixinGiftView.setVisibility(View.GONE);
				buyMode = modeDefault;
				showBottomChooser();
			}
		});

		findViewById(R.id.cClose).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				hideBottomChooser();
			}
		});

		this.pager = ((LoadMoreViewPager) findViewById(R.id.pager));
		pager.setScrrenWidth(getScreenWidth());

		// The adapter is created while pageViews is still empty; bindDetail later notifies it and
		// the indicator once pages exist.
		if (pagerAdapter == null) {
			pagerAdapter = new PicPagerAdapter();
			detailPager.setAdapter(pagerAdapter);
			detailIndicator.setVisibility(View.VISIBLE);
			detailIndicator.setViewPager(detailPager);
		}

		if (cityId == 0) {
			Address2 defaultCity = SharedPrefs.getCity(getApplicationContext());
			if (defaultCity.getType() == 0) {
				// 先选择城市
				Intent cityIntent = new Intent();
				cityIntent.setClass(this, ChooseCityActivity.class);
				cityIntent.putExtra("save", true);
				cityIntent.putExtra("just", true);
				cityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				cityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Returning here skips loadDetail; the city screen's result (code 1) loads the
				// product instead.
				startActivityForResult(cityIntent, 1);
				return;
			} else {
				cityId = defaultCity.getType();
			}
		}

		loadDetail();
	}

	/**
	 * Serves the prebuilt views in pageViews: instantiate adds the stored view and destroy removes
	 * it, so no view is ever created here.
	 */
	class PicPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles.get(position);
		}

	}

	private PicPagerAdapter pagerAdapter;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			ShareUtil.trackEvent(this, "goodsdetail_action", "cancel");
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Auto-scroll is stopped here and in onStop, and restarted in onResume.
		this.pager.stopAutoScroll();
		Analytics.onPageEnd(getLocalClassName());

	}

	@Override
	protected void onResume() {
		super.onResume();
		this.pager.startAutoScroll();
		Analytics.onPageStart(getLocalClassName());
	}

	/**
	 * 重置商品规格信息
	 */
	public void refreshSkuInfo() {
		// Rewrites the chooser's summary. If any group has no selection it shows a prompt naming
		// those groups and the product's first image; otherwise it shows the chosen option titles
		// and the selected unit's price, image and description.
		if (isFinishing())
			return;

		TextView priceTop = (TextView) findViewById(R.id.skuPrivilege);

		if (goodsDetail == null) {
			priceTop.setVisibility(View.GONE);
			return;
		}

		ArrayList<OrderGroup> list = goodsDetail.getSkuPage().getItems();
		StringBuilder select = new StringBuilder();
		select.append("请选择");

		StringBuilder displayString = new StringBuilder();

		boolean empty = false;
		for (OrderGroup group : list) {

			boolean itemSelected = false;
			for (Notice2 item : group.getGoods()) {
				if (item.isVisible()) {
					displayString.append(" " + item.getTitle());
					itemSelected = true;
				}
			}

			// A group with no selected option adds its name and a comma to the prompt.
			if (!itemSelected) {
				select.append(group.getName() + "，");
				empty = true;
			}
		}

		if (empty) {

			priceTop.setVisibility(View.GONE);
			// The last character is cut, so two unselected groups give the prompt, the first name,
			// a comma and the second name, without a trailing comma.
			infoView.setText(select.toString().subSequence(0, select.length() - 1));
			if (goodsDetail.getGoodsInfo().getImages() != null && goodsDetail.getGoodsInfo().getImages().size() != 0) {
				Picasso.with(this).load(goodsDetail.getGoodsInfo().getImages().get(0)).placeholder(R.drawable.default_img).into(skuImage);
			}

			normsHintView.setText(select.toString().subSequence(0, select.length() - 1));
		} else {
			infoView.setText(displayString.toString());
			normsHintView.setText(displayString.toString());
			// Every group has a choice here, yet selectedSku can still be null when that
			// combination has no entry in the item map.
			Goods selected = selectedSku();
			if (selected != null) {
				priceTop.setText(selected.getAddress());
				priceTop.setVisibility(StringUtils.isBlank(selected.getAddress()) ? View.GONE : View.VISIBLE);
				priceView.setText("￥" + formatPrice(selected.getPrice()));
				SpannableString text = new SpannableString("￥" + selected.getWeight());
				text.setSpan(new StrikethroughSpan(), 0, ("￥" + selected.getWeight()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceOriView.setText(text);

				// The unit's own image is preferred; the product's first image is the fallback.
				if (StringUtils.isNotBlank(selected.getUnit())) {
					Picasso.with(this).load(selected.getUnit()).placeholder(R.drawable.default_img).into(skuImage);
				} else if (goodsDetail.getGoodsInfo().getImages() != null && goodsDetail.getGoodsInfo().getImages().size() != 0) {
					Picasso.with(this).load(goodsDetail.getGoodsInfo().getImages().get(0)).placeholder(R.drawable.default_img).into(skuImage);
				}

				if (StringUtils.isNotBlank(selected.getCode())) {
					skuDescView.setText(selected.getCode());
					skuDescView.setVisibility(View.VISIBLE);
					detailDescView.setText(selected.getCode());
					detailDescView.setVisibility(View.VISIBLE);
					findViewById(R.id.skuDesc_divider_top).setVisibility(View.VISIBLE);
				} else {
					detailDescView.setVisibility(View.GONE);
					detailDescDivider.setVisibility(View.GONE);
					skuDescView.setVisibility(View.GONE);
					findViewById(R.id.skuDesc_divider_top).setVisibility(View.GONE);
				}

			} else {

				// A complete selection with no matching unit shows only the product's first image.
				priceTop.setVisibility(View.GONE);
				Picasso.with(this).load(ShareUtil.appendSuffix(goodsDetail.getGoodsInfo().getImages().get(0), ShareUtil.m2Suffix)).placeholder(R.drawable.default_img)
						.into(skuImage);
			}
		}
	}

	/**
	 * 数量选择控制
	 */
	public void bindQuantityControls() {
		// With no selection the amount is reset to 1 and the buttons keep any earlier listeners.
		// With a selection the amount starts at the unit's step or 1 and is capped at the option
		// stock count; minus stops at the step and at 1, and plus stops at the smaller of stock
		// and per-order limit.
		TextView decreaseView = (TextView) findViewById(R.id.minNum);
		TextView increaseView = (TextView) findViewById(R.id.addNum);
		final TextView showNumView = (TextView) findViewById(R.id.showNum);

		String key = selectedSkuKey();
		if (StringUtils.isBlank(key)) {
			amount = 1;
			showNumView.setText(amount + "");
		} else {
			Goods unit = selectedSku();
			if (unit != null && amount < unit.getStep()) {
				amount = unit.getStep();
			} else {
				amount = 1;
			}

			// The cap comes from skuCounts for the whole selected key; a key that is missing gives
			// 0.
			final int count = skuCounts.containsKey(key) ? skuCounts.get(key) : 0;
			this.maxNum = count;
			if (amount > count) {
				amount = count;
			}
			showNumView.setText(amount + "");

			decreaseView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Goods unit = selectedSku();

					// For example, with step 2 and amount 2, minus gives 1, which is below the
					// step, so the amount goes back to 2 with a toast.
					amount--;
					if (unit != null && amount < unit.getStep()) {
						showToast("低于此规格最小购买限度");
						amount = unit.getStep();
					}

					if (amount <= 0) {
						amount = 1;
					}
					showNumView.setText(amount + "");
				}
			});
			increaseView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Goods unit = selectedSku();

					amount++;

					if (unit != null) {
						// For example, stock 10 and limit 3 give a ceiling of 3, so a fourth press
						// stays at 3 with a toast.
						int limit = Math.min(unit.getStock(), unit.getLimit());
						ShopItemDetailActivity.this.maxNum = limit >= count ? count : limit;
						if (amount > limit) {
							amount = limit;
							showToast("超过了此规格最大购买限度");
						}
					} else {
						if (amount > count) {
							amount = count;
							showToast("超过了此规格最大购买限度");
						}
					}

					showNumView.setText(amount + "");
				}
			});
		}

	}

	/**
	 * 选中规格的倒计时，结束后重新加载详情
	 */
	private void bindCountDown() {
		// Only one countdown runs at a time: the old one is stopped and its view removed before a
		// new one is built for the selected unit, and its end reloads the detail.
		Goods unit = selectedSku();
		LinearLayout countLayout = (LinearLayout) findViewById(R.id.countLayout);
		LinearLayout timerLayout = (LinearLayout) findViewById(R.id.timerLayout);
		if (countDownView != null) {
			countDownView.stop();
		}
		timerLayout.removeAllViews();
		if (unit == null) {
			countLayout.setVisibility(View.GONE);
		} else {
			countLayout.setVisibility(View.VISIBLE);
			countDownView = new CountDownView(this, rootView, unit, new CountDownView.OnFinishListener() {
				@Override
				public void onFinish() {
					loadDetail();
				}
			});
			countDownView.start();
			timerLayout.addView(countDownView.getView());
		}
	}

	/* 获取选择商品的key字符串 */
	public String selectedSkuKey() {
		// Builds the selected key as "group:sequence" pairs joined by ";". An empty string means
		// nothing is selected.
		if (goodsDetail == null || goodsDetail.getSkuPage() == null || goodsDetail.getSkuPage().getItems() == null)
			return "";
		ArrayList<OrderGroup> list = goodsDetail.getSkuPage().getItems();

		// A TreeMap orders the pairs by group count, so the key matches the sorted form used in
		// the item map; a group with two selected options keeps the last one.
		TreeMap<Integer, Integer> set = new TreeMap<Integer, Integer>();
		for (OrderGroup item : list) {
			for (Notice2 notice : item.getGoods()) {
				if (notice.isVisible()) {
					set.put(item.getCount(), notice.getSequence());
				}
			}
		}

		if (set.size() == 0)
			return "";
		Set<Integer> keys = set.keySet();
		StringBuilder builder = new StringBuilder();
		for (Integer key : keys) {
			builder.append(key + ":" + set.get(key) + ";");
		}
		// Removes the trailing ";": "1:2;2:3;" becomes "1:2;2:3".
		return builder.length() > 1 ? builder.substring(0, builder.length() - 1).toString() : "";

	}

	/**
	 * 获取选中的销售单位
	 */
	public Goods selectedSku() {
		// A product with exactly one SKU always resolves to that SKU, whatever is selected;
		// otherwise the selected key must exist in the item map, or null is returned.
		if (goodsDetail == null)
			return null;
		String selected = "";
		if (goodsDetail.getSkuPage().getItemMap() != null && goodsDetail.getSkuPage().getItemMap().size() == 1) {
			Set<String> set = goodsDetail.getSkuPage().getItemMap().keySet();
			Iterator<String> iterator = set.iterator();
			if (!iterator.hasNext())
				return null;
			selected = iterator.next();
		} else {
			selected = selectedSkuKey();
			if (StringUtils.isBlank(selected))
				return null;
		}

		return goodsDetail.getSkuPage().getItemMap().get(selected);
	}

	/**
	 * 创建商品标签视图
	 */
	public TextView createSkuTag() {
		// Builds a white-text tag with a 5 dp left margin and 5 dp x 1 dp padding; checkTitleFits
		// measures with the same view.
		TextView tv = new TextView(ShopItemDetailActivity.this);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xffffffff);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		params.leftMargin = ShareUtil.dpToPx(getApplicationContext(), 5);
		tv.setLayoutParams(params);
		tv.setPadding(ShareUtil.dpToPx(getApplicationContext(), 5), ShareUtil.dpToPx(getApplicationContext(), 1), ShareUtil.dpToPx(
				getApplicationContext(), 5), ShareUtil.dpToPx(getApplicationContext(), 1));
		return tv;
	}

	/**
	 * Keys with several options go through countCombinations so every subset is counted; a
	 * single-option key is added directly.
	 */
	public void countSku(int value, String key) {
		if (key.contains(";")) {
			countCombinations(key.split(";"), value);
		} else {
			addCount(key, value);
		}
	}

	/**
	 * 切换收藏状态
	 */
	public void toggleFavorite() {

		// Asks the server to set the opposite of the current state; the flag and heart icon change
		// only on success, and failures show the server message.
		StoreApi.setGoodsFavorite(goodsDetail.getGoodsInfo().getId() + "", !isFavor, new Callback<KeyValueResult>() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onItem(int position, KeyValueResult obj) {
				if (isFavor) {
					showToast("取消收藏成功！");
					heartImage.setBackgroundResource(R.drawable.detail_heart_empty);
				} else {
					showToast("恭喜，收藏成功！");
					heartImage.setBackgroundResource(R.drawable.detail_heart_full);
				}
				isFavor = !isFavor;
			}

			@Override
			public void onResult(ApiException ex) {
				showToast(ex.getMessage());
			}
		});

	}

	/**
	 * 价格的字体样式
	 */
	public Typeface createTypeface() {
		return Typeface.createFromAsset(getAssets(), "fonts/Helvetica_neue_thin.ttf");
	}

	/**
	 * Whole numbers print without decimals, so 12.0 becomes "12"; other values go through the two-
	 * and one-decimal patterns in US format.
	 */
	public String formatPrice(double price) {

		int value = (int) price;
		if (value == price)
			return value + "";

		DecimalFormat decimalFormat = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decimalFormat2 = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));

		Double price2 = 0.0;
		Double price3 = 0.0;

		try {
			price2 = Double.valueOf(decimalFormat.format(price));
			price3 = Double.valueOf(decimalFormat2.format(price));
		} catch (Exception e) {
		}

		return price2 == price3 ? (price3 + "") : (price2 + "");
	}

	@JavascriptInterface
	public void webLoadOver(int loadHeight) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;

				if (detailPager == null || detailPager.getAdapter() == null)
					return;
				// The pager is resized only while its first page is showing.
				if (detailPager.getCurrentItem() == 0) {
					showPage(tabPic);
				}
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();

		this.pager.stopAutoScroll();
	}

	/**
	 * 按选项卡内容调整ViewPager高度
	 */
	public void showPage(int position) {
		// Sets detailPager's height to the chosen page's content height: picture and promise pages
		// are measured unconstrained, with 150 px added for promises, and the parameter page sums
		// its list rows.
		View view = pageViews != null && pageViews.size() > 0 ? pageViews.get(position) : null;
		if (view != null) {
			String descStr = pageTitles.get(position);
			int k = 0;
			this.pagerLayoutParams = (LinearLayout.LayoutParams) detailPager.getLayoutParams();
			if (descStr.equals(picTabTitle)) {
				view.measure(measureWidth, measureHeight);
				k = view.getMeasuredHeight();
			} else if (descStr.equals(paramTabTitle)) {
				k = measureListHeight(shopParamList);
			} else if (descStr.equals(promiseTabTitle)) {
				view.measure(measureWidth, measureHeight);
				k = view.getMeasuredHeight();
				// The extra 150 px is added in pixels, not converted from dp.
				k = k + 150;
			}
			viewPagerHeight = k;
			this.pagerLayoutParams.height = k;
			Log.e("ShopItemDetailActivity", "setViewPagerParams: " + k);
			detailPager.setLayoutParams(pagerLayoutParams);
		}
	}

	/**
	 * Sums the heights of the rows the list has laid out, plus 1.5 dp per row, plus one divider
	 * between each pair of rows.
	 */
	public int measureListHeight(final ListView list) {
		BaseAdapter listAdapter = (BaseAdapter) list.getAdapter();
		if (null == listAdapter) {
			return 0;
		}
		listAdapter.notifyDataSetChanged();
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem;
			try {
				// getChildAt returns null for rows not yet laid out; the exception is swallowed,
				// so such rows add only the 1.5 dp.
				listItem = list.getChildAt(i);
				totalHeight += listItem.getHeight();
			} catch (Exception e) {
			}

			int dividerHeight = ShareUtil.dpToPx(this, 1.5f);
			totalHeight += dividerHeight;
		}
		totalHeight += list.getDividerHeight() * (listAdapter.getCount() - 1);
		return totalHeight;
	}

}
