/*
 * Backs the list of devices found by a scan and lets the user bond each one. getView fills a
 * reused row from the device's name, address and bond state. Tapping the bond button records a
 * statistics event, hides the screen's scan spinner, cancels discovery and starts a BondTask for
 * that position. BondTask runs bondDevice on a background thread, which either switches Bluetooth
 * on or calls BluetoothBondHelper. On failure the task restores the row's button and shows a
 * toast.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ScanDeviceAdapter extends BaseAdapter {

    /**
     * One default adapter serves both the click handler and bondDevice.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private ArrayList<BluetoothDevice> bondedDevices = new ArrayList<BluetoothDevice>();
    private Activity activity = null;

    public ScanDeviceAdapter(Activity param_Activity,
                             ArrayList<BluetoothDevice> param_BondDeviceArraylist,
                             ArrayList<BluetoothDevice> param_DeviceArraylist) {
        activity = param_Activity;
        devices = param_DeviceArraylist;
        bondedDevices = param_BondDeviceArraylist;
    }

    /**
     * 扫描设备后的图片
     */
    public int getDeviceIcon(String deviceName) {
        // Same substring rule as the bonded list's icon, with later matches overwriting earlier
        // ones, except that a null name yields -1 instead of a resource id.
        int resId = R.mipmap.ic_device_bo;
        if (deviceName == null) {
            resId = -1;
        } else {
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
        }

        return resId;
    }

    /**
     * Runs on the BondTask background thread. enable() only starts turning the radio on and
     * returns at once, so no bond is attempted then and false is returned. The result is true
     * only when createBond reported true; exceptions are logged and give false.
     */
    public boolean bondDevice(BluetoothDevice device) {

        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            return false;
        }
        boolean returnValue = false;
        try {
            // Passing the runtime class lets the helper look up createBond on it.
            returnValue = BluetoothBondHelper.invokeCreateBond(device.getClass(), device);
            Log.e("ScanDevicesAdapter", " Bound = " + returnValue + " bound state = " + device.getBondState());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ScanViewHolder scanViewHolder = null;
        // Rows are inflated only when none is recycled; the holder in the tag spares findViewById
        // on reuse.
        if (convertView == null) {

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_device_scan, null);

            scanViewHolder = new ScanViewHolder();

            scanViewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.device_img);
            scanViewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.device_name);
            scanViewHolder.macView = (TextView) convertView
                    .findViewById(R.id.device_mac);
            scanViewHolder.codeView = (TextView) convertView
                    .findViewById(R.id.device_code);
            scanViewHolder.bondButton = (Button) convertView
                    .findViewById(R.id.device_bond);
            scanViewHolder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.band_progress);

            convertView.setTag(scanViewHolder);
        } else {
            scanViewHolder = (ScanViewHolder) convertView.getTag();
        }

        if (devices.size() > 0) {
            BluetoothDevice device = devices.get(position);

            scanViewHolder.icon
                    .setImageResource(getDeviceIcon(device.getName()));
            scanViewHolder.nameView.setText(MeasureUtils
                    .getDeviceTypeName(device.getName()));
            scanViewHolder.macView.setText("mac   " + device.getAddress());
            scanViewHolder.codeView.setText("编号   " + device.getName());

            // Only BOND_BONDING shows the spinner with an empty button; bonded and unbonded
            // devices both show the bind label, so a state change shows once the row is drawn
            // again.
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_BONDING:
                    scanViewHolder.bondButton.setText("");
                    scanViewHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    scanViewHolder.progressBar.setVisibility(View.INVISIBLE);
                    scanViewHolder.bondButton.setText("绑定");
                    break;
            }

            // The listener is replaced on every bind, so a tap targets the position and views of
            // the current bind; the final copy lets the anonymous class capture the holder.
            final ScanViewHolder finalScanViewHolder = scanViewHolder;
            scanViewHolder.bondButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Records the tap under this event key with no properties.
                            StatService.trackCustomKVEvent(activity,"JkyServiceBindingEquipment", null);

                            ((ProgressBar) activity.findViewById(R.id.scan_progress)).setVisibility(View.INVISIBLE);

                            // The scan is stopped before bonding begins; its spinner was hidden
                            // just above.
                            bluetoothAdapter.cancelDiscovery();
                            // Each tap starts a fresh task, since an AsyncTask can be executed
                            // only once.
                            new BondTask(position, finalScanViewHolder.bondButton, finalScanViewHolder.progressBar).execute();
                        }
                    });
        }

        return convertView;
    }

    class ScanViewHolder {
        ImageView icon;
        TextView nameView;
        TextView macView;
        TextView codeView;
        Button bondButton;
        ProgressBar progressBar;
    }

    /**
     * onPreExecute shows the spinner on the UI thread, and doInBackground bonds off it.
     * onPostExecute restores the bind label when bonding could not start; otherwise the row
     * keeps its spinner until getView redraws it.
     */
    class BondTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible to the UI thread.
         */
        private boolean failed;
        private BluetoothDevice device;
        private int position;
        private ProgressBar progressBar;
        private Button bondButton;

        /**
         * device is left unset here; doInBackground reads it from the list when it runs.
         */
        public BondTask(int position,Button bondButton,ProgressBar progressBar){
            this.position = position;
            this.progressBar = progressBar;
            this.bondButton = bondButton;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The list is read on the background thread as it stands then, not as it stood at
                // the tap.
                device = devices.get(position);

                // Devices already bonding or bonded are skipped, so repeated taps do not restart
                // bonding. Exceptions here are logged and reported on the row.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    failed = !bondDevice(device);
                }
            } catch (Exception e) {
                // An out-of-range position, if the list shrank after the tap, also lands here and
                // is reported on the row.
                Log.e("ScanDevicesAdapter", "bond task error", e);
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A device already bonding or bonded never sets failed, so no toast appears for it.
            if (failed) {
                progressBar.setVisibility(View.INVISIBLE);
                bondButton.setText("绑定");
                Toast.makeText(activity, "绑定失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bondButton.setText("");
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
