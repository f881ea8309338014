/*
 * Builds a title bar in code, without inflating a layout: init adds three LinearLayout regions to
 * this RelativeLayout, all 48dp tall and vertically centred. The back area is pinned left, the
 * title area is centred on the whole bar and the action row is pinned right. The public setters
 * only change what those regions hold. A tap on the back area goes to the caller's listener if one
 * is set, else it finishes the hosting Activity, and a tap on an action view enters
 * Action.performAction.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;

/**
 * Title bar: a back button (icon and optional text) on the left, a centred title (or a custom
 * view in its place) and a row of actions on the right.
 */
public class TitleBar extends RelativeLayout {

    private static final int BAR_HEIGHT_DP = 48;

    private LinearLayout leftLayout;
    private ImageView leftImage;
    private TextView leftText;
    private LinearLayout centerLayout;
    private TextView titleText;
    private ProgressBar progressBar;
    private LinearLayout actionLayout;
    private View customTitle;
    /**
     * While null, the back area closes the Activity instead.
     */
    private OnClickListener leftClickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int barHeight = dp(BAR_HEIGHT_DP);

        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The 12dp side padding makes the touch target wider than the 24dp icon.
        leftLayout.setPadding(dp(12), 0, dp(12), 0);
        leftImage = new ImageView(context);
        leftImage.setImageResource(R.drawable.view_title_bar_back);
        leftLayout.addView(leftImage, new LinearLayout.LayoutParams(dp(24), dp(24)));
        leftText = new TextView(context);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftText.setTextColor(Color.parseColor("#333333"));
        // Stays hidden until setLeftText is called.
        leftText.setVisibility(GONE);
        leftLayout.addView(leftText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A context that is not itself an Activity, such as a wrapper around one, fails
                // the instanceof test, and then the tap does nothing.
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftLayout, leftParams);

        centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerLayout.setGravity(Gravity.CENTER);
        // The small spinner sits to the left of the title with a 6dp gap and starts hidden.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(16), dp(16));
        progressParams.rightMargin = dp(6);
        centerLayout.addView(progressBar, progressParams);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setSingleLine(true);
        titleText.setGravity(Gravity.CENTER);
        centerLayout.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams centerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        // Centred on the whole bar, however wide the left and action areas grow; setSingleLine
        // keeps a long title on one line.
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerLayout, centerParams);

        actionLayout = new LinearLayout(context);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams actionParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        actionParams.addRule(ALIGN_PARENT_RIGHT);
        actionParams.addRule(CENTER_VERTICAL);
        addView(actionLayout, actionParams);

        // The superclass constructor has already applied any background from XML attributes, so
        // white is used only when none was given.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * The result is truncated, e.g. 6dp at density 1.75 is 10.5 and becomes 10 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Shows the given view in place of the title text; null restores the title text.
     */
    public void setCustomTitle(View view) {
        // Only one custom view is held at a time; the previous one is removed before anything else
        // happens, so passing null also clears it.
        if (customTitle != null) {
            centerLayout.removeView(customTitle);
            customTitle = null;
        }
        if (view == null) {
            titleText.setVisibility(VISIBLE);
            return;
        }
        // addView throws if the view still has a parent, so it is detached from any earlier parent
        // first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        customTitle = view;
        titleText.setVisibility(GONE);
        centerLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Icon of the back button; 0 hides the icon.
     */
    public void setLeftImageResource(int resId) {
        if (resId == 0) {
            leftImage.setVisibility(GONE);
        } else {
            leftImage.setImageResource(resId);
            leftImage.setVisibility(VISIBLE);
        }
    }

    public void setLeftText(String text) {
        leftText.setText(text);
        // Setting any text also makes the text visible, even an empty one.
        leftText.setVisibility(VISIBLE);
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setLeftVisible(boolean visible) {
        leftLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftClickListener = listener;
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * With immersive on (translucent status bar) the bar is padded down by the status bar height.
     */
    public void setImmersive(boolean immersive) {
        // Only the top padding changes; turning immersive off sets it to 0, which also drops any
        // top padding given in XML.
        setPadding(getPaddingLeft(), immersive ? getStatusBarHeight() : 0, getPaddingRight(), getPaddingBottom());
    }

    private int getStatusBarHeight() {
        // getIdentifier returns 0 when the system dimension is not found, and then 24dp is used.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : dp(24);
    }

    /**
     * Adds an action at the right end and returns its view (an ImageView for icon actions, a
     * TextView for text actions).
     */
    public View addAction(final Action action) {
        // A non-null text wins: text actions become a TextView and all others an ImageView of
        // iconRes.
        View view;
        if (action.text != null) {
            TextView textView = new TextView(getContext());
            textView.setText(action.text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setGravity(Gravity.CENTER);
            view = textView;
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(action.iconRes);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view = imageView;
        }
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Each action is appended after those already added, so the last one added ends up at the
        // far right.
        actionLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void removeAllActions() {
        actionLayout.removeAllViews();
    }

    /**
     * A title bar action. Subclasses override one of performAction, onAction, onClick or
     * onActionClick; each default hands the click on to the next.
     */
    public abstract static class Action {
        /**
         * Icon subclasses pass a null text and text subclasses pass an iconRes of 0; the
         * package-private constructor limits direct subclasses to this package.
         */
        final int iconRes;
        final String text;

        Action(int iconRes, String text) {
            this.iconRes = iconRes;
            this.text = text;
        }

        /**
         * If two links of the chain are overridden, the earlier one runs, and the later one runs
         * only if the earlier calls super.
         */
        public void performAction(View view) {
            onAction(view);
        }

        public void onAction(View view) {
            onClick(view);
        }

        public void onClick(View view) {
            onActionClick(view);
        }

        /**
         * End of the chain: an action that overrides none of the four ignores taps.
         */
        public void onActionClick(View view) {
        }
    }

    /**
     * Icon action.
     */
    public abstract static class TitleBarAction extends Action {
        public TitleBarAction(int iconRes) {
            super(iconRes, null);
        }
    }

    /**
     * Text action.
     */
    public abstract static class TitleBarAction2 extends Action {
        public TitleBarAction2(String text) {
            super(0, text);
        }
    }

    /**
     * Text action.
     */
    public abstract static class TextAction extends TitleBarAction2 {
        /**
         * Adds nothing to TitleBarAction2; it only gives the same text action another name.
         */
        public TextAction(String text) {
            super(text);
        }
    }
}
