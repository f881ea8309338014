package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

/**
 * Fills the swipe menus of a row of the given view type.
 */
public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
