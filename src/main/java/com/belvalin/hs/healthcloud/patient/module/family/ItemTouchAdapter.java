/*
 * Callbacks that ItemTouchCallback makes to an adapter while one of its items is dragged or
 * swiped.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchAdapter {
    void onItemMove(int fromPosition, int toPosition);

    /** 滑动删除时会调用   */
    void onItemDismiss(int position);

    void onItemSelected(RecyclerView.ViewHolder viewHolder, int position);

    void onItemClear(RecyclerView.ViewHolder viewHolder, int position);
}
