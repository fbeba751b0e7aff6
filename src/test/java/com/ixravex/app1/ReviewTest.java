/*
 * Robolectric tests for the order review screen, opened through its deep link with LINK plus extra
 * JSON fields. A review is filled in by touching the rating bars, typing text, and adding photos
 * through the add-cell dialog and a simulated activity result. What the server kept is then
 * checked on the product's review list. Reviews stay on the server within a test, which is how a
 * second submission is refused and an edit loads the saved review. Logging in here only stores the
 * token.
 */
package com.ixravex.app1;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixravex.app1.Activity.OrderEvaluteActivity;
import com.ixravex.app1.Activity.ShopEvaluateActivity;
import com.ixravex.app1.View.ColoredRatingBar;
import com.ixravex.app1.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reviewing a received order (job 42): ratings, text, photos from the gallery or camera, editing the review. */
public class ReviewTest extends ShopTestBase {

    /** uid 1001's received order of product 102 (a cake: rated on taste, shipping and service). */
    private static final String LINK = "{\"orderId\":\"20261201003\",\"itemId\":102,\"name\":\"草莓慕斯\",\"cityId\":110100";

    /**
     * Only the token is stored, with no user fetch, which is enough for the review requests.
     */
    private void login() {
        SharedPrefs.saveToken(app, server.newToken(1001), "1001");
    }

    /** The review screen through its deep link cakecake://review?intent=..., once the form (or the saved review) is in. */
    private OrderEvaluteActivity open(String extra, boolean loaded) throws Exception {
        // The whole JSON is URL-encoded as the intent parameter of the review deep link.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("cakecake://review?intent=" + URLEncoder.encode(LINK + extra + "}", "UTF-8")));
        OrderEvaluteActivity screen = Robolectric.buildActivity(OrderEvaluteActivity.class, intent).setup().get();
        // Only callers that expect the form to load wait for it. The logged-out test and the edit
        // test wait on other signs.
        if (loaded) {
            waitFor(() -> screen.findViewById(R.id.descLayout).getVisibility() == View.VISIBLE);
        }
        return screen;
    }

    /** Taps the rating bar on the given star (1-5). */
    private static void rate(Activity screen, int bar, int stars) {
        // The star width comes from the empty-star drawable, and a single ACTION_UP is sent at x =
        // w*stars + w/2; with w 20 and 4 stars, x is 90.
        int w = BitmapFactory.decodeResource(screen.getResources(), R.drawable.star_small_empty).getWidth();
        long now = SystemClock.uptimeMillis();
        screen.findViewById(bar).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, w * stars + w / 2f, 1, 0));
    }

    /** Rates the cake's three rows, writes the text and submits. */
    private static void submit(Activity screen, String text, int desc) {
        rate(screen, R.id.descRating, desc);
        // Shipping and service are always rated 5 and 4, so only the first row's rating varies
        // between tests.
        rate(screen, R.id.shippingRating, 5);
        rate(screen, R.id.serviceRating, 4);
        ((EditText) screen.findViewById(R.id.input)).setText(text);
        screen.findViewById(R.id.confirm).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static GridView photos(Activity screen) {
        return (GridView) screen.findViewById(R.id.gv);
    }

    /** Taps the grid's add cell and picks 拍照 or 相册照片; the camera or gallery intent it starts. */
    private static Intent addPhoto(Activity screen, String source) {
        GridView grid = photos(screen);
        // The add cell is always the grid's last cell, so the index is the count minus one.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        // The source is picked by its text in the dialog the add cell opens.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), source).performClick();
        // The intent is read straight from the queue; the review screen records no permission
        // requests before it.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static File jpeg(File file) throws Exception {
        // A 40x30 bitmap filled with one colour and compressed to JPEG gives a real image file
        // that the screen can decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3366);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks a photo from the gallery and waits until the grid shows it. */
    private void galleryPhoto(Activity screen) throws Exception {
        Intent pick = addPhoto(screen, "相册照片");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's answer is simulated as RESULT_OK with a file URI to the JPEG just written.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(new File(app.getCacheDir(), "gallery.jpg")))));
        // Two cells means one photo plus the add cell.
        waitFor(() -> photos(screen).getAdapter().getCount() == 2);
    }

    /** The product's reviews (ShopEvaluateActivity as the product page opens it), once the text is listed. */
    private ShopEvaluateActivity productReviews(String text) throws Exception {
        // The same goodsId and cityId extras the product page passes.
        Intent intent = new Intent(app, ShopEvaluateActivity.class).putExtra("goodsId", 102).putExtra("cityId", 110100);
        ShopEvaluateActivity reviews = Robolectric.buildActivity(ShopEvaluateActivity.class, intent).setup().get();
        waitFor(() -> findText(reviews.getWindow().getDecorView(), text) != null);
        return reviews;
    }

    @Test
    public void reviewWithoutPhotosIsKeptForTheProductOnce() throws Exception {
        login();
        OrderEvaluteActivity review = open("", true);
        // A first review offers points, and a cake's first rating row is labelled taste, with the
        // special row hidden.
        assertEquals("评价即可获得20积分", ((TextView) review.findViewById(R.id.score)).getText().toString());
        assertEquals("口味", ((TextView) review.findViewById(R.id.descTv)).getText().toString());
        assertEquals(View.GONE, review.findViewById(R.id.specialLayout).getVisibility());
        submit(review, "奶油很香", 4);
        waitFor(() -> "感谢您的评价".equals(toast()));
        // A saved review ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertTrue(review.isFinishing());

        ShopEvaluateActivity reviews = productReviews("奶油很香");
        // The product already had one review, so the total becomes 2.
        assertTrue(findText(reviews.findViewById(R.id.indicator), "全部2") != null);

        OrderEvaluteActivity again = open("", true);
        // The order has now been reviewed, so the points offer is not shown and the server refuses
        // a second review.
        assertTrue(!again.findViewById(R.id.score).isShown());
        submit(again, "再评一次", 5);
        waitFor(() -> "该订单已评价".equals(toast()));
        // After that refusal the screen stays open.
        assertTrue(!again.isFinishing());
    }

    @Test
    public void galleryPhotoIsUploadedWithTheReview() throws Exception {
        login();
        OrderEvaluteActivity review = open("", true);
        galleryPhoto(review);
        submit(review, "草莓新鲜", 5);
        waitFor(() -> "感谢您的评价".equals(toast()));
        // The compressed copy is gone once uploaded; the replacement accepts only photos uploaded to it.
        assertEquals(0, new File(android.os.Environment.getExternalStorageDirectory(), "365Gift/images").list().length);
        ShopEvaluateActivity reviews = productReviews("草莓新鲜");
        // The photo was uploaded with the review, so the product counts one review with photos.
        assertTrue(findText(reviews.findViewById(R.id.indicator), "有图1") != null);
    }

    @Test
    public void editLoadsTheReviewAndSavesChangesWithACameraPhoto() throws Exception {
        login();
        submit(open("", true), "一般", 3);
        waitFor(() -> "感谢您的评价".equals(toast()));

        // With "update":1 the screen loads the saved review, so the test waits for its text rather
        // than for the form.
        OrderEvaluteActivity edit = open(",\"update\":1", false);
        waitFor(() -> "一般".equals(((EditText) edit.findViewById(R.id.input)).getText().toString()));
        // The first row's 3 stars are restored from the saved review.
        assertEquals(3f, ((ColoredRatingBar) edit.findViewById(R.id.descRating)).getRating(), 0);
        assertEquals(View.GONE, edit.findViewById(R.id.specialLayout).getVisibility());
        waitFor(() -> !edit.findViewById(R.id.score).isShown());
        assertTrue(edit.findViewById(R.id.name).isShown());

        // A provider from BridgeTest is registered under the MediaStore authority, so the camera
        // path goes through it.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        BridgeTest.MediaScanner media = Robolectric.buildContentProvider(BridgeTest.MediaScanner.class).create(info).get();
        Intent camera = addPhoto(edit, "拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writing a JPEG at the path the provider recorded stands for the camera's output.
        // RESULT_OK then comes back with no data intent.
        jpeg(new File(media.scanned));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> photos(edit).getAdapter().getCount() == 2);
        submit(edit, "第二次更好吃", 5);
        waitFor(edit::isFinishing);

        ShopEvaluateActivity reviews = productReviews("第二次更好吃");
        // The old text is gone from the product's list, so the edit replaced the review rather
        // than adding one.
        assertNull(findText(reviews.getWindow().getDecorView(), "一般"));
        assertTrue(findText(reviews.findViewById(R.id.indicator), "有图1") != null);
    }

    @Test
    public void emptyTextAndUnratedRowsAreRefusedAndLeavingAsks() throws Exception {
        login();
        OrderEvaluteActivity review = open("", true);
        // With nothing filled in, the text check answers first.
        review.findViewById(R.id.confirm).performClick();
        assertEquals("还是说点什么吧", toast());
        ((EditText) review.findViewById(R.id.input)).setText("好吃");
        review.findViewById(R.id.confirm).performClick();
        // With text but no rows rated, the unrated rows are refused.
        assertEquals("您还有未评分的项目", toast());

        // Leaving an unfinished review asks first, and confirming in the dialog finishes the
        // screen.
        review.onBackPressed();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(findText(dialog, "评价尚未完成，您确定要离开？") != null);
        findText(dialog, "确认离开").performClick();
        assertTrue(review.isFinishing());
    }

    @Test
    public void photoUploadIsRefusedWhileLoggedOut() throws Exception {
        // No token is stored, so the form is not awaited.
        OrderEvaluteActivity review = open("", false);
        galleryPhoto(review);
        ((EditText) review.findViewById(R.id.input)).setText("好吃");
        // With text but no rows rated, the refusal seen is the login one, and the screen stays
        // open.
        review.findViewById(R.id.confirm).performClick();
        waitFor(() -> "没登录的用户。".equals(toast()));
        assertTrue(!review.isFinishing());
    }
}
