/*
 * Lists measuring points (MeasurePointEntity) in a RecyclerView; each row shows a cover image,
 * name, street, an optional distance label and the types of the first devices. onBindItemHolder
 * fills the cover, name, address and distance, then calls the holder's bind for the device labels.
 * The RecyclerView overrides only forward to these typed methods. The list and inflater come from
 * BaseRecyclerAdapter, and one ImageLoader is created per adapter.
 */
package com.belvalin.hs.healthcloud.patient.module.home.measurepoint;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasurePointEntity;

import java.util.List;

public class MeasurePointAdapter extends BaseRecyclerAdapter<MeasurePointEntity, RecyclerView.ViewHolder> {

    private ImageLoader imageLoader;

    public MeasurePointAdapter(Context context, List<MeasurePointEntity> items) {
        super(context, items);
        imageLoader = new ImageLoader(context);
    }

    public MeasurePointViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new MeasurePointViewHolder(inflater.inflate(R.layout.item_measure_point, null));
    }

    public void onBindItemHolder(MeasurePointViewHolder holder, int position) {
        MeasurePointEntity entity = list.get(position);
        imageLoader.load(holder.icon, entity.cover);
        holder.name.setText(entity.name);
        holder.address.setText(entity.street);
        // A range of 0 hides the distance; otherwise the label shows only when rangestr is
        // non-empty. For example, range 1200 with rangestr "1.2km" shows the fixed prefix followed
        // by 1.2km, while an empty rangestr hides the label. Visibility is set on every bind
        // because rows are recycled.
        if (entity.range == 0) {
            holder.distance.setVisibility(View.GONE);
        } else {
            holder.distance.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(entity.rangestr))
                holder.distance.setVisibility(View.GONE);
            else {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText("距您" + entity.rangestr);
            }
        }
        holder.bind(entity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here only creates MeasurePointViewHolder
        // instances.
        onBindItemHolder((MeasurePointViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    /**
     * Static, so it holds no adapter reference; the adapter still reads its private view fields
     * directly, which Java allows within one top-level class.
     */
    static class MeasurePointViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name, distance, address;
        private TextView device1, device2, device3;

        public MeasurePointViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tv_center_name);
            distance = (TextView) view.findViewById(R.id.tv_distance);
            address = (TextView) view.findViewById(R.id.tv_address);
            device1 = (TextView) view.findViewById(R.id.tv_device1);
            device2 = (TextView) view.findViewById(R.id.tv_device2);
            device3 = (TextView) view.findViewById(R.id.tv_device3);
        }

        /**
         * Starts with all device labels hidden so a recycled row drops labels from a previous
         * point. Null or empty devices leave them hidden, one device shows device1 only, and two
         * or more show device1 and device2 with the types at index 0 and 1. Entries beyond the
         * second get no label.
         */
        public void bind(MeasurePointEntity entity) {
            device1.setVisibility(View.GONE);
            device2.setVisibility(View.GONE);
            device3.setVisibility(View.GONE);
            if (entity.devices != null && entity.devices.size() > 0) {
                device1.setVisibility(View.VISIBLE);
                device1.setText(entity.devices.get(0).type);
                if (entity.devices.size() > 1) {
                    device2.setText(entity.devices.get(1).type);
                    device2.setVisibility(View.VISIBLE);
                } else {
                    device2.setVisibility(View.GONE);
                    device3.setVisibility(View.GONE);
                }
            }
        }
    }
}
