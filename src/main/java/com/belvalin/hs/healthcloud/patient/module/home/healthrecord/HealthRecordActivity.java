/*
 * Shows a health record screen whose list header holds the latest risk assessment and whose list
 * holds abnormal index entries. Both are reloaded on start, on pull-to-refresh, and on account or
 * verification events. loadRiskResult fills riskResult from a local cache when logged out, or from
 * the first history item when logged in, and showRiskResult renders it. loadHealthRecord fetches
 * the record, keeps its web page links in healthRecordH5 for openRecordItem, refills anomalyList
 * in place and toggles the empty and abnormal layouts. statParams is shared by every click and
 * page log, and its "state" entry is set only after a record load succeeds or fails.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AssessmentApi;
import com.belvalin.hs.healthcloud.patient.api.GestureLockManager;
import com.belvalin.hs.healthcloud.patient.api.HealthRecordApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.entity.AnomalyIndexListInfo;
import com.belvalin.hs.healthcloud.patient.entity.CertificationInfo;
import com.belvalin.hs.healthcloud.patient.entity.HealthRecordH5Entity;
import com.belvalin.hs.healthcloud.patient.entity.HealthRecordInfo;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.entity.RiskAssessListData;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.GestureSetSuccessEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.RiskResultEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.VerificationEvent;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.feedback.FeedbackActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture.GestureEditActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture.GestureIntroduceActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture.GestureVerifyActivity;
import com.belvalin.hs.healthcloud.patient.module.home.measurepoint.MeasurePointActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.history.AnomalyIndexAdapter;
import com.belvalin.hs.healthcloud.patient.module.service.riskassess.RiskChooseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 健康档案页面
 */
public class HealthRecordActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshView pullRefreshView;
    private BaseRecyclerView recyclerView;

    private LinearLayout assessContent;
    private TextView assessResultText, assessResultTipText, assessAdviceText;
    private LinearLayout noDataLayout, abnormalLayout;

    /**
     * Wraps anomalyList itself, so later loads refill that same list and then call setData rather
     * than building a new adapter.
     */
    private AnomalyIndexAdapter historyAdapter;

    /**
     * Latest assessment to render; null makes showRiskResult show the "no assessment yet" prompt.
     */
    private Risk2Result riskResult;
    /**
     * Links from the last successful record load; cleared on logout, and openRecordItem only opens
     * a page while this is non-null and not empty.
     */
    private HealthRecordH5Entity healthRecordH5;
    /**
     * Shared by every ActionTracker call on this screen; after a load its "state" entry is "1",
     * "0" or "99", and before any load has finished it has no entry.
     */
    private HashMap<String, String> statParams = new HashMap<>();

    /**
     * "1" when the last successful load returned content, and "0" when it returned none; a failed
     * load logs "99" but leaves this value alone.
     */
    private String recordState = "0";
    /**
     * This instance is never replaced, only cleared and refilled, because the adapter holds a
     * reference to it.
     */
    private List<AnomalyIndexListInfo.AnomalyIndexInfo> anomalyList = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // recyclerView must already be looked up by initView, since it is dereferenced here.
        historyAdapter = new AnomalyIndexAdapter(this, anomalyList);

        recyclerView.setAdapter(historyAdapter);

        loadRiskResult();
        // Type 0 marks a plain load; type 1 is used only for pull-to-refresh and the logout
        // reload.
        loadHealthRecord(0);
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.addAction(new TitleBar.TitleBarAction(R.mipmap.icon_hand) {
            @Override
            public void performAction(View view) {
                StatService.trackCustomKVEvent(HealthRecordActivity.this, "JkyHomeHealthRecordsGestureSettings", null);
                openGestureSettings();
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_healthrecord);

        titleBar.setTitle("健康档案");
        // Inflated without a parent and attached as the recycler header, so the header widgets
        // below are looked up in this view and not in the activity layout.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_healthrecord_head, null);
        pullRefreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view_anomaly_index);

        recyclerView.setHeaderView(view);

        assessContent = (LinearLayout) view.findViewById(R.id.ll_assess_content);
        assessResultText = (TextView) view.findViewById(R.id.tv_assess_result);
        assessAdviceText = (TextView) view.findViewById(R.id.tv_assess_advice);
        assessResultTipText = (TextView) view.findViewById(R.id.tv_assess_result_tip);

        noDataLayout = (LinearLayout) view.findViewById(R.id.ll_no_data);
        abnormalLayout = (LinearLayout) view.findViewById(R.id.ll_abnormal);

        // The feedback button lives in the activity layout, while the remaining click targets live
        // in the header.
        findViewById(R.id.iv_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_free_survey_spot).setOnClickListener(this);
        view.findViewById(R.id.ll_assess_result).setOnClickListener(this);
        view.findViewById(R.id.tv_medical_record).setOnClickListener(this);
        view.findViewById(R.id.tv_inspection_report).setOnClickListener(this);
        view.findViewById(R.id.tv_drug_list).setOnClickListener(this);
        view.findViewById(R.id.tv_hospital_history).setOnClickListener(this);

        // Only pull-down refresh is used; it reloads both the assessment and the record with type
        // 1, so the spinner is closed when the load ends.
        pullRefreshView.setLoadMoreEnable(false);
        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadRiskResult();
                loadHealthRecord(1);
            }
        });

    }

    @Override
    protected boolean isGestureRequired() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_feedback:
                // Feedback requires login; a logged-out user is sent to login instead.
                if (!UserManager.getInstance().isLoggedIn()) {
                    goToLogin();
                } else {
                    Intent feedbackIntent = new Intent(HealthRecordActivity.this, FeedbackActivity.class);
                    startActivity(feedbackIntent);
                }
                break;
            case R.id.ll_assess_result:
                ActionTracker.logClick("page_jyjl_jyjl", "button_fxpg", statParams);
                StatService.trackCustomKVEvent(this, "JkyHomeRiskAssessmentPortal", null);
                startActivity(new Intent(HealthRecordActivity.this, RiskChooseActivity.class));
                break;
            case R.id.tv_medical_record:
                ActionTracker.logClick("page_jyjl_jyjl", "button_jzjl", statParams);
                StatService.trackCustomKVEvent(this, "JkyHomeMedicalRecords", null);
                // Record types 0 to 3 map to medical records, inspection reports, drug list and
                // hospital history inside openRecordItem.
                openRecordItem(0);
                break;
            case R.id.tv_inspection_report:
                ActionTracker.logClick("page_jyjl_jyjl", "button_tjbb", statParams);
                StatService.trackCustomKVEvent(this, "JkyHomeInspectionReport", null);
                openRecordItem(1);
                break;
            case R.id.tv_drug_list:
                ActionTracker.logClick("page_jyjl_jyjl", "button_yyqd", statParams);
                StatService.trackCustomKVEvent(this, "JkyHomeMedicationList", null);
                openRecordItem(2);
                break;
            case R.id.tv_hospital_history:
                ActionTracker.logClick("page_jyjl_jyjl", "button_zys", statParams);
                StatService.trackCustomKVEvent(this, "JkyHomeHistoryOfHospitalization", null);
                openRecordItem(3);
                break;
            case R.id.ll_free_survey_spot:
                ActionTracker.logClick("page_jyjl_jyjl", "button_mfcl", statParams);
                startActivity(new Intent(this, MeasurePointActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The back log is sent on destroy with whatever "state" statParams last held.
        ActionTracker.logClick("page_jyjl_jyjl", "button_fh", statParams);
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        // On logout the list and links are cleared first, so the logged-out branch of
        // loadHealthRecord shows the empty state and openRecordItem has no stale links.
        if (!event.isLogin) {
            anomalyList.clear();
            healthRecordH5 = null;
            if (historyAdapter != null) historyAdapter.setData(anomalyList);
        }
        loadRiskResult();
        // A logout reload passes type 1, so the logged-out branch also closes any refresh spinner.
        loadHealthRecord(event.isLogin ? 0 : 1);
    }

    public void onEvent(RiskResultEvent event) {
        loadRiskResult();
    }

    /**
     * After verification the record is reloaded, so healthRecordH5 can be filled and the record
     * pages can open.
     */
    public void onEvent(VerificationEvent event) {
        if (event != null && event.isVerification)
            loadHealthRecord(0);
    }

    public void onEvent(GestureSetSuccessEvent event) {
        GestureLockManager.setGestureSkipped(true);
    }

    /**
     * 打开健康记录详情
     */
    private void openRecordItem(int recordType) {
        // Loaded links take priority; if none are held and the user is unverified, a certification
        // screen for that record type opens; if the user is verified but no links are held,
        // nothing happens. For example, recordType 2 with links loaded opens yongyao_url, while
        // without links and unverified it shows the drug list example.
        if (!UserManager.getInstance().isLoggedIn()) {
            goToLogin();
            return;
        }

        if (healthRecordH5 != null && !healthRecordH5.isEmptyObject()) {
            // A recordType outside 0 to 3 leaves url as the empty string.
            String url = "";
            switch (recordType) {
                case 0:
                    url = healthRecordH5.jiuzhen_url;
                    break;
                case 1:
                    url = healthRecordH5.jianyan_url;
                    break;
                case 2:
                    url = healthRecordH5.yongyao_url;
                    break;
                case 3:
                    url = healthRecordH5.zhuyuan_url;
                    break;
            }

            new WebViewActivity.IntentBuilder(this).url(url).needGestureCheck(true).start();
        } else if (!UserManager.getInstance().getCurrentUser().verified) {
            // 没有实名认证
            CertificationInfo certificationInfo = new CertificationInfo();
            switch (recordType) {
                case 0:
                    certificationInfo = new CertificationInfo("就诊记录", this.getString(R.string.diagnose_verify_desc), R.mipmap.weishiming_img01);
                    break;
                case 1:
                    certificationInfo = new CertificationInfo("检验报告", this.getString(R.string.inspection_verify_desc), R.mipmap.weishiming_img02);
                    break;
                case 2:
                    certificationInfo = new CertificationInfo("用药清单", this.getString(R.string.drug_list_desc), R.mipmap.ic_drag_list_example);
                    break;
                case 3:
                    certificationInfo = new CertificationInfo("住院史", this.getString(R.string.hospital_history_desc), R.mipmap.weishiming_img04);
                    break;
            }

            Intent intent = new Intent(HealthRecordActivity.this, HealthRecordCertificationActivity.class);
            Bundle bundle = new Bundle();
            // The key must match the one HealthRecordCertificationActivity reads in initData.
            bundle.putSerializable("extra_certification_info", certificationInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 打开手势密码设置
     */
    private void openGestureSettings() {
        if (!UserManager.getInstance().isLoggedIn()) {
            goToLogin();
            return;
        }

        // Only the first call ever marks the intro as shown and, if the gesture switch is off,
        // shows the intro and stops. Every other case goes on: with the switch off it opens the
        // editor directly, and with it on it opens the verify screen first.
        boolean isIntroShow = GestureLockManager.isIntroShown(this);
        if (!isIntroShow) {
            GestureLockManager.saveIntroShown(this, true);

            boolean isGestureOn = GestureLockManager.isGestureSwitchOn(this);
            if (!isGestureOn) {
                startActivity(new Intent(this, GestureIntroduceActivity.class));
                return;
            }
        }

        boolean isGestureOn = GestureLockManager.isGestureSwitchOn(this);
        if (!isGestureOn) {
            startActivity(new Intent(this, GestureEditActivity.class));
        } else {

            // The editor intent is passed under "target_intent" together with is_resetting, for
            // GestureVerifyActivity to read.
            Intent intent = new Intent(this, GestureEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("target_intent", intent);
            bundle.putBoolean("is_resetting", true);

            startActivity(new Intent(this, GestureVerifyActivity.class).putExtras(bundle));
        }

    }

    /**
     * 加载最近一次风险评估
     */
    private void loadRiskResult() {
        if (!UserManager.getInstance().isLoggedIn()) {
            // The cached value may be null, which shows the placeholder prompt.
            riskResult = AssessmentApi.getInstance().getCachedRisk2Result();
            showRiskResult();
        } else {
            AssessmentApi.getInstance().getAssessmentHistory(UserManager.getInstance().getCurrentUser().uid, null, new RequestCallback<RiskAssessListData>() {
                @Override
                public void onSuccess(RiskAssessListData data) {
                    super.onSuccess(data);

                    // The first list item is taken as the most recent assessment; an empty list
                    // clears any earlier result.
                    if (!data.isListEmpty()) {
                        riskResult = data.getList().get(0);
                    } else {
                        riskResult = null;
                    }

                    showRiskResult();
                }

                @Override
                public boolean shouldShowError() {
                    return false;
                }
            });
        }
    }

    /**
     * 根据异常指标列表是否为空更新页面
     */
    private void updateEmptyState() {
        // A null or empty list shows the no-data layout and hides the abnormal section.
        if (anomalyList == null || anomalyList.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
            abnormalLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            abnormalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示风险评估结果
     */
    private void showRiskResult() {
        // The assessment block is made visible on every call, including the no-result case.
        assessContent.setVisibility(View.VISIBLE);

        if (riskResult == null) {
            // Only the text is cleared; any colour set by an earlier result stays, which is unseen
            // while the text is empty.
            assessResultText.setText("");
            assessResultTipText.setText("您最近还没有做过风险评估");
            assessAdviceText.setText("定期做风险评估有利于了解您的身体状态");
            assessAdviceText.setVisibility(View.VISIBLE);
        } else {
            assessResultTipText.setText("您最近一次评估为 ");
            assessResultText.setText(riskResult.getResultText());
            // getResultTextColor yields a colour resource id, which is resolved through
            // getResources().
            assessResultText.setTextColor(getResources().getColor(riskResult.getResultTextColor()));

            String adviceText = riskResult.getAdvice();
            // An empty or null advice hides the advice line rather than showing a blank one.
            if (TextUtils.isEmpty(adviceText))
                assessAdviceText.setVisibility(View.GONE);
            else {
                assessAdviceText.setVisibility(View.VISIBLE);
                assessAdviceText.setText(adviceText);
            }
        }
    }

    /**
     * 加载健康记录
     *
     * @param type 1 = 下拉刷新
     */
    public void loadHealthRecord(final int type) {
        // When logged out no request is made; the empty state reflects the current list, and the
        // spinner is closed only for type 1.
        if (!UserManager.getInstance().isLoggedIn()) {
            updateEmptyState();
            if (type == 1) pullRefreshView.onHeaderRefreshComplete();
            return;
        }

        HealthRecordApi.getInstance().loadAbnormalDayHistory(new ResponseCallback<HealthRecordInfo>(this, type) {
            @Override
            public void onSuccess(HealthRecordInfo data) {
                super.onSuccess(data);
                if (data != null) {
                    // Replaced on every success, even with null, which then blocks openRecordItem
                    // from opening pages.
                    healthRecordH5 = data.h5Url;
                    // Null content empties the list, and the state becomes "0".
                    if (data.content != null) {
                        anomalyList.clear();
                        anomalyList.addAll(data.content);
                        recordState = "1";
                    } else {
                        anomalyList.clear();
                        recordState = "0";
                    }

                    // Guards against the adapter not yet existing when this callback runs.
                    if (historyAdapter == null) {
                        historyAdapter = new AnomalyIndexAdapter(HealthRecordActivity.this, anomalyList);
                        recyclerView.setAdapter(historyAdapter);
                    } else
                        historyAdapter.setData(anomalyList);

                    updateEmptyState();

                    // The page log carries "1" or "0" depending on whether content arrived.
                    statParams.put("state", recordState);
                    ActionTracker.logPage("page_jyjl_jyjl", statParams);
                }
            }

            @Override
            public void onReload() {
                // A reload reruns both loads as plain loads with type 0.
                super.onReload();
                loadRiskResult();
                loadHealthRecord(0);
            }

            @Override
            public void onError(Exception error) {
                super.onError(error);
                // On failure the list and recordState stay as they were, and the page log carries
                // "99".
                statParams.put("state", "99");
                ActionTracker.logPage("page_jyjl_jyjl", statParams);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The spinner is closed whatever the type, so a plain load also ends any refresh
                // still in progress.
                pullRefreshView.onHeaderRefreshComplete();
            }
        });
    }
}
