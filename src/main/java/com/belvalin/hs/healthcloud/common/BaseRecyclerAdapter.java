package com.belvalin.hs.healthcloud.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of the app's RecyclerViews: keeps the context, an inflater and the item list.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> list;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setListInternal(list);
    }

    private void setListInternal(List<T> newList) {
        if (newList == null) {
            newList = new ArrayList<T>();
        }
        list = newList;
    }

    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the list and redraws everything.
     */
    public void setData(List<T> newList) {
        setListInternal(newList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list; when increment is above 0 only the last increment items are new
     * (load more), otherwise everything is redrawn.
     */
    public void updateList(List<T> newList, int increment) {
        setListInternal(newList);
        if (increment > 0) {
            notifyItemRangeInserted(list.size() - increment, increment);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends items at the end.
     */
    public void addData(List<T> more) {
        int start = list.size();
        list.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    /**
     * Appends one item.
     */
    public void add(T item) {
        list.add(item);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Removes one item, if present.
     */
    public void remove(T item) {
        int position = list.indexOf(item);
        if (position >= 0) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

}
