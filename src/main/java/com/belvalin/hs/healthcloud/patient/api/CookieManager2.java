package com.belvalin.hs.healthcloud.patient.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.entity.PedoHistoryEntity;
import com.belvalin.hs.healthcloud.patient.entity.StepData;
import com.belvalin.hs.healthcloud.patient.entity.StepInfo;
import com.belvalin.hs.healthcloud.patient.entity.StepServerData;
import com.belvalin.hs.healthcloud.patient.module.home.pedometer.StepListener;
import com.belvalin.hs.healthcloud.patient.module.home.pedometer.StepService;
import com.belvalin.hs.healthcloud.patient.storage.PedometerStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The pedometer (步步为赢): starts StepService and passes its step count to listeners, uploads the
 * steps, and reads the coin rewards and the step history of the current user. Distance, calories
 * and walking time are worked out from the step count alone.
 */
public class CookieManager2 {

    private static final String URL = "https://www.health-app.example/neohealthcloud-user/api/step/";
    private static final String ACTION_STEP_NOTIFICATION_CHANGED = "com.belvalin.hs.healthcloud.patient.STEP_NOTIFICATION_CHANGED";

    /** Metres per step. */
    private static final float STEP_LENGTH = 0.6f;
    /** Kilocalories per step. */
    private static final float CALORIE_PER_STEP = 0.04f;
    /** Steps per minute of walking. */
    private static final int STEPS_PER_MINUTE = 100;
    /** How often a registered listener asks StepService for the count. */
    private static final long POLL_INTERVAL_MS = 2000;

    private static CookieManager2 instance;

    private HttpClient client;
    private PedometerStore store;
    private final Map<StepListener, StepConnection> connections = new HashMap<>();

    public static synchronized CookieManager2 getInstance() {
        if (instance == null) {
            instance = new CookieManager2();
        }
        return instance;
    }

    private CookieManager2() {
        client = new HttpClient();
        store = new PedometerStore();
    }

    /**
     * Starts StepService (counting runs in the background); a running service uploads at once.
     */
    public void init(Context context) {
        context.startService(new Intent(context, StepService.class));
    }

    /**
     * Binds to StepService; the listener gets the day's step count now and every two seconds until
     * unregister.
     */
    public void register(Context context, StepListener listener) {
        if (!connections.containsKey(listener)) {
            StepConnection connection = new StepConnection(listener);
            connections.put(listener, connection);
            context.getApplicationContext().bindService(new Intent(context, StepService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unregister(Context context, StepListener listener) {
        StepConnection connection = connections.remove(listener);
        if (connection != null) {
            connection.stop();
            context.getApplicationContext().unbindService(connection);
        }
    }

    /**
     * Switches the step notification of StepService on (counting itself always runs).
     */
    public void startStepCount(Context context) {
        setStepNotification(context, true);
    }

    public void stopStepCount(Context context) {
        setStepNotification(context, false);
    }

    private void setStepNotification(Context context, boolean open) {
        PreferenceUtils.putBoolean(context, "is_on_step_count", open);
        context.sendBroadcast(new Intent(ACTION_STEP_NOTIFICATION_CHANGED).putExtra("is_open", open));
    }

    /**
     * Called when a user has logged in: drops the web session cookies of the previous user.
     */
    public void syncCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Today as "yyyy-MM-dd 星期X", the form of the card header.
     */
    public String getDateText() {
        return new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(new Date());
    }

    /**
     * Kilocalories, one decimal.
     */
    public String getCalorie(int step) {
        return String.format(Locale.US, "%.1f", step * CALORIE_PER_STEP);
    }

    /**
     * Kilometres, two decimals.
     */
    public String getDistance(int step) {
        return String.format(Locale.US, "%.2f", step * STEP_LENGTH / 1000);
    }

    /**
     * Seconds of walking.
     */
    public int getWalkTime(int step) {
        return step * 60 / STEPS_PER_MINUTE;
    }

    /**
     * 领金币首页: coins, today's award and the activity links.
     */
    public void fetchStepInfo(RequestCallback<StepInfo> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get(URL + "info", request, callback);
    }

    /**
     * The server's date and the user's step count stored there for today.
     */
    public void fetchServerData(RequestCallback<StepServerData> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get(URL + "today", request, callback);
    }

    /**
     * Sends today's steps, and the previous day's when it is still to be sent (lastDay not null).
     */
    public void uploadStep(StepData today, StepData lastDay, boolean force, RequestCallback<StepServerData> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addBodyParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addBodyParam("day", today.day);
        request.addBodyParam("stepCount", today.getLatestStep());
        if (lastDay != null) {
            request.addBodyParam("lastDay", lastDay.day);
            request.addBodyParam("lastDayStepCount", lastDay.getLatestStep());
        }
        request.addBodyParam("force", force);
        client.post(URL + "upload", request, callback);
    }

    /**
     * Coins for sharing the steps; shareType 4 QQ, 5 Weibo, 6 WeChat, 7 Moments. The coins won come
     * back.
     */
    public void awardCoins(int shareType, RequestCallback<Integer> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addParam("type", String.valueOf(shareType));
        client.post(URL + "share", request, callback);
    }

    /**
     * Claims today's award for reaching the step goal.
     */
    public void claimAward(RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.post(URL + "award", request, callback);
    }

    /**
     * Number of friends the user has invited.
     */
    public void getInvitedCount(RequestCallback<Integer> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get(URL + "invitedCount", request, callback);
    }

    /**
     * The steps of the last days, oldest first.
     */
    public void getHistory(RequestCallback<PedoHistoryEntity> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get(URL + "history", request, callback);
    }

    public List<PedoHistoryEntity> getCachedHistory() {
        return store.getHistory();
    }

    public void saveHistory(List<PedoHistoryEntity> history) {
        store.saveHistory(history);
    }

    /**
     * Connection of one listener to StepService: asks for the count (message 0) and hands each
     * reply (message 1, "step") to the listener.
     */
    private static class StepConnection extends Handler implements ServiceConnection {
        private static final int POLL = 2;

        private final StepListener listener;
        private final Messenger replyTo = new Messenger(this);
        private Messenger service;

        StepConnection(StepListener listener) {
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            requestStep();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stop();
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                listener.onStepChanged(msg.getData().getInt("step"));
            } else if (msg.what == POLL) {
                requestStep();
            }
        }

        private void requestStep() {
            if (service != null) {
                try {
                    Message msg = Message.obtain(null, 0);
                    msg.replyTo = replyTo;
                    service.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                sendEmptyMessageDelayed(POLL, POLL_INTERVAL_MS);
            }
        }

        void stop() {
            service = null;
            removeCallbacksAndMessages(null);
        }
    }
}
