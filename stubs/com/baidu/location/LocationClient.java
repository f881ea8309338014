// Stand-in for the Baidu Location SDK (com.baidu.location, not served by any registry).
// There is no location service here and no network is used: each requestLocation() while started
// hands the registered listeners, at once, the "no location" result (a new BDLocation), or the
// location a test has set with setStandInLocation.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation standInLocation;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** For tests: the location later requests report; null goes back to "no location". */
    public static void setStandInLocation(BDLocation location) {
        standInLocation = location;
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        BDLocation location = standInLocation != null ? standInLocation : new BDLocation();
        // A copy, because a listener may unregister itself while it is called.
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
