/*
 * Lists hospital level filter options and highlights the option whose level equals the value
 * stored by setSelectedLevel. The selected option gets colour tc5 and the news_09 icon, and every
 * other option gets tc2 and news_10. setSelectedLevel only stores the value, so rows change on
 * their next bind. Until a level is set, selectedLevel is null and no row is highlighted.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.HospitalInfo;

import java.util.List;

public class HospitalFilterAdapter extends BaseRecyclerAdapter {

    private String selectedLevel;

    public HospitalFilterAdapter(Context context, List data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    private ImageLoader imageLoader;

    public FilterViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appointment_hospital_select, parent, false));
    }

    public void bindFilter(FilterViewHolder holder, int position) {
        HospitalInfo.Filter data = (HospitalInfo.Filter) getItem(position);
        // A null item returns early, leaving the row's previous name, colour and icon.
        if (data == null) {
            return;
        }

        holder.name.setText(data.level_name);

        // Compared by string equality with the stored level; a null selectedLevel matches no row.
        if (data.level.equals(selectedLevel)) {
            holder.name.setTextColor(context.getResources().getColor(R.color.tc5));
            holder.icon.setImageResource(R.mipmap.news_09);

        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.tc2));
            holder.icon.setImageResource(R.mipmap.news_10);
        }

    }

    /**
     * Only stores the value; the caller must rebind visible rows for the highlight to move.
     */
    public void setSelectedLevel(String selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilter((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        ImageView icon;

        FilterViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_name);
            icon = (ImageView) itemView.findViewById(R.id.img_option);
        }

    }

}
