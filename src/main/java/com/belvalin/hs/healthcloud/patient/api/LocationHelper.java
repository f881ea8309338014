/*
 * Wraps the Baidu LocationClient in a lazily created singleton that builds the client and one
 * listener on first request. Each reading goes to the most recently supplied callback and is also
 * posted on the default EventBus. requestLocation stores the callback, creates what is missing,
 * registers the listener, starts the client if needed and asks for a fix. stopLocation stops the
 * client and, when it was running, drops the client, listener and callback so the next request
 * builds them again. lastLocation keeps the last reading with non-zero coordinates.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvalin.hs.healthcloud.patient.BaseApp;

import de.greenrobot.event.EventBus;

public class LocationHelper {

    public interface LocationCallback {
        void onLocationStart();
        void onLocationReceived(BDLocation bdLocation);
        void onLocationFailed();
    }

    private static volatile LocationHelper instance;
    private LocationClient locationClient = null;
    private BDLocationListener listener;
    private LocationCallback locationCallback;
    private BDLocation lastLocation;

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationHelper(){}

    private void initLocationClient() {
        locationClient = new LocationClient(BaseApp.getContext());
        LocationClientOption option = new LocationClientOption();
        // bd09ll coordinates; a scan span of 10000 ms asks for a fix every ten seconds while
        // running; address and device direction are included.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(10000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
    }

    public void requestLocation(final LocationCallback callback) {
        try {
            // onLocationStart fires before any client work, so on an exception the caller sees
            // start and then onLocationFailed.
            if (callback != null) {
                callback.onLocationStart();
                locationCallback = callback;
            }

            lastLocation = getLastLocation();

            if (locationClient == null) {
                initLocationClient();
            }
            if (listener == null) {
                // Built only once; it reports to the callback of the latest call that passed one.
                listener = new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {

                        // Only a reading with non-zero latitude and longitude replaces
                        // lastLocation; a null reading or one at 0 keeps the previous fix.
                        if(bdLocation != null && bdLocation.getLatitude() != 0 && bdLocation.getLongitude() != 0){
                            lastLocation = bdLocation;
                        }

                        // Read once into a local, so the null check and the call use the same
                        // callback even if stopLocation clears the field in between.
                        LocationCallback current = locationCallback;
                        if (current != null) {
                            current.onLocationReceived(bdLocation);
                        }

                        // Posts lastLocation, not the new reading; until a usable fix has
                        // arrived it posts the reading itself, so listeners see the failed fix.
                        EventBus.getDefault().post(lastLocation != null ? lastLocation : bdLocation);
                    }
                };
            }
            locationClient.registerLocationListener(listener);
            // The client is started only once; later requests ask the running client for a fresh
            // fix.
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.requestLocation();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onLocationFailed();
            }
        }
    }

    public BDLocation getLastLocation() {
        return lastLocation;
    }

    public void refreshLocation() {
        // Passes null, so no start or failure callback fires, and the callback stored earlier, if
        // any, still gets the readings.
        requestLocation(null);
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(listener);
            // The fields are reset only when the client was running; otherwise the listener is
            // unregistered and the client is kept for reuse.
            if (locationClient.isStarted()) {
                locationClient.stop();
                locationClient = null;
                listener = null;
                locationCallback = null;
            }
        }
    }

}
