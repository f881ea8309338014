/*
 * Lets the user pick an area from a full option list, a recent quick-pick list or the device's
 * current location, then either returns the area to the caller or makes it the home area. initView
 * inflates a header that holds the quick-pick and location views, and initData fills both lists
 * and starts location. Every selection path ends in saveSelectedArea, which stops location and
 * finishes the activity. The locating flag is shared by the location callbacks, the location tap
 * handler and onRestart, and district holds the location result that a tap on the location text
 * selects.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AreaManager;
import com.belvalin.hs.healthcloud.patient.api.LocationHelper;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.common.view.FitHeightListView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 选择地区页面
 */
public class AreaSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the full area list in its body and, as header, the quick-pick and location section set
     * up in initView.
     */
    private BaseRecyclerView recyclerView;

    private LinearLayout quickSelectLayout;
    private LinearLayout locationLayout;
    private TextView locationText;
    private FitHeightListView quickSelectList;
    /**
     * Created on the first non-empty refreshQuickSelect and reused afterwards; it wraps
     * quickSelectAreas, so that list is updated in place rather than replaced.
     */
    private AreaSelectAdapter2 quickSelectAdapter;

    private AreaManager areaStore;

    /**
     * True from location start until a result or failure arrives; it blocks taps on the location
     * text and tells onRestart whether to resume the location request that onStop stopped.
     */
    private boolean locating;

    /**
     * Coordinates of the last fix that had a city, kept as strings and copied into every
     * AreaEntity that saveSelectedArea builds; null until such a fix arrives.
     */
    private String latitude;
    private String longitude;
    private String district; // 百度地图定位得到的城市的区

    /**
     * Full option list shown in the recycler; initData replaces this empty list with the store's
     * options, and recycler item clicks index into it.
     */
    private List<AreaEntity> areas = new ArrayList<>();
    private List<AreaEntity> quickSelectAreas = new ArrayList<>();

    /**
     * Looks the views up inside the inflated header, not the activity layout, so it must be given
     * the header view.
     */
    private void bindViews(View v) {
        quickSelectLayout = (LinearLayout) v.findViewById(R.id.ll_quick_select);
        locationLayout = (LinearLayout) v.findViewById(R.id.ll_location);
        locationText = (TextView) v.findViewById(R.id.tv_location);
        quickSelectList = (FitHeightListView) v.findViewById(R.id.lv_quick_select);
    }

    /**
     * Builds the chosen entity and falls back to the Shanghai city name when name is empty, then
     * stops location before leaving. A caller from the measure-point page gets the area back only
     * as the activity result. Otherwise the area becomes the current and saved home area and is
     * posted on EventBus to listeners of area changes.
     */
    private void saveSelectedArea(String name, String areaId) {
        AreaEntity areaEntity = new AreaEntity(areaId, TextUtils.isEmpty(name) ? "上海市" : name, latitude, longitude);
        LocationHelper.getInstance().stopLocation();
        if ("measure_point".equals(getIntent().getStringExtra("extra_type"))) { // 测点页面选择地区时，回传结果
            setResult(RESULT_OK, new Intent().putExtra("measure_point", areaEntity));
        } else {
            AreaManager.getInstance().setCurrentAreaId(areaId);
            AreaManager.getInstance().saveHomeArea(areaEntity);
            // 发送地区切换事件
            EventBus.getDefault().post(areaEntity);
        }
        finish();
    }

    /**
     * Reloads the recent quick picks from the store and hides the whole quick-select section when
     * the store returns null or an empty list.
     */
    private void refreshQuickSelect() {
        List<AreaEntity> entries = areaStore.getQuickAreas(this);
        if (entries == null || entries.isEmpty()) {
            quickSelectLayout.setVisibility(View.GONE);
        } else {
            quickSelectLayout.setVisibility(View.VISIBLE);

            // add to quickSelectAreas list
            quickSelectAreas.clear();
            quickSelectAreas.addAll(entries);

            if (quickSelectAdapter == null) {
                quickSelectAdapter = new AreaSelectAdapter2(AreaSelectActivity.this, quickSelectAreas);
                quickSelectList.setAdapter(quickSelectAdapter);
            } else {
                quickSelectAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Results arrive through LocationHelper callbacks, which update the location text, the
     * visibility of the location row, district and the locating flag.
     */
    private void startLocating() {
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationStart() {
                locationText.setText("正在定位。。。");
                locating = true;
            }

            @Override
            public void onLocationReceived(BDLocation bdLocation) {
                locating = false;
                if (bdLocation != null) {
                    // Stops location once a non-null fix arrives, whether or not it has a city.
                    LocationHelper.getInstance().stopLocation();
                    String city = bdLocation.getCity();
                    if (TextUtils.isEmpty(city)) {
                        locationText.setText("获取地理位置失败");
                        locationLayout.setVisibility(View.GONE);
                        UiUtils.showToast(AreaSelectActivity.this, "抱歉，定位失败，请手动选择地区");
                    } else {
                        locationLayout.setVisibility(View.VISIBLE);
                        latitude = String.valueOf(bdLocation.getLatitude());
                        longitude = String.valueOf(bdLocation.getLongitude());
                        // Inside Shanghai the district is shown and later selected, and a district
                        // containing the Zhabei name is mapped to Jing'an. Outside Shanghai,
                        // district is set to the whole-city value, so a tap selects the city
                        // itself.
                        if (city.contains("上海")) {
                            district = bdLocation.getDistrict();
                            if (!TextUtils.isEmpty(district) && district.contains("闸北区")) {
                                district = "静安区";
                            }
                            locationText.setText(district);
                        } else {
                            district = "上海市";
                            locationText.setText("上海市");
                        }
                    }
                } else {
                    locationText.setText("获取地理位置失败");
                    locationLayout.setVisibility(View.GONE);
                    UiUtils.showToast(AreaSelectActivity.this, "抱歉，定位失败，请手动选择地区");
                }
            }

            @Override
            public void onLocationFailed() {
                locationText.setText("获取地理位置失败");
                locationLayout.setVisibility(View.GONE);
                UiUtils.showToast(AreaSelectActivity.this, "抱歉，定位失败，请手动选择地区");
                locating = false;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on initView having run first, since it uses recyclerView and the header views
        // bound there.
        areaStore = AreaManager.getInstance();

        areas = areaStore.getQuickAreaOptions(this);
        refreshQuickSelect();

        recyclerView.setAdapter(new AreaSelectAdapter(this, areas));

        // Location starts after both lists are filled, so a failed fix only hides the location row
        // and manual choice stays available.
        startLocating();
    }

    @Override
    protected Permission[] getPermissions() {
        return new Permission[]{Permission.ACCESS_FINE_LOCATION};
    }

    @Override
    protected void initView() {
        titleBar.setTitle("选择地区");
        setContentView(R.layout.activity_area_select);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        // The header is inflated without a parent and handed to the recycler; bindViews has to
        // come before the click listener is set, because it is what assigns locationText.
        View head = LayoutInflater.from(this).inflate(R.layout.layout_area_select_head, null);
        recyclerView.setHeaderView(head);
        bindViews(head);

        locationText.setOnClickListener(this);

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Each pick is also stored as a quick area before it is applied, so it appears in
                // the quick list the next time.
                areaStore.saveQuickArea(AreaSelectActivity.this, areas.get(position));
                saveSelectedArea(areas.get(position).name, areas.get(position).area_id);
            }
        });

        // 快速选择
        quickSelectList.setOnItemClickListener(new FitHeightListView.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                areaStore.saveQuickArea(AreaSelectActivity.this, quickSelectAreas.get(position));
                saveSelectedArea(quickSelectAreas.get(position).name, quickSelectAreas.get(position).area_id);
            }
        });

        ActionTracker.logClick("page_dw_xzqy");
        StatService.trackCustomKVEvent(this, "JkyHomeSelectArea", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_location:
                // Ignores taps while a fix is pending, since district may still be null or left
                // over from an earlier fix.
                if (locating) {
                    UiUtils.showToast(this, "正在定位中，请稍后");
                    return;
                }

                // Nothing happens when district is empty, for example after a failed fix or a
                // Shanghai fix with no district.
                if (!TextUtils.isEmpty(district)) {
                    // The id comes from the store's name lookup. The location is added to the
                    // quick picks only when that lookup succeeds and the value is a district
                    // rather than the whole-city fallback, but it is selected even when the id is
                    // empty.
                    String areaId = areaStore.getAreaIdByName(district);
                    // 保存定位得到的地区到快速选择
                    if (!TextUtils.isEmpty(areaId) && !"上海市".equals(district)) {
                        areaStore.saveQuickArea(this, new AreaEntity(areaId, district));
                    }
                    // 选中定位得到的地区
                    saveSelectedArea(district, areaId);
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops updates while the activity is hidden; locating is left unchanged, so onRestart can
        // still see an unfinished request.
        LocationHelper.getInstance().stopLocation();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes only a request that onStop interrupted before it finished.
        if (locating) {
            startLocating();
        }
    }
}
