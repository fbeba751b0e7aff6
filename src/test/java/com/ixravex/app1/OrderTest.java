/*
 * Drives the shop's order screens under Robolectric against the test server from ShopTestBase.
 * Each test logs a user in by saving a server-issued token, builds a screen from an intent, and
 * waits for the asynchronous load to fill its views. The helpers find an OrderListFragment page by
 * its "type" argument, then read its rows by asking the adapter for views outside the header and
 * footer, matching a row by its order-number label. Nothing is launched on its own: a test takes
 * the intent the shadow recorded, builds the next screen from it, and hands results back with
 * receiveResult. Dialog buttons are clicked by their text, and the main looper is then idled.
 */
package com.ixravex.app1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravex.app1.Activity.AfterSaleActivity;
import com.ixravex.app1.Activity.CoopStoreDetailActivity;
import com.ixravex.app1.Activity.LogisticActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Activity.OrderConfirmActivity;
import com.ixravex.app1.Activity.OrderEvaluteActivity;
import com.ixravex.app1.Activity.OrderListActivity;
import com.ixravex.app1.Activity.ShopConsultActivity;
import com.ixravex.app1.Fragment.JsBridgeFragment;
import com.ixravex.app1.Fragment.OrderListFragment;
import com.ixravex.app1.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the lists by status, the order detail, cancel, confirm receipt, delete, logistics and the pickup store. */
public class OrderTest extends ShopTestBase {

    /**
     * Stores a token the test server issues for this uid, with the uid as a string, so screens
     * built afterwards load data as that user; it must run before the screen is built.
     */
    private void login(int uid) {
        SharedPrefs.saveToken(app, server.newToken(uid), String.valueOf(uid));
    }

    /** The order list as the mine tab opens it with the given position. */
    private OrderListActivity orderList(int position) {
        // The tests pair tab position n with the page whose "type" argument is n, for example
        // orderList(2) with page 2.
        Intent intent = new Intent(app, OrderListActivity.class).putExtra("position", position);
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before the helpers look for them.
        return Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
    }

    /**
     * Returns the first order page among the fragments the manager holds whose "type" argument
     * matches. It returns null while that page has not been created yet, which shown's wait relies
     * on.
     */
    private static OrderListFragment page(FragmentActivity activity, int type) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof OrderListFragment && page.getArguments().getInt("type") == type) {
                return (OrderListFragment) page;
            }
        }
        return null;
    }

    /**
     * Callers must ensure the page and its view exist, as shown's wait does; otherwise page(...)
     * or getView() is null here.
     */
    private static ListView list(FragmentActivity activity, int type) {
        return (ListView) page(activity, type).getView().findViewById(R.id.lv);
    }

    /**
     * The adapter count also covers the header and footer views wrapped around the data, so
     * subtracting them leaves the order rows; for example, an adapter count of 22 with one header
     * and one footer gives 20 orders.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The rows of a list page, built as the list builds them. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        // Data row i sits at adapter position headers + i. Passing null as convertView makes the
        // adapter inflate a fresh, bound view for each row, so clicks on it reach the handlers the
        // adapter sets.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + count(list); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the list page of the type shows the given number of rows. */
    private static List<View> shown(FragmentActivity activity, int type, int count) throws Exception {
        // The null checks come first so that && stops before list() could dereference a page or
        // view that setup has not produced yet.
        waitFor(() -> page(activity, type) != null && page(activity, type).getView() != null && count(list(activity, type)) == count);
        // The rows are rebuilt after the wait, so they show the data at that moment; views built
        // earlier keep their old binding.
        return rows(list(activity, type));
    }

    private static View row(List<View> rows, String orderId) {
        for (View row : rows) {
            // Rows are told apart only by the order-number label, which is the fixed prefix
            // followed by the id; the method returns null when no row matches, and the delete test
            // asserts this.
            if (text(row, R.id.order).equals("订单号： " + orderId)) {
                return row;
            }
        }
        return null;
    }

    private static void inDialog(String text) {
        // Only the newest dialog is searched, so a step that opens a second dialog clicks in that
        // one; idling the main looper runs the click's posted work (dismiss, request, toast)
        // before the caller asserts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Intent next(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // walk the started screens in order; the class check fails at once if another screen was
        // started first.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The detail a list row opens, once loaded; the intent is kept to hand the result back. */
    private OrderConfirmActivity openDetail(OrderListActivity orders, View row, Intent[] started) throws Exception {
        // The click only records an intent; the detail is built from it, and the intent is stored
        // in started[0] for the caller's receiveResult. Visibility of R.id.content is the sign
        // that the order has loaded.
        row.performClick();
        started[0] = next(orders, OrderConfirmActivity.class);
        OrderConfirmActivity detail = Robolectric.buildActivity(OrderConfirmActivity.class, started[0]).setup().get();
        waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabOrderEntriesOpenTheListsByStatus() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The main frame's first fragment is the web tab; calling its login bridge with a uid and
        // fresh token stands in for the page logging in, and the mine tab shows the profile name
        // once it loads.
        JsBridgeFragment cake = (JsBridgeFragment) main.getSupportFragmentManager().getFragments().get(0);
        cake.login("{\"uid\":\"1001\",\"tok\":\"" + server.newToken(1001) + "\"}");
        waitFor(() -> "小蛋糕".equals(textOf(main, R.id.name)));
        main.findViewById(R.id.unpayLayout).performClick();
        // The unpaid entry starts the order list, which then shows the page of type 1.
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, next(main, OrderListActivity.class)).setup().get();

        View unpaid = shown(orders, 1, 1).get(0);
        assertEquals("订单号： 20261201001", text(unpaid, R.id.order));
        assertEquals("● 待付款", text(unpaid, R.id.status));
        assertEquals("总计：￥203.00", text(unpaid, R.id.productprice));
        assertEquals("黑森林蛋糕", text(unpaid, R.id.productname));
        assertEquals("去付款", text(unpaid, R.id.btnRight));
        // Neighbouring tabs: all five orders newest first, and none paid but unshipped.
        List<View> all = shown(orders, 0, 5);
        assertEquals("订单号： 20261201002", text(all.get(0), R.id.order));
        assertEquals("● 待自提", text(all.get(0), R.id.status));
        assertEquals("订单号： 20261128001", text(all.get(4), R.id.order));
        // An empty page is detected by its hint becoming visible, because a row count of zero also
        // holds before any load finishes.
        waitFor(() -> page(orders, 2).getView().findViewById(R.id.hint_layout).getVisibility() == View.VISIBLE);

        // Tabs are switched by clicking the indicator label; page 5 then loads its one order.
        findText(orders.findViewById(R.id.indicator), "待评价").performClick();
        View toReview = shown(orders, 5, 1).get(0);
        assertEquals("● 待评价", text(toReview, R.id.status));
        assertEquals("评价", text(toReview, R.id.btnRight));
    }

    /** Drags the list down from its top and lets go. */
    private static void pullDown(ListView list) {
        // Down at y 10, a move to y 400 after 10 ms, and up there after 20 ms: a 390-pixel drag
        // from the top. The test using it checks that this triggers the list's reload.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void aFullPageTurnsOnLoadMoreAndPullingDownReloads() throws Exception {
        login(1002);
        OrderListActivity orders = orderList(0);
        // User 1002 has more than one page; 20 rows fill the first page, which shows a load-more
        // footer as the adapter's last position.
        shown(orders, 0, 20);
        ListView list = list(orders, 0);
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Clicking the footer fetches the next page and appends it, giving 22 rows.
        footer.performClick();
        List<View> rows = shown(orders, 0, 22);
        assertEquals("订单号： 20261101101", text(rows.get(21), R.id.order));
        assertEquals("● 待发货", text(rows.get(0), R.id.status));

        // A second list, opened on page 2, cancels a paid order. The first list does not see this
        // until it reloads.
        OrderListActivity elsewhere = orderList(2);
        shown(elsewhere, 2, 1).get(0).findViewById(R.id.btnRight).performClick();
        inDialog("确定");
        waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        // The item at position 1 is captured so that a reload shows up as a new object there; the
        // row count alone could stay unchanged.
        Object before = list.getAdapter().getItem(1);
        pullDown(list);
        // After the pull, the list holds only the first page again, 20 rows rather than 22, and
        // the cancelled order leads it with the refund status.
        waitFor(() -> list.getAdapter().getItem(1) != before && count(list) == 20);
        assertEquals("● 退款中", text(rows(list).get(0), R.id.status));
    }

    @Test
    public void longPressDeletesOnlyFinishedOrdersAndTheyStayGone() throws Exception {
        login(1001);
        OrderListActivity orders = orderList(0);
        List<View> rows = shown(orders, 0, 5);
        // An unpaid order can't be deleted: after confirming, only a toast appears and the row
        // stays.
        row(rows, "20261201001").performLongClick();
        inDialog("确认");
        assertEquals("此状态订单无法删除", ShadowToast.getTextOfLatestToast());
        // A finished order is deleted after confirming, and the page drops to four rows.
        row(rows, "20261130001").performLongClick();
        inDialog("确认");
        List<View> left = shown(orders, 0, 4);
        assertNull(row(left, "20261130001"));

        // A freshly built list also lacks the order, so the deletion reached the server and not
        // just the adapter.
        assertNull(row(shown(orderList(0), 0, 4), "20261130001"));
    }

    @Test
    public void detailShowsTheOrderTakesAMessageAndOpensTheFaq() throws Exception {
        login(1001);
        OrderListActivity orders = orderList(1);
        // A throwaway array is passed because this test never hands a result back to the list.
        OrderConfirmActivity detail = openDetail(orders, shown(orders, 1, 1).get(0), new Intent[1]);
        assertEquals("20261201001", textOf(detail, R.id.orderId));
        assertEquals("待付款", textOf(detail, R.id.titleHint));
        assertEquals("黑森林蛋糕", textOf(detail, R.id.goodsName));
        assertEquals("售价：￥193.0 x1", textOf(detail, R.id.salePrice));
        assertEquals("张三  13800000002", textOf(detail, R.id.name));
        assertEquals("北京 北京市 朝阳区 建国路1号", textOf(detail, R.id.addressDetail));
        assertEquals("￥10.0", textOf(detail, R.id.deliveryPrice));
        assertEquals("￥203", textOf(detail, R.id.finalPrice));
        assertEquals("取消订单", textOf(detail, R.id.cancel));
        assertEquals("去付款", textOf(detail, R.id.confirm));

        detail.findViewById(R.id.action).performClick();
        // Choosing the message item opens an input dialog; confirming it empty only toasts and
        // leaves the dialog up, so the same dialog is read again below.
        inDialog("订单留言（推荐）");
        inDialog("确定");
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        EditText input = (EditText) findEditText(again.getWindow().getDecorView());
        input.setText("请下午送到");
        inDialog("确定");
        LinearLayout notes = (LinearLayout) detail.findViewById(R.id.extraInfoLayout);
        // The sent message appears in the detail's extra-info block under its own heading.
        waitFor(() -> findText(notes, "请下午送到") != null);
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(findText(notes, "我的留言"));

        detail.findViewById(R.id.action).performClick();
        inDialog("商品常见问题");
        // The FAQ item starts the consult screen with the goods id and order id as extras.
        Intent faq = next(detail, ShopConsultActivity.class);
        assertEquals(101, faq.getIntExtra("goodsId", 0));
        assertEquals("20261201001", faq.getStringExtra("orderId"));
        // Without an after-sale link the third item is the phone call.
        detail.findViewById(R.id.action).performClick();
        inDialog("拨打客服电话（400-000-0000）");
        assertEquals("tel:400-000-0000", shadowOf(detail).getNextStartedActivity().getData().toString());
    }

    @Test
    public void anOrderNotTheUsersOffersRetryOrBack() throws Exception {
        login(1002);
        // User 1002 asks for an order that belongs to another user; the server answers that it
        // does not exist.
        Intent intent = new Intent(app, OrderConfirmActivity.class).putExtra("orderId", "20261201001").putExtra("cityId", 110100);
        OrderConfirmActivity detail = Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
        // getLatestDialog is null until a dialog has shown, so it is checked before its views are
        // searched.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "订单不存在") != null);
        inDialog("返回");
        // Choosing back in the error dialog finishes the detail rather than retrying.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void backFromANewOrderGoesThroughTheOrderListToTheMainScreen() throws Exception {
        login(1001);
        // fromOrder marks a detail opened right after placing an order. Back then starts the order
        // list carrying the flag, and back from that list goes to the main frame at position 0.
        Intent intent = new Intent(app, OrderConfirmActivity.class).putExtra("orderId", "20261201001").putExtra("fromOrder", true);
        OrderConfirmActivity detail = Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        detail.onBackPressed();
        Intent list = next(detail, OrderListActivity.class);
        assertTrue(list.getBooleanExtra("fromOrder", false));
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, list).setup().get();
        shown(orders, 0, 5);
        orders.findViewById(R.id.back).performClick();
        Intent main = next(orders, MainFrameActivity.class);
        assertEquals(0, main.getIntExtra("position", -1));
        assertTrue(orders.isFinishing());
    }

    private static View findEditText(View root) {
        // Depth-first search returning the first EditText in child order, or null when the tree
        // has none.
        if (root instanceof EditText) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findEditText(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cancelInTheDetailShowsCancelledThereAndInTheList() throws Exception {
        login(1001);
        OrderListActivity orders = orderList(0);
        Intent[] started = new Intent[1];
        OrderConfirmActivity detail = openDetail(orders, row(shown(orders, 0, 5), "20261201001"), started);
        // The current list item is captured before cancelling so that the reload the cancel
        // triggers can be detected.
        Object shownBefore = list(orders, 0).getAdapter().getItem(1);
        detail.findViewById(R.id.cancel).performClick();
        inDialog("确定");
        // The button also told the list to reload at once; that reload may still see the old status.
        waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()) && list(orders, 0).getAdapter().getItem(1) != shownBefore);
        // After the cancel, the detail shows the cancelled hint and hides its button bar.
        assertEquals("此订单已取消。如有退款，将在三个工作日内完成。", textOf(detail, R.id.titleHint));
        assertEquals(View.GONE, detail.findViewById(R.id.btnlayout).getVisibility());

        // A second capture is made so the reload that follows the returned result can be told from
        // the first.
        Object reloaded = list(orders, 0).getAdapter().getItem(1);
        detail.onBackPressed();
        // Returning from the detail with RESULT_CANCELED still makes the list reload. This second
        // load is what guarantees the cancelled status, since the first may have raced the server.
        shadowOf(orders).receiveResult(started[0], Activity.RESULT_CANCELED, null);
        waitFor(() -> list(orders, 0).getAdapter().getItem(1) != reloaded);
        assertEquals("● 已取消", text(row(rows(list(orders, 0)), "20261201001"), R.id.status));
    }

    @Test
    public void cancellingAPaidOrderFromItsRowMovesItToAfterSale() throws Exception {
        login(1002);
        OrderListActivity orders = orderList(2);
        View paid = shown(orders, 2, 1).get(0);
        assertEquals("取消订单", text(paid, R.id.btnRight));
        paid.findViewById(R.id.btnRight).performClick();
        inDialog("确定");
        // Once cancelled, the paid order leaves page 2, which becomes empty.
        waitFor(() -> page(orders, 2).getView().findViewById(R.id.hint_layout).getVisibility() == View.VISIBLE);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());

        AfterSaleActivity afterSale = Robolectric.buildActivity(AfterSaleActivity.class).setup().get();
        // The after-sale screen's page of type 11 lists the cancelled paid order as refunding,
        // with no action button.
        View refund = shown(afterSale, 11, 1).get(0);
        assertEquals("订单号： 20261214001", text(refund, R.id.order));
        assertEquals("● 退款中", text(refund, R.id.status));
        assertEquals(View.GONE, refund.findViewById(R.id.btnRight).getVisibility());
    }

    @Test
    public void confirmingReceiptOpensTheReviewAndExtendsTheTrace() throws Exception {
        login(1001);
        OrderListActivity orders = orderList(3);
        View shipped = shown(orders, 3, 1).get(0);
        // The left button of a shipped pickup order opens its logistics trace.
        shipped.findViewById(R.id.btnLeft).performClick();
        LogisticActivity trace = Robolectric.buildActivity(LogisticActivity.class, next(orders, LogisticActivity.class)).setup().get();
        ListView steps = (ListView) trace.findViewById(R.id.listview);
        waitFor(() -> steps.getAdapter() != null);
        // The trace has four steps, with the third being the current one, which carries the pickup
        // note.
        assertEquals(4, steps.getAdapter().getCount());
        View current = steps.getAdapter().getView(2, null, steps);
        assertEquals("已备货", text(current, R.id.title));
        assertEquals("2026-12-02 09:10 请到王府井店自提", text(current, R.id.desc));
        assertEquals("已签收", text(steps.getAdapter().getView(3, null, steps), R.id.title));

        shipped.findViewById(R.id.btnRight).performClick();
        inDialog("确认");
        // peek waits without consuming, so next() below still receives the review intent.
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        assertEquals("订单已确认", ShadowToast.getTextOfLatestToast());
        Intent review = next(orders, OrderEvaluteActivity.class);
        assertEquals("20261201002", review.getStringExtra("orderId"));
        assertEquals(201, review.getIntExtra("itemId", 0));
        // Returning from the review without writing one still reloads the list, and the confirmed
        // order leaves page 3.
        shadowOf(orders).receiveResult(review, Activity.RESULT_CANCELED, null);
        waitFor(() -> page(orders, 3).getView().findViewById(R.id.hint_layout).getVisibility() == View.VISIBLE);

        LogisticActivity after = Robolectric.buildActivity(LogisticActivity.class, new Intent(app, LogisticActivity.class)
                .putExtra("orderId", "20261201002")).setup().get();
        ListView stepsAfter = (ListView) after.findViewById(R.id.listview);
        waitFor(() -> stepsAfter.getAdapter() != null);
        // The count stays at four, so confirming receipt fills the existing last step's text
        // rather than adding a step.
        assertEquals(4, stepsAfter.getAdapter().getCount());
        assertTrue(text(stepsAfter.getAdapter().getView(3, null, stepsAfter), R.id.desc).endsWith("订单已确认收货"));
    }

    @Test
    public void confirmingReceiptInTheDetailTurnsTheButtonIntoReview() throws Exception {
        login(1001);
        OrderListActivity orders = orderList(3);
        OrderConfirmActivity detail = openDetail(orders, shown(orders, 3, 1).get(0), new Intent[1]);
        assertEquals("确认收货", textOf(detail, R.id.confirm));
        detail.findViewById(R.id.confirm).performClick();
        inDialog("确定");
        // Once receipt is confirmed, the same button is relabelled for review and then opens the
        // review screen.
        waitFor(() -> "评价".equals(textOf(detail, R.id.confirm)));
        detail.findViewById(R.id.confirm).performClick();
        Intent review = next(detail, OrderEvaluteActivity.class);
        assertEquals(201, review.getIntExtra("itemId", 0));
        // A delivered order has an after-sale link, which takes the menu's third place.
        detail.findViewById(R.id.action).performClick();
        inDialog("售后问题");
        assertEquals("https://m.store.example/order/aftersale?orderId=20261201002",
                shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void pickupOrderShowsItsStoreWithNavigationAndCall() throws Exception {
        login(1001);
        OrderListActivity orders = orderList(3);
        OrderConfirmActivity detail = openDetail(orders, shown(orders, 3, 1).get(0), new Intent[1]);
        // A pickup order titles its address block as pickup information and turns the cancel
        // button into a store link.
        assertEquals("自提信息", textOf(detail, R.id.addressTitle));
        assertEquals("查看门店", textOf(detail, R.id.cancel));
        detail.findViewById(R.id.cancel).performClick();
        CoopStoreDetailActivity store = Robolectric.buildActivity(CoopStoreDetailActivity.class,
                next(detail, CoopStoreDetailActivity.class)).setup().get();
        assertEquals("王府井店", textOf(store, R.id.title));
        assertEquals("东城区王府井大街88号", textOf(store, R.id.address));
        String page = shadowOf((android.webkit.WebView) store.findViewById(R.id.webView)).getLastLoadedUrl();
        // The store page's web view loads a URL that carries the order id and the current login
        // token.
        assertTrue(page.contains("orderId=20261201002&token=" + SharedPrefs.getUserInfo().getToken()));

        // Navigation starts a geo intent with the store's coordinates and name.
        store.findViewById(R.id.navi).performClick();
        assertEquals("geo:39.914,116.417?q=王府井店", shadowOf(store).getNextStartedActivity().getData().toString());
        store.findViewById(R.id.action).performClick();
        // Calling the store asks first; confirming starts ACTION_DIAL, not a direct call, and the
        // store screen stays open.
        inDialog("确定");
        Intent dial = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65000001", dial.getData().toString());
        assertFalse(store.isFinishing());
    }
}
