/*
 * Submits manual measurements and loads the measure home data. The constructor can build a table
 * from each measure activity's simple class name to the ordered form field names it submits.
 * submitMeasure takes that class name as its first vararg and pairs the remaining values with
 * those names by position. It then adds either the record id (edit) or a test time (new), plus
 * registerId and measureWay, and posts to a modify or upload URL ending in the measure type.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHistoryEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bmi.BMIActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bo.BloodOxygenActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bp.BloodPressureActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bs.BloodSugarActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.step.StepActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.whr.WHRActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasureRequest {
    private HttpClient client;
    /**
     * Keys are simple class names such as "BMIActivity", and list order is the order in which
     * callers must pass values. The map is built only when the constructor receives true.
     */
    private Map<String, List<String>> activityFields;

    public MeasureRequest(boolean isSetFields){
        client = new HttpClient();
        if(isSetFields){
            initFieldMap();
        }
    }

    /**
     * For example, BloodSugarActivity maps to [fpgValue, testPeriod], so data
     * {"BloodSugarActivity", "5.6", "1"} posts fpgValue=5.6 and testPeriod=1.
     */
    private void initFieldMap() {
        activityFields = new HashMap<>();
        List<String> fields_bs = new ArrayList<>();
        fields_bs.add("fpgValue");
        fields_bs.add("testPeriod");
        activityFields.put(BloodSugarActivity.class.getSimpleName(), fields_bs);

        List<String> fields_bp = new ArrayList<>();
        fields_bp.add("pulse");
        fields_bp.add("diastolic");
        fields_bp.add("systolic");
        fields_bp.add("testPeriod");
        activityFields.put(BloodPressureActivity.class.getSimpleName(), fields_bp);

        List<String> fields_bo = new ArrayList<>();
        fields_bo.add("oxygen");
        fields_bo.add("pulse");
        activityFields.put(BloodOxygenActivity.class.getSimpleName(), fields_bo);

        List<String> fields_bmi = new ArrayList<>();
        fields_bmi.add("height");
        fields_bmi.add("weight");
        activityFields.put(BMIActivity.class.getSimpleName(), fields_bmi);

        List<String> fields_whr = new ArrayList<>();
        fields_whr.add("waist");
        fields_whr.add("hip");
        activityFields.put(WHRActivity.class.getSimpleName(), fields_whr);

        List<String> fields_step = new ArrayList<>();
        fields_step.add("stepCount");
        fields_step.add("consume");
        activityFields.put(StepActivity.class.getSimpleName(), fields_step);
    }

    public void loadHome(RequestCallback callback){
        SignedWeatherRequest request = new SignedWeatherRequest();
        // The current user's uid is sent as registerId, read at call time.
        request.addQueryParam("registerId", UserManager.getInstance().getCurrentUser().uid);
        request.setUrl("https://health.example/neohealthcloud-user/api/measure/home");
        client.get(request, callback);
    }

    /**
     * @param history 如果是修改模式则为这个
     * @param measure   测量类型
     * @param date  测量日期
     * @param data  第一项为Activity的类名，其余项的顺序一定要和activityFields中Map该Activity的list中的字符串顺序一致
     */
    public void submitMeasure(String registerId, boolean isEditMode, MeasureHistoryEntity.History history, MeasureType measure, String date, RequestCallback callback, String... data){
        SignedWeatherRequest request = new SignedWeatherRequest();
        // At least a class name and one value are required; otherwise the method returns before
        // any request is sent, and the callback is never called.
        if(data == null || data.length < 2) return;
        String className = data[0];

        // A first element without "Activity" skips field mapping, but the request is still sent
        // with the common fields below.
        if(className.contains("Activity")){
            List<String> fields = activityFields.get(className);
            // If the value count differs from the field count, no measurement fields are added,
            // but the request is still sent. For example, BMIActivity with only one value sends
            // neither height nor weight.
            if(fields != null && fields.size() == data.length - 1){
                for(int size = fields.size(), i = 0; i < size; i++){
                    // data[i + 1] skips the class name at index 0, so field i takes the i-th value
                    // after it.
                    request.addFormParam(fields.get(i), data[i + 1]);
                }
            }
        }

        if(isEditMode){
            // Edit mode identifies the existing record by history.id and sends no testTime.
            request.addFormParam("id", history.id);
        }else{
            // A new record's time joins the chosen date and IdCardUtils.getCurrentTime() with one
            // space between them.
            request.addFormParam("testTime", date + " " + IdCardUtils.getCurrentTime());
        }
        request.addFormParam("registerId", registerId);
        request.addFormParam("measureWay", "1");
        // 类型 4 在接口中对应 5
        request.setUrl(("https://health.example/neohealthcloud-user/api/measure/" + (isEditMode ? "modify/" : "upload/") + (measure.getValue() == 4 ? 5 : measure.getValue())));
        // The URL ends in modify/ or upload/ and then the type value, so value 2 in add mode gives
        // .../measure/upload/2.
        client.post(request, callback);
    }
}
