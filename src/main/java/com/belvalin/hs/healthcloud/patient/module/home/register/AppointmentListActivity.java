/*
 * Lists the user's appointment orders page by page. Every load goes through loadOrders. The first
 * load, pull-down refresh and reloads after MyAppointChangeEvent start from the first page, while
 * pulling up fetches the next page with paging parameters kept in the shared orderResponse, into
 * which each reply is merged. updateList then creates or updates the adapter. Tapping a row opens
 * AppointmentDetailActivity with that order's id.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.AppointmentVO;
import com.belvalin.hs.healthcloud.patient.entity.OrderResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.MyAppointChangeEvent;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.AppointmentAdapter;

public class AppointmentListActivity extends BaseActivity implements BaseRecyclerView.OnItemClickListener {

    private BaseRecyclerView recyclerView;
    private PullToRefreshView refreshView;
    private AppointmentAdapter adapter;
    /**
     * Holds the accumulated orders and the paging state; the request, the adapter and item clicks
     * all read it.
     */
    private OrderResponse orderResponse;


    @Override
    protected void initData(Bundle savedInstanceState) {
        loadOrders(0);
    }

    // type 2 loads the next page; any other type reloads from the start
    private void loadOrders(final int type) {
        if (type != 2) {
            // Created on the first load that is not paging. Clearing more_params drops any earlier
            // paging position.
            if (orderResponse == null) orderResponse = new OrderResponse();
            orderResponse.more_params = null;
        }
        ReservationApi.getInstance().listOrderHistory(orderResponse.more_params, new ResponseCallback<OrderResponse>(refreshView, type) {
            @Override
            public int getEmptyImageRes(int code) {
                // Code 1 shows the empty-service image, and other codes use the default.
                return code == 1 ? R.mipmap.ic_empty_service : super.getEmptyImageRes(code);
            }

            @Override
            public void onSuccess(OrderResponse response) {
                super.onSuccess(response);
                // refresh merges the reply into the accumulated list according to type, before the
                // empty check and updateList read that list.
                orderResponse.refresh(type, response);

                showEmptyView(orderResponse.isListEmpty(), "您还没有预约单");
                // The count passed is the size of this reply alone; updateList uses it to locate
                // the new rows.
                updateList(type, response.getList().size());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Load-more stays enabled only while the merged response says more pages exist.
                refreshView.setLoadMoreEnable(orderResponse != null ? orderResponse.more : false);
                // Closes the indicator that started this load: the footer for paging, the header
                // otherwise.
                if (type == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
            }

            @Override
            public void onReload() {
                super.onReload();
                // Retries with the same type, so a failed next-page load retries that next page.
                loadOrders(type);
            }
        });
    }

    /**
     * On paging, the new rows are taken to be the last amount entries of the list. For example, 30
     * items after a page of 10 notifies inserts at positions 20 to 29. Any other type replaces the
     * adapter's data.
     */
    private void updateList(int type, int amount) {
        if (adapter == null) {
            adapter = new AppointmentAdapter(this, orderResponse.getList());
            recyclerView.setAdapter(adapter);
        } else {
            if (type != 2) {
                adapter.setData(orderResponse.getList());
            } else {
                adapter.notifyItemRangeInserted(orderResponse.getList().size() - amount, amount);
            }
        }
    }

    @Override
    protected void initView() {
        titleBar.setTitle("我的预约");
        setContentView(R.layout.appointment_order_list);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.order_list);
        recyclerView.setOnItemClickListener(this);

        // Load-more starts off and is switched on in onFinish once a reply reports more pages.
        refreshView.setLoadMoreEnable(false);
        refreshView.setRefreshEnable(true);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadOrders(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadOrders(2);
            }
        });
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        StatService.trackCustomKVEvent(this, "Jkyyyghmyregistciewdetail", null);
        Intent intent = new Intent(this, AppointmentDetailActivity.class);
        // position indexes the same accumulated list the adapter shows.
        AppointmentVO bean = orderResponse.getList().get(position);
        // Only the id is passed, so the detail screen fetches the order itself.
        intent.putExtra("key_orderId", bean.id);
        startActivity(intent);
    }

    public void onEvent(MyAppointChangeEvent event) {
        // After an appointment changes, for example through a cancel on the detail screen, the
        // list reloads from the first page.
        loadOrders(1);
    }
}
