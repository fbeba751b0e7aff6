/*
 * Lets the user edit a product filter passed in through the intent, then returns the edited
 * ProductFilter as the activity result. The main list shows one row per FilterSet. Tapping a row
 * opens a full-screen popup of that group's FilterValue options, and groups that have a selected
 * item also get a custom min/max range row. A header row opens a region picker (province, city,
 * district) built from address data fetched through StoreApi or parsed from a cached or bundled
 * JSON, and changing the region reloads the filter groups from the server. The popupWindow field
 * is shared by the option popup and the region picker, and the handlers all edit the filter field
 * before confirm sends it back.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.Adapter.FilterCityAdapter;
import com.ixravex.app1.View.MyListView;
import com.ixravex.app1.View.TagView;
import com.ixravex.app1.model.Attribute;
import com.ixravex.app1.model.Category;
import com.ixravex.app1.model.CategoryGroup;
import com.ixravex.app1.model.FilterSet;
import com.ixravex.app1.model.FilterValue;
import com.ixravex.app1.model.ProductFilter;
import com.ixravex.app1.model.Province2;
import com.ixravex.app1.model.ToggleState;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.RegionParser2;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.AssetReader;
import com.ixravex.app1.util.SharedPrefs;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class FilterMenuActivity extends BaseActivity {

	/**
	 * Holds whichever popup is open, either the option menu or the region picker; each opener
	 * overwrites it, and closeMenu checks it before finishing.
	 */
	PopupWindow popupWindow;
	MyListView listView;
	TextView cityNameView;
	/**
	 * Current filter state, first read from the "data" extra and replaced after each server
	 * reload; confirm returns this object.
	 */
	ProductFilter filter;
	private TagView tagView;
	private View tagLayout;
	/**
	 * Category key from the "cate" extra, sent with each filter reload.
	 */
	private String cate;

	/**
	 * Binds one row per FilterSet in the main list; it keeps the list it was given, so
	 * replaceGroup edits that list in place.
	 */
	class GroupListAdapter extends BaseAdapter {

		ArrayList<FilterSet> groups;

		public GroupListAdapter(ArrayList<FilterSet> groups) {
			this.groups = groups;
		}

		/**
		 * Swaps the given group in at every index whose subtitle matches, then redraws; a null or
		 * empty list, or a null group, does nothing. The cancel button passes the copy taken when
		 * the popup opened, which undoes the edits made in the popup.
		 */
		public void replaceGroup(FilterSet group) {
			if (groups == null || groups.size() == 0 || group == null) {
				return;
			}
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).getSubtitle().equals(group.getSubtitle())) {
					groups.set(i, group);
				}
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int i) {
			return groups.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			FilterSet group = groups.get(i);
			GroupViewHolder holder;
			if (view == null) {
				holder = new GroupViewHolder();
				view = getLayoutInflater().inflate(R.layout.filter_item, null);
				holder.nameView = (TextView) view.findViewById(R.id.name);
				holder.hintView = (TextView) view.findViewById(R.id.hint);
				holder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
				view.setTag(holder);
			} else {
				holder = (GroupViewHolder) view.getTag();
			}

			holder.nameView.setText(group.getSubtitle());
			// A new listener on each bind keeps the click tied to the group now shown, since
			// recycled row views move between groups.
			holder.itemLayout.setOnClickListener(new GroupClickListener(group, this));

			// The hint is grey when the group's label is "全部" and red otherwise, so rows with an
			// active choice stand out.
			String displayName = group.getSelectedLabel();
			holder.hintView.setText(displayName);
			holder.hintView.setTextColor(
					getResources().getColor(displayName.equals("全部") ? R.color.grey : R.color.red));

			return view;
		}

		class GroupViewHolder {
			TextView nameView;
			TextView hintView;
			LinearLayout itemLayout;
		}

		class GroupClickListener implements View.OnClickListener {

			FilterSet group;
			GroupListAdapter adapter;

			public GroupClickListener(FilterSet group, GroupListAdapter adapter) {
				this.group = group;
				this.adapter = adapter;
			}

			@Override
			public void onClick(View view) {
				showSecondMenu(group, adapter);
			}
		}
	}

	/**
	 * Opens the option popup for one group. The group is edited in place while the popup is open;
	 * cancel swaps back the copy taken here, while OK and the back key go through applyPriceRange.
	 * The range footer is prefilled from the selected item's rangeStart and rangeEnd wherever they
	 * are not -1.
	 */
	private void showSecondMenu(FilterSet group, GroupListAdapter adapter) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		// Snapshot taken before any edits, so cancel can restore the group through replaceGroup.
		final FilterSet copy = group.copy();

		View view = getLayoutInflater().inflate(R.layout.layout_filter_menu_pop, null);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(group.getSubtitle());

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.FilterMenuAnimation);
		// Focusable so the popup's view receives the back key through BackKeyListener instead of
		// the activity.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setBackgroundDrawable(new PaintDrawable());

		view.setFocusableInTouchMode(true);
		// Same layout as an option row, with its name hidden and the min/max editor shown, so it
		// serves as the custom range row.
		final View footerView = getLayoutInflater().inflate(R.layout.layout_filter_second_item, null);
		// Back runs the same check as OK and consumes the key, so an invalid range keeps the popup
		// open.
		view.setOnKeyListener(new BackKeyListener(adapter, group, footerView));

		view.findViewById(R.id.cancel).setOnClickListener(new SecondItemClickListener(copy, adapter));

		ListView listView = (ListView) view.findViewById(R.id.list);
		footerView.findViewById(R.id.name).setVisibility(View.GONE);
		footerView.findViewById(R.id.diyLayout).setVisibility(View.VISIBLE);
		final EditText smallEdit = (EditText) footerView.findViewById(R.id.smallEt);
		final EditText bigEdit = (EditText) footerView.findViewById(R.id.bigEt);
		final ImageView checkIcon = (ImageView) footerView.findViewById(R.id.check);
		view.findViewById(R.id.okBtn).setOnClickListener(new ConfirmListener(adapter, group, footerView));

		if (group.getSelectedItem() != null) {
			if (group.getSelectedItem().getRangeStart() != -1) {// 如果不是第一次进入自定义页面，则从数据里面读取刚才设置的数据
				smallEdit.setText(group.getSelectedItem().getRangeStart() + "");
			}
			if (group.getSelectedItem().getRangeEnd() != -1) {
				bigEdit.setText(group.getSelectedItem().getRangeEnd() + "");
			}
			// 如果没有数据，则设为未选中
			if (group.getSelectedItem().getRangeStart() == -1 && group.getSelectedItem().getRangeEnd() == -1) {
				group.getSelectedItem().setAvailable(false);
			}
			checkIcon.setVisibility(group.getSelectedItem().isAvailable() ? View.VISIBLE : View.GONE);
			listView.addFooterView(footerView);
			// The footer's check icon is handed to the adapter so that picking a normal option can
			// hide it.
			final OptionListAdapter adapter2 = new OptionListAdapter(group, checkIcon);
			listView.setAdapter(adapter2);

			footerView.setOnClickListener(new FooterClickListener(checkIcon, adapter2, group.getSelectedItem()));

			// Touching either box selects the custom range row, just as tapping the row does.
			smallEdit.setOnTouchListener(new FooterTouchListener(checkIcon, adapter2, group.getSelectedItem()));
			bigEdit.setOnTouchListener(new FooterTouchListener(checkIcon, adapter2, group.getSelectedItem()));

		} else { // 此处列表没有追加
			listView.setAdapter(new OptionListAdapter(group, null));
		}

	}

	/**
	 * OK button handler; the view it keeps is the footer, where the min/max boxes are looked up.
	 */
	class ConfirmListener implements View.OnClickListener {
		GroupListAdapter adapter;
		FilterSet group;
		View view;

		public ConfirmListener(GroupListAdapter adapter, FilterSet group, View view) {
			this.adapter = adapter;
			this.group = group;
			this.view = view;
		}

		@Override
		public void onClick(View view) {
			applyPriceRange(adapter, group, this.view);
		}
	}

	/**
	 * Commits the popup and closes it. The two boxes are read and checked only when the group's
	 * selected item is available; when a check fails, a toast is shown and the popup stays open.
	 */
	private void applyPriceRange(GroupListAdapter adapter, FilterSet group, View view) {
		if (group.getSelectedItem() != null && group.getSelectedItem().isAvailable()) {// 必须是选择的情况下才需要判断、设置
			EditText smallEdit = (EditText) view.findViewById(R.id.smallEt);
			EditText bigEdit = (EditText) view.findViewById(R.id.bigEt);
			int min = 0;
			int max = 0;
			// Parsing stops at the first failure, so a blank min leaves both values at 0 even if
			// max is filled. Min "" with max "500" gives 0 and 0 and the no-range toast; min "100"
			// with max "" gives 100 and 0 and the max-below-min toast.
			try {
				min = Integer.valueOf(smallEdit.getText().toString());
				max = Integer.valueOf(bigEdit.getText().toString());
			} catch (Exception e) {
			}

			if (min == 0 && max == 0) {
				showToast("您还未输入价格区间哦~");
				return;
			} else {
				if (max < min) {
					showToast("最大值比最小值小");
					return;
				}
			}
			// Stored on the selected item, which showSecondMenu reads to prefill the boxes next
			// time.
			group.getSelectedItem().setRangeStart(min);
			group.getSelectedItem().setRangeEnd(max);
		}

		// Redraws the main list so the row hint reflects the edits made in the popup.
		adapter.notifyDataSetChanged();
		popupWindow.dismiss();
	}

	class SecondItemClickListener implements View.OnClickListener {
		FilterSet group;
		GroupListAdapter adapter;

		/**
		 * Cancel handler; it holds the copy, not the live group.
		 */
		public SecondItemClickListener(FilterSet copy, GroupListAdapter adapter) {
			this.group = copy;
			this.adapter = adapter;
		}

		@Override
		public void onClick(View view) {
			adapter.replaceGroup(group);
			popupWindow.dismiss();
		}
	}

	class BackKeyListener implements View.OnKeyListener {
		GroupListAdapter adapter;
		FilterSet group;
		View view;

		public BackKeyListener(GroupListAdapter adapter, FilterSet group, View view) {
			this.adapter = adapter;
			this.group = group;
			this.view = view;
		}

		@Override
		public boolean onKey(View view, int i, KeyEvent keyEvent) {
			// Any back key event is consumed here and sent down the same path as OK.
			if (i == KeyEvent.KEYCODE_BACK) {
				applyPriceRange(adapter, group, this.view);
				return true;
			}
			return false;
		}
	}

	class FooterClickListener implements View.OnClickListener {
		ImageView checkView;
		OptionListAdapter adapter;
		FilterValue option;

		public FooterClickListener(ImageView checkView, OptionListAdapter adapter, FilterValue option) {
			this.checkView = checkView;
			this.adapter = adapter;
			this.option = option;
		}

		@Override
		public void onClick(View v) {
			Log.e("filterMenu", "footerView");
			// Selecting the range row by tap goes through the same path as touching its boxes.
			applyFooterChoice(checkView, adapter, option);
		}
	}

	class FooterTouchListener implements View.OnTouchListener {
		ImageView checkView;
		OptionListAdapter adapter;
		FilterValue option;

		public FooterTouchListener(ImageView checkView, OptionListAdapter adapter, FilterValue option) {
			this.checkView = checkView;
			this.adapter = adapter;
			this.option = option;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			applyFooterChoice(checkView, adapter, option);
			// Returning false lets the edit box still handle the touch and take focus after the
			// footer is selected.
			return false;
		}
	}

	/**
	 * Marks the custom range as the chosen option by clearing each listed option, showing the
	 * footer check and marking the footer's FilterValue available. Exceptions are printed and
	 * dropped.
	 */
	private void applyFooterChoice(ImageView checkView, OptionListAdapter adapter, FilterValue option) {
		try {
			adapter.clearSelections();
			checkView.setVisibility(View.VISIBLE);
			option.setAvailable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lists a group's FilterValues in the popup; checkIcon is the footer's check, or null when
	 * there is no footer.
	 */
	class OptionListAdapter extends BaseAdapter {

		FilterSet group;
		ImageView checkIcon;

		public OptionListAdapter(FilterSet group, ImageView checkIcon) {
			this.group = group;
			this.checkIcon = checkIcon;
		}

		/**
		 * Unmarks every option in the group and redraws; a null group or item list does nothing.
		 */
		public void clearSelections() {
			if (group == null || group.getItems() == null) {
				return;
			}
			for (FilterValue option : group.getItems()) {
				option.setAvailable(false);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return group.getItems().size();
		}

		@Override
		public Object getItem(int i) {
			return group.getItems().get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			OptionViewHolder holder;
			if (view == null) {
				holder = new OptionViewHolder();
				view = getLayoutInflater().inflate(R.layout.layout_filter_second_item, null);
				holder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
				holder.checkView = (ImageView) view.findViewById(R.id.check);
				holder.nameView = (TextView) view.findViewById(R.id.name);
				holder.diyLayout = (LinearLayout) view.findViewById(R.id.diyLayout);
				holder.smallEdit = (EditText) view.findViewById(R.id.smallEt);
				holder.bigEdit = (EditText) view.findViewById(R.id.bigEt);
				view.setTag(holder);
			} else {
				holder = (OptionViewHolder) view.getTag();
			}
			final FilterValue option = group.getItems().get(i);

			// Rows reuse the footer layout, so the range editor is hidden and the name shown on
			// each bind.
			holder.diyLayout.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(option.getLabel());

			holder.checkView.setVisibility(option.isAvailable() ? View.VISIBLE : View.GONE);
			holder.itemLayout.setOnClickListener(new OptionClickListener(option, group, this, checkIcon));

			return view;
		}

		class OptionViewHolder {
			TextView nameView;
			ImageView checkView;
			LinearLayout itemLayout;
			LinearLayout diyLayout;
			EditText smallEdit;
			EditText bigEdit;
		}

		class OptionClickListener implements View.OnClickListener {

			FilterValue option;
			FilterSet group;
			OptionListAdapter adapter;
			ImageView checkView;

			public OptionClickListener(FilterValue option, FilterSet group, OptionListAdapter adapter,
					ImageView checkView) {
				this.option = option;
				this.group = group;
				this.adapter = adapter;
				this.checkView = checkView;
			}

			@Override
			public void onClick(View view) {
				// For the all option, selecting it goes through selectByName("全部"), and tapping it
				// while it is selected only unmarks it.
				if (option.isAllOption()) {
					if (!option.isAvailable()) {
						group.selectByName("全部");
					} else {
						option.setAvailable(false);
					}
				} else {
					// Selecting a normal option hides the custom range check. Multi groups clear
					// the all option and then add this one; single groups unmark the current
					// selected item and select by label, so one option stays marked. Tapping an
					// option that is already selected unmarks it.
					if (!option.isAvailable()) {
						if (checkView != null) {
							checkView.setVisibility(View.GONE);
						}
						if (group.isMulti()) {// 多选
							group.setAllChecked(false);// 去掉全部选择
							option.setAvailable(true);// 设置为选择
						} else {
							if (group.getSelectedItem() != null) {
								group.getSelectedItem().setAvailable(false);
							}
							group.selectByName(option.getLabel());
						}
					} else {
						option.setAvailable(false);
					}
				}
				// Only this popup list is redrawn; the main list refreshes when applyPriceRange
				// runs.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reloads the filter groups for the category and the given region id, which is a city id from
	 * OK or a district id from applyDistrict. The new filter replaces the current one, but the
	 * region fields are copied over first so the chosen region stays.
	 */
	private void loadFilterData(int chooseId) {
		StoreApi.getFilters(cate, chooseId, new Callback<ProductFilter>() {
			@Override
			public void onFinish() {
				// Shows the default progress indicator, which onItem and onResult dismiss.
				showDefaultProgress();
			}

			@Override
			public void onItem(int i, ProductFilter productFilter) {
				// Results that arrive after the activity has started finishing are dropped.
				if (isFinishing()) {
					return;
				}

				dismissProgress();

				if (productFilter == null) {
					showToast("服务器异常");
					return;
				}

				// The six region fields come from the old filter, so the reloaded filter keeps the
				// region picked in the header.
				productFilter.setGroupIndex(filter.getGroupIndex());
				productFilter.setSecondary(filter.getSecondary());
				productFilter.setTertiary(filter.getTertiary());
				productFilter.setChosenIndex(filter.getChosenIndex());

				productFilter.setPrimary(filter.getPrimary());
				productFilter.setSortIndex(filter.getSortIndex());

				filter = productFilter;
				// A new adapter replaces the old one, so popups opened afterwards edit the
				// reloaded groups.
				listView.setAdapter(new GroupListAdapter(filter.getItems()));

				// The tag strip shows only when the selected item has at least one value; the tags
				// take the value names, the selected names and the multi flag.
				if (filter.getSelectedItem() != null && filter.getSelectedItem().getItems() != null && tagView != null
						&& filter.getSelectedItem().getItems().size() != 0) {
					tagView.setTags(filter.getSelectedItem().getItemNames(), filter.getSelectedItem().getSelectedNames(),
							filter.getSelectedItem().isMulti());
					tagView.setVisibility(View.VISIBLE);
					tagLayout.setVisibility(View.VISIBLE);
				} else {
					tagView.setVisibility(View.GONE);
					tagLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResult(ApiException e) {
				if (isFinishing()) {
					return;
				}

				dismissProgress();
				showToast(e.getMessage());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_filter_menu);
		cate = getIntent().getStringExtra("cate");

		// Top cancel closes an open popup, or otherwise leaves without setting a result.
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeMenu();
			}
		});
		findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clear calls filter.clearSelections, then rebuilds the list and the tags from
				// that state.
				if (filter == null || filter.getItems() == null)
					return;
				filter.clearSelections();
				listView.setAdapter(new GroupListAdapter(filter.getItems()));
				if (filter.getSelectedItem() != null && filter.getSelectedItem().getItems() != null && tagView != null)
					tagView.setTags(filter.getSelectedItem().getItemNames(), filter.getSelectedItem().getSelectedNames(),
							filter.getSelectedItem().isMulti());
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag strip's picks are written back first: each value of the selected item is
				// marked available exactly when its label is among the selected tags. Any
				// exception here is ignored, and the filter is still returned.
				try {
					if (filter.getSelectedItem() != null && filter.getSelectedItem().getItems() != null
							&& filter.getSelectedItem().getItems().size() != 0) {
						ArrayList<String> selected = tagView.getSelected();
						for (FilterValue f : filter.getSelectedItem().getItems()) {
							f.setAvailable(selected.contains(f.getLabel()));
						}
					}
				} catch (Exception e) {
				}
				// The edited filter goes back to the caller under "data" with RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("data", filter);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, R.anim.anim_right_out);
			}
		});

		// Header holding the region row and the tag strip; it is added to the list further down.
		View header = getLayoutInflater().inflate(R.layout.layout_filter_header, null);
		tagView = (TagView) header.findViewById(R.id.tag);
		tagLayout = header.findViewById(R.id.tagLayout);

		header.findViewById(R.id.chooseCityLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first tap fetches the region data; later taps reuse it.
				if (addressData == null) {
					loadAddresses();
				} else {
					showCityPicker();
				}
			}
		});

		cityNameView = (TextView) header.findViewById(R.id.chooseCityName);
		listView = (MyListView) findViewById(R.id.list);

		filter = (ProductFilter) getIntent().getSerializableExtra("data");
		// Without a filter the screen gets no header and no adapter, and only the toast is shown.
		if (filter == null) {
			showToast("数据异常");
			return;
		}
		String cityName = filter.getDisplayName();
		if (StringUtils.isBlank(cityName)) {
			cityName = "全部";
		}
		cityNameView.setText(cityName);
		if (filter.getSelectedItem() != null && filter.getSelectedItem().getItems() != null && tagView != null
				&& filter.getSelectedItem().getItems().size() != 0) {
			tagView.setTags(filter.getSelectedItem().getItemNames(), filter.getSelectedItem().getSelectedNames(),
					filter.getSelectedItem().isMulti());
			tagView.setVisibility(View.VISIBLE);
			header.findViewById(R.id.tagLayout).setVisibility(View.VISIBLE);
		} else {
			tagView.setVisibility(View.GONE);
			header.findViewById(R.id.tagLayout).setVisibility(View.GONE);
		}
		// The header is added before the adapter is set, which older platform versions require.
		listView.addHeaderView(header);
		listView.setAdapter(new GroupListAdapter(filter.getItems()));
	}

	/**
	 * Region tree for the picker, loaded lazily by the request callback or initAddressData; it
	 * stays null until then.
	 */
	private CategoryGroup addressData;

	/**
	 * Opens the region picker. Choices collect in a LocationSelection seeded from the filter and
	 * reach the filter only on OK or a district tap. The ToggleState is switched on when a chosen
	 * id differs from the one held before, and only then is the filter list reloaded.
	 */
	private void showCityPicker() {
		if (addressData == null)
			return;

		// When there is a city id but no province id, the province that owns the city is looked up
		// so the seed below has both.
		if (filter.getGroupIndex() != 0 && filter.getSortIndex() == 0)
			restoreCity();

		final ToggleState toggle = new ToggleState();
		// Seeded with the mapping applyLocation writes back: sortIndex/primary for the province,
		// groupIndex/secondary for the city, chosenIndex/tertiary for the district.
		final LocationSelection selection = new LocationSelection();
		selection.provinceName = filter.getPrimary();
		selection.provinceId = filter.getSortIndex();
		selection.cityId = filter.getGroupIndex();
		selection.cityName = filter.getSecondary();
		// 县区赋值
		selection.districtName = filter.getTertiary();
		selection.districtId = filter.getChosenIndex();

		View cityLayout = getLayoutInflater().inflate(R.layout.layout_filter_choose_city, null);
		popupWindow = new PopupWindow(cityLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popupWindow.setAnimationStyle(R.style.FilterMenuAnimation);
		// Not made focusable, so the back key reaches onBackPressed, and closeMenu dismisses this
		// picker.
		popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		ListView provinceView = (ListView) cityLayout.findViewById(R.id.provinceLv);
		final ListView cityView = (ListView) cityLayout.findViewById(R.id.cityLv);
		final ListView countyView = (ListView) cityLayout.findViewById(R.id.countryLv);
		// Only the province list shows at first; the city or district list appears after a
		// province tap.
		cityView.setVisibility(View.GONE);
		countyView.setVisibility(View.GONE);

		final TextView okView = (TextView) cityLayout.findViewById(R.id.ok);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 点确定--忽略县区
				selection.districtName = "";
				selection.districtId = 0;

				applyLocation(selection);

				cityNameView.setText(filter.getDisplayName());
				// The reload uses the city id, since the district was cleared above; an unchanged
				// region skips the reload.
				if (toggle.isEnabled()) {
					loadFilterData(filter.getGroupIndex());
				}
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		cityLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The province list highlights the filter's province; a tap records the province and opens
		// the next level.
		provinceView.setAdapter(new FilterCityAdapter(addressData.getChildNames(), this, filter.getPrimary(),
				new FilterCityAdapter.OnCitySelectedListener() {
					@Override
					public void onCitySelected(String provinceName) {
						final Province2 province = addressData.findChild(provinceName);
						if (selection.provinceId != province.getId()) {
							toggle.setEnabled(true);
						}
						selection.provinceId = province.getId();
						selection.provinceName = province.getName();

						ListView shownList;
						// A province with exactly one city skips the city list, choosing that city
						// at once and showing its districts directly.
						if (province != null && province.getCategories().size() == 1) {
							// 只有一个城市时直接显示县区列表
							final Category city = province.getCategories().get(0);
							if (selection.cityId != city.getCategoryId()) {
								toggle.setEnabled(true);
							}
							selection.cityName = city.getCategoryName();
							selection.cityId = city.getCategoryId();
							// OK is shown once a city is known.
							okView.setVisibility(View.VISIBLE);
							FilterCityAdapter thirdAdapter = new FilterCityAdapter(city.getItemNames(),
									FilterMenuActivity.this, filter.getTertiary(),
									new FilterCityAdapter.OnCitySelectedListener() {
										@Override
										public void onCitySelected(String countryName) {
											final Attribute district = city.findItem(countryName);
											applyDistrict(toggle, district, selection);
											// Picking a district applies it and closes the picker
											// at once, without OK.
											popupWindow.dismiss();
										}
									});
							countyView.setAdapter(thirdAdapter);
							shownList = countyView;
						} else {
							// 市列表
							FilterCityAdapter secondAdapter = new FilterCityAdapter(province.getCityNames(),
									FilterMenuActivity.this, filter.getSecondary(),
									new FilterCityAdapter.OnCitySelectedListener() {
										@Override
										public void onCitySelected(String cityName) {
											final Category city = province.findCity(cityName);
											if (selection.cityId != city.getCategoryId()) {
												toggle.setEnabled(true);
											}
											selection.cityName = city.getCategoryName();
											selection.cityId = city.getCategoryId();
											okView.setVisibility(View.VISIBLE);
											// The district list highlights the district in the
											// current selection.
											FilterCityAdapter thirdAdapter = new FilterCityAdapter(city.getItemNames(),
													FilterMenuActivity.this, selection.districtName,
													new FilterCityAdapter.OnCitySelectedListener() {
														@Override
														public void onCitySelected(String countryName) {
															final Attribute district = city.findItem(countryName);
															applyDistrict(toggle, district, selection);
															popupWindow.dismiss();
														}
													});
											countyView.setAdapter(thirdAdapter);
											countyView.setVisibility(View.VISIBLE);
										}
									});
							cityView.setAdapter(secondAdapter);
							shownList = cityView;
						}
						shownList.setVisibility(View.VISIBLE);
					}
				}));
	}

	/**
	 * Commits a district pick: it switches the toggle on if the district id changed, writes the
	 * whole selection to the filter, updates the header name and, if anything changed, reloads the
	 * filter with the district id.
	 */
	private void applyDistrict(ToggleState toggle, Attribute district, LocationSelection selection) {
		if (selection.districtId != district.getId()) {
			toggle.setEnabled(true);
		}
		selection.districtId = district.getId();
		selection.districtName = district.getName();
		applyLocation(selection);
		cityNameView.setText(filter.getDisplayName());
		if (toggle.isEnabled()) {
			loadFilterData(district.getId());
		}
	}

	/**
	 * Shared by back and the top cancel button: a press closes an open popup first, and a later
	 * press finishes the activity with a slide-out animation.
	 */
	private void closeMenu() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			finish();
			overridePendingTransition(0, R.anim.anim_right_out);
		}
	}

	@Override
	public void onBackPressed() {
		closeMenu();
	}

	/**
	 * Region picked in the picker but not yet applied; the ids and names travel in pairs.
	 */
	class LocationSelection {
		String provinceName;
		int provinceId;

		String cityName;
		int cityId;

		String districtName;
		int districtId;
	}

	/**
	 * Writes the selection onto the filter's region fields: province to sortIndex/primary, city to
	 * groupIndex/secondary, district to chosenIndex/tertiary.
	 */
	private void applyLocation(LocationSelection selection) {
		filter.setSortIndex(selection.provinceId);
		filter.setPrimary(selection.provinceName);

		filter.setGroupIndex(selection.cityId);
		filter.setSecondary(selection.cityName);

		filter.setChosenIndex(selection.districtId);
		filter.setTertiary(selection.districtName);
	}

	/**
	 * Fills the province fields from the city id by scanning each province's cities; there is no
	 * break, so the last match wins.
	 */
	private void restoreCity() {
		for (Province2 province : addressData.getChildren()) {
			for (Category city : province.getCategories()) {
				if (city.getCategoryId() == filter.getGroupIndex()) {
					filter.setPrimary(province.getName());
					filter.setSortIndex(province.getId());
				}
			}
		}
	}

	private void loadAddresses() {
		// Sends the stored timestamp with the request; the callback saves the new one.
		StoreApi.getCountyDivisions(SharedPrefs.getAddressTimeStamp(getApplicationContext()), requestCallback);
	}

	/**
	 * On success the callback stores the data and saves its title as the timestamp. It also saves
	 * its code string, which initAddressData later parses as the cached region JSON, then opens
	 * the picker. A null result or an error falls back to initAddressData.
	 */
	private Callback<CategoryGroup> requestCallback = new Callback<CategoryGroup>() {
		@Override
		public void onFinish() {
			showProgress("请稍等...");
		}

		@Override
		public void onItem(int i, CategoryGroup data) {
			dismissProgress();
			if (data == null) {
				initAddressData();
			} else {
				addressData = data;
				SharedPrefs.setAddressTimeStamp(getApplicationContext(), data.getTitle());
				SharedPrefs.setConsigneeAddressCity(getApplicationContext(), data.getCode());

				showCityPicker();
			}
		}

		@Override
		public void onResult(ApiException e) {
			dismissProgress();
			initAddressData();
		}
	};

	/**
	 * Fallback loader that parses the cached region string if one is stored, and otherwise the
	 * bundled shopAddressCity.json asset. A cached string that fails to parse also falls back to
	 * the asset; if the asset fails as well, a toast is shown and the activity finishes.
	 */
	protected void initAddressData() {
		if (StringUtils.isNotBlank(SharedPrefs.getConsigneeAddressCity(getApplicationContext()))) {
			try {
				addressData = new RegionParser2()
						.parseCategoryGroup(SharedPrefs.getConsigneeAddressCity(getApplicationContext()));
			} catch (JSONException e) {
				try {
					addressData = new RegionParser2().parseCategoryGroup(AssetReader.readAsset(
							MyApplication.getInstance().getApplicationContext(), "shopAddressCity.json"));
				} catch (JSONException e1) {
					showToast("未知错误");
					finish();
				}
			}
		} else {
			try {
				addressData = new RegionParser2().parseCategoryGroup(AssetReader
						.readAsset(MyApplication.getInstance().getApplicationContext(), "shopAddressCity.json"));
			} catch (JSONException e) {
				showToast("未知错误");
				finish();
			}
		}
		// showCityPicker returns early when addressData is still null, and any exception from it
		// is ignored here.
		try {
			showCityPicker();
		} catch (Exception e) {
		}
	}
}
