/*
 * Lists region choices, one text row per RegistrationAreasEntity.Areas showing its area_name.
 * onBindViewHolder casts the holder, bindRegion takes the item from getItem, and
 * RegionViewHolder.bind sets the name, leaving the row unchanged for a null item.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationAreasEntity;

import java.util.List;

/**
 * 地区选择adpter
 */
public class RegionAdapter extends BaseRecyclerAdapter {

    public RegionAdapter(Context context, List data) {
        super(context, data);
    }

    public RegionViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Inflated from the adapter's context against parent without attaching, so the row's
        // layout params resolve against the RecyclerView.
        return new RegionViewHolder(LayoutInflater.from(context).inflate(R.layout.register_area_item, parent, false));
    }

    public void bindRegion(RegionViewHolder holder, int position) {
        // The entry is cast to Areas without a check, so the list must hold only that type.
        RegistrationAreasEntity.Areas data = (RegistrationAreasEntity.Areas) getItem(position);
        holder.bind(data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRegion((RegionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * region viewholder
     *
     */
    static class RegionViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public RegionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.area_name);
        }

        /**
         * bind region data
         *
         * @param vo remote data
         */
        void bind(RegistrationAreasEntity.Areas vo) {
            // A null item leaves the name from the row's previous bind in place.
            if (vo != null) {
                nameView.setText(vo.area_name);
            }
        }

    }

}
