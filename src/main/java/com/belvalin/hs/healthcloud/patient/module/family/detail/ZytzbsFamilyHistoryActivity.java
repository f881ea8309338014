/*
 * Shows a family member's traditional Chinese medicine constitution result together with a paged
 * list of earlier results. The member is given by MEASURE_FAMILY_UID, and the intent may also
 * carry an answer and a result id. initView wires the views and the pull-to-refresh. initData
 * reads the extras and uses views found there, so it depends on initView having run first. Every
 * onResume calls loadPhysique. A non-empty reply fills the summary text and reloads the first
 * history page, while an empty reply swaps in a prompt to take the questionnaire. zytzbsId is
 * shared: it comes from the intent, is replaced by the first row of each non-empty page, and is
 * then sent by the next loadPhysique and by the summary click.
 */
package com.belvalin.hs.healthcloud.patient.module.family.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.PatientApi;
import com.belvalin.hs.healthcloud.patient.entity.ZytzbsHistoryEntity;
import com.belvalin.hs.healthcloud.patient.module.service.zytzbs.ZytzbsActivity;
import com.belvalin.hs.healthcloud.patient.module.service.zytzbs.ZytzbsjgActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 体质报告历史结果 可以加载成员的 结果
 */
public class ZytzbsFamilyHistoryActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshView refreshView;

    private BaseRecyclerView recyclerView;

    private TextView physicalText;

    private LinearLayout redoneLayout;

    public ZytzbsHistoryAdapter adapter;

    public List<ZytzbsHistoryEntity.Detail> detailList = new ArrayList<>();

    private HashMap<String, String> extraParams;

    private boolean hasMore;

    private String familyUid;

    private String zytzbsId;

    private String answer;

    //加载历史记录, type: 0 首次加载, 1 下拉刷新, 2 加载更多
    private void loadData(final int type) {
        if (type == 1 || type == 0) {
            extraParams = null;
        } else if (!hasMore) {
            refreshView.setLoadMoreEnable(hasMore);
            return;
        }

        PatientApi.getInstance().loadZytzbsHistory(familyUid, extraParams, new ResponseCallback<ZytzbsHistoryEntity>(refreshView, type) {
            @Override
            public void onSuccess(ZytzbsHistoryEntity entity) {
                super.onSuccess(entity);
                if (entity == null || entity.getList() == null) {
                    return;
                }
                showEmpty(entity.getList().isEmpty());
                // Each non-empty page received, load-more pages included, overwrites zytzbsId with
                // that page's first row.
                if (!entity.getList().isEmpty()) {
                    zytzbsId = entity.getList().get(0).id;
                }
                hasMore = entity.more;
                extraParams = entity.more_params;
                if (type != 2) {
                    detailList.clear();
                }
                detailList.addAll(entity.getList());
                updateAdapter(type, entity.getList().size());

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (type == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Any retry restarts from the first page.
                loadData(0);
            }
        });
    }

    /**
     * The adapter is created on the first successful page, not in initView. A load-more inserts
     * only the new range: 15 shown plus 5 new gives a list of 20 and an insert of 5 at position
     * 15.
     */
    private void updateAdapter(int type, int itemCount) {
        if (adapter == null) {
            adapter = new ZytzbsHistoryAdapter(this, detailList);
            recyclerView.setAdapter(adapter);
        } else if (type != 2) {
            adapter.setData(detailList);
        } else {
            adapter.notifyItemRangeInserted(detailList.size() - itemCount, itemCount);
        }
        refreshView.setLoadMoreEnable(hasMore);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_tizhi:
                // Opens the detail screen for the id currently held in zytzbsId, which is null if
                // neither the intent nor any loaded page supplied one.
                startActivity(new Intent(this, ZytzbsjgActivity.class).putExtra("id", zytzbsId).putExtra("FROME_FAMILY", true));
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_redone:
                startActivity(new Intent(this, ZytzbsActivity.class).putExtra("MEASURE_FAMILY_UID", familyUid));
                break;
        }
    }

    @Override
    protected boolean isGestureRequired() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_zytzbs_family_history);
        titleBar.setTitle("中医体质辨识");
        physicalText = (TextView) findViewById(R.id.txt_tizhi);
        redoneLayout = (LinearLayout) findViewById(R.id.ll_redone);
        physicalText.setOnClickListener(this);
        redoneLayout.setOnClickListener(this);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycle_view);
        // Load-more stays off until a page reports more results through updateAdapter.
        refreshView.setLoadMoreEnable(false);
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The clicked position indexes detailList directly, since this list has no header
                // view.
                startActivity(new Intent(ZytzbsFamilyHistoryActivity.this, ZytzbsjgActivity.class).putExtra("id", detailList.get(position).id).putExtra("FROME_FAMILY", true));
            }
        });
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the summary and the first history page are
        // refetched after, for example, a retaken questionnaire.
        loadPhysique();
    }

    //加载体质信息
    private void loadPhysique() {
        // The history list is loaded only after this request returns a non-empty result, so a
        // member with no result never triggers loadData.
        PatientApi.getInstance().loadPhysique(familyUid, answer, zytzbsId, new ResponseCallback<ZytzbsHistoryEntity.Detail>(this) {
            @Override
            public void onSuccess(List<ZytzbsHistoryEntity.Detail> list) {
                super.onSuccess(list);
                if (list != null && list.size() > 0) {
                    physicalText.setText(list.get(0).physical);
                    loadData(0);
                } else {
                    View view = LayoutInflater.from(ZytzbsFamilyHistoryActivity.this).inflate(R.layout.item_tizhiresult, null);
                    Button button = (Button) view.findViewById(R.id.btn_test);
                    showEmptyView(true, view);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes this screen before opening the questionnaire for the same
                            // member, so back navigation skips the empty result page.
                            finish();
                            startActivity(new Intent(ZytzbsFamilyHistoryActivity.this, ZytzbsActivity.class).putExtra("MEASURE_FAMILY_UID", familyUid));
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        familyUid = getIntent().getStringExtra("MEASURE_FAMILY_UID");
        answer = getIntent().getStringExtra("ZYTZBS_ANSWER");
        zytzbsId = getIntent().getStringExtra("ZYTZBS_ID");
        // Registered members get no redo button. Otherwise the button is shown and the list gets
        // 70dp of bottom padding so it is not covered.
        if (!getIntent().getBooleanExtra("IS_REGISTER", false)) {
            redoneLayout.setVisibility(View.VISIBLE);
            refreshView.setPadding(0, 0, 0, UiUtils.dpToPx(70));
        }
    }
}
