/*
 * Lists the department's expert doctors page by page, for the department code read from the host
 * activity's intent. initData loads the first page only when deptCode is non-empty. Pull-down
 * reloads from page one, and pull-up appends the next page using the paging parameters the server
 * returned. The adapter receives the department and organisation codes together with the shared
 * doctors list. There is no loading flag and no click handling in this fragment.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListResponse;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.DoctorBookingAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorListFragment extends BaseFragment {

    private PullToRefreshView refreshView;
    private BaseRecyclerView doctorList;
    private DoctorBookingAdapter doctorAdapter;
    /**
     * Shared with the adapter; replaced on load types 0 and 1 and appended to on load type 2.
     */
    private List<DoctorListVO> doctors;

    /**
     * Paging parameters from the last response; null requests the first page.
     */
    private HashMap<String, String> moreParams;
    private boolean hasMore;

    private String deptCode;
    private String orgCode;
    
    /**
     * The first result creates the adapter. A later load-more announces only the appended range,
     * e.g. 10 new items onto 20 gives positions 20 to 29. Any other load hands over the whole
     * list.
     */
    private void updateList(int loadType, int addCount) {
        if (doctorAdapter == null) {
            doctorAdapter = new DoctorBookingAdapter(activity, doctors,deptCode,orgCode);
            doctorList.setAdapter(doctorAdapter);
        } else if (loadType == 2) {
            doctorAdapter.notifyItemRangeInserted(doctors.size() - addCount, addCount);
        } else {
            doctorAdapter.setData(doctors);
        }

        refreshView.setLoadMoreEnable(hasMore);
    }

    // loadType: 0 initial load, 1 pull to refresh, 2 load more
    private void loadDoctors(final int loadType) {

        // Fresh loads clear the paging parameters; a load-more with no further pages only keeps
        // the footer disabled.
        if (loadType == 0
                || loadType == 1) {
            moreParams = null;
        } else if (!hasMore) {
            refreshView.setLoadMoreEnable(hasMore);
            return;
        }

        // Here the callback is given the fragment itself rather than the refresh view.
        ReservationApi.getInstance().listExpertDoctors(deptCode, moreParams, new ResponseCallback<DoctorListResponse>(this, loadType) {
            @Override
            public void onSuccess(DoctorListResponse body) {
                super.onSuccess(body);

                // Stored first so that updateList and the next load-more use the new paging state.
                hasMore = body.more;
                moreParams = body.more_params;

                if (loadType != 2) {
                    doctors.clear();
                }
                doctors.addAll(body.getList());
                // Shows the empty view, with a fully-booked message, when the combined list is
                // empty.
                showEmptyView(doctors.isEmpty(), "对不起！您来晚了，当前科室已被约满。");
                updateList(loadType, body.getList().size());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the footer animation for load-more and the header animation otherwise.
                if (loadType == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
            }

            @Override
            public void onReload() {
                super.onReload();
                
                // A reload repeats the initial load from page one.
                loadDoctors(0);
            }
        });
    }

    /*
	 * 读取页面传参
	 */
	private void readArguments(){
		
		Bundle data = activity.getIntent().getExtras();
        if(data != null) {
        	deptCode = data.getString("hos_dept_code");
        	orgCode = data.getString("hos_org_code");
        }
	}
	
    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_doctors_list, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        doctors = new ArrayList<>();
        
        readArguments();
        
        // Without a department code no request is made and the list stays empty.
        if(!TextUtils.isEmpty(deptCode)){
        	loadDoctors(0);
        }
    }

    @Override
    protected void bindViews() {
        refreshView = (PullToRefreshView) findView(R.id.pull_view);
        doctorList = (BaseRecyclerView) findView(R.id.recycler_view);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadDoctors(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadDoctors(2);
            }
        });

    }
}
