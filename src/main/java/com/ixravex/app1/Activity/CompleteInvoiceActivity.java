/*
 * Lets the user edit invoice settings for an order and returns them as a CartItem in the activity
 * result. loadInvoiceList fetches the invoice options; each option's quantity is a type code,
 * where 1 and 2 count as normal and 3 is the other kind. updateView redraws the type label, the
 * person/company radios, the title field and the address row from invoiceType, invoice and
 * invoiceList. getRate and getDescription look up the option whose type matches
 * resolveInvoiceType. submitInvoice validates and returns the built item. Back and the back button
 * go through confirmExit, which always returns the untouched originalInvoice and asks first when
 * the form differs from it.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.analytics.agent.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.model.CartItem;
import com.ixravex.app1.model.CartItemList;
import com.ixravex.app1.model.OrderItem;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;
import com.ixravex.app1.util.DialogHelper;
import com.ixravex.app1.util.MessageDialog;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

public class CompleteInvoiceActivity extends BaseActivity {

    ToggleButton invoiceToggle;
    TextView invoiceTypeView;
    RadioGroup typeGroup;
    TextView normalHintView;
    RelativeLayout companyLayout;
    LinearLayout invoiceLayout;
    EditText titleInput;
    RelativeLayout addressLayout;
    TextView consigneeNameView;
    TextView consigneeInfoView;
    /**
     * Invoice options from the server; each entry's quantity is a type code, its price the rate
     * and its title the hint text.
     */
    CartItemList invoiceList;
    /**
     * Current invoice: taken from the intent extra at start, then replaced by each call to
     * submitInvoice or buildInvoice.
     */
    CartItem invoice;
    TextView hintView;
    /**
     * Clone of the incoming invoice that confirmExit compares against and hands back; it stays
     * null when no invoice was passed in or cloning failed.
     */
    CartItem originalInvoice;

    private OrderItem initialConsignee;
    private OrderItem consignee;

    private RadioButton personRadio;
    private RadioButton companyRadio;

    String pageName = CompleteInvoiceActivity.class.getSimpleName();
    /**
     * Type code: 1 or 2 means a normal invoice, 3 the other kind; any other value makes updateView
     * skip both type branches.
     */
    private int invoiceType = 1;
    private int basePadding = 5;

    /**
     * Collapses the state to one option code. 3 stays 3. A normal type maps to 2 when the address
     * row is visible and to 1 when it is hidden. For example, invoiceType 1 with the address row
     * shown resolves to 2. Any other value resolves to 3.
     */
    private int resolveInvoiceType() {

        return invoiceType == 3 ? 3 : (isNormalInvoice() ? (addressLayout.getVisibility() == View.VISIBLE ? 2 : 1) : 3);
    }

    private void loadInvoiceList(String productId, String quantity) {
        StoreApi.getInvoice(productId, quantity, new Callback<CartItemList>() {

            @Override
            public void onFinish() {
                showDefaultProgress();
            }

            @Override
            public void onResult(ApiException e) {
                dismissProgress();
                showToast(e.getMessage());
            }

            @Override
            public void onItem(int id, CartItemList item) {
                dismissProgress();
                // A null or empty option list aborts with a toast and leaves invoiceList and
                // invoiceType unchanged.
                if (item == null || item.getItems() == null || item.getItems().size() == 0) {
                    showToast("异常，请重试");
                    return;
                }
                invoiceList = item;
                CartItem firstItem = item.getItems().get(0);
                // An invoice passed in keeps its own type; otherwise the first option's type
                // becomes the default.
                if (invoice != null) {
                    invoiceType = invoice.getQuantity();
                }
                else {
                    invoiceType = firstItem.getQuantity();
                }
                // Passes true so the title and radio choice are filled from the incoming invoice
                // once the options are known.
                updateView(true);
            }
        });
    }

    /**
     * updateAddress is true only after the options load; the type switch passes false so the title
     * and radio choice the user has edited are not reset from invoice.
     */
    private void updateView(boolean updateAddress) {
        invoiceTypeView.setCompoundDrawables(null, null, null, null);
        // Below API 17 the radio padding is basePadding plus 20 run through ShareUtil.dpToPx; from
        // 17 on it is basePadding alone, i.e. 5 with the default.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            personRadio.setPadding(ShareUtil.dpToPx(getApplicationContext(), basePadding + 20), 0, 0, 0);
            companyRadio.setPadding(ShareUtil.dpToPx(getApplicationContext(), basePadding + 20), 0, 0, 0);
        }
        else {
            personRadio.setPadding(basePadding + 0, 0, 0, 0);
            companyRadio.setPadding(basePadding + 0, 0, 0, 0);
        }
        if (isNormalInvoice()) {
            invoiceTypeView.setText("普通发票");
            typeGroup.setVisibility(View.VISIBLE);
            normalHintView.setVisibility(View.GONE);
            // Mode 1 hides the address row and mode 2 shows it and takes the consignee from the
            // invoice, or from the intent's consignee when there is no invoice.
            int addressType = resolveAddressMode();
            if (addressType == 1) {
                addressLayout.setVisibility(View.GONE);
            }
            else if (addressType == 2) {
                addressLayout.setVisibility(View.VISIBLE);
                consignee = invoice == null ? initialConsignee : invoice.getProduct();
                updateConsignee();
            }
            companyLayout.setVisibility(companyRadio.isChecked() ? View.VISIBLE : View.GONE);
            if (invoice != null && updateAddress) {
                titleInput.setText(invoice.getNote());
                // A non-blank saved title selects the company radio; a blank one selects the
                // person radio.
                if (StringUtils.isNotBlank(invoice.getNote())) {
                    companyRadio.setChecked(true);
                    personRadio.setChecked(false);
                }
                else {
                    companyRadio.setChecked(false);
                    personRadio.setChecked(true);
                }
            }
        }
        else {
            if (invoiceType == 3) {
                invoiceTypeView.setText("电子发票");
                typeGroup.setVisibility(View.GONE);
                normalHintView.setVisibility(View.VISIBLE);
                companyLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
            }
        }
        String description = getDescription();
        hintView.setText(description);
    }

    /**
     * invoice is replaced before validation, so a rejected submit still leaves the new item in the
     * field for later updateView and resolveAddressMode calls.
     */
    private void submitInvoice() {
        if (invoiceToggle.isChecked()) {
            invoice = new CartItem();
            invoice.setQuantity(invoiceType);
            // State records whether the address row was shown: 2 when visible, 1 when hidden.
            invoice.setState(addressLayout.getVisibility() == View.VISIBLE ? 2 : 1);
            if (isNormalInvoice() && addressLayout.getVisibility() == View.VISIBLE) {
                invoice.setProduct(consignee);
                if (invoice.getProduct() == null) {
                    showToast("请选择寄送地址");
                    return;
                }
            }
            invoice.setPrice(getRate());
            // A title is only read for the company choice on a normal type, and a blank one blocks
            // the submit.
            if (typeGroup.getCheckedRadioButtonId() == R.id.company && invoice.getQuantity() != 3) {
                String title = titleInput.getText().toString();
                invoice.setNote(title);
                if (StringUtils.isBlank(title)) {
                    showToast("抬头为空");
                    return;
                }
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("data", invoice);
            setResult(RESULT_OK, resultIntent);
        }
        else {
            // With the toggle off the result carries no data extra.
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Builds the same item as submitInvoice without validation or a result, and returns null when
     * the toggle is off; confirmExit uses it only for comparison.
     */
    private CartItem buildInvoice() {
        if (!invoiceToggle.isChecked()) {
            return null;
        }
        invoice = new CartItem();
        invoice.setQuantity(invoiceType);
        invoice.setState(addressLayout.getVisibility() == View.VISIBLE ? 2 : 1);
        if (isNormalInvoice()) {
            if (addressLayout.getVisibility() == View.VISIBLE) {
                invoice.setProduct(consignee);
            }
        }
        invoice.setPrice(getRate());
        if (typeGroup.getCheckedRadioButtonId() == R.id.company && invoice.getQuantity() != 3) {
            String title = titleInput.getText().toString();
            invoice.setNote(title);
        }
        return invoice;
    }

    private void confirmExit() {
        CartItem item = buildInvoice();
        // Asks before leaving when the toggle was switched off on an existing invoice, or when the
        // built item differs from the original by CartItem.equals; both paths return
        // originalInvoice, so leaving this way drops the edits.
        if ((originalInvoice != null && item == null) || (item != null && !item.equals(originalInvoice))) {
            DialogHelper.showTwoButtonDialog(CompleteInvoiceActivity.this, "发票信息未保存是否返回？", "返回", new MessageDialog.ItemClickListener() {

                @Override
                public void onItemClick(int type) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("data", originalInvoice);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }, "取消", null);
        }
        else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("data", originalInvoice);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    private boolean isNormalInvoice() {
        if (invoiceType == 1 || invoiceType == 2) {
            return true;
        }
        return false;
    }

    /**
     * Returns the price of the first option whose type matches resolveInvoiceType, or 0 when the
     * list is missing or has no match.
     */
    private double getRate() {
        if (invoiceList == null || invoiceList.getItems() == null) {
            return 0;
        }
        int type = resolveInvoiceType();
        ArrayList<CartItem> items = invoiceList.getItems();

        for (CartItem item : items) {
            if (item.getQuantity() == type) {
                return item.getPrice();
            }
        }
        return 0;
    }

    private String getDescription() {
        if (invoiceList == null || invoiceList.getItems() == null) {
            return "";
        }
        int type = resolveInvoiceType();
        ArrayList<CartItem> items = invoiceList.getItems();
        for (CartItem item : items) {
            if (item.getQuantity() == type) {
                return item.getTitle();
            }
        }
        return "";
    }

    private void updateConsignee() {
        if (consignee != null) {
            // The category is rebuilt as title, subtitle, spec and unit separated by spaces and
            // written back into the consignee object before it is shown.
            consignee.setCategory(consignee.getTitle() + " " + consignee.getSubtitle() + " " + consignee.getSpec() + " "
                    + consignee.getUnit());
            consigneeNameView.setText(consignee.getBrand());
            consigneeInfoView.setText(consignee.getCategory());
            return;
        }
        // With no consignee both lines show the pick prompt.
        consigneeNameView.setText("点击选择");
        consigneeInfoView.setText("点击选择");
    }

    /**
     * Returns 1 to hide the address row or 2 to show it. Without options it shows it. With an
     * invoice it depends on whether that invoice has a consignee. Otherwise it hides the row when
     * the options include type 1.
     */
    private int resolveAddressMode() {
        if (invoiceList == null || invoiceList.getItems() == null) {
            return 2;
        }
        if (invoice != null) {
            return invoice.getProduct() == null ? 1 : 2;
        }
        if (getInvoiceTypes().contains(1)) {
            return 1;
        }
        return 2;
    }

    private ArrayList<Integer> getInvoiceTypes() {
        ArrayList<Integer> types = new ArrayList<Integer>();
        if (invoiceList == null || invoiceList.getItems() == null) {
            return types;
        }
        for (CartItem item : invoiceList.getItems()) {
            types.add(item.getQuantity());
        }
        return types;
    }

    /**
     * Switching is allowed only when the options contain the other family: type 3 for a normal
     * invoice, or type 1 or 2 when the current type is 3.
     */
    private boolean canSwitchType() {
        ArrayList<Integer> types = getInvoiceTypes();
        if (types == null || types.size() == 0) {
            return false;
        }
        if (isNormalInvoice() && types.contains(3)) {
            return true;
        }
        if (invoiceType == 3 && (types.contains(1) || types.contains(2))) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the consignee picker started from the address row; the pick arrives as
        // the entity extra.
        if (resultCode == RESULT_OK && requestCode == 0) {
            consignee = (OrderItem) data.getSerializableExtra("entity");
            updateConsignee();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.completeinvoice_layout);
        setTitle("填写发票");
        // The consignee from the intent is the fallback address when no invoice is passed in.
        initialConsignee = (OrderItem) getIntent().getSerializableExtra("consignee");
        invoice = (CartItem) getIntent().getSerializableExtra("item");
        if (invoice != null) {
            // The clone gives confirmExit a baseline separate from the invoice field, which later
            // calls replace.
            try {
                originalInvoice = (CartItem) invoice.clone();
            }
            catch (CloneNotSupportedException e) {

                e.printStackTrace();
            }
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        invoiceToggle = (ToggleButton) findViewById(R.id.enableToggle);
        invoiceTypeView = (TextView) findViewById(R.id.invoiceType);
        typeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        normalHintView = (TextView) findViewById(R.id.onlyNormal);
        hintView = (TextView) findViewById(R.id.hintTv);
        companyLayout = (RelativeLayout) findViewById(R.id.inputCompanyLayout);
        titleInput = (EditText) findViewById(R.id.input);
        addressLayout = (RelativeLayout) findViewById(R.id.chooseAddress);
        consigneeNameView = (TextView) findViewById(R.id.senderName);
        consigneeInfoView = (TextView) findViewById(R.id.senderInfo);
        invoiceLayout = (LinearLayout) findViewById(R.id.invoiceLayout);
        personRadio = (RadioButton) findViewById(R.id.person);
        companyRadio = (RadioButton) findViewById(R.id.company);

        invoiceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                invoiceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                hintView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // Runs after the listener is set, so the layout and hint visibility follow the change this
        // call makes.
        invoiceToggle.setChecked(invoice != null);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                companyLayout.setVisibility(group.getCheckedRadioButtonId() == R.id.person ? View.GONE : View.VISIBLE);
            }
        });
        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CompleteInvoiceActivity.this, PickConsigneeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("pickConsignee", true);
                intent.putExtra("global", true);
                intent.putExtra("withoutFare", true);
                startActivityForResult(intent, 0);
            }
        });
        invoiceTypeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canSwitchType()) {
                    // Any normal type switches to 3, and 3 switches back to 1. A starting type of
                    // 2 therefore returns as 1.
                    invoiceType = isNormalInvoice() ? 3 : 1;
                    updateView(false);
                }
            }
        });
        // The unitId extra is passed as the quantity argument of the options request.
        loadInvoiceList(getIntent().getStringExtra("productId"), getIntent().getStringExtra("unitId"));
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitInvoice();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(pageName);
    }
}
