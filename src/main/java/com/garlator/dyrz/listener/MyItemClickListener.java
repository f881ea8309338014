package com.garlator.dyrz.listener;

import android.view.View;

/**
 * Click on an item of a RecyclerView list.
 */
public interface MyItemClickListener {

    void onItemClick(View view, int position);
}
