/*
 * Shows one history tab; the "tabs_position" argument picks the visible header section and the
 * measure code sent to loadRecentHistory. loadData fetches the first page on initial load and on
 * pull to refresh, and the next page on load more. more_params from the last response serves as
 * the paging cursor, and its more flag decides whether another page may be loaded. Results go into
 * entities, a list shared with the adapter, and refreshList then tells the adapter what changed.
 * Any MeasureEvent posted on the default EventBus while the fragment is registered reloads from
 * the first page.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.DetectionUploader;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHistoryEntity;
import com.belvalin.hs.healthcloud.patient.entity.event.MeasureEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate. It chooses the header section and measureCode and is
     * passed to the adapter as typeCode.
     */
    private int tabPosition;
    private BaseRecyclerView recyclerView;
    public HistoryAdapter adapter;
    /**
     * Code sent with the request, set by initHeader; stays 0 for positions outside 0 to 4.
     */
    private int measureCode = 0;
    private PullToRefreshView refreshView;
    /**
     * Paging parameters from the last response; null asks for the first page.
     */
    private HashMap<String, String> moreParams;
    /**
     * Whether the last response reported more data; gates load more.
     */
    private boolean hasMore;

    /**
     * The same list instance is handed to the adapter, so for load more, appending here and
     * notifying the adapter is enough.
     */
    public List<MeasureHistoryEntity.HistoryEntity> entities = new ArrayList<>();

    // type: 0 = initial load, 1 = pull to refresh, 2 = load more
    private void refreshList(int type, int increase) {
        // The first call creates and attaches the adapter; later initial loads and refreshes hand
        // it entities again.
        if (adapter == null) {
            adapter = new HistoryAdapter(activity, entities, tabPosition, false, false, "");
            recyclerView.setAdapter(adapter);
        } else if (type != 2) {
            adapter.setData(entities);
        } else {
            // The new page sits at the end of the list. Example: 20 entities after appending 10
            // gives notifyItemRangeInserted(10, 10).
            adapter.notifyItemRangeInserted(entities.size() - increase, increase);
        }
        // The footer stays enabled only while the server reports more pages.
        refreshView.setLoadMoreEnable(hasMore);
    }

    public static HistoryFragment newInstance(int tabPosition) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("tabs_position", tabPosition);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadData(final int type) {
        // Load more returns at once when no page is left. Initial load and refresh clear the
        // cursor so the request starts from the first page.
        if (type != 1 && type != 0) {
            if (!hasMore) {
                refreshView.setLoadMoreEnable(hasMore);
                return;
            }
        } else {
            moreParams = null;
        }
        DetectionUploader.getInstance().loadRecentHistory(UserManager.getInstance().getCurrentUser().uid,
                measureCode, moreParams, new ResponseCallback<MeasureHistoryEntity>(refreshView, type) {
            @Override
            public void onSuccess(MeasureHistoryEntity measureHistoryEntity) {
                super.onSuccess(measureHistoryEntity);

                // The empty state is updated only when a list is present.
                if (measureHistoryEntity != null && measureHistoryEntity.getList() != null) {
                    showEmpty(measureHistoryEntity.getList().isEmpty());
                }
                if (measureHistoryEntity == null) {
                    return;
                }
                hasMore = measureHistoryEntity.more;
                moreParams = measureHistoryEntity.more_params;
                // Initial load and refresh replace the list; load more appends to it.
                if (type != 2) {
                    entities.clear();
                }
                if (measureHistoryEntity.getList() != null) {
                    entities.addAll(measureHistoryEntity.getList());
                }
                refreshList(type, measureHistoryEntity.getList() == null ? 0 : measureHistoryEntity.getList().size());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the footer or header loading state, whichever matches the request type.
                if (type == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
            }

            @Override
            public void onReload() {
                super.onReload();
                // A retry restarts as an initial load.
                loadData(0);
            }
        });
    }

    /**
     * Inflated in onCreateView and attached to the list in initViews.
     */
    private View headerView;

    private void initHeader() {
        LinearLayout glyLayout = (LinearLayout) headerView.findViewById(R.id.include_gly);
        LinearLayout bpLayout = (LinearLayout) headerView.findViewById(R.id.include_bp);
        LinearLayout boLayout = (LinearLayout) headerView.findViewById(R.id.include_bo);
        LinearLayout bmiLayout = (LinearLayout) headerView.findViewById(R.id.include_bmi);
        LinearLayout whrLayout = (LinearLayout) headerView.findViewById(R.id.include_whr);
        // Positions 0 to 4 follow the tab order: blood sugar, blood pressure, blood oxygen, BMI,
        // waist-hip ratio. initHeader runs in both onCreateView and initViews on the same header
        // view and sets the same values each time.
        switch (tabPosition) {
            case 0:
                glyLayout.setVisibility(View.VISIBLE);
                measureCode = 3;
                break;
            case 1:
                bpLayout.setVisibility(View.VISIBLE);
                measureCode = 2;
                break;
            case 2:
                boLayout.setVisibility(View.VISIBLE);
                measureCode = 1;
                break;
            case 3:
                bmiLayout.setVisibility(View.VISIBLE);
                measureCode = 0;
                break;
            case 4:
                whrLayout.setVisibility(View.VISIBLE);
                measureCode = 5;
                break;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The header must exist before initHeader looks up its sections.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_history_head, null);
        initHeader();
        return inflater.inflate(R.layout.fragment_measure_history, null, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Attaches an empty adapter before the request returns; this needs recyclerView and
        // refreshView already set by initViews.
        refreshList(0, 0);
        loadData(0);
    }

    @Override
    protected void initViews() {
        initHeader();
        refreshView = (PullToRefreshView) findView(R.id.refresh_view);
        recyclerView = (BaseRecyclerView) findView(R.id.recycle_view);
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


        this.recyclerView.setHeaderView(headerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("tabs_position");
        }
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole lifetime.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this public onEvent method for each posted MeasureEvent, and the list reloads
     * as on a pull to refresh.
     */
    public void onEvent(MeasureEvent e) {
        loadData(1);
    }
}
