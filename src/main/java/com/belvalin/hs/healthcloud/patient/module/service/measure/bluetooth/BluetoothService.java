/*
 * Runs a background Bluetooth RFCOMM server that accepts connections from measuring meters, hands
 * each accepted socket to a receiving thread chosen by the device name, and turns the readings
 * those threads post back into result screens, notifications and uploads. onStartCommand starts
 * one static ListeningThread and registers three receivers: adapter state changes start or stop
 * listening, connectivity changes trigger upload of saved detections, and notification taps come
 * back as a token-checked broadcast. Readings arrive at detectionHandler; with the screen on they
 * open a result activity filled by one of the dialog-entity builders, otherwise they become a
 * notification whose broadcast later opens the same activity. The listening thread, the
 * handled-address set, the listening flag and the notification counter are static.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.DetectionUploader;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.DetectionEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureReferenceEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureBPResultActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureResultActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BloodPressureAlgorithm;
import com.belvalin.hs.healthcloud.patient.module.service.measure.algorithm.impl.BloodSugarAlgorithm;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothService extends Service {

    /**
     * UUID under which run() registers the RFCOMM service record; a meter must connect to this
     * UUID to reach the accept loop.
     */
    public static UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Addresses already handled by the accept loop; a later connection from an address in this set
     * is closed at once. It is a synchronized set because the listening thread adds to it while
     * closeListening clears it from whichever thread stops listening.
     */
    public static Set<String> connectedAddresses = Collections.synchronizedSet(new HashSet<String>());
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    /**
     * The single listening thread shared by all instances; null means nothing is listening, and
     * the synchronized start and stop methods are the only writers.
     */
    private static ListeningThread listeningThread;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Incremented once per notification so each notification id and its PendingIntent request code
     * differ from earlier ones.
     */
    public static int notificationCount = 0;
    /**
     * Set true once the server socket is open and false by closeListening or by an exception in
     * run; it mirrors the LISTENING_STATUS_INTENT broadcasts.
     */
    public static boolean listening = false;
    /**
     * Random for each process; notification broadcasts carry it, and detectionReceiver ignores any
     * DETECTION_DATA_INTENT broadcast that lacks the same value.
     */
    private static final String DETECTION_TOKEN = UUID.randomUUID().toString();

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service only runs as a started service.
        return null;
    }

    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            }
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            }

            // On or turning on calls startListening, which does nothing if a thread already
            // exists; every other state stops listening, which also closes the sockets and calls
            // disable on the adapter.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (BluetoothService.this.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON ||
                        BluetoothService.this.bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                    startListening();
                } else {
                    stopListening();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        Log.v("BluetoothService", "BluetoothService onCreate");
        // getDefaultAdapter returns null on a device without Bluetooth; stopListening checks for
        // that before disabling.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Listening stops before the receivers are removed. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so this relies on
        // onStartCommand having run.
        stopListening();
        unregisterReceiver(bluetoothStateReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(detectionReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("BluetoothService", "BluetoothService onStartCommand");
        // Repeated start commands do not start a second thread, because startListening only
        // creates one when the static field is null.
        startListening();
        IntentFilter detectionFilter = new IntentFilter();
        detectionFilter.addAction("DETECTION_DATA_INTENT");
        this.registerReceiver(detectionReceiver, detectionFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);

        IntentFilter bluetoothStateFilter = new IntentFilter();
        bluetoothStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothStateFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothStateFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothStateReceiver, bluetoothStateFilter);
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }


    /**
     * Synchronized on this instance, so two calls on the same service cannot both see null and
     * start two threads.
     */
    public synchronized void startListening() {
        if (listeningThread == null) {
            listeningThread = new ListeningThread();
            listeningThread.start();
        }
    }

    /**
     * closeListening unblocks a pending accept by closing the server socket, and nulling the field
     * lets a later startListening create a fresh thread. The adapter is then disabled whenever one
     * exists, even if no thread was running.
     */
    public synchronized void stopListening() {
        if (listeningThread != null) {
            Log.e("BluetoothService", "停止监听;\n");
            listeningThread.closeListening();
            listeningThread = null;
        }
        if (bluetoothAdapter != null) bluetoothAdapter.disable();
    }

    /**
     * Picks a builder and a result activity by detection type: 0 is BMI, 1 blood sugar, 2 blood
     * oxygen and 3 blood pressure, and the chosen entity and measure type travel in the extras.
     */
    public void openResultActivity(DetectionEntity detectionEntity) {
        Intent intent;
        Bundle bundle = new Bundle();

        switch (detectionEntity.getDetectionType()) {
            case 0:
                // A weight reading without a height goes to DialogBackGroundActivity and returns
                // before any upload or BMI calculation, since buildBmiDialogEntity has to parse
                // the height.
                if (TextUtils.isEmpty(detectionEntity.getHeightValue())) {
                    intent = new Intent(getBaseContext(), DialogBackGroundActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bundle.putParcelable("DetectionEntity", detectionEntity);
                    intent.putExtras(bundle);
                    getApplication().startActivity(intent);
                    return;
                } else {
                    // Type 0 is uploaded here, and only once a height is present, because
                    // detectionHandler skips the upload for type 0.
                    if (UserManager.getInstance().isLoggedIn()) {
                        DetectionUploader.getInstance().uploadDetection(detectionEntity, "3");
                    }
                }
                bundle.putSerializable("MeasureDialogEntity", buildBmiDialogEntity(detectionEntity));
                bundle.putSerializable("measureType", MeasureType.BMI);
                break;
            case 1:
                bundle.putSerializable("MeasureDialogEntity", buildBloodSugarDialogEntity(detectionEntity));
                bundle.putSerializable("measureType", MeasureType.BS);
                break;
            case 2:
                bundle.putSerializable("MeasureDialogEntity", buildBloodOxygenDialogEntity(detectionEntity));
                bundle.putSerializable("measureType", MeasureType.BO);
                break;
            case 3:
                bundle.putSerializable("MeasureDialogEntity", buildBpDialogEntity(detectionEntity));
                bundle.putSerializable("measureType", MeasureType.BP);
                break;
            // An unknown type returns without starting any activity.
            default:
                return;
        }

        intent = new Intent(getBaseContext(), detectionEntity.getDetectionType() == 3 ? MeasureBPResultActivity.class : MeasureResultActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);

        getApplication().startActivity(intent);
    }

    public void showNotification(DetectionEntity detectionEntity) {
        Map<String, String> notificationMap = buildNotificationMap(detectionEntity);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setAction("DETECTION_DATA_INTENT");
        // Restricting the broadcast to this package keeps it from reaching other apps' receivers.
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putParcelable("detectionEntity", detectionEntity);
        bundle.putString("detectionToken", DETECTION_TOKEN);
        intent.putExtras(bundle);

        // The request code matches the id passed to notify below: with a count of 0 both are 1 and
        // the count becomes 1, so each notification keeps its own PendingIntent instead of
        // replacing an earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notificationCount + 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentText(notificationMap.get("notificationValue"));
        builder.setContentTitle(notificationMap.get("contentTitle"));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(notificationMap.get("tickerText"));
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        manager.notify(++notificationCount, notification);
    }

    /**
     * Builds the ticker, title and body text that showNotification reads by key; an unknown type
     * gives an empty map, so all three lookups return null.
     */
    private Map<String, String> buildNotificationMap(DetectionEntity detectionEntity) {
        Map<String, String> map = new HashMap<>();
        switch (detectionEntity.getDetectionType()) {
            case 0:
                map.put("tickerText", "收到新的体重数据");
                map.put("contentTitle", "收到新的BMI数据");
                map.put("notificationValue", String.format("测量值：%skg；测量时间：%s", detectionEntity.getWeightValue(), detectionEntity.getDetectionTime()));
                break;
            case 1:
                map.put("tickerText", "收到新的血糖数据");
                map.put("contentTitle", "收到新的血糖数据");
                map.put("notificationValue", String.format("测量值：%smmol/L；测量时间：%s", detectionEntity.getGlucoseValue(), detectionEntity.getDetectionTime()));
                break;
            case 2:
                map.put("tickerText", "收到新的血氧数据");
                map.put("contentTitle", "收到新的血氧数据");
                map.put("notificationValue", String.format("测量值：%s%%；测量时间：%s", detectionEntity.getOxygenValue(), detectionEntity.getDetectionTime()));
                break;
            case 3:
                map.put("tickerText", "收到新的血压数据");
                map.put("contentTitle", "收到新的血压数据");
                map.put("notificationValue", String.format("测量值：收缩压：%smmHg; 舒张压：%smmHg；心率：%s次/分钟；测量时间：%s", detectionEntity.getSystolicValue(), detectionEntity.getDiastolicValue(),
                        detectionEntity.getPulseRate(), detectionEntity.getDetectionTime()));
        }
        return map;
    }

    /**
     * Owns the server socket and the accept loop. run() blocks on accept and hands each new socket
     * to a receiving thread, and closeListening ends the loop from another thread by clearing
     * running and closing the sockets.
     */
    public class ListeningThread extends Thread {
        private volatile BluetoothServerSocket serverSocket;
        private volatile BluetoothSocket clientSocket;
        /**
         * Volatile so that the write in closeListening, made on another thread, is seen by the
         * loop condition in run.
         */
        private volatile boolean running;
        private boolean started;

        public ListeningThread() {
            running = true;
            started = true;
        }

        /**
         * Sends the stopped-listening broadcast first, then tears down. Closing the server socket
         * makes a blocked accept throw IOException, which ends run through its catch block.
         */
        public void closeListening() {
            listening = false;
            Intent lsintent = new Intent("LISTENING_STATUS_INTENT");
            lsintent.putExtra("listeningThreadStatus", "false");
            sendBroadcast(lsintent);
            Log.e("BluetoothService", "listening关闭广播已发送！");
            try {
                running = false;
                connectedAddresses.clear();
                if (clientSocket != null) {
                    clientSocket.close();
                    clientSocket = null;
                }
                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            boolean isNotEnable = true;
            try {
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
                // Discovery is cancelled before the server socket is opened.
                bluetoothAdapter.cancelDiscovery();

                // Busy-wait until the adapter reports it is enabled
                while (isNotEnable) {
                    if (bluetoothAdapter.isEnabled()) {
                        isNotEnable = false;
                    }
                }
                Log.e("BluetoothService", "启动监听；;\n");
                // Registers the service record under serialPortUuid and returns at once; waiting
                // for clients happens in accept below.
                BluetoothServerSocket socket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("FULLWAY", serialPortUuid);
                serverSocket = socket;
                // Covers closeListening running before serverSocket was assigned: it found null
                // then, so the socket is closed here and the thread ends without listening.
                if (!running) {
                    socket.close();
                    return;
                }
                listening = true;
                Intent lsintent = new Intent("LISTENING_STATUS_INTENT");
                lsintent.putExtra("listeningThreadStatus", "true");
                sendBroadcast(lsintent);
                Log.e("BluetoothService", "listening启动广播已发送！");
                while (running) {
                    // Blocks until a meter connects and returns a new socket for each connection;
                    // once the server socket is closed it throws IOException instead.
                    clientSocket = serverSocket.accept();
                    BluetoothDevice device = clientSocket.getRemoteDevice();
                    String address = device.getAddress();
                    String deviceName = device.getName();
                    if (deviceName == null) deviceName = "";
                    Log.e("BluetoothService", "监听到" + address + ";\n");
                    // Pick the receiving thread by the device name of the connected meter
                    if (!connectedAddresses.contains(address)) {
                        // The first match wins in the order SpO, BG, NIBP, WT, so a name such as
                        // "NIBP-01" starts a BloodPressureThread. The chosen thread receives the
                        // socket, and the clientSocket field is overwritten on the next accept;
                        // names matching none of these are closed.
                        if (-1 != deviceName.indexOf("SpO")) {
                            BloodOxygenReceiveThread receiveThread = new BloodOxygenReceiveThread(detectionHandler, address, bluetoothAdapter, clientSocket);
                            receiveThread.start();
                        } else if (-1 != deviceName.indexOf("BG")) {
                            BloodGlucoseThread receiveThread = new BloodGlucoseThread(detectionHandler, address, bluetoothAdapter, clientSocket);
                            receiveThread.start();
                        } else if (-1 != deviceName.indexOf("NIBP")) {
                            BloodPressureThread receiveThread = new BloodPressureThread(detectionHandler, address, bluetoothAdapter, clientSocket);
                            receiveThread.start();
                        } else if (-1 != deviceName.indexOf("WT")) {
                            BmiReceiveThread receiveThread = new BmiReceiveThread(detectionHandler, address, bluetoothAdapter, clientSocket);
                            receiveThread.start();
                        } else {
                            clientSocket.close();
                        }
                        // The address is added whichever branch ran, including a closed unknown
                        // device, so later connections from it are closed while it stays in the
                        // set.
                        connectedAddresses.add(address);
                    } else {
                        clientSocket.close();
                    }
                }
                // Reached only when an accept returns after running was cleared.
                connectedAddresses.clear();
            } catch (IOException e) {
                listening = false;
                connectedAddresses.clear();
                e.printStackTrace();
            } catch (Exception e) {
                listening = false;
                connectedAddresses.clear();
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the no-argument constructor while the service is being built, so messages are
     * handled on the thread that constructed it; receiving threads post a DetectionEntity in
     * msg.obj.
     */
    private Handler detectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DetectionEntity detectionEntity = (DetectionEntity) msg.obj;
            // Types 1 to 3 are uploaded as soon as they arrive, while type 0 is uploaded in
            // openResultActivity after a height is known.
            if (UserManager.getInstance().isLoggedIn() && detectionEntity.getDetectionType() != 0) {
                DetectionUploader.getInstance().uploadDetection(detectionEntity, "3");
            }
            // With the screen on the result opens at once; with it off, tapping the notification
            // sends the token broadcast back to detectionReceiver, which calls openResultActivity.
            if (ScreenUtils.isScreenOn(getApplicationContext())) {
                openResultActivity(detectionEntity);
            } else {
                showNotification(detectionEntity);
            }
        }
    };

    public MeasureDialogEntity buildBmiDialogEntity(DetectionEntity result) {

        MeasureDialogEntity dialogEntity = new MeasureDialogEntity();

        // Height and weight are parsed as floats, so non-numeric text throws
        // NumberFormatException; the reference index selects one line of the BMI content array and
        // is also stored as the dialog index.
        MeasureReferenceEntity referenceEntity = MeasureUtils.getPairReference(Float.parseFloat(result.getHeightValue()), Float.parseFloat(result.getWeightValue()));
        dialogEntity.content = BaseApp.getInstance().getResources().getStringArray(R.array.measure_bmi_dialog_content)[referenceEntity.index];
        dialogEntity.measureValue = String.valueOf(MeasureUtils.calcBmi(new float[]{Float.parseFloat(result.getHeightValue()), Float.parseFloat(result.getWeightValue())}));
        dialogEntity.textColor = referenceEntity.getTextColor();
        dialogEntity.index = referenceEntity.index;
        dialogEntity.title = "BMI";

        dialogEntity.subTitleNormal = MeasureDialogEntity.NORMAL_STR;
        dialogEntity.subTitleProjectName = "BMI";

        dialogEntity.subTitleNormalValue = getString(R.string.measure_bmi_reference);

        return dialogEntity;
    }

    public MeasureDialogEntity buildBpDialogEntity(DetectionEntity result) {
        MeasureDialogEntity dialogEntity = new MeasureDialogEntity();
        dialogEntity.measureValue = result.getSystolicValue() + "/" + result.getDiastolicValue();
        dialogEntity.title = getString(R.string.measure_bp);
        dialogEntity.subTitleNormal = MeasureDialogEntity.NORMAL_STR;
        dialogEntity.subTitleNormalValue = getString(R.string.measure_bp_reference);

        // The algorithm takes diastolic before systolic in both the constructor and calculate;
        // level and the status index are read only after calculate.
        BloodPressureAlgorithm bloodPressureAlgorithm = new BloodPressureAlgorithm(null, Float.parseFloat(result.getDiastolicValue()), Float.parseFloat(result.getSystolicValue()));
        bloodPressureAlgorithm.calculate(Float.parseFloat(result.getDiastolicValue()), Float.parseFloat(result.getSystolicValue()));

        // Level 0 gets colour tc3 and every other level tc5; the same level indexes the dialog
        // content array.
        dialogEntity.textColor = bloodPressureAlgorithm.level == 0 ? R.color.tc3 : R.color.tc5;
        dialogEntity.content = bloodPressureAlgorithm.getDialogContents()[bloodPressureAlgorithm.level];
        dialogEntity.subTitleProjectName = dialogEntity.title;
        dialogEntity.arg1 = result.getPulseRate();
        dialogEntity.unit = "mmHg";
        dialogEntity.valueType = bloodPressureAlgorithm.getStatusIndex();

        return dialogEntity;
    }

    public MeasureDialogEntity buildBloodOxygenDialogEntity(DetectionEntity result) {
        MeasureDialogEntity dialogEntity = new MeasureDialogEntity();

        // The oxygen value is parsed as a float, so non-numeric text throws NumberFormatException,
        // and the reference index picks the content line.
        MeasureReferenceEntity referenceEntity = MeasureUtils.getSingleReference(Float.parseFloat(result.getOxygenValue()));
        dialogEntity.content = BaseApp.getInstance().getResources().getStringArray(R.array.measure_bo_dialog_content)[referenceEntity.index];
        dialogEntity.measureValue = String.valueOf(Float.parseFloat(result.getOxygenValue()));
        dialogEntity.textColor = referenceEntity.getTextColor();
        dialogEntity.index = referenceEntity.index;

        dialogEntity.subTitleNormal = MeasureDialogEntity.NORMAL_STR;
        dialogEntity.title = getString(R.string.blood_oxygen);
        dialogEntity.subTitleProjectName = getString(R.string.blood_oxygen);

        dialogEntity.subTitleNormalValue = getString(R.string.blood_oxygen_reference);
        // This raw string replaces the float-formatted value set above, so the dialog shows the
        // value as the meter reported it.
        dialogEntity.measureValue = result.getOxygenValue();
        dialogEntity.unit = "%";
        return dialogEntity;
    }

    public MeasureDialogEntity buildBloodSugarDialogEntity(DetectionEntity result) {
        MeasureDialogEntity dialogEntity = new MeasureDialogEntity();

        dialogEntity.title = getString(R.string.measure_bs);

        BloodSugarAlgorithm algorithm = new BloodSugarAlgorithm(null, Float.parseFloat(result.getGlucoseValue()));
        // The test period must be integer text, or parseInt throws NumberFormatException; classify
        // sets the level that picks the content line below.
        algorithm.classify(Float.parseFloat(result.getGlucoseValue()), Integer.parseInt(result.getTestperiod()));

        dialogEntity.content = algorithm.getDialogContents()[algorithm.level];

        dialogEntity.subTitleNormal = MeasureDialogEntity.NORMAL_STR;
        // The project name is the title with a fixed prefix, and the reference range is the fixed
        // text "4.4-10.0".
        dialogEntity.subTitleProjectName = "随机" + dialogEntity.title;

        dialogEntity.measureValue = String.valueOf(result.getGlucoseValue());
        dialogEntity.subTitleNormalValue = "4.4-10.0";

        dialogEntity.unit = "mmol/L";

        return dialogEntity;
    }

    private BroadcastReceiver detectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DETECTION_DATA_INTENT".equals(intent.getAction())) {
                NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                Bundle bundle = intent.getExtras();
                // A broadcast without extras or without the matching per-process token is ignored.
                if (bundle == null || !DETECTION_TOKEN.equals(bundle.getString("detectionToken"))) {
                    return;
                }

                DetectionEntity detectionEntity = bundle.getParcelable("detectionEntity");
                openResultActivity(detectionEntity);
            }
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // On any change that leaves an available active network, readings saved earlier
                // are handed to the uploader again.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    networkInfo.getTypeName();
                    DetectionUploader.getInstance().uploadSavedDetections("3");
                }
            }
        }
    };
}
