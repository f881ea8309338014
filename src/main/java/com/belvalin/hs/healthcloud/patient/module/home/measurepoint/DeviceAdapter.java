/*
 * Shows a list of MeasurePointEntity.Device items in a RecyclerView, one row per device with its
 * picture, name and address. The RecyclerView callbacks onCreateViewHolder and onBindViewHolder
 * forward to the typed onCreateItemHolder and onBindItemHolder, which inflate item_devices and
 * pass the list entry to the holder's bind. One ImageLoader, built from the constructor's context,
 * is shared by every holder.
 */
package com.belvalin.hs.healthcloud.patient.module.home.measurepoint;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasurePointEntity;

import java.util.List;

public class DeviceAdapter extends BaseRecyclerAdapter<MeasurePointEntity.Device, RecyclerView.ViewHolder> {
    private ImageLoader imageLoader;

    public DeviceAdapter(Context context, List<MeasurePointEntity.Device> items) {
        super(context, items);
        this.imageLoader = new ImageLoader(context);
    }

    public DeviceViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the returned view itself.
        return new DeviceViewHolder(inflater.inflate(R.layout.item_devices, null));
    }

    public void onBindItemHolder(DeviceViewHolder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder in this class only returns DeviceViewHolder
        // instances.
        onBindItemHolder((DeviceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    /**
     * Non-static so that bind can reach the adapter's imageLoader.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name,desc;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            icon = ((ImageView)itemView.findViewById(R.id.iv_device));
            name = ((TextView)itemView.findViewById(R.id.tv_device_name));
            desc = ((TextView)itemView.findViewById(R.id.tv_device_desc));
        }
        /**
         * Overwrites all three views on each call, so a recycled row keeps nothing from its
         * previous device; the address goes into the description view.
         */
        public void bind(MeasurePointEntity.Device device){
            imageLoader.load(icon,device.picture);
            name.setText(device.name);
            desc.setText(device.address);
        }
    }
}
