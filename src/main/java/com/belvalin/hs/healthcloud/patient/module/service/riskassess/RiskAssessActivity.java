/*
 * The entry screen for a risk assessment: it shows how many assessments have been done and lets
 * the user read about the assessment or start one. initData reads the new_risk flag, creates an
 * AssessmentApi and fetches the count into riskNumView behind a loading dialog. Starting an
 * assessment always opens RiskActivity with a Risk2Result under the "risk2Init" extra. For a
 * logged-out user that result is seeded from locally stored answers in RiskStore. For a logged-in
 * user it comes from a server request, and RiskStore fills only the fields the server left null.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AssessmentApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Object;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.entity.RiskAssessData;
import com.belvalin.hs.healthcloud.patient.storage.RiskStore;

public class RiskAssessActivity extends BaseActivity implements View.OnClickListener {
    private TextView understandView;
    private Button startButton;
    private TextView riskNumView;

    /**
     * Used only for the count request; the pre-data request in startAssessment goes through the
     * shared AssessmentApi.getInstance().
     */
    public AssessmentApi riskService;
    /**
     * True when RiskChooseActivity found no earlier assessments and opened this screen with
     * new_risk set; defaults to false for any other caller.
     */
    public boolean isNewRisk;

    @Override
    protected void initData(Bundle savedInstanceState) {
        isNewRisk = getIntent().getBooleanExtra("new_risk", false);
        riskService = new AssessmentApi();
        assessData = new RiskAssessData();

        // The count arrives asynchronously, so riskNumView is written only inside the callback.
        loadRiskCount();
    }

    private void loadRiskCount() {
        riskService.getAssessmentCount(new ResponseCallback<RiskAssessData>(this) {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(RiskAssessActivity.this);
            }

            @Override
            public void onSuccess(RiskAssessData data) {
                super.onSuccess(data);
                // A null payload shows "0" rather than leaving the text unchanged.
                riskNumView.setText(data != null ? data.count : "0");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(RiskAssessActivity.this);
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_risk_assess);
        titleBar.setTitle("风险评估");

        understandView = (TextView) findViewById(R.id.tv_understand);
        startButton = (Button) findViewById(R.id.btn_start);
        riskNumView = (TextView) findViewById(R.id.tv_risk_num);

        understandView.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    /**
     * Created in initData but not read anywhere on this screen.
     */
    public RiskAssessData assessData;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_understand:
                StatService.trackCustomKVEvent(this, "JkyServiceComprehensiveUnderstanding", null);
                IntentUtils.openUrl(this, "https://www.health.example/neohealthcloud-app-h5/assess/understand");
                break;

            case R.id.btn_start:
                StatService.trackCustomKVEvent(this, "JkyServiceStartEvaluation", null);
                startAssessment();
                break;
        }
    }

    /**
     * Handles the logged-in path of startAssessment: the server's pre-filled answers go into
     * RiskActivity, topped up from local storage.
     */
    RequestCallback<Risk2Result> resultCallback = new RequestCallback<Risk2Result>() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(Risk2Result resultStore) {
            super.onSuccess(resultStore);

            Intent intent = new Intent(RiskAssessActivity.this, RiskActivity.class);
            Bundle bundle = new Bundle();

            RiskStore store = new RiskStore();
            // Server values win and stored values only fill gaps. For example, if the server
            // returned a gender but a null age, and the store holds both, the server's gender is
            // kept and the stored age is used.
            if (store.getRisk() != null) {
                Risk2Object risk = store.getRisk();
                if (resultStore.gender == null) {
                    resultStore.gender = risk.gender;
                }
                if (resultStore.age == null) {
                    resultStore.age = risk.age;
                }
                if (resultStore.height == null) {
                    resultStore.height = risk.height;
                }
                if (resultStore.weight == null) {
                    resultStore.weight = risk.weight;
                }
            }

            bundle.putSerializable("risk2Init", resultStore);
            intent.putExtras(bundle);
            startActivity(intent);
            // The screen stays on the back stack only when it was opened as a new risk; otherwise
            // it closes once RiskActivity starts.
            if (!isNewRisk) {
                RiskAssessActivity.this.finish();
            }

        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    };

    private void startAssessment() {
        // Without a login there is no server data, so the result is built only from what RiskStore
        // holds; if the store is empty, RiskActivity receives an empty Risk2Result.
        if (!UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(RiskAssessActivity.this, RiskActivity.class);
            Bundle bundle = new Bundle();
            Risk2Result result = new Risk2Result();
            RiskStore store = new RiskStore();
            if (store.getRisk() != null) {
                Risk2Object risk = store.getRisk();
                result.gender = risk.gender;
                result.age = risk.age;
                result.height = risk.height;
                result.weight = risk.weight;
            }

            bundle.putSerializable("risk2Init", result);
            intent.putExtras(bundle);
            startActivity(intent);
            // The logged-out path always finishes this screen, whatever isNewRisk is.
            RiskAssessActivity.this.finish();
        } else {
            AssessmentApi.getInstance().getPreData(resultCallback);
        }
    }
}
