package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

/**
 * Handed to OnSwipeMenuItemClickListener with each tap on a menu item.
 */
public class SwipeMenuBridge {
}
