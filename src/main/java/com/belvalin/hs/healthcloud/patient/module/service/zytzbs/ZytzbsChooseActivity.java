/*
 * Routing screen with no content view or title bar that decides where the constitution feature
 * opens. It fetches the list of past results and shows a loading dialog while the request runs. A
 * non-empty list opens the result screen with id "0", and a null or empty list opens the guide
 * screen. The screen finishes itself after routing.
 */
package com.belvalin.hs.healthcloud.patient.module.service.zytzbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.api.PatientApi;
import com.belvalin.hs.healthcloud.patient.entity.ZytzbsEntity;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ZytzbsChooseActivity extends BaseActivity {
    /**
     * Left empty, so nothing but the loading dialog is shown.
     */
    @Override
    protected void initLayout() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadQuestions();
    }
    private void loadQuestions(){
        PatientApi.getInstance().fetchZytzbsList(new RequestCallback<ZytzbsEntity>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(ZytzbsChooseActivity.this, "");
            }

            @Override
            public void onSuccess(List<ZytzbsEntity> data) {
                super.onSuccess(data);
                // A null list is handled the same as an empty one and leads to the guide.
                if(data!=null&&data.size()>0) {
                    startActivity(new Intent(ZytzbsChooseActivity.this,ZytzbsjgActivity.class).putExtra("id","0"));
                    finish();
                }else{
                    startActivity(new Intent(ZytzbsChooseActivity.this,ZytzbsGuideActivity.class));
                    finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(ZytzbsChooseActivity.this);
                // Finishes again after dismissing the dialog. A second finish on an activity that
                // is already finishing has no further effect.
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transition of 0, 0 turns off the enter animation, so this pass-through screen does not
        // visibly slide in.
        overridePendingTransition(0,0);
    }

    @Override
    protected boolean isNavigationEnabled() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context for the Calligraphy library so its font handling applies to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
