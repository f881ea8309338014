package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

/**
 * Tap on a swipe menu item: the row's adapter position, the item's index in its menu and the
 * menu's side (SwipeMenuRecyclerView.RIGHT_DIRECTION).
 */
public interface OnSwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition, int direction);
}
