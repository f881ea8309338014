/*
 * Lets a RecyclerView's items be dragged in all four directions, with swiping turned off. It
 * forwards ItemTouchHelper events to an ItemTouchAdapter. setDragEnabled can turn dragging off at
 * runtime, because the flag is read each time ItemTouchHelper asks for movement flags.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;
    private boolean dragEnabled = true;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
        // Fails at construction so that no later callback has to check for a missing adapter.
        if (this.adapter == null)
            throw new RuntimeException("ItemTouchHelperAdapter is null...");
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags of zero mean ItemTouchHelper starts no swipe, so onSwiped is reached only if
        // swipe directions are added here.
        int swipeFlags = 0;
        // 设置能拖动的方向
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

        // 可以修改为不可拖动
        if(!dragEnabled) {
            // With no drag directions, long-press dragging stops for every item from the next
            // touch on.
            dragFlags = 0;
        }
        // 设置拖动不带侧滑
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss( viewHolder.getAdapterPosition());
    }

    /**
     * 设置是否可以拖动
     * @param enabled
     */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release ItemTouchHelper reports the idle state with a null viewHolder; this check
        // keeps that null from reaching onItemSelected.
        if(actionState !=  ItemTouchHelper.ACTION_STATE_IDLE) {// 不在空闲状态
            adapter.onItemSelected(viewHolder, viewHolder.getAdapterPosition());
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the adapter has already moved the item.
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the drag ends, after the library has reset the view, so onItemClear's restored
        // background and scale apply last.
        super.clearView(recyclerView, viewHolder);
        adapter.onItemClear(viewHolder, viewHolder.getAdapterPosition());
    }

}
