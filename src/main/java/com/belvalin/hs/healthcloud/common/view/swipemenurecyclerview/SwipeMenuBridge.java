package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

/**
 * Handed to OnSwipeMenuItemClickListener: closes the menu that was tapped.
 */
public class SwipeMenuBridge {

    private final SwipeMenuRecyclerView recyclerView;

    SwipeMenuBridge(SwipeMenuRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void smoothCloseMenu() {
        recyclerView.closeMenu();
    }
}
