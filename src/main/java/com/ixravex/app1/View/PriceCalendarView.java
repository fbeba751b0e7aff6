/*
 * Builds a seven-column calendar grid that shows a run of blank cells followed by the given days,
 * puts a price on each day found in the price map, and reports taps on priced days. The inner
 * adapter turns a grid position into a day by subtracting the blank count. A tap on a priced day
 * stores its date, category and price in static fields that every instance shares, then calls the
 * listener set through setCalendarCallback. getView reads the stored date to pick the highlighted
 * cell. A tap on a day without a price only shows a toast.
 */
package com.ixravex.app1.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.R;
import com.ixravex.app1.model.CalendarDay;

import java.util.HashMap;
import java.util.List;

public class PriceCalendarView extends LinearLayout {

    private Context context;

    /**
     * Holds only real dates, in grid order; the blank cells before them are not in this list.
     */
    private List<CalendarDay> days;
    /**
     * Keyed by the same string that CalendarDay.getDate returns; a key found here makes that day
     * show a price and accept taps.
     */
    private HashMap<String, CalendarDay> priceMap;
    /**
     * Number of blank cells before the first day; for example 3 puts the first day in the fourth
     * column.
     */
    private int emptyCount;
    private MyGridView gridView;

    /**
     * Static, so every calendar instance shares one selection; getView compares each cell's
     * getDate string with this value to choose the highlight.
     */
    public static String selectedDate = "year:month:day";
    public static String selectedRemark = "";
    public static String selectedCategory = "";

    private CalendarAdapter adapter;

    public PriceCalendarView(Context context, List<CalendarDay> days, HashMap<String, CalendarDay> priceMap, int emptyCount) {
        super(context);
        this.context = context;
        this.days = days;
        this.priceMap = priceMap;
        this.emptyCount = emptyCount;

        initView();
    }

    /**
     * This constructor stores only the context; days, priceMap and the grid are left unset and
     * initView is not called.
     */
    public PriceCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void initView() {

        gridView = new MyGridView(context);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setPadding(1, 1, 0, 0);

        // One column per weekday, so grid position modulo 7 gives the column.
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(0);
        gridView.setDrawSelectorOnTop(true);

        adapter = new CalendarAdapter(days, context, priceMap);
        gridView.setAdapter(adapter);

        addView(gridView);
    }

    private DateSelectListener dateListener;

    public interface DateSelectListener {
        void onDateSelected(int year, int month, int day, String weekDay);
    }

    public void setCalendarCallback(DateSelectListener dateListener) {
        this.dateListener = dateListener;
    }

    public CalendarAdapter getAdapter() {
        return adapter;
    }

    public class CalendarAdapter extends BaseAdapter {
        Context context;
        List<CalendarDay> days;
        LayoutInflater inflater;
        HashMap<String, CalendarDay> priceMap;

        public CalendarAdapter(List<CalendarDay> days, Context context,
                               HashMap<String, CalendarDay> priceMap) {
            this.context = context;
            this.days = days;
            this.priceMap = priceMap;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Blank cells plus real days, e.g. 3 blanks and 30 days give 33 positions.
            return days.size() + emptyCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            private TextView dayText;
            private TextView priceText;
            private ImageView dotView;
            private View lineView;

        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            CalendarDay cell;
            CalendarDay price;
            if (convertView == null) {
                holder = new ViewHolder();
                // New cells are inflated once and their child views cached in a ViewHolder kept in
                // the tag; recycled cells reuse it without further lookups.
                convertView = inflater.inflate(R.layout.price_calendar_cell, null);
                holder.dayText = (TextView) convertView.findViewById(R.id.text);
                holder.priceText = (TextView) convertView.findViewById(R.id.price);
                holder.dotView = (ImageView) convertView.findViewById(R.id.dot);
                holder.lineView = convertView.findViewById(R.id.line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Positions 0 to emptyCount-1 are blank; with emptyCount 3, position 5 maps to
            // days.get(2).
            if (position > emptyCount - 1) {
                cell = days.get(position - emptyCount);
                holder.lineView.setVisibility(VISIBLE);
                String date = cell.getDate();
                // 当选择该天， 设置背景和字体颜色

                if (date.equals(selectedDate)){
                    // The selected date gets the drawable background and white text.
                    holder.dayText.setBackgroundResource(R.drawable.calendar_day_background);
                    holder.dayText.setTextColor(Color.WHITE);

                } else {
                    // The background is cleared on every bind because a recycled cell may still
                    // carry the highlight from another date.
                    holder.dayText.setBackgroundResource(0);
                    if (cell.isWeekend()) {
                        holder.dayText.setTextColor(getResources().getColor(R.color.weekend));
                    } else {
                        holder.dayText.setTextColor(getResources().getColor(R.color.grey));
                    }

                }

                holder.dotView.setVisibility(cell.hasDot() ? VISIBLE : GONE);

                // The day number is taken from the priceMap entry rather than the grid cell when a
                // price exists.
                if (priceMap.containsKey(date)) {
                    price = priceMap.get(date);
                    holder.dayText.setText(price.getDay() + "");

                    holder.priceText.setText("￥" + price.getPrice());

                    // The click listener is replaced on every bind since the same view can be
                    // rebound to a different date.
                    convertView.setOnClickListener(new CellClickListener(price));
                } else {
                    holder.dayText.setText(cell.getDay() + "");
                    holder.priceText.setText("");

                    convertView.setOnClickListener(new CellClickListener(null));

                }

            } else {// 如果是空白 不隐藏控件却没有数据 所以不可以点击
                // Blank cells clear text, background and dot, since a recycled view may have shown
                // a day before.
                holder.dayText.setText("");
                holder.dayText.setBackgroundResource(0);
                holder.priceText.setText("");
                holder.dotView.setVisibility(GONE);
                convertView.setClickable(false);
            }

            return convertView;
        }

        class CellClickListener implements View.OnClickListener {
            CalendarDay cell;

            public CellClickListener(CalendarDay cell) {
                this.cell = cell;
            }

            @Override
            public void onClick(View v) {
                /***
                 * cell是空的表示当天不支持预售， 要通知用户
                 */
                if (cell == null) {
                    Toast.makeText(MyApplication.getInstance().getApplicationContext(), "该天不支持预售", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The selection is written to the static fields; getView picks up the new
                // highlight the next time the adapter rebinds, and this method does not trigger
                // that itself.
                selectedDate = cell.getDate();
                selectedCategory = cell.getCategory();
                // selectedRemark receives the price string of the tapped day.
                selectedRemark = cell.getPrice();
                dateListener.onDateSelected(cell.getYear(), cell.getMonth(), cell.getDay(), cell.getWeekDay());
            }

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
