/*
 * Keeps step counts in preferences: one record for today, one for the previous day, and per-user
 * history and flags keyed by the logged-in uid. getTodayData handles a date change by moving the
 * stored record to the last-day slot and zeroing today's counts. A read after midnight therefore
 * starts a new day. The later methods forward to the earlier ones.
 */
package com.belvalin.hs.healthcloud.patient.storage;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.PedoHistoryEntity;
import com.belvalin.hs.healthcloud.patient.entity.StepData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PedometerStore {
    /**
     * Day keys are yyyy-MM-dd strings in the default time zone; two records belong to the same day
     * only when their strings are equal.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    //保存并获取当前步数
    public void saveToday(StepData stepData) {
        PreferenceUtils.putObject(BaseApp.getInstance(), "key_pedometer", stepData);
    }

    public StepData getTodayData() {
        StepData data = PreferenceUtils.getObject(BaseApp.getInstance(), "key_pedometer", StepData.class);
        // With nothing stored, a new record dated today is returned but is not saved until
        // saveToday is called.
        if (data == null) {
            data = new StepData();
            data.day = todayString();
        } else if (!todayString().equals(data.day)) {
            //跨天了
            saveLastDay(data);
            data.day = todayString();
            data.currentStep = 0;
            data.addStep = 0;
            saveToday(data);
        }
        return data;
    }

    public String todayString() {
        Date date = new Date(System.currentTimeMillis());
        return dayFormat.format(date);
    }

    //保存和获取昨天步数
    public void saveLastDay(StepData stepData) {
        PreferenceUtils.putObject(BaseApp.getInstance(), "key_last_day_pedometer", stepData);
    }

    public StepData getLastDayData() {
        StepData data = PreferenceUtils.getObject(BaseApp.getInstance(), "key_last_day_pedometer", StepData.class);
        if (data != null) {
            //判断是不是昨天
            Date date = null;
            try {
                date = dayFormat.parse(data.day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                // Counts whole days since midnight of the stored day. For example, a record from
                // yesterday read at 10:00 gives 34 hours, and 34*3600000/86400000 = 1, so it is
                // kept; read a day later, it gives 2 and is dropped. An unparsable day leaves date
                // null, and the record is returned as is.
                long day = (System.currentTimeMillis() - date.getTime()) / 86400000;
                if (day != 1) {
                    data = null;
                }
            }
        }
        return data;
    }

    //保存并获取历史记录
    public void saveHistory(List<PedoHistoryEntity> data) {
        // The uid is part of the key, so each account keeps its own history and flags; these calls
        // read getUser().uid directly and need a logged-in user.
        PreferenceUtils.putList(BaseApp.getInstance(), "key_step_history" + UserManager.getInstance().getUser().uid, data);
    }

    public List<PedoHistoryEntity> getHistory() {
        return PreferenceUtils.getList(BaseApp.getInstance(), "key_step_history" + UserManager.getInstance().getUser().uid, PedoHistoryEntity.class);
    }

    //步数设置是否显示 userID
    public boolean isStepSetInfoShown (){
        return PreferenceUtils.getBoolean(BaseApp.getInstance(), "is_show_step_set_info" + UserManager.getInstance().getUser().uid, true);
    }

    public void markStepSetInfoShown () {
        PreferenceUtils.putBoolean(BaseApp.getInstance(), "is_show_step_set_info" + UserManager.getInstance().getUser().uid, false);
    }

    //步数设置是否第一次启动
    public boolean isFirstStepLaunch() {
        // Reads and then clears the flag: the first call for a uid returns true, and later calls
        // return false.
        String key = "is_step_first_in" + UserManager.getInstance().getUser().uid;
        boolean isFirst = PreferenceUtils.getBoolean(BaseApp.getInstance(), key, true);
        PreferenceUtils.putBoolean(BaseApp.getInstance(), key, false);
        return isFirst;
    }

    public StepData getStepData() {
        // Goes through getTodayData, so the day rollover also happens here.
        return getTodayData();
    }

    public void saveStepData(StepData stepData) {
        saveToday(stepData);
    }

    public String getToday() {
        return todayString();
    }

    // The finished day is kept as the last-day record and sent along with the next upload.
    public void saveHistory(StepData stepData) {
        saveLastDay(stepData);
    }

    public StepData getHistoryData() {
        return getLastDayData();
    }

    public boolean needUserInfo() {
        // Returns the same per-user flag as isStepSetInfoShown.
        return isStepSetInfoShown();
    }
}
