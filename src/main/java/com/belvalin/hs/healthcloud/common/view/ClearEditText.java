/*
 * Adds a clear icon to an EditText. The icon shows at the right end while the field is focused,
 * enabled and not empty, and tapping it empties the text. The view registers itself as its own
 * text watcher and focus listener. Both callbacks set the icon's visibility by swapping only the
 * right compound drawable. A touch counts as a tap on the icon only while that drawable is shown.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.R;

/**
 * 给EditText添加了带删除功能的EditText
 * 使用的时候布局中用这个View替换EditText就ok了
 *
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearIcon;
    private OnFocusChangeListener focusChangeListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right compound drawable, so one set in the layout takes precedence over
        // the default resource.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.mipmap.ic_search_cancel);
        }
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set once
        // here to its intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);

        // This goes through super because the override below only stores a caller's listener.
        // onFocusChange updates the icon first and then forwards the event to that listener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (isEnabled() && hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (clearIcon != null) {
            setClearIconVisible(hasFocus() && isEnabled() && s.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            // The hit area is the icon's width just inside the right padding, on finger-up only.
            // For example, width 400, right padding 20 and icon width 48 accept x strictly between
            // 332 and 380.
            boolean touchable = (event.getAction() == MotionEvent.ACTION_UP) && (event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())) && (event.getX() < ((getWidth() - getPaddingRight())));
            if (touchable) {
                setText("");
            }
        }

        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Left, top and bottom drawables are passed back unchanged; only the right one is
        // replaced.
        setCompoundDrawables(getCompoundDrawables()[0],getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }
}
