/*
 * Shows one doctor's profile as a header above a paged list of that doctor's schedules, and starts
 * a booking from a tapped schedule. onInitData reads the doctor id, order type, department and
 * hospital codes from the intent, and loadDoctorDetail fetches the profile. loadSchedules runs
 * only after the profile is bound, because the schedule request uses the id returned in the
 * profile. Paging keeps a server-supplied cursor (moreParams) and a hasMore flag between requests:
 * pull-down restarts from the first page and pull-up appends. A booking needs the doctor detail,
 * the tapped schedule and a bound mobile number; without a number, a dialog offers to bind one.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.ExpandableTextView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.DoctorDetailVO;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;
import com.belvalin.hs.healthcloud.patient.entity.DoctorScheduleVO;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.DoctorScheduleAdapter;
import com.belvalin.hs.healthcloud.patient.module.mine.BindMobileActivity;
import com.belvalin.hs.healthcloud.patient.module.router.AppointmentRouter;
import com.belvalin.hs.healthcloud.patient.module.router.PageRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorScheduleActivity extends BaseRegistrationActivity {
    private ImageView backButton;
    private PullToRefreshView refreshView;
    private BaseRecyclerView scheduleList;
    private View headerView;
    private LinearLayout emptyLayout;

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView titleView;
    private TextView reservationCountView;
    private TextView hospitalView;
    private TextView departmentView;
    private ImageLoader imageLoader;
    private DoctorScheduleAdapter scheduleAdapter;
    private List<DoctorScheduleVO.DoctorSchedule> schedules;
    /**
     * Cursor sent with the next page request, where null asks for the first page. Each response's
     * more_params replaces it.
     */
    private HashMap<String, String> moreParams;
    /**
     * Whether the last response reported further pages; it gates pull-up loading.
     */
    private boolean hasMore;
    /**
     * doctorId comes from the intent and keys the detail request. resolvedDoctorId is the id
     * returned in that detail and keys the schedule requests.
     */
    public String doctorId;
    private int orderType;
    public String orgCode;
    public String deptCode;
    public String resolvedDoctorId;
    /**
     * Last fetched profile. The rule dialog and the booking intent both read it, so both need a
     * detail response first.
     */
    private DoctorDetailVO doctorDetail;

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        schedules = new ArrayList<>();
        imageLoader = new ImageLoader(this);
        doctorId = getIntent().getStringExtra("doctor_id_flag");
        orderType = getIntent().getIntExtra("order_type", -1);
        deptCode = getIntent().getStringExtra("hos_dept_code");
        orgCode = getIntent().getStringExtra("hos_org_code");
        // An empty doctor id closes the screen with a toast and makes no request. Otherwise a
        // page-open event is routed and the first load, type 0, starts.
        if (TextUtils.isEmpty(doctorId)) {
            UiUtils.showToast(this, "该医生不存在！");
            finish();
        } else {
            AppointmentRouter.openDoctorList(doctorId, deptCode, orgCode);
            loadDoctorDetail(0);
        }
    }

    /**
     * Hooks read by the base class. The action bar is off because the layout supplies its own
     * action_title_bar and back button. The other two hooks switch off the light status bar and
     * event bus registration.
     */
    @Override
	protected boolean shouldShowActionBar() {
		return false;
	}

	@Override
	protected boolean shouldUseLightStatusBar() {
		return false;
	}

	@Override
	protected boolean shouldRegisterEventBus() {
		return false;
	}

	@Override
    protected void initViews() {
        setContentView(R.layout.register_doctor_detail);
        backButton = (ImageView) findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        scheduleList = (BaseRecyclerView) findViewById(R.id.doctor_detail_container);
        // Pull-down reloads schedules from the first page (type 1) and pull-up requests the next
        // page (type 2). Neither one fetches the doctor detail again.
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadSchedules(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadSchedules(2);
            }
        });
        // The profile block is inflated without a parent and attached as the list's header, so the
        // empty-state layout is looked up inside it.
        headerView = LayoutInflater.from(this).inflate(R.layout.register_doctor_detail_content, null);
        scheduleList.setHeaderView(headerView);
        emptyLayout = (LinearLayout) headerView.findViewById(R.id.ll_is_empty);
        avatarView = (CircleImageView) findViewById(R.id.iv_item_doctor_detail);
        nameView = (TextView) findViewById(R.id.tv_item_doctor_detail_name);
        titleView = (TextView) findViewById(R.id.tv_item_doctorlist_title);
        reservationCountView = (TextView) findViewById(R.id.make_an_appointment_count);
        hospitalView = (TextView) findViewById(R.id.register_doctor_hospital_name);
        departmentView = (TextView) findViewById(R.id.register_doctor_department_name);
        // With a translucent status bar, the title bar's top margin is set to the status bar
        // height so the bar sits below it.
        if (ScreenUtils.isTranslucentStatus(this)) {
            ((RelativeLayout.LayoutParams) findViewById(R.id.action_title_bar).getLayoutParams()).topMargin = ScreenUtils.getStatusBarHeight();
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        UiUtils.setPressFeedback(backButton);
    }


    /**
     * The detail arrives first and is bound, and only then is type forwarded to loadSchedules. The
     * response's type field is overwritten with orderType, which bindDoctorInfo reads to pick the
     * placeholder image. Nothing happens when doctorId is empty.
     */
    public void loadDoctorDetail(final int type) {
        if (!TextUtils.isEmpty(doctorId)) {
            ReservationApi.getInstance().getDoctorDetail(doctorId, orderType, new RequestCallback<DoctorDetailVO>() {
                @Override
                public void onSuccess(DoctorDetailVO detailVO) {
                    super.onSuccess(detailVO);
                    doctorDetail = detailVO;
                    doctorDetail.type = orderType;
                    bindDoctorInfo(detailVO);
                    loadSchedules(type);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Routes the leave event for the doctor list page and records a stat event.
        AppointmentRouter.clickFh(PageRouter.PageIds.doctorListPage);
        StatService.trackCustomKVEvent(this, "Jkyyyghdcotorhomereturnkey", null);
    }

    /**
     * Fills the header from a fetched profile and stores its id for later schedule requests.
     */
    private void bindDoctorInfo(DoctorDetailVO detailVO) {
        resolvedDoctorId = detailVO.id;
        // The placeholder follows the order type copied into detailVO.type: 1 picks
        // ic_doctor_default and any other value picks icon_department.
        imageLoader.displayImage(avatarView, detailVO.avatar, ImageLoader.ImageSize.SMALL, detailVO.type == 1 ? R.mipmap.ic_doctor_default : R.mipmap.icon_department);
        nameView.setText(detailVO.name);
        hospitalView.setText(detailVO.hospital_name);
        departmentView.setText(detailVO.department_name);
        titleView.setText(detailVO.duty_name);
        reservationCountView.setText("接诊量 " + detailVO.reservation_num);
        LinearLayout moreContentLayout = (LinearLayout) headerView.findViewById(R.id.register_doctor_desc_control);
        if (headerView != null) {
            // With no specialty text, the expandable block and its divider line are hidden;
            // otherwise both are shown.
            if (TextUtils.isEmpty(detailVO.specialty)) {
                moreContentLayout.setVisibility(View.GONE);
                headerView.findViewById(R.id.doctor_schedule_line).setVisibility(View.GONE);
            } else {
                moreContentLayout.setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.doctor_schedule_line).setVisibility(View.VISIBLE);
            }
            ExpandableTextView expandableTextView = (ExpandableTextView) headerView.findViewById(R.id.expandableTextView);
            TextView reservationRuleView = (TextView) headerView.findViewById(R.id.register_rule);
            ImageButton imageButton = (ImageButton) headerView.findViewById(R.id.doctor_desc_arrow);
            // An empty reservation rule hides its entry. Otherwise, tapping the entry records a
            // stat event and opens the rule dialog, which reads the same field from doctorDetail.
            if (TextUtils.isEmpty(doctorDetail.reservationRule)) {
                reservationRuleView.setVisibility(View.GONE);
            } else {
                reservationRuleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatService.trackCustomKVEvent(DoctorScheduleActivity.this, "Jkyyyghdoctorhomenotice", null);
                        showReservationRuleDialog();
                    }
                });
            }
            // The arrow button becomes the toggle for the expandable text, and the specialty block
            // becomes its custom view.
            expandableTextView.setArrow(imageButton);
            expandableTextView.setText(detailVO.specialty);
            expandableTextView.setCustomView(moreContentLayout);
        }
        // Stops the header refresh indicator once the profile is bound.
        refreshView.onHeaderRefreshComplete();
    }

    // type: 0 = first load, 1 = pull to refresh, 2 = load more
    private void loadSchedules(final int type) {
        // Types 0 and 1 drop the cursor so the request returns the first page. Type 2 with hasMore
        // false makes no request and only disables pull-up loading.
        if (type == 1 || type == 0) {
            moreParams = null;
        } else if (!hasMore) {
            refreshView.setLoadMoreEnable(hasMore);
            return;
        }
        // Example: the first load returns more true and a cursor. A pull-up sends that cursor,
        // appends the new page and stores the new cursor and flag. A later pull-down clears the
        // cursor and the list and starts over.
        ReservationApi.getInstance().getDoctorSchedules(resolvedDoctorId, orderType, moreParams, new ResponseCallback<DoctorScheduleVO>(refreshView, type) {
            @Override
            public void onSuccess(DoctorScheduleVO scheduleEntity) {
                super.onSuccess(scheduleEntity);
                hasMore = scheduleEntity.more;
                moreParams = scheduleEntity.more_params;
                // Only type 2 keeps earlier rows, while types 0 and 1 replace them. The empty view
                // reflects the combined list.
                if (type != 2) {
                    schedules.clear();
                }
                schedules.addAll(scheduleEntity.getList());
                showEmpty(schedules.isEmpty(), emptyLayout, "暂时无排班", R.mipmap.icon_no_account);
                refreshScheduleList();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the indicator that matches the request: the footer for paging, the header
                // for the first load and for refresh.
                if (type == 2) {
                    refreshView.onFooterRefreshComplete();
                } else {
                    refreshView.onHeaderRefreshComplete();
                }
            }

            @Override
            public void onReload() {
                super.onReload();
                // A reload always restarts from the first page, even when the failed request was a
                // page append.
                loadSchedules(1);
            }
        });
    }

    private void refreshScheduleList() {
        // The adapter and its click listener are created on the first successful page, and later
        // pages pass the list back through setData. Pull-up loading is then enabled or disabled to
        // match hasMore.
        if (scheduleAdapter == null) {
            scheduleAdapter = new DoctorScheduleAdapter(this, schedules);
            scheduleAdapter.setItemClickListener(new DoctorScheduleAdapter.ItemClickListener() {
                @Override
                public void onClick(DoctorScheduleVO.DoctorSchedule schedule) {
                    // Status 2 shows a long toast and stops there. Any other status books if the
                    // current user has a mobile number: routing and stat events are recorded, and
                    // the detail and schedule are merged into one DoctorListVO and passed with the
                    // department and hospital codes. With no number, the bind dialog is shown
                    // instead.
                    if (schedule.reservation_status == 2) {
                        UiUtils.showToastLong(DoctorScheduleActivity.this, "该时段医生预约已满");
                    } else {
                        if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().mobile)) {
                            Intent intent = new Intent(DoctorScheduleActivity.this, OrderedInformationActivity.class);
                            intent.putExtra("hos_dept_code", deptCode);
                            intent.putExtra("hos_org_code", orgCode);
                            intent.putExtra("order_info", new DoctorListVO().merge(doctorDetail, schedule));
                            AppointmentRouter.clickDoctorListYy(doctorId, deptCode, orgCode);
                            StatService.trackCustomKVEvent(DoctorScheduleActivity.this, "Jkyyyghdoctorhomeregist", null);
                            startActivity(intent);
                        } else {
                            showBindMobileDialog();
                        }
                    }
                }
            });
            scheduleList.setAdapter(scheduleAdapter);
        } else {
            scheduleAdapter.setData(schedules);
        }
        refreshView.setLoadMoreEnable(hasMore);
    }

    /**
     * Routes a popup-open event, then asks the user to bind a mobile number. The confirm button
     * routes its click and opens BindMobileActivity; the cancel button only routes its click.
     */
    private void showBindMobileDialog() {
    	AppointmentRouter.openBindPhonePopup();
        UiUtils.showConfirmDialogWithCancel(
                this, "温馨提示", "欲享受预约挂号服务请先绑定手机号", "去绑定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	AppointmentRouter.clickBindPhoneQbd();
                        startActivity(new Intent(DoctorScheduleActivity.this, BindMobileActivity.class));
                    }
                },"取消",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentRouter.clickBindPhoneQx();
            }
        });
    }

    /**
     * Reuses the generic confirm layout as a one-button notice. The title and rule text are set,
     * the left button is hidden and the right one closes the dialog. Returns the dialog built by
     * showFullWidthDialog.
     */
    public Dialog showReservationRuleDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_confirm, null);
        final Dialog dialog = UiUtils.showFullWidthDialog(this, view);
        TextView titleView = (TextView) view.findViewById(R.id.tv_confirm_title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_confirm_msg);
        Button cancelButton = (Button) view.findViewById(R.id.btn_confirm_left);
        Button confirmButton = (Button) view.findViewById(R.id.btn_confirm_right);
        titleView.setText("挂号须知");
        contentView.setText(doctorDetail.reservationRule);
        UiUtils.setPressFeedback(confirmButton);
        confirmButton.setText("关闭");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelButton.setVisibility(View.GONE);
        return dialog;
    }
}
