package com.belvalin.hs.healthcloud.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base class: keeps the instance for static access, runs the SDK and statistics
 * set-up hooks on create, and keeps the open activities so that exit() can close them all.
 */
public class AppContext extends Application {

    private static AppContext instance;

    private final List<Activity> activities = new ArrayList<>();

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext getApp() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        initSdks();
        initStatistics();
    }

    /**
     * Sets up the third-party SDKs; subclasses add theirs.
     */
    public void initSdks() {
    }

    /**
     * Starts statistics, push and the start-up requests; subclasses add theirs.
     */
    public void initStatistics() {
    }

    /**
     * Unregisters what initStatistics registered; called when the app ends.
     */
    public void releaseReceivers() {
    }

    @Override
    public void onTerminate() {
        releaseReceivers();
        super.onTerminate();
    }

    /**
     * Closes every open activity, releases the receivers and ends the process.
     */
    public void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        releaseReceivers();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
