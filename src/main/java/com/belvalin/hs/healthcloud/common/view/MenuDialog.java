package com.belvalin.hs.healthcloud.common.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog for menus and panels shown by UiUtils; the look (position, animation, dimming) comes
 * from the theme passed in.
 */
public class MenuDialog extends Dialog {

    public MenuDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
