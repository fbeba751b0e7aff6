/*
 * Shows a consultation chat about one goods item: a header with the item's image, name and price,
 * a pull-to-refresh list of past consult messages, and a box for sending a new question. onCreate
 * takes the item and city ids from intent extras or, when present, from a JSON "intent" query
 * parameter on the data URI, then draws the header and requests the first page. Each page from
 * StoreApi.getConsultChat goes into ChatAdapter: a refresh page goes in front of the held messages
 * and an older page goes after them. oldestMessageId is re-read after every page and is the cursor
 * for the next older page. A question that is sent successfully is added to the list locally
 * instead of reloading history.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.View.PullListView;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.KeyValueResult;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.model.DeliveryOption;
import com.ixravex.app1.model.DeliveryGroup;
import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.util.TimeFormatter;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.manager.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.IXListViewListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopConsultChatActivity extends BaseActivity implements
		IXListViewListener {

	TextView actionText;
	PullListView listView;
	EditText inputEdit;
	private Button sendButton;
	private LoginInfo userInfo;
	private int cityId;
	private int goodsId;
	/**
	 * Cursors taken from getType() of the first and last list entries after each page; onLoadMore
	 * passes oldestMessageId to fetch the page before it.
	 */
	private int newestMessageId;
	private int oldestMessageId;
	ChatAdapter adapter = new ChatAdapter();
	private String servicePhone;
	private String imgUrl;
	private String goodsName;
	private String price;
	/**
	 * Set once the first page carrying a service phone arrives, so the call button is wired only
	 * once.
	 */
	private boolean phoneLoaded;
	/**
	 * Page size sent with every history request.
	 */
	private int pageSize = 20;

	/**
	 * Each mutator only edits the backing list, so callers must call notifyDataSetChanged
	 * afterwards.
	 */
	class ChatAdapter extends BaseAdapter {
		private List<DeliveryOption> messages = new ArrayList<DeliveryOption>();

		private void clearMessages() {
			messages.clear();
		}
		/**
		 * Throws on an empty list; onItem calls it only after adding a non-empty page.
		 */
		public DeliveryOption getLastMessage() {
			return messages.get(messages.size() - 1);
		}

		/**
		 * Index 0 is drawn as the bottom row, so a just-sent message appears last.
		 */
		public void addMessage(DeliveryOption option){
			messages.add(0, option);
		}
		
		/**
		 * Used for older pages (action 1); entries at the end are drawn at the top.
		 */
		public void appendMessages(ArrayList<DeliveryOption> options) {
			messages.addAll(options);
		}

		public DeliveryOption getFirstMessage() {
			return messages.get(0);
		}

		/**
		 * Used for the first page after a refresh (action 0).
		 */
		public void prependMessages(ArrayList<DeliveryOption> options) {
			messages.addAll(0, options);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// newest messages are kept at the front, so rows are read in reverse
			DeliveryOption option = messages.get(messages.size() - position
					- 1);
			View view;
			ImageView avatarView;
			TextView dateText;
			TextView tipText;

			// Enabled entries use the left layout with a launcher-icon placeholder avatar. A
			// locally sent message has enabled false and uses the right layout with the avatar URL
			// from userInfo.
			if (option.isEnabled()) {
				view = getLayoutInflater().inflate(
						R.layout.feedback_item_left, null);
				avatarView = (ImageView) view.findViewById(R.id.avatar);
				tipText = (TextView) view.findViewById(R.id.feedbk_msg);
				dateText = (TextView) view.findViewById(R.id.feedback_time);
				ImageHelper.getInstance().display("", avatarView,
						R.drawable.ic_launcher);
			} else {
				view = getLayoutInflater().inflate(
						R.layout.feedback_item_right, null);
				avatarView = (ImageView) view.findViewById(R.id.avatar);
				tipText = (TextView) view.findViewById(R.id.feedbk_msg);
				dateText = (TextView) view.findViewById(R.id.feedback_time);
				ImageHelper.getInstance().display(userInfo.getMessage(),
						avatarView, R.drawable.default_avator);
			}
			dateText.setText(TimeFormatter.formatRelative(option.getTime()));
			String tip = option.getRemark();
			// Escaping before linkify keeps markup typed into a message as literal text. Newlines
			// become <br> because fromHtml treats raw newlines as spaces; e.g. a<b> then a newline
			// then hi becomes a&lt;b&gt;<br>hi before parsing.
			tipText.setText(Html.fromHtml(StringUtils.linkify(TextUtils.htmlEncode(tip)).replace("\n", "<br>")));
			// Needed for taps on the generated links to be handled.
			tipText.setMovementMethod(LinkMovementMethod.getInstance());
			return view;
		}
	}
	
	
	/**
	 * Reads the header fields resolved in onCreate, so it must run after them; a blank name or
	 * price hides that view.
	 */
	public void showGoodsInfo(){
		ImageView img = (ImageView)findViewById(R.id.img);
		TextView name = (TextView)findViewById(R.id.name);
		TextView priceView = (TextView)findViewById(R.id.price);
		LinearLayout itemLayout = (LinearLayout)findViewById(R.id.itemLayout);
		
		ImageHelper.getInstance().display(imgUrl, img, R.drawable.default_img);
		name.setText(goodsName);
		priceView.setText(price);
		name.setVisibility(StringUtils.isBlank(goodsName) ? View.GONE : View.VISIBLE);
		priceView.setVisibility(StringUtils.isBlank(price) ? View.GONE : View.VISIBLE);
		
		// Tapping the header opens the item detail screen for goodsId and cityId; the r extra
		// names this screen as the source, and SINGLE_TOP reuses the detail screen if it is
		// already on top.
		itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ShopConsultChatActivity.this, ShopItemDetailActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				it.putExtra("itemId", goodsId);
				it.putExtra("cityId", cityId);
				it.putExtra("r", "shopConsultChat");
				startActivity(it);
			}
		});
	}

	/**
	 * Requests one page: action 0 with id 0 loads the latest page, and action 1 with the oldest id
	 * loads earlier messages. needProgress shows a blocking dialog only for the first load; pull
	 * gestures pass false and rely on the list's own indicators.
	 */
	public void loadChatHistory(final boolean needProgress, int id, final int action) {
		StoreApi.getConsultChat(action, id, pageSize, goodsId + "",
				new Callback<DeliveryGroup>() {

					@Override
					public void onResult(ApiException e) {
						// Failure path: both list indicators stop and the dialog, if shown, is
						// dismissed; the list keeps what it had.
						listView.stopLoadMore();
						listView.stopRefresh();
						if (needProgress) {
							dismissProgress();
						}
					}

					@Override
					public void onFinish() {
						// The dialog shown here is dismissed in onResult or onItem, so both paths
						// check the same flag.
						if (needProgress) {
							showProgress("请稍候...");
						}
					}

					@Override
					public void onItem(int which, DeliveryGroup result) {
						listView.stopLoadMore();
						listView.stopRefresh();
						if (needProgress) {
							dismissProgress();
						}
						// An empty or missing page turns off pull-to-load-more and leaves the list
						// and cursors unchanged.
						if(result == null || (result!=null && (result.getOptions()==null || result.getOptions().size()==0))){
							listView.setPullLoadEnable(false);
							return;
						}
						// The response title carries the service phone; the first non-blank one
						// turns the action text into a call button.
						if(StringUtils.isNotBlank(result.getTitle()) && !phoneLoaded){
							phoneLoaded = true;
							servicePhone = result.getTitle();
							actionText.setText("电话咨询");
							actionText.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent it= new Intent();
									it.setAction(Intent.ACTION_DIAL);
									// ACTION_DIAL opens the dialer without placing the call; a
									// blank number falls back to a fixed one.
									it.setData(Uri.parse(StringUtils.isBlank(servicePhone) ? "tel:4000000000" : "tel:"+servicePhone));
									startActivity(it);
								}
							});
						}
						// Only action 0 is a refresh, so its page goes before the messages already
						// held.
						if (action != 0) {
							adapter.appendMessages(result.getOptions());
						} else {
							adapter.prependMessages(result.getOptions());
						}
						// Cursors are re-read from both list ends after every page; e.g. after a
						// refresh and one load-more, the oldest cursor is the last entry of the
						// second page.
						oldestMessageId = adapter.getLastMessage().getType();
						newestMessageId = adapter.getFirstMessage().getType();
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onRefresh() {
		// Clearing first keeps a refresh from stacking a second copy of the latest page in front
		// of the old one.
		adapter.clearMessages();
		adapter.notifyDataSetChanged();
		loadChatHistory(false, 0, 0);
	}

	@Override
	public void onLoadMore() {
		// Fetches the page before oldestMessageId without a progress dialog.
		loadChatHistory(false, oldestMessageId, 1);

	}
	
	/**
	 * Checks run before any request: network first, then a trimmed, non-blank body of at least
	 * four characters; e.g. "  abc " trims to "abc" (3) and is rejected with a toast.
	 */
	public void sendMessage(){
		if (!isNetworkAvailable()) {
			showToast("请检查网络连接后重试");
			return;
		}
		final String content = inputEdit.getText().toString().trim();
		if (StringUtils.isBlank(content)) {
			showToast("请输入要咨询的内容");
			return;
		}
		if(content.length()<4){
			showToast("这么点字描述不清吧？说的详细点吧");
			return;
		}
		
		// userInfo.getCode() is sent with the question, so userInfo must already be loaded, which
		// onCreate does.
		StoreApi.createConsultation(goodsId, cityId, content, userInfo.getCode(), new Callback<KeyValueResult>() {
			
			@Override
			public void onResult(ApiException e) {
				dismissProgress();
				showToast(e.getMessage());
			}
			
			@Override
			public void onFinish() {
				showProgress("正在发送...");
			}
			
			@Override
			public void onItem(int which, KeyValueResult result) {
				dismissProgress();
				if(result == null){
					showToast("未知错误，请重试");
					return;
				}
				
				// On success the question is added locally as a right-side entry (enabled false),
				// stamped with the current time.
				DeliveryOption option = new DeliveryOption();
				option.setRemark(content);
				option.setCode("text");
				option.setTime(System.currentTimeMillis());
				option.setEnabled(false);
				adapter.addMessage(option);
				adapter.notifyDataSetChanged();
				inputEdit.setText("");
				// getCount() is past the last row, so this scrolls to the end, where the new
				// message is drawn.
				listView.setSelection(adapter.getCount());
			}
		});
		
	}
	
	/**
	 * Load-more starts disabled; only pull-to-refresh is active, with this activity as the
	 * listener.
	 */
	public void initViews(){
		listView = (PullListView)findViewById(R.id.listview);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		inputEdit = (EditText)findViewById(R.id.input);
		sendButton = (Button)findViewById(R.id.send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_chat_layout);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loaded before any row or request needs the user's avatar or code.
		userInfo = SharedPrefs.getUserInfo();
		actionText = (TextView)findViewById(R.id.action);
		initViews();
		Intent it = getIntent();
		cityId = it.getIntExtra("cityId", 0);
		goodsId = it.getIntExtra("goodsId", 0);
		imgUrl = it.getStringExtra("imgUrl");
		goodsName = it.getStringExtra("goodsName");
		price = it.getStringExtra("price");
		// An intent query parameter overrides the extras with its JSON values. optInt and
		// optString give 0 and an empty string for missing keys, and a parse failure leaves the
		// extras in place.
		if(it!=null){
			android.net.Uri uri = it.getData();
			if (uri != null && uri.getQueryParameter("intent") != null) {
				String result = uri
						.getQueryParameter("intent");
				try {
					JSONObject json = new JSONObject(result);
					cityId = json.optInt("cityId");
					goodsId = json
							.optInt("goodsId");
					imgUrl = json
							.optString("imgUrl");
					goodsName = json
							.optString("goodsName");
					price = json
							.optString("price");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		// The header and the first load run only after the ids are final, and the adapter is
		// attached before any data arrives.
		showGoodsInfo();
		listView.setAdapter(adapter);
		loadChatHistory(true, 0, 0);
	}
	

}
