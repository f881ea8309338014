/*
 * Shows a pull-to-refresh list of hospitals for booking. The list is fetched by location, area,
 * filter and sort, and it has a header of recent hospitals and two sliding panels for filtering
 * and sorting. Location results, area picks, panel choices, reloads and both refresh gestures each
 * end in loadHospitals. That call sends the current keyword, coordinates, sort, filter and area
 * code, plus the server's more_params when paging. On success it rebuilds the recent list and the
 * filter and sort options on non-paging loads, then replaces or appends the rows and turns
 * load-more on or off. The panels are placed from the header's on-screen offset, which scrollY
 * tracks, and are animated by height.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.PermissionHelper;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AreaManager;
import com.belvalin.hs.healthcloud.patient.api.LocationHelper;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;
import com.belvalin.hs.healthcloud.patient.entity.HospitalInfo;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationAreasEntity;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.HospitalAdapter;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.HospitalFilterAdapter;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.RegionAdapter;
import com.belvalin.hs.healthcloud.patient.module.home.search.RegistrationSearchActivity;
import com.belvalin.hs.healthcloud.patient.module.router.AppointmentRouter;
import com.belvalin.hs.healthcloud.patient.module.router.PageRouter;
import com.belvalin.hs.healthcloud.patient.view.CustomPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks itself for the two masks and the filter and sort labels, and requiresLogin
 * returns true for this page.
 */
public class HospitalListActivity extends BaseRegistrationActivity implements View.OnClickListener {
    /**
     * Both coordinates start at 0.0 and change only when a location arrives. Both being nonzero
     * enables the nearest-first sort option. They are sent with every hospital request and with
     * the search page launch.
     */
    private double longitude;//经度
    private double latitude;//纬度
    /**
     * Never reassigned in this class, so every list request sends an empty keyword.
     */
    private String keyword = "";
    /**
     * Rows backing the main list. Every load except paging clears it, paging appends to it, and
     * item clicks read it by position.
     */
    private List<HospitalInfo.Hospital> hospitals = new ArrayList<>();
    /**
     * Filled by loadAreas and handed to the area popup adapter. While it is empty, taps on the
     * area selector and popup items are ignored.
     */
    private List<RegistrationAreasEntity.Areas> areas = new ArrayList<>();
    /**
     * Empty until an area is picked in the popup. It is sent with each hospital request.
     */
    private String areaCode = "";
    /**
     * Paging parameters from the latest response's more_params. They are sent back only on
     * load-more (type 2).
     */
    private HashMap<String, String> extraParams;
    private HospitalAdapter hospitalAdapter;
    private HospitalAdapter nearAdapter;
    private BaseRecyclerView sortRecycler;
    private BaseRecyclerView selectRecycler;
    private ArrayList<HospitalInfo.Hospital> nearHospitals = new ArrayList<>();
    private BaseRecyclerView hospitalRecycler;
    private BaseRecyclerView nearRecycler;
    private PullToRefreshView refreshView;
    private CustomPopup areaPopup;
    private RegionAdapter areaAdapter;
    private ArrayList<HospitalInfo.Filter> filters = new ArrayList<>();
    private ArrayList<HospitalInfo.Filter> sortFilters = new ArrayList<>();
    private HospitalFilterAdapter selectAdapter;
    private HospitalFilterAdapter sortAdapter;
    /**
     * Restored by an area pick. defaultSort is also the level of the always-present 默认排序 sort
     * entry.
     */
    private final String defaultFilter = "all";
    private final String defaultSort = "1";
    private String filterLevel = defaultFilter;
    private String sortLevel = defaultSort;//排序
    private RelativeLayout searchInclude;
    private LinearLayout emptyLayout;
    private RelativeLayout topMask;
    private LinearLayout shadowLayout;
    private RelativeLayout sortBar;
    private TextView selectText;
    private TextView sortText;
    private View dividerLine;
    private LinearLayout recentLayout;
    /**
     * Screen density. It converts the 240dp panel height to pixels.
     */
    private float density;
    /**
     * Target height in pixels for a panel's opening animation.
     */
    private int panelHeight;
    /**
     * Last computed top margin for the panels and shadow, in pixels.
     */
    private int panelTop = 0;
    /**
     * Running sum of the main list's vertical scroll deltas. It grows as the header scrolls up and
     * is subtracted when placing the panels.
     */
    private int scrollY = 0;
    private boolean hasMore;
    private RelativeLayout hosListLocal;
    private TextView hosListSearchLocal;
    /**
     * Mirrors whether the area popup is open. The selector click toggles it, and the popup's
     * dismiss listener clears it, so the flag stays correct when the popup closes some other way.
     */
    private boolean areaPopupShowing;
    /**
     * True while a location request is pending, and false once it succeeds or fails.
     */
    private boolean locating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppointmentRouter.openAppointment();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("预约挂号");
        setupAppointmentAction();
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that is not RESULT_OK leaves the list untouched.
        if (resultCode != RESULT_OK) return;

        // Request code 4353 returns an AreaEntity under extra_area. It is saved as the home area
        // when present, and the list reloads from page 0 either way.
        if (requestCode == 4353) {//切换地区选择医院
            AreaEntity area = (AreaEntity) data.getSerializableExtra("extra_area");
            if (area != null) {
                AreaManager.getInstance().saveHomeArea(area);
            }
            loadHospitals(0);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Starts the area fetch and a location request. On this path the first hospital load comes
        // from the location callbacks, whether they succeed or fail.
        loadAreas();
        locate();
    }

    @Override
    protected void initContent() {
        // The location permission is marked required. When it is granted, locate() runs again so
        // coordinates can be fetched with the permission in place.
        PermissionHelper helper = new PermissionHelper(this);
        helper.setRequired(true);
        permissionHelper = helper;

        helper.request(Permission.ACCESS_FINE_LOCATION, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                locate();
            }
        });
        // Views are built right after the permission request is issued, not after it is answered.
        initViews();
    }

    private void setupAppointmentAction() {//标题栏 我的预约
        titleBar.addAction(new TitleBar.TitleBarAction2("我的预约") {
            @Override
            public void performAction(View view) {
                AppointmentRouter.clickWdyy();
                // Analytics event for the title-bar 我的预约 action before opening the appointment
                // list.
                StatService.trackCustomKVEvent(HospitalListActivity.this, "JkyyyghhomeMyReservation", null);//标题栏 我的预约（预约挂号-医院列表页面）
                startActivity(new Intent(HospitalListActivity.this, AppointmentListActivity.class));
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Both mask views only close whichever panel is open.
        switch (v.getId()) {
            case R.id.rl_bg0:
                hidePopupIfShowing();
                break;
            case R.id.ll_bg1://蒙层
                hidePopupIfShowing();
                break;
            // One action per tap. If the sort panel is open it is closed, and the filter panel
            // opens only on a later tap. Otherwise the filter panel toggles based on whether it is
            // GONE.
            case R.id.txt_select:
                if (sortRecycler.getVisibility() == View.VISIBLE) {
                    hidePanel(sortRecycler);
                } else if (selectRecycler.getVisibility() == View.GONE) {
                    showPanel(selectRecycler);
                } else {
                    hidePanel(selectRecycler);
                }
                break;
            // Mirror of the filter label: an open filter panel is closed first, otherwise the sort
            // panel toggles.
            case R.id.txt_sort:
                if (selectRecycler.getVisibility() == View.VISIBLE) {
                    hidePanel(selectRecycler);
                } else if (sortRecycler.getVisibility() == View.GONE) {
                    showPanel(sortRecycler);
                } else {
                    hidePanel(sortRecycler);
                }
                break;
        }
    }

    private void hidePopupIfShowing() {
        // 蒙层透明---点了以后，蒙层消失，筛选栏收起来
        if (sortRecycler.getVisibility() == View.VISIBLE) {
            hidePanel(sortRecycler);
        } else if (selectRecycler.getVisibility() == View.VISIBLE) {
            hidePanel(selectRecycler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports leaving the appointment page and logs a back-key analytics event.
        AppointmentRouter.clickFh(PageRouter.PageIds.appointmentPage);
        StatService.trackCustomKVEvent(this, "Jkyyyghhomereturnkey", null);//返回键
    }

    private void locate() {
        // Shows a loading state on refreshView while locating. Afterwards it restores the content
        // and loads page 0, whether or not a location came back.
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationStart() {
                locating = true;
                UiUtils.showLoading(refreshView, "正在定位。。。");
            }

            @Override
            public void onLocationReceived(BDLocation location) {
                // Updates are stopped on the first callback, so each locate() call uses at most
                // one location.
                LocationHelper.getInstance().stopLocation();
                locating = false;
                // A null location keeps the previous coordinates, which are 0.0 before any
                // location is received.
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                // 无效坐标按 0 处理
                if (Double.MIN_VALUE == latitude) {
                    latitude = 0.0;
                }
                if (Double.MIN_VALUE == longitude) {
                    longitude = 0.0;
                }
                UiUtils.restoreContent(refreshView);
                loadHospitals(0);
            }

            @Override
            public void onLocationFailed() {
                locating = false;
                UiUtils.restoreContent(refreshView);
                loadHospitals(0);
            }
        });
    }

    protected void initViews() { //初始化控件
        // Inflates the layout and assigns the view fields used later. The header holds the recent
        // section, the filter and sort labels, the divider and the empty view, so all of these
        // scroll with the list.
        setContentView(R.layout.activity_hospitallist);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        hospitalRecycler = (BaseRecyclerView) findViewById(R.id.recycler_view_hospital);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        hospitalRecycler.setLayoutManager(manager);
        hospitalRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Feeds adjustPanelMargins, which subtracts this to find where the header's
                // divider currently sits on screen.
                scrollY += dy;
            }
        });

        View header = LayoutInflater.from(this).inflate(R.layout.layout_appointment_head, null);//列表头部
        recentLayout = (LinearLayout) header.findViewById(R.id.ll_recent);//最近就诊
        nearRecycler = (BaseRecyclerView) header.findViewById(R.id.near_recycler_view_hospital);//最近就诊
        nearRecycler.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // The position indexes nearHospitals directly. The hospital's id and name go to
                // DepartmentSelectActivity as hos_org_code and hos_org_name.
                HospitalInfo.Hospital hospital = nearHospitals.get(position);
                AppointmentRouter.clickHospital(hospital.id);
                StatService.trackCustomKVEvent(HospitalListActivity.this, "Jkyyyghhomeselecthospital", null);
                Intent intent = new Intent(HospitalListActivity.this, DepartmentSelectActivity.class);
                intent.putExtra("hos_org_code", hospital.id);
                intent.putExtra("hos_org_name", hospital.name);
                startActivity(intent);
            }
        });
        sortBar = (RelativeLayout) header.findViewById(R.id.rl_sort);//筛选
        selectText = (TextView) header.findViewById(R.id.txt_select);
        selectText.setOnClickListener(this);
        sortText = (TextView) header.findViewById(R.id.txt_sort);
        sortText.setOnClickListener(this);
        dividerLine = header.findViewById(R.id.divider_line);
        emptyLayout = (LinearLayout) header.findViewById(R.id.ll_is_empty);//暂无数据
        hospitalRecycler.setHeaderView(header);

        hosListSearchLocal = (TextView) findViewById(R.id.hos_list_search_local);//定位地区
        View hosListSearch = findViewById(R.id.hos_list_search);//搜索
        hosListSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentRouter.clickSsk();
                StatService.trackCustomKVEvent(HospitalListActivity.this, "JkyyyghhomeSearchBar", null);//放大镜搜索栏（预约挂号-医院列表）
                // Passes the current coordinates so the search page works from the same location.
                startActivity(new Intent(HospitalListActivity.this, RegistrationSearchActivity.class)
                        .putExtra("longitude", longitude).putExtra("latitude", latitude));
            }
        });
        hospitalRecycler.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                HospitalInfo.Hospital hospital = hospitals.get(position);
                AppointmentRouter.clickHospital(hospital.id);
                StatService.trackCustomKVEvent(HospitalListActivity.this, "Jkyyyghhomeselecthospital", null);
                Intent intent = new Intent(HospitalListActivity.this, DepartmentSelectActivity.class);
                intent.putExtra("hos_org_code", hospital.id);
                intent.putExtra("hos_org_name", hospital.name);
                startActivity(intent);
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {//下拉刷新
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Type 1 is a pull-down refresh. It reloads from the start without paging
                // parameters and keeps the current filter, sort and area.
                loadHospitals(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {//上拉加载更多
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Type 2 appends the next page using extraParams from the previous response.
                loadHospitals(2);
            }
        });

        searchInclude = (RelativeLayout) findViewById(R.id.hos_list_search_include);//医院搜索

        hosListLocal = (RelativeLayout) findViewById(R.id.hos_list_local);
        hosListLocal.setOnClickListener(new View.OnClickListener() {//切换地区
            @Override
            public void onClick(View v) {
                // Areas arrive asynchronously, so the selector ignores taps until loadAreas has
                // added entries.
                if (areas.size() == 0) {
                    return;
                }
                AppointmentRouter.clickXqy();
                StatService.trackCustomKVEvent(HospitalListActivity.this, "JkyyyghhomeSelectArea", null);
                // The popup drops down 20 px below the selector when opening.
                if (areaPopupShowing) {
                    areaPopup.dismiss();
                } else {
                    areaPopup.showAsDropDown(hosListLocal, 0, 20);
                }

                // The flag flips after the action. The dismiss listener also clears it when the
                // popup closes some other way.
                areaPopupShowing = !areaPopupShowing;
            }
        });

        initAreaPopup();
        initHiddenViews();
    }


    public void initHiddenViews() { //初始化隐藏的view
        topMask = (RelativeLayout) findViewById(R.id.rl_bg0);
        topMask.setOnClickListener(this);
        shadowLayout = (LinearLayout) findViewById(R.id.ll_bg1);
        shadowLayout.setOnClickListener(this);

        selectRecycler = (BaseRecyclerView) findViewById(R.id.linear_hidden_select);
        selectRecycler.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // The chosen level replaces filterLevel. The panel and masks are hidden at once,
                // without the collapse animation. The label icon switches to its enabled look
                // before the list reloads from page 0.
                filterLevel = filters.get(position).level;
                selectRecycler.setVisibility(View.GONE);
                topMask.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                selectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_appointment_select_enable, 0);
                loadHospitals(0);
            }
        });

        sortRecycler = (BaseRecyclerView) findViewById(R.id.linear_hidden_sort);
        sortRecycler.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // Same as the filter pick, and the sort label also shows the chosen option's
                // level_name.
                sortLevel = sortFilters.get(position).level;
                sortText.setText(sortFilters.get(position).level_name);
                sortRecycler.setVisibility(View.GONE);
                topMask.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                sortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_appointment_sort_enable, 0);
                loadHospitals(0);
            }
        });

        density = getResources().getDisplayMetrics().density;
        // Example: density 3.0 gives 120*2*3 + 0.5 = 720.5, and the int cast keeps 720 px. The 0.5
        // rounds the result to the nearest pixel.
        panelHeight = (int) ((120 * 2 * density) + 0.5);  // 240dp 转 px
    }

    private void loadAreas() {//加载地区
        ReservationApi.getInstance().listAreas(new RequestCallback<RegistrationAreasEntity>() {
            @Override
            public void onSuccess(RegistrationAreasEntity res) {
                super.onSuccess(res);
                if (res != null) {
                    // Appends into the list shared with the popup adapter. onReload calls this
                    // again only while the list is still empty, so entries are not doubled on that
                    // path.
                    areas.addAll(res.getList());
                }

            }
        });
    }

    private void initAreaPopup() {
        // Builds the popup once, guarded by areaAdapter being null.
        if (areaAdapter == null) {
            areaAdapter = new RegionAdapter(this, areas);
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_list, null);
            BaseRecyclerView hospitalAreaRecycler = (BaseRecyclerView) contentView.findViewById(R.id.recycler_view_hospital_area);
            hospitalAreaRecycler.setAdapter(areaAdapter);
            hospitalAreaRecycler.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                    if (areas.size() == 0) {
                        return;
                    }
                    // The position indexes areas, the same list the adapter shows. The chosen
                    // area_code filters later requests, and its name labels the selector.
                    RegistrationAreasEntity.Areas area = areas.get(position);
                    areaCode = area.area_code;
                    hosListSearchLocal.setText(area.area_name);
                    // performClick goes through the selector's listener, which dismisses the open
                    // popup and flips areaPopupShowing back. It also fires that listener's
                    // analytics events.
                    hosListLocal.performClick();
                    // A new area resets filter and sort to their defaults, restores the 默认排序 label
                    // and greys both label icons before reloading from page 0.
                    filterLevel = defaultFilter;
                    sortLevel = defaultSort;
                    sortText.setText("默认排序");
                    selectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_appointment_select_disable, 0);
                    sortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_appointment_sort_disable, 0);
                    loadHospitals(0);
                }
            });
            areaAdapter.notifyDataSetChanged();
            // A full-screen popup whose dismiss listener keeps areaPopupShowing in step with the
            // popup.
            areaPopup = new CustomPopup.Builder(this)
                    .setContentView(contentView)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .setAnimationStyle(R.style.HospitalLocalPopupWindow).setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            areaPopupShowing = false;
                        }
                    })
                    .build();
        }
    }

    /**
     * typeRefresh chooses the mode: 0 for an initial or reset load, 1 for a pull-down refresh, 2
     * for load more. The same value goes to ResponseCallback along with refreshView.
     */
    private void loadHospitals(final int typeRefresh) {
        // 只有加载更多时才带上一页返回的参数
        HashMap<String, String> params = typeRefresh == 2 ? extraParams : null;

        ReservationApi.getInstance().listHospitals(keyword, longitude, latitude, sortLevel, filterLevel, areaCode, params,
                new ResponseCallback<HospitalInfo>(refreshView, typeRefresh) {
                    // Stored by getErrorImage so that onReload can later tell which error was
                    // shown.
                    int errorCode;

                    @Override
                    public int getErrorImage(int errorCode) {
                        HospitalListActivity.this.titleBar.hideProgress();
                        this.errorCode = errorCode;
                        // Error code 1 shows the empty-service image, and onReload then closes the
                        // page instead of retrying.
                        if (errorCode == 1) {
                            return R.mipmap.ic_empty_service;
                        }
                        return super.getErrorImage(errorCode);
                    }

                    @Override
                    public void onSuccess(HospitalInfo entity) {
                        super.onSuccess(entity);

                        // A null entity leaves the rows, the filters and the paging state
                        // unchanged.
                        if (entity == null) {
                            return;
                        }
                        // Paging keeps the recent section and the filter and sort options from the
                        // earlier load. Every other load rebuilds them from the response extras.
                        if (entity != null && typeRefresh != 2) {
                            HospitalInfo.Extras datas = entity.getExtraData(HospitalInfo.Extras.class);
                            showNearHospitals(datas);//展示最近就诊
                            setupFilters(datas);//设置筛选、排序
                        }
                        // hasMore and extraParams always come from the newest response, so
                        // load-more follows the server's latest paging state.
                        hasMore = entity.more;//是否还有数据
                        extraParams = entity.more_params;

                        // Example: a first load returns 20 rows, so the list holds 20. Load-more
                        // adds 20, making 40. A pull-down refresh clears the list and shows the
                        // new first 20.
                        if (2 != typeRefresh) {
                            hospitals.clear();
                        }
                        hospitals.addAll(entity.getList());

                        // The empty view in the header is shown only when no rows remain after the
                        // merge.
                        showEmpty(hospitals.isEmpty(), emptyLayout, "暂无数据", 0);
                        updateHospitalList();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // Ends the gesture that matches the mode. Types 0 and 1 both complete the
                        // header refresh state.
                        if (typeRefresh == 2) {
                            refreshView.onFooterRefreshComplete();
                        } else {
                            refreshView.onHeaderRefreshComplete();
                        }
                    }

                    @Override
                    public void onReload() {
                        super.onReload();

                        // Any other error retries. It refetches areas only if none have loaded
                        // yet, then reloads from page 0.
                        if (errorCode == 1) {
                            finish();
                        } else {
                            if (areas.size() == 0) {
                                loadAreas();
                            }
                            loadHospitals(0);
                        }
                    }
                });
    }

    private void updateHospitalList() {
        // Creates the adapter on the first result and later hands it the same hospitals list.
        // Load-more is enabled from the latest hasMore.
        if (hospitalAdapter == null) {
            hospitalAdapter = new HospitalAdapter(this, hospitals);
            hospitalRecycler.setAdapter(hospitalAdapter);
        } else {
            hospitalAdapter.setData(hospitals);
        }

        refreshView.setLoadMoreEnable(hasMore);
    }

    /*刷新最近就诊*/
    private void updateNearList() {
        // Same create-once pattern as the main list, backed by nearHospitals.
        if (nearAdapter == null) {
            nearAdapter = new HospitalAdapter(this, nearHospitals);
            nearRecycler.setAdapter(nearAdapter);
        } else {
            nearAdapter.setData(nearHospitals);
        }
    }

    public void showNearHospitals(HospitalInfo.Extras extras){//显示最近的医院
        // A null extras or an empty near list hides the recent section and leaves nearHospitals
        // unchanged.
        if (extras == null || extras.near.isEmpty()) {
            recentLayout.setVisibility(View.GONE);
            return;
        }
        recentLayout.setVisibility(View.VISIBLE);
        nearHospitals.clear();
        nearHospitals.addAll(extras.near);
        updateNearList();
    }

    public void setupFilters(HospitalInfo.Extras extras){
        // Filters come from the server, while sort options are built here. 默认排序 (level "1") is
        // always present, and 离我最近 (level "2") is added only when both coordinates are nonzero.
        // For example, a failed location with no earlier location leaves one entry.
        filters.clear();
        if (extras != null) {
            filters.addAll(extras.filter);
        }
        sortFilters.clear();
        HospitalInfo.Filter defaultSortFilter = new HospitalInfo.Filter();
        defaultSortFilter.level = defaultSort;
        defaultSortFilter.level_name = "默认排序";
        sortFilters.add(defaultSortFilter);
        if (latitude != 0 && longitude !=0) {
            HospitalInfo.Filter nearestFilter = new HospitalInfo.Filter();
            nearestFilter.level = "2";
            nearestFilter.level_name = "离我最近";
            sortFilters.add(nearestFilter);
        }

        setupSelectAdapter();
        setupSortAdapter();
    }

    public void setupSelectAdapter() {
        // Each setup pushes the current filterLevel, so the highlighted row follows resets such as
        // an area pick restoring "all".
        if (selectAdapter == null) {
            selectAdapter = new HospitalFilterAdapter(this, filters);
            selectAdapter.setSelectedLevel(filterLevel);
            selectRecycler.setAdapter(selectAdapter);
        } else {
            selectAdapter.setSelectedLevel(filterLevel);
            selectAdapter.setData(filters);
        }
    }


    public void setupSortAdapter() {
        // Same as the filter adapter, using sortLevel and sortFilters.
        if (sortAdapter == null) {
            sortAdapter = new HospitalFilterAdapter(this, sortFilters);
            sortAdapter.setSelectedLevel(sortLevel);
            sortRecycler.setAdapter(sortAdapter);
        } else {
            sortAdapter.setSelectedLevel(sortLevel);
            sortAdapter.setData(sortFilters);

        }
    }

    /**
     * Returns an animator that is not started yet. Each animated int is written into the view's
     * layout height, so the panel grows or shrinks in pixels.
     */
    private ValueAnimator createHeightAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);//持续变化的值
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private void showPanel(final View target) {
        // Margins are set first so the panel opens just below the header's divider. The views
        // become visible before the animation starts, and the height then goes from 0 to
        // panelHeight.
        adjustPanelMargins();
        target.setVisibility(View.VISIBLE);
        topMask.setVisibility(View.VISIBLE);
        shadowLayout.setVisibility(View.VISIBLE);

        ValueAnimator animator = createHeightAnimator(target, 0, panelHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    private void hidePanel(final View target) {
        // Collapses from the current measured height. The views are hidden only in onAnimationEnd,
        // so they stay VISIBLE while collapsing.
        ValueAnimator animator = createHeightAnimator(target, target.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.GONE);
                topMask.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private void adjustPanelMargins() {
        // dividerLine.getBottom() is measured inside the header, so subtracting scrollY moves the
        // panels up as the header scrolls. Example: a search bar bottom of 150, a divider bottom
        // of 400 and a scroll of 100 give panelTop = 450 px.
        panelTop = searchInclude.getBottom() + dividerLine.getBottom() - scrollY;
        // Builds new params from each view's current width and height and sets panelTop as the top
        // margin. The shadow and both panels use the same offset.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(shadowLayout.getLayoutParams());
        lp.setMargins(0, panelTop, 0, 0);
        shadowLayout.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(selectRecycler.getLayoutParams());
        lp1.setMargins(0, panelTop, 0, 0);
        selectRecycler.setLayoutParams(lp1);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(sortRecycler.getLayoutParams());
        lp2.setMargins(0, panelTop, 0, 0);
        sortRecycler.setLayoutParams(lp2);
    }

}
