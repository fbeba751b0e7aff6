/*
 * Robolectric tests drive the city chooser end to end. Each test opens MainFrameActivity and asks
 * for a city, either through the cake tab's label or through a page's chooseCity. openChooser then
 * builds ChooseCityActivity from the intent main started, and rows and tap read and click its
 * list. The pick travels back when the chooser's result intent is handed to main's receiveResult
 * together with the same chooseIntent. The CityDatabase singleton is cleared around every test.
 */
package com.ixravex.app1;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravex.app1.Activity.ChooseCityActivity;
import com.ixravex.app1.Activity.MainFrameActivity;
import com.ixravex.app1.Fragment.JsBridgeFragment;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.util.CityDatabase;
import com.ixravex.app1.util.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a city: from the cake tab's label and from a page's chooseCity, search, overseas. */
public class CityTest extends ShopTestBase {

    /**
     * Each test sets this before openChooser, which reads the next activity this screen started.
     */
    private MainFrameActivity main;
    /**
     * Kept so that receiveResult gets the exact intent the result answers.
     */
    private Intent chooseIntent;
    private ChooseCityActivity choose;
    private ListView list;

    /**
     * CityDatabase is a process-wide singleton holding the context and database of its first
     * caller; each test starts as a fresh process would, with the database unpacked anew.
     */
    @Before
    @After
    public void freshCityDatabase() throws Exception {
        // The field is static, so set(null, null) clears it without an instance. Running this
        // after each test as well leaves no database behind for a following test class.
        Field instance = CityDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the city screen with the intent its caller started and waits for the server's list. */
    private void openChooser() throws Exception {
        // This consumes the start request, so it needs a fresh click or chooseCity call before
        // each use.
        chooseIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseCityActivity.class.getName(), chooseIntent.getComponent().getClassName());
        choose = Robolectric.buildActivity(ChooseCityActivity.class, chooseIntent).setup().get();
        list = (ListView) choose.findViewById(R.id.import_contact_listview);
        waitFor(() -> list.getAdapter() != null);
    }

    /** The list's rows as "section:name" (the header row is not a city). */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Starting at the header count skips the header row, so a city's index in the result is
        // its list position minus the header count.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            Address2 city = (Address2) adapter.getItem(i);
            rows.add(city.getDistrict() + ":" + city.getCity());
        }
        return rows;
    }

    /** Taps the row "section:name" as a user would. */
    private void tap(String row) {
        // rows() has no header, so the header count is added back to get the adapter position.
        // getView with no convertView builds a new row for that position, and the click goes to
        // its city_name view.
        int position = rows().indexOf(row) + list.getHeaderViewsCount();
        list.getAdapter().getView(position, null, list).findViewById(R.id.city_name).performClick();
    }

    @Test
    public void cakeTabLabelListsServerCitiesJumpsByLetterAndReloadsPageForPick() throws Exception {
        main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.chooseCity).performClick();
        openChooser();
        List<String> rows = rows();
        // Hot cities come first under the # section, in the server's order, and the lettered
        // sections follow from A.
        assertEquals(Arrays.asList("#:北京", "#:上海", "#:广州", "#:深圳", "#:杭州", "#:南京", "#:成都", "#:武汉",
                "#:重庆", "#:西安", "A:鞍山"), rows.subList(0, 11));
        assertTrue(rows.contains("S:三亚"));
        // Position 1 is the first city after the single header. Its section label shows the
        // hot-city title rather than #.
        TextView firstHeader = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.city_index);
        assertEquals("热门城市", firstHeader.getText().toString());

        View letters = choose.findViewById(R.id.import_contact_letter);
        // The letter bar is split into 27 equal slots, # and then A to Z. 19.5 / 27 of its height
        // is the middle of slot 19, which is S, counting # as 0 and A as 1.
        float yOfS = letters.getHeight() * 19.5f / 27;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, yOfS, 0));
        // The jump puts the first S row at the top. Its list position is its index in rows plus
        // the one header row, and here the S section starts with 上海.
        waitFor(() -> list.getFirstVisiblePosition() == rows.indexOf("S:上海") + 1);

        tap("H:杭州");
        // The pick finishes the chooser with RESULT_OK and is saved at once. 330100 is the id the
        // cake page's URL then carries for 杭州.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(choose.isFinishing());
        assertEquals(330100, SharedPrefs.getCity(app).getType());
        // Delivering the result to main reloads the cake page with the new cityId and relabels the
        // tab.
        shadowOf(main).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        WebView cake = (WebView) main.findViewById(R.id.webview);
        assertTrue(shadowOf(cake).getLastLoadedUrl().contains("/shop/cake?cityId=330100"));
        assertEquals("杭州", ((TextView) main.findViewById(R.id.chooseCity)).getText().toString());
    }

    @Test
    public void pageChooseCityHandsPickToPageWithoutSaving() throws Exception {
        Address2 beijing = new Address2();
        beijing.setType(110100);
        beijing.setCity("北京");
        // Beijing is saved first so the test can show that the page's pick leaves the stored city
        // alone.
        SharedPrefs.saveCity(app, beijing);
        main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The first fragment of main is the page whose chooseCity starts the chooser.
        JsBridgeFragment page = (JsBridgeFragment) main.getSupportFragmentManager().getFragments().get(0);
        page.chooseCity();
        openChooser();
        tap("#:成都");
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The stored city is still 110100: a pick made for a page is returned to it, not saved.
        assertEquals(110100, SharedPrefs.getCity(app).getType());
        shadowOf(main).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        String js = shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        // The reply is a javascript: URL calling chooseCityRet with a JSON string. Its quotes are
        // backslash-escaped inside the single-quoted JS literal, and it carries errCode 0 and
        // Chengdu's id 510100.
        assertEquals("javascript:oibridge.chooseCityRet('{\\\"ret\\\":{\\\"cityName\\\":\\\"成都\\\",\\\"cityId\\\":510100},"
                + "\\\"errCode\\\":0}')", js);
    }

    @Test
    public void searchFiltersByPinyinInitialOrNameAndClearRestoresList() throws Exception {
        main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.chooseCity).performClick();
        openChooser();
        // This count includes the header. It is compared with the filtered count and with the
        // count after clearing.
        int all = list.getAdapter().getCount();
        EditText search = (EditText) choose.findViewById(R.id.birth_search_et);
        search.setText("sz");
        waitFor(() -> list.getAdapter().getCount() < all);
        // 深圳 matches both as a hot city under # and in its S section, so a search can return the
        // same city twice.
        assertTrue(rows().containsAll(Arrays.asList("#:深圳", "S:深圳", "S:苏州", "S:三亚")));
        assertFalse(rows().contains("B:北京") || rows().contains("G:广州"));
        search.setText("州");
        // Waiting until 深圳 is gone makes sure the 州 filter, not the earlier sz one, produced the
        // rows checked next.
        waitFor(() -> !rows().contains("S:深圳"));
        // A name search keeps every city whose name contains the character: hot ones first, then
        // each lettered section in order.
        assertEquals(Arrays.asList("#:广州", "#:杭州", "E:鄂州", "F:福州", "G:广州", "H:杭州", "L:兰州", "S:苏州",
                "W:温州", "Z:郑州"), rows());
        choose.findViewById(R.id.birth_search_clear).performClick();
        // There is no wait here, so clearing restores the full list synchronously.
        assertEquals(all, list.getAdapter().getCount());
    }

    @Test
    public void withoutServerListShowsStoredCitiesUnderBuiltInHotCities() throws Exception {
        // With the server stopped, the list starts with a built-in set of fifteen hot cities and
        // continues with the lettered sections from A.
        server.stop();
        main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.chooseCity).performClick();
        openChooser();
        assertEquals(Arrays.asList("#:北京", "#:天津", "#:哈尔滨", "#:上海", "#:南京", "#:杭州", "#:郑州", "#:武汉",
                "#:长沙", "#:广州", "#:深圳", "#:重庆", "#:成都", "#:西安", "A:鞍山"), rows().subList(0, 15));
    }

    @Test
    public void overseasEntryIsRefused() throws Exception {
        main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.chooseCity).performClick();
        openChooser();
        // 海外 sits in the H section but cannot be picked.
        tap("H:海外");
        assertEquals("海外还没开通哦，暂时不支持选择此地区", ShadowToast.getTextOfLatestToast());
        // The chooser stays open and nothing is saved, so the stored city still has type 0.
        assertFalse(choose.isFinishing());
        assertEquals(0, SharedPrefs.getCity(app).getType());
    }
}
