/*
 * Shows the user's payment history as month groups with a sticky month label over a list that
 * supports pull-to-refresh and paged load-more. initViews wires the list and pull container, and
 * both refresh gestures call loadData with an action code. loadData asks VaccineApi for a page,
 * passing moreParams as the paging cursor. The success callback rebuilds or extends payList,
 * merging a page's first group into the last shown group when their months match, and updateList
 * then creates or notifies the adapter. payList, lastEntry, moreParams and hasMore are shared by
 * every callback and must stay in step with one another.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.VaccineApi;
import com.belvalin.hs.healthcloud.patient.entity.MyPayEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPayListActivity extends BaseActivity {
    private BaseRecyclerView recyclerView;
    private PullToRefreshView refreshView;
    private TextView monthLabel;
    /**
     * Paging cursor copied from each response and sent with the next load-more request; it is set
     * to null before an initial load or refresh so those requests go without it.
     */
    private HashMap<String, String> moreParams;
    /**
     * Copied from response.more; when false, a load-more call sends no request and only disables
     * the footer.
     */
    private boolean hasMore;
    /**
     * One entry per month group; the adapter is built on this same list, so it is changed in place
     * and the adapter is then notified.
     */
    public List<MyPayEntity.PayEntity> payList = new ArrayList<>();

    /**
     * The group currently at the end of payList, kept so the next page's first group can be merged
     * into it when the month matches.
     */
    public MyPayEntity.PayEntity lastEntry;

    public MyPayAdapter adapter;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mypay_list);

        titleBar.setTitle("我的支付记录");

        monthLabel = (TextView) findViewById(R.id.txt_top);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycle_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // -1 means no row is laid out, such as when the list is empty, so the label is
                // left alone.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (-1 == firstVisibleItemPosition) {
                    return;
                }
                MyPayEntity.PayEntity entity = payList.get(firstVisibleItemPosition);
                monthLabel.setText(entity.month);

                // the sticky month label is pushed up as the first item scrolls out
                View firstItem = recyclerView.getChildAt(0);
                recyclerView.getChildAt(1);
                int firstBottom = firstItem.getBottom();
                // With a 36dp label, a first row whose bottom is at 20dp moves the label to top
                // -16dp and bottom 20dp, so it slides up with that row; at 36dp or more it sits at
                // 0..36dp.
                if (firstBottom > UiUtils.dpToPx(36)) {
                    monthLabel.setTop(0);
                    monthLabel.setBottom(UiUtils.dpToPx(36));
                } else if (firstBottom <= UiUtils.dpToPx(36)) {
                    monthLabel.setTop(firstBottom - UiUtils.dpToPx(36));
                    monthLabel.setBottom(firstBottom);
                }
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
        refreshView.setOnPullBaseScrollChangedListener(new PullToRefreshView.OnPullBaseScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The label is hidden while the pull container reports a negative vertical offset
                // and shown again at 0 or above; the visibility checks stop it being set again on
                // every scroll event.
                if (t < 0 && monthLabel.getVisibility() == View.VISIBLE) {
                    monthLabel.setVisibility(View.GONE);
                } else if (t >= 0 && monthLabel.getVisibility() == View.GONE) {
                    monthLabel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadData(0);
    }

    // action: 0 initial load, 1 pull down refresh, 2 load more
    private void loadData(final int action) {
        // An initial load or refresh restarts paging; a load-more with nothing left only disables
        // the footer and returns before any request.
        if ((action == 0 || action == 1)) {
            moreParams = null;
        } else if (!hasMore) {
            refreshView.setLoadMoreEnable(hasMore);
            return;
        }
        VaccineApi.getInstance().loadPayHistory(moreParams, new ResponseCallback<MyPayEntity>(refreshView, action) {
            @Override
            public void onSuccess(MyPayEntity response) {
                super.onSuccess(response);
                if (response != null && response.getList() != null) {
                    // An empty result hides the month label and shows the empty view with its
                    // placeholder text.
                    if (response.getList().isEmpty())
                        monthLabel.setVisibility(View.GONE);
                    else
                        monthLabel.setVisibility(View.VISIBLE);

                    showEmptyView(response.getList().isEmpty(), "暂无支付记录");
                }
                // With no response or no list, paging state and payList stay as they were.
                if (response == null || response.getList() == null) {
                    return;
                }
                hasMore = response.more;
                moreParams = response.more_params;
                // Initial load and refresh replace the list; only load-more appends to it.
                if (action != 2) {
                    payList.clear();
                }
                // loadCount is the number of groups appended to payList, not counting a merged one.
                int loadCount = 0;
                if (response != null && response.getList() != null && !response.getList().isEmpty()) {
                    loadCount = response.getList().size();

                    // merge the first loaded month into the last shown one when they match
                    MyPayEntity.PayEntity topEntry = response.getList().get(0);
                    // Example: the last shown group is month M with 3 orders and the next page
                    // holds 4 groups, the first also M with 2 orders; lastEntry ends with 5
                    // orders, that group leaves the page, and loadCount drops from 4 to 3.
                    if (action == 2 && lastEntry != null && topEntry.month.equals(lastEntry.month)) {
                        lastEntry.orders.addAll(topEntry.orders);
                        response.getList().remove(0);
                        loadCount--;
                        if (adapter != null) {
                            // lastEntry is still the last item here because the new page has not
                            // been appended yet.
                            adapter.notifyItemChanged(payList.size() - 1);
                        }
                    }

                    // If the page held only the merged group, lastEntry keeps pointing at the
                    // group it was merged into.
                    if (!response.getList().isEmpty()) {
                        lastEntry = response.getList().get(response.getList().size() - 1);
                    }
                }

                // The merged group was removed from the page above, so it is not added twice.
                payList.addAll(response.getList());

                updateList(action, loadCount);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // After a failed request the month label is hidden.
                monthLabel.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                // Ends the footer animation for load-more and the header animation for initial
                // load and refresh.
                super.onFinish();
                if (action == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry always restarts with an initial load, whichever action failed.
                loadData(0);
            }
        });
    }

    /**
     * The first call builds the adapter on payList; later load-more calls notify only the appended
     * range, e.g. 3 groups added to reach size 10 notifies positions 7 to 9; refreshes hand the
     * list back through setData.
     */
    private void updateList(int action, int loadCount) {

        if (adapter == null) {
            adapter = new MyPayAdapter(this, payList);
            recyclerView.setAdapter(adapter);
        } else if (action == 2) {
            this.adapter.notifyItemRangeInserted(payList.size() - loadCount, loadCount);
        } else {
            this.adapter.setData(payList);
        }

        // The footer's load-more is enabled only while the last response reported more pages.
        refreshView.setLoadMoreEnable(hasMore);
    }
}
