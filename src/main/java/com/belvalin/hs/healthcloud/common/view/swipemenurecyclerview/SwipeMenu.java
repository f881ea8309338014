package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one side's swipe menu, in order from the row's edge inwards.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    /**
     * Total width in px of the items.
     */
    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) {
            width += item.getWidth();
        }
        return width;
    }
}
