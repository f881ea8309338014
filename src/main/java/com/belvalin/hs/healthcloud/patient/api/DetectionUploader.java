/*
 * Uploads one body measurement per detection type and keeps failed uploads in a local DetectionDao
 * for later. uploadDetection picks an upload method from the detection type and, on error, stores
 * the entity under the current uid. uploadSavedDetections later reloads the stored entities,
 * resends those that belong to the current user and deletes each one the server accepts. Both
 * paths post a MeasureEvent on the default EventBus after a successful upload. The class is a
 * lazily created singleton, and its upload methods can also be called directly with any callback.
 */
package com.belvalin.hs.healthcloud.patient.api;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.DetectionEntity;
import com.belvalin.hs.healthcloud.patient.entity.event.MeasureEvent;
import com.belvalin.hs.healthcloud.patient.storage.DetectionDao;

import java.util.HashMap;
import java.util.List;

public class DetectionUploader {

    private HttpClient client;
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DetectionUploader instance;

    private DetectionUploader() {
        client = new HttpClient();
    }

    public static DetectionUploader getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DetectionUploader.class) {
                if (instance == null) {
                    instance = new DetectionUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Stamps the entity with the current user's uid before storing it. uploadSavedDetections
     * matches on that uid, so a record saved here is retried only while the same user is logged
     * in.
     */
    public void saveDetection(DetectionEntity d) {
        // A new DAO is made per call; the uploader keeps no DAO state.
        DetectionDao detectionDao = new DetectionDao();
        d.setUid(UserManager.getInstance().getCurrentUser().uid);
        detectionDao.save(d);
    }

    /**
     * measureWay is passed through unchanged as a form field to whichever upload method is chosen.
     */
    public void uploadDetection(final DetectionEntity d, String measureWay) {

        // The callback is built per call so it captures this detection, and the failure path
        // stores exactly the entity that failed.
        RequestCallback uploadCallback = new RequestCallback() {
            @Override
            public void onError(Exception error) {
                // The base callback's onError runs before the local save.
                super.onError(error);
                // upload failed, save detection locally
                saveDetection(d);
            }

            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                // notify view for update
                EventBus.getDefault().post(new MeasureEvent());
            }
        };

        // Type codes map to endpoints: 0 is BMI to upload/0, 1 is blood sugar to upload/3, 2 is
        // oxygen to upload/1, and 3 is blood pressure to upload/2. Any other code matches no case,
        // so nothing is sent or saved and the callback never runs.
        switch (d.getDetectionType()) {
            case 0:
                uploadBmi(d.getHeightValue(), d.getWeightValue(), d.getDetectionTime(), measureWay, uploadCallback);
                break;
            case 1:
                uploadBloodSugar(d.getDetectionTime(), d.getTestperiod(), d.getGlucoseValue(), measureWay, uploadCallback);
                break;
            case 2:
                uploadOxygen(d.getOxygenValue(), d.getOxyPulseRate(), d.getDetectionTime(), measureWay, uploadCallback);
                break;
            case 3:
                // The other types pass the detection time straight through, but here it is
                // concatenated with "", so a null time is sent as the text "null".
                uploadBloodPressure(d.getDetectionTime() + "", d.getSystolicValue(), d.getDiastolicValue(),
                        d.getPulseRate(), measureWay, d.getPeriod(), uploadCallback);
                break;
        }
    }

    /**
     * Retries every stored detection of the current user; another user's records stay stored
     * until that user is logged in again. Each success deletes that record and posts one
     * MeasureEvent. A failure leaves the record stored for the next call and does not save it
     * again, so retries never duplicate records.
     */
    public void uploadSavedDetections(String measureWay) {
        final DetectionDao detectionDao = new DetectionDao();
        // findAll returns the records of every user; the uid check below keeps only the current
        // user's.
        final List<DetectionEntity> data = detectionDao.findAll();
        // A null result means there is nothing to retry, and no request is made.
        if (data != null) {
            for (final DetectionEntity d : data) {
                // TextUtils.equals treats two nulls as equal, so a record with no uid is retried
                // only when the current uid is also null.
                if (!TextUtils.equals(d.getUid(), UserManager.getInstance().getCurrentUser().uid)) {
                    continue;
                }
                // Each record gets its own callback so that the success path deletes that exact
                // entity.
                RequestCallback uploadCallback = new RequestCallback() {
                    @Override
                    public void onError(Exception error) {
                        super.onError(error);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        super.onSuccess(response);
                        // upload saved detection success, delete it from local storage
                        detectionDao.delete(d);
                        EventBus.getDefault().post(new MeasureEvent());
                    }
                };
                // Same type-to-endpoint mapping as uploadDetection; a record with an unknown type
                // is never sent, so it stays stored.
                switch (d.getDetectionType()) {
                    case 0:
                        uploadBmi(d.getHeightValue(), d.getWeightValue(), d.getDetectionTime(), measureWay, uploadCallback);
                        break;
                    case 1:
                        uploadBloodSugar(d.getDetectionTime(), d.getTestperiod(), d.getGlucoseValue(), measureWay, uploadCallback);
                        break;
                    case 2:
                        uploadOxygen(d.getOxygenValue(), d.getOxyPulseRate(), d.getDetectionTime(), measureWay, uploadCallback);
                        break;
                    case 3:
                        uploadBloodPressure(d.getDetectionTime() + "", d.getSystolicValue(), d.getDiastolicValue(),
                                d.getPulseRate(), measureWay, d.getPeriod(), uploadCallback);
                        break;
                }
            }
        }
    }

    /**
     * Sends to upload/1; the integer pulse goes out as decimal text, for example 72 becomes "72".
     */
    public void uploadOxygen(String spoValue, int pulseValue, String testTime, String measureWay, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // registerId is the current uid at send time, not the uid stored in the entity. For saved
        // records the two agree, because uploadSavedDetections sends only matching ones.
        request.addFormParam("registerId", UserManager.getInstance().getCurrentUser().uid);
        request.addFormParam("oxygen", spoValue);
        request.addFormParam("pulse", pulseValue + "");
        request.addFormParam("testTime", testTime);
        request.addFormParam("measureWay", measureWay);
        request.setMethod("POST");
        request.setUrl("https://health.example/neohealthcloud-user/api/measure/upload/1");
        HttpClient client = new HttpClient();
        client.send(request, callback);
    }

    /**
     * The only read method here: a GET to recentHistory with the type appended to the path, so
     * type 2 gives .../recentHistory/2. It uses the shared client.
     */
    public void loadRecentHistory(String registerId, int type, HashMap<String, String> params, RequestCallback callback){
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("registerId", registerId);
        request.addParams(params);
        client.get("https://health.example/neohealthcloud-user/api/measure/recentHistory/" + type, request, callback);
    }


    public void uploadBloodPressure(String testTime, String systolic, String diastolic, int pulse, String measureWay, String testPeriod,
                                    RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addFormParam("registerId", UserManager.getInstance().getCurrentUser().uid);
        request.addFormParam("testTime", testTime);
        request.addFormParam("pulse", pulse + "");
        request.addFormParam("systolic", systolic);
        request.addFormParam("diastolic", diastolic);
        // A null period is sent as "1", so this form always carries a testPeriod.
        request.addFormParam("testPeriod", testPeriod == null ? "1" : testPeriod);
        request.addFormParam("measureWay", measureWay);
        request.setMethod("POST");
        request.setUrl("https://health.example/neohealthcloud-user/api/measure/upload/2");
        HttpClient client = new HttpClient();
        client.send(request, callback);
    }


    /**
     * Sends height and weight to upload/0 exactly as given, with no unit conversion.
     */
    public void uploadBmi(String height, String weight, String testTime, String measureWay, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addFormParam("registerId", UserManager.getInstance().getCurrentUser().uid);
        request.addFormParam("height", height);
        request.addFormParam("weight", weight);
        request.addFormParam("testTime", testTime);
        request.addFormParam("measureWay", measureWay);
        request.setMethod("POST");
        request.setUrl("https://health.example/neohealthcloud-user/api/measure/upload/0");
        HttpClient client = new HttpClient();
        client.send(request, callback);
    }

    /**
     * Sends to upload/3; unlike blood pressure, testPeriod goes out as is, with no default when
     * null.
     */
    public void uploadBloodSugar(String testTime, String testPeriod, String fpgValue, String measureWay, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addFormParam("registerId", UserManager.getInstance().getCurrentUser().uid);
        request.addFormParam("fpgValue", fpgValue);
        request.addFormParam("testTime", testTime);
        request.addFormParam("testPeriod", testPeriod);
        request.addFormParam("measureWay", measureWay);
        request.setMethod("POST");
        request.setUrl("https://health.example/neohealthcloud-user/api/measure/upload/3");
        HttpClient client = new HttpClient();
        client.send(request, callback);
    }

}
