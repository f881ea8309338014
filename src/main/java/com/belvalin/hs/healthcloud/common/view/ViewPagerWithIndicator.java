/*
 * Lays a ViewPager over the whole frame, with a row of dots centred 8dp above its bottom edge.
 * setData stores the image loader, listener and a copy of the urls, installs a new BannerAdapter
 * that builds one ImageView per page, and rebuilds the dots, which the pager's page-change
 * callback recolours. Auto play is a Runnable on a main-looper Handler that turns one page and
 * reposts itself every 4 s. The autoPlaying flag remembers whether it should run, so detaching
 * from the window removes pending posts and attaching again restarts them.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner: a ViewPager of images loaded from urls, a row of dots for the current page and
 * optional auto play.
 */
public class ViewPagerWithIndicator extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 4000L;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Bound to the main looper, so the page turns run on the UI thread whichever thread starts
     * auto play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A private copy, so later changes to the caller's list do not alter the adapter's count.
     */
    private final List<String> urls = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerClickListener clickListener;
    private boolean autoPlaying;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) {
                // Wraps around, e.g. with 3 urls page 2 goes to (2 + 1) % 3 = 0, scrolling back to
                // the first page; with 0 or 1 urls nothing moves.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % urls.size(), true);
            }
            // Reposts even when no page was turned, so the task keeps running until it is removed.
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public ViewPagerWithIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(indicatorLayout, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Shows the images at the given urls; a tap reports the page position to the listener.
     */
    public void setData(ImageLoader imageLoader, List<String> urls, OnBannerClickListener listener) {
        this.imageLoader = imageLoader;
        this.clickListener = listener;
        this.urls.clear();
        // A null list leaves the banner empty: no pages and no dots.
        if (urls != null) {
            this.urls.addAll(urls);
        }
        viewPager.setAdapter(new BannerAdapter());
        indicatorLayout.removeAllViews();
        // A single image gets no dots; with no dots, updateIndicator changes nothing.
        if (this.urls.size() > 1) {
            for (int i = 0; i < this.urls.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(6), dp(6));
                dotParams.leftMargin = dp(3);
                dotParams.rightMargin = dp(3);
                indicatorLayout.addView(dot, dotParams);
            }
        }
        // Marks the first dot after the new data has been set.
        updateIndicator(0);
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // Builds a new oval drawable for every dot on each page change; only the dot at
            // position is solid white, the rest are half-transparent white.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            indicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    /**
     * Turns the pages automatically until stopAutoPlay.
     */
    public void startAutoPlay() {
        // Removing first keeps repeated calls from stacking posts that would turn pages more
        // often.
        handler.removeCallbacks(autoPlayTask);
        autoPlaying = true;
        handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
    }

    /**
     * Same as startAutoPlay.
     */
    public void start() {
        startAutoPlay();
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After reattaching, the next page turn comes a full interval later.
        if (autoPlaying) {
            handler.removeCallbacks(autoPlayTask);
            handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending turns are dropped but autoPlaying stays as it was, so onAttachedToWindow can
        // resume them.
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, the object that instantiateItem
            // returns.
            return view == object;
        }

        /**
         * The adapter is installed only by setData, which stores imageLoader first; the final
         * position lets each page's click report its own index.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.load(imageView, urls.get(position));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerClick(v, position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page's ImageView, so it can be removed directly.
            container.removeView((View) object);
        }
    }

    public interface OnBannerClickListener {
        void onBannerClick(View view, int position);
    }
}
