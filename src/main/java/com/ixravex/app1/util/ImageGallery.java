/*
 * Shows a full-screen translucent dialog gallery of image URLs. A preview image first moves from
 * its on-screen position to the centre, and only then does the pager appear. The preview is loaded
 * from urls.get(index) with urlPrefix appended. After a 200 ms move, its end listener hides the
 * preview and gives the pager a GalleryAdapter built from the same list, prefix and suffix. A page
 * listener keeps the counter current, and a click on the pager dismisses the dialog;
 * GalleryAdapter forwards image taps to the pager so that click fires.
 */
package com.ixravex.app1.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravex.app1.Adapter.GalleryPagerAdapter;
import com.ixravex.app1.Adapter.GalleryViewPager;
import com.ixravex.app1.R;
import com.ixravex.app1.View.UrlTouchImageView;
import com.ixravex.app1.manager.ImageHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class ImageGallery {
    /**
     * imageInsets holds the preview's starting x and y offsets and boundsInActivity its width and
     * height, all in pixels; s becomes the adapter's URL suffix.
     */
    public static void showImageGalleryWithPrefix(final Context context, final ArrayList<String> urls,
                                            final int index, final int[] imageInsets,
                                            final int[] boundsInActivity, final String urlPrefix, String s) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        // 25 dp in pixels, subtracted from the preview's vertical position both at the start and
        // at the end of the move.
        final int margin = ShareUtil.dpToPx(context, 25.0F);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.imagegallery_layout, null);
        final GalleryViewPager pager = (GalleryViewPager) contentView.findViewById(R.id.pager);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        final ImageView hintImage = (ImageView) contentView.findViewById(R.id.hintImg);
        ImageHelper.getInstance().display(urls.get(index) + urlPrefix, hintImage);
        // The preview starts at the source image's size and offset, raised by margin.
        hintImage.setLayoutParams(new FrameLayout.LayoutParams(boundsInActivity[0], boundsInActivity[1]));
        ViewHelper.setTranslationX(hintImage, imageInsets[0]);
        ViewHelper.setTranslationY(hintImage, imageInsets[1] - margin);

        // Full-size window with the content behind it dimmed by half.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.dimAmount = (float) 0.5;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);

        // animation
        final int w = (screenWidth - boundsInActivity[0]) / 2;
        final int h = (screenHeight - boundsInActivity[1]) / 2 - margin;

        final String pref = urlPrefix;
        final String suff = s;
        ViewPropertyAnimator.animate(hintImage).translationX((float) w).translationY(h).setDuration(200L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The pager gets its adapter only after the move ends, so no pages are built while
                // the preview animates.
                hintImage.setAnimation(null);
                hintImage.setVisibility(View.GONE);

                GalleryAdapter adapter = new GalleryAdapter(context, urls, pref ,suff);

                pager.setAdapter(adapter);
                // Set after the adapter so the gallery opens on the tapped image rather than page
                // 0.
                pager.setCurrentItem(index);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

        });

        // Keeps three pages on each side alive, so nearby images are not rebuilt on every swipe.
        pager.setOffscreenPageLimit(3);

        final TextView counterView = (TextView) contentView.findViewById(R.id.savepic);
        // The counter is 1-based: index 0 of 5 images shows 1 / 5.
        counterView.setText(String.format("%d / %d",index+1, urls.size()));

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                counterView.setText(String.format("%d / %d",i+1, urls.size()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog was created in this call and not shown yet, so this shows it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }

    }

    /**
     * Same gallery with an empty URL suffix.
     */
    public static void showImageGallery(final Context context, final ArrayList<String> urls,
                                            final int index, final int[] imageInsets,
                                            final int[] boundsInActivity, final String urlPrefix){
        showImageGalleryWithPrefix(context, urls, index, imageInsets, boundsInActivity, urlPrefix, "");
    }

    /**
     * Pager adapter that builds one UrlTouchImageView per page from the inherited items list, with
     * the stored prefix and suffix.
     */
    public static class GalleryAdapter extends GalleryPagerAdapter {
        private String urlPrefix;
        private String urlSuffix;
        public GalleryAdapter(Context context, ArrayList<String> urls, String prefix, String suffix) {
            super(context, urls);
            this.urlPrefix = prefix;
            this.urlSuffix = suffix;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            final UrlTouchImageView imageView = new UrlTouchImageView(context);
            imageView.setUrl(items.get(position), urlPrefix, urlSuffix);
            imageView.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-sends image taps as a click on the pager, whose listener dismisses the
                    // dialog.
                    container.performClick();
                }
            });

            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The returned view is the object ViewPager later passes to setPrimaryItem.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // After the base call, the pager's touchImage field is set to the current page's inner
            // image view; the casts rely on items coming from instantiateItem and the container
            // being a GalleryViewPager.
            super.setPrimaryItem(container, position, object);
            ((GalleryViewPager) container).touchImage = ((UrlTouchImageView) object).getImageView();
        }
    }
}
