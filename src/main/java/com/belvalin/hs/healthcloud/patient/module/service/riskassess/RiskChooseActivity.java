/*
 * A screen with no layout of its own that decides where a risk-assessment entry leads and then
 * finishes itself. A logged-out user goes straight to RiskAssessActivity. For a logged-in user it
 * requests the first page of assessment history. If the list has entries, it fetches the full
 * record of the first entry and opens RiskResultActivity. If it is empty, it logs an analytics
 * event and opens RiskAssessActivity with new_risk set to true.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.api.AssessmentApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.entity.RiskAssessListData;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RiskChooseActivity extends BaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its font handling to this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations makes the switch into this routing screen show no
        // transition.
        overridePendingTransition(0, 0);
        routeByLogin();
    }

    @Override
    protected void initView() {

    }

    /**
     * Opts this screen out of the base class's authentication requirement; routeByLogin handles
     * the logged-out case itself.
     */
    @Override
    protected boolean isAuthRequired() {
        return false;
    }

    @Override
    protected boolean isNavigationEnabled() {
        return false;
    }

    private void routeByLogin() {
        if (UserManager.getInstance().isLoggedIn()) {
            loadHistory();
        } else {
            startActivity(new Intent(this, RiskAssessActivity.class));
            finish();
        }
    }

    private void loadHistory() {

        // Null params ask for the first page only, which is all the routing decision needs.
        AssessmentApi.getInstance().getAssessmentHistory(UserManager.getInstance().getCurrentUser().uid, null, new RequestCallback<RiskAssessListData>() {
            @Override
            public boolean isActive() {
                // Reports the callback as inactive once its cancelled flag is set.
                return !cancelled;
            }

            @Override
            public void onStart() {
                super.onStart();

                UiUtils.showLoadingDialog(RiskChooseActivity.this);
            }

            @Override
            public void onSuccess(RiskAssessListData riskAssessListData) {
                super.onSuccess(riskAssessListData);

                // Only the first entry of the returned list is opened; the other entries are not
                // used here.
                if (!riskAssessListData.isListEmpty()) {
                    openRiskResult(riskAssessListData.getList().get(0).id);
                } else {

                    StatService.trackCustomKVEvent(RiskChooseActivity.this, "JkyServiceRiskAssessment", null);

                    // The new_risk flag makes RiskAssessActivity stay open after it launches
                    // RiskActivity from a logged-in start.
                    startActivity(new Intent(RiskChooseActivity.this, RiskAssessActivity.class).putExtra("new_risk", true));
                    finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                UiUtils.dismissLoadingDialog(RiskChooseActivity.this);
                // The screen finishes whenever the history request ends, whichever branch
                // onSuccess took.
                finish();
            }
        });
    }

    /**
     * Loads one assessment by id behind a loading dialog and shows it in RiskResultActivity.
     */
    private void openRiskResult(String id) {
        AssessmentApi.getInstance().getAssessment(id, new RequestCallback<Risk2Result>() {
            @Override
            public void onStart() {
                super.onStart();

                UiUtils.showLoadingDialog(RiskChooseActivity.this, "加载中");
            }

            @Override
            public void onSuccess(Risk2Result risk2Result) {
                super.onSuccess(risk2Result);

                if (risk2Result != null) {
                    // A null record opens nothing; the screen still finishes in onFinish.
                    startActivity(new Intent(RiskChooseActivity.this, RiskResultActivity.class).putExtra("risk2Result", risk2Result));
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                UiUtils.dismissLoadingDialog(RiskChooseActivity.this);
                finish();
            }
        });
    }
}
