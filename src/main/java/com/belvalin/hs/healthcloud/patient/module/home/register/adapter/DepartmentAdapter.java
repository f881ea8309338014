/*
 * Renders one level of a two-level department picker. The level passed to the constructor decides
 * which row layout and holder onCreateViewHolder builds and how onBindViewHolder styles each row.
 * The caller stores the chosen row through setSelectedFirstPosition or setSelectedSecondPosition,
 * and each bind compares its position with that index: a match gets colour tc5 (and, at level 1, a
 * selected background), any other row gets tc1. The setters only store the index, so rows already
 * on screen change only after the caller triggers a rebind, for example with notifyDataSetChanged.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.DepartmentEntity;

import java.util.List;

public class DepartmentAdapter extends BaseRecyclerAdapter<DepartmentEntity.DepartmentEntityWrapper, RecyclerView.ViewHolder> {

    /**
     * -1 means nothing is selected, because no adapter position equals -1.
     */
    private int selectedFirstPosition = -1;
    private int selectedSecondPosition = -1;
    /**
     * Fixed at construction; with 1 or 2, onCreateViewHolder and onBindViewHolder use the same
     * branch, so the holder casts in onBindViewHolder match the holders that were created.
     */
    private int level;

    public DepartmentAdapter(Context context, List<DepartmentEntity.DepartmentEntityWrapper> deptList, int level) {
        super(context, deptList);
        this.level = level;
    }

    public void setSelectedFirstPosition(int selectedFirstPosition) {
        this.selectedFirstPosition = selectedFirstPosition;
    }

    public void setSelectedSecondPosition(int selectedSecondPosition) {
        this.selectedSecondPosition = selectedSecondPosition;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DepartmentEntity.DepartmentEntityWrapper data = getItem(position);
        switch (level) {
            case 1:
                FirstClassViewHolder firstClassViewHolder = (FirstClassViewHolder) holder;
                firstClassViewHolder.name.setText(data.name);
                // Both branches set the selected state and the colour, so a recycled row never
                // keeps the highlight of the position it showed before.
                if (position == selectedFirstPosition) {
                    firstClassViewHolder.background.setSelected(true);
                    firstClassViewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.tc5));
                } else {
                    firstClassViewHolder.background.setSelected(false);
                    firstClassViewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.tc1));
                }
                break;

            case 2:
                SecondClassViewHolder secondClassViewHolder = (SecondClassViewHolder) holder;
                secondClassViewHolder.name.setText(data.name);
                // Second-level rows show selection by text colour only, because their holder has
                // no background view.
                if (position == selectedSecondPosition) {
                    secondClassViewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.tc5));
                } else {
                    secondClassViewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.tc1));

                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (level) {
            case 1:
                // Inflating against parent without attaching lets the row's layout params resolve
                // against the RecyclerView, which attaches the row itself.
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_firstclass_dept, parent, false);
                viewHolder = new FirstClassViewHolder(v1);
                break;

            case 2:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_secondclass_dept, parent, false);
                viewHolder = new SecondClassViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    private static class SecondClassViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        SecondClassViewHolder(View v) {
            super(v);
            this.name = (TextView) v.findViewById(R.id.tv_dept_name);
        }

    }

    /**
     * Holder for first-level rows; background is the view whose selected state marks the chosen
     * row.
     */
    private static class FirstClassViewHolder extends RecyclerView.ViewHolder {
        LinearLayout background;
        TextView name;

        FirstClassViewHolder(View v) {
            super(v);
            background = (LinearLayout) v.findViewById(R.id.ll_bg);
            name = (TextView) v.findViewById(R.id.tv_name);
        }
    }
}
