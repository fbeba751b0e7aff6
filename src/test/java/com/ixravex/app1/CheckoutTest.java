/*
 * Walks the order form, CompleteOrderActivity, through its sub-screens under Robolectric against
 * the shop API server. It checks the toast for each missing field and the total shown in
 * tv_amount. A sub-screen is opened by a click on the form and built from the intent the form
 * started. Its result is fed back with returnTo, so that intent must be peeked before started
 * consumes it. Submitting hands a Product2 order to OrderConfirmActivity, and that order's fields
 * show what each sub-screen chose. The totals come from a 198 unit price, the 5 online discount
 * and the fare of the chosen district.
 */
package com.ixravex.app1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixravex.app1.Activity.AddConsigneeActivity;
import com.ixravex.app1.Activity.CompleteInvoiceActivity;
import com.ixravex.app1.Activity.CompleteOrderActivity;
import com.ixravex.app1.Activity.ExchangeCouponsActivity;
import com.ixravex.app1.Activity.MapViewActivity;
import com.ixravex.app1.Activity.OrderAdditionActivity;
import com.ixravex.app1.Activity.OrderConfirmActivity;
import com.ixravex.app1.Activity.PickConsigneeActivity;
import com.ixravex.app1.Activity.PickShopActivity;
import com.ixravex.app1.model.CartItem;
import com.ixravex.app1.model.OrderItem;
import com.ixravex.app1.model.Product2;
import com.ixravex.app1.model.ShopInfo;
import com.ixravex.app1.stickylistheaders.StickyListHeadersListView;
import com.ixravex.app1.util.SharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing an order: the form, addresses and contacts, pickup stores, invoice, coupons and add-ons. */
public class CheckoutTest extends ShopTestBase {

    private void login() {
        // Stores a server-issued token for user 1001 in SharedPrefs, so screens built afterwards
        // start logged in; call it before openForm.
        SharedPrefs.saveToken(app, server.newToken(1001), "1001");
    }

    /** The order form as the product detail's buy-now opens it, once its price has been refreshed. */
    private CompleteOrderActivity openForm(int goodsId, String unitId, int amount, final String total) throws Exception {
        final CompleteOrderActivity form = Robolectric.buildActivity(CompleteOrderActivity.class, formIntent(goodsId, unitId, amount)).setup().get();
        // Waiting for the exact total means the price refresh has reached the screen, for example
        // ￥193.00 for one item while logged out, or ￥203.00 once the saved address adds its fare
        // of 10.
        waitFor(() -> total.equals(text(form, R.id.tv_amount)));
        waitForAnswers();
        return form;
    }

    private Intent formIntent(int goodsId, String unitId, int amount) {
        Intent intent = new Intent(app, CompleteOrderActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("cityId", 110100);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitPrice", 198.0);
        intent.putExtra("unitName", "1磅");
        intent.putExtra("amount", amount);
        intent.putExtra("goodsName", "黑森林蛋糕");
        // The cast selects putExtra(String, String); a bare null would match several overloads and
        // not compile.
        intent.putExtra("birthTip", (String) null);
        intent.putExtra("defaultCouponId", 0);
        intent.putExtra("r", "");
        intent.putExtra("type", "goodsdetail_action");
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View inDialog(String text) {
        // Searches only the most recent dialog, not any older one still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return findText(dialog.getWindow().getDecorView(), text);
    }

    private void chooseFirstTime(CompleteOrderActivity form) {
        // Opens the delivery time picker and confirms it without moving it, so the first time
        // offered is taken; idling lets the form apply the choice.
        form.findViewById(R.id.layout_date).performClick();
        inDialog("确定").performClick();
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T started(Activity from, Class<T> type) {
        // Consumes the next started intent, checks its target class and builds the activity from
        // it, so the extras the caller put in arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static Serializable result(Activity activity) {
        // Requires RESULT_OK before reading the "entity" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getSerializableExtra("entity");
    }

    private static Intent resultIntent(Activity activity) {
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void savedAddressAndContactOrderOpensPayment() throws Exception {
        login();
        // 2 × (198 − 5 online discount) + fare 10 of the saved address in 朝阳区.
        CompleteOrderActivity form = openForm(101, "101-1", 2, "￥396.00");
        // For a logged-in user, the saved consignee and contact are filled in without any picking.
        assertEquals("张三 13800000002", text(form, R.id.tv_consigneeName));
        assertEquals("小蛋糕 13800000001", text(form, R.id.tv_contact));
        chooseFirstTime(form);
        ((EditText) form.findViewById(R.id.edit_remark)).setText("少放糖");
        form.findViewById(R.id.confirm).performClick();
        // Submitting waits on the server; peek leaves the intent in the queue for
        // getNextStartedActivity to take.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        Product2 order = (Product2) next.getSerializableExtra("entity");
        // Order ids are eleven digits.
        assertTrue(order.getOrderId().matches("\\d{11}"));
        assertEquals("少放糖", order.getRemark());
        assertEquals(10.0, order.getDelivery().getPrice(), 0.001);
        // The form closes itself once the order is handed on to the confirm screen.
        assertTrue(form.isFinishing());
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, next).setup().get();
        // The confirm screen goes straight on to StorePayActivity.
        assertEquals("com.ixravex.app1.Activity.StorePayActivity",
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    private Product2 submit(CompleteOrderActivity form) throws Exception {
        form.findViewById(R.id.confirm).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        return (Product2) next.getSerializableExtra("entity");
    }

    /** Sends the activity's result back to the screen that started it with that intent. */
    private static void returnTo(Activity caller, Intent started, Activity callee) {
        // Hands back the callee's result code and intent as the platform would. started must be
        // the intent peeked before started(...) consumed it.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static void chooseRegion(int province, int county) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((com.ixravex.app1.View.PickerView) dialog.findViewById(R.id.province)).setCurrentItem(province);
        ((com.ixravex.app1.View.PickerView) dialog.findViewById(R.id.country)).setCurrentItem(county);
        dialog.findViewById(R.id.save).performClick();
    }

    private static void fill(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void clickRow(ListView list, int position, int id) {
        // Builds a fresh row through the adapter, not one attached to the list, and clicks the
        // view with the given id; an id of 0 clicks the whole row.
        View row = list.getAdapter().getView(position, null, list);
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    @Test
    public void addressAddedWithoutLoginThenRequiredFieldsAreAskedInTurn() throws Exception {
        // Logged out, so there is no saved address and no fare: 198 − 5 = 193.
        CompleteOrderActivity form = openForm(101, "101-1", 1, "￥193.00");
        // Each confirm reports only the first missing field, in the order address, time, orderer.
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请填写收货信息", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.layout_address).performClick();
        // Peeked so that returnTo can later give the result back under the same intent.
        Intent started = shadowOf(form).peekNextStartedActivity();
        AddConsigneeActivity add = started(form, AddConsigneeActivity.class);
        // The add screen loads its address city data when it opens, and the region step below is
        // done only once SharedPrefs holds it.
        waitFor(() -> SharedPrefs.getConsigneeAddressCity(app) != null && !SharedPrefs.getConsigneeAddressCity(app).isEmpty());
        add.findViewById(R.id.confirm).performClick();
        assertEquals("联系人姓名不可为空", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.inputname, "李四");
        // A five-digit number fails the phone check, while an eleven-digit one starting with 139
        // passes.
        fill(add, R.id.inputphone, "12345");
        add.findViewById(R.id.confirm).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.inputphone, "13900000003");
        add.findViewById(R.id.confirm).performClick();
        assertEquals("请选择配送区域", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.inputaddress).performClick();
        chooseRegion(0, 1);
        assertEquals("北京 北京市 朝阳区", text(add, R.id.inputaddress));
        fill(add, R.id.inputstreet, "建国路2号");
        add.findViewById(R.id.confirm).performClick();
        waitFor(() -> add.isFinishing());
        OrderItem consignee = (OrderItem) result(add);
        // The new consignee carries the fare of 10 for 朝阳区.
        assertEquals(10.0, consignee.getPrice(), 0.001);
        returnTo(form, started, add);
        assertEquals("北京 北京市 朝阳区 建国路2号", text(form, R.id.tv_address));
        // 193 plus the fare of 10.
        assertEquals("￥203.00", text(form, R.id.tv_amount));
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请选择配送时间", ShadowToast.getTextOfLatestToast());
        chooseFirstTime(form);
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请填写订购人信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickupStoreFoundBySearchOnTheMapIsOrdered() throws Exception {
        login();
        CompleteOrderActivity form = openForm(101, "101-1", 1, "￥203.00");
        // pay5 switches to store pickup, which drops the fare of 10: 203 becomes 193.
        form.findViewById(R.id.pay5).performClick();
        waitFor(() -> "￥193.00".equals(text(form, R.id.tv_amount)));
        assertEquals("请选择自提门店", text(form, R.id.tv_consigneeName));
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请填写门店信息", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.layout_address).performClick();
        Intent toShops = shadowOf(form).peekNextStartedActivity();
        PickShopActivity shops = started(form, PickShopActivity.class);
        waitFor(() -> "北京".equals(text(shops, R.id.city)));
        StickyListHeadersListView storeList = (StickyListHeadersListView) shops.findViewById(R.id.list);
        // The store list is grouped by district, with 东城区 as the first section.
        assertEquals("东城区", ((SectionIndexer) storeList.getAdapter()).getSections()[0]);
        shops.findViewById(R.id.search).performClick();
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        // A place that yields no location gives a toast, while 国贸 yields exactly one candidate.
        fill(shops, R.id.inputaddress, "火星");
        shops.findViewById(R.id.search).performClick();
        waitFor(() -> "没有查询到有效位置信息".equals(ShadowToast.getTextOfLatestToast()));
        fill(shops, R.id.inputaddress, "国贸");
        shops.findViewById(R.id.search).performClick();
        ListView places = (ListView) shops.findViewById(R.id.listview);
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        Intent toMap = shadowOf(shops).peekNextStartedActivity();
        MapViewActivity map = started(shops, MapViewActivity.class);
        android.webkit.WebView web = (android.webkit.WebView) map.findViewById(R.id.user_agreement);
        // The map page receives the chosen place in its pt parameter, percent-encoded.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("pt=%E5%9B%BD%E8%B4%B8%E5%A4%A7%E5%8E%A6"));
        ((MapViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("Android")).showStoreId(802);
        returnTo(shops, toMap, map);
        // The store's phone number is read through getZipCode.
        ShopInfo store = (ShopInfo) result(shops);
        assertEquals("国贸店", store.getName());
        assertEquals("010-65000002", store.getZipCode());
        returnTo(form, toShops, shops);
        assertEquals("国贸店", text(form, R.id.tv_consigneeName));
        chooseFirstTime(form);
        Product2 order = submit(form);
        assertEquals("国贸店", order.getPickupShop().getName());
        // Pickup orders carry no delivery fare.
        assertEquals(0.0, order.getDelivery().getPrice(), 0.001);
    }

    @Test
    public void cashOnDeliveryRefreshesPriceAndLocksCoupons() throws Exception {
        login();
        CompleteOrderActivity form = openForm(101, "101-1", 1, "￥203.00");
        form.findViewById(R.id.layoutPay).performClick();
        // Cash on delivery shows 208, which matches 198 plus the fare of 10 without the 5 online
        // discount, and the coupon row is locked with a tip.
        inDialog("货到付款").performClick();
        waitFor(() -> "￥208.00".equals(text(form, R.id.tv_amount)));
        assertEquals("该商品不支持使用优惠券", text(form, R.id.couponTip));
    }

    @Test
    public void chosenCouponLowersThePriceAndRedeemedCodesJoinTheList() throws Exception {
        login();
        CompleteOrderActivity form = openForm(101, "101-1", 1, "￥203.00");
        form.findViewById(R.id.couponselect).performClick();
        Intent toCoupons = shadowOf(form).peekNextStartedActivity();
        ExchangeCouponsActivity coupons = started(form, ExchangeCouponsActivity.class);
        fill(coupons, R.id.input, "NOPE");
        coupons.findViewById(R.id.ok).performClick();
        // An unknown code only raises a toast; a valid one shows a success dialog and adds its
        // coupon to the list.
        waitFor(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        fill(coupons, R.id.input, "WELCOME10");
        coupons.findViewById(R.id.ok).performClick();
        waitFor(() -> inDialog("恭喜您，兑换优惠券成功！下单时直接点击优惠券使用即可！") != null);
        ListView list = (ListView) coupons.findViewById(R.id.listView);
        assertEquals("新客立减券", ((com.ixravex.app1.model.SaleItem) list.getAdapter().getItem(0)).getName());
        // Looks the coupon up by name, and the last match wins. position stays −1 if the coupon is
        // missing, and clickRow then fails.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("新人礼券".equals(((com.ixravex.app1.model.SaleItem) list.getAdapter().getItem(i)).getName())) {
                position = i;
            }
        }
        clickRow(list, position, R.id.itemLayout);
        returnTo(form, toCoupons, coupons);
        assertEquals("新人礼券", text(form, R.id.tv_coupon));
        // 203 drops to 188, so this coupon takes 15 off.
        assertEquals("￥188.00", text(form, R.id.tv_amount));
        chooseFirstTime(form);
        submit(form);
        // A second form for the same goods. The coupon used by the submitted order is now refused
        // at the same list position, which relies on the list keeping its order.
        CompleteOrderActivity again = openForm(101, "101-1", 1, "￥203.00");
        again.findViewById(R.id.couponselect).performClick();
        ExchangeCouponsActivity used = started(again, ExchangeCouponsActivity.class);
        clickRow((ListView) used.findViewById(R.id.listView), position, R.id.itemLayout);
        assertEquals("此优惠券暂不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkWithoutTheFormArgumentsClosesTheForm() {
        // The deep link carries only r, none of the goodsId, unit and price extras the form needs.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cakecake://orderform?r=home"));
        CompleteOrderActivity form = Robolectric.buildActivity(CompleteOrderActivity.class, link).setup().get();
        assertEquals("请求参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void formWithNeitherDeliveryNorPickupOffersReloadOrLeave() throws Exception {
        // Replaces the server's getOrderForm answer with one whose pdType is empty, so neither
        // delivery nor pickup is offered.
        server.on("getOrderForm", call -> new JSONObject().put("goodsId", 101).put("price", 198).put("pdType", new JSONObject()));
        CompleteOrderActivity form = Robolectric.buildActivity(CompleteOrderActivity.class, formIntent(101, "101-1", 1)).setup().get();
        // openForm is not used because there is no total to wait for.
        waitForAnswers();
        assertEquals(View.GONE, form.findViewById(R.id.layoutPay).getVisibility());
        // The dialog offers to reload or leave; 返回 leaves and closes the form.
        inDialog("返回").performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void codeCheckedWhileLoggedOutKeepsItsCodeForTheRedemptionAfterLogin() throws Exception {
        CompleteOrderActivity form = openForm(101, "101-1", 1, "￥193.00");
        form.findViewById(R.id.couponselect).performClick();
        ExchangeCouponsActivity coupons = started(form, ExchangeCouponsActivity.class);
        fill(coupons, R.id.input, "WELCOME10");
        coupons.findViewById(R.id.ok).performClick();
        ListView list = (ListView) coupons.findViewById(R.id.listView);
        // Logged out, the checked code is listed rather than redeemed, with the code itself as the
        // description.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("WELCOME10", ((com.ixravex.app1.model.SaleItem) list.getAdapter().getItem(0)).getDescription());
    }

    @Test
    public void addressAddedFromTheAddressBookInAnotherCityReloadsTheForm() throws Exception {
        login();
        CompleteOrderActivity form = openForm(101, "101-1", 1, "￥203.00");
        form.findViewById(R.id.layout_address).performClick();
        Intent toBook = shadowOf(form).peekNextStartedActivity();
        PickConsigneeActivity book = started(form, PickConsigneeActivity.class);
        ListView list = (ListView) book.findViewById(R.id.list);
        // The logged-in user's address book starts with one saved address.
        waitFor(() -> list.getAdapter().getCount() == 1);
        book.findViewById(R.id.add).performClick();
        Intent toAdd = shadowOf(book).peekNextStartedActivity();
        AddConsigneeActivity add = started(book, AddConsigneeActivity.class);
        waitFor(() -> SharedPrefs.getConsigneeAddressCity(app) != null && !SharedPrefs.getConsigneeAddressCity(app).isEmpty());
        fill(add, R.id.inputname, "王五");
        fill(add, R.id.inputphone, "13600000005");
        add.findViewById(R.id.inputaddress).performClick();
        // A district in another city than the form's, which makes the form reload once it gets the
        // address.
        chooseRegion(1, 1);
        assertEquals("上海 上海市 浦东新区", text(add, R.id.inputaddress));
        fill(add, R.id.inputstreet, "世纪大道8号");
        add.findViewById(R.id.confirm).performClick();
        waitFor(() -> add.isFinishing());
        // Results go back innermost first: from the add screen to the address book, then from the
        // book to the form.
        returnTo(book, toAdd, add);
        returnTo(form, toBook, book);
        assertEquals("为您重新请求订单表格信息", ShadowToast.getTextOfLatestToast());
        // 193 + the fare 15 of 浦东新区.
        waitFor(() -> "￥208.00".equals(text(form, R.id.tv_amount)));
        assertEquals("王五 13600000005", text(form, R.id.tv_consigneeName));
        // Reopened with the same intent, the book lists two addresses with the new one first;
        // getSpec holds its district.
        PickConsigneeActivity again = Robolectric.buildActivity(PickConsigneeActivity.class, toBook).setup().get();
        ListView saved = (ListView) again.findViewById(R.id.list);
        waitFor(() -> saved.getAdapter().getCount() == 2);
        assertEquals("浦东新区", ((OrderItem) saved.getAdapter().getItem(0)).getSpec());
    }

    @Test
    public void contactAddedFromTheContactListIsTheOrderer() throws Exception {
        login();
        CompleteOrderActivity form = openForm(101, "101-1", 1, "￥203.00");
        form.findViewById(R.id.layout_contact).performClick();
        Intent toContacts = shadowOf(form).peekNextStartedActivity();
        PickConsigneeActivity contacts = started(form, PickConsigneeActivity.class);
        waitFor(() -> ((ListView) contacts.findViewById(R.id.list)).getAdapter().getCount() == 1);
        contacts.findViewById(R.id.add).performClick();
        Intent toAdd = shadowOf(contacts).peekNextStartedActivity();
        AddConsigneeActivity add = started(contacts, AddConsigneeActivity.class);
        // The contact screen checks the name and phone but never asks for a region.
        add.findViewById(R.id.confirm).performClick();
        assertEquals("联系人姓名不可为空", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.inputname, "赵六");
        // A three-digit number fails the phone check.
        fill(add, R.id.inputphone, "138");
        add.findViewById(R.id.confirm).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.inputphone, "13700000004");
        add.findViewById(R.id.confirm).performClick();
        waitFor(() -> add.isFinishing());
        returnTo(contacts, toAdd, add);
        returnTo(form, toContacts, contacts);
        assertEquals("赵六 13700000004", text(form, R.id.tv_contact));
        chooseFirstTime(form);
        assertEquals("赵六", submit(form).getContact().getName());
    }

    @Test
    public void companyInvoiceNeedsTitleAndAddsItsFee() throws Exception {
        login();
        CompleteOrderActivity form = openForm(101, "101-1", 1, "￥203.00");
        form.findViewById(R.id.invoiceDesc).performClick();
        Intent toInvoice = shadowOf(form).peekNextStartedActivity();
        CompleteInvoiceActivity invoice = started(form, CompleteInvoiceActivity.class);
        // Waits until the invoice screen has loaded its hint text before changing anything.
        waitFor(() -> "发票随商品一起送达".equals(text(invoice, R.id.hintTv)));
        invoice.findViewById(R.id.enableToggle).performClick();
        // The first tap switches the type to 电子发票, and the second switches it back before a
        // company title is chosen.
        invoice.findViewById(R.id.invoiceType).performClick();
        assertEquals("电子发票", text(invoice, R.id.invoiceType));
        invoice.findViewById(R.id.invoiceType).performClick();
        invoice.findViewById(R.id.company).performClick();
        invoice.findViewById(R.id.ok).performClick();
        // A company invoice cannot be saved without a title.
        assertEquals("抬头为空", ShadowToast.getTextOfLatestToast());
        fill(invoice, R.id.input, "某某科技有限公司");
        invoice.findViewById(R.id.ok).performClick();
        // The invoice comes back as a CartItem under the data extra, with quantity 1.
        CartItem item = (CartItem) resultIntent(invoice).getSerializableExtra("data");
        assertEquals(1, item.getQuantity());
        returnTo(form, toInvoice, invoice);
        // The form sums up the invoice as its type and title kind, 普通-公司.
        assertEquals("普通-公司", text(form, R.id.invoiceDesc));
        chooseFirstTime(form);
        assertEquals("某某科技有限公司", submit(form).getInvoice().getName());
    }

    @Test
    public void addOnsAddTheirFeeToTheOrder() throws Exception {
        login();
        CompleteOrderActivity form = openForm(101, "101-1", 1, "￥203.00");
        form.findViewById(R.id.accessoryLayout).performClick();
        Intent toAddition = shadowOf(form).peekNextStartedActivity();
        OrderAdditionActivity addition = started(form, OrderAdditionActivity.class);
        addition.findViewById(R.id.tablewarePlus).performClick();
        fill(addition, R.id.cardText, "生日快乐");
        // The fee updates as add-ons are chosen; one extra tableware and a card text come to 6.00.
        assertEquals("附加费用：￥6.00", text(addition, R.id.fee));
        addition.findViewById(R.id.ok).performClick();
        returnTo(form, toAddition, addition);
        assertEquals("￥6.00", text(form, R.id.accessoryPrice));
        // 203 plus the 6 add-on fee gives 209.
        assertEquals("￥209.00", text(form, R.id.tv_amount));
        chooseFirstTime(form);
        assertEquals(6.0, submit(form).getAttachments().getAmount(), 0.001);
    }
}
