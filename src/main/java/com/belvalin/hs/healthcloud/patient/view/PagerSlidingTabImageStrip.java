/*
 * Shows one tappable avatar tab per family member in a horizontally scrolling row and keeps one
 * tab marked as current. setViewPager rebuilds all tabs from the member list. Each tab is a
 * vertical LinearLayout with a 44 dp CircleImageView and, optionally, a 12 sp name. It then
 * re-applies the current position, clamped to the new list. setCurrentPosition fades every tab
 * except the current one and posts a smooth scroll that centres it. Taps are only reported through
 * OnTabClickListener, so the listener has to call setCurrentPosition to move the highlight.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.entity.FamilyMemberHeadResponse;

import java.util.List;

/**
 * Horizontal row of round avatar tabs (family members). The first child is the LinearLayout
 * holding the tabs; the current tab is shown opaque, the others faded.
 */
public class PagerSlidingTabImageStrip extends HorizontalScrollView {

    /**
     * The one child of this scroll view, holding every tab, so a child index equals the member's
     * index in the list last passed to setViewPager.
     */
    private final LinearLayout tabsContainer;
    /**
     * Loads a member's avatar URL into its tab image when the member has no resId; one loader
     * serves the whole strip.
     */
    private final ImageLoader imageLoader;
    /**
     * Index of the highlighted tab; it survives setViewPager calls, which clamp it to the new list
     * size.
     */
    private int currentPosition;
    /**
     * Receives the index of a tapped tab; while null, taps do nothing.
     */
    private OnTabClickListener tabClickListener;
    private OnScrollChangedListener scrollChangedListener;

    public PagerSlidingTabImageStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabImageStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabImageStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setGravity(Gravity.CENTER_VERTICAL);
        // WRAP_CONTENT width lets the row grow wider than the strip so it can scroll; MATCH_PARENT
        // height lets each tab centre its content vertically.
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageLoader = new ImageLoader(context);
    }

    /**
     * Converts dp to pixels with the display density and truncates, e.g. 44 dp at density 3 gives
     * 132 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per member: its image resource when resId is set, otherwise its avatar url.
     */
    public void setViewPager(List<FamilyMemberHeadResponse.FamilyMemberHeadBean> members) {
        // Clears the old tabs so a second call replaces the row instead of appending to it.
        tabsContainer.removeAllViews();
        for (int i = 0; i < members.size(); i++) {
            // Final copy of the loop index for the click listener, so each tab reports its own
            // position.
            final int position = i;
            FamilyMemberHeadResponse.FamilyMemberHeadBean member = members.get(i);
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(10), 0, dp(10), 0);
            CircleImageView image = new CircleImageView(getContext());
            // A non-zero resId takes precedence over avatar; 0 is the unset value for a resource
            // id.
            if (member.resId != 0) {
                image.setImageResource(member.resId);
            } else {
                imageLoader.load(image, member.avatar);
            }
            tab.addView(image, new LinearLayout.LayoutParams(dp(44), dp(44)));
            // The label is added only for a non-empty relation_name, so tabs with and without
            // names differ in height.
            if (!TextUtils.isEmpty(member.relation_name)) {
                TextView name = new TextView(getContext());
                name.setText(member.relation_name);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                name.setTextColor(Color.parseColor("#666666"));
                name.setSingleLine(true);
                tab.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Clamps the kept index into the new list: with currentPosition 4 and 3 members, min(4, 2)
        // gives 2; an empty list gives min(4, max(-1, 0)) = 0, and setCurrentPosition then finds
        // no tab to scroll to.
        setCurrentPosition(Math.min(currentPosition, Math.max(members.size() - 1, 0)));
    }

    /**
     * Marks the tab at position as current and scrolls it into view.
     */
    public void setCurrentPosition(int position) {
        // The index is stored as given; one past the last tab leaves every tab faded and skips the
        // scroll below.
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
        if (position < tabsContainer.getChildCount()) {
            final View tab = tabsContainer.getChildAt(position);
            // Posted so the scroll runs after layout; straight after setViewPager the new tabs are
            // not yet measured and getLeft and getWidth would read 0.
            post(new Runnable() {
                @Override
                public void run() {
                    // Puts the tab's centre at the strip's centre, never scrolling below 0; a tab
                    // at left 300 and width 80 in a 400 px strip gives 300 - (400 - 80) / 2 = 140,
                    // and HorizontalScrollView limits the far end itself.
                    smoothScrollTo(Math.max(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0), 0);
                }
            });
        }
    }

    /**
     * Only one tap listener is kept; a new call replaces the previous one and null turns reporting
     * off.
     */
    public void setOnItemClickLinstener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            // Forwards every scroll change after the framework has handled it, passing this strip
            // as the view argument.
            scrollChangedListener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }

    /**
     * Receives the tapped tab's index; the strip does not mark that tab current on its own.
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged2(ViewGroup view, int l, int t, int oldl, int oldt);
    }
}
