/*
 * Shows Bluetooth devices in a RecyclerView; each row holds the type name from
 * MeasureUtils.getDeviceTypeName and the raw device name. The overridden create and bind callbacks
 * delegate to typed helpers, and items are fetched through the base adapter's getItem, which was
 * given the same list.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.List;

public class DeviceRecyclerAdapter extends BaseRecyclerAdapter {
	private Context context;
	private List<BluetoothDevice> devices;

	public DeviceRecyclerAdapter(Context ctx, List devices) {
		super(ctx, devices);
		this.context = ctx;
		this.devices = devices;
	}

	public class RecyclerDeviceViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		TextView valueView;
		public RecyclerDeviceViewHolder(View itemView) {
			super(itemView);
			// Looks up both text views once, so binding only sets text.
			this.nameView = (TextView) itemView.findViewById(R.id.txt_name);
			this.valueView = (TextView) itemView.findViewById(R.id.txt_value);
		}
	}
	
	/**
	 * Every row uses the item_measure_home_device layout.
	 */
	public  RecyclerDeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater li = LayoutInflater.from(context);
		View view =li.inflate(R.layout.item_measure_home_device, null);
        return new RecyclerDeviceViewHolder(view);
    }

	public void bindViewHolder(RecyclerDeviceViewHolder holder, int position) {
		BluetoothDevice item = (BluetoothDevice) getItem(position);
		// A null item returns before any view is touched.
		if (item == null) {
            return;
        }
		holder.nameView.setText(MeasureUtils.getDeviceTypeName(item.getName()));
		holder.valueView.setText(item.getName());
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates RecyclerDeviceViewHolder
		// instances.
		bindViewHolder((RecyclerDeviceViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createDeviceViewHolder(parent, viewType);
	}
}
