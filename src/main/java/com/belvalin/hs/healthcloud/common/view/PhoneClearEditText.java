/*
 * After each edit, rebuilds the text from its digits alone, with a space before the 4th and the
 * 8th digit. It writes the result back only when it differs from the text already there. The
 * formatting flag stops that write-back from being formatted again when it fires afterTextChanged.
 * The cursor is placed by counting digits, not characters, so spaces being added or removed do not
 * shift it.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * ClearEditText for a mobile number, shown grouped as "xxx xxxx xxxx" (callers strip the spaces).
 */
public class PhoneClearEditText extends ClearEditText {

    /**
     * 11 digits plus the two spaces: "xxx xxxx xxxx" is 13 characters.
     */
    private static final int MAX_LENGTH = 13;
    private boolean formatting;

    public PhoneClearEditText(Context context) {
        this(context, null);
    }

    public PhoneClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (formatting) {
            return;
        }
        String current = s.toString();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < current.length(); i++) {
            char c = current.charAt(i);
            // Spaces and any other non-digit characters that the phone keyboard allows are dropped
            // here, and the spaces are then re-added in fixed places.
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // Digits past the 11th would make a longer string, so the result is cut to 13 characters.
        String result = formatted.length() > MAX_LENGTH ? formatted.substring(0, MAX_LENGTH) : formatted.toString();
        if (!result.equals(current)) {
            // Keeps the cursor after the same number of digits as before.
            int cursor = getSelectionEnd();
            int digitsBeforeCursor = 0;
            for (int i = 0; i < Math.min(cursor, current.length()); i++) {
                char c = current.charAt(i);
                if (c >= '0' && c <= '9') {
                    digitsBeforeCursor++;
                }
            }
            // Example: "138 12345" with the cursor at 9 (after 8 digits) becomes "138 1234 5".
            // Walking the result passes the 8th digit at index 10, so the cursor lands at the end.
            int newCursor = 0;
            int seen = 0;
            while (newCursor < result.length() && seen < digitsBeforeCursor) {
                if (result.charAt(newCursor) != ' ') {
                    seen++;
                }
                newCursor++;
            }
            // Set around replace, because replace runs afterTextChanged again.
            formatting = true;
            s.replace(0, s.length(), result);
            formatting = false;
            setSelection(Math.min(newCursor, s.length()));
        }
    }
}
