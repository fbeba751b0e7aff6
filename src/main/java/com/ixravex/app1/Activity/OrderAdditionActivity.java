/*
 * Lets the user pick an order's add-ons while a fee line updates. onCreate shows and fills only
 * the sections whose data the summary carries. It wires the buttons, the candle check and the text
 * watchers to showFee, which calls collect to write the inputs into the NumberSelection and
 * recompute the fee. submit runs collect once more and attaches the selection. It replaces the
 * summary's title with its summary text when that is not blank, and returns the summary with a
 * FilterOption holding the fee.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.model.CardAccessory;
import com.ixravex.app1.model.FilterOption;
import com.ixravex.app1.model.NumberSelection;
import com.ixravex.app1.model.OrderSummary;
import com.ixravex.app1.model.PriceTag;
import com.ixravex.app1.model.SpecItem2;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

/**
 * The order's add-ons, from the order form's OrderSummary (extra "entity"): for cakes (type 1)
 * extra tableware, candles, chocolate-plate words, digit candles and the card; for flowers and
 * gifts (types 2 and 3) only the card. Each add-on has a free count and a unit price (PriceTag:
 * id and price; CardAccessory: count and price; the digit candle SpecItem2: id and price). The
 * choices go into the summary's NumberSelection (the card text as its title, the chocolate-plate
 * words as its subtitle, the note as its remark), the summary's title becomes the summary text and
 * its ticket carries the fee; "确定" returns it as "entity" with RESULT_OK.
 */
public class OrderAdditionActivity extends BaseActivity {

    private OrderSummary summary;
    private NumberSelection selection;

    private TextView tablewareCountView;
    private CheckBox candleCheck;
    private EditText chocolateText;
    private EditText digitalText;
    private EditText cardText;
    private EditText remarkText;
    private TextView feeView;

    /**
     * Shared by the chocolate, digit and card fields, so typing in any of them recomputes the fee.
     */
    private final TextWatcher feeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            showFee();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_addition);
        summary = (OrderSummary) getIntent().getSerializableExtra("entity");
        // Without a summary there is nothing to edit, so the screen closes before any view is
        // bound.
        if (summary == null) {
            showToast("参数错误");
            finish();
            return;
        }
        // An existing selection is edited in place, so earlier choices reappear when the screen is
        // opened again; otherwise a fresh one is started.
        selection = summary.getSelection() != null ? summary.getSelection() : new NumberSelection();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(summary.getTitle());
        TextView tipView = (TextView) findViewById(R.id.tip);
        if (StringUtils.isNotBlank(summary.getTip())) {
            tipView.setText(summary.getTip());
            tipView.setVisibility(View.VISIBLE);
        }
        tablewareCountView = (TextView) findViewById(R.id.tablewareCount);
        candleCheck = (CheckBox) findViewById(R.id.candleCheck);
        chocolateText = (EditText) findViewById(R.id.chocolateText);
        digitalText = (EditText) findViewById(R.id.digitalText);
        cardText = (EditText) findViewById(R.id.cardText);
        remarkText = (EditText) findViewById(R.id.remark);
        feeView = (TextView) findViewById(R.id.fee);

        // Only type 1 gets the tableware, candle, chocolate and digit sections; any type gets the
        // card section when the summary has a card.
        if (summary.getType() == 1) {
            bindTableware();
            bindCandle();
            bindChocolate();
            bindDigitalCandle();
        }
        bindCard();
        remarkText.setText(selection.getRemark());
        // Run once so that the fee line and the selection match the restored inputs before any
        // change is made.
        showFee();
    }

    private void bindTableware() {
        final PriceTag tableware = summary.getTableware();
        if (tableware == null) {
            return;
        }
        // A PriceTag's id is the number of free sets here; for example, id 2 gives the tip 免费2套.
        findViewById(R.id.tablewareLayout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tablewareTip)).setText("餐具：免费" + tableware.getId() + "套，加购每套￥"
                + StringUtils.formatDecimal(tableware.getPrice()));
        tablewareCountView.setText(String.valueOf(selection.getExtraCutlery()));
        findViewById(R.id.tablewareMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes below zero; the plus button has no upper bound.
                if (selection.getExtraCutlery() > 0) {
                    selection.setExtraCutlery(selection.getExtraCutlery() - 1);
                }
                tablewareCountView.setText(String.valueOf(selection.getExtraCutlery()));
                showFee();
            }
        });
        findViewById(R.id.tablewarePlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection.setExtraCutlery(selection.getExtraCutlery() + 1);
                tablewareCountView.setText(String.valueOf(selection.getExtraCutlery()));
                showFee();
            }
        });
    }

    private void bindCandle() {
        PriceTag candle = summary.getCandle();
        if (candle == null) {
            return;
        }
        // A non-zero candle id means the candle is free; with id 0 its price is shown, and collect
        // charges it.
        findViewById(R.id.candleLayout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.candleTip)).setText(candle.getId() != 0 ? "蜡烛：免费赠送"
                : "蜡烛：￥" + StringUtils.formatDecimal(candle.getPrice()));
        // Checked only when the saved selection has exactly one candle.
        candleCheck.setChecked(selection.getCandles() == 1);
        candleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showFee();
            }
        });
    }

    private void bindChocolate() {
        CardAccessory chocolate = summary.getCustomCard();
        if (chocolate == null) {
            return;
        }
        findViewById(R.id.chocolateLayout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.chocolateTip)).setText(describeCard("巧克力牌", chocolate));
        // The length filter is set before setText, so restored words longer than the limit are cut
        // to it.
        limitWords(chocolateText, chocolate);
        chocolateText.setText(selection.getSubtitle());
        // The watcher is added after setText, so restoring the text does not trigger a recompute;
        // the showFee call at the end of onCreate covers that.
        chocolateText.addTextChangedListener(feeWatcher);
    }

    private void bindDigitalCandle() {
        SpecItem2 digital = summary.getSpec();
        if (digital == null) {
            return;
        }
        findViewById(R.id.digitalLayout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.digitalTip)).setText("数字蜡烛：免费" + digital.getId() + "支，超出每支￥"
                + StringUtils.formatDecimal(digital.getPrice()));
        // Free and paid digits are joined back into one string, free ones first, the same order in
        // which collect split them.
        StringBuilder digits = new StringBuilder();
        for (Integer d : selection.getFreeCandles()) {
            digits.append(d);
        }
        for (Integer d : selection.getPaidCandles()) {
            digits.append(d);
        }
        digitalText.setText(digits.toString());
        digitalText.addTextChangedListener(feeWatcher);
    }

    private void bindCard() {
        CardAccessory card = summary.getCard();
        if (card == null) {
            return;
        }
        findViewById(R.id.cardLayout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.cardTip)).setText(describeCard("贺卡", card));
        limitWords(cardText, card);
        cardText.setText(selection.getTitle());
        cardText.addTextChangedListener(feeWatcher);
    }

    /**
     * A non-zero count means the item is free; for example, count 1 with maxWords 10 gives
     * 贺卡：免费，最多10字.
     */
    private String describeCard(String name, CardAccessory card) {
        String text = name + (card.getCount() != 0 ? "：免费" : "：￥" + StringUtils.formatDecimal(card.getPrice()));
        if (card.getMaxWords() > 0) {
            text += "，最多" + card.getMaxWords() + "字";
        }
        return text;
    }

    /**
     * A maxWords of 0 or less sets no filter, so the text length is then unlimited.
     */
    private void limitWords(EditText input, CardAccessory card) {
        if (card.getMaxWords() > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(card.getMaxWords())});
        }
    }

    /**
     * Copies the inputs into the selection and the summary, and returns the fee: extra tableware
     * and digit candles past the free ones at their unit price, and a candle, chocolate plate or
     * card that is wanted but not free at its price.
     */
    private double collect() {
        double fee = 0;
        // Words on the chocolate plate and on the card together; the summary then says "有定制语".
        int customWords = 0;
        PriceTag tableware = summary.getTableware();
        // Each cake section also needs its summary data, matching what onCreate bound; for
        // example, 3 extra sets at a price of 5.0 add 15.0.
        if (summary.getType() == 1 && tableware != null) {
            fee += selection.getExtraCutlery() * tableware.getPrice();
        }
        PriceTag candle = summary.getCandle();
        if (summary.getType() == 1 && candle != null) {
            // Stored as 1 or 0 whether or not the candle is free; only a checked candle with id 0
            // adds its price.
            selection.setCandles(candleCheck.isChecked() ? 1 : 0);
            if (candleCheck.isChecked() && candle.getId() == 0) {
                fee += candle.getPrice();
            }
        }
        CardAccessory chocolate = summary.getCustomCard();
        if (summary.getType() == 1 && chocolate != null) {
            String words = chocolateText.getText().toString().trim();
            selection.setSubtitle(words);
            customWords += words.length();
            // The plate price is charged once for any non-empty text, not per character, and only
            // when its count is 0.
            if (words.length() > 0 && chocolate.getCount() == 0) {
                fee += chocolate.getPrice();
            }
        }
        SpecItem2 digital = summary.getSpec();
        if (summary.getType() == 1 && digital != null) {
            ArrayList<Integer> free = new ArrayList<Integer>();
            ArrayList<Integer> paid = new ArrayList<Integer>();
            String digits = digitalText.getText().toString().trim();
            for (int i = 0; i < digits.length(); i++) {
                // Each character becomes a digit by subtracting '0'; the first id digits are free,
                // the rest paid. For example, id 2, price 3 and text 2025 give free [2,0], paid
                // [2,5] and a fee of 6.
                int d = digits.charAt(i) - '0';
                if (free.size() < digital.getId()) {
                    free.add(d);
                } else {
                    paid.add(d);
                }
            }
            selection.setFreeCandles(free);
            selection.setPaidCandles(paid);
            fee += paid.size() * digital.getPrice();
        }
        CardAccessory card = summary.getCard();
        // The card has no type check, so it applies to any order type.
        if (card != null) {
            String blessing = cardText.getText().toString().trim();
            selection.setTitle(blessing);
            customWords += blessing.length();
            if (blessing.length() > 0 && card.getCount() == 0) {
                fee += card.getPrice();
            }
        }
        // Sum of plate and card lengths; for example, 4 plate characters and 6 card characters
        // give 10.
        selection.setCustomWords(customWords);
        selection.setRemark(remarkText.getText().toString().trim());
        // The selection keeps the fee as well, so the returned summary carries it both here and in
        // the ticket.
        selection.setPrice(fee);
        return fee;
    }

    private void showFee() {
        double fee = collect();
        // A fee of zero shows 无附加费用 instead of a price.
        feeView.setText(fee > 0 ? "附加费用：￥" + StringUtils.formatDecimal(fee) : "无附加费用");
    }

    private void submit() {
        // collect runs again here because the remark field has no watcher; without this call, a
        // remark edited last would not reach the selection.
        double fee = collect();
        summary.setSelection(selection);
        // getSummary is read after setSelection so it can use the new selection; a blank result
        // keeps the old title, but the ticket still gets the blank name.
        String title = summary.getSummary();
        if (StringUtils.isNotBlank(title)) {
            summary.setTitle(title);
        }
        FilterOption ticket = new FilterOption();
        ticket.setName(title);
        ticket.setFee(fee);
        summary.setTicket(ticket);
        Intent intent = new Intent();
        intent.putExtra("entity", summary);
        setResult(RESULT_OK, intent);
        finish();
    }
}
