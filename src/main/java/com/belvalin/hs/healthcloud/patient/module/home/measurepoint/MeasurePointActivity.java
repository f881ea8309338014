/*
 * Lists free measurement points for an area, both as a paged list and as red markers on a Baidu
 * map. initData starts with requestLocation. With network, it gets a location fix and stores its
 * coordinates; without network, it hides the map. Either way, page 0 is then loaded through
 * requestMeasurePoints. Each successful response is merged into the shared MeasurePointResponse,
 * which feeds the adapter and the markers redrawn by showMarkers. An area chosen in
 * AreaSelectActivity returns through onActivityResult to changeArea, whose district search
 * recentres the map and reloads page 0. Tapping a marker turns it blue and shows an info window
 * that opens the detail screen, as tapping a list row does.
 */
package com.belvalin.hs.healthcloud.patient.module.home.measurepoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.NetworkUtils;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ExamStationApi;
import com.belvalin.hs.healthcloud.patient.api.LocationHelper;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasurePointEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasurePointResponse;
import com.belvalin.hs.healthcloud.patient.module.home.AreaSelectActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasurePointActivity extends BaseActivity {

    private MapView mapView;
    private BaiduMap baiduMap;

    private ExamStationApi measurePointService;
    private LocationHelper locationHelper;
    /**
     * Accumulates every loaded page. It is created in initData and read by the adapter, the row
     * click handler and onFinished, so it must exist before any request is sent.
     */
    private MeasurePointResponse response;

    private MeasurePointAdapter adapter;

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private LinearLayout contentLayout;
    /**
     * Hold only the last station built by showMarkers, since each loop pass overwrites them.
     */
    private LatLng currentPoint;
    private OverlayOptions markerOptions;

    /**
     * Set from the location fix as decimal strings; they stay null until a fix arrives.
     */
    private String longitude;
    private String latitude;
    /**
     * Area sent with each request. changeArea replaces it with the selected area's id, and a fix
     * whose province lacks 上海 sets it to "-1".
     */
    private String areaCode = "310100";


    private TextView titleEdit;
    /**
     * Marker currently drawn blue, so the next marker tap can turn it back red.
     */
    private Marker selectedMarker;
    private BitmapDescriptor redIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_red);
    private BitmapDescriptor blueIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_blue);
    /**
     * Reused between redraws; showMarkers clears it before refilling.
     */
    private List<OverlayOptions> overlayList = new ArrayList<>();

    /**
     * Its listener is set in bindListeners, and it is destroyed in onDestroy.
     */
    private DistrictSearch districtSearch = DistrictSearch.newInstance();
    private TextView cityName;


    /**
     * 加载分页数据
     */
    private void requestPage(int page) {
        // Page 0 is the first load, 1 a pull-down refresh and 2 a footer load-more; each uses the
        // current areaCode.
        requestMeasurePoints(areaCode, page);
    }

    /**
     * 移动地图中心点
     */
    private void moveToPoint(LatLng latLng) {
        // Builds a full map status with the target and zoom 13, then animates there.
        MapStatusUpdate statusUpdate =
                MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(13).build());
        baiduMap.animateMapStatus(statusUpdate);
    }

    /**
     * 标注覆盖物点击显示的infoWindow
     */
    private void showHospitalWindow(LatLng point, Bundle bundle) {
        // Takes the first child of the inflated layout as the TextView for the station name.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_hotwords, null);
        TextView textView = (TextView) layout.getChildAt(0);
        // Keys match the Bundle written for each marker in showMarkers.
        final String hospitalName = bundle.getString("hospitalName");
        final String hospitalId = bundle.getString("hospitalId");
        textView.setText(hospitalName);
        // The offset of -47 lifts the window above the marker icon.
        InfoWindow infoWindow = new InfoWindow(layout, point, -47);
        baiduMap.showInfoWindow(infoWindow);

        // The listener is on the whole layout, so tapping anywhere in the window opens the detail
        // screen with the same extras as a list row tap.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeasurePointActivity.this, MeasurePointDetalActivity.class);
                intent.putExtra("key_name", hospitalName);
                intent.putExtra("key_id", hospitalId);
                startActivity(intent);
            }
        });

    }

    /**
     * 切换区域
     */
    private void changeArea(AreaEntity area) {
        // The map is cleared now so old markers do not linger; the reload itself waits for the
        // district search result, which calls requestPage(0) with this new areaCode.
        areaCode = area.area_id;
        cityName.setText(area.name);
        baiduMap.clear();
        // District names are always looked up inside 上海市. The loading dialog shown next is
        // dismissed by the search listener.
        districtSearch.searchDistrict(new DistrictSearchOption()
                .cityName("上海市").districtName(area.name));
        UiUtils.showLoadingDialog(this);
    }

    /**
     * 根据两个坐标点请求免费测量点数据
     */
    private void requestMeasurePoints(String areaCode, final int pageIndex) {
        // Only load-more (page 2) sends the more_params saved from the previous response; pages 0
        // and 1 send null and start over.
        HashMap params = pageIndex == 2 ? response.more_params : null;
        measurePointService.loadNearbyStations(params, areaCode, longitude, latitude,
                new ResponseCallback<MeasurePointResponse>(refreshView, pageIndex) {
                    @Override
                    public void onSuccess(MeasurePointResponse measurePointResponse) {
                        super.onSuccess(measurePointResponse);
                        // onDestroy nulls mapView, so a reply arriving after destruction skips all
                        // UI updates.
                        if (mapView != null) {
                            mapView.setVisibility(View.VISIBLE);
                            // Merges the new page into the shared response according to pageIndex.
                            // The returned count is handed to the adapter together with the whole
                            // list.
                            int newCount = response.refresh(pageIndex, measurePointResponse);
                            if (response.getList().size() == 0) {
                                // 无数据显示空页面
                                showEmptyView(true, "该区免费测量点暂未开放");
                            } else {
                                // The adapter is created once, on the first non-empty result, and
                                // updated afterwards.
                                if (adapter == null) {
                                    adapter = new MeasurePointAdapter(MeasurePointActivity.this, response.getList());
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    adapter.updateList(response.getList(), newCount);
                                }
                                // Every success redraws all markers from the full accumulated
                                // list, not only the new page.
                                showMarkers(response.getList());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Without network, the map is hidden and the base class handles the error;
                        // with network, the map stays visible.
                        if (!NetworkUtils.isNetworkAvailable(MeasurePointActivity.this)) {
                            //没有网络
                            UiUtils.dismissLoadingDialog(MeasurePointActivity.this);
                            if (mapView != null) mapView.setVisibility(View.GONE);
                            super.onFailure(e);
                        } else {
                            if (mapView != null) mapView.setVisibility(View.VISIBLE);
                            if (e instanceof ApiException) {
                                ApiException ae = (ApiException) e;
                                // Code 101 shows the server's message on the empty view instead of
                                // the default error handling.
                                if (ae.getCode() == 101) {
                                    //暂无数据
                                    showEmptyView(true, ae.getMessage());
                                } else {
                                    super.onFailure(e);
                                }
                            } else {
                                super.onFailure(e);
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        refreshView.onHeaderRefreshComplete();
                        // Load-more stays enabled only while the response reports more pages.
                        refreshView.setLoadMoreEnable(response.more);
                    }

                    @Override
                    public void onReload() {
                        super.onReload();
                        // A retry restarts from location, so coordinates are refreshed before page
                        // 0 is requested again.
                        requestLocation();
                    }
                });
    }

    /**
     * 在地图上显示免费测量点标注
     */
    private void showMarkers(List<MeasurePointEntity> stationList) {
        // Removes all overlays on the map, so the markers are rebuilt from scratch each time.
        baiduMap.clear();
        overlayList.clear();
        for (MeasurePointEntity station : stationList) {
            currentPoint = new LatLng(station.latitude, station.longitude);
            //传递附加信息
            Bundle bundle = new Bundle();
            bundle.putString("hospitalName", station.name);
            bundle.putString("hospitalId", station.id);
            // The Bundle is read back by showHospitalWindow when this marker is tapped.
            markerOptions = new MarkerOptions().position(currentPoint).icon(redIcon).extraInfo(bundle);

            overlayList.add(markerOptions);
        }
        baiduMap.addOverlays(overlayList);
    }

    private void findViews() {
        mapView = (MapView) findViewById(R.id.map);
        baiduMap = mapView.getMap();

        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_list);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        titleEdit = (TextView) findViewById(R.id.title_edit);
    }

    private void openAreaSelect() {
        Intent intent = new Intent(this, AreaSelectActivity.class).putExtra("extra_type", "measure_point");
        // Request code 2 is matched in onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void bindListeners() {
        // Dismisses the map loading dialog shown in initView.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                UiUtils.dismissLoadingDialog(MeasurePointActivity.this);
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                requestPage(1);
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Uses page 2, so requestMeasurePoints sends more_params.
                requestPage(2);
            }
        });

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Ignores taps made before any data is loaded.
                if (response == null || response.isListEmpty()) return;
                MeasurePointEntity entity = response.getList().get(position);
                Intent intent = new Intent(MeasurePointActivity.this, MeasurePointDetalActivity.class);
                intent.putExtra("key_name", entity.name);
                intent.putExtra("key_id", entity.id);
                startActivity(intent);

            }
        });

        districtSearch.setOnDistrictSearchListener(new OnGetDistricSearchResultListener() {
            @Override
            public void onGetDistrictResult(DistrictResult districtResult) {
                UiUtils.dismissLoadingDialog(MeasurePointActivity.this);
                // Recentres only when the search succeeds with a centre point; page 0 for the new
                // areaCode is requested either way.
                if (districtResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    LatLng latLng = districtResult.getCenterPt();
                    if (latLng != null) {
                        moveToPoint(latLng);
                    }
                }
                requestPage(0);
            }
        });

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Swaps icons so only the last tapped marker is blue.
                if (selectedMarker != null) selectedMarker.setIcon(redIcon);
                marker.setIcon(blueIcon);
                showHospitalWindow(marker.getPosition(), marker.getExtraInfo());
                selectedMarker = marker;
                return false;
            }
        });

        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives the current area and coordinates in one Bundle under
                // "extra".
                Bundle bundle = new Bundle();
                bundle.putString("areaCode", areaCode);
                bundle.putString("latitude", latitude);
                bundle.putString("longitude", longitude);
                startActivity(new Intent(MeasurePointActivity.this, MeasureSearchActivity.class).putExtra("extra", bundle));
            }
        });
    }

    /**
     * 定位当前位置，然后请求测量点数据
     */
    private void requestLocation() {
        // 判断网络是否连上
        if (NetworkUtils.isNetworkAvailable(this)) {
            // 允许小蓝点
            baiduMap.setMyLocationEnabled(true);

            // On a fix, the callback stores the coordinates and loads page 0. onLocationFailed has
            // an empty body.
            locationHelper.requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationStart() {
                }

                @Override
                public void onLocationReceived(BDLocation location) {
                    if (location != null) {
                        // Stops after the first non-null fix.
                        locationHelper.stopLocation();

                        // A missing province, or one without 上海, sends areaCode "-1"; otherwise
                        // the default or the value set by changeArea is kept.
                        if (location.getProvince() == null || !location.getProvince().contains("上海")) {
                            //定位不在上海时区域码置为-1
                            areaCode = "-1";
                        }
                        // 构造定位数据
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(location.getRadius())
                                .direction(location.getDirection() > 0 ? location.getDirection() : 0)
                                .latitude(location.getLatitude())
                                .longitude(location.getLongitude()).build();
                        // 设置定位数据
                        baiduMap.setMyLocationData(locData);
                        // NORMAL mode with the direction arrow disabled and the default icon.
                        MyLocationConfiguration configuration =
                                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                                        false, null);
                        baiduMap.setMyLocationConfigeration(configuration);

                        // latitude and longitude still hold the previous fix here. So the map
                        // centres on the user at zoom 13 only on the first fix; on a retry, the
                        // view is left where it is.
                        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)
                                || !IdCardUtils.isNumber(latitude) || !IdCardUtils.isNumber(longitude)
                                || Float.valueOf(latitude) == 0 || Float.valueOf(longitude) == 0) {
                            MapStatusUpdate mapStatusUpdate =
                                    MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13);
                            baiduMap.animateMapStatus(mapStatusUpdate);
                        }

                        // Stored as strings such as "31.23" and reused by later requests, the
                        // search screen and the check above.
                        longitude = location.getLongitude() + "";
                        latitude = location.getLatitude() + "";
                        requestMeasurePoints(areaCode, 0);
                    }
                }

                @Override
                public void onLocationFailed() {
                }
            });
            // The map is shown at once, before the fix arrives.
            mapView.setVisibility(View.VISIBLE);
        } else {
            UiUtils.dismissLoadingDialog(MeasurePointActivity.this);
            // Without network, the map is hidden and page 0 is loaded with whatever coordinates
            // are stored, which are null before any fix.
            mapView.setVisibility(View.GONE);
            requestPage(0);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created before requestLocation, so every callback has a response to merge pages into.
        response = new MeasurePointResponse();
        measurePointService = new ExamStationApi();
        locationHelper = LocationHelper.getInstance();
        requestLocation();
    }

    @Override
    protected Permission[] getPermissions() {
        return new Permission[]{Permission.ACCESS_FINE_LOCATION};
    }

    @Override
    protected void initView() {
        titleBar.setTitle("免费测量点");
        setContentView(R.layout.activity_free_measure_point);

        ActionTracker.logPage("page_mfcld_mfcld");
        findViews();
        // Pull-down refresh starts off and load-more on; onFinished later sets load-more from
        // response.more.
        refreshView.setRefreshEnable(false);
        refreshView.setLoadMoreEnable(true);
        baiduMap.getUiSettings().setCompassEnabled(false);

        UiUtils.showLoadingDialog(this, "地图加载中");
        cityName = (TextView) findViewById(R.id.city_name);
        cityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(MeasurePointActivity.this, "JkyServiceRegionSelection", null);

                openAreaSelect();
            }
        });
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 2:
                // The chosen area comes back as a Serializable under "measure_point"; a null value
                // leaves the area unchanged.
                AreaEntity selectedArea = (AreaEntity) data.getSerializableExtra("measure_point");
                if (selectedArea != null) changeArea(selectedArea);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (baiduMap != null) baiduMap.setMyLocationEnabled(false);
        if (mapView != null) {
            mapView.onDestroy();
            // Nulled so that late network callbacks, which check mapView, skip their UI work.
            mapView = null;
        }
        if (locationHelper != null) locationHelper.stopLocation();
        districtSearch.destroy();
        // The icons are recycled after the map that draws them has been destroyed.
        redIcon.recycle();
        blueIcon.recycle();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null) mapView.onResume();
        super.onResume();
    }
}
