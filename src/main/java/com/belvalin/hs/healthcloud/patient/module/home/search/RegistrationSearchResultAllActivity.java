/*
 * Paged "see all" list for a search, showing either doctors or hospitals depending on the
 * EXTRA_FROM value. The first load, pull-down and pull-up all go through loadData with a load
 * type. Each response stores the pagination parameters and the more flag, which the next load-more
 * request and the footer then use. Doctor pages are merged through DoctorListResponse and hospital
 * pages accumulate in the hospitals list. The doctor adapter is created on the first non-empty
 * result and the hospital adapter on the first response; both are updated in place afterwards.
 * Tapping a row opens department selection for a hospital or the schedule screen for a doctor.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListResponse;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;
import com.belvalin.hs.healthcloud.patient.entity.HospitalInfo;
import com.belvalin.hs.healthcloud.patient.module.home.register.DepartmentSelectActivity;
import com.belvalin.hs.healthcloud.patient.module.home.register.DoctorScheduleActivity;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.HospitalAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegistrationSearchResultAllActivity extends BaseActivity {

    public static String EXTRA_FROM = "from";
    public static String TYPE_MORE_HOSPITAL = "more_hospital";
    public static String TYPE_MORE_DOCTOR = "more_doctor";
    /**
     * Holds TYPE_MORE_DOCTOR or TYPE_MORE_HOSPITAL; any other value makes loadData send no
     * request.
     */
    private String type;

    public static String EXTRA_KEY = "key";
    private String keyword;
    private double longitude = 0d;
    private double latitude = 0d;

    private PullToRefreshView pullView;
    private BaseRecyclerView recyclerView;

    /**
     * Server-supplied parameters for the next page, replaced by each successful response and sent
     * only with load type 2.
     */
    private HashMap<String, String> paginationParams;
    /**
     * Copied from each response and passed to setLoadMoreEnable when a request finishes.
     */
    private boolean hasMore;

    private List<HospitalInfo.Hospital> hospitals = new ArrayList<>();
    private HospitalAdapter hospitalAdapter;

    private DoctorListResponse doctorResponse;
    private DoctorRecyclerAdapter doctorAdapter;

    // loadType: 0 初始加载, 1 下拉刷新, 2 加载更多
    private void loadData(final int loadType) {
        HashMap<String, String> params = null;
        // Load types 0 and 1 send null parameters, so both fetch the first page.
        if (loadType == 2) {
            params = paginationParams;
        }

        if (TYPE_MORE_DOCTOR.equals(type)) {
            ReservationApi.getInstance().searchDoctors(keyword, params, new ResponseCallback<DoctorListResponse>(pullView, loadType) {
                @Override
                public void onSuccess(DoctorListResponse data) {
                    super.onSuccess(data);
                    hasMore = data.more;
                    paginationParams = data.more_params;
                    // The load type goes to refresh along with the page, and the adapter is then
                    // fed doctorResponse.getList() rather than the raw page.
                    doctorResponse.refresh(loadType, data);
                    if (doctorResponse.isListEmpty()) {
                        showEmpty(true);
                    } else {
                        showEmpty(false);
                        if (doctorAdapter == null) {
                            doctorAdapter = new DoctorRecyclerAdapter(RegistrationSearchResultAllActivity.this, doctorResponse.getList());
                            recyclerView.setAdapter(doctorAdapter);
                        } else {
                            doctorAdapter.setData(doctorResponse.getList());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // A load-more request completes the footer refresh and any other load
                    // completes the header one; load-more is re-enabled only while the server
                    // reports more pages.
                    if (loadType == 2) {
                        pullView.onFooterRefreshComplete();
                    } else {
                        pullView.onHeaderRefreshComplete();
                    }

                    pullView.setLoadMoreEnable(hasMore);
                }

                @Override
                public void onRetry() {
                    // A retry restarts from the first page with load type 0, without sending the
                    // stored pagination parameters.
                    loadData(0);
                }


            });

        } else if (TYPE_MORE_HOSPITAL.equals(type)) {
            ReservationApi.getInstance().listNearbyHospitals(keyword, longitude, latitude, params, new ResponseCallback<HospitalInfo>(pullView, loadType) {
                @Override
                public void onSuccess(HospitalInfo data) {
                    super.onSuccess(data);

                    hasMore = data.more;
                    paginationParams = data.more_params;

                    // Load types 0 and 1 replace the list and type 2 appends to it. The empty
                    // state reflects the combined list, so an empty extra page keeps the existing
                    // rows visible.
                    if (loadType != 2) {
                        hospitals.clear();
                    }

                    hospitals.addAll(data.getList());
                    showEmpty(hospitals.isEmpty());
                    updateHospitalList(loadType, data.getList().size());


                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (loadType == 2) {
                        pullView.onFooterRefreshComplete();
                    } else {
                        pullView.onHeaderRefreshComplete();
                    }

                    pullView.setLoadMoreEnable(hasMore);
                }

                @Override
                public void onRetry() {
                    super.onRetry();
                    loadData(0);
                }
            });
        }
    }

    /**
     * modifyCount is the size of the page just appended. Example: with 10 hospitals shown and 5
     * arriving, the list holds 15 and rows 10 to 14 are announced as inserted. Refreshes and first
     * loads hand the whole list to setData instead.
     */
    private void updateHospitalList(int loadType, int modifyCount) {
        if (hospitalAdapter == null) {
            // 初始创建
            hospitalAdapter = new HospitalAdapter(this, hospitals);
            recyclerView.setAdapter(hospitalAdapter);
        } else {
            if (loadType != 2) {
                hospitalAdapter.setData(hospitals);
            } else {
                hospitalAdapter.notifyItemRangeInserted(hospitals.size() - modifyCount, modifyCount);
            }
        }
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("搜索结果");
        type = getIntent().getStringExtra(EXTRA_FROM);
        keyword = getIntent().getStringExtra(EXTRA_KEY);
        // The coordinates default to 0 and are sent only with hospital requests.
        longitude = getIntent().getDoubleExtra("longitude", 0d);
        latitude = getIntent().getDoubleExtra("latitude", 0d);
        // Created before the first load because the doctor success handler calls refresh on it.
        doctorResponse = new DoctorListResponse();
        loadData(0);
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.activity_registration_searchresult_more);
        pullView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        pullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshView view) {
                // Pull-down reloads the first page with load type 1; pull-up asks for the next
                // page with load type 2.
                loadData(1);
            }
        });
        pullView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshView view) {
                loadData(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                if (TYPE_MORE_HOSPITAL.equals(type)) {
                    HospitalInfo.Hospital hospital = hospitalAdapter.getItem(position);
                    // A null item at the tapped position opens nothing.
                    if (hospital != null) {
                        Intent intent = new Intent(RegistrationSearchResultAllActivity.this, DepartmentSelectActivity.class);
                        intent.putExtra("hos_org_code", hospital.id);
                        intent.putExtra("hos_org_name", hospital.name);
                        startActivity(intent);
                    }
                } else if (TYPE_MORE_DOCTOR.equals(type)) {
                    DoctorListVO doctor = doctorAdapter.getItem(position);
                    Intent intent = new Intent(RegistrationSearchResultAllActivity.this, DoctorScheduleActivity.class);
                    intent.putExtra("doctor_id_flag", doctor.id);
                    intent.putExtra("order_type", doctor.type);
                    startActivity(intent);
                }
            }
        });
    }
}
