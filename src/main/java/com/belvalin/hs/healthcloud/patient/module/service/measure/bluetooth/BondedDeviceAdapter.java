/*
 * Backs a list of bonded Bluetooth devices, one row per entry of the list the caller passes in.
 * getView reuses rows through a view holder stored in each row's tag. It fills the icon, type
 * name, address and raw name from the device, and wires the unbind button to call removeBond by
 * reflection. Rows whose device name is null or blank are not filled.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BondedDeviceAdapter extends BaseAdapter {

	/**
	 * The constructor keeps the caller's list itself, so the caller's changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private Activity activity = null;

	public BondedDeviceAdapter(Activity param_Activity,
			ArrayList<BluetoothDevice> param_DeviceArraylist) {
		activity = param_Activity;
		devices = param_DeviceArraylist;

	}

	/**
	 * 绑定设备后的图片
	 */
	public int getDeviceIcon(String deviceName) {
		// getView calls this only with a non-blank name. Later matches overwrite earlier ones, so
		// a name holding both "BG" and "WT" gets ic_device_bmi, and a name matching none keeps
		// ic_device_bo.
		int resId = R.mipmap.ic_device_bo;
		if (-1 != deviceName.indexOf("SpO")) {
		}
		if (-1 != deviceName.indexOf("BG")) {
			resId = R.mipmap.ic_device_bg;
		}
		if (-1 != deviceName.indexOf("NIBP")) {
			resId = R.mipmap.ic_device_bp;
		}
		if (-1 != deviceName.indexOf("WT")) {
			resId = R.mipmap.ic_device_bmi;
		}
		return resId;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DeviceViewHolder devicesViewHolder = null;
		// A new row is inflated only when none is recycled; its view lookups are cached in the
		// tag, so reused rows skip findViewById.
		if (convertView == null) {

			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_device_bind, null);

			devicesViewHolder = new DeviceViewHolder();

			devicesViewHolder.icon = (ImageView) convertView
					.findViewById(R.id.device_img);
			devicesViewHolder.nameView = (TextView) convertView
					.findViewById(R.id.device_name);
			devicesViewHolder.macView = (TextView) convertView
					.findViewById(R.id.device_mac);
			devicesViewHolder.codeView = (TextView) convertView
					.findViewById(R.id.device_code);
			devicesViewHolder.unbindButton = (Button) convertView
					.findViewById(R.id.device_debond);
			convertView.setTag(devicesViewHolder);
		} else {
			devicesViewHolder = (DeviceViewHolder) convertView.getTag();
		}
		if (devices.size() > 0) {
			final BluetoothDevice device = devices
					.get(position);
			if (device.getName() != null && device.getName().trim().length() > 0) {

				devicesViewHolder.icon
						.setImageResource(getDeviceIcon(device.getName()));
				devicesViewHolder.nameView.setText(MeasureUtils
						.getDeviceTypeName(device.getName()));
				devicesViewHolder.macView.setText("mac   "
						+ device.getAddress());
				devicesViewHolder.codeView.setText("编号   " + device.getName());
				devicesViewHolder.unbindButton
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// The reflective call targets a device fetched again from the
									// default adapter by the row's address; any reflection failure
									// is printed and the row stays as it is.
									Method m = BluetoothDevice.class
											.getMethod("removeBond");
									m.invoke(BluetoothAdapter
											.getDefaultAdapter()
											.getRemoteDevice(device.getAddress()));
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
						});
			}

		}

		return convertView;
	}

	/**
	 * Caches the row's child views between getView calls.
	 */
	class DeviceViewHolder {
		ImageView icon;
		TextView nameView;
		TextView macView;
		TextView codeView;
		Button unbindButton;
	}
}
