package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;

/**
 * Grid of the pension services, three per row. The header (and footer) of the BaseRecyclerView
 * take a whole row.
 */
public class PensionServiceLayoutManager extends GridLayoutManager {

    private static final int SPAN_COUNT = 3;

    public PensionServiceLayoutManager(Context context) {
        super(context, SPAN_COUNT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        if (newAdapter instanceof BaseRecyclerView.HeaderFooterAdapter) {
            setSpanSizeLookup(((BaseRecyclerView.HeaderFooterAdapter) newAdapter).getSpanSizeLookup(getSpanCount()));
        }
    }
}
