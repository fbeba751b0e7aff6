/*
 * Builds and submits an order for one product. onCreate reads the product, city, unit and quantity
 * from the launching intent, or from a JSON "intent" query parameter of a data URI, then asks
 * StoreApi for the order form. orderCallback stores the reply in orderInfo, and bindOrderInfo
 * fills the views, picks the delivery mode, restores a preset time slot, refetches the price and
 * may apply a default coupon. Pickers return through onActivityResult, which writes into the
 * shared orderRequest and calls updateTotals to recompute totalBase. Confirm runs validateOrder, a
 * login check and then submitOrder, which opens the confirmation screen on success.
 */
package com.ixravex.app1.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.stats.agent.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.View.PickerDialog;
import com.ixravex.app1.View.PickerView;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.ProductParser;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.model.CartItem;
import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.DeliveryOption2;
import com.ixravex.app1.model.ShopInfo;
import com.ixravex.app1.model.OptionItem;
import com.ixravex.app1.model.OrderSummary;
import com.ixravex.app1.model.PriceInfo;
import com.ixravex.app1.model.Product2;
import com.ixravex.app1.model.ProductDetail;
import com.ixravex.app1.model.OrderItem;
import com.ixravex.app1.model.ProductState;
import com.ixravex.app1.model.SaleItemList;
import com.ixravex.app1.model.FilterOption;
import com.ixravex.app1.model.TypeIdList;
import com.ixravex.app1.stat.StatApi;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteOrderActivity extends BaseActivity {

	/**
	 * Shows the current delivery option's tip. setTextOrHide hides it when the tip is null or
	 * empty.
	 */
	private TextView payTypeTipView;

	/**
	 * couponTipView shows a notice when the pay type disallows coupons. orderDateTipView lives
	 * inside the inflated deliveryLayout and shows tipText for delivery or the pickup tip for
	 * pickup.
	 */
	private TextView couponTipView;
	private TextView orderDateTipView;

	private EditText remarkEdit;
	private TextView scoreText;
	private View deliveryLayout;
	private TextView couponText;
	private TextView consigneeTitleText;
	private TextView consigneeNameText;
	private TextView shippingTitleText;
	private RadioGroup payGroup;
	private ToggleButton anonymousToggle;
	/**
	 * Looked up again in bindOrderInfo and shown only when the form's invoice mode is 1.
	 */
	LinearLayout invoiceLayout;
	TextView invoiceDescText;
	private ToggleButton pointsToggle;
	/**
	 * Invoice returned by CompleteInvoiceActivity. It is null when none is chosen or the screen is
	 * cancelled, and submitOrder passes it to orderRequest.setCartItem.
	 */
	CartItem invoice;
	private LinearLayout dateLayout;
	/**
	 * Copied from the applied coupon's isChecked whenever a coupon is set, either automatically or
	 * from the picker.
	 */
	private boolean couponChecked;
	/**
	 * Read from the intent with a default of 0. A nonzero value makes cancelCustomize call the
	 * server on leaving, and submitOrder sends it through setQuantity.
	 */
	private int customizeId;
	private RelativeLayout subsidyLayout;
	private TextView subsidyPriceText;

	/**
	 * Required. When it is blank, onCreate shows an error toast and finishes without loading the
	 * form.
	 */
	private String unitId;

	private String goodsName;
	private String unitName;
	/**
	 * Null until the first form response arrives, and replaced on every reload. Most handlers
	 * dereference it, so they assume the form has loaded.
	 */
	private ProductDetail orderInfo;
	/**
	 * The last consignee picked or loaded. orderCallback copies it into each newly loaded form, so
	 * a reload keeps the user's choice.
	 */
	private OrderItem consignee;
	private int goodsId;
	/**
	 * -1, the intent default, means missing. It follows the consignee's getAmount when a new
	 * consignee is picked, which can trigger a form reload.
	 */
	private int cityId;
	/**
	 * Defaults to 1 from the intent. Multiplies the unit prices in updateTotals and is sent with
	 * the price and order requests.
	 */
	private int quantity;
	private double deliveryFee;
	private double invoiceFee;
	/**
	 * Amount payable after every deduction. It can go negative; the display and the confirmation
	 * data clamp it to 0.
	 */
	private double totalBase;
	private TextView otherPriceText;
	private TextView deliveryPriceText;
	/**
	 * Currency units deducted for points, recomputed by updateTotals and forced to 0 when the
	 * toggle is off.
	 */
	private double pointsDiscount;
	private TextView amountText;
	private TextView couponPriceText;
	private LinearLayout addressLayout;
	private TextView addressText;
	private LinearLayout contactLayout;
	private TextView contactText;
	/**
	 * selectedCoupon is the coupon object in use, and selectedCouponId is the id sent with the
	 * order. defaultCouponId comes from the intent; 0 means no preselection.
	 */
	SaleItem selectedCoupon;
	private int selectedCouponId;
	private int defaultCouponId;
	private LinearLayout couponLayout;
	/**
	 * Set from the "card" extra of request 0x88888. submitOrder sends its card id, and its
	 * presence adds a balance to the confirmation data.
	 */
	private PriceInfo giftCard;
	/**
	 * Deducted from totalBase. It is zeroed when the pay type disallows coupons, when the user
	 * orders without the coupon, or when the promo code fails.
	 */
	private double couponAmount;
	private LinearLayout payLayout;
	private TextView payText;
	private TextView priceText;
	/**
	 * The active delivery option. Its getType selects consignee picking (0) or shop picking (1) in
	 * the click handler and the validation.
	 */
	private DeliveryOption2 deliveryType;
	private TextView noticeText;

	private TextView contactTipsText;

	private TextView consigneeTipsText;

	private TextView goodsCountText;

	/**
	 * Index of the chosen entry in deliveryType's options, used to mark the current row in the
	 * pay-type dialog.
	 */
	private int payTypeIndex;

	private TextView goodsSizeText;
	private ImageView goodsImage;

	private TextView additionText;

	private LinearLayout additionLayout;

	private LinearLayout accessoryLayout;

	/**
	 * Accessory or card selection, taken from the form and replaced by OrderAdditionActivity's
	 * result. Its ticket fee feeds accessoryFee.
	 */
	private OrderSummary addition;

	private TextView accessoryPriceText;

	private double accessoryFee;
	/**
	 * -1 means no date or time has been chosen, and validateOrder rejects negative values when
	 * time slots exist. The date picker sets dateId to 0 when the form has no date map.
	 */
	private int dateId = -1;
	private int timeId = -1;
	private TextView goodsNameText;
	/**
	 * Id string from the intent. bindOrderInfo compares it with the time map's values to preselect
	 * a slot.
	 */
	private String timeValue;
	/**
	 * Picker positions kept between openings of the date dialog, so it reopens on the last choice.
	 */
	private int dateIndex;
	private int dateSubIndex;
	private TextView dateText;
	/**
	 * The chosen payment option. updatePayTypeView resets it to the first option of deliveryType,
	 * and the pay-type dialog replaces it.
	 */
	private OptionItem payType;
	/**
	 * Taken from the chosen pay option's isAltTime. It decides which of the form's two time maps
	 * fills the first picker column.
	 */
	private boolean altTimeMode = false;
	private String birthTip;
	/**
	 * After onCreate it ends with postOrderTag; the form response can replace it with its own
	 * non-blank referrer.
	 */
	private String referrer;
	/**
	 * Built in bindOrderInfo from birthTip and the order note, and shown under the date row in
	 * delivery mode.
	 */
	private String tipText = null;
	private RadioButton deliveryButton;
	private RadioButton pickupButton;
	private Button confirmButton;
	private final String postOrderTag = "postorder";

	LinearLayout deliverContainer;

	/**
	 * Subtracted from totalBase and added back wherever a coupon is checked against the pre-coupon
	 * total.
	 */
	private double cardAmount;

	/**
	 * Created in onCreate before any request, so bindOrderInfo and the pickers can fill it. It
	 * carries consignee, shop level and contact across pickers up to submission.
	 */
	private ProductState orderRequest;

	/**
	 * Captured once at the end of onCreate. It decides whether the consignee and contact rows open
	 * the pick-existing screen or the add screen.
	 */
	private boolean loggedIn;

	/**
	 * Handled in onActivityResult before the RESULT_OK check, so a cancelled invoice screen clears
	 * the invoice.
	 */
	private final int invoiceRequestCode = 0x2000;
	/**
	 * One dispatcher for the clickable rows that bindViews wires. Several ids share a case, so
	 * both a row and its tip label open the same dialog.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutPay:
			case R.id.payTypeTip:
				showPayTypeDialog();
				break;
			case R.id.accessoryLayout:
			case R.id.layout_addition:
				openAdditionPicker();
				break;
			case R.id.layout_address:
			case R.id.tv_address:
				// Any type other than 0 or 1 does nothing.
				if (deliveryType.getType() == 0) {
					// 快递
					pickOrAddConsignee();
					break;
				} else if (deliveryType.getType() == 1) {
					// 自提
					openShopPicker();
					break;
				} else {
					break;
				}
			case R.id.contact_tips:
			case R.id.layout_contact:
				pickOrAddContact();
				break;
			case R.id.confirm:
				// Nothing is sent unless validation passes; the login check comes before the
				// actual submission.
				if (validateOrder()) {
					checkLoginAndSubmit();
				}
				break;
			case R.id.couponselect:
				openCouponPicker();
				break;
			case R.id.img:
				openGallery();
				break;
			case R.id.orderDateTip:
			case R.id.layout_date:
				showDateDialog();
				break;
			default:
				break;
			}
		}

		
	};
	/**
	 * Switches the form between delivery (pay4) and pickup (pay5). It is fired by the user or by
	 * bindOrderInfo checking the pickup button.
	 */
	private RadioGroup.OnCheckedChangeListener payGroupListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.pay4) {
				// The listener can fire before the form has loaded, as in bindOrderInfo's
				// pickup-only case, so the delivery branch returns early when there is no form.
				if(orderInfo == null){
					return;
				}
				deliveryType = orderInfo.getDeliveryOption();
				consigneeTitleText.setText("收货人");
				shippingTitleText.setText("送达时间");
				addressText.setVisibility(View.VISIBLE);
				if (orderInfo.getConsignee() != null) {
					addressText.setText(orderInfo.getConsignee().summaryLine());
					addressText.setTextColor(getResources().getColor(
							R.color.dark));
					consigneeNameText.setText(orderInfo.getConsignee()
							.brandWithCode());
					// The delivery branch does not call updateTotals itself. The new fee shows
					// once refreshPrice's response runs updateTotals.
					deliveryFee = orderInfo.getConsignee().getPrice();
					setTextOrHide(consigneeTipsText, orderInfo.getConsignee()
							.getCategory());
				} else {
					consigneeNameText.setText("您还没有收货人信息");
					addressText.setHint("点击填写收货人信息");
					addressText.setTextColor(getResources().getColor(
							R.color.grey));
					setTextOrHide(consigneeTipsText, "");
				}
				 setTextOrHide(orderDateTipView, tipText);
			} else if (checkedId == R.id.pay5) {
				contactLayout.setVisibility(View.VISIBLE);
				// Pickup has no consignee, so the delivery fee is zeroed and the totals are
				// redrawn at once.
				deliveryType = orderInfo.getPickupOption();
				consigneeTitleText.setText("自提门店");
				shippingTitleText.setText(orderInfo.getPickupTitle());
				if (orderInfo.getPickupShop() != null) {
					addressText.setText(orderInfo.getPickupShop().getCity());
					consigneeNameText.setText(orderInfo.getPickupShop()
							.getName());
					addressText.setVisibility(View.VISIBLE);
					setTextOrHide(consigneeTipsText, orderInfo.getPickupShop()
							.getStreet());
				} else {
					addressText.setText("点此选择自提门店");
					addressText.setTextColor(getResources().getColor(
							R.color.grey));
					consigneeNameText.setText("请选择自提门店");
					setTextOrHide(consigneeTipsText, "");
				}
				setTextOrHide(orderDateTipView, orderInfo.getPickupTip());
				deliveryFee = 0;
				updateTotals();
			}
			// Both branches reset the pay type to the first option of the new delivery option,
			// reset the coupon row and refetch the price.
			updatePayTypeView();
			updateCouponState();
			refreshPrice();
		}
	};
	/**
	 * Loads the order form. onFinish hides the form and shows a progress dialog. onItem shows the
	 * form again and binds the data, and onResult offers a retry.
	 */
	private Callback<ProductDetail> orderCallback = new Callback<ProductDetail>() {
		@Override
		public void onFinish() {
			findViewById(R.id.container).setVisibility(View.INVISIBLE);
			findViewById(R.id.action).setVisibility(View.INVISIBLE);
			showProgress("正在生成订单");
		}

		@Override
		public void onItem(int index, ProductDetail data) {
			dismissProgress();
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			findViewById(R.id.action).setVisibility(View.VISIBLE);
			orderInfo = data;
			// Keeps a consignee the user already picked when the form is reloaded, for example
			// after a city change.
			if (consignee != null) {
				orderInfo.setConsignee(consignee);
			}
			if (StringUtils.isNotBlank(orderInfo.getReferrer())) {
				referrer = orderInfo.getReferrer();
			}
			bindOrderInfo();
			// Only delivery type 0 loads the allowed city list that the consignee pickers receive.
			if (orderInfo.getDeliveryType() == 0) {
				loadDeliveryTable();
			}
		}

		@Override
		public void onResult(ApiException e) {
			dismissProgress();
			showRetryError(e.getMessage());
		}
	};
	/**
	 * Only the points toggle (R.id.toggle) triggers a recompute. The toggle state is read inside
	 * updateTotals.
	 */
	private CompoundButton.OnCheckedChangeListener pointsToggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView.getId() == R.id.toggle) {
				updateTotals();
			}
		}
	};
	/**
	 * City ids passed to the consignee screens. loadDeliveryTable replaces the list on success and
	 * appends the current cityId on empty data or error.
	 */
	private ArrayList<Integer> consigneeIds = new ArrayList<Integer>();
	String logTag = "CompleteOrderActivity";

	/**
	 * Registered in onCreate and unregistered in onDestroy. Each broadcast revalidates a
	 * promo-code coupon and then submits the order.
	 */
	BroadcastReceiver giftReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshCouponThenSubmit();
		}
	};

	/**
	 * Shows a one- or two-column picker for delivery time. The first column uses the alternate
	 * time map when altTimeMode is false and the regular map when it is true. The same choice is
	 * made in bindOrderInfo, so dateIndex points at the same key order. Keys come from HashMap
	 * iteration, so the column order is the map's, not sorted. Each selection resolves timeId and
	 * dateId through the same maps, looks up selectedPrice by time label and refetches the price.
	 */
	private void showDateDialog() {
		final PickerDialog dialog = new PickerDialog(this, "选择时间");
		final HashMap<String, Integer> tmp;
		if (!altTimeMode) {
			tmp = orderInfo.getAltTimeMap();
		} else {
			tmp = orderInfo.getTimeMap();
		}

		final String[] timeList = tmp.keySet().toArray(new String[tmp.size()]);

		final HashMap<String, Integer> dateMap = orderInfo.getDateMap();
		final String[] dateList = dateMap.keySet().toArray(
				new String[dateMap.size()]);
		// With no date map there is a single column. dateId becomes 0 so validateOrder's dateId
		// check passes.
		if (dateMap == null || dateMap.size() == 0) {
			dateId = 0;
			dialog.setColumnCount(0);
			final ArrayList<String> timeList3 = new ArrayList<String>();
			for (String str : timeList) {
				timeList3.add(str);
			}
			dialog.setFirstColumn(timeList3, dateIndex);
			dialog.setItemSelectListener(new PickerDialog.ItemSelectListener() {

				@Override
				public void onItemSelected(int column, int index) {

				}

				@Override
				public void onItemSelected(int index) {
					// Single column: the label is used as a key into both the time map, for the
					// id, and the price map.
					dateIndex = index;
					timeId = tmp.get(timeList3.get(index));
					selectedPrice = orderInfo.getPriceMap().get(
							timeList3.get(index));
					dateText.setText(timeList3.get(index) + " ");
					refreshPrice();
				}
			});
		} else {
			// Two columns: the second lists either the dates attached to the chosen time, through
			// getTimesOf, or the shared date map when that time has none.
			dialog.setColumnCount(1);
			dialog.setFirstColumn(timeList, dateIndex);
			HashMap<String, Integer> secondColumnMap = orderInfo
					.getTimesOf(timeList[dateIndex]);
			if (secondColumnMap != null) {
				String[] secondColumnList = secondColumnMap.keySet().toArray(
						new String[secondColumnMap.size()]);
				dialog.setSecondColumn(secondColumnList, dateSubIndex);
			} else {
				dialog.setSecondColumn(dateList, dateSubIndex);
			}

			// Refills the second column whenever the first column moves, using the same per-time
			// or shared source as the initial fill.
			dialog.setColumnChangeListener(new PickerDialog.ColumnChangeListener() {

				@Override
				public void onColumnChanged(PickerView picker, int index,
						int position) {
					if (orderInfo.getTimesOf(timeList[position]) != null) {
                        HashMap<String, Integer> mapOfTime = orderInfo
                                .getTimesOf(timeList[position]);
                        String[] secondValues = mapOfTime.keySet().toArray(
                                new String[mapOfTime.size()]);
                        dialog.setSecondColumnValues(secondValues);
					} else {
						dialog.setSecondColumnValues(dateList);
					}

				}
			});
			dialog.setItemSelectListener(new PickerDialog.ItemSelectListener() {

				@Override
				public void onItemSelected(int firstColumn, int secondColumn) {
					// dateId is looked up in the same map the second column was filled from, so
					// the index and the key list stay aligned.
					dateIndex = firstColumn;
					dateSubIndex = secondColumn;
					timeId = tmp.get(timeList[firstColumn]);
					String[] dateList1;
					if (orderInfo.getTimesOf(timeList[firstColumn]) != null) {
						HashMap<String, Integer> tmpMap = orderInfo
								.getTimesOf(timeList[firstColumn]);
						dateList1 = tmpMap.keySet().toArray(
								new String[tmpMap.size()]);
						dateId = tmpMap.get(dateList1[secondColumn]);
					} else {
						dateList1 = dateList;
						dateId = dateMap.get(dateList[secondColumn]);
					}
					selectedPrice = orderInfo.getPriceMap().get(
							timeList[firstColumn]);
					refreshPrice();
					// The label comes from the same tmp key list the first column was filled from.
					dateText.setText(timeList[firstColumn] + " "
							+ dateList1[secondColumn]);

				}

				@Override
				public void onItemSelected(int index) {
				}
			});
		}

		dialog.show();
	}

	/**
	 * Price looked up for the chosen time label. It is set by the date picker and by
	 * bindOrderInfo's preselection.
	 */
	private double selectedPrice;

	/**
	 * Opens the consignee list with request code 0x11111. It passes the allowed city ids under
	 * "data" and sets "global" when the form's delivery type is 1.
	 */
	private void openConsigneePicker() {
		Intent i = new Intent(CompleteOrderActivity.this,
				PickConsigneeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		i.putExtra("pickConsignee", true);
		i.putExtra("goodsId", goodsId);
		i.putExtra("cityId", cityId);
		i.putExtra("unitId", unitId);
		i.putExtra("data", consigneeIds);
		i.putExtra("global", orderInfo.getDeliveryType() == 1);
		startActivityForResult(i, 0x11111);
	}

	/**
	 * Request code 0x22222 is shared with the add-contact screen, so both results go through one
	 * handler.
	 */
	private void openContactPicker() {
		Intent i = new Intent(CompleteOrderActivity.this,
				PickConsigneeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		i.putExtra("pickConsignee", false);
		startActivityForResult(i, 0x22222);
	}

	/**
	 * Keep-filling reloads the form only if it never loaded, for example after a failed first
	 * request. Leaving cancels any customization plan and finishes.
	 */
	private void confirmLeave() {
		DialogHelper.showTwoButtonDialog(this, "提示", "\n 确定要放弃填写订单吗？\n",
				"继续填写", new MessageDialog.ItemClickListener() {
					@Override
					public void onItemClick(int which) {
						if (orderInfo == null) {
							StoreApi.getOrderForm(goodsId, cityId, unitId,
									referrer, orderCallback);
						}
					}
				}, "稍后再订", new MessageDialog.ItemClickListener() {
					@Override
					public void onItemClick(int which) {
						cancelCustomize();
						finish();
					}
				}, null);
	}

	/**
	 * Always two decimals, e.g. 12.5 gives "12.50" and 3 gives "3.00".
	 */
	private String formatPrice(double price) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(price);
	}

	/**
	 * Null or empty text hides the view entirely rather than showing a blank line.
	 */
	private void setTextOrHide(TextView textView, String txt) {
		if (TextUtils.isEmpty(txt)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(txt);
		}
	}

	/**
	 * Retry reissues the form request with the current goods, city, unit and referrer. The other
	 * button finishes the activity.
	 */
	private void showRetryError(String msg) {
		DialogHelper.showTwoButtonDialog(this, msg, "重试",
				new MessageDialog.ItemClickListener() {
					@Override
					public void onItemClick(int which) {
						StoreApi.getOrderForm(goodsId, cityId, unitId,
								referrer, orderCallback);
					}
				}, "返回", new MessageDialog.ItemClickListener() {
					@Override
					public void onItemClick(int which) {
						finish();
					}
				});
	}

	/**
	 * Fetches the city ids accepted for this product. onFinish does nothing here, so no progress
	 * is shown.
	 */
	private void loadDeliveryTable() {
		StoreApi.getProductCities(unitId, goodsId + "",
				new Callback<TypeIdList>() {
					@Override
					public void onFinish() {

					}

					@Override
					public void onItem(int index, TypeIdList data) {
						if (data == null || data.getTypeIds() == null) {
							consigneeIds.add(cityId);
						} else {
							consigneeIds = data.getTypeIds();
						}
					}

					@Override
					public void onResult(ApiException e) {
						consigneeIds.add(cityId);
					}
				});
	}

	/**
	 * Fills every section from orderInfo in a fixed order. Row visibility comes first, then
	 * delivery mode and tips, pay and coupon state, accessory, product header, consignee and
	 * contact into orderRequest, invoice row and time preselection. The price is refetched and the
	 * default coupon tried last. It runs after each form load, and deliveryType must be set by the
	 * mode cases before the later steps read it.
	 */
	private void bindOrderInfo() {
		findViewById(R.id.layoutConsignee).setVisibility(
				orderInfo.needConsignee() ? View.VISIBLE : View.GONE);
		findViewById(R.id.contactLayout).setVisibility(
				orderInfo.needContact() ? View.VISIBLE : View.GONE);

		// deliveryLayout is inflated once in bindViews. Clearing the container before adding it
		// again keeps a reload from attaching a view that already has a parent.
		deliverContainer.removeAllViews();
		deliverContainer.addView(deliveryLayout);

		if (orderInfo.getConsignee() != null) {
			consignee = orderInfo.getConsignee();
		}
		// For delivery type 1 the consignee's getAmount, when nonzero, becomes the city id used by
		// later requests.
		if (orderInfo.getDeliveryType() == 1) {
			OrderItem selectedShop = orderInfo.getConsignee();
			if (selectedShop != null && selectedShop.getAmount() != 0 && cityId != selectedShop.getAmount()) {
				cityId = selectedShop.getAmount();
			}
		}

		subsidyLayout.setVisibility(orderInfo.hasSubsidy() ? View.VISIBLE
				: View.GONE);
		if (TextUtils.isEmpty(orderInfo.getNotice())) {
			noticeText.setVisibility(View.GONE);
			findViewById(R.id.noticeLayout).setVisibility(View.GONE);
		} else {
			noticeText.setVisibility(View.VISIBLE);
			findViewById(R.id.noticeLayout).setVisibility(View.VISIBLE);
			noticeText.setText(orderInfo.getNotice());
		}

		findViewById(R.id.couponselect).setVisibility(
				orderInfo.hasCoupon() ? View.VISIBLE : View.GONE);
		findViewById(R.id.couponLine).setVisibility(
				orderInfo.hasCoupon() ? View.VISIBLE : View.GONE);

		if (orderInfo.getTicket() != null) {
			contactText.setText(orderInfo.getTicket().toString());
		}

		if (!TextUtils.isEmpty(orderInfo.getShippingTitle())) {
			shippingTitleText.setText(orderInfo.getShippingTitle());
		}

		// Four cases. With neither option, the pay row is hidden and, as no order can be sent
		// without a delivery mode, the user may reload the form or leave. With only delivery, the
		// radio group is hidden. With only pickup, the delivery button is hidden and pickup is
		// checked, which fires payGroupListener to fill the pickup fields. With both, both labels
		// show and delivery is active.
		if (orderInfo.getDeliveryOption() == null
				&& orderInfo.getPickupOption() == null) {
			findViewById(R.id.layoutPay).setVisibility(View.GONE);
			findViewById(R.id.couponLine).setVisibility(View.GONE);
			showRetryError("暂无可用的配送方式");
			return;
		} else if (orderInfo.getDeliveryOption() != null
				&& orderInfo.getPickupOption() == null) {
			deliveryType = orderInfo.getDeliveryOption();
			findViewById(R.id.pdLayout).setVisibility(View.GONE);
			findViewById(R.id.layoutPay).setVisibility(View.GONE);
		} else if (orderInfo.getPickupOption() != null
				&& orderInfo.getDeliveryOption() == null) {
			findViewById(R.id.layoutPay).setVisibility(View.GONE);
			deliveryType = orderInfo.getPickupOption();
			deliveryButton.setVisibility(View.GONE);
			pickupButton.setText(orderInfo.getPickupOption().getLabel());
			pickupButton.setChecked(true);
		} else {
			deliveryType = orderInfo.getDeliveryOption();
			deliveryButton.setText(orderInfo.getDeliveryOption().getLabel());
			pickupButton.setText(orderInfo.getPickupOption().getLabel());
		}
		// Example: birthTip "A" with note "B" gives "*A\nB"; only one of them present gives that
		// text alone.
		if (birthTip != null && !TextUtils.isEmpty(orderInfo.getOrderNote())) {
			tipText = "*" + birthTip + "\n" + orderInfo.getOrderNote();
		} else if (birthTip != null) {
			tipText = birthTip;
		} else if (!TextUtils.isEmpty(orderInfo.getOrderNote())) {
			tipText = orderInfo.getOrderNote();
		}

		// Type 0 fills the consignee row; anything else is treated as pickup and fills the shop
		// row and pickup tip.
		if (deliveryType.getType() == 0) {
			consigneeTitleText.setText("收货人");
			if (orderInfo.getConsignee() != null) {
				addressText.setText(orderInfo.getConsignee().summaryLine());
				addressText.setTextColor(getResources().getColor(R.color.dark));
				consigneeNameText.setText(orderInfo.getConsignee()
						.brandWithCode());
				setTextOrHide(consigneeTipsText, orderInfo.getConsignee()
						.getCategory());
			}
			setTextOrHide(orderDateTipView, tipText);
		} else {
			consigneeTitleText.setText("自提门店");
			shippingTitleText.setText(orderInfo.getPickupTitle());
			if (orderInfo.getPickupShop() != null) {
				addressText.setText(orderInfo.getPickupShop().toString());
				setTextOrHide(consigneeTipsText, orderInfo.getPickupShop()
						.getStreet());
			} else {
				addressText.setHint("点此选择自提门店");
				addressText.setTextColor(getResources().getColor(R.color.grey));
			}
			setTextOrHide(orderDateTipView, orderInfo.getPickupTip());
		}
		updatePayTypeView();
		updateCouponState();

		if (orderInfo.getAddition() != null) {
			addition = orderInfo.getAddition();
			findViewById(R.id.accessoryLayout).setVisibility(View.VISIBLE);
			additionText.setText(addition.getTitle());
			TextView accessoryTitle = (TextView) findViewById(R.id.accessoryTitle);
			// Type 1 and types 2 and 3 get their own titles. Other types keep the layout's default
			// title.
			int typeTag = addition.getType();
			if (typeTag == 1) {
				accessoryTitle.setText("餐具/蜡烛/贺卡");
			} else if (typeTag == 2 || typeTag == 3) {
				accessoryTitle.setText("贺卡");
			}
		} else {
			findViewById(R.id.accessoryLayout).setVisibility(View.GONE);
		}
		goodsNameText.setText(goodsName);
		goodsCountText.setText(String.format("数量：%d", quantity));

		goodsSizeText.setText(String.format("规格：%s", unitName));

		// The size suffix appended to the image URL is the same one openGallery uses.
		ImageHelper.getInstance().display(
				orderInfo.getImageUrl() + "?imageView/2/w/640", goodsImage, 0);
		// A consignee on the form supplies the delivery fee and becomes the order's product.
		// Without one, the form's consignee tip is shown instead.
		if (orderInfo.getConsignee() != null) {
			deliveryFee = orderInfo.getConsignee().getPrice();
			orderRequest.setProduct(orderInfo.getConsignee());
		} else {
			if (!TextUtils.isEmpty(orderInfo.getConsigneeTip())) {
				consigneeTipsText.setVisibility(View.VISIBLE);
				consigneeTipsText.setText(orderInfo.getConsigneeTip());
			}
		}

		// The form's ticket is the default contact. validateOrder requires orderRequest.getShop()
		// to be set when contact is needed.
		if (orderInfo.getTicket() != null) {
			orderRequest.setShop(orderInfo.getTicket());
			setTextOrHide(contactTipsText, orderInfo.getTicket()
					.getDescription());

		}

		if (!TextUtils.isEmpty(orderInfo.getRemarkHint())) {
			remarkEdit.setHint(orderInfo.getRemarkHint());
		}

		invoiceLayout = (LinearLayout) findViewById(R.id.invoiceLayout);

		invoiceLayout.setVisibility(orderInfo.getInvoiceMode() == 1 ? View.VISIBLE
				: View.GONE);
		findViewById(R.id.invoiceDivider).setVisibility(
				orderInfo.getInvoiceMode() == 1 ? View.VISIBLE : View.GONE);

		invoiceDescText = (TextView) findViewById(R.id.invoiceDesc);
		// The invoice screen gets the current invoice, product, unit and consignee. Its result
		// arrives under invoiceRequestCode.
		invoiceDescText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CompleteOrderActivity.this,
						CompleteInvoiceActivity.class);
				intent.putExtra("data", invoice);
				intent.putExtra("productId", goodsId + "");
				intent.putExtra("unitId", unitId);
				intent.putExtra("item", invoice);
				intent.putExtra("consignee", consignee);
				startActivityForResult(intent, invoiceRequestCode);
			}
		});

		invoiceLayout.setClickable(false);

		String[] timeList;
		if (orderInfo.getTimeMap() == null
				|| orderInfo.getTimeMap().size() == 0) {
			deliveryLayout.setVisibility(View.GONE);
		} else {
			// Same map choice as showDateDialog, so the preselected dateIndex matches the dialog's
			// first column.
			final HashMap<String, Integer> timeMap = altTimeMode ? orderInfo
					.getTimeMap() : orderInfo.getAltTimeMap();
			timeList = timeMap.keySet().toArray(new String[timeMap.size()]);
			final HashMap<String, Integer> dateMap = orderInfo.getDateMap();
			String[] dateList = dateMap.keySet().toArray(
					new String[dateMap.size()]);
			if (timeList != null && timeList.length > 0
					&& StringUtils.isNotBlank(timeValue)) {
				// timeValue is compared with each id as a string. For example, timeValue "3"
				// selects the key whose id is 3, and if several match, the last one wins.
				for (int i = 0; i < timeList.length; i++) {
					String keyTime = timeList[i];
					if (timeValue.equals(timeMap.get(keyTime) + "")) {
						this.dateIndex = i;
					}
				}
				if (dateMap == null || dateMap.size() == 0) {
					timeId = timeMap.get(timeList[dateIndex]);
					selectedPrice = orderInfo.getPriceMap().get(
							timeList[dateIndex]);
					dateText.setText(timeList[dateIndex] + " ");
				} else {
					// The preselection always takes the first entry of the second column.
					dateSubIndex = 0;
					timeId = timeMap.get(timeList[dateIndex]);
					String[] secondList;
					if (orderInfo.getTimesOf(timeList[dateIndex]) != null) {
						HashMap<String, Integer> tmpMap = orderInfo
								.getTimesOf(timeList[dateIndex]);
						secondList = tmpMap.keySet().toArray(
								new String[tmpMap.size()]);
						dateId = tmpMap.get(secondList[dateSubIndex]);
					} else {
						secondList = dateList;
						dateId = dateMap.get(secondList[dateSubIndex]);
					}
					selectedPrice = orderInfo.getPriceMap().get(
							timeList[dateIndex]);
					dateText.setText(timeList[dateIndex] + " "
							+ secondList[dateSubIndex]);
				}

			}
		}

		// The price request is asynchronous, so autoSelectCoupon runs against whatever totalBase
		// updateTotals last computed.
		refreshPrice();
		autoSelectCoupon();
	}

	/**
	 * Applies the intent's default coupon when coupons are allowed, the coupon exists in the
	 * form's list and is not on sale, and its getDiscount is at most totalBase plus couponAmount.
	 * Example: discount 100 with totalBase 80 and couponAmount 30 gives 110, so the coupon is
	 * applied.
	 */
	private void autoSelectCoupon() {
		if (payType.getCouponMode() == 0) {
			return;
		}
		SaleItem tmp = findSelectedCoupon();
		if (tmp != null && !tmp.isOnSale()
				&& tmp.getDiscount() <= totalBase + couponAmount) {
			selectedCoupon = tmp;
			selectedCouponId = defaultCouponId;
			couponChecked = selectedCoupon.isChecked();
			couponText.setText(selectedCoupon.getName());
			couponAmount = selectedCoupon.getPrice();
			updateTotals();
		}
	}

	/**
	 * Always resets payType to the first option of deliveryType, so changing the delivery mode
	 * drops an earlier pay choice. Padding and text size depend on the API level.
	 */
	private void updatePayTypeView() {
		payType = deliveryType.getOptions().get(0);
		payText.setText(payType.getName());
		setTextOrHide(payTypeTipView, deliveryType.getTip());
		if (Build.VERSION.SDK_INT < 17) {
			deliveryButton.setPadding(ShareUtil.dpToPx(getApplicationContext(), 25), 0,
					0, 0);
			pickupButton.setPadding(ShareUtil.dpToPx(getApplicationContext(), 25), 0, 0,
					0);
		} else {
			deliveryButton.setPadding(5, 0,
					0, 0);
			pickupButton.setPadding(5, 0, 0,
					0);
			deliveryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			pickupButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		}
	}

	/**
	 * Must run after setContentView. The date row lives in deliveryLayout, inflated without a
	 * parent, so its views are found through that layout and it is attached later in
	 * bindOrderInfo.
	 */
	private void bindViews() {
		anonymousToggle = (ToggleButton) findViewById(R.id.anonymous);
		subsidyLayout = (RelativeLayout) findViewById(R.id.subsidyLayout);
		subsidyPriceText = (TextView) findViewById(R.id.subsidyPrice);
		noticeText = (TextView) findViewById(R.id.notice);
		goodsNameText = (TextView) findViewById(R.id.goodsName);
		goodsCountText = (TextView) findViewById(R.id.goodsCount);
		goodsSizeText = (TextView) findViewById(R.id.goodsSize);
		goodsImage = (ImageView) findViewById(R.id.img);
		pointsToggle = (ToggleButton) findViewById(R.id.toggle);

		addressLayout = (LinearLayout) findViewById(R.id.layout_address);
		addressText = (TextView) findViewById(R.id.tv_address);


		payText = (TextView) findViewById(R.id.tv_pay);
		consigneeTitleText = (TextView) findViewById(R.id.titleConsignee);
		consigneeNameText = (TextView) findViewById(R.id.tv_consigneeName);
		contactLayout = (LinearLayout) findViewById(R.id.layout_contact);
		contactText = (TextView) findViewById(R.id.tv_contact);
		scoreText = (TextView) findViewById(R.id.tv_score);

		deliveryLayout = getLayoutInflater().inflate(
				R.layout.choose_delivery_layout, null);
		dateLayout = (LinearLayout) deliveryLayout
				.findViewById(R.id.layout_date);
		dateText = (TextView) deliveryLayout.findViewById(R.id.tv_date);
		shippingTitleText = (TextView) deliveryLayout
				.findViewById(R.id.shipping_title);
		orderDateTipView = (TextView) deliveryLayout
				.findViewById(R.id.orderDateTip);

		consigneeTipsText = (TextView) findViewById(R.id.consignee_tips);
		payTypeTipView = (TextView) findViewById(R.id.payTypeTip);
		couponTipView = (TextView) findViewById(R.id.couponTip);
		contactTipsText = (TextView) findViewById(R.id.contact_tips);
		remarkEdit = (EditText) findViewById(R.id.edit_remark);
		couponText = (TextView) findViewById(R.id.tv_coupon);
		payLayout = (LinearLayout) findViewById(R.id.layoutPay);
		payGroup = (RadioGroup) findViewById(R.id.pd);

		deliveryButton = (RadioButton) findViewById(R.id.pay4);
		pickupButton = (RadioButton) findViewById(R.id.pay5);
		additionLayout = (LinearLayout) findViewById(R.id.layout_addition);
		accessoryLayout = (LinearLayout) findViewById(R.id.accessoryLayout);
		additionText = (TextView) findViewById(R.id.tv_addition);
		accessoryPriceText = (TextView) findViewById(R.id.accessoryPrice);
		priceText = (TextView) findViewById(R.id.tv_price);
		deliveryPriceText = (TextView) findViewById(R.id.devery_price);
		amountText = (TextView) findViewById(R.id.tv_amount);
		couponPriceText = (TextView) findViewById(R.id.coupon_price);
		otherPriceText = (TextView) findViewById(R.id.other_price);

		confirmButton = (Button) findViewById(R.id.confirm);
		deliverContainer = (LinearLayout) findViewById(R.id.deliverContainerTop);

		payLayout.setOnClickListener(clickListener);
		payGroup.setOnCheckedChangeListener(payGroupListener);
		addressLayout.setOnClickListener(clickListener);
		addressText.setOnClickListener(clickListener);
		contactLayout.setOnClickListener(clickListener);
		contactTipsText.setOnClickListener(clickListener);
		dateLayout.setOnClickListener(clickListener);
		orderDateTipView.setOnClickListener(clickListener);
		payTypeTipView.setOnClickListener(clickListener);
		goodsImage.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		couponLayout = (LinearLayout) findViewById(R.id.couponselect);
		couponLayout.setOnClickListener(clickListener);
		accessoryLayout.setOnClickListener(clickListener);
		additionLayout.setOnClickListener(clickListener);
		pointsToggle.setOnCheckedChangeListener(pointsToggleListener);
	}

	/**
	 * Sends the current goods, unit, city, pay type id (-1 when none), quantity and time and date
	 * ids. The reply is parsed into orderInfo's prices and then shown by updateTotals. A finishing
	 * activity ignores the reply, and a blank source shows an error toast.
	 */
	private void refreshPrice() {
		StoreApi.getProductPrice("" + goodsId, unitId, cityId,
				0, payType != null ? payType.getId() : -1, quantity, 1, timeId,
				dateId, new Callback<KeyValueResult>() {
					@Override
					public void onFinish() {
						showDefaultProgress();
					}

					@Override
					public void onItem(int index, KeyValueResult data) {
						if (CompleteOrderActivity.this.isFinishing()) {
							return;
						}
						dismissProgress();
						if (data == null || StringUtils.isBlank(data.getSource())) {
							showToast("出了点错！请重新下单");
							return;
						}
						ProductParser parser = new ProductParser();
						parser.applyPrice(orderInfo, data.getSource());
						updateTotals();
					}

					@Override
					public void onResult(ApiException e) {
						dismissProgress();
						showToast(e.getMessage());
					}
				});
	}

	/**
	 * Does nothing without an image URL. It passes the thumbnail's screen position and size to the
	 * gallery screen.
	 */
	private void openGallery() {
		if (!TextUtils.isEmpty(orderInfo.getImageUrl())) {
			int[] location = new int[2];
			ArrayList<String> imageUrlList = new ArrayList<String>();
			imageUrlList
					.add(orderInfo.getImageUrl() + "?imageView/2/w/640");
			goodsImage.getLocationOnScreen(location);
			Intent intent = new Intent(CompleteOrderActivity.this,
					GalleryActivity.class);
			intent.putStringArrayListExtra("urls", imageUrlList);
			intent.putExtra("scales", new int[] { goodsImage.getWidth(),
					goodsImage.getHeight() });
			intent.putExtra("position", 0);
			intent.putExtra("locations", location);
			intent.putExtra("suffix", "?imageView/2/w/640");
			startActivity(intent);
		}
	}

	/**
	 * Lists deliveryType's options. The current index is marked -1 and the others -2 in the types
	 * array. A result of -99 means nothing was picked; any other index updates the pay type, the
	 * time map choice and the coupon row, then refetches the price.
	 */
	private void showPayTypeDialog() {
		final ArrayList<OptionItem> options = deliveryType.getOptions();
		ArrayList<String> optionName = new ArrayList<String>();

		for (OptionItem optionItem : options) {
			optionName.add(optionItem.getName());
		}
		String[] optionItem1 = optionName.toArray(new String[optionName.size()]);
		if (payTypeIndex > optionName.size()) {
			payTypeIndex = 0;
		}
		int[] types = { -2, -2, -2, -2 };
		types[payTypeIndex] = -1;
		DialogHelper.showListDialog(this, "选择付款方式", optionItem1, types,
				new MessageDialog.ItemClickListener() {
					@Override
					public void onItemClick(int which) {
						if (which != -99) {
							payType = options.get(which);
							altTimeMode = options.get(which).isAltTime();
							payTypeIndex = which;
							payText.setText(payType.getName());
							updateCouponState();
							refreshPrice();
						}
					}
				});
	}

	/**
	 * Coupon mode 0 locks the coupon row and zeroes couponAmount. Otherwise the row becomes
	 * clickable and its label resets, while couponAmount is left as it was.
	 */
	private void updateCouponState() {
		if (payType.getCouponMode() == 0) {
			couponLayout.setClickable(false);
			couponTipView.setText("该商品不支持使用优惠券");
			couponTipView.setVisibility(View.VISIBLE);
			couponText.setVisibility(View.GONE);
			couponAmount = 0;
		} else {
			couponLayout.setClickable(true);
			couponText.setText("未使用");
			couponText.setVisibility(View.VISIBLE);
			couponTipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search of the form's coupon list for defaultCouponId. It returns null when the id is
	 * 0, the list is absent or empty, or nothing matches.
	 */
	private SaleItem findSelectedCoupon() {
		if (defaultCouponId != 0 && orderInfo.getCouponList() != null
				&& orderInfo.getCouponList().getSaleItems() != null
				&& orderInfo.getCouponList().getSaleItems().size() != 0) {
            Iterator<SaleItem> it = orderInfo.getCouponList().getSaleItems().iterator();
			SaleItem tmp;
			while (it.hasNext()) {
				tmp = it.next();
				if (tmp.getId() == defaultCouponId) {
					return tmp;
				}
			}
		}
		return null;
	}

	/**
	 * The price passed is the total before coupon and gift card deductions. The result returns
	 * with request code 0x77777.
	 */
	private void openCouponPicker() {
		Intent intent = new Intent();
		intent.setClass(CompleteOrderActivity.this,
				ExchangeCouponsActivity.class);
		intent.putExtra("selected", selectedCoupon == null ? 0
				: selectedCoupon.getId());
		intent.putExtra("price", totalBase + couponAmount + cardAmount);
		intent.putExtra("goodsId", "" + goodsId);
		intent.putExtra("unitId", unitId);
		intent.putExtra("couponResp", orderInfo.getCouponList());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(intent, 0x77777);
	}

	/**
	 * The current addition goes to the picker, and the chosen one returns as "entity" with request
	 * code 0x33333.
	 */
	private void openAdditionPicker() {
		Intent intent = new Intent(getApplicationContext(),
				OrderAdditionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("entity", addition);
		startActivityForResult(intent, 0x33333);
	}

	/**
	 * When a consignee is needed, delivery requires a product on orderRequest and pickup requires
	 * a nonzero shop level, which the shop picker sets. When time slots exist and a contact is
	 * needed, both ids must be non-negative and a contact must be set. Each failure shows a toast
	 * and returns false.
	 */
	private boolean validateOrder() {
		String message;
		if (orderInfo.needConsignee()) {
			if (deliveryType.getType() == 0 && orderRequest.getProduct() == null) {
				showToast("请填写收货信息");
				return false;
			} else if (deliveryType.getType() == 1
					&& orderRequest.getLimit() == 0) {
				showToast("请填写门店信息");
				return false;
			}
		}

		if (orderInfo.getTimeMap() != null && orderInfo.getTimeMap().size() > 0 && orderInfo.needContact()) {
            if (dateId < 0 || timeId < 0) {
                message = "请选择配送时间";
            } else if (orderRequest.getShop() != null) {
                return true;
            } else {
                message = "请填写订购人信息";
            }
            showToast(message);
            return  false;
        }
        return true;
    }

	/**
	 * A user who is not logged in goes to LoginActivity with request code 0x4444, and the order is
	 * not sent.
	 */
	private void checkLoginAndSubmit() {
		if (!MyApplication.getInstance().isLoggedIn()) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 0x4444);
			return;
		}
		submitOrder();
	}

	/**
	 * Checks the coupon, copies the form state into orderRequest and posts it. On success it shows
	 * the confirmation screen and finishes; on failure it offers a resubmit or leaving.
	 */
	private void submitOrder() {
		// The coupon may not exceed the total before coupon and gift card are deducted. Ordering
		// without it zeroes selectedCouponId and couponAmount, recomputes the totals and resubmits,
		// which skips this check.
		if (selectedCouponId != 0 && selectedCoupon != null
				&& selectedCoupon.getDiscount() > totalBase + couponAmount + cardAmount) {
			DialogHelper.showTwoButtonDialog(this, "",
					"您所选择的优惠券不能用于此物品", "重新选择",
					new MessageDialog.ItemClickListener() {
						@Override
						public void onItemClick(int which) {
							openCouponPicker();
						}
					}, "不用优惠券下单", new MessageDialog.ItemClickListener() {
						@Override
						public void onItemClick(int which) {
							selectedCouponId = 0;
							couponAmount = 0;
							updateTotals();
							submitOrder();
						}
					});
			return;
		}
		// Copies goods id, city id, unit, quantity and coupon id into orderRequest through these
		// setters; the server request uses these fields.
		orderRequest.setRank(goodsId);
		orderRequest.setGoodCount(cityId);
		orderRequest.setUnit(unitId);
		orderRequest.setReviewCount(quantity);
		orderRequest.setTotalStock(selectedCouponId);
		if (giftCard != null) {
			orderRequest.setMessage(giftCard.getCardId());
		}
		orderRequest.setLabel(referrer);
		if (orderInfo != null) {
			// This runs after validateOrder has checked getShop(). It sets the order form's
			// contact, which the contact picker has replaced when one was picked.
			orderRequest.setShop(orderInfo.getStore());
		}

		orderRequest.setQuantity(customizeId);
		// The anonymous toggle is sent as 1 or 0, and the score always as 0.
		orderRequest.setLevel(anonymousToggle.isChecked() ? 1 : 0);
		orderRequest.setScore(0);
		if (pointsToggle.isChecked()) {
			// The form's full point balance is sent when the toggle is on, not the capped amount
			// shown in updateTotals.
			orderRequest.setCount(orderInfo.getPoints());
		}
		if (addition != null) {
			orderRequest.setTicket(addition.getTicket());
		}
		// For delivery, the shop level is cleared so a shop picked earlier in pickup mode is not
		// sent.
		if (deliveryType.getType() == 0) {
			orderRequest.setLimit(0);
		}

		orderRequest.setMinQuantity(payType.getId());
		orderRequest.setStepQuantity(timeId);
		orderRequest.setMaxQuantity(dateId);
		orderRequest.setCode(remarkEdit.getText().toString());
		orderRequest.setCartItem(invoice);
		StoreApi.createOrder(orderRequest, new Callback<Product2>() {
			@Override
			public void onFinish() {
				showProgress("提交订单...");
			}

			@Override
			public void onItem(int index, Product2 data) {
				dismissProgress();
				StatApi.onEvent(getApplicationContext(), "orderSuccess", loggedIn ? "1" : "0");
				// The confirmation screen gets the payable amount clamped at 0. The gift card's
				// deduction is carried as a balance.
				data.setDescription((totalBase < 0 ? 0 : totalBase) + "");
				data.setPrice(totalBase < 0 ? 0 : totalBase);
				if (giftCard != null) {
					PriceInfo priceInfo = new PriceInfo();
					priceInfo.setBalance(cardAmount);
					data.setPriceInfo(priceInfo);
				}
				// Broadcasts a change notice before opening OrderConfirmActivity.
				Intent intent = new Intent("com.gift.notice.changed");
				sendBroadcast(intent);

				Intent i = new Intent(getApplicationContext(),
						OrderConfirmActivity.class);
				i.putExtra("fromOrder", true);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				i.putExtra("entity", data);
				i.putExtra("amount", quantity);
				startActivity(i);
				CompleteOrderActivity.this.finish();
			}

			@Override
			public void onResult(ApiException e) {
				dismissProgress();
				if (isFinishing()) {
					return;
				}
				// Retry resubmits with the same orderRequest; back finishes the activity.
				DialogHelper.showTwoButtonDialog(CompleteOrderActivity.this,
						"", e.getMessage(), "重试",
						new MessageDialog.ItemClickListener() {
							@Override
							public void onItemClick(int which) {
								submitOrder();
							}
						}, "返回", new MessageDialog.ItemClickListener() {

							@Override
							public void onItemClick(int which) {
								finish();
							}
						});

			}
		});
	}

	/**
	 * A logged-in user with a form consignee picks from the list, and everyone else goes to the
	 * add screen. Both use request code 0x11111, though the city list is passed under different
	 * keys.
	 */
	private void pickOrAddConsignee() {
		if (loggedIn && orderInfo.getConsignee() != null) {
			openConsigneePicker();
		} else {
			Intent i = new Intent(CompleteOrderActivity.this,
					AddConsigneeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			i.putExtra("consignee", true);
			i.putExtra("goodsId", goodsId);
			i.putExtra("cityId", cityId);
			i.putExtra("unitId", unitId);
			i.putExtra("datas", consigneeIds);
			i.putExtra("global", orderInfo.getDeliveryType() == 1);
			startActivityForResult(i, 0x11111);
		}
	}

	/**
	 * The chosen shop returns as "entity" with request code 0x6666.
	 */
	private void openShopPicker() {
		Intent pickShopIntent = new Intent(CompleteOrderActivity.this,
				PickShopActivity.class);
		pickShopIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		pickShopIntent.putExtra("goodsId", goodsId);
		pickShopIntent.putExtra("cityId", cityId);
		pickShopIntent.putExtra("unitId", unitId);
		startActivityForResult(pickShopIntent, 0x6666);
	}

	/**
	 * A logged-in user with a form contact picks from the list; otherwise the add screen opens.
	 * Both return with request code 0x22222.
	 */
	private void pickOrAddContact() {
		if (loggedIn && orderInfo.getTicket() != null) {
			openContactPicker();
		} else {
			Intent i = new Intent(CompleteOrderActivity.this,
					AddConsigneeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			i.putExtra("consignee", false);
			i.putExtra("goodsId", goodsId);
			startActivityForResult(i, 0x22222);
		}
	}

	/**
	 * Recomputes every price row and totalBase from the form prices and the current fees and
	 * deductions. With a discount, listPrice is the list price and the difference per item times
	 * quantity is deducted. Example: list 100, sale 80, quantity 2, delivery 10, coupon 20, no
	 * points or card gives 200 + 10 - 20 - 40 = 150. It returns early before the form loads.
	 */
	public void updateTotals() {
		if (orderInfo == null) {
			return;
		}
		double listPrice = orderInfo.hasDiscount() ? orderInfo.getListPrice()
				: orderInfo.getSalePrice();
		double discountPrice = orderInfo.hasDiscount() ? (orderInfo
				.getListPrice() - orderInfo.getSalePrice()) * quantity : 0;
		priceText.setText("￥" + formatPrice(listPrice * quantity));
		subsidyPriceText.setText("-￥"
				+ formatPrice((orderInfo.getSalePrice() * quantity)
						- listPrice * quantity));
		otherPriceText.setText("￥" + formatPrice(accessoryFee));
		deliveryPriceText.setText("￥" + formatPrice(deliveryFee));
		if (payType != null && payType.getPointsMode() != 0) {
			// Fewer than 100 points hides the points rows and forces the discount to 0.
			if ((orderInfo.getPoints() == 0) || (orderInfo.getPoints() < 100)) {
				pointsToggle.setClickable(false);
				scoreText.setText("无可用积分");
				pointsToggle.setClickable(false);
				pointsToggle.setChecked(false);
				findViewById(R.id.scoreLine).setVisibility(View.GONE);
				findViewById(R.id.scoreLayout).setVisibility(View.GONE);
				pointsDiscount = 0;
			} else {
				findViewById(R.id.scoreLine).setVisibility(View.VISIBLE);
				findViewById(R.id.scoreLayout).setVisibility(View.VISIBLE);
				if (orderInfo.getPointsRate() != -1) {
					// The cap is the amount before points and card times the points rate, floored
					// and expressed in points. Example: an amount of 150 at rate 0.1 gives 1500.
					// With 800 points the discount is floor(min(15, 8)) = 8 and the label reads
					// 800 points for 8.
					double moneyLimit = Math.floor(1.0 * (quantity * listPrice
                            + deliveryFee + invoiceFee + accessoryFee
							- couponAmount - discountPrice)
							* orderInfo.getPointsRate()) * 100;
					double pointsLimit = orderInfo.getPoints();
					pointsDiscount = Math.floor(Math.min(
							moneyLimit / 100, (pointsLimit) / 100));
					scoreText.setText("可用"
							+ ((int) Math.min(pointsLimit, moneyLimit)) + "积分抵"
							+ ((int) Math.floor(Math.min(pointsLimit, moneyLimit) / 100)) + "元");
				} else {
					pointsDiscount = orderInfo.getPoints() / 100;
					scoreText.setText("可用" + orderInfo.getPoints() + "积分抵"
							+ ((int)Math.floor(orderInfo.getPoints() / 100)) + "元");
				}
				// The available points stay on display, but nothing is deducted unless the toggle
				// is on.
				if (!pointsToggle.isChecked()) {
					pointsDiscount = 0;
				}
			}
			pointsToggle.setClickable(true);
		} else {
			pointsToggle.setClickable(false);
			pointsToggle.setChecked(false);
			scoreText.setText("不能使用积分");
			findViewById(R.id.scoreLine).setVisibility(View.GONE);
			findViewById(R.id.scoreLayout).setVisibility(View.GONE);
			pointsDiscount = 0;
		}
		couponPriceText.setText("-￥"
				+ formatPrice(couponAmount + pointsDiscount + discountPrice));
		// The card amount is deducted only here, after the coupon label has been built.
		totalBase = (quantity * listPrice) + deliveryFee + invoiceFee
				+ accessoryFee - couponAmount - pointsDiscount - discountPrice
				- cardAmount;

		amountText.setText("￥" + formatPrice(totalBase < 0 ? 0 : totalBase));
	}

	/**
	 * When the coupon carries a visible promo code, the code is reapplied first. On success the
	 * first returned item's id becomes selectedCouponId and the order is submitted. On error the
	 * coupon is marked expired, couponAmount is zeroed and no order is sent. Other coupons submit
	 * directly.
	 */
	public void refreshCouponThenSubmit() {
		if (selectedCoupon != null && selectedCoupon.isVisible()
				&& StringUtils.isNotBlank(selectedCoupon.getDescription())) {
			StoreApi.applyPromotionCode(selectedCoupon.getDescription(),
					"" + goodsId, unitId, new Callback<SaleItemList>() {

						@Override
						public void onFinish() {
						}

						@Override
						public void onItem(int index, SaleItemList data) {
							if (data == null || data.getSaleItems() == null
									|| data.getSaleItems().size() == 0) {
								showToast("未知错误");
							} else {
								selectedCouponId = data.getSaleItems().get(0)
										.getId();
								submitOrder();
							}
						}

						@Override
						public void onResult(ApiException e) {
							showToast(e.getMessage());
							couponText.setText("优惠券已过期");
							couponAmount = 0;
							updateTotals();
						}
					});
		} else {
			submitOrder();
		}
	}

	/**
	 * Skipped when customizeId is 0. The server's reply and errors are all ignored.
	 */
	public void cancelCustomize() {
		if (customizeId == 0) {
			return;
		}
		StoreApi.getCustomPlan(customizeId, new Callback<KeyValueResult>() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onItem(int index, KeyValueResult data) {
			}

			@Override
			public void onResult(ApiException e) {
			}
		});
	}

	/**
	 * The invoice result is handled for any result code. Every other request returns early unless
	 * the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == invoiceRequestCode) {
			TextView priceView = (TextView) findViewById(R.id.invoice_devery_price);
			// Cleared first so a cancelled or empty result falls through to the no-invoice display
			// with a fee of 0.
			invoice = null;
			if (resultCode == RESULT_OK && data != null) {
				invoice = (CartItem) data.getSerializableExtra("data");
			}
			findViewById(R.id.invoceLayout).setVisibility(
					invoice == null ? View.GONE : View.VISIBLE);
			if (invoice == null) {
				invoiceDescText.setText("不开发票");
				invoiceFee = 0;
				priceView.setText("￥0");
			} else {
				// Quantity 3 marks an electronic invoice. Otherwise a blank note means personal
				// and a non-blank note means company.
				if (invoice.getQuantity() == 3) {
					invoiceDescText.setText("电子发票");
				} else {
					boolean isPersonal = StringUtils.isBlank(invoice.getNote());
					invoiceDescText.setText(isPersonal ? "普通-个人" : "普通-公司");
				}
				invoiceFee = invoice.getPrice();
				priceView.setText("￥" + formatPrice(invoiceFee));
			}
			updateTotals();
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 0x11111) {
			OrderItem tmp = (OrderItem) data.getSerializableExtra("entity");
			// A consignee in a different city than the previous one reloads the whole form for the
			// new city. orderCallback then reattaches the consignee, and the fee, product and
			// labels below are set from the new form. With no previous consignee, the new one is
			// applied directly.
			if (consignee != null && tmp != null && consignee.getAmount() != tmp.getAmount()) {
				consignee = tmp;
				cityId = consignee.getAmount();
				StoreApi.getOrderForm(goodsId, cityId, unitId, referrer, orderCallback);
				showToast("为您重新请求订单表格信息");
				return;
			}
			consignee = tmp;
			deliveryFee = consignee.getPrice();
			updateTotals();
			// 选择了不同的地址 需要更新数据
			cityId = consignee.getAmount();
			orderRequest.setProduct(consignee);
			orderInfo.setConsignee(consignee);
             addressText.setText(consignee
                     .summaryLine());
           addressText.setTextColor(getResources().getColor(R.color.dark));
           consigneeNameText.setText(consignee.brandWithCode());
             setTextOrHide(consigneeTipsText, consignee.getCategory());
        }

		if (requestCode == 0x6666) {
			// 选择自提门店
			ShopInfo shop = (ShopInfo) data.getSerializableExtra("entity");
			// The shop's level is stored as the limit that validateOrder requires to be nonzero
			// for pickup.
			orderRequest.setLimit(shop.getLevel());
			orderInfo.setPickupShop(shop);
			consigneeNameText.setText(shop.getName());
			addressText.setVisibility(View.VISIBLE);
			addressText.setText(shop.getCity());
			addressText.setTextColor(getResources().getColor(R.color.dark));
			setTextOrHide(consigneeTipsText, shop.getStreet());
		}

		if (requestCode == 0x22222) {
			FilterOption ticket = (FilterOption) data.getSerializableExtra("entity");
			String code = ticket.getTag();
			String name = ticket.getName();
			// Replaces both the contact on orderRequest and the form's contact, so submitOrder's
			// later read of the form keeps this choice.
			orderRequest.setShop(ticket);
			orderInfo.setContact(ticket);
			contactText.setText(name + " " + code);
		}

		if (requestCode == 0x33333) {
			// 贺卡
			addition = (OrderSummary) data.getSerializableExtra("entity");
			if (addition != null) {
				additionText.setText(addition.getTitle());
				// 选择了附加项目后 修改价格
				if (addition.getTicket() != null) {
					// Only an addition with a ticket changes the fee. A fee of 0 or less shows the
					// default label, and the amount still goes into the totals.
					accessoryFee = addition.getTicket().getFee();
					if (accessoryFee > 0) {
						accessoryPriceText.setText("￥"
								+ formatPrice(accessoryFee));
						accessoryPriceText.setTextColor(getResources()
								.getColor(R.color.red));
					} else {
						accessoryPriceText.setText("默认");
						accessoryPriceText.setTextColor(getResources()
								.getColor(R.color.dark));
					}

					updateTotals();
				}
			}
		}
		if (requestCode == 0x77777) {
			// A result without a coupon leaves the current coupon in place.
			if (data == null || data.getSerializableExtra("data") == null) {
				return;
			}
			selectedCoupon = (SaleItem) data.getSerializableExtra("data");
			selectedCouponId = selectedCoupon.getId();
			couponChecked = selectedCoupon.isChecked();
			couponText.setText(selectedCoupon.getName());
			couponAmount = selectedCoupon.getPrice();
			updateTotals();
		}

		if (requestCode == 0x88888) {
			giftCard = (PriceInfo) data.getSerializableExtra("card");
			updateTotals();
		}
	}

	/**
	 * Builds orderRequest before any request can call back, binds the views, then reads the
	 * parameters. Values from a data URI override the intent extras. Missing ids or a blank unit
	 * finish the activity; otherwise the form request starts. The gift receiver is registered as
	 * not exported on API 33 and above.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_complete);
		orderRequest = new ProductState();
		bindViews();

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmLeave();
			}
		});

		Intent intent = getIntent();
		goodsId = intent.getIntExtra("goodsId", -1);
		cityId = intent.getIntExtra("cityId", -1);
		unitId = intent.getStringExtra("unitId");
		unitName = intent.getStringExtra("unitName");
		quantity = intent.getIntExtra("amount", 1);
		goodsName = intent.getStringExtra("goodsName");
		birthTip = intent.getStringExtra("birthTip");
		referrer = intent.getStringExtra("r");
		customizeId = intent.getIntExtra("customizeId", 0);
		timeValue = intent.getStringExtra("timeValue");
		defaultCouponId = intent.getIntExtra("defaultCouponId", 0);

		Uri uri = getIntent().getData();
		if (uri != null) {
			String in = uri.getQueryParameter("intent");
			referrer = uri.getQueryParameter("r");
			try {
				// Without an "intent" parameter, the empty string throws JSONException, so the
				// intent extras stay, apart from referrer, which the URI has already replaced.
				JSONObject obj = new JSONObject(in == null ? "" : in);
				goodsId = obj.optInt("goodsId");
				cityId = obj.optInt("cityId");
				unitId = obj.optString("unitId");
				unitName = obj.optString("unitName");
				goodsName = obj.optString("goodsName");
				// optInt yields 0 for an absent key, so values parsed from the URI default to 0
				// rather than the intent's -1 or 1.
				quantity = obj.optInt("amount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Example: "abc" becomes "abc...postorder", and a null or blank referrer becomes
		// "postorder".
		referrer = StringUtils.isBlank(referrer) ? postOrderTag : (referrer
				+ "..." + postOrderTag);
		if (goodsId == -1 || cityId == -1 || StringUtils.isBlank(unitId)) {
			showToast("请求参数错误");
			finish();
		} else {
			StoreApi.getOrderForm(goodsId, cityId, unitId, referrer,
					orderCallback);
		}

		IntentFilter giftFilter = new IntentFilter("com.octinn.giftlog");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(giftReceiver, giftFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(giftReceiver, giftFilter);
		}

		loggedIn = MyApplication.getInstance().isLoggedIn();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(giftReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to the leave dialog, so the activity never closes
		// without it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmLeave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar's up button goes through the same leave dialog.
		if (id == android.R.id.home) {
			confirmLeave();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page timing starts in onResume and ends here, both under logTag.
		Analytics.onPageEnd(logTag);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(logTag);
	}
}
