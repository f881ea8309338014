/*
 * Screen that lists supported Bluetooth devices and switches the background BluetoothService on
 * and off. Bonded devices are re-read from the adapter and kept when
 * MeasureUtils.filterSupportedDevice accepts them. Unbonded ones come from discovery broadcasts
 * into foundDevices, and both lists feed the adapters bound in initViews. The scan action starts
 * discovery plus a 10 s timer that stops it, and the bond-state receiver moves devices between the
 * lists as pairing changes. The service switch is disabled while a start or stop is pending and
 * re-enabled by the LISTENING_STATUS_INTENT broadcast.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.common.view.ToggleButton;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceManagerActivity extends BaseActivity {
    private String tag = DeviceManagerActivity.this.getClass().getName();
    ToggleButton switchButton;

    RelativeLayout bondDevicesLayout;

    RelativeLayout guideLayout;

    ListView bondDeviceList;

    ListView scanDeviceList;

    ProgressBar scanProgress;

    TextView scanButton;
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Scheduled by startScanTimer. It is replaced rather than reused, because a cancelled Timer
     * rejects new tasks.
     */
    Timer discoveryTimer = new Timer();

    /**
     * true means idle: the next tap starts a scan and the button reads 扫描. It is false while a
     * scan is running.
     */
    boolean scanning = true;

    ArrayList<BluetoothDevice> bondedDevices = new ArrayList<>(); //已经配对的设备
    ArrayList<BluetoothDevice> foundDevices = new ArrayList<>(); //扫描未配对设备

    /**
     * Both adapters hold these same list objects, so the lists are changed in place and followed
     * by notifyDataSetChanged, never reassigned.
     */
    BondedDeviceAdapter bondedAdapter = new BondedDeviceAdapter(this, bondedDevices);
    ScanDeviceAdapter scanAdapter = new ScanDeviceAdapter(this, bondedDevices, foundDevices);


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_device);
        titleBar.setTitle("我的设备");
        scanButton = (TextView) titleBar.addAction(new TitleBar.TextAction("扫描") {
            @Override
            public void onClick(View view) {
                // enable() returns before the radio is on, so startDiscovery may not take effect
                // yet. When ACTION_STATE_CHANGED later reports STATE_ON, onBluetoothOn restarts
                // discovery, since scanning is false by then.
                if (scanning) {
                    if (!bluetoothAdapter.isEnabled()) {// 判断蓝牙设备是否开启
                        bluetoothAdapter.enable();// 打开蓝牙设备
                    }
                    scanning = false;
                    scanButton.setText("停止");
                    foundDevices.clear();

                    bluetoothAdapter.startDiscovery();
                    scanProgress.setVisibility(View.VISIBLE);
                    startScanTimer();
                    StatService.trackCustomKVEvent(DeviceManagerActivity.this, "JkyServiceScanning", null);
                } else {
                    scanning = true;
                    scanButton.setText("扫描");
                    discoveryTimer.cancel();
                    scanProgress.setVisibility(View.INVISIBLE);
                    bluetoothAdapter.cancelDiscovery();
                }
            }
        });

        switchButton = (ToggleButton) findViewById(R.id.switch_bt_service);
        // The switch starts off only when the adapter is off and the service isn't listening. If
        // the adapter is on but nothing is listening, the service is started here and the switch
        // stays disabled until the status broadcast arrives.
        if (!bluetoothAdapter.isEnabled() && !BluetoothService.listening) {// 判断蓝牙设备是否开启
            switchButton.setToggleOff();
        } else {
            switchButton.setToggleOn();
            if (!BluetoothService.listening) {
                switchButton.setEnabled(false);
                Intent intent = new Intent(this, BluetoothService.class);
                startService(intent);
            }
        }
        switchButton.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean on) {
                Intent intent = new Intent(DeviceManagerActivity.this, BluetoothService.class);
                if (on) {
                    if (!BluetoothService.listening) {
                        switchButton.setEnabled(false);
                        startService(intent);
                    }
                } else {
                    if (BluetoothService.listening) {
                        switchButton.setEnabled(false);
                        stopService(intent);
                    }
                }
            }
        });

        bondDevicesLayout = (RelativeLayout) findViewById(R.id.bond_devices_layout);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_device_guide);
        bondDeviceList = (ListView) findViewById(R.id.bond_devices);
        scanDeviceList = (ListView) findViewById(R.id.scan_devices);
        scanProgress = (ProgressBar) findViewById(R.id.scan_progress);

        bondDeviceList.setAdapter(bondedAdapter);
        scanDeviceList.setAdapter(scanAdapter);

        // Both receivers are registered here and unregistered in onDestroy, so they stay active
        // for the activity's lifetime.
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bondStateReceiver, intentFilter);

        IntentFilter statusFilter = new IntentFilter("LISTENING_STATUS_INTENT");
        registerReceiver(listeningStatusReceiver, statusFilter);

    }

    private final BroadcastReceiver listeningStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("LISTENING_STATUS_INTENT".equals(action)) {
                // Any value other than the string "true", including a missing extra, turns the
                // switch off.
                final String listeningStatus = intent.getStringExtra("listeningThreadStatus");
                switchButton.setEnabled(true);
                if ("true".equals(listeningStatus)) {
                    switchButton.setToggleOn();
                } else {
                    switchButton.setToggleOff();
                }
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Initial fill only. Later updates come through refreshDeviceList, which clears and
        // re-reads the bonded set.
        bondedDevices.addAll(filterValidDevices(bluetoothAdapter.getBondedDevices()));
        bondedAdapter.notifyDataSetChanged();

        if(bondedDevices.size() == 0 && foundDevices.size() == 0){
            bondDevicesLayout.setVisibility(View.INVISIBLE);
            guideLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(bondStateReceiver);
        unregisterReceiver(listeningStatusReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // device is null for ACTION_STATE_CHANGED, and it is only read in the other two
            // branches.
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                // Every state other than STATE_ON, including the turning-on and turning-off steps,
                // clears the discovered list.
                if (state != BluetoothAdapter.STATE_ON) {
                    onDiscoveryFinished();
                } else {
                    onBluetoothOn();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // A found device is listed only if it isn't already there, is unbonded, has a
                // name, and filterSupportedDevice returns non-null for it. Adding one also swaps
                // the guide for the list.
                if (!foundDevices.contains(device) && BluetoothDevice.BOND_NONE == device.getBondState() && null != device.getName()) {
                    if (null != MeasureUtils.filterSupportedDevice(device)) {

                        if (!foundDevices.contains(device)) {
                            foundDevices.add(device);
                            //有设备进来，显示listview
                            bondDevicesLayout.setVisibility(View.VISIBLE);
                            guideLayout.setVisibility(View.INVISIBLE);
                        }
                        scanAdapter.notifyDataSetChanged();

                    }

                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Once bonded, the device leaves foundDevices and shows up in the bonded list when
                // refreshDeviceList re-reads the adapter. Unpairing puts it back among the found
                // devices if it still qualifies. BOND_BONDING changes neither list but still
                // triggers a refresh.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (foundDevices.contains(device)) {
                        foundDevices.remove(device);
                    }
                } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    if (!foundDevices.contains(device) && null != device.getName()
                            && null != MeasureUtils.filterSupportedDevice(device)) {
                        foundDevices.add(device);
                    }
                }
                refreshDeviceList();
            }
        }
    };

    /**
     * Hides the progress bar and empties foundDevices, so only bonded devices remain listed.
     */
    private void onDiscoveryFinished() {
        scanProgress.setVisibility(View.INVISIBLE);
        foundDevices.clear();
        refreshDeviceList();
    }

    /**
     * Restarts discovery only if a scan was requested (scanning is false). The old auto-stop timer
     * is cancelled first, so a fresh 10 s window begins.
     */
    private void onBluetoothOn() {
        if (BluetoothService.listening) {
            switchButton.setToggleOn();
        }
        if (!scanning) {
            bluetoothAdapter.startDiscovery();
            scanProgress.setVisibility(View.VISIBLE);
            discoveryTimer.cancel();
            startScanTimer();
        }
        refreshDeviceList();
    }
    /**
     * Keeps each device that filterSupportedDevice maps to non-null. A null or empty set yields an
     * empty list.
     */
    private ArrayList<BluetoothDevice> filterValidDevices(Set<BluetoothDevice> devices){
        ArrayList<BluetoothDevice> resultDevices = new ArrayList<>();
        if(null != devices && devices.size() > 0){
            for (BluetoothDevice device : devices){
                if(null != MeasureUtils.filterSupportedDevice(device)){
                    resultDevices.add(device);
                }
            }
        }
        return resultDevices;
    }

    /**
     * Rebuilds the lists on the UI thread, since they back ListView adapters. The guide shows only
     * when both lists are empty. Here the hidden view is set to GONE, while initData uses
     * INVISIBLE.
     */
    public void refreshDeviceList() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanAdapter.notifyDataSetChanged();
                bondedDevices.clear();
                Set<BluetoothDevice> set = bluetoothAdapter.getBondedDevices();
                bondedDevices.addAll(filterValidDevices(set));
                if(bondedDevices.size() == 0 && foundDevices.size() == 0){
                    bondDevicesLayout.setVisibility(View.GONE);
                    guideLayout.setVisibility(View.VISIBLE);
                }else{
                    bondDevicesLayout.setVisibility(View.VISIBLE);
                    guideLayout.setVisibility(View.GONE);
                }
                bondedAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The task runs on the Timer's own thread after 10000 ms: it cancels discovery, then posts
     * resetScanState to the UI thread. The cancel() inside run only cancels this one-shot task.
     */
    public void startScanTimer(){
        discoveryTimer = new Timer();
        TimerTask stopScanTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    bluetoothAdapter.cancelDiscovery();
                    resetScanState();
                    cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                    cancel();
                }
            }
        };
        discoveryTimer.schedule(stopScanTask, 10000);
    }
    /**
     * Posted to the UI thread because it is called from the timer thread and touches views. It
     * returns the screen to the same idle state that a stop tap produces.
     */
    void resetScanState(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanning = true;
                scanButton.setText("扫描");
                scanProgress.setVisibility(View.INVISIBLE);
            }
        });
    }
}
