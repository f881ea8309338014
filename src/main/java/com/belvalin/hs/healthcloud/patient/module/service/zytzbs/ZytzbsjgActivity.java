/*
 * Shows the result screen for a ZytzbsEntity lookup: onResume reads the answer, id and family uid
 * from the launching Intent and calls loadData, which clears the shared resultList, asks
 * PatientApi for results and, on success, fills the list and the ZytzbsResultAdapter. Each outcome
 * is logged as a page event with a state value: 1 when results arrive, 2 for a null or empty list
 * and 99 on failure. An empty result swaps the content for a prompt whose button starts
 * ZytzbsActivity and finishes this screen, as the retest button does. A FROME_FAMILY launch hides
 * the history action and the button bar, both at setup and again after each load.
 */
package com.belvalin.hs.healthcloud.patient.module.service.zytzbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.PatientApi;
import com.belvalin.hs.healthcloud.patient.entity.ZytzbsEntity;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyMemberUpdateEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZytzbsjgActivity extends BaseActivity {
    private ListView listView;
    private ZytzbsResultAdapter adapter;
    /**
     * The adapter reads this same list object, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<ZytzbsEntity> resultList = new ArrayList<>();
    private RelativeLayout tipsLayout;
    private LinearLayout buttonLayout;
    private LinearLayout detailLayout;
    private TextView retestButton;
    private String answer;
    private String recordId;
    private View historyView;
    private String familyUid;

    /**
     * A single "state" key is overwritten for each outcome before logging, and initData empties
     * the map.
     */
    private Map<String,String> stateParams=new HashMap<>();

    private void loadData(final int loadType) {
        // Clearing and notifying before the request stops the ListView from showing stale rows
        // while it waits, and keeps addAll in onSuccess from appending to earlier results.
        if (resultList != null && resultList.size() > 0) {
            resultList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        PatientApi.getInstance().getZytzbsList(familyUid, answer,recordId, new ResponseCallback<ZytzbsEntity>(this, loadType) {
            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                stateParams.put("state","99");
                ActionTracker.logPage("page_zytzbs_tzbsjg",stateParams);
            }

            @Override
            public void onSuccess(List<ZytzbsEntity> list) {
                super.onSuccess(list);
                if (list != null && list.size() > 0) {
                    resultList.addAll(list);
                    stateParams.put("state","1");
                    ActionTracker.logPage("page_zytzbs_tzbsjg",stateParams);
                    // A FamilyMemberUpdateEvent is posted on the default EventBus only when the
                    // family uid extra is non-empty.
                    if(!TextUtils.isEmpty(getIntent().getStringExtra("MEASURE_FAMILY_UID"))){
                        EventBus.getDefault().post(new FamilyMemberUpdateEvent(getIntent().getStringExtra("MEASURE_FAMILY_UID")));
                    }
                    historyView.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty result and bound to
                    // resultList; later loads only notify, because the list object is shared.
                    if (adapter == null) {
                        adapter = new ZytzbsResultAdapter(ZytzbsjgActivity.this, resultList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // No result yet: replace the content with a prompt to take the test
                    stateParams.put("state","2");
                    ActionTracker.logPage("page_zytzbs_tzbsjg",stateParams);
                    tipsLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    historyView.setVisibility(View.GONE);
                    View view = LayoutInflater.from(ZytzbsjgActivity.this).inflate(R.layout.item_tizhiresult, null);
                    Button button = (Button) view.findViewById(R.id.btn_test);
                    showEmptyView(true, view);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Forwards the same family uid extra to ZytzbsActivity and finishes
                            // this screen, which matches the retest button in initViews.
                            startActivity(new Intent(ZytzbsjgActivity.this, ZytzbsActivity.class).putExtra("MEASURE_FAMILY_UID",getIntent().getStringExtra("MEASURE_FAMILY_UID")));
                            finish();
                        }
                    });
                }
                // This check must come after both branches above, because the success branch has
                // just made historyView and buttonLayout visible again.
                if(getIntent().getBooleanExtra("FROME_FAMILY",false)){
                    historyView.setVisibility(View.GONE);
                    // setPadding and setMargins both take raw pixels, so the bottom spacing is 10
                    // px whatever the screen density.
                    detailLayout.setPadding(0,0,0,10);
                    adjustDetailMargin();
                    buttonLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReload() {
                super.onReload();
                // A reload always restarts with load type 1, whatever type the failed call
                // was given.
                loadData(1);
            }
        });
    }

    private void adjustDetailMargin() {
        // The cast requires the parent of detailLayout to be a RelativeLayout; any other parent
        // would throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) detailLayout.getLayoutParams();
        layoutParams.setMargins( 0,0,0,10);
        detailLayout.setLayoutParams(layoutParams);
    }

    private void openHistory() {
        startActivity(new Intent(this,ZytzbsHistoryActivity.class));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        stateParams.clear();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_zytzbsjg);
        titleBar.setTitle("体质辨识结果");
        // addAction returns the action's view, which is kept so that load results and the family
        // check can show or hide it.
        historyView = titleBar.addAction(new TitleBar.TitleBarAction2("历史") {
            @Override
            public void onAction(View view) {
                StatService.trackCustomKVEvent(ZytzbsjgActivity.this, "JkyServiceHistory", null);
                openHistory();
            }
        }) ;
        listView = (ListView) findViewById(R.id.lv_zytzbsjg);
        tipsLayout = (RelativeLayout) findViewById(R.id.rl_tips);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
        detailLayout= (LinearLayout) findViewById(R.id.ll_detail);
        retestButton = (TextView) findViewById(R.id.btn_test);
        // Logs a stat event, then starts a new test for the same family uid and finishes this
        // screen, so this screen is not left on the back stack.
        retestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.trackCustomKVEvent(ZytzbsjgActivity.this, "JkyServiceRetest", null);
                startActivity(new Intent(ZytzbsjgActivity.this, ZytzbsActivity.class).putExtra("MEASURE_FAMILY_UID",getIntent().getStringExtra("MEASURE_FAMILY_UID")));
                finish();
            }
        });
        // Hides the family-mode controls from the start, before any data has arrived; onSuccess
        // repeats the same steps after each load.
        if(getIntent().getBooleanExtra("FROME_FAMILY",false)){
            historyView.setVisibility(View.GONE);
            detailLayout.setPadding(0,0,0,10);
            adjustDetailMargin();
            buttonLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Extras are re-read and the data reloaded on every resume, so returning to this screen
     * refreshes it. When both "answer" and "id" are null nothing is requested, otherwise a single
     * request carries both extras.
     */
    @Override
    protected void onResume() {
        super.onResume();
        answer = getIntent().getStringExtra("answer");
        recordId=getIntent().getStringExtra("id");
        // The family uid is refreshed together with the query extras so that each reload requests
        // data for the current member.
        familyUid=getIntent().getStringExtra("MEASURE_FAMILY_UID");
        if (answer != null || recordId != null) {
            loadData(1);
        }
    }

}
