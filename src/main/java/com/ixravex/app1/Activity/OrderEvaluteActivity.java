/*
 * Lets a user write or edit a review of an ordered item, with star ratings, an anonymous flag and
 * photos, and then sends it to the store API. onCreate reads the order parameters from the intent
 * extras or a JSON query parameter, builds the views, and asks the server which rating categories
 * apply; in update mode it also loads the existing comment. Photos come from the camera or the
 * gallery and are saved to local files. On submit, each local photo is uploaded in turn and
 * replaced by its remote URL, and the comment is then created or updated.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.View.ColoredRatingBar;
import com.ixravex.app1.View.MyGridView;
import com.ixravex.app1.model.CartGroupList;
import com.ixravex.app1.model.Choice;
import com.ixravex.app1.model.Filter;
import com.ixravex.app1.model.SearchResult;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.parser.UploadConfig;
import com.ixravex.app1.util.BitmapSaver;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog.ItemClickListener;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.util.UploadHelper;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluteActivity extends BaseActivity implements OnItemClickListener {
	String TAG = "OrderEvaluteActivity";
	private EditText inputEdit;
	private Button confirmButton;
	private String photoPath;
	private ImageView productImage;
	private CheckBox anonymousCheckBox;
	/**
	 * Identifiers sent with the comment: itemId and orderId come from the launch parameters, while
	 * commentId is filled only by loadOrder and is used only by updateComment.
	 */
	private int itemId;
	private int commentId;
	/**
	 * Holds 1 while the anonymous checkbox is checked and 0 otherwise; its listener in initViews
	 * sets it.
	 */
	private int anonymous;
	private int cityId;
	private ArrayList<String> imagePaths = new ArrayList<String>();

	private String orderId;
	private String productName;
	private String imageUrl;

	private LinearLayout descLayout;
	private ColoredRatingBar descRating;
	private TextView descText;
	String desc;

	private LinearLayout shippingLayout;
	private TextView shippingText;
	private ColoredRatingBar shippingRating;

	private LinearLayout serviceLayout;
	private TextView serviceText;
	private ColoredRatingBar serviceRating;

	private LinearLayout specialLayout;
	private TextView specialText;
	private ColoredRatingBar specialRating;

	/**
	 * True when editing an existing comment. It decides between createOrderComment and
	 * updateComment, whether the existing comment is loaded, who controls rating-row visibility,
	 * and whether leaving asks for confirmation.
	 */
	private boolean isUpdate = false;

	private PhotoAdapter photoAdapter;

	/**
	 * Asks for confirmation before removing the photo at the given adapter position.
	 */
	private void deletePhoto(final int position) {
		DialogHelper.showConfirmDialog(OrderEvaluteActivity.this, "删除这张图片?", "确定", new ItemClickListener() {

			@Override
			public void onItemClick(int which) {
				// The last adapter cell is the add button, so only indices below getCount() - 1
				// are real photos. For example, with 3 photos the count is 4, so positions 0 to 2
				// are removed and position 3 is ignored.
				if (photoAdapter.getCount() - 1 > position) {
					photoAdapter.removePhoto(position);
					photoAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Ends the screen after a successful submit. An unchecked result shows a thank-you toast and
	 * sets RESULT_OK; a checked result opens a web page for the order and city instead. The
	 * activity finishes in both cases.
	 */
	private void handleSubmitResult(String text, final Choice result) {
		if (!result.isChecked()) {
			showToast("感谢您的评价");
			setResult(RESULT_OK);
		} else {
			Intent intent = new Intent(this, WebBrowserActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("url", "https://m.store.example/goods/comment_success?orderId=" + orderId + "&cityId=" + cityId);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Sends the comment with the given image list, which should hold only remote URLs by this
	 * point. Ratings come from buildRatingsJson, so only the visible categories are sent.
	 */
	private void submitComment(final ArrayList<String> images) {
		if (!isUpdate) {
			final String text = inputEdit.getText().toString().trim();
			JSONObject ratingsJson = buildRatingsJson();
			StoreApi.createOrderComment(itemId, orderId, cityId, text, ratingsJson, anonymous, images,
					new Callback<Choice>() {

						@Override
						public void onFinish() {
							showProgress("请稍候...");
						}

						@Override
						public void onItem(int statusCode, Choice result) {
							// The reply can arrive after the user has left; in that case it is
							// dropped so no dialog or toast touches a finishing activity.
							if (isFinishing()) {
								return;
							}
							dismissProgress();
							OrderEvaluteActivity.this.handleSubmitResult(text, result);
						}

						@Override
						public void onResult(ApiException exception) {
							if (isFinishing()) {
								return;
							}
							dismissProgress();
							showToast(exception.getMessage());
						}
					});
		} else {
			final String text = inputEdit.getText().toString().trim();
			final JSONObject ratingsJson = buildRatingsJson();
			// In update mode the server comment is addressed by the commentId that loadOrder
			// stored, not by item and order.
			StoreApi.updateComment(commentId, text, ratingsJson, anonymous, images, new Callback<Choice>() {

				@Override
				public void onFinish() {
					showProgress("请稍候...");
				}

				@Override
				public void onItem(int statusCode, Choice result) {
					if (isFinishing()) {
						return;
					}
					dismissProgress();
					OrderEvaluteActivity.this.handleSubmitResult(text, result);
				}

				@Override
				public void onResult(ApiException exception) {
					if (isFinishing()) {
						return;
					}
					dismissProgress();
					showToast(exception.getMessage());
				}
			});
		}
	}

	/**
	 * Fetches the existing comment for this order and fills the form with it; only onCreate calls
	 * it, and only in update mode.
	 */
	private void loadOrder() {
		StoreApi.getOrderComments(orderId, new Callback<CartGroupList>() {

			@Override
			public void onFinish() {
				showProgress("获取订单信息");
			}

			@Override
			public void onItem(int statusCode, CartGroupList result) {
				dismissProgress();
				// A null or empty group list means there is no comment to edit, so the form stays
				// blank.
				if (result.getGroups() == null || result.getGroups().size() == 0) {
					showToast("获取订单失败");
					return;
				} else {
					// The first group is read as a Filter whose fields carry the comment. Level 1
					// means anonymous, name is the text, options are photo URLs, and id is the
					// comment id. pageNo, pageSize, pageTotal and status are the desc, shipping,
					// service and special ratings.
					Filter filter = (Filter) result.getGroups().get(0);
					anonymousCheckBox.setChecked(filter.getLevel() == 1);
					inputEdit.setText(filter.getName());
					if (filter.getOptions() != null && filter.getOptions().size() != 0) {
						photoAdapter.addPhotos(filter.getOptions());
						photoAdapter.notifyDataSetChanged();
					}
					commentId = filter.getId();
					// A zero score means the category was not rated, so its row keeps its current
					// visibility. A non-zero score shows the row with that value.
					if (filter.getPageNo() != 0) {
						descLayout.setVisibility(View.VISIBLE);
						descRating.setRating(filter.getPageNo());
					}
					if (filter.getPageSize() != 0) {
						shippingLayout.setVisibility(View.VISIBLE);
						shippingRating.setRating(filter.getPageSize());
					}
					if (filter.getPageTotal() != 0) {
						serviceLayout.setVisibility(View.VISIBLE);
						serviceRating.setRating(filter.getPageTotal());
					}
					if (filter.getStatus() != 0) {
						specialLayout.setVisibility(View.VISIBLE);
						specialRating.setRating(filter.getStatus());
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
	 * Binds the layout widgets and wires their listeners; it must run before loadOrder or
	 * loadScore, whose callbacks use these fields.
	 */
	private void initViews() {

		descLayout = (LinearLayout) findViewById(R.id.descLayout);
		TextView forms = (TextView) findViewById(R.id.forms);
		forms.setText(desc);
		forms.setVisibility(StringUtils.isBlank(desc) ? View.GONE : View.VISIBLE);
		descRating = (ColoredRatingBar) findViewById(R.id.descRating);
		// Every rating bar starts at 0, which validateRatings treats as not yet rated.
		descRating.setRating(0);
		descText = (TextView) findViewById(R.id.descTv);

		shippingLayout = (LinearLayout) findViewById(R.id.shippingLayout);
		shippingText = (TextView) findViewById(R.id.shippingTv);
		shippingRating = (ColoredRatingBar) findViewById(R.id.shippingRating);
		shippingRating.setRating(0);

		serviceLayout = (LinearLayout) findViewById(R.id.serviceLayout);
		serviceText = (TextView) findViewById(R.id.serviceTv);
		serviceRating = (ColoredRatingBar) findViewById(R.id.serviceRating);
		serviceRating.setRating(0);

		specialLayout = (LinearLayout) findViewById(R.id.specialLayout);
		specialText = (TextView) findViewById(R.id.specialTv);
		specialRating = (ColoredRatingBar) findViewById(R.id.specialRating);
		specialRating.setRating(0);
		
		final TextView numView = (TextView) findViewById(R.id.num);
		numView.setText("200");

		inputEdit = (EditText) findViewById(R.id.input);
		inputEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 剩余可输入字数
				String inputSize = inputEdit.getText().toString();
				// The counter shows 200 minus the current length. For example, 35 typed characters
				// display 165, and more than 200 characters give a negative number.
				numView.setText(200 - inputSize.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		confirmButton = (Button) findViewById(R.id.confirm);
		anonymousCheckBox = (CheckBox) findViewById(R.id.checkbox);
		productImage = (ImageView) findViewById(R.id.img);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		((TextView) findViewById(R.id.name)).setText(productName);

		// The adapter's photo list is also the list that onSubmit and the upload callback edit in
		// place.
		photoAdapter = new PhotoAdapter();
		MyGridView gridView = (MyGridView) findViewById(R.id.gv);
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(this);
		anonymousCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				anonymous = isChecked ? 1 : 0;
			}
		});
		// Shows the product image from the launch parameters, with a default drawable as the
		// placeholder.
		ImageHelper.getInstance().display(imageUrl, productImage, R.drawable.default_img);
	}

	/**
	 * Passes only when every visible rating row has a non-zero score; hidden rows are not checked.
	 */
	private boolean validateRatings() {
		if (descLayout.getVisibility() == View.VISIBLE && descRating.getRating() == 0) {
			return false;
		} else if (specialLayout.getVisibility() == View.VISIBLE && specialRating.getRating() == 0) {
			return false;
		} else if (serviceLayout.getVisibility() == View.VISIBLE && serviceRating.getRating() == 0) {
			return false;
		} else if (shippingLayout.getVisibility() == View.VISIBLE && shippingRating.getRating() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Offers camera or gallery. The camera uses request code 1 and the gallery uses request code
	 * 0; onActivityResult relies on these codes.
	 */
	private void showPhotoPicker() {
		DialogHelper.showListDialog(OrderEvaluteActivity.this, "", new String[] { "拍照", "相册照片" }, new int[] {-1, -2}, new ItemClickListener() {

			@Override
			public void onItemClick(int which) {
				Intent intent;
				switch (which) {
				case 0:
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// photoPath first holds the folder, which is created if missing, and then
					// becomes the full path of a timestamp-named JPEG. The camera writes there,
					// and onActivityResult reads it back for request code 1.
					photoPath = Environment.getExternalStorageDirectory().toString() + "/365Gift/images";
					String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
					File file = new File(photoPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					file = new File(photoPath, fileName);
					photoPath = photoPath + "/" + fileName;
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					OrderEvaluteActivity.this.startActivityForResult(intent, 1);
					break;
				case 1:
					intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					OrderEvaluteActivity.this.startActivityForResult(intent, 0);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Grid adapter showing the chosen photos plus one trailing add-photo cell. Entries are either
	 * local file paths or http URLs.
	 */
	class PhotoAdapter extends BaseAdapter {

		private ArrayList<String> photos = new ArrayList<String>();

		public PhotoAdapter() {
		}

		/**
		 * Returns the live list, not a copy, so callers that change it also change what the grid
		 * shows.
		 */
		public ArrayList<String> getPhotos() {
			return photos;
		}

		public void removePhoto(int position) {
			photos.remove(position);
		}

		public void addPhoto(String photo) {
			photos.add(photo);
		}

		public void addPhotos(ArrayList<String> photos) {
			this.photos.addAll(photos);
		}

		@Override
		public int getCount() {
			// 末尾多出一项作为添加图片的按钮
			return photos.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (position < photos.size()) {
				return photos.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new cell on every call. The cell at index photos.size() is the add button; a
		 * local path is decoded as a sampled bitmap bounded by 100 by 100, and an http URL is
		 * loaded through ImageHelper.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.bless_item, null);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			iv.setScaleType(ScaleType.FIT_XY);
			if (position == photos.size()) {
				iv.setBackgroundResource(R.drawable.evalute_addpic);
			} else {
				String photo = photos.get(position);
				// Entries not starting with "http" are treated as local file paths.
				if (!photo.startsWith("http")) {
					iv.setImageBitmap(BitmapSaver.decodeSampled(photo, 100, 100));
				} else {
					ImageHelper.getInstance().display(photo, iv, R.drawable.beg_bless_add, 100, 100);
				}
			}
			return convertView;
		}
	}

	/**
	 * Checks that there is text and that every visible category is rated, then starts the upload
	 * chain or submits directly when nothing needs uploading.
	 */
	private void onSubmit() {
		String text = inputEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			showToast("还是说点什么吧");
			inputEdit.requestFocus();
			return;
		} else if (!validateRatings()) {
			showToast("您还有未评分的项目");
			return;
		}
		// imagePaths now refers to the adapter's list, so URLs written back during upload also
		// replace the local paths in the grid.
		imagePaths = photoAdapter.getPhotos();
		showProgress("请稍后....");
		if (imagePaths.size() == 0) {
			submitComment(imagePaths);
		} else {
			if (!imagePaths.get(0).startsWith("http")) {
				firstImagePath = imagePaths.get(0);
			}
			ImageUploadCallback callback = new ImageUploadCallback();
			// Uploads only the first local entry here; ImageUploadCallback continues with the next
			// one after each success. When every entry is already a URL, the loop ends and the
			// comment is submitted at once.
			for (int i = 0; i < imagePaths.size(); i++) {
				String imagePath = imagePaths.get(i);
				if (!imagePath.startsWith("http")) {
					callback.setPosition(i);
					UploadHelper.uploadImage(OrderEvaluteActivity.this, 3, imagePaths.get(i), callback);
					return;
				}
			}
			submitComment(imagePaths);
		}
	}

	/**
	 * Drives the upload chain one image at a time. position is the index of the image currently
	 * being uploaded, and the same callback instance is reused for each later upload.
	 */
	public class ImageUploadCallback implements Callback<UploadConfig> {
		private int position;

		@Override
		public void onFinish() {
			// Progress is one-based. For example, position 2 displays upload number 3.
			showProgress("上传第 " + (position + 1) + "张..");
		}

		public void setPosition(int position) {
			this.position = position;
		}

		/**
		 * On success, deletes the local file, stores the remote URL in its slot, and then uploads
		 * the next local entry after position. Once none remain, it submits the whole list.
		 */
		@Override
		public void onItem(int statusCode, UploadConfig result) {
			File oldFile = new File(imagePaths.get(position));
			if (oldFile.exists()) {
				oldFile.delete();
			}
			imagePaths.set(position, result.buildUrl());
			// Searching from position + 1 means a slot is never uploaded twice. Entries already
			// holding URLs, such as those loaded in update mode, are skipped.
			for (int i = position + 1; i < imagePaths.size(); i++) {
				String imagePath = imagePaths.get(i);
				if (!imagePath.startsWith("http")) {
					setPosition(i);
					UploadHelper.uploadImage(OrderEvaluteActivity.this, 3, imagePaths.get(i), this);
					return;
				}
			}
			submitComment(imagePaths);
		}

		/**
		 * A failed upload stops the chain and shows the error. Slots uploaded earlier keep their
		 * URLs, so the next submit skips them.
		 */
		@Override
		public void onResult(ApiException exception) {
			dismissProgress();
			showToast(exception.getMessage());
		}
	}

	private String firstImagePath;

	public String getPathFromUri(Uri uri) {
		String uriString = uri.toString();
		if (uriString.startsWith("file://")) {
			return Uri.decode(uriString.substring(7));
		} else {
			Cursor cursor = this.managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			} else {
				// When the query returns no cursor, the result is an empty string rather than
				// null.
				return "";
			}
		}
	}

	/**
	 * Fetches the comment form for this item and order. Its total is the reward score, and its
	 * filters supply the rating category labels.
	 */
	public void loadScore() {
		StoreApi.getCommentForm(itemId + "", orderId, new Callback<SearchResult>() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onItem(int statusCode, SearchResult result) {
				// The header showing the reward is hidden when there is no result or the score is
				// 0.
				if (result == null || result.getTotal() == 0) {
					findViewById(R.id.orderHeadLayout).setVisibility(View.GONE);
				} else {
					findViewById(R.id.orderHeadLayout).setVisibility(View.VISIBLE);
				}
				if (result == null) {
					return;
				}
				int score = result.getTotal();
				TextView scoreView = (TextView) findViewById(R.id.score);
				// The score is wrapped in a font tag so that only the number appears in the accent
				// color.
				scoreView.setText(Html.fromHtml("评价即可获得" + "<font color = \"#ff7e00\">" + score + "</font>积分"));

				TextView desc = (TextView) findViewById(R.id.scoreDesc);
				desc.setText(result.getKeyword());
				desc.setVisibility(!StringUtils.isBlank(result.getKeyword()) ? View.VISIBLE : View.GONE);

				showScoreInfo(result);

			}

			@Override
			public void onResult(ApiException exception) {
			}
		});
	}

	/**
	 * Sets each category label that the server supplied. In create mode it also shows exactly the
	 * categories that have a non-blank label and hides the rest.
	 */
	public void showScoreInfo(SearchResult result) {
		if (result == null || result.getFilters() == null || result.getFilters().size() == 0) {
			return;
		}
		HashMap<String, String> filters = result.getFilters();
		String special = filters.get("special");
		String desc = filters.get("desc");
		String shipping = filters.get("shipping");
		String service = filters.get("service");

		if (StringUtils.isNotBlank(special)) {
			specialText.setText(special);
		}
		if (StringUtils.isNotBlank(desc)) {
			descText.setText(desc);
		}
		if (StringUtils.isNotBlank(shipping)) {
			shippingText.setText(shipping);
		}
		if (StringUtils.isNotBlank(service)) {
			serviceText.setText(service);
		}
		// In update mode the row visibility is left to loadOrder, which shows only the categories
		// that hold stored scores.
		if (isUpdate) {
			return;
		}
		specialLayout.setVisibility(StringUtils.isBlank(special) ? View.GONE : View.VISIBLE);
		descLayout.setVisibility(StringUtils.isBlank(desc) ? View.GONE : View.VISIBLE);
		shippingLayout.setVisibility(StringUtils.isBlank(shipping) ? View.GONE : View.VISIBLE);
		serviceLayout.setVisibility(StringUtils.isBlank(service) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Saves a copy of sourcePath to targetPath on a background thread through BitmapSaver, then
	 * adds the returned path to the grid on the main thread.
	 */
	public void uploadImage(final String sourcePath, final String targetPath) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return compressImage(params);
			}

			@Override
			protected void onPreExecute() {
			}

			protected void onPostExecute(String result) {
				onCompressed(result);
			}

			protected String compressImage(Void... params) {
				String finalPath = BitmapSaver.save(sourcePath, targetPath);
				return finalPath;
			}

			protected void onCompressed(String result) {
				// A blank result from BitmapSaver.save adds nothing, so a failed save leaves the
				// grid unchanged.
				if (!StringUtils.isBlank(result)) {
					photoAdapter.addPhoto(result);
					photoAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	private HashMap<String, ColoredRatingBar> ratingMap = new HashMap<String, ColoredRatingBar>();

	/**
	 * Builds the ratings payload keyed desc, special, service and shipping, with one entry for
	 * each visible row. A JSONException is logged, and the entries added before it are kept.
	 */
	public JSONObject buildRatingsJson() {
		JSONObject obj = new JSONObject();
		try {
			if (descLayout.getVisibility() == View.VISIBLE) {
				obj.put("desc", descRating.getRating());
			}
			if (specialLayout.getVisibility() == View.VISIBLE) {
				obj.put("special", specialRating.getRating());
			}
			if (serviceLayout.getVisibility() == View.VISIBLE) {
				obj.put("service", serviceRating.getRating());
			}
			if (shippingLayout.getVisibility() == View.VISIBLE) {
				obj.put("shipping", shippingRating.getRating());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private ColoredRatingBar.OnRatingBarChangeListener ratingListener = new ColoredRatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromUser) {
			if (rating < 1) {
				ratingBar.setRating(1);
			}
		}
	};

	/**
	 * In update mode leaving is immediate. Otherwise a two-button dialog appears, where only the
	 * leave button finishes the activity and the continue button has no listener.
	 */
	public void confirmExit() {
		if (isUpdate) {
			finish();
		} else {
			DialogHelper.showTwoButtonDialog(this, "评价尚未完成，您确定要离开？", "确认离开", new ItemClickListener() {
				@Override
				public void onItemClick(int which) {
					finish();
				}
			}, "继续评价", null);
		}
	}

	/**
	 * Handles camera and gallery results; cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String uploadImagePath;
			switch (requestCode) {
			// Gallery pick: the chosen Uri is resolved to a path and saved as a copy under a new
			// timestamp-named file in the images folder, which is created first if needed.
			case 0:
				String uploadImageFolder = Environment.getExternalStorageDirectory().toString() + "/365Gift/images";
				String uploadImageFile = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
				uploadImagePath = uploadImageFolder + "/" + uploadImageFile;
				File folder = new File(uploadImageFolder);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				String newPath = getPathFromUri(data.getData());
				uploadImage(newPath, uploadImagePath);
				break;
			// Camera capture: the photo the camera wrote to photoPath is saved as a copy under a
			// fresh timestamp-named path.
			case 1:
				String path = Environment.getExternalStorageDirectory().toString() + "/365Gift/images";
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
				String p = path + "/" + fileName;
				uploadImage(photoPath, p);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * Reads the launch parameters, builds the views, and starts the server loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_evalute);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			cityId = intent.getIntExtra("cityId", 0);
			orderId = intent.getStringExtra("orderId");
			itemId = intent.getIntExtra("itemId", 0);
			productName = intent.getStringExtra("name");
			imageUrl = intent.getStringExtra("image");
			desc = intent.getStringExtra("desc");
			isUpdate = intent.getBooleanExtra("update", false);
		}
		// A data Uri carrying an "intent" query parameter holds URL-encoded JSON, and its fields
		// override the extras. If decoding or parsing fails, the exception is logged and the
		// values read from the extras stay.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String intentString = uri.getQueryParameter("intent");
			String json;
			try {
				json = URLDecoder.decode(intentString, "utf-8");
				JSONObject object = new JSONObject(json);
				cityId = object.optInt("cityId");
				orderId = object.optString("orderId");
				itemId = object.optInt("itemId");
				productName = object.optString("name");
				desc = object.optString("desc");
				imageUrl = object.optString("image");
				// In the JSON form the update flag is the number 1, not a boolean.
				isUpdate = object.optInt("update") == 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Both an item id and an order id are required, because every server call uses them.
		if (itemId == 0 || TextUtils.isEmpty(orderId)) {
			showToast("请求参数错误");
			finish();
		}
		initViews();
		// 是否修改评价
		if (isUpdate) {
			// Both requests run without waiting for each other; the update-mode row visibility
			// holds whichever one replies first.
			loadOrder();
		}
		loadScore();
	}

	/**
	 * The trailing add cell opens the photo picker, and any other cell asks to delete that photo.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == photoAdapter.getCount() - 1) {
			// 增加上传图片
			showPhotoPicker();
		} else {
			// 删除图片
			deletePhoto(position);
		}
	}
	

	/**
	 * Page-tracking calls keyed by TAG end on pause and start on resume.
	 */
	@Override
	public void onPause() {	
		super.onPause();
		com.analytics.agent.Analytics.onPageEnd(TAG);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		com.analytics.agent.Analytics.onPageStart(TAG);
	}

}
