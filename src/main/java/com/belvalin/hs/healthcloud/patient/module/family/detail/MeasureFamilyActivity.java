/*
 * Shows the paged measurement history of one family member, identified by the MEASURE_FAMILY_UID
 * intent extra, for a single kind of measurement chosen by TABS_POSITION. Tab 3 is blood sugar,
 * tab 2 is blood pressure and tab 0 is BMI. initView builds the header and the pull-to-refresh
 * wiring and installs an adapter over an empty list. initData then fetches the first page. Every
 * later page goes through loadData, which shares historyList, hasMore and extraParams with
 * updateAdapter. An add button, shown unless IS_REGISTER is true, opens the matching measurement
 * screen for the same member.
 */
package com.belvalin.hs.healthcloud.patient.module.family.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.DetectionUploader;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHistoryEntity;
import com.belvalin.hs.healthcloud.patient.entity.event.MeasureEvent;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bmi.BMIActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bp.BloodPressureActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bs.BloodSugarActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.history.HistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasureFamilyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The value 3 is overwritten in initView by the TABS_POSITION extra, which defaults to 0 (BMI)
     * when absent.
     */
    private int tabPosition = 3;
    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    public HistoryAdapter adapter;
    private boolean hasMore;
    /**
     * Server-provided paging cursor (more_params from the previous page). It is sent back with the
     * next load-more request and is null for a first load or a refresh.
     */
    private HashMap<String, String> extraParams;
    public List<MeasureHistoryEntity.HistoryEntity> historyList = new ArrayList<>();
    private View headView;
    private TextView addButton;

    //type: 0 首次加载, 1 下拉刷新, 2 加载更多
    private void loadData(final int type) {
        if (type == 1 || type == 0) {
            extraParams = null;
        } else if (!hasMore) {
            refreshView.setLoadMoreEnable(hasMore);
            return;
        }

        DetectionUploader.getInstance().loadRecentHistory(getIntent().getStringExtra("MEASURE_FAMILY_UID"), tabPosition, extraParams, new ResponseCallback<MeasureHistoryEntity>(refreshView, type) {
            @Override
            public void onSuccess(MeasureHistoryEntity entity) {
                super.onSuccess(entity);
                // A null entity or list leaves both the list and the adapter untouched; the
                // refresh indicator is still cleared in onFinish.
                if (entity == null || entity.getList() == null) {
                    return;
                }
                showEmpty(entity.getList().isEmpty());
                hasMore = entity.more;
                extraParams = entity.more_params;
                // Only a load-more appends. Types 0 and 1 replace the whole list with the new
                // page.
                if (type != 2) {
                    historyList.clear();
                }
                historyList.addAll(entity.getList());
                updateAdapter(type, entity.getList().size());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops whichever indicator started the request: the footer for a load-more, the
                // header otherwise.
                if (type == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry always restarts from the first page, whatever type failed.
                loadData(0);
            }
        });
    }

    /**
     * The first call, updateAdapter(0, 0) from initView, creates the adapter over the shared
     * historyList. Later full loads reset it through setData. A load-more only announces the
     * appended range: with 20 rows already shown and 10 arriving, the list holds 30, so it inserts
     * 10 items starting at position 20.
     */
    private void updateAdapter(int type, int itemCount) {
        if (adapter == null) {
            adapter = new HistoryAdapter(this, historyList, getMeasureType(), getIntent().getBooleanExtra("IS_REGISTER", false), true, getIntent().getStringExtra("MEASURE_FAMILY_UID"));
            recyclerView.setAdapter(adapter);
        } else if (type != 2) {
            adapter.setData(historyList);
        } else {
            adapter.notifyItemRangeInserted(historyList.size() - itemCount, itemCount);
        }
        refreshView.setLoadMoreEnable(hasMore);
    }

    /**
     * Relies on addButton having been found first, since each case sets its label; initView keeps
     * that order. Any tab value other than 3, 2 or 0 leaves the title and all three header blocks
     * unchanged.
     */
    private void initHeader() {
        headView = LayoutInflater.from(this).inflate(R.layout.layout_history_head, null);
        LinearLayout sugarLayout = (LinearLayout) headView.findViewById(R.id.include_gly);
        LinearLayout pressureLayout = (LinearLayout) headView.findViewById(R.id.include_bp);
        LinearLayout bmiLayout = (LinearLayout) headView.findViewById(R.id.include_bmi);
        switch (tabPosition) {
            case 3:
                titleBar.setTitle("血糖");
                addButton.setText("添加血糖数据");
                sugarLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleBar.setTitle("血压");
                addButton.setText("添加血压数据");
                pressureLayout.setVisibility(View.VISIBLE);
                break;
            case 0:
                titleBar.setTitle("BMI");
                addButton.setText("添加BMI数据");
                bmiLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Translates the tab position into the adapter's type code: tab 3 gives 0, tab 2 gives 1, and
     * tab 0 gives 3. Any other tab falls back to 0.
     */
    private int getMeasureType() {
        int type = 0;
        switch (tabPosition) {
            case 3:
                type = 0;
                break;
            case 2:
                type = 1;
                break;
            case 0:
                type = 3;
                break;
        }
        return type;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadData(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_family_measure);
        addButton = (TextView) findViewById(R.id.txt_add);
        addButton.setOnClickListener(this);
        tabPosition = getIntent().getIntExtra("TABS_POSITION", 0);
        initHeader();
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycle_view);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadData(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadData(2);
            }
        });
        recyclerView.setHeaderView(headView);
        // When the add button is shown, the list gets a 40dp bottom margin so the button does not
        // cover the last rows.
        if (!getIntent().getBooleanExtra("IS_REGISTER", false)) {
            addButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, UiUtils.dpToPx(40));
            refreshView.setLayoutParams(params);
        }
        updateAdapter(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_add:
                switch (tabPosition) {
                    case 3:
                        // Each measurement screen receives the member uid and the FROME_FAMILY
                        // flag, so the new reading is recorded for that member.
                        startActivity(new Intent(this, BloodSugarActivity.class).putExtra("FROME_FAMILY", true).putExtra("MEASURE_FAMILY_UID", getIntent().getStringExtra("MEASURE_FAMILY_UID")));
                        break;
                    case 2:
                        startActivity(new Intent(this, BloodPressureActivity.class).putExtra("FROME_FAMILY", true).putExtra("MEASURE_FAMILY_UID", getIntent().getStringExtra("MEASURE_FAMILY_UID")));
                        break;
                    case 0:
                        startActivity(new Intent(this, BMIActivity.class).putExtra("FROME_FAMILY", true).putExtra("MEASURE_FAMILY_UID", getIntent().getStringExtra("MEASURE_FAMILY_UID")));
                        break;
                }
                break;
        }

    }

    //收到测量事件后刷新数据
    public void onEvent(MeasureEvent event) {
        loadData(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
