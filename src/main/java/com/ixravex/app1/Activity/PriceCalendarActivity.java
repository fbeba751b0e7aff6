/*
 * Shows a presale price calendar for one product and lets the user pick a date, one sku per option
 * group and a quantity before opening the order screen. onCreate reads the goods, city, unit,
 * stock map and product from the intent, builds the views, then requests the calendar through
 * StoreApi. loadCallback stores the response, and buildCalendar adds a month header and a
 * PriceCalendarView per month. Picking a date refreshes the prices and slides up the choose panel.
 * Closing the sku panel reloads the calendar for the newly resolved unit. State shared by these
 * paths lives in fields, in the selected flags on each Notice2 and in Boolean view tags that
 * onBackPressed reads.
 */
package com.ixravex.app1.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.View.MyExpandableListView;
import com.ixravex.app1.View.MyGridView;
import com.ixravex.app1.View.PriceCalendarView;
import com.ixravex.app1.manager.ImageLoader;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.model.CalendarDay;
import com.ixravex.app1.model.Goods;
import com.ixravex.app1.model.Notice2;
import com.ixravex.app1.model.OrderGroup;
import com.ixravex.app1.model.PresaleCalendar;
import com.ixravex.app1.model.Product4;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.SimpleDate;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.util.ViewAnimations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 价格日历
 */
public class PriceCalendarActivity extends BaseActivity implements
        PriceCalendarView.DateSelectListener {
    private TextView nameText, priceHintText, priceText, priceOriText;

    private ImageView alphaLayoutAgain, calendarAlphaLayout;
    private LinearLayout chooseLayout;
    private RelativeLayout allLayout;
    private LinearLayout container;
    private TextView chooseDateText, hasBirthdayText;
    /**
     * Both default to -1 when the intent lacks them, and -1 stops the calendar request and closes
     * the screen.
     */
    private int goodsId, cityId;
    private String unitId;
    /**
     * Replaced in onCreate by the "consol" intent extra. It is read with single "groupId:skuId"
     * keys by the grid and click code, and with the joined selected key by setupCountControls. A
     * value above zero marks a sku as in stock.
     */
    private HashMap<String, Integer> stockMap = new HashMap<String, Integer>();
    /**
     * Default date from the latest calendar response. goToCompleteOrder sends it instead of
     * dateParam unless it is blank.
     */
    private String orderDate;
    private ImageView productImage, arrowImage;
    /**
     * Product with its sku page, taken from the intent. Several methods return early while it is
     * null.
     */
    private Product4 cakeResp;
    private PresaleCalendar priceInfo;
    private LinearLayout contentLayout, normExList;
    private TextView infoText, chooseHintText;
    private NormAdapter normAdapter;
    /**
     * One adapter per month calendar, rebuilt by buildCalendar. All of them are notified on a date
     * pick so every month redraws its cells.
     */
    private List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
    /**
     * Order quantity. It starts at 1 and is clamped by setupCountControls and its buttons.
     */
    private int amount = 1;
    /**
     * Space-prefixed names of the selected skus, rebuilt by updateSelectionText and passed to the
     * order screen.
     */
    private String unitName = "";
    private String dateParam;
    /**
     * Date string from the last onDateSelected. It stays empty until a date is picked.
     */
    private String timeValue = "";
    /**
     * One callback serves the first load, the retry in showError and the reload in loadData, so
     * each of them ends in buildCalendar or the error dialog.
     */
    private Callback<PresaleCalendar> loadCallback = new Callback<PresaleCalendar>() {

        @Override
        public void onResult(ApiException e) {
            dismissProgress();
            showError(e.getMessage());
        }

        @Override
        public void onItem(int i, PresaleCalendar data) {
            dismissProgress();
            // priceInfo must be set before buildCalendar runs, because buildCalendar reads all its
            // month data from it.
            priceInfo = data;
            orderDate = data.getDefaultDate();
            buildCalendar();
        }

        @Override
        public void onFinish() {
            showProgress("正在刷新价格日历");
        }
    };

    /**
     * Retry resends the same request with the current fields and loadCallback, so a repeated
     * failure brings this dialog back through onResult.
     */
    private void showError(String message) {

        DialogHelper.showTwoButtonDialog(this, message, "重试",
                new MessageDialog.ItemClickListener() {

                    @Override
                    public void onItemClick(int i) {

                        StoreApi.getPresaleCalendar(goodsId, cityId, unitId, dateParam, loadCallback);
                    }
                }, "返回", new MessageDialog.ItemClickListener() {

                    @Override
                    public void onItemClick(int i) {

                        finish();
                    }
                });
    }

    private void initViews() {
        arrowImage = (ImageView) findViewById(R.id.arrow);
        nameText = (TextView) findViewById(R.id.cNameCalendar);
        productImage = (ImageView) findViewById(R.id.cImgCalendar);
        priceHintText = (TextView) findViewById(R.id.cPriceHintCalendar);
        priceText = (TextView) findViewById(R.id.cPriceCalendar);
        priceOriText = (TextView) findViewById(R.id.cPriceOriCalendar);
        chooseDateText = (TextView) findViewById(R.id.chooseDate);
        hasBirthdayText = (TextView) findViewById(R.id.hasBirthday);
        findViewById(R.id.cCloseCalendar).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        hideChooseLayout();
                    }
                });

        allLayout = (RelativeLayout) findViewById(R.id.all);
        chooseLayout = (LinearLayout) findViewById(R.id.chooseLayoutCalendar);
        alphaLayoutAgain = (ImageView) findViewById(R.id.alphaLayoutAgain);
        // Setting any click listener, even null, makes the overlay clickable, so it absorbs taps
        // instead of passing them to the views behind it.
        alphaLayoutAgain.setOnClickListener(null);
        calendarAlphaLayout = (ImageView) findViewById(R.id.calendarAlphaLayout);
        calendarAlphaLayout.setOnClickListener(null);
        findViewById(R.id.confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The tag on normExList holds whether the sku panel is open. Confirm only
                        // closes it when it is open.
                        if ((Boolean) normExList.getTag()) {
                            hideNorms();
                        }
                    }
                });

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        normExList = (LinearLayout) findViewById(R.id.normExList);
        // The Boolean casts in the click handlers would fail on a null tag, so the flag is set to
        // false before any click can arrive.
        normExList.setTag(false);
        infoText = (TextView) findViewById(R.id.cInfoCalendar);
        chooseHintText = (TextView) findViewById(R.id.chooseHint);
        findViewById(R.id.topLayout).setOnClickListener(

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!(Boolean) normExList.getTag()) {
                            showNorms();
                        }
                    }
                });

        container = (LinearLayout) findViewById(R.id.container);
        findViewById(R.id.orderCalendar).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A click is ignored until the product exists. Without a resolved unit,
                        // the text currently in infoText is shown as the toast. A sold-out unit is
                        // refused before the order screen opens.
                        if (cakeResp == null)
                            return;
                        selectedUnit = getSelectedUnit();
                        if (selectedUnit == null) {
                            showToast(infoText.getText().toString());
                            return;
                        }
                        if (selectedUnit.getStock() == 0) {
                            showToast("已经售罄");
                            return;
                        }
                        goToCompleteOrder();
                    }
                });
        // These run after all views are found because they write to the text views and count
        // buttons.
        updateSelectionText();
        setupCountControls();
        setupNormList();
    }

    /**
     * The flag is set first because rotate is passed the tag's new value to turn the arrow.
     */
    private void showNorms() {
        normExList.setTag(true);
        ViewAnimations.rotate(arrowImage, (Boolean) normExList.getTag());
        ViewAnimations.fadeIn(calendarAlphaLayout,
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (calendarAlphaLayout != null) {
                            calendarAlphaLayout.clearAnimation();
                        }
                    }
                });
        ViewAnimations.shrink(contentLayout);
        ViewAnimations.slideDown(normExList);
    }

    /**
     * Returning true from the group click consumes it, so groups cannot collapse. The loop expands
     * every group, which keeps all sku grids visible.
     */
    private void setupNormList() {
        normAdapter = new NormAdapter(cakeResp.getSkuPage().getGroups());
        MyExpandableListView normList = (MyExpandableListView) findViewById(R.id.norms);
        normList.setAdapter(normAdapter);
        normList
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {

                        return true;
                    }
                });
        for (int i = 0; i < normAdapter.getGroupCount(); i++) {
            normList.expandGroup(i);
        }
    }

    /**
     * For each month, a placeholder day is made for every number from the month's first to its
     * last entry, so gaps in the response still get a cell. Each placeholder starts unavailable
     * and gets a weekend flag. For month 3 with entries for days 5 to 30, this makes 26 days keyed
     * "year:3:5" through "year:3:30".
     */
    @SuppressLint("UseSparseArrays")
    private void buildCalendar() {
        HashMap<Integer, List<CalendarDay>> daysMap = priceInfo
                .getDaysByMonth();
        List<Integer> months = priceInfo.getMonths();
        HashMap<String, CalendarDay> dayByKey = priceInfo.getDayByKey();
        SimpleDate today = SimpleDate.today();
        // Clearing the views and adapters keeps a reload from loadData from stacking a second copy
        // of each month.
        container.removeAllViews();
        adapters.clear();
        for (Integer m : months) {
            List<CalendarDay> list = new ArrayList<CalendarDay>();
            List<CalendarDay> temp = daysMap.get(m);
            int first = temp.get(0).getDay();
            int last = temp.get(temp.size() - 1).getDay();
            // Year and weekOffset come from the month's first entry, and weekOffset is handed to
            // PriceCalendarView with the day list.
            int year = temp.get(0).getYear();
            int weekOffset = temp.get(0).getWeekOffset();
            for (int i = first; i <= last; i++) {
                CalendarDay day = new CalendarDay();
                day.setKey(year + ":" + m + ":" + i);
                // today is reused as a scratch date to compute each day's weekday. Weekdays 0 and
                // 6 count as the weekend.
                today.setDay(i);
                today.setMonth(m);
                today.setYear(year);
                day.setAvailable(false);
                day.setWeekend(today.getWeekday() == 0
                        || today.getWeekday() == 6);
                day.setDay(i);
                list.add(day);
            }
            // 绘制日历
            View view = getLayoutInflater().inflate(R.layout.calendar_date,
                    null);
            ((TextView) view.findViewById(R.id.date)).setText(year + "年" + m
                    + "月");
            container.addView(view);
            PriceCalendarView calendarView = new PriceCalendarView(this, list,
                    dayByKey, weekOffset);
            calendarView.setCalendarCallback(this);
            adapters.add(calendarView.getAdapter());
            container.addView(calendarView);
        }
    }

    /**
     * Reads the date and price remark that PriceCalendarView keeps in static fields. The remark is
     * parsed as the calendar price.
     */
    private void updatePrice() {

        chooseDateText.setText((PriceCalendarView.selectedDate));
        priceText.setText("￥" + PriceCalendarView.selectedRemark);
        double calendarPrice = Double.parseDouble(PriceCalendarView.selectedRemark);
        selectedUnit = getSelectedUnit();
        if (selectedUnit != null) {
            double price = selectedUnit.getOriginalPrice();
            StringBuilder info = new StringBuilder().append("￥").append(
                    String.valueOf(price));
            SpannableString spanStr = new SpannableString(info);
            // The strikethrough covers the whole "￥price" string, so the original price appears
            // crossed out.
            spanStr
                    .setSpan(new StrikethroughSpan(), 0, info.toString()
                            .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceOriText.setText(spanStr);
            // The subsidy is rounded in hundredths to drop floating error. For example, 128.0 -
            // 99.9 gives 28.099999999999994, times 100 rounds to 2810, and the text shows
            // "已补贴28.1元".
            double diff = Math.round((price - calendarPrice) * 100);
            priceHintText.setText("已补贴" + (diff / 100) + "元");
            // The unit's own image is preferred over the product's first image. With no unit, the
            // first image gets the m2Suffix appended.
            if (StringUtils.isNotBlank(selectedUnit.getImage())) {
                ImageLoader.getInstance().displayImage(selectedUnit.getImage(),
                        productImage, R.drawable.default_img);
            } else {
                ImageLoader.getInstance().displayImage(
                        cakeResp.getGoodsInfo().getImages().get(0), productImage,
                        R.drawable.default_img);
            }

        } else {
            ImageLoader.getInstance().displayImage(
                    ShareUtil.appendSuffix(cakeResp.getGoodsInfo().getImages()
                            .get(0), ShareUtil.m2Suffix), productImage,
                    R.drawable.default_img);
        }

    }

    private void showChooseLayout() {
        // The tag marks the choose panel as open so onBackPressed closes it before leaving the
        // screen.
        chooseLayout.setTag(true);
        ViewAnimations.fadeIn(alphaLayoutAgain, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (alphaLayoutAgain != null) {
                    alphaLayoutAgain.clearAnimation();
                }
            }
        });
        ViewAnimations.shrink(allLayout);
        ViewAnimations.slideUp(chooseLayout);
    }

    /**
     * When no unit is resolved, the calendar is left as it is. Bad parameters end
     * the screen rather than sending the request.
     */
    private void loadData() {
        selectedUnit = getSelectedUnit();
        if (selectedUnit == null) {
            return;
        }
        unitId = selectedUnit.getUnitId();
        if (goodsId == -1 || cityId == -1 || StringUtils.isBlank(unitId)) {
            showToast("请求参数错误");
            finish();
        } else {
            StoreApi.getPresaleCalendar(goodsId, cityId, unitId, dateParam, loadCallback);
        }

    }

    /**
     * 订单下单
     */
    public void goToCompleteOrder() {
        // The caller checks getSelectedUnit before calling this, and the unit is resolved again
        // here from the same selection. The "r" extra carries orderDate, or dateParam when
        // orderDate is blank.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        Goods goods = getSelectedUnit();
        intent.setClass(PriceCalendarActivity.this, CompleteOrderActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("unitId", goods.getUnitId());
        intent.putExtra("unitPrice", goods.getUnitPrice());
        intent.putExtra("unitName", unitName);
        intent.putExtra("amount", amount);
        intent.putExtra("goodsName", cakeResp.getGoodsInfo().getName());
        intent.putExtra("timeValue", timeValue);
        intent.putExtra("r", StringUtils.isBlank(orderDate) ? dateParam : orderDate);
        startActivity(intent);
    }

    @Override
    public void onDateSelected(int day, int weekday, int price, String dateStr) {

        // timeValue is stored before the panel opens, so an order placed from the panel carries
        // this date.
        timeValue = dateStr;
        updatePrice();
        showChooseLayout();
        for (BaseAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early if the views have not been found yet. The overlay is set to GONE only when its
     * fade ends, so it keeps blocking taps during the animation.
     */
    protected void hideChooseLayout() {
        if (allLayout == null || chooseLayout == null
                || alphaLayoutAgain == null) {
            return;
        }
        chooseLayout.setTag(false);
        ViewAnimations.slideDownAndHideDefault(chooseLayout);
        ViewAnimations.fadeOut(alphaLayoutAgain, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (alphaLayoutAgain != null) {
                    alphaLayoutAgain.clearAnimation();
                    alphaLayoutAgain.setVisibility(View.GONE);
                }
            }
        });
        ViewAnimations.grow(allLayout);
    }

    /**
     * Walks every group. Selected sku names go into both the "已选" text and unitName. The hint and
     * info texts change only when each group has a selection. With skus A and B selected in two
     * groups, both texts become "已选 A B" and unitName becomes " A B".
     */
    public void updateSelectionText() {
        if (cakeResp == null)
            return;
        ArrayList<OrderGroup> groups = cakeResp.getSkuPage()
                .getGroups();
        boolean selectAll = true;
        StringBuilder selectNames = new StringBuilder().append("请选择");
        StringBuilder selections = new StringBuilder().append("已选");
        StringBuilder unitNames = new StringBuilder();
        for (OrderGroup group : groups) {
            boolean noSelection = true;
            for (Notice2 sku : group.getGoods()) {
                if (sku.isSelected()) {
                    selections.append(" " + sku.getName());
                    unitNames.append(" " + sku.getName());
                    noSelection = false;
                }
            }
            if (noSelection) {
                selectAll = false;
                selectNames.append(group.getName() + "，");
            }
        }
        if (selectAll) {
            chooseHintText.setText(selections.toString());
            infoText.setText(selections.toString());
        }
        unitName = unitNames.toString();
        nameText.setText(cakeResp.getGoodsInfo().getName());

    }

    /**
     * The calendar reload waits for the fade-out to end, so it runs after the panel is fully
     * hidden and uses the final selection.
     */
    public void hideNorms() {
        if (contentLayout == null || normExList == null
                || calendarAlphaLayout == null) {
            return;
        }
        normExList.setTag(false);
        ViewAnimations.rotate(arrowImage, (Boolean) normExList.getTag());
        ViewAnimations.slideUpAndHide(normExList);
        ViewAnimations.fadeOut(calendarAlphaLayout,
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (calendarAlphaLayout != null) {
                            calendarAlphaLayout.clearAnimation();
                            calendarAlphaLayout.setVisibility(View.GONE);
                        }
                        loadData();
                    }
                });
        ViewAnimations.grow(contentLayout);
    }

    /**
     * Cached result of getSelectedUnit. Each caller refreshes it before use.
     */
    private Goods selectedUnit;

    /**
     * When the goods map has exactly one entry, that entry is returned whatever the selection is.
     * Otherwise the goods are looked up by the joined key from getSelectedKey, and a blank key
     * gives null.
     */
    public Goods getSelectedUnit() {
        if (cakeResp == null)
            return null;
        if (cakeResp.getSkuPage().getGoodsMap() != null
                && cakeResp.getSkuPage().getGoodsMap()
                .size() == 1) {
            // 单规格
            for (String key : (cakeResp.getSkuPage().getGoodsMap()).keySet()) {
                return (cakeResp.getSkuPage().getGoodsMap())
                        .get(key);
            }
        } else {
            // 多规格
            String selectedKey = getSelectedKey();
            if (StringUtils.isBlank(selectedKey))
                return null;
            return (cakeResp.getSkuPage().getGoodsMap())
                    .get(selectedKey);
        }
        return null;
    }

    /**
     * A TreeMap sorts the group ids so the key has a stable order. A later selected sku in the
     * same group overwrites an earlier one. For example, group 7 with sku 30 and group 2 with sku
     * 11 give "2:11;7:30;", and the last semicolon is cut off.
     */
    public String getSelectedKey() {
        ArrayList<OrderGroup> groups = cakeResp.getSkuPage().getGroups();
        TreeMap<Integer, Integer> selectedMap = new TreeMap<Integer, Integer>();
        for (OrderGroup group : groups) {
            for (Notice2 sku : group.getGoods()) {
                if (sku.isSelected()) {
                    selectedMap.put(group.getId(), sku.getId());
                }
            }
        }
        if (selectedMap.size() == 0)
            return "";
        Set<Integer> keys = selectedMap.keySet();
        StringBuilder sb = new StringBuilder();
        for (int key : keys) {
            sb.append(key + ":" + selectedMap.get(key) + ";");
        }
        if (sb.length() > 1) {
            return sb.substring(0, sb.length() - 1).toString();
        }
        return "";
    }

    /**
     * 数量控制
     */
    public void setupCountControls() {
        final TextView minNumView = (TextView) findViewById(R.id.minNumCalendar);
        final TextView addNumView = (TextView) findViewById(R.id.addNumCalendar);
        final TextView showNumText = (TextView) findViewById(R.id.showNumCalendar);
        String key = getSelectedKey();
        if (StringUtils.isBlank(key)) {
            amount = 1;
            showNumText.setText(amount + "");
        } else {
            final int intValue = stockMap.get(key);
            if (amount > intValue) {
                amount = intValue;
            }
            showNumText.setText(amount + "");
            minNumView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Decrement never goes below 1.
                    amount--;
                    if (amount <= 0) {
                        amount = 1;
                    }
                    showNumText.setText(amount + "");
                }
            });
            addNumView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    selectedUnit = getSelectedUnit();
                    amount++;
                    if (selectedUnit != null) {
                        // Increment is capped by the smaller of unit stock and max buy count. For
                        // example, with stock 5, max 3 and amount 3, a press makes 4, which is set
                        // back to 3 with a toast. Without a unit, the stockMap value read above
                        // caps it.
                        if (amount > Math.min(selectedUnit.getStock(),
                                selectedUnit.getMaxBuyCount())) {
                            amount = Math.min(selectedUnit.getStock(),
                                    selectedUnit.getMaxBuyCount());
                            showToast("超过了此规格最大购买限度");
                        }
                    } else {
                        if (amount > intValue) {
                            amount = intValue;
                            showToast("超过了此规格最大购买限度");
                        }
                    }
                    showNumText.setText(amount + "");
                }
            });
        }
    }

    /**
     * Back closes the sku panel first, then the choose panel, and only then finishes. The null
     * checks cover tags that were never set.
     */
    @Override
    public void onBackPressed() {

        if (normExList != null && normExList.getTag() != null
                && (Boolean) normExList.getTag()) {
            hideNorms();
        } else if (chooseLayout != null && chooseLayout.getTag() != null
                && (Boolean) chooseLayout.getTag()) {
            hideChooseLayout();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initViews runs before the request because buildCalendar, reached from the callback,
        // fills the container it finds.
        setContentView(R.layout.activity_price_calendar);
        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finish();
                    }
                });
        Intent intent = getIntent();
        goodsId = intent.getIntExtra("goodsId", -1);
        cityId = intent.getIntExtra("cityId", -1);
        unitId = intent.getStringExtra("unitId");
        // Replaces the empty initial map, and the grid and click code read it by sku keys.
        stockMap = (HashMap<String, Integer>) intent.getSerializableExtra("consol");
        cakeResp = (Product4) intent.getSerializableExtra("cakeResp");
        dateParam = intent.getStringExtra("r");
        initViews();
        if (goodsId == -1 || cityId == -1 || StringUtils.isBlank(unitId)) {
            showToast("请求参数错误");
            finish();
        } else {
            StoreApi.getPresaleCalendar(goodsId, cityId, unitId, dateParam, loadCallback);
        }
    }

    /**
     * One cell per sku in a group. A fresh view is inflated on every call, and its look comes from
     * the sku's selected flag and its stock.
     */
    class GridItemAdapter extends BaseAdapter {
        OrderGroup group;

        public GridItemAdapter(OrderGroup group) {

            this.group = group;
        }

        @Override
        public int getCount() {

            return group.getGoods().size();
        }

        @Override
        public Object getItem(int position) {

            return group.getGoods().get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Notice2 sku = group.getGoods().get(position);
            View view = getLayoutInflater().inflate(R.layout.cake_forms_item,
                    null);
            TextView item = (TextView) view.findViewById(R.id.item);
            item.setSingleLine(true);
            item.setText(sku.getName());
            // A selected sku gets the yellow border, and an unselected one gets the plain circle.
            int resId = sku.isSelected() ? R.drawable.circle_yellow_border_empty
                    : R.drawable.circle_brand_cake;
            item.setBackgroundResource(resId);
            item.setPadding(ShareUtil.dpToPx(getApplicationContext(), 5),
                    ShareUtil.dpToPx(getApplicationContext(), 10),
                    ShareUtil.dpToPx(getApplicationContext(), 5),
                    ShareUtil.dpToPx(getApplicationContext(), 10));
            String key = group.getId() + ":" + sku.getId();
            // Stock above zero shows black text, and zero shows gray. A sku missing from the map
            // is gray and also forced to the unselected background.
            if (stockMap.containsKey(key)) {
                if (stockMap.get(key) > 0) {
                    item.setTextColor(Color.BLACK);
                } else {
                    item.setTextColor(Color.GRAY);
                }
            } else {
                item.setTextColor(Color.GRAY);
                item.setBackgroundResource(R.drawable.circle_brand_cake);
            }
            item.setOnClickListener(new SkuClickListener(sku, group));
            return view;
        }
    }

    /**
     * Handles a tap on one sku cell and refreshes everything that depends on the selection.
     */
    class SkuClickListener implements View.OnClickListener {
        Notice2 sku;
        OrderGroup group;

        SkuClickListener(Notice2 sku, OrderGroup group) {

            this.sku = sku;
            this.group = group;
        }

        @Override
        public void onClick(View v) {

            String key = group.getId() + ":" + sku.getId();
            // Skus missing from stockMap or with zero stock are refused with a toast and leave the
            // selection unchanged.
            if (!stockMap.containsKey(key)) {
                showToast("没有库存");
                return;
            }
            if (!(stockMap.get(key) > 0)) {
                showToast("没有库存啦");
                return;
            }
            // Selecting a sku clears the others in its group, keeping one selection per group.
            // Tapping an already selected sku does not deselect it.
            if (!sku.isSelected()) {
                for (Notice2 sku1 : group.getGoods()) {
                    sku1.setSelected(sku1.getId() == sku.getId());
                }
            }
            // The texts and count controls are rebuilt from the new flags, and the adapter is
            // notified so every grid redraws its colors.
            updateSelectionText();
            setupCountControls();
            normAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each group is shown as a header plus exactly one child row, which holds a grid of all its
     * skus.
     */
    class NormAdapter extends BaseExpandableListAdapter {
        ArrayList<OrderGroup> groups;

        public NormAdapter(ArrayList<OrderGroup> groups) {

            this.groups = groups;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // The child item is the group's whole sku list, matching the single grid row per
            // group.
            return groups.get(groupPosition).getGoods();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            View view = getLayoutInflater().inflate(R.layout.cakeprice_childview,
                    null);
            MyGridView gv = (MyGridView) view.findViewById(R.id.gv);
            gv.setAdapter(new GridItemAdapter(groups.get(groupPosition)));
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {

            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            // The header is a plain TextView built on each call, 30dp tall, with the group name
            // padded 10dp from the left.
            TextView group = new TextView(PriceCalendarActivity.this);
            group.setHeight(ShareUtil.dpToPx(getApplicationContext(), 30));
            group.setGravity(Gravity.CENTER_VERTICAL);
            group.setText(groups.get(groupPosition).getName());
            group.setTextColor(getResources().getColor(R.color.dark));
            group.setPadding(ShareUtil.dpToPx(getApplicationContext(), 10), 0,
                    0, 0);
            return group;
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
}
