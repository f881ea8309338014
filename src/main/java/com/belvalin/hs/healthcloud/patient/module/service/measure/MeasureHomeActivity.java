/*
 * Hub screen that links to the individual measurement screens, lists bonded Bluetooth devices and
 * shows recent history. initView must bind the views before initData, because refreshDevices
 * writes to deviceListView. initData fills the device list, registers a receiver that refreshes it
 * on adapter or bond changes, and loads the home data. showHome derives a tracking state from the
 * device and history flags. Every page log and click log carries that state through the shared
 * trackingParams map. MeasureEvent and TaskFinishEvent reload the data behind a loading dialog.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MeasureRequest;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHome;
import com.belvalin.hs.healthcloud.patient.entity.event.MeasureEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.TaskFinishEvent;
import com.belvalin.hs.healthcloud.patient.module.home.pedometer.PedometerHomeActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth.DeviceManagerActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth.MeasureUtils;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth.DeviceRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bmi.BMIActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bo.BloodOxygenActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bp.BloodPressureActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bs.BloodSugarActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.history.HistoryActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.whr.WHRActivity;
import com.belvalin.hs.healthcloud.common.view.FitHeightListView;
import com.belvalin.hs.healthcloud.patient.module.service.measure.adapter.MeasureHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MeasureHomeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topLayout, middleLayout;
    private RelativeLayout xtLayout, xyLayout, xyyLayout, bmiLayout, jbLayout, ytbLayout;
    private ImageView moreImage;
    private FitHeightListView measureListView;
    private ScrollView scrollView;
    private TextView xtSubtitle, xySubtitle, xyySubtitle, bmiSubtitle,
            jbSubtitle, ytbSubtitle;
    /**
     * One map is reused for every log call, and its "state" key is overwritten before each log.
     */
    private HashMap<String, String> trackingParams = new HashMap<>();
    /**
     * "1" means devices and history, "2" means history only and "3" means neither. It starts as
     * "3" and changes only in showHome.
     */
    private String state = "3";
    private boolean isHasHisData = false;
    private boolean isHasDevice = false;
    private RecyclerView deviceListView;
    private DeviceRecyclerAdapter deviceAdapter;
    /**
     * The same list instance is handed to the adapter, and refreshDevices clears and refills it in
     * place.
     */
    private List<BluetoothDevice> pairedDevices = new ArrayList<>();
    /**
     * Set only when registerBluetoothReceiver actually registers, so onDestroy knows whether to
     * unregister.
     */
    private boolean receiverRegistered = false;

    /**
     * Every lookup needs the content view set first, or findViewById returns null.
     */
    protected void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        moreImage = (ImageView) findViewById(R.id.measure_more_tv);
        measureListView = (FitHeightListView) findViewById(R.id.measure_lv);
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        middleLayout = (LinearLayout) findViewById(R.id.ll_middle);
        xtLayout = (RelativeLayout) findViewById(R.id.mearsure_xt_ll);
        xtSubtitle = (TextView) findViewById(R.id.mearsure_xt_subtitle);
        xyLayout = (RelativeLayout) findViewById(R.id.mearsure_xy_ll);
        xySubtitle = (TextView) findViewById(R.id.mearsure_xy_subtitle);
        xyyLayout = (RelativeLayout) findViewById(R.id.mearsure_xyy_ll);
        xyySubtitle = (TextView) findViewById(R.id.mearsure_xyy_subtitle);
        bmiLayout = (RelativeLayout) findViewById(R.id.mearsure_bmi_ll);
        bmiSubtitle = (TextView) findViewById(R.id.mearsure_bmi_subtitle);
        jbLayout = (RelativeLayout) findViewById(R.id.mearsure_jb_ll);
        jbSubtitle = (TextView) findViewById(R.id.mearsure_jb_subtitle);
        ytbLayout = (RelativeLayout) findViewById(R.id.mearsure_ytb_ll);
        ytbSubtitle = (TextView) findViewById(R.id.mearsure_ytb_subtitle);
        deviceListView = (RecyclerView) findViewById(R.id.lv_device);
    }

    private void bindClickListeners() {
        middleLayout.setOnClickListener(this);
        xtLayout.setOnClickListener(this);
        xyLayout.setOnClickListener(this);
        xyyLayout.setOnClickListener(this);
        bmiLayout.setOnClickListener(this);
        jbLayout.setOnClickListener(this);
        ytbLayout.setOnClickListener(this);
        moreImage.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        titleBar.setTitle(getString(R.string.measure_home));
        // Must precede bindViews so that the ids resolve against this layout.
        setContentView(R.layout.measure_home);
        bindViews();
        bindClickListeners();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Device detection runs synchronously before the asynchronous home request, so isHasDevice
        // is already set when showHome computes the state.
        refreshDevices();
        registerBluetoothReceiver();
        requestHome(0);
    }

    /**
     * Each branch stores the current state, logs a click with its own button key, opens the target
     * screen and sends a custom StatService event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.measure_more_tv:
                trackingParams.put("state", state);
                ActionTracker.logClick("page_tzcl_tzcl", "button_jqcl", trackingParams);
                startActivity(new Intent(this, HistoryActivity.class));
                StatService.trackCustomKVEvent(this, "JkyServiceSeeMoreButton", null);
                break;
            case R.id.mearsure_xt_ll:
                trackingParams.put("state", state);
                ActionTracker.logClick("page_tzcl_tzcl", "button_cxt", trackingParams);
                startActivity(new Intent(this, BloodSugarActivity.class));
                StatService.trackCustomKVEvent(this, "JkyServiceBloodGlucoseMeasurement", null);
                break;
            case R.id.mearsure_xy_ll:
                trackingParams.put("state", state);
                ActionTracker.logClick("page_tzcl_tzcl", "button_cxya", trackingParams);
                startActivity(new Intent(this, BloodPressureActivity.class));
                StatService.trackCustomKVEvent(this, "JkyServiceBloodPressureMeasurement", null);
                break;
            case R.id.mearsure_xyy_ll:
                trackingParams.put("state", state);
                ActionTracker.logClick("page_tzcl_tzcl", "button_cxyang", trackingParams);
                startActivity(new Intent(this, BloodOxygenActivity.class));
                StatService.trackCustomKVEvent(this, "JkyServiceMeasuringBloodOxygen", null);
                break;
            case R.id.mearsure_bmi_ll:
                trackingParams.put("state", state);
                ActionTracker.logClick("page_tzcl_tzcl", "button_bmi", trackingParams);
                startActivity(new Intent(this, BMIActivity.class));
                StatService.trackCustomKVEvent(this, "JkyServiceBMI", null);
                break;
            case R.id.mearsure_jb_ll:
                trackingParams.put("state", state);
                ActionTracker.logClick("page_tzcl_tzcl", "button_jb", trackingParams);
                startActivity(new Intent(this, PedometerHomeActivity.class));
                StatService.trackCustomKVEvent(this, "JkyServiceStepCounter", null);
                break;
            case R.id.mearsure_ytb_ll:
                trackingParams.put("state", state);
                ActionTracker.logClick("page_tzcl_tzcl", "button_ytb", trackingParams);
                startActivity(new Intent(this, WHRActivity.class));
                StatService.trackCustomKVEvent(this, "JkyServiceWaistToHipRatio", null);
                break;
            case R.id.ll_middle:
                trackingParams.put("state", state);
                ActionTracker.logClick("page_tzcl_tzcl", "button_bdjksb", trackingParams);
                // getDefaultAdapter returns null on hardware without Bluetooth, so a notice is
                // shown instead of the device manager.
                if (BluetoothAdapter.getDefaultAdapter() == null) {
                    UiUtils.showConfirmDialog(this, "提示", "该设备不支持蓝牙");
                } else {
                    startActivity(new Intent(this, DeviceManagerActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unregister if registerBluetoothReceiver registered it. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(bluetoothReceiver);
            receiverRegistered = false;
        }
        // Leaving the screen is logged as a back click carrying the last computed state.
        trackingParams.put("state", state);
        ActionTracker.logClick("page_tzcl_tzcl", "button_fh", trackingParams);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    /**
     * Keeps only the bonded devices that MeasureUtils.filterSupportedDevice accepts. For example,
     * three bonded devices of which one is accepted give a single row. This method does not
     * recompute the tracking state.
     */
    public void refreshDevices() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter, nothing here runs, and isHasDevice stays false.
        if (mBluetoothAdapter != null) {
            pairedDevices.clear();
            Set<BluetoothDevice> pairedDevicesSet = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevicesSet) {
                if (MeasureUtils.filterSupportedDevice(device) != null) {
                    pairedDevices.add(device);
                }
            }
            if (pairedDevices == null || pairedDevices.size() == 0) {
                isHasDevice = false;
                deviceListView.setVisibility(View.GONE);
            } else {
                isHasDevice = true;
                deviceListView.setVisibility(View.VISIBLE);
                // The adapter is created on the first non-empty result; later calls pass the same
                // list to setData.
                if (deviceListView.getAdapter() == null) {
                    deviceAdapter = new DeviceRecyclerAdapter(this, pairedDevices);
                    deviceListView.setAdapter(deviceAdapter);
                } else {
                    deviceAdapter.setData(pairedDevices);
                }
            }
        }
    }

    /**
     * The parameter chooses the callback type and is separate from the tracking field of the same
     * name. 0 uses the activity-bound ResponseCallback, which supports onReload. Any other value
     * uses a plain RequestCallback that shows a loading dialog in onStart and dismisses it in
     * onFinish.
     */
    private void requestHome(int state) {
        if (state == 0) {
            new MeasureRequest(false).loadHome(new ResponseCallback<MeasureHome>(this) {
                @Override
                public void onSuccess(MeasureHome home) {
                    super.onSuccess(home);
                    showHome(home);
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    // Failure is reported as state "99". That value stays in trackingParams until the
                    // next state update.
                    trackingParams.put("state", "99");
                    ActionTracker.logPage("page_tzcl_tzcl", trackingParams);
                }

                @Override
                public void onReload() {
                    super.onReload();
                    // A retry repeats the same page-level request.
                    requestHome(0);
                }
            });
        } else {
            new MeasureRequest(false).loadHome(new RequestCallback<MeasureHome>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(MeasureHomeActivity.this);
                }

                @Override
                public void onSuccess(MeasureHome home) {
                    super.onSuccess(home);
                    showHome(home);
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    // Same failure reporting as the first branch: "99" is logged, and it is
                    // replaced on the next state update.
                    trackingParams.put("state", "99");
                    ActionTracker.logPage("page_tzcl_tzcl", trackingParams);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(MeasureHomeActivity.this);
                }
            });
        }

    }

    private void showHome(MeasureHome home) {
        // Scrolling to the top first keeps each reload starting at the beginning of the page.
        scrollView.scrollTo(0, 0);
        // A null response leaves isHasHisData from the previous load, and the state is then
        // computed from those old flags.
        if (home != null) {
            if (home.histories != null && home.histories.size() > 0) {
                isHasHisData = true;
                topLayout.setVisibility(View.VISIBLE);
                moreImage.setVisibility(View.VISIBLE);
                measureListView.setVisibility(View.VISIBLE);
                measureListView.setAdapter(new MeasureHistoryAdapter(this, home.histories));
            } else {
                isHasHisData = false;
                topLayout.setVisibility(View.GONE);
            }
        }
        // Worked cases: device and history give "1", history only gives "2", and neither gives
        // "3". A device with no history matches no branch, so state keeps its previous value.
        if (isHasDevice && isHasHisData) {
            state = "1";
        } else if (isHasHisData && !isHasDevice) {
            state = "2";
        } else if (!isHasDevice && !isHasHisData) {
            state = "3";
        }
        trackingParams.put("state", state);
        ActionTracker.logPage("page_tzcl_tzcl", trackingParams);
    }

    /**
     * Only adapter state changes and bond changes trigger a refresh; ACTION_FOUND is registered
     * but ignored here.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) ||
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                refreshDevices();
            }
        }
    };

    /**
     * Uses the dialog-backed request so that the reload shows progress rather than the page-level
     * callback.
     */
    public void onEvent(MeasureEvent event) {
        requestHome(1);
    }

    public void onEvent(TaskFinishEvent event) {
        requestHome(1);
    }

    public void registerBluetoothReceiver() {
        // Registers only for a logged-in user. If the user is logged out, the device list is never
        // refreshed on Bluetooth changes, and onDestroy skips unregistering.
        if (UserManager.getInstance().isLoggedIn()) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
            receiverRegistered = true;
        }
    }
}
