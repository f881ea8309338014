/*
 * Places the header just above the padded top and the footer just below the padded bottom, so both
 * stay off screen until this view's own scrollY moves. Touch handling decides when a vertical drag
 * belongs to this view rather than to the content, and moves scrollY by half the finger distance.
 * On release it either snaps back or holds the header or footer open while a listener refreshes.
 * While either one is refreshing no new drag can start, until the caller ends it with
 * onHeaderRefreshComplete or onFooterRefreshComplete. A Scroller drives the animated moves through
 * computeScroll.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Container for one scrollable child that adds a pull-down header (refresh) and a pull-up footer
 * (load more). Pulling scrolls the whole container: a negative scroll y shows the header, a
 * positive one the footer.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * States shared by header and footer: IDLE at rest, PULL when dragged short of the threshold,
     * RELEASE when dragged past it, and REFRESHING while held open until the complete call.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * Which edge the current gesture is dragging; reset on each ACTION_DOWN.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_HEADER = 1;
    private static final int DRAG_FOOTER = 2;

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * The first child added that is not the header or footer; whether it can still scroll decides
     * if a pull may start.
     */
    private View contentView;

    private int headerHeight;
    private int footerHeight;
    private int headerState = STATE_IDLE;
    private int footerState = STATE_IDLE;
    private int dragging = DRAG_NONE;
    /**
     * lastY is the previous move position, used for step-by-step deltas; downY is where the
     * gesture began, used for the slop check.
     */
    private float lastY;
    private float downY;
    private final int touchSlop;
    private final Scroller scroller;

    private boolean refreshEnable = true;
    private boolean loadMoreEnable = true;

    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterRefreshListener footerRefreshListener;
    private OnHeaderRefreshStateChangeListener headerStateListener;
    private OnPullBaseScrollChangedListener scrollChangedListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        // The header and footer heights serve both as the pull thresholds and as the scroll
        // distance held while refreshing.
        headerHeight = dp(60);
        footerHeight = dp(50);
        headerView = createLoadingView(context, headerHeight);
        // Child 0 is the progress bar and child 1 the text, in the order createLoadingView adds
        // them.
        headerText = (TextView) headerView.getChildAt(1);
        headerProgress = (ProgressBar) headerView.getChildAt(0);
        footerView = createLoadingView(context, footerHeight);
        footerText = (TextView) footerView.getChildAt(1);
        footerProgress = (ProgressBar) footerView.getChildAt(0);
        updateHeader(STATE_IDLE);
        updateFooter(STATE_IDLE);
        // The header and footer are added in the constructor, so children inflated from XML come
        // after them, and contentView takes the first of those.
        addView(headerView);
        addView(footerView);
    }

    private LinearLayout createLoadingView(Context context, int height) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LayoutParams progressParams = new LayoutParams(dp(20), dp(20));
        progressParams.rightMargin = dp(8);
        layout.addView(progressBar, progressParams);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(Color.parseColor("#999999"));
        layout.addView(textView);
        return layout;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The public addView overloads of ViewGroup end here, so this is where content added from
        // XML or in code gets caught.
        if (contentView == null && child != headerView && child != footerView) {
            contentView = child;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // The content is measured against the parent's specs first, so a wrap_content
            // container can size itself to it.
            contentView.measure(getChildMeasureSpec(widthMeasureSpec, horizontalPadding, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height));
            contentWidth = contentView.getMeasuredWidth();
            contentHeight = contentView.getMeasuredHeight();
        }
        int width = resolveSize(contentWidth + horizontalPadding, widthMeasureSpec);
        int height = resolveSize(contentHeight + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(width - horizontalPadding, 0);
        // The content and any state view shown in its place (loading, empty, error) fill the area.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(height - verticalPadding, 0), MeasureSpec.EXACTLY));
            }
        }
        // The header and footer get fixed heights that are not part of the measured height,
        // because they sit outside the visible area.
        headerView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        footerView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = left + (r - l - getPaddingLeft() - getPaddingRight());
        int bottom = b - t - getPaddingBottom();
        // Laid out above the top padding edge; a scrollY of -headerHeight shows it fully.
        headerView.layout(left, top - headerHeight, right, top);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                child.layout(left, top, right, bottom);
            }
        }
        // Laid out below the bottom edge; a scrollY of footerHeight shows it fully.
        footerView.layout(left, bottom, right, bottom + footerHeight);
    }

    private boolean contentAtTop() {
        // canScrollVertically(-1) being false means the content is already at its top; with no
        // content, a pull is always allowed.
        return contentView == null || !contentView.canScrollVertically(-1);
    }

    private boolean contentAtBottom() {
        return contentView == null || !contentView.canScrollVertically(1);
    }

    private boolean busy() {
        return headerState == STATE_REFRESHING || footerState == STATE_REFRESHING;
    }

    /**
     * Starts a header or footer drag once the finger has moved past the touch slop while the
     * content cannot scroll further that way.
     */
    private boolean startDrag(MotionEvent ev) {
        // No new drag starts while a refresh or a load is running.
        if (busy()) {
            return false;
        }
        float dy = ev.getY() - downY;
        // A header drag needs a downward move past the slop, refresh enabled, a listener set and
        // content at its top; the footer case is the same but upward.
        if (dy > touchSlop && refreshEnable && headerRefreshListener != null && contentAtTop()) {
            dragging = DRAG_HEADER;
        } else if (dy < -touchSlop && loadMoreEnable && footerRefreshListener != null && contentAtBottom()) {
            dragging = DRAG_FOOTER;
        } else {
            return false;
        }
        // The drag counts from here, so the slop distance is not added to the scroll.
        lastY = ev.getY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN lets children keep the gesture until a drag is
                // recognised.
                downY = ev.getY();
                lastY = downY;
                dragging = DRAG_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the child receives ACTION_CANCEL and later moves go to
                // onTouchEvent.
                return dragging != DRAG_NONE || startDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                dragging = DRAG_NONE;
                // Taking DOWN keeps later events coming here when no child took the gesture, such
                // as a touch on an empty area.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == DRAG_NONE && !startDrag(event)) {
                    return true;
                }
                // Half the finger movement, which gives the pull its resistance. Example: a 40px
                // move down gives delta 20 and scrollY goes from 0 to -20. The header reaches
                // RELEASE only after about twice headerHeight of finger travel past the drag
                // start.
                float delta = (event.getY() - lastY) / 2f;
                lastY = event.getY();
                int target = (int) (getScrollY() - delta);
                if (dragging == DRAG_HEADER) {
                    // Clamped so a header drag cannot cross into the footer side; the footer
                    // branch clamps at 0 the other way.
                    target = Math.min(target, 0);
                    scrollTo(0, target);
                    updateHeader(-target >= headerHeight ? STATE_RELEASE : STATE_PULL);
                } else {
                    target = Math.max(target, 0);
                    scrollTo(0, target);
                    updateFooter(target >= footerHeight ? STATE_RELEASE : STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == DRAG_HEADER) {
                    if (headerState == STATE_RELEASE) {
                        updateHeader(STATE_REFRESHING);
                        // Holds the header fully visible while refreshing; busy() blocks new drags
                        // until onHeaderRefreshComplete.
                        smoothScrollTo(-headerHeight);
                        headerRefreshListener.onHeaderRefresh(this);
                    } else {
                        // Released short of the threshold, so it goes back to rest with no
                        // callback.
                        updateHeader(STATE_IDLE);
                        smoothScrollTo(0);
                    }
                } else if (dragging == DRAG_FOOTER) {
                    if (footerState == STATE_RELEASE) {
                        updateFooter(STATE_REFRESHING);
                        // Holds the footer visible during the load until onFooterRefreshComplete.
                        smoothScrollTo(footerHeight);
                        footerRefreshListener.onFooterRefresh(this);
                    } else {
                        updateFooter(STATE_IDLE);
                        smoothScrollTo(0);
                    }
                }
                dragging = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }

    private void smoothScrollTo(int y) {
        // Stops any running animation so the new one starts from the current scrollY.
        scroller.forceFinished(true);
        // 250 ms from the current position to y, with computeScroll applying each step.
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            // Keeps redrawing, which calls computeScroll again until the Scroller finishes.
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private void updateHeader(int state) {
        // Repeated non-idle states are skipped, so the state listener fires once per change rather
        // than on every move. IDLE always resets the text and calls no listener.
        if (state == headerState && state != STATE_IDLE) {
            return;
        }
        headerState = state;
        headerProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case STATE_RELEASE:
                headerText.setText("松开刷新");
                if (headerStateListener != null) {
                    headerStateListener.onReleaseToRefresh();
                }
                break;
            case STATE_REFRESHING:
                headerText.setText("正在刷新...");
                if (headerStateListener != null) {
                    headerStateListener.onRefreshing();
                }
                break;
            case STATE_PULL:
                headerText.setText("下拉刷新");
                if (headerStateListener != null) {
                    headerStateListener.onPullToRefresh();
                }
                break;
            default:
                headerText.setText("下拉刷新");
                break;
        }
    }

    private void updateFooter(int state) {
        // Unlike the header, repeats are not skipped and there is no state listener.
        footerState = state;
        footerProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case STATE_RELEASE:
                footerText.setText("松开加载更多");
                break;
            case STATE_REFRESHING:
                footerText.setText("正在加载...");
                break;
            default:
                footerText.setText("上拉加载更多");
                break;
        }
    }

    /**
     * Ends the refresh started by pulling the header down.
     */
    public void onHeaderRefreshComplete() {
        // Scrolls back to rest even if no refresh was running.
        updateHeader(STATE_IDLE);
        smoothScrollTo(0);
    }

    /**
     * Ends the load started by pulling the footer up.
     */
    public void onFooterRefreshComplete() {
        updateFooter(STATE_IDLE);
        smoothScrollTo(0);
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerRefreshListener = listener;
    }

    public void setOnHeaderRefreshStateChangeListener(OnHeaderRefreshStateChangeListener listener) {
        headerStateListener = listener;
    }

    public void setOnPullBaseScrollChangedListener(OnPullBaseScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    /**
     * Pull-down refresh. Implementations override onHeaderRefresh (or its other name onRefresh).
     */
    public interface OnHeaderRefreshListener {
        /**
         * The default onHeaderRefresh only calls onRefresh, whose default is empty. An
         * implementation that overrides neither gets no callback, and the header stays held open
         * until onHeaderRefreshComplete.
         */
        default void onHeaderRefresh(PullToRefreshView view) {
            onRefresh(view);
        }

        default void onRefresh(PullToRefreshView view) {
        }
    }

    /**
     * Pull-up load more. Implementations override onFooterRefresh (or its other name onLoadMore).
     */
    public interface OnFooterRefreshListener {
        /**
         * Same chain for the footer: onFooterRefresh calls onLoadMore, whose default is empty.
         */
        default void onFooterRefresh(PullToRefreshView view) {
            onLoadMore(view);
        }

        default void onLoadMore(PullToRefreshView view) {
        }
    }

    /**
     * Called as the header changes state during a drag and when a refresh starts; not called on
     * the return to idle.
     */
    public interface OnHeaderRefreshStateChangeListener {
        void onPullToRefresh();

        void onReleaseToRefresh();

        void onRefreshing();
    }

    /**
     * Forwarded from onScrollChanged, so it sees the pull offsets: t is negative while the header
     * shows and positive while the footer shows.
     */
    public interface OnPullBaseScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
