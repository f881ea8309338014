/*
 * Background service that counts steps and keeps them in a StepData, where currentStep holds steps
 * already uploaded and addStep holds steps not yet sent. onCreate starts a hardware step counter,
 * falling back to an accelerometer, and loads StepData from PedometerStore. It then starts two
 * handler loops: a save every 30 or 60 seconds, depending on screen state, and an upload through
 * CookieManager2 every three minutes. Sensor callbacks feed onStepChanged, which refreshes a
 * foreground notification. Bound clients ask for the latest count over a Messenger, and screen,
 * date and shutdown broadcasts also force saves.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belvalin.hs.healthcloud.common.entity.event.TokenEmptyEvent;
import com.belvalin.hs.healthcloud.common.entity.event.TokenExpiredEvent;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.CookieManager2;
import com.belvalin.hs.healthcloud.patient.storage.PedometerStore;
import com.belvalin.hs.healthcloud.patient.entity.StepData;
import com.belvalin.hs.healthcloud.patient.entity.StepServerData;

public class StepService extends Service implements StepListener {

    private final String TAG = "StepService";
    private StepData stepData;
    private StepSensorBase stepCounter;
    private boolean stepCounterEnabled;
    private NotificationCompat.Builder notificationBuilder;

    private CookieManager2 stepRepository;
    private PedometerStore stepStore;
    private Handler handler;
    private BroadcastReceiver screenReceiver;
    private SaveTask saveTask;
    private SyncTask syncTask;

    /**
     * The last raw count from the sensor; it starts at 0 for each service instance, so the first
     * callback adds its full value to addStep.
     */
    private int lastReportedStep;
    /**
     * Set while an upload is in flight so overlapping calls are dropped; onFinish clears it.
     */
    private boolean uploading;

    /**
     * The delay between saves. It is static, so it outlives a service instance, and it is read
     * only when the next save is posted, so a change takes effect one cycle later.
     */
    private static int refreshIntervalMs = 30000;


    private Messenger messenger  = new Messenger(new IncomingHandler());

    // Replies with the latest step count.
    private void sendStepData(Messenger sender) {

        try {
            // The reply has what = 1 and the count under "step"; send failures, such as a dead
            // client, are printed and swallowed.
            Message msg = Message.obtain(null, 1);
            Bundle bundle = new Bundle();
            bundle.putInt("step",stepData.getLatestStep());
            msg.setData(bundle);
            sender.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   private class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 0 is a request for the count; it is answered only when the sender set
                // replyTo.
                case 0:
                    Messenger sender = msg.replyTo;
                    if (sender != null) {
                        sendStepData( sender);
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }


    @Override
    public void onStepChanged(int step) {
        // The count from the sensor is treated as a running total, and only its growth is added.
        // For example, 120 and then 150 add 120 and then 30.
        stepData.addStep += step - lastReportedStep;
        lastReportedStep = step;
        updateNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.log("StepServiceonCreate");
        stepStore = new PedometerStore();
        stepRepository = CookieManager2.getInstance();
        // This preference, true by default, decides whether the foreground notification is shown.
        stepCounterEnabled = PreferenceUtils.getBoolean(StepService.this, "is_on_step_count", true);
        handler = new Handler();

        // Registering lets the onEvent methods receive token events; onDestroy unregisters.
        de.greenrobot.event.EventBus.getDefault().register(this);

        registerScreenReceiver();
        // If neither sensor starts, the service stops without scheduling saves or uploads.
        if (startStepCounter()) {
            scheduleSave();
            scheduleSync();
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.log("StepServiceonDestroy");
        stopForeground(true);
        notificationBuilder = null;
        unregisterReceiver(screenReceiver);
        if (saveTask != null) {
            handler.removeCallbacks(saveTask);
        }
        if (syncTask != null) {
            handler.removeCallbacks(syncTask);
        }
        if (stepCounter != null) {
            stepCounter.unregisterSensor();
        }
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command forces an upload, regardless of the five-step threshold.
        uploadSteps(true);
        /**使服务START_STICKY*/
        return START_STICKY;
    }

    private void uploadSteps(final boolean forceSubmit) {
        // Below five pending steps nothing is sent unless forced.
        if (stepData.addStep >= 5 || forceSubmit) {
            if (!uploading) {
                uploading = true;
                // This snapshot is what the server receives. Steps that arrive during the request
                // are kept: addStep 40 at send and 47 at success leaves addStep 7 and adds 40 to
                // currentStep.
                final int addedStep = stepData.addStep;
                stepRepository.uploadStep(stepData, stepStore.getHistoryData(), forceSubmit, new RequestCallback<StepServerData>() {
                    @Override
                    public void onSuccess(StepServerData result) {
                        super.onSuccess(result);
                        int offset = stepData.addStep - addedStep;
                        // The offset goes negative if saveStepData reset addStep for a new day
                        // during the request, so it is clamped to 0.
                        stepData.addStep = offset < 0 ? 0 : offset;
                        stepData.currentStep += addedStep;
                        stepStore.saveStepData(stepData);
                        sendStepData(messenger);
                        updateNotification();
                        LogUtils.log("bacy->offset" + offset);
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        // On failure nothing is moved to currentStep; the pending steps are saved
                        // and retried on a later upload.
                        saveStepData();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        uploading = false;
                    }

                    @Override
                    public boolean shouldShowError() {
                        return false;
                    }
                });
            }
        }
    }

    private boolean startStepCounter() {
        // The hardware step counter is tried first, and the accelerometer is used only if it fails
        // to start.
        stepCounter = new StepCounterSensor(this, this);
        boolean hasStart = stepCounter.start();
        Log.v(TAG, "startStep1" + hasStart);
        if (!hasStart) {
            stepCounter = new AccelerometerSensor(this, this);
            hasStart = stepCounter.start();
            if (hasStart) {
                Log.v(TAG, "acceleration can execute!");

            }
        }

        // StepData is loaded whether or not a sensor started.
        stepData = stepStore.getStepData();
        return hasStart;
    }

    private void scheduleSave() {
        if (saveTask == null) {
            saveTask = new SaveTask();
        }
        // Removing before posting keeps at most one pending save.
        handler.removeCallbacks(saveTask);
        handler.postDelayed(saveTask, refreshIntervalMs);
    }

    private void scheduleSync() {
        // The first call also does a forced upload; later calls only re-post the loop every 180000
        // ms.
        if (syncTask == null) {
            syncTask = new SyncTask();
            uploadSteps(true);
        }
        handler.removeCallbacks(syncTask);
        handler.postDelayed(syncTask, 3 * 60 * 1000);
    }

    private void updateNotification() {
        // With the notification switched off, or before StepData is loaded, nothing is shown or
        // updated.
        if (stepCounterEnabled && stepData != null) {
            // The builder is created once and reused; each call rebuilds the notification and
            // re-posts it under the same id, so the shown one is replaced.
            if (notificationBuilder == null) {
                // From Android 8 a foreground notification needs a channel.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    ((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                            new android.app.NotificationChannel("step", getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_MIN));
                }
                notificationBuilder = new NotificationCompat.Builder(this, "step");
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setTicker(getString(R.string.app_name));
                notificationBuilder.setOngoing(true);
            }

            Intent intent = new Intent(StepService.this, PedometerHomeActivity.class);
            // Tapping reuses an existing PedometerHomeActivity at the top of its task instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent homeIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String title = "今天已走了" + stepData.getLatestStep() + "步";
            notificationBuilder.setContentIntent(homeIntent);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(stepRepository.getCalorie(stepData.getLatestStep()) + "卡，" + stepRepository.getDistance(stepData.getLatestStep()) + "公里");
            startForeground(R.id.step_notification, notificationBuilder.build());

        }
    }

    private void saveStepData() {
        // On a new day, the old day's data goes to history before the counters reset to 0, so
        // addStep pending from that day is not carried over to the new day's upload.
        if (!stepStore.getToday().equals(stepData.day)) {
            stepStore.saveHistory(stepData);
            stepData.day = stepStore.getToday();
            stepData.currentStep = stepData.addStep = 0;
        }
        stepStore.saveStepData(stepData);
    }

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        intentFilter.addAction("com.belvalin.hs.healthcloud.patient.STEP_NOTIFICATION_CHANGED");

        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Log.v(TAG, "screen on");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    Log.v(TAG, "screen off");
                    // With the screen off, saves slow to once a minute; unlocking saves at once
                    // and restores 30 seconds.
                    refreshIntervalMs = 60 * 1000;
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    Log.v(TAG, "screen unlock");
                    saveStepData();
                    refreshIntervalMs = 30 * 1000;
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    Log.v(TAG, " receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
                    saveStepData();
                } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    Log.v(TAG, " receive ACTION_SHUTDOWN");
                    saveStepData();
                } else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    Log.v(TAG, " receive ACTION_DATE_CHANGED");
                    saveStepData();
                } else if ("com.belvalin.hs.healthcloud.patient.STEP_NOTIFICATION_CHANGED".equals(intent.getAction())) {
                    // A missing extra counts as off, which removes the foreground notification and
                    // drops the builder so the next enable builds a fresh one.
                    stepCounterEnabled = intent.getBooleanExtra("is_open", false);
                    if (stepCounterEnabled) {
                        updateNotification();
                    } else {
                        stopForeground(true);
                        notificationBuilder = null;
                    }

                }
            }
        };
        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Token events from EventBus trigger a forced upload.
     */
    public void onEvent(TokenEmptyEvent e) {
        uploadSteps(true);
    }

    public void onEvent(TokenExpiredEvent e) {
        uploadSteps(true);
    }

    /**
     * Each run saves and re-posts itself, a loop that lasts until onDestroy removes the callback.
     */
    class SaveTask implements Runnable {

        @Override
        public void run() {
            saveStepData();
            scheduleSave();
        }
    }

    class SyncTask implements Runnable {

        @Override
        public void run() {
            // The periodic upload is not forced, so it sends only once at least five steps are
            // pending.
            uploadSteps(false);
            scheduleSync();
        }
    }
}
