/*
 * Shows a paged list of orders fetched with StoreApi.getWxOrders, eight per request, under a tag
 * built from OrderListActivity.listTagPrefix. onResume reloads the first page whenever needRefresh
 * is set. That flag is set when the view is created, by the ResultReceiver handed to detail
 * screens, and after actions that change an order or open another screen. Scrolling near the end
 * appends the next page. Each row's right button dispatches on the order's action type, and a long
 * press offers to delete the order through hideOrder.
 */
package com.ixravex.app1.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.tracking.Analytics;
import com.ixravex.app1.Activity.LogisticActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.Activity.OrderConfirmActivity;
import com.ixravex.app1.Activity.OrderEvaluteActivity;
import com.ixravex.app1.Activity.OrderListActivity;
import com.ixravex.app1.Activity.StorePayActivity;
import com.ixravex.app1.Activity.WeixinOrderConfirmActivity;
import com.ixravex.app1.R;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.model.OrderItem2;
import com.ixravex.app1.model.OrderList;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.DateUtil;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

public class OrderSendListFragment extends BaseFragment {

	private ListView listView;
	private OrderListAdapter adapter;
	/**
	 * Set in onActivityCreated as prefix + "..." + "orderlist", or just "orderlist" when the
	 * prefix is blank; for example, prefix "abc" gives "abc...orderlist".
	 */
	private String listTag;
	private final String listType = "orderlist";
	private View rootView;
	private LinearLayout emptyView;
	/**
	 * Index of the last page loaded: loadOrders resets it to 0 and each non-null next-page
	 * response increments it, so scrolling always requests pageIndex + 1.
	 */
	private int pageIndex;
	/**
	 * Gates scroll paging: it is true after a non-empty page and false after an empty page or a
	 * failed request.
	 */
	private boolean hasMore = false;
	/**
	 * Blocks overlapping next-page requests, since onScroll fires many times while the list moves.
	 */
	private boolean loadingMore = false;
	private MessageCallback callback;
	/**
	 * Checked in onResume to decide whether to reload; only a successful first-page load clears
	 * it.
	 */
	private boolean needRefresh;

	/**
	 * Passed to the order detail screens under the extra "receiver"; any result they send,
	 * whatever its code, marks the list for reload on the next onResume.
	 */
	private final ResultReceiver receiver = new ResultReceiver(new Handler()) {
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			needRefresh = true;
		}
	};

	/**
	 * Replaces the whole list with page index. The loading dialog shown in onFinish is dismissed
	 * in both onItem and onResult.
	 */
	private void loadOrders(final int index) {
		StoreApi.getWxOrders(index, 0, 8, listTag,
				new Callback<OrderList>() {

					@Override
					public void onFinish() {
						showLoadingDialog("正在加载...");
					}

					@Override
					public void onItem(int errorCode, OrderList result) {
						dismissLoadingDialog();
						// A non-blank server message is kept in the static
						// OrderListActivity.orderMessage for other screens to read.
						if (result != null
								&& StringUtils.isNotBlank(result
										.getMessage())) {
							OrderListActivity.orderMessage = result.getMessage();
						}
						// An empty page shows the empty view and clears any existing rows. A
						// non-empty page creates the adapter lazily, only while attached to an
						// activity, then swaps in the rows and scrolls back to the top.
						if (result.getOrders().size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
							if (adapter != null)
								adapter.setItems(result.getOrders());
						} else if (getActivity() != null) {
							if (adapter == null) {
								adapter = new OrderListAdapter();
								listView.setAdapter(adapter);
							}

							adapter.setItems(result.getOrders());
							adapter.notifyDataSetChanged();
							listView.setSelection(0);
						}
						if (callback != null) {
							callback.showMessage(result.getMessage());
						}
						// Resets paging to the first page and clears needRefresh, so a later
						// onResume does not reload again unless something sets the flag.
						pageIndex = 0;
						hasMore = result.getOrders().size() != 0;
						needRefresh = false;
					}

					@Override
					public void onResult(ApiException exception) {
						// A failure stops scroll paging but leaves needRefresh as it was, so the
						// next onResume tries again.
						dismissLoadingDialog();
						hasMore = false;
						showToast(exception.getMessage());
					}
				});
	}

	/**
	 * Backs the list rows. setItems keeps the caller's list reference rather than copying it, and
	 * appendItems adds to whichever list is current. removeItem does not notify, so its caller
	 * must call notifyDataSetChanged.
	 */
	class OrderListAdapter extends BaseAdapter {
		private ArrayList<OrderItem2> items = new ArrayList<OrderItem2>();

		public void removeItem(int position) {
			items.remove(position);
		}

		public void appendItems(ArrayList<OrderItem2> list) {
			items.addAll(list);
			notifyDataSetChanged();
		}

		public OrderItem2 getOrderAt(int position) {
			return items.get(position);
		}

		public void setItems(ArrayList<OrderItem2> list) {
			items = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getOrderAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id does not follow an order when rows are removed.
			return position;
		}

		/**
		 * One listener is shared by every row; it reads the order id that getView stored as the
		 * left button's plain tag.
		 */
		private View.OnClickListener logisticClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String orderId = (String) v.getTag();
				Intent intent = new Intent(getActivity(),
						LogisticActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		};

		/**
		 * Reads the action type from tag_first and the order from tag_second. getView rewrites
		 * both on every bind, so a recycled row acts on the order it currently shows.
		 */
		private View.OnClickListener actionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int status = (Integer) v.getTag(R.id.tag_first);
				OrderItem2 item = (OrderItem2) v
						.getTag(R.id.tag_second);
				handleOrderAction(status, item);
			}
		};

		/**
		 * Uses the view holder stored in the row's tag to skip repeated findViewById calls. Every
		 * field, tag and listener is reset on each call because rows are recycled.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup par) {
			OrderViewHolder vh;
			if (convertView == null) {
				vh = new OrderViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.order_product_row, null);
				vh.productImage = (ImageView) convertView
						.findViewById(R.id.producturl);
				vh.statusText = (TextView) convertView
						.findViewById(R.id.status);
				vh.orderText = (TextView) convertView
						.findViewById(R.id.order);
				vh.nameText = (TextView) convertView
						.findViewById(R.id.productname);
				vh.priceText = (TextView) convertView
						.findViewById(R.id.productprice);
				vh.leftButton = (TextView) convertView
						.findViewById(R.id.btnLeft);
				vh.rightButton = (TextView) convertView
						.findViewById(R.id.btnRight);
				vh.giftImage = (ImageView) convertView
						.findViewById(R.id.weixinGiftImage);
				vh.expiredHint = (TextView) convertView
						.findViewById(R.id.expiredHint);
				vh.topMarginLayout = convertView
						.findViewById(R.id.topMaginLayout);
				convertView.setTag(vh);
			} else {
				vh = (OrderViewHolder) convertView.getTag();
			}
			// Only the first row shows the top spacer.
			vh.topMarginLayout.setVisibility(position == 0 ? View.VISIBLE
					: View.GONE);

			OrderItem2 item = items.get(position);
			vh.giftImage.setVisibility(View.GONE);
			// The expiry line appears only for weixin orders that have a non-zero expire time.
			if (item.isWeixinOrder() && item.getExpireTime() != 0) {
				String expiredText = "有效期至：" + DateUtil.formatDate(item.getExpireTime());
				vh.expiredHint.setText(expiredText);
				vh.expiredHint.setVisibility(View.VISIBLE);
			} else {
				vh.expiredHint.setVisibility(View.GONE);
			}
			vh.orderText.setText("订单号： " + item.getOrderId());
			// ORing with 0xff000000 forces full opacity, so a server color of 0x2c2c2c becomes
			// 0xff2c2c2c.
			vh.statusText.setTextColor(0xff000000 | item.getStatusColor());
			vh.statusText.setText("● " + item.getStatusText());
			ImageHelper.getInstance().display(
					item.getImage(), vh.productImage);
			vh.nameText.setText(item.getName());
			// action type 5 means the remaining balance is due
			String text = "<font color=\"#222222\">"
					+ (item.getActionType() != 5 ? "总计："
							: "补款：") + "</font>"
					+ "<font color=\"#ff2c2c\">%s</font>";
			// The price is inserted at %s. The label reads 补款 for action type 5 and 总计 otherwise,
			// and both parts get their colors from the HTML font tags.
			vh.priceText.setText(Html.fromHtml(String.format(text,
					item.getPrice())));

			// Action type 0 means no action, so the right button is hidden. Otherwise it shows the
			// action text. The logistics button on the left is hidden for weixin orders and for
			// action type 8.
			if (item.getActionType() == 0) {
				vh.leftButton.setVisibility((item.getActionType() == 8 || item
						.isWeixinOrder()) ? View.GONE : View.VISIBLE);
				vh.rightButton.setVisibility(View.GONE);
			} else {
				vh.rightButton.setVisibility(View.VISIBLE);
				vh.rightButton.setText(item.getActionText());
				vh.leftButton.setVisibility((item.getActionType() == 8 || item
						.isWeixinOrder()) ? View.GONE : View.VISIBLE);
			}
			vh.leftButton.setTag(item.getOrderId());
			vh.rightButton.setTag(R.id.tag_first, item.getActionType());
			vh.rightButton.setTag(R.id.tag_second, item);
			// A new listener is made on each bind so that it holds the order the row shows now.
			vh.productImage.setOnClickListener(new DProductUrlOnClickListener(
					item));
			vh.leftButton.setOnClickListener(logisticClickListener);
			vh.rightButton.setOnClickListener(actionClickListener);
			return convertView;
		}

		/**
		 * Opens the order's link through ShareUtil.openUrl. A blank link does nothing, and any
		 * exception thrown while opening is swallowed.
		 */
		class DProductUrlOnClickListener implements View.OnClickListener {
			OrderItem2 orderItem;

			public DProductUrlOnClickListener(OrderItem2 item) {
				this.orderItem = item;
			}

			@Override
			public void onClick(View view) {
				try {
					if (orderItem != null) {
						if (StringUtils.isBlank(orderItem.getLinkUrl()))
							return;
						ShareUtil.openUrl(
								orderItem.getLinkUrl(),
								OrderSendListFragment.this
										.getActivity());
					}
				} catch (Exception e) {
				}
			}

		}

	}

	// nStutas is the action type stored on the order's right button
	private void handleOrderAction(final int nStutas,
			final OrderItem2 orderItem) {
		// Action types map as follows: 1 cancels after confirmation, 2 pays with name and price, 3
		// confirms receipt after a prompt, 4 opens evaluation, 5 pays the balance, 6 updates an
		// evaluation, 7 and 8 open the normal and weixin confirmation screens. Any other value
		// does nothing.
		final String orderId = orderItem.getOrderId();
		// The item id is sent to the evaluation screen under "itemId".
		final int orderType = orderItem.getItemId();

		if (nStutas == 1) {
			DialogHelper.showConfirmDialog(getActivity(), "确定要取消吗？", "确定",
					new MessageDialog.ItemClickListener() {
						@Override
						public void onItemClick(int whichItem) {
							cancelOrder(orderId);
						}
					});
		} else if (nStutas == 2) {
			Intent intent = new Intent(getActivity(), StorePayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", orderId);
			intent.putExtra("weixinOrder", orderItem.isWeixinOrder());
			intent.putExtra("name", orderItem.getName());
			intent.putExtra("price", orderItem.getPrice());
			startActivity(intent);
			// Types 2, 4 and 5 set needRefresh so the list reloads when the user comes back from
			// the opened screen.
			needRefresh = true;
		} else if (nStutas == 3) {
			DialogHelper.showConfirmDialog(getActivity(), "是否确认收货?",
					new MessageDialog.ItemClickListener() {
						@Override
						public void onItemClick(int whichItem) {
							confirmReceipt(orderId);
						}
					});
		} else if (nStutas == 4) {
			Intent inten = new Intent(getActivity(), OrderEvaluteActivity.class);
			inten.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			inten.putExtra("orderId", orderId);
			inten.putExtra("itemId", orderType);
			inten.putExtra("desc", orderItem.getDesc());
			inten.putExtra("name", orderItem.getName());
			inten.putExtra("image", orderItem.getImage());
			inten.putExtra("cityId", orderItem.getCityId());
			startActivity(inten);
			needRefresh = true;
		} else if (nStutas == 5) {
			Intent intent = new Intent(getActivity(), StorePayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			needRefresh = true;
		} else if (nStutas == 6) {
			Intent inten = new Intent(getActivity(), OrderEvaluteActivity.class);
			inten.putExtra("update", true);
			inten.putExtra("orderId", orderId);
			inten.putExtra("itemId", orderType);
			inten.putExtra("desc", orderItem.getDesc());
			inten.putExtra("name", orderItem.getName());
			inten.putExtra("image", orderItem.getImage());
			startActivity(inten);
		} else if (nStutas == 7) {
			Intent intent = new Intent(getActivity(),
					OrderConfirmActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", orderItem.getOrderId());
			startActivity(intent);
		} else if (nStutas == 8) {
			Intent intent = new Intent(getActivity(),
					WeixinOrderConfirmActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("orderId", orderItem.getOrderId());
			startActivity(intent);
		}
	}

	/**
	 * Hides the order on the server. On success it drops the row at the position captured at
	 * long-press time and redraws the list.
	 */
	private void removeOrder(final OrderItem2 orderItem, final int position) {
		StoreApi.hideOrder(orderItem.getOrderId(),
				new Callback<KeyValueResult>() {

					@Override
					public void onFinish() {
						showLoadingDialog("请稍候...");
					}

					@Override
					public void onItem(int errorCode, KeyValueResult result) {
						dismissLoadingDialog();
						adapter.removeItem(position);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onResult(ApiException exception) {
						dismissLoadingDialog();
						showToast(exception.getMessage());
					}
				});
	}

	public OrderSendListFragment() {

	}

	public static OrderSendListFragment newInstance() {
		OrderSendListFragment fragment = new OrderSendListFragment();
		return fragment;
	}

	/**
	 * The order is captured before the dialog opens. isDeletable is checked only after the user
	 * confirms, and an order that can't be deleted just gets a toast.
	 */
	private void confirmDelete(final int position) {
		final OrderItem2 item = adapter.getOrderAt(position);
		DialogHelper.showConfirmDialog(getActivity(), "确定删除订单吗?",
				new MessageDialog.ItemClickListener() {
					@Override
					public void onItemClick(int whichItem) {
						if (!item.isDeletable())
							showToast("此状态订单无法删除");
						else
							removeOrder(item, position);
					}
				});
	}

	/**
	 * On success it sets needRefresh and calls onResume directly, which reloads the first page
	 * when the network is available.
	 */
	private void confirmReceipt(String orderId) {
		StoreApi.confirmReceipt(orderId,
				new Callback<KeyValueResult>() {

					@Override
					public void onFinish() {
						showLoadingDialog("确认收货...");
					}

					@Override
					public void onItem(int errorCode, KeyValueResult result) {
						dismissLoadingDialog();
						showToast("订单已确认");
						needRefresh = true;
						OrderSendListFragment.this.onResume();
					}

					@Override
					public void onResult(ApiException exception) {
						dismissLoadingDialog();
						showToast(exception.getMessage());
					}
				});
	}

	/**
	 * Works the same way as confirmReceipt: success marks the list for refresh and calls onResume
	 * to reload it at once.
	 */
	private void cancelOrder(String orderId) {
		StoreApi.cancelOrder(orderId,
				new Callback<KeyValueResult>() {

					@Override
					public void onFinish() {
						showLoadingDialog("取消订单...");
					}

					@Override
					public void onItem(int errorCode, KeyValueResult result) {
						dismissLoadingDialog();
						showToast("取消订单成功");
						needRefresh = true;
						OrderSendListFragment.this.onResume();
					}

					@Override
					public void onResult(ApiException exception) {
						dismissLoadingDialog();
						showToast(exception.getMessage());
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Builds listTag before any load: onResume runs after onActivityCreated, so loadOrders
		// already sees the tag.
		listTag = OrderListActivity.listTagPrefix;
		listTag = StringUtils.isNotBlank(listTag) ? (listTag + "..." + listType)
				: listType;
		listView.setDividerHeight(ShareUtil.dpToPx(getActivity(), 16));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row opens the weixin or the normal confirmation screen. The receiver
				// is passed along so that screen can mark this list for refresh.
				OrderItem2 item = adapter.getOrderAt(position);
				Intent intent;
				if (item.isWeixinOrder())
					intent = new Intent(getActivity(),
							WeixinOrderConfirmActivity.class);
				else
					intent = new Intent(getActivity(),
							OrderConfirmActivity.class);
				intent.putExtra("receiver", receiver);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("orderId", item.getOrderId());
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				confirmDelete(position);
				// Returning true consumes the long press, so the normal item click does not fire
				// too.
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the list is scrolled near its end
				if (totalItemCount == 0 || firstVisibleItem + visibleItemCount + 1 < totalItemCount) {
					// Paging continues only within one row of the end. With first 10 and visible
					// 5, a total of 17 returns here because 16 < 17, while a total of 16 goes on.
					// An empty list never pages.
					return;
				}
				if (!loadingMore && hasMore) {
					// Set before the request so that later scroll events are ignored until it
					// finishes.
					loadingMore = true;
					StoreApi.getWxOrders(pageIndex + 1, 0,
							8, listTag,
							new Callback<OrderList>() {

								@Override
								public void onFinish() {
									showLoadingDialog("正在加载...");
								}

								@Override
								public void onItem(int errorCode,
										OrderList result) {
									dismissLoadingDialog();
									loadingMore = false;
									// A null result leaves pageIndex and hasMore alone, so the
									// next scroll near the end asks for the same page again.
									if (result == null
											|| result.getOrders() == null) {
										showToast("出了点错，请重试。");
									} else {
										// pageIndex advances before the size check, and an empty
										// page ends paging without touching the rows.
										pageIndex++;
										if (result.getOrders().size() == 0) {
											hasMore = false;
											return;
										}
										hasMore = result.getOrders()
												.size() != 0;
										adapter.appendItems(result.getOrders());
										adapter.notifyDataSetChanged();
									}
								}

								@Override
								public void onResult(ApiException exception) {
									dismissLoadingDialog();
									loadingMore = false;
									// After a failure, paging stays off until a successful
									// loadOrders sets hasMore again.
									hasMore = false;
									showToast("加载失败");
								}
							});
				}
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement MessageCallback, or this cast throws; the callback
		// receives the message from each first-page load.
		callback = (MessageCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_weixin_order_send_list,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.list);
		emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);

		rootView.findViewById(R.id.goShop).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								MainFrameActivity.class);
						// SINGLE_TOP reuses the main screen if it is already on top instead of
						// starting another copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				});
		// Marks the list so that the first onResume after the view is created loads page 0.
		needRefresh = true;
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume starts under the same name.
		Analytics.onPageEnd("weixinOrderSendList");
	}

	@Override
	public void onResume() {
		super.onResume();
		// When offline it only shows a toast; needRefresh stays set, so the load happens on a
		// later resume.
		if (!StoreApi.isNetworkAvailable(
				MyApplication.getInstance()
						.getApplicationContext())) {
			showToast("网络连接失败，请检查网络设置");
		} else {
			if (needRefresh)
				loadOrders(0);
		}
		Analytics.onPageStart("weixinOrderSendList");
	}

	public static interface MessageCallback {
		public void showMessage(String msg);
	}

	/**
	 * Caches the row's child views so getView can rebind a recycled row without looking them up
	 * again.
	 */
	static class OrderViewHolder {
		ImageView productImage;
		TextView statusText, orderText, nameText, priceText, leftButton, rightButton, expiredHint;
		ImageView giftImage;
		View topMarginLayout;
	}
}
