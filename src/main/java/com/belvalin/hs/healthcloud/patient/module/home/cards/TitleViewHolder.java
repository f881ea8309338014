/*
 * Holds the title TextView found by R.id.home_component_title, which BaseHomeComponent fills with
 * getTitle().
 */
package com.belvalin.hs.healthcloud.patient.module.home.cards;

import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;

public class TitleViewHolder {
    TextView titleView;

    public TitleViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.home_component_title);
    }
}
