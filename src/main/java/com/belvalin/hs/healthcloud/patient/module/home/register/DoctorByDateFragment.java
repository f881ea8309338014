/*
 * Shows the doctors available on a chosen schedule date for the department named in the host
 * activity's intent. initData reads the organisation and department codes and fetches the
 * department's dates. When the dates arrive, it builds the date strip, selects the first date and
 * loads the first page of doctors. Tapping another date reloads the list for that date. Doctor
 * pages build up in the shared doctors list, with moreParams and hasMore carrying the server's
 * paging state, and loading blocks date switches while a request is in flight. Tapping a doctor
 * opens the order information screen, unless that doctor's reservation status is 2.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListResponse;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;
import com.belvalin.hs.healthcloud.patient.entity.RegisterDoctorDateItem;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.DoctorListAdapter;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.RegisterDateAdapter;
import com.belvalin.hs.healthcloud.patient.module.router.AppointmentRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorByDateFragment extends BaseFragment {

    private PullToRefreshView refreshView;
    private BaseRecyclerView doctorList;
    private BaseRecyclerView dateList;
    private DoctorListAdapter doctorAdapter;
    private RegisterDateAdapter dateAdapter;

    /**
     * The list handed to the doctor adapter; cleared and refilled on load types 0 and 1, appended
     * to on load type 2.
     */
    private List<DoctorListVO> doctors;
    /**
     * Date sent with every doctor request; set to the first date when dates arrive and changed on
     * each date tap.
     */
    private String scheduleDate;
    private List<RegisterDoctorDateItem.RegisterDateItem> dates;

    /**
     * True from the start of a doctor request until its onFinish; date taps are ignored while it
     * is set.
     */
    private boolean loading;
    /**
     * Paging parameters from the last doctor response, sent with the next request; null asks for
     * the first page.
     */
    private HashMap<String, String> moreParams;
    private boolean hasMore;

    private String orgCode;
    private String deptCode;

    /**
     * Creates the adapter on the first result and otherwise either announces the newly inserted
     * range (load-more) or hands over the whole list; then enables load-more only if the server
     * reported more.
     */
    private void updateList(int loadType, int addCount) {
        if (doctorAdapter == null) {
            doctorAdapter = new DoctorListAdapter(activity, doctors);
            doctorList.setAdapter(doctorAdapter);
        } else if (loadType == 2) {
            // The new items sit at the end, e.g. 10 added to 20 gives size 30, so positions 20 to
            // 29 are marked inserted.
            doctorAdapter.notifyItemRangeInserted(doctors.size() - addCount, addCount);
        } else {
            doctorAdapter.setData(doctors);
        }

        refreshView.setLoadMoreEnable(hasMore);
    }

    // loadType: 0 initial load, 1 pull to refresh, 2 load more
    private void loadDoctors(final int loadType) {

        // Fresh loads drop the paging parameters to start from page one; a load-more with nothing
        // left only keeps the footer disabled and sends no request.
        if (loadType == 0
                || loadType == 1) {
            moreParams = null;
        } else if (!hasMore) {
            refreshView.setLoadMoreEnable(hasMore);
            return;
        }

        loading = true;
        ReservationApi.getInstance().listDateRegistrations(deptCode, scheduleDate, moreParams, new ResponseCallback<DoctorListResponse>(refreshView, loadType) {
            @Override
            public void onSuccess(DoctorListResponse body) {
                super.onSuccess(body);

                // Paging state is stored before the list changes so that updateList and the next
                // load-more see the new values.
                hasMore = body.more;
                moreParams = body.more_params;

                // Load types 0 and 1 replace the list; load-more appends to it.
                if (loadType != 2) {
                    doctors.clear();
                }

                doctors.addAll(body.getList());
                // Shows the empty view, with a message that the department is fully booked,
                // whenever no doctors are listed.
                showEmptyView(doctors.isEmpty(), "对不起！您来晚了，当前科室已被约满。");

                // The size of this page, not the total, is passed so that the inserted range can
                // be computed.
                updateList(loadType, body.getList().size());
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Closes whichever indicator this load started: the footer for load-more, the
                // header otherwise.
                if (loadType == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }

                // Cleared in onFinish rather than onSuccess, so date taps are unblocked once the
                // request ends.
                loading = false;
            }
            
            @Override
            public void onReload() {
            	super.onReload();
            	
            	// A reload is treated as a pull-to-refresh, so it restarts from page one.
            	loadDoctors(1);
            }
        });
    }

    /**
     * Acts only on a non-empty date list: it picks the first date and installs the tap handler; a
     * null or empty list leaves scheduleDate unset.
     */
    private void setupDateList() {

        if (dates != null && dates.size() > 0) {

            scheduleDate = dates.get(0).schedule_date;

            dateList.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View v, int position, long id) {
                    if (null != dateAdapter) {
                        // Tapping the date already selected, or any date while doctors are
                        // loading, does nothing.
                        if (dateAdapter.getSelectedPosition() == position || loading) {
                            return;
                        }
                        dateAdapter.setSelectedPosition(position);
                    }

                    scheduleDate = dates.get(position).schedule_date;
                    dateAdapter.notifyDataSetChanged();
                    // Load type 0 resets the paging, so the new date starts from its first page.
                    loadDoctors(0);
                }
            });
        }
    }

    /**
     * Reads the codes from the host activity's intent extras; with no extras both codes stay null.
     */
    private void readArguments() {
        Bundle data = activity.getIntent().getExtras();
        if(data != null) {
        	orgCode = data.getString("hos_org_code");
        	deptCode = data.getString("hos_dept_code");
        }
    }
    
    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_doctors_by_date_list, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        doctors = new ArrayList<>();
        readArguments();

        // The dates are fetched when either code is present, although only deptCode is sent.
        if (!TextUtils.isEmpty(orgCode) || !TextUtils.isEmpty(deptCode)) {
            ReservationApi.getInstance().listDoctorDates(deptCode, new RequestCallback<RegisterDoctorDateItem>() {
                @Override
                public void onSuccess(RegisterDoctorDateItem body) {
                    super.onSuccess(body);
                    dates = body.getList();
                    setupDateList();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs once the date request ends. If dates were received, it builds the date
                    // adapter, loads doctors for the first date and marks position 0 as selected.
                    // An empty list also reaches this point, with scheduleDate still null.
                    if (null != dates) {
                        dateAdapter = new RegisterDateAdapter(activity, dates);
                        dateList.setAdapter(dateAdapter);
                        loadDoctors(0);
                        dateAdapter.setSelectedPosition(0);
                    }
                }

                @Override
                public boolean isShowLoading() {
                    return false;
                }

            });
        }
    }

    @Override
    protected void bindViews() {
        refreshView = (PullToRefreshView) findView(R.id.pull_view);
        doctorList = (BaseRecyclerView) findView(R.id.recycler_view);
        dateList = (BaseRecyclerView) findView(R.id.recycler_view_date);

        doctorList.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View v, int position, long id) {

                DoctorListVO doctor = doctors.get(position);

                // Status 2 shows a toast saying this time slot is fully booked. Any other status
                // records the click and opens the order screen with the doctor and both codes.
                if (2 != doctor.reservation_status) {
                    AppointmentRouter.clickDepartmentListYy(doctor.id, deptCode, orgCode, "2");
					StatService.trackCustomKVEvent(activity,"Jkyyyghdepartmentregist",null);
                    Intent intent = new Intent();
                    intent.setClass(activity, OrderedInformationActivity.class);
                    intent.putExtra("order_info", doctor);
                    intent.putExtra("hos_dept_code", deptCode);
                    intent.putExtra("hos_org_code", orgCode);
                    activity.startActivity(intent);
                } else {
                    UiUtils.showToastLong(activity, "该时段医生预约已满");
                }

            }
        });
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pull-down maps to load type 1, a refresh from page one.
                loadDoctors(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Pull-up maps to load type 2, which appends the next page.
                loadDoctors(2);
            }
        });
    }
}
