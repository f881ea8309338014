/*
 * A TextSwitcher that cycles through a list of strings one at a time and reports the tapped item's
 * position. setTextStillTime must run before start: it installs this view as its own factory and
 * creates the Handler. The Handler's message 0 advances currentIndex, shows the next string and
 * posts itself again after the given delay. start posts the first message. Detaching removes
 * pending messages, and reattaching resumes if running is set. setFactory builds the child views
 * right away, so setTextStyle only affects them if called before setTextStillTime.
 */
package com.belvalin.hs.healthcloud.patient.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belvalin.hs.healthcloud.patient.R;

import java.util.ArrayList;
import java.util.List;

public class VerticalTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private Context context;
    private float textSize = 14f;
    private int textColor;
    private List<String> textItems;
    private Handler scrollHandler;
    private boolean running;
    private OnItemClickListener itemClickListener;
    private int currentIndex = -1;

    /**
     * Sets a default text colour after chaining; the two-argument path leaves textColor at 0
     * unless setTextStyle is called.
     */
    public VerticalTextView(Context context) {
        this(context, null);
        this.context = context;
        textColor = ContextCompat.getColor(this.context, R.color.home_top_line);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textItems = new ArrayList<>();
    }

    public void setTextStyle(float size, int color) {
        textSize = size;
        textColor = color;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Clears pending ticks first so repeated calls do not start parallel loops; it does nothing
     * until setTextStillTime has created the handler.
     */
    public void start () {
        running = true;
        if (scrollHandler != null) {
            scrollHandler.removeMessages(0);
            scrollHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hasMessages check stops a second loop when one is already queued.
        if (running && scrollHandler != null && !scrollHandler.hasMessages(0)) {
            scrollHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollHandler != null) {
            scrollHandler.removeMessages(0);
        }
    }

    /**
     * Returns the internal list itself, so changes made through it affect the next tick.
     */
    public List<String> getTextList() {
        return textItems;
    }

    @Override
    public View makeView() {
        TextView t = new TextView(context);
        t.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        t.setMaxLines(1);
        t.setTextColor(textColor);
        t.setTextSize(textSize);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setClickable(true);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null) {
                    // currentIndex is -1 until the first tick shows a string; the modulo maps the
                    // ever-growing counter to a list position.
                    if (textItems.size()>0&&currentIndex!=-1) {
                        itemClickListener.onItemClick(currentIndex%textItems.size());
                    }
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // 应用全局配置的字体
        uk.co.chrisjenx.calligraphy.CalligraphyUtils.applyFontToTextView(getContext(), t, uk.co.chrisjenx.calligraphy.CalligraphyConfig.get().getFontPath());
        t.setLayoutParams(layoutParams);
        return t;
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Resetting to -1 makes the next tick show item 0.
     */
    public void setTextList(List<String> textList) {
        textItems.clear();
        textItems.addAll(textList);
        currentIndex = -1;
    }

    public void setTextStillTime(final long time) {
        // Only the first call takes effect; the handler keeps the first delay, and later values
        // are ignored.
        if (scrollHandler == null) {
            this.setFactory(this);
            scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            if (textItems.size() > 0) {
                                currentIndex++;
                                setText(textItems.get(currentIndex % textItems.size()));
                            }
                            // Posts again even when the list is empty, so the loop keeps going
                            // until items arrive.
                            scrollHandler.sendEmptyMessageDelayed(0, time);
                            break;
                        // Message 1 removes pending ticks without posting again, which ends the
                        // loop.
                        case 1:
                            scrollHandler.removeMessages(0);
                            break;
                    }
                }
            };
        }
    }

}
