/*
 * Shows one risk-assessment result as a list header and, for a family member, a pull-to-refresh
 * list of that member's past assessments, with buttons for re-evaluation, measurement and
 * explanation pages. initArguments picks the user uid (family uid extra or current user) and calls
 * loadResultData, which relies on the list, refresh view and header that initContentView built.
 * loadResultData takes the result from the "risk2Result" extra or a cached copy, refetches it when
 * it has an id, and decides whether history is loaded. setHeaderData parses the result into
 * riskCodes and diseaseCodes, chooses one of four result layouts, and fills cause and improvement
 * rows. onNewIntent swaps in the new intent, then rebuilds the header and reloads.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AssessmentApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Object;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.entity.RiskAssessListData;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureHomeActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.storage.RiskStore;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick serves the footer buttons and tips close button bound in initHeaderView and the
 * cause and improvement rows bound in setHeaderData.
 */
public class RiskResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Close button of the tips banner; onClick hides tipsLayout when it is tapped.
     */
    private ImageView tipsImage;

    /**
     * Pull-to-refresh container around the list; pull-down calls loadAssessList(1) and load-more
     * calls loadAssessList(2), but both are wired only when a family uid extra is present.
     */
    private PullToRefreshView refreshView;

    /**
     * Title-bar "历史" action, created only when there is neither a family uid nor a "from" extra;
     * otherwise it stays null, so every use checks for null.
     */
    private View historyView;

    /**
     * List of past results, with headerView set as its header row.
     */
    private BaseRecyclerView recyclerView;
    /**
     * Replaced by a freshly inflated view on each initHeaderView call; setHeaderData looks up its
     * sub-views inside it.
     */
    private View headerView;

    /**
     * Built over resultList, so changes to that list reach the adapter through updateAdapter's
     * notify calls.
     */
    private RiskHistoryAdapter adapter;

    /**
     * Sentence of the risk-only layout, written through setPrefixedText.
     */
    private TextView riskText;

    /**
     * 仅疑似风险
     */
    private RelativeLayout resultNoLayout;
    /**
     * 问题无任何风险--无
     */
    private LinearLayout resultOkLayout;
    /**
     * 疑似风险且疑似患病
     */
    private RelativeLayout resultMixtureLayout;
    /**
     * 仅疑似患病
     */
    private RelativeLayout resultDiseaseLayout;
    /**
     * 提示
     */
    private RelativeLayout tipsLayout;

    /**
     * 疑似风险
     */
    private LinearLayout mixtureRiskTnbLayout;
    /**
     * Rows of the combined layout for risk codes "2" and "3"; set again from the header each time
     * the combined branch of setHeaderData runs.
     */
    private LinearLayout mixtureRiskGxyLayout;
    private LinearLayout mixtureRiskNzzLayout;
    /**
     * 疑似患病
     */
    private LinearLayout mixtureDiseaseTnbLayout;
    /**
     * Row of the combined layout shown when diseaseCodes contains "2".
     */
    private LinearLayout mixtureDiseaseGxyLayout;

    /**
     * 无风险时的结果文字
     */
    private TextView resultOkText;

    /**
     * Row of the combined layout shown when diseaseCodes contains "3".
     */
    private LinearLayout mixtureDiseaseNzzLayout;

    /**
     * 疑似风险
     */
    private LinearLayout riskTnbLayout;
    /**
     * Row of the risk-only layout shown when riskCodes contains "2".
     */
    private LinearLayout riskGxyLayout;

    /**
     * Row of the risk-only layout shown when riskCodes contains "3".
     */
    private LinearLayout riskNzzLayout;
    /**
     * 疑似患病
     */
    private LinearLayout diseaseTnbLayout;
    /**
     * Rows of the disease-only layout for codes "2" and "3".
     */
    private LinearLayout diseaseGxyLayout;
    private LinearLayout diseaseNzzLayout;

    //馬上監測
    private LinearLayout monitorLayout;
    //重新評估
    private LinearLayout reEvaluationLayout;
    /**
     * Footer button that opens RiskActivity with the family uid extra passed along.
     */
    private LinearLayout reEvaluationFamilyLayout;

    /**
     * 发病原因
     */
    private LinearLayout causeLayout;
    /**
     * 改善方式
     */
    private LinearLayout improveLayout;
    /*
     * 高血压
     */
    private RelativeLayout hypertensionLayout;
    /*
     * 超重肥胖
     */
    private RelativeLayout overWeightLayout;
    /*
     * 脂肪肥胖
     */
    private RelativeLayout fatLayout;
    /*
     * 有遗传家族史
     */
    private RelativeLayout familyHistoryLayout;
    /*
     * 年龄
     */
    private RelativeLayout ageLayout;
    /*
     * 需要改善生活方式
     */
    private RelativeLayout amendLifeLayout;
    /*
     * 需要加强运动
     */
    private RelativeLayout movementLayout;

    //风险提示信息
    private TextView riskCountText;
    /**
     * Shows improveCount followed by its label.
     */
    private TextView importCountText;
    /**
     * These four texts receive the last assessment time in setHeaderData when the result has one.
     */
    private TextView beforeTimeOkText;
    private TextView beforeTimeMixtureText;
    private TextView beforeTimeDiseaseText;
    private TextView beforeTimeRiskText;

    /**
     * The result being displayed; it comes from the intent, the cache or loadRiskResult, and
     * setHeaderData reads it without a null check.
     */
    private Risk2Result riskResult;//风险评估数据

    /**
     * True when the intent carries the "key_isself" key at all, whatever its value;
     * setPrefixedText uses it to choose "TA" over "您" for the current user's own result.
     */
    private boolean isSelf;
    /**
     * Shared statistics map; its "state" entry is written by setHeaderData and recordRiskState and
     * sent with every click log, including the one in onDestroy.
     */
    private HashMap<String, String> statParams = new HashMap<String, String>();

    /**
     * Counts of visible cause rows and improvement rows, reset to 0 at each setHeaderData call
     * before counting.
     */
    private int abnormalCount = 0;
    private int improveCount = 0;
    /**
     * Codes whose level in the risk string is "2"; diseaseCodes holds those at level "3". Both are
     * cleared at the start of each setHeaderData.
     */
    private ArrayList<String> riskCodes = new ArrayList<String>();
    private ArrayList<String> diseaseCodes = new ArrayList<String>();

    /**
     * Backing list shared with the adapter; loads of type 0 or 1 replace its contents, type 2
     * appends.
     */
    private List<Risk2Result> resultList = new ArrayList<Risk2Result>();
    /**
     * Taken from the last page received; onFinish uses it to turn load-more on or off.
     */
    private boolean hasMore;
    /**
     * Family uid when one was passed, otherwise the current user's uid; used for the history query
     * and for choosing the text prefix.
     */
    private String userUid;
    /**
     * Paging parameters returned with each page and sent back only on a load-more request.
     */
    private HashMap<String, String> moreParams;

    /**
     * Type 0 is the first load or a reload, 1 a pull-down refresh and 2 a load-more; only type 2
     * continues from the previous page.
     */
    private void loadAssessList(final int type) {
        // Types other than 2 pass null so the server starts again at the first page.
        HashMap<String, String> params = (type == 2) ? moreParams : null;

        AssessmentApi.getInstance().getAssessmentHistory(userUid, params, new ResponseCallback<RiskAssessListData>(this, type) {
            @Override
            public void onSuccess(RiskAssessListData data) {
                super.onSuccess(data);

                // Both are overwritten by every response, so the next load-more asks for the page
                // after this one.
                hasMore = data.more;
                moreParams = data.more_params;

                // A refresh discards earlier pages before adding; e.g. 20 items shown, refresh
                // returns 10, the list ends with those 10.
                if (type != 2) {
                    resultList.clear();
                }
                resultList.addAll(data.getList());
                // Emptiness is judged on the whole list, so an empty load-more page after earlier
                // pages does not show the empty state.
                showEmpty(resultList.isEmpty());

                // Only the new page's size is passed, which the append branch of updateAdapter
                // needs to find the inserted range.
                updateAdapter(type, data.getList().size());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops whichever indicator started this request: the footer for load-more, the
                // header otherwise.
                if (type == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }

                // hasMore holds the value set by this response's onSuccess when it ran, otherwise
                // the value from an earlier page.
                refreshView.setLoadMoreEnable(hasMore);
            }

            @Override
            public void onReload() {
                super.onReload();
                // A reload always restarts at the first page with type 0, even if the failed
                // request was a load-more.
                loadAssessList(0);
            }
        });

    }

    /**
     * Creates the adapter if needed, resets its data for type 0 or 1, or reports only the appended
     * rows for type 2; e.g. a list of 15 after adding 5 gives notifyItemRangeInserted(10, 5).
     */
    private void updateAdapter(int type, int addCount) {
        if (adapter == null) {
            adapter = new RiskHistoryAdapter(this, resultList);
            recyclerView.setAdapter(adapter);
        } else if (type != 2) {
            adapter.setData(resultList);
        } else {
            adapter.notifyItemRangeInserted(resultList.size() - addCount, addCount);
        }
    }

    /**
     * Fetches the full result for an id while a loading dialog shows; on success it replaces
     * riskResult and redraws the header, on error it only logs the page with state "99".
     */
    private void loadRiskResult(String id){
        AssessmentApi.getInstance().getAssessment(id, new RequestCallback<Risk2Result>() {

            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(RiskResultActivity.this, "加载中");
            }

            @Override
            public void onSuccess(Risk2Result data) {
                super.onSuccess(data);
                // A null body leaves the result already shown unchanged.
                if (data != null) {
                    riskResult = data;
                    setHeaderData(headerView);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                Map<String, String> params = new HashMap<String, String>();
                params.put("state", "99");
                ActionTracker.logPage("page_fxpg_fxpgdyt", params);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(RiskResultActivity.this);
            }
        });
    }

    /**
     * Prefixes "TA" for another user's result and for the current user's own result when
     * isFromClient is true; only the own result with isFromClient false gets "您". E.g. own result,
     * false, "疑似" gives "您疑似".
     */
    private void setPrefixedText(boolean isFromClient, TextView resultDiseaseText, String text) {
        String uid = UserManager.getInstance().getCurrentUser().uid;
        // userUid must already be set, which initArguments does before calling loadResultData.
        if (uid.equals(userUid)) {
            if (isFromClient) {
                resultDiseaseText.setText("TA" + text);
            } else {
                resultDiseaseText.setText("您" + text);
            }
        } else {
            resultDiseaseText.setText("TA" + text);
        }
    }

    /**
     * Picks the result to show, decides between loading a family member's history and showing no
     * history, adjusts the footers and margins, then draws the header.
     */
    private void loadResultData() {

        Bundle bundle = getIntent().getExtras();
        // Read before the header is drawn, because setHeaderData passes isSelf to setPrefixedText.
        readSelfFlag();

        // A result passed in is shown at once, and if it has a non-empty id it is refetched so the
        // header is redrawn with the server's copy.
        riskResult = (Risk2Result) bundle.getSerializable("risk2Result");

        if (riskResult != null) {
            if (!TextUtils.isEmpty(riskResult.id))
                loadRiskResult(riskResult.id);
        } else {
            // Without a passed result the cached result is shown and nothing is fetched.
            riskResult = AssessmentApi.getInstance().getCachedRisk2Result();
        }

        String familyUid = getIntent().getStringExtra("MEASURE_FAMILY_UID");

        // Stays true unless a family uid is present and the screen was not opened from the
        // question flow.
        boolean hasNoHistory = true;
        if (!TextUtils.isEmpty(familyUid)
                && !getIntent().getBooleanExtra("FROM_QUESTION", false)) {

            hasNoHistory = false;

            // Family results never show the own-result footer.
            findViewById(R.id.my_result_footer).setVisibility(View.GONE);
            // This flag is set when a history row is opened; such a screen shows one past result
            // with no footer, no refresh and no history list.
            if (!getIntent().getBooleanExtra("FROME_FAMILY_HISTORY", false)) {

                // Without the register flag the family footer shows, and the list gets a 72dp
                // bottom margin so the footer does not cover its end.
                if (!getIntent().getBooleanExtra("IS_REGISTER", false)) {
                    findViewById(R.id.family_result_footer).setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, UiUtils.dpToPx(72));
                    refreshView.setLayoutParams(layoutParams);
                }
                // The history list is loaded only on this path.
                loadAssessList(0);

            } else {
                findViewById(R.id.family_result_footer).setVisibility(View.GONE);
                refreshView.setLoadMoreEnable(false);
                refreshView.setRefreshEnable(false);
                if (historyView != null) {
                    historyView.setVisibility(View.GONE);
                }

            }

        }

        // No-history path: the list is emptied and refresh is turned off, so only the header
        // remains.
        if (hasNoHistory) {

            // A family result reached from the question flow shows the family footer in place of
            // the own-result footer.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("MEASURE_FAMILY_UID"))) {
                findViewById(R.id.my_result_footer).setVisibility(View.GONE);
                findViewById(R.id.family_result_footer).setVisibility(View.VISIBLE);
            }

            resultList.clear();
            updateAdapter(0, 0);
            refreshView.setLoadMoreEnable(false);
            refreshView.setRefreshEnable(false);

            // A "from" extra hides both footers, so no margin is reserved; otherwise 72dp is kept
            // free for the footer.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
                findViewById(R.id.my_result_footer).setVisibility(View.GONE);
                findViewById(R.id.family_result_footer).setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, UiUtils.dpToPx(72));
                refreshView.setLayoutParams(layoutParams);
            }
        }

        // Draws the header from whatever riskResult holds now; when loadRiskResult was started,
        // its success redraws it again.
        setHeaderData(headerView);
    }

    /**
     * Refresh and load-more start off; with a family uid, pull-down, load-more and row clicks are
     * wired, and a row click opens this same screen for the tapped result.
     */
    private void initRecyclerView() {
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        refreshView.setLoadMoreEnable(false);
        refreshView.setRefreshEnable(false);

        if (!TextUtils.isEmpty(getIntent().getStringExtra("MEASURE_FAMILY_UID"))) {
            refreshView.setRefreshEnable(true);

            refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                @Override
                public void onHeaderRefresh(PullToRefreshView view) {
                    loadAssessList(1);
                }
            });
            refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
                @Override
                public void onFooterRefresh(PullToRefreshView view) {
                    loadAssessList(2);
                }
            });

            recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                    // The clicked row's result is passed back in as the "risk2Result" extra, so
                    // the new screen shows it and refetches it by id.
                    Risk2Result result = resultList.get(position);

                    Intent intent = new Intent(RiskResultActivity.this, RiskResultActivity.class);

                    Bundle bundle = new Bundle();

                    bundle.putSerializable("risk2Result", result);
                    // Marks the new screen as a history view so its loadResultData skips the
                    // footer and history load.
                    bundle.putBoolean("FROME_FAMILY_HISTORY", true);
                    // Keeps the same family uid so the new screen resolves the same userUid.
                    bundle.putString("MEASURE_FAMILY_UID", userUid);
                    intent.putExtras(bundle);

                    openActivity(intent, true);

                }
            });
        }

        // The adapter exists from here on, so later updateAdapter calls take the reuse branches.
        adapter = new RiskHistoryAdapter(this, resultList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Inflates a new header, installs it on the list and binds its views to fields, plus the
     * footer buttons from the activity layout; it must run before setHeaderData, which writes into
     * these views.
     */
    private void initHeaderView() {
        // Logged-out users do not get the history action.
        if (!UserManager.getInstance().isLoggedIn() && historyView != null) {
            historyView.setVisibility(View.GONE);

        }

        headerView = LayoutInflater.from(this).inflate(R.layout.activity_risk2_result_head_home, null);

        // Old views are cleared before the new header is set, so the list does not keep the header
        // from a previous intent.
        recyclerView.removeAllViews();
        recyclerView.setHeaderView(headerView);

        tipsLayout = (RelativeLayout) headerView.findViewById(R.id.rl_tips);

        tipsImage = (ImageView) headerView.findViewById(R.id.img_tips);
        tipsImage.setOnClickListener(this);
        beforeTimeOkText = (TextView) headerView.findViewById(R.id.txt_before_time_ok);
        beforeTimeMixtureText = (TextView) headerView.findViewById(R.id.txt_before_time_mixture);
        beforeTimeDiseaseText = (TextView) headerView.findViewById(R.id.txt_before_time_disease);
        beforeTimeRiskText = (TextView) headerView.findViewById(R.id.txt_before_time_risk);
        resultOkText = (TextView) headerView.findViewById(R.id.call_resoult_ok);
        riskText = (TextView) headerView.findViewById(R.id.txt_risk);
        resultDiseaseText = (TextView) headerView.findViewById(R.id.call_resoult_disease);
        resultMixtureText = (TextView) headerView.findViewById(R.id.call_resoult_mixture);
        resultOkLayout = (LinearLayout) headerView.findViewById(R.id.ll_result_ok);
        resultNoLayout = (RelativeLayout) headerView.findViewById(R.id.rl_result_no);
        resultDiseaseLayout = (RelativeLayout) headerView.findViewById(R.id.rl_result_disease);
        resultMixtureLayout = (RelativeLayout) headerView.findViewById(R.id.rl_result_mixture);

        // These buttons belong to the activity layout, not the header, so they are looked up on
        // the activity.
        monitorLayout = (LinearLayout) findViewById(R.id.ll_monitor);
        monitorLayout.setOnClickListener(this);
        reEvaluationLayout = (LinearLayout) findViewById(R.id.ll_re_evaluation);
        reEvaluationFamilyLayout = (LinearLayout) findViewById(R.id.ll_re_evaluation_family);
        reEvaluationLayout.setOnClickListener(this);
        reEvaluationFamilyLayout.setOnClickListener(this);
    }

    /**
     * Only the key's presence counts; the key is then removed from the bundle that was read.
     */
    private void readSelfFlag() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            isSelf = args.containsKey("key_isself");
            args.remove("key_isself");
        }
    }

    /**
     * Resolves userUid before loadResultData, since the history query and the prefix choice both
     * need it.
     */
    @Override
    protected void initArguments(Bundle savedInstanceState) {
        String familyUid = getIntent().getStringExtra("MEASURE_FAMILY_UID");
        userUid = TextUtils.isEmpty(familyUid) ? UserManager.getInstance().getCurrentUser().uid
                : familyUid;

        loadResultData();
    }

    /**
     * Turns which of "1", "2" and "3" appear in riskCodes into a three-digit state, one digit per
     * code; e.g. ["1","3"] gives "101". An empty list logs nothing, and sets not matched here
     * leave the previous state in statParams.
     */
    public void recordRiskState(ArrayList<String> codes) {
        if (codes.isEmpty()) {
            return;
        }

        if ((codes.contains("1")) && (codes.contains("2")) && (codes.contains("3"))) {
            statParams.put("state", "111");
        } else if ((codes.contains("1")) && (codes.contains("2")) && (!codes.contains("3"))) {
            statParams.put("state", "110");
        } else if ((codes.contains("1")) && (!codes.contains("2")) && (codes.contains("3"))) {
            statParams.put("state", "101");
        } else if ((!codes.contains("1")) && (codes.contains("2")) && (codes.contains("3"))) {
            statParams.put("state", "011");
        } else if ((!codes.contains("1")) && (codes.contains("2")) && (codes.contains("3"))) {
            statParams.put("state", "101");
        } else if ((!codes.contains("1")) && (!codes.contains("2")) && (codes.contains("3"))) {
            statParams.put("state", "001");
        }

        // Logged with whatever "state" statParams holds after the checks above.
        ActionTracker.logClick("page_fxpg_fxpgdyt", statParams);
    }

    /**
     * Sets the layout, title and back button, adds the history action for one's own result, then
     * builds the list before the header because initHeaderView installs the header on
     * recyclerView.
     */
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_risk2_result);
        titleBar.setTitle("风险评估结果");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The history action is added only when there is no family uid and no "from" extra.
        if (TextUtils.isEmpty(getIntent().getStringExtra("MEASURE_FAMILY_UID")) && TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            historyView = titleBar.addAction(new TitleBar.TitleBarAction2("历史") {
                @Override
                public void performAction(View view) {//跳转历史记录
                    ActionTracker.logClick("page_fxpg_fxpgdyt", "button_ls", statParams);
                    StatService.trackCustomKVEvent(RiskResultActivity.this, "JkyServiceHistory", null);
                    startActivity(new Intent(RiskResultActivity.this, RiskAssessHistoryActivity.class));
                }
            });
        }


        initRecyclerView();

        initHeaderView();
    }

    /**
     * Handles every clickable view bound by this screen; the explanation cases open a web page
     * built from fields of riskResult.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Logged out: opens RiskActivity with a fresh result carrying gender, age, height
                // and weight from RiskStore, if stored. Logged in: fetches the pre-filled data
                // from the server through fetchCallback.
                case R.id.ll_re_evaluation:
                    ActionTracker.logClick("page_fxpg_fxpgdyt", "button_cxpg", statParams);
                    StatService.trackCustomKVEvent(this, "JkyServiceReEvaluation", null);
                    if (!UserManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(this, RiskActivity.class);

                        final Bundle bundle = new Bundle();

                        Risk2Result risk2Result = new Risk2Result();

                        RiskStore riskStore = new RiskStore();
                        if (riskStore.getRisk() != null) {

                            Risk2Object risk2Object = riskStore.getRisk();

                            //load pre data
                            risk2Result.gender = risk2Object.gender;
                            risk2Result.age = risk2Object.age;
                            risk2Result.height = risk2Object.height;
                            risk2Result.weight = risk2Object.weight;
                        }

                        bundle.putSerializable("risk2Init", risk2Result);

                        intent.putExtras(bundle);

                        startActivity(intent);
                    } else {
                        AssessmentApi.getInstance().getPreData(fetchCallback);
                    }
                    break;
                // Starts a re-evaluation for the family member and closes this screen only when it
                // came from the question flow for a family uid.
                case R.id.ll_re_evaluation_family:

                    StatService.trackCustomKVEvent(this, "JkyServiceReEvaluation", null);

                    Intent intent = new Intent(this, RiskActivity.class);
                    intent.putExtra("MEASURE_FAMILY_UID", getIntent().getStringExtra("MEASURE_FAMILY_UID"));
                    startActivity(intent);

                    if (!TextUtils.isEmpty(getIntent().getStringExtra("MEASURE_FAMILY_UID"))
                            && getIntent().getBooleanExtra("FROM_QUESTION", false)) {
                        finish();
                    }
                    break;
                // Hides the tips banner for as long as this header view lives; a new header
                // inflated by initHeaderView finds it in its layout state.
                case R.id.img_tips://点击tips中的关闭按钮
                    tipsLayout.setVisibility(View.GONE);
                    break;
                case R.id.ll_monitor:
                    ActionTracker.logClick("page_fxpg_fxpgdyt", "button_tzcl", statParams);
                    StatService.trackCustomKVEvent(this, "JkyServiceSignDetectionEntryButton", null);
                    startActivity(new Intent(this, MeasureHomeActivity.class));
                    break;
                // Opens the age explanation page with riskResult.age in the query.
                case R.id.rl_age:
                    StatService.trackCustomKVEvent(this, "JkyServiceIntroductionToTheEntranceOfAge", null);
                    openActivity(new Intent(this, WebViewActivity.class).putExtra("url", "https://h5.healthapp.example/app-h5/assess/age?data=" + riskResult.age), true);
                    break;
                // Opens the blood-pressure page with riskResult.pressure in the query.
                case R.id.rl_isHypertension:
                    StatService.trackCustomKVEvent(this, "JkyServiceIntroductionToTheEntranceOfBloodPressure", null);
                    openActivity(new Intent(this, WebViewActivity.class).putExtra("url", "https://h5.healthapp.example/app-h5/assess/bloodPressure?data=" + riskResult.pressure), true);
                    break;
                // Height is treated as centimetres: 170 cm and 65 kg give 28900 / 10000 = 2.89 and
                // 65 / 2.89 = 22.4913…, which DOWN rounding formats as "22.49". If either value
                // fails to parse, bmi stays "" and the page opens with no value.
                case R.id.rl_isOverWeight:
                    StatService.trackCustomKVEvent(this, "JkyServiceIntroductionToTheEntranceOfBMI", null);
                    String bmi = "";
                    try {
                        DecimalFormat df = new DecimalFormat("###.00");
                        Double height = Double.parseDouble(riskResult.height);
                        Double weight = Double.parseDouble(riskResult.weight);

                        Double heightSquared = (height * height) / 10000;

                        df.setRoundingMode(RoundingMode.DOWN);
                        bmi = df.format(weight / heightSquared);

                    } catch (Exception e) {
                    }

                    openActivity(new Intent(this, WebViewActivity.class).putExtra("url", "https://h5.healthapp.example/app-h5/assess/bmi?data=" + bmi), true);
                    break;
                // These pages open without data, except the family-history and exercise ones,
                // which pass the matching result field.
                case R.id.rl_isFat:
                    StatService.trackCustomKVEvent(this, "JkyServiceIntroductionToTheEntranceOfNeutralObesity", null);
                    openActivity(new Intent(this, WebViewActivity.class).putExtra("url", "https://h5.healthapp.example/app-h5/assess/metabolicSyndrome"), true);
                    break;
                case R.id.rl_hasFamilyHistory:
                    StatService.trackCustomKVEvent(this, "JkyServiceIntroductionToTheEntranceOfFamilyHistory", null);
                    openActivity(new Intent(this, WebViewActivity.class).putExtra("url", "https://h5.healthapp.example/app-h5/assess/familyHistory?data=" + riskResult.familyHistory), true);
                    break;
                case R.id.rl_needAmendLife:
                    StatService.trackCustomKVEvent(this, "JkyServiceIntroductionToTheEntranceOfHealthyDiet", null);
                    openActivity(new Intent(this, WebViewActivity.class).putExtra("url", "https://h5.healthapp.example/app-h5/assess/healthyDiet"), true);
                    break;
                case R.id.rl_needMovement:
                    StatService.trackCustomKVEvent(this, "JkyServiceIntroductionToTheEntranceOfLackOfExercise", null);
                    openActivity(new Intent(this, WebViewActivity.class).putExtra("url", "https://h5.healthapp.example/app-h5/assess/lackOfExercise?sport=" + riskResult.sport), true);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs the back action with the last state collected in statParams.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActionTracker.logClick("page_fxpg_fxpgdyt", "button_fh", this.statParams);
    }

    /**
     * setIntent comes first so getIntent reads the new extras; the header is re-inflated before
     * loadResultData, whose setHeaderData writes into it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initHeaderView();
        loadResultData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取基础评估信息
     */
    RequestCallback<Risk2Result> fetchCallback = new RequestCallback<Risk2Result>() {

        // Shows a loading dialog while the re-evaluation pre-data is fetched; onFinish dismisses
        // it.
        @Override
        public void onStart() {
            super.onStart();
            UiUtils.showLoadingDialog(RiskResultActivity.this, "加载中");
        }

        // Starts RiskActivity with the fetched data as "risk2Init"; a null body shows a toast and
        // opens nothing.
        @Override
        public void onSuccess(Risk2Result data) {
            super.onSuccess(data);
            if (data != null) {

                Intent intent = new Intent(RiskResultActivity.this, RiskActivity.class);
                startActivity(intent.putExtra("risk2Init", data));

            } else {
                UiUtils.showToast(RiskResultActivity.this, "基础数据获取失败");
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            UiUtils.dismissLoadingDialog(RiskResultActivity.this);
        }
    };

    // 疑似风险且疑似患病
    private TextView resultMixtureText;
    // 疑似患病
    private TextView resultDiseaseText;

    /**
     * Reads riskResult.risk as comma-separated "code-level" items, or "0" for none; e.g. "1-2,3-3"
     * puts "1" in riskCodes and "3" in diseaseCodes, so the combined layout shows the risk row for
     * code 1 and the disease row for code 3. It then fills the cause and improvement sections.
     */
    public void setHeaderData(View view) {

        // A null or empty time leaves all four time texts hidden with no text set.
        if (riskResult.lastAssessTime == null || riskResult.lastAssessTime.equals("")) {
            beforeTimeOkText.setVisibility(View.GONE);
            beforeTimeMixtureText.setVisibility(View.GONE);
            beforeTimeDiseaseText.setVisibility(View.GONE);
            beforeTimeRiskText.setVisibility(View.GONE);
        } else {
            beforeTimeOkText.setVisibility(View.GONE);
            beforeTimeMixtureText.setVisibility(View.GONE);
            beforeTimeDiseaseText.setVisibility(View.GONE);
            beforeTimeRiskText.setVisibility(View.GONE);

            beforeTimeOkText.setText("上次评估时间：" + riskResult.lastAssessTime);
            beforeTimeMixtureText.setText("上次评估时间：" + riskResult.lastAssessTime);
            beforeTimeDiseaseText.setText("上次评估时间：" + riskResult.lastAssessTime);
            beforeTimeRiskText.setText("上次评估时间：" + riskResult.lastAssessTime);
        }
        // Cleared so a redraw, e.g. after loadRiskResult, does not keep codes from the previous
        // result.
        riskCodes.clear();
        diseaseCodes.clear();

        //问题风险-有，每项格式为“编号-等级”
        if (!"0".equals(riskResult.risk)) {
            tipsLayout.setVisibility(View.VISIBLE);
            // Each item needs a "-" followed by a level; levels other than "2" and "3" are
            // ignored.
            String[] risk = riskResult.risk.split(",");

            for (String s : risk) {
                String[] s2 = s.split("-");
                if (s2[1].equals("2")) {
                    riskCodes.add(s2[0]);
                } else if (s2[1].equals("3")) {
                    diseaseCodes.add(s2[0]);
                }
            }
        } else {
            tipsLayout.setVisibility(View.GONE);

            // No risk is recorded as state "000" and logged at once.
            statParams.put("state", "000");
            ActionTracker.logClick("page_fxpg_fxpgdyt", statParams);

            //问题无任何风险-无
            String riskOKStr = "风险趋向于“0”, 属于正常人群";
            setPrefixedText(isSelf, resultOkText, riskOKStr);

            resultOkLayout.setVisibility(View.VISIBLE);
            resultNoLayout.setVisibility(View.GONE);
            resultDiseaseLayout.setVisibility(View.GONE);
            resultMixtureLayout.setVisibility(View.GONE);

        }

        // In the no-risk case riskCodes is empty, so this returns without logging again.
        recordRiskState(riskCodes);

        // Exactly one of the four result layouts is made visible by the branches below; if the
        // risk string has items but none at level 2 or 3, no branch runs and the layouts keep
        // their earlier visibility.
        if ((riskCodes.size() > 0) && (diseaseCodes.size() > 0)) {//疑似风险且疑似患病
            resultOkLayout.setVisibility(View.GONE);
            resultNoLayout.setVisibility(View.GONE);
            resultDiseaseLayout.setVisibility(View.GONE);
            resultMixtureLayout.setVisibility(View.VISIBLE);

            String riskAndDiseaseStr = "疑似";
            setPrefixedText(isSelf, resultMixtureText, riskAndDiseaseStr);

            // Looked up in the passed header, which initHeaderView may have replaced since the
            // last draw.
            mixtureRiskTnbLayout = (LinearLayout) view.findViewById(R.id.ll_mixture_risk_tnb);
            mixtureRiskGxyLayout = (LinearLayout) view.findViewById(R.id.ll_mixture_risk_gxy);
            mixtureRiskNzzLayout = (LinearLayout) view.findViewById(R.id.ll_mixture_risk_nzz);
            mixtureDiseaseTnbLayout = (LinearLayout) view.findViewById(R.id.ll_mixture_disease_tnb);
            mixtureDiseaseGxyLayout = (LinearLayout) view.findViewById(R.id.ll_mixture_disease_gxy);
            mixtureDiseaseNzzLayout = (LinearLayout) view.findViewById(R.id.ll_mixture_disease_nzz);

            // All rows are hidden first, then only those whose code is in the lists are shown.
            mixtureRiskTnbLayout.setVisibility(View.GONE);
            mixtureRiskGxyLayout.setVisibility(View.GONE);
            mixtureRiskNzzLayout.setVisibility(View.GONE);
            mixtureDiseaseTnbLayout.setVisibility(View.GONE);
            mixtureDiseaseGxyLayout.setVisibility(View.GONE);
            mixtureDiseaseNzzLayout.setVisibility(View.GONE);

            //二级风险
            for (String string : riskCodes) {
                if ("1".equals(string)) {
                    mixtureRiskTnbLayout.setVisibility(View.VISIBLE);
                } else if ("2".equals(string)) {
                    mixtureRiskGxyLayout.setVisibility(View.VISIBLE);
                } else if ("3".equals(string)) {
                    mixtureRiskNzzLayout.setVisibility(View.VISIBLE);
                }
            }
            //三级风险
            for (String string : diseaseCodes) {
                if ("1".equals(string)) {
                    mixtureDiseaseTnbLayout.setVisibility(View.VISIBLE);
                } else if ("2".equals(string)) {
                    mixtureDiseaseGxyLayout.setVisibility(View.VISIBLE);
                } else if ("3".equals(string)) {
                    mixtureDiseaseNzzLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (riskCodes.size() == 0 && diseaseCodes.size() > 0) { //仅疑似患病
            // Disease-only case: no level-2 items and at least one level-3 item.
            resultOkLayout.setVisibility(View.GONE);
            resultNoLayout.setVisibility(View.GONE);
            resultDiseaseLayout.setVisibility(View.VISIBLE);
            resultMixtureLayout.setVisibility(View.GONE);
            String diseaseStr = "疑似";
            setPrefixedText(isSelf, resultDiseaseText, diseaseStr);


            diseaseTnbLayout = (LinearLayout) view.findViewById(R.id.ll_disease_tnb);
            diseaseGxyLayout = (LinearLayout) view.findViewById(R.id.ll_disease_gxy);
            diseaseNzzLayout = (LinearLayout) view.findViewById(R.id.ll_disease_nzz);
            diseaseTnbLayout.setVisibility(View.GONE);
            diseaseGxyLayout.setVisibility(View.GONE);
            diseaseNzzLayout.setVisibility(View.GONE);
            //三级风险
            for (String string : diseaseCodes) {
                if ("1".equals(string)) {
                    diseaseTnbLayout.setVisibility(View.VISIBLE);
                } else if ("2".equals(string)) {
                    diseaseGxyLayout.setVisibility(View.VISIBLE);
                } else if ("3".equals(string)) {
                    diseaseNzzLayout.setVisibility(View.VISIBLE);
                }
            }

        } else if (riskCodes.size() > 0 && diseaseCodes.size() == 0) {//疑似发生以下风险人群
            // Risk-only case: level-2 items with no level-3 items.
            resultOkLayout.setVisibility(View.GONE);
            resultNoLayout.setVisibility(View.VISIBLE);
            resultDiseaseLayout.setVisibility(View.GONE);
            resultMixtureLayout.setVisibility(View.GONE);
            String riskStr = "疑似以下风险人群";
            setPrefixedText(isSelf, riskText, riskStr);

            riskTnbLayout = (LinearLayout) view.findViewById(R.id.ll_risk_tnb);
            riskGxyLayout = (LinearLayout) view.findViewById(R.id.ll_risk_gxy);
            riskNzzLayout = (LinearLayout) view.findViewById(R.id.ll_risk_nzz);
            riskTnbLayout.setVisibility(View.GONE);
            riskGxyLayout.setVisibility(View.GONE);
            riskNzzLayout.setVisibility(View.GONE);
            //二级风险
            for (String string : riskCodes) {
                if ("1".equals(string)) {
                    riskTnbLayout.setVisibility(View.VISIBLE);
                } else if ("2".equals(string)) {
                    riskGxyLayout.setVisibility(View.VISIBLE);
                } else if ("3".equals(string)) {
                    riskNzzLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Looked up on every call, as the header may be a new view.
        riskCountText = (TextView) view.findViewById(R.id.txt_risk_mount);
        importCountText = (TextView) view.findViewById(R.id.txt_import_mount);
        causeLayout = (LinearLayout) view.findViewById(R.id.ll_risk_cause);
        improveLayout = (LinearLayout) view.findViewById(R.id.ll_risk_improve);

        hypertensionLayout = (RelativeLayout) view.findViewById(R.id.rl_isHypertension);
        overWeightLayout = (RelativeLayout) view.findViewById(R.id.rl_isOverWeight);
        fatLayout = (RelativeLayout) view.findViewById(R.id.rl_isFat);
        familyHistoryLayout = (RelativeLayout) view.findViewById(R.id.rl_hasFamilyHistory);
        ageLayout = (RelativeLayout) view.findViewById(R.id.rl_age);
        amendLifeLayout = (RelativeLayout) view.findViewById(R.id.rl_needAmendLife);
        movementLayout = (RelativeLayout) view.findViewById(R.id.rl_needMovement);

        // Reset so counts from an earlier draw are not added to.
        abnormalCount = 0;
        improveCount = 0;

        // The cause section shows when any flag is not exactly "false" (a null flag also opens it)
        // or age is at least 40, but a row only appears for a flag equal to "true"; e.g.
        // isHypertension null and age "45" gives a section with only the age row and abnormalCount
        // 1.
        if (!"false".equals(riskResult.isHypertension)
                || !"false".equals(riskResult.isOverWeight)
                || !"false".equals(riskResult.isFat)
                || !"false".equals(riskResult.hasFamilyHistory)
                || (riskResult.age != null && Integer.parseInt(riskResult.age) >= 40)) {

            causeLayout.setVisibility(View.VISIBLE);

            hypertensionLayout.setVisibility(View.GONE);
            overWeightLayout.setVisibility(View.GONE);
            fatLayout.setVisibility(View.GONE);
            familyHistoryLayout.setVisibility(View.GONE);
            ageLayout.setVisibility(View.GONE);

            // Each row shown also counts one abnormal item and is bound to onClick, which opens
            // its explanation page.
            if ("true".equals(riskResult.isHypertension)) {
                abnormalCount++;
                hypertensionLayout.setVisibility(View.VISIBLE);
                hypertensionLayout.setOnClickListener(this);
            }
            if ("true".equals(riskResult.isOverWeight)) {
                abnormalCount++;
                overWeightLayout.setVisibility(View.VISIBLE);
                overWeightLayout.setOnClickListener(this);
            }
            if ("true".equals(riskResult.isFat)) {
                abnormalCount++;
                fatLayout.setVisibility(View.VISIBLE);
                fatLayout.setOnClickListener(this);
            }
            if ("true".equals(riskResult.hasFamilyHistory)) {
                abnormalCount++;
                familyHistoryLayout.setVisibility(View.VISIBLE);
                familyHistoryLayout.setOnClickListener(this);
            }
            // The age text is parsed as an integer; ages from 40 up count as a cause.
            if (riskResult.age != null && Integer.parseInt(riskResult.age) >= 40) {
                abnormalCount++;
                ageLayout.setVisibility(View.VISIBLE);
                ageLayout.setOnClickListener(this);
            }
        } else {
            causeLayout.setVisibility(View.GONE);
        }

        // Same rule as the cause section: shown unless both flags equal "false", with a row and a
        // count only for each flag equal to "true".
        if (!"false".equals(riskResult.needAmendLife)
                || !"false".equals(riskResult.needMovement)) {

            improveLayout.setVisibility(View.VISIBLE);

            amendLifeLayout.setVisibility(View.GONE);
            movementLayout.setVisibility(View.GONE);

            if ("true".equals(riskResult.needAmendLife)) {
                improveCount++;
                amendLifeLayout.setVisibility(View.VISIBLE);
                amendLifeLayout.setOnClickListener(this);
            }
            if ("true".equals(riskResult.needMovement)) {
                improveCount++;
                movementLayout.setVisibility(View.VISIBLE);
                movementLayout.setOnClickListener(this);
            }
        } else {
            improveLayout.setVisibility(View.GONE);
        }
        // E.g. two cause rows and one improvement row give "2项异常指标" and "1项有待改进的生活方式".
        riskCountText.setText(abnormalCount + "项异常指标");
        importCountText.setText(improveCount + "项有待改进的生活方式");
    }
}
