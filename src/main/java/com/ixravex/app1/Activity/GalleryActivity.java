/*
 * Shows a swipeable gallery of image URLs passed in the launching intent, starting at the given
 * position. A cover image loads the starting URL plus the suffix at the size given in the scales
 * extra. A ViewPager using ImageGallery.GalleryAdapter shows every URL, and a text view tracks the
 * current page as a one-based count.
 */
package com.ixravex.app1.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tracking.analytics.Analytics;
import com.ixravex.app1.R;
import com.ixravex.app1.util.ImageGallery;
import com.ixravex.app1.util.ShareUtil;
import com.ixravex.app1.util.StringUtils;
import com.ixravex.app1.manager.ImageHelper;

import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity {

    String TAG = "GalleryActivity";
    ArrayList<String> urls;
    int[] locations;
    int position;
    int[] scales;
    String suffix;
    String watermark;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        Intent intent = getIntent();
        // urls and scales are used without null checks, so the intent must supply urls, a position
        // inside that list and a scales array with at least two entries.
        urls = intent.getStringArrayListExtra("urls");
        position = intent.getIntExtra("position", 0);
        locations = intent.getIntArrayExtra("locations");
        scales = intent.getIntArrayExtra("scales");
        suffix = intent.getStringExtra("suffix");
        watermark = intent.getStringExtra("watermark");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        ShareUtil.dpToPx(this.getApplicationContext(), 25.0F);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);

        final ImageView coverImage = (ImageView) findViewById(R.id.hintImg);

        // The cover uses the same URL plus suffix as the pager's starting page and is sized
        // scales[0] by scales[1] pixels through FrameLayout parameters.
        ImageHelper.getInstance().display(urls.get(position) + suffix, coverImage);

        coverImage.setLayoutParams(new FrameLayout.LayoutParams(scales[0], scales[1]));


        StringUtils.isNotBlank(watermark);

        // Keeps three pages on each side of the current one alive, so nearby images stay loaded
        // while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new ImageGallery.GalleryAdapter(this, urls, suffix, ""));
        pager.setCurrentItem(position);
        final TextView pageIndicator = (TextView) findViewById(R.id.savepic);
        // position is zero-based, so the first of 5 images reads "1 / 5"; onPageSelected updates
        // the same label as pages change.
        pageIndicator.setText(String.format("%d / %d", position + 1, urls.size()));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                pageIndicator.setText(String.format("%d / %d", i + 1, urls.size()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(TAG);
    }


    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(TAG);
    }
}
