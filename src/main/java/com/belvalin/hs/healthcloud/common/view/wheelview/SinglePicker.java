package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;

import java.util.Arrays;

/**
 * Dialog picker for the sex: 0 is "男", 1 is "女".
 */
public class SinglePicker extends OptionPicker<String> {

    public SinglePicker(Activity activity) {
        super(activity);
        setItems(Arrays.asList("男", "女"));
        setCyclic(false);
    }
}
