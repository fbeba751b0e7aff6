/*
 * Robolectric tests for the screens around a product: reviews, the photo gallery, questions,
 * service chat and the filter menu. Most tests reach the product detail through openFromWebTab,
 * click a view, take the intent it recorded with started, and build that screen with open. The
 * inherited waitFor polls until the server's asynchronous answers have reached the views. What a
 * test sends stays on the server for that test, so a second activity built from the same intent
 * must show it.
 */
package com.ixravex.app1;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravex.app1.Activity.FilterMenuActivity;
import com.ixravex.app1.Activity.GalleryActivity;
import com.ixravex.app1.Activity.ShopConsultActivity;
import com.ixravex.app1.Activity.ShopConsultChatActivity;
import com.ixravex.app1.Activity.ShopEvaluateActivity;
import com.ixravex.app1.Activity.ShopItemDetailActivity;
import com.ixravex.app1.model.ProductFilter;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product's reviews, photos, questions, service chat and the filter menu. */
public class ProductScreensTest extends ProductTestBase {

    /**
     * The activity comes back after setup() has run its whole start-up, so its views exist and its
     * first requests are already sent.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void reviewsShowCountsAndPhotosOpenGallery() throws Exception {
        // The detail page's inline review list holds 2 rows, while the full review screen counts 3
        // in all.
        ShopItemDetailActivity detail = openFromWebTab(101, 110100);
        ListView inline = (ListView) detail.findViewById(R.id.commentlv);
        assertEquals(2, inline.getAdapter().getCount());
        detail.findViewById(R.id.allcomments).performClick();
        ShopEvaluateActivity reviews = open(ShopEvaluateActivity.class, started(detail));
        // The tab labels carry the counts, all reviews and reviews with photos, and they only
        // appear once the list has loaded.
        waitFor(() -> findText(reviews.findViewById(R.id.indicator), "全部3") != null
                && findText(reviews.findViewById(R.id.indicator), "有图2") != null);
        assertNotNull(findText(reviews.getWindow().getDecorView(), "[客服回复]：感谢您的支持"));

        // Tapping the review text first idles the main looper, so the row and its photo grid are
        // laid out before the grid is searched.
        tap(inline, "巧克力很浓，樱桃新鲜");
        // findGrid returns a grid only if it is visible, so this is the photo grid that the first
        // review actually shows.
        GridView photos = (GridView) findGrid(inline.getChildAt(0));
        // Clicking position 1, the second photo, should open the gallery on that photo and not on
        // the first.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        // The grid sits inside the detail page's list, so the gallery intent is recorded on the
        // detail activity.
        Intent intent = started(detail);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = open(GalleryActivity.class, intent);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // The gallery has as many pages as the review has photos (2), and the current page is the
        // one that was clicked.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Depth-first search for the first visible GridView under root, or null if there is none. The
     * root itself is returned whenever it is a grid, even when hidden. A grid found lower down is
     * skipped when it is not VISIBLE, and the search then goes on to the next sibling.
     */
    private static View findGrid(View root) {
        if (root instanceof GridView) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findGrid(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null && found.getVisibility() == View.VISIBLE) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asking a question needs a logged-in user, so login runs before the detail page opens.
     */
    @Test
    public void questionIsRefusedWhenEmptyAndListedWhenSent() throws Exception {
        login();
        ShopItemDetailActivity detail = openFromWebTab(101, 110100);
        detail.findViewById(R.id.zixunLayout).performClick();
        Intent intent = started(detail);
        ShopConsultActivity ask = open(ShopConsultActivity.class, intent);
        ListView list = (ListView) ask.findViewById(R.id.listview);
        // The existing questions arrive asynchronously; more than 2 rows shows that the list has
        // loaded.
        waitFor(() -> list.getAdapter().getCount() > 2);
        assertNotNull(findText(list, "咨询：含酒精吗？"));
        // Sending with an empty input is refused with a prompt toast, and nothing goes to the
        // server.
        ask.findViewById(R.id.send).performClick();
        assertEquals("请输入要咨询的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.input)).setText("可以");
        // A two-character question is refused as too short, so the length check runs before the
        // request.
        ask.findViewById(R.id.send).performClick();
        assertEquals("这么点字描述不清吧？说的详细点吧", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.input)).setText("能做成无糖的吗");
        ask.findViewById(R.id.send).performClick();
        waitFor(() -> "您的咨询我们已经收到，我们的客服会尽快处理。谢谢".equals(ShadowToast.getTextOfLatestToast()));

        // A new activity from the same intent reloads the list, so the question must have been
        // stored on the server and not only added locally.
        ShopConsultActivity again = open(ShopConsultActivity.class, intent);
        waitFor(() -> findText(again.findViewById(R.id.listview), "咨询：能做成无糖的吗") != null);
    }

    /**
     * For product 201 the consult link leads to the chat screen, where product 101 led to the
     * question list.
     */
    @Test
    public void serviceChatFromConsultLinkShowsAndSendsMessages() throws Exception {
        login();
        ShopItemDetailActivity detail = openFromWebTab(201, 110100);
        detail.findViewById(R.id.zixunLayout).performClick();
        Intent intent = started(detail);
        // The recorded intent is resolved through the package manager and then made explicit,
        // because buildActivity needs a concrete class.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ShopConsultChatActivity.class.getName(), target.activityInfo.name);
        intent.setClassName(app, target.activityInfo.name);
        ShopConsultChatActivity chat = open(ShopConsultChatActivity.class, intent);
        // The action button's label is filled in by the loaded reply, so it shows that the chat
        // has arrived.
        waitFor(() -> "电话咨询".equals(text(chat, R.id.action)));
        assertEquals("红玫瑰花束", text(chat, R.id.name));
        ListView list = (ListView) chat.findViewById(R.id.listview);
        assertNotNull(findText(list, "可以，请下单时选择时段"));
        ((EditText) chat.findViewById(R.id.input)).setText("明天上午能送到吗");
        chat.findViewById(R.id.send).performClick();
        waitFor(() -> findText(list, "明天上午能送到吗") != null);

        // A second chat activity built from the same intent must list the sent message, which
        // shows it reached the server.
        ShopConsultChatActivity again = open(ShopConsultChatActivity.class, intent);
        waitFor(() -> findText(again.findViewById(R.id.listview), "明天上午能送到吗") != null);
        // The action button starts a dial intent whose data is the phone URI checked below.
        chat.findViewById(R.id.action).performClick();
        assertEquals("tel:4000000365", started(chat).getData().toString());
    }

    @Test
    public void olderChatPageShowsAboveTheNewerMessages() throws Exception {
        login();
        // The 19 questions are sent through the API and not the screen. Pending answers are
        // awaited after each one before the next is sent.
        for (int i = 1; i <= 19; i++) {
            StoreApi.createConsultation(201, 110100, "第" + i + "个问题", "小蛋糕", null);
            waitForAnswers();
        }
        ShopConsultChatActivity chat = open(ShopConsultChatActivity.class,
                new Intent(app, ShopConsultChatActivity.class).putExtra("goodsId", 201).putExtra("cityId", 110100));
        // The ListView wraps its rows in a HeaderViewListAdapter, so the counts below come from
        // the wrapped adapter and leave out the header.
        final Adapter rows = ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
        // The first page holds 20 rows, the newest ones, ending with the 19th question.
        waitFor(() -> rows.getCount() == 20);
        // Loading more adds the older page, one row here, at the top: row 0 is the earlier
        // question and row 20 is still the newest.
        chat.onLoadMore();
        waitFor(() -> rows.getCount() == 21);
        // getView with no convert view builds a fresh row for the position, so its message text
        // can be read without scrolling.
        assertEquals("能在下午三点前送到吗？", ((TextView) rows.getView(0, null, null).findViewById(R.id.feedbk_msg)).getText().toString());
        assertEquals("第19个问题", ((TextView) rows.getView(20, null, null).findViewById(R.id.feedbk_msg)).getText().toString());
    }

    @Test
    public void filterMenuReturnsTheFilterItWasGiven() throws Exception {
        // A one-element array lets the anonymous callback hand back the filter.
        final ProductFilter[] loaded = {null};
        StoreApi.getFilters("cake", 0, new Callback<ProductFilter>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onItem(int position, ProductFilter item) {
                loaded[0] = item;
            }

            @Override
            public void onResult(ApiException e) {
            }
        });
        waitFor(() -> loaded[0] != null);
        // The menu receives the category and the loaded filter as the serializable "data" extra.
        Intent intent = new Intent(app, FilterMenuActivity.class).putExtra("cate", "cake").putExtra("data", loaded[0]);
        FilterMenuActivity menu = open(FilterMenuActivity.class, intent);
        assertNotNull(findText(menu.findViewById(R.id.list), "品牌"));
        menu.findViewById(R.id.chooseCityLayout).performClick();
        waitForAnswers();
        // The city picker is shown in a popup window, so its rows are found in the latest popup's
        // content view.
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        tap(picker, "上海市");
        tap(picker, "浦东新区");
        // Picking the district triggers another request, which is awaited before the filter is
        // confirmed.
        waitForAnswers();
        menu.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        // The menu returns the filter as the "data" extra, with as many items as it was given and
        // the brand item (index 1) still holding its names.
        ProductFilter result = (ProductFilter) shadowOf(menu).getResultIntent().getSerializableExtra("data");
        assertEquals(loaded[0].getItems().size(), result.getItems().size());
        assertTrue(result.getItems().get(1).getItemNames().contains("莓好时光"));

        // Opening the menu with no "data" extra is reported with an error toast.
        open(FilterMenuActivity.class, new Intent(app, FilterMenuActivity.class).putExtra("cate", "cake"));
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }
}
