/*
 * Lists the user's appointments in a pull-to-refresh recycler view; tapping an item opens its
 * jumpUrl when it has one. A single MyAppointmentListResponse collects the loaded data:
 * refresh(type, page) merges each result, and refreshList turns the load type into an adapter
 * update. initData starts the first load with type 0 and sets the item listener, so it relies on
 * the views bound in initView. Pulling down reloads with type 1.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.MyAppointmentListResponse;

import java.util.HashMap;

public class MyAppointmentActivity extends BaseActivity {
    ReservationApi appointmentApi;
    /**
     * The accumulated list plus more_params for the next page; the onSuccess parameter with the
     * same name is only the newly received page.
     */
    MyAppointmentListResponse response;
    PullToRefreshView refreshView;
    BaseRecyclerView recyclerView;
    MyAppointmentAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        response = new MyAppointmentListResponse();
        appointmentApi = ReservationApi.getInstance();
        loadAppointments(0);
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                MyAppointmentListResponse.MyAppointmentListEntity entity = (MyAppointmentListResponse.MyAppointmentListEntity)adapter.getItem(position);
                // Items with an empty jumpUrl do nothing when tapped.
                if(!TextUtils.isEmpty(entity.jumpUrl))
                    IntentUtils.openUrl(MyAppointmentActivity.this, entity.jumpUrl);
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_appointment);
        titleBar.setTitle("我的预约");
        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_myappointment);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_myappointment);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadAppointments(1);
            }
        });
    }

    private void loadAppointments(final int type) {
        // Only type 2 sends more_params; types 0 and 1 send null params.
        HashMap params = type == 2 ? response.more_params : null;
        // The load type is also passed to the ResponseCallback constructor.
        appointmentApi.loadAppointmentSwitch(params, new ResponseCallback<MyAppointmentListResponse>(this, type) {
            @Override
            public void onSuccess(MyAppointmentListResponse response) {
                super.onSuccess(response);
                // The qualified this is needed because the parameter shadows the field; refresh
                // returns how many items were added, which refreshList uses.
                int expandLength = MyAppointmentActivity.this.response.refresh(type, response);
                // The empty state is decided by the incoming page's isListEmpty, not by the merged
                // list.
                showEmpty(response.isListEmpty(), "暂无数据", R.mipmap.icon_no_message);
                refreshList(type, expandLength);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The header spinner is stopped whenever the request finishes.
                refreshView.onHeaderRefreshComplete();
            }

            @Override
            public void onError() {
                super.onError();
                // An error starts a new load with type 1.
                loadAppointments(1);
            }
        });
    }

    private void refreshList(int type, int expandLength) {
        // The adapter is created on the first successful load with the accumulated list.
        if(adapter == null) {
            adapter = new MyAppointmentAdapter(this, response.getList());
            recyclerView.setAdapter(adapter);
        }
        else {
            // For type 2, only the appended tail is notified, e.g. a list size of 30 with
            // expandLength 10 notifies positions 20 to 29; other types replace the adapter data.
            if(type == 2)
                adapter.notifyItemRangeChanged(response.getList().size() - expandLength, expandLength);
            else
                adapter.setData(response.getList());
        }
    }
}
