/*
 * Receives a Shimin authorisation result as the "data" JSON and "status" extras, parses it and
 * posts a ShiminAuthEvent on the default EventBus. It then reopens the app's launch screen and
 * closes itself without showing any UI of its own.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.belvalin.hs.healthcloud.patient.entity.ShiminAuthInfo;
import com.belvalin.hs.healthcloud.patient.entity.event.ShiminAuthEvent;

import de.greenrobot.event.EventBus;

public class ShiminResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String data = getIntent().getStringExtra("data");
            String status = getIntent().getStringExtra("status");
            ShiminAuthInfo shiminAuthInfo = JSON.parseObject(data, ShiminAuthInfo.class);
            EventBus.getDefault().post(new ShiminAuthEvent(shiminAuthInfo,status));
        } catch (Exception e) {
            // A failure while reading or parsing still posts an event, with null info, so a
            // subscriber is still notified.
            EventBus.getDefault().post(new ShiminAuthEvent(null));
        } finally {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            try {
                startActivity(intent);
            }catch (Exception e){}
            finish();
        }
    }
}
