/*
 * Sets up a non-cyclic, cancelable wheel picker with the strings "1" to "130" and a blank label
 * and title. setSelectedValue turns a numeric string into an index by subtracting one.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.app.Activity;

import com.belvalin.hs.healthcloud.common.view.wheelview.OptionPicker;

import java.util.ArrayList;

public class NumberWheelPicker extends OptionPicker<String> {

    ArrayList<String> items;

    public NumberWheelPicker(Activity activity) {
        super(activity);
        items = new ArrayList<>();
        items.clear();
        for (int i = 0; i < 130; i++) {
            items.add(String.valueOf(i + 1));
        }
        setItems(items);
        setCyclic(false);
        setLabel("");
        setTitle("");
        setCancelable(true);
    }

    public void setSelectedValue(String value){
        try{
            // "42" selects index 41, which is "42"; a non-numeric value such as "abc" falls back
            // to index 0, which is "1".
            setSelectedIndex(Integer.parseInt(value)-1);
        }catch (Exception e){
            setSelectedIndex(0);
        }
    }

    @Override
    public String getItemText(int i) {
        // An index outside the list's range yields "" instead of throwing.
        String text = "";
        try {
            text = String.valueOf(items.get(i));
        } catch (Exception e) {

        }
        return text;
    }

}
