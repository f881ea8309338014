/*
 * Shows one device location and the user's own position on a Baidu map. The caller passes
 * coordinates, an address and a title through start(). initView reads them back from the Intent
 * extras. When both coordinates are numeric and nonzero, it drops a marker with an address info
 * window and centres the map on it at zoom 16. initData picks the title bar text and asks
 * LocationHelper to refresh the position; onEvent then draws the blue dot, recentring on the user
 * only when no device marker could be placed. The MapView lifecycle is forwarded from onResume,
 * onPause and onDestroy.
 */
package com.belvalin.hs.healthcloud.patient.module.home.measurepoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.LocationHelper;

public class FreeDeviceLocationActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback {

    private MapView mapView;
    private BaiduMap baiduMap;
    private String title;
    private String latitude;
    private String longitude;
    private String address;
    private String from;
    private LocationHelper locationHelper;

    /**
     * Used as the device marker's icon and recycled in onDestroy, so nothing may draw with it
     * after the activity is destroyed.
     */
    private BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_blue);

    /**
     * Passes every value as a string under the keys that initView reads back. Latitude and
     * longitude must parse as numbers for the marker to appear, and from decides whether title or
     * address becomes the screen title.
     */
    public static void start(Activity activity, String title,
                             String latitude, String longitude, String address, String from) {
        Intent intent = new Intent(activity, FreeDeviceLocationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        intent.putExtra("from", from);

        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_free_device_location);
        mapView = (MapView) findViewById(R.id.map);
        baiduMap = mapView.getMap();
        // Dismisses the loading dialog shown on the next line; showDeviceMarker later replaces
        // this callback with one that does the same.
        baiduMap.setOnMapLoadedCallback(this);
        UiUtils.showLoadingDialog(this, "地图加载中");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            latitude = extras.getString("latitude");
            longitude = extras.getString("longitude");
            address = extras.getString("address");
            from = extras.getString("from");

            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                // Both coordinates must be numeric and nonzero: "31.2" and "121.4" place a marker,
                // while "0" or a non-number leaves the map uncentred until onEvent moves it to the
                // user's position.
                if(IdCardUtils.isNumber(latitude)&&IdCardUtils.isNumber(longitude)&&Float.valueOf(latitude)!=0&&Float.valueOf(longitude)!=0){
                    showDeviceMarker(latitude, longitude, address == null ? "" : address);
                }
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Class.toString yields "class " plus the full class name, so the caller must pass exactly
        // that string to get the title; any other value, including null, shows the address
        // instead. Relies on from, title and address having been read in initView before this
        // runs.
        if (MeasurePointDetalActivity.class.toString().equals(from)) {
            titleBar.setTitle(title);
        } else {
            titleBar.setTitle(address);
        }
        baiduMap.setMyLocationEnabled(true);
        locationHelper = LocationHelper.getInstance();
        // The resulting fix is handled by onEvent.
        locationHelper.refreshLocation();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Turns the location layer off while the map still exists; mapView is then destroyed and
        // nulled.
        if (baiduMap != null) baiduMap.setMyLocationEnabled(false);
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (locationHelper != null) locationHelper.stopLocation();
        markerIcon.recycle();
        super.onDestroy();
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public void onMapLoaded() {
        UiUtils.dismissLoadingDialog(FreeDeviceLocationActivity.this);
    }

    /**
     * 显示marker和infoWindow
     */
    private void showDeviceMarker(String latitude, String longitude, String address) {
        LatLng locationLatLng =
                new LatLng(Float.valueOf(latitude), Float.valueOf(longitude));
        MarkerOptions markerOptions = new MarkerOptions()
                .position(locationLatLng).icon(markerIcon)
                .zIndex(9).draggable(false);
        final Marker deviceMarker = (Marker) baiduMap.addOverlay(markerOptions);

        //创建infoWindow
        LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.ppw_free_device_location, null);
        TextView deviceAddress = (TextView) layout.findViewById(R.id.tv_device_address);
        deviceAddress.setText(address);
        // The window sits 25 dp above the point so it clears the marker icon. Tapping the window
        // hides it, and tapping the marker shows it again through the listener below.
        final InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(layout), locationLatLng, -UiUtils.dpToPx(25), new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                baiduMap.hideInfoWindow();
            }
        });
        baiduMap.showInfoWindow(infoWindow);

        //将终点设置到中心，然后可以点击marker，重新显示infoWindow
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(locationLatLng, 16);
        baiduMap.animateMapStatus(mapStatusUpdate);

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the device marker reopens the window, yet every marker click is consumed by
                // returning true.
                if (marker.equals(deviceMarker)) {
                    baiduMap.showInfoWindow(infoWindow);
                }
                return true;
            }
        });

        //地图加载完毕的监听
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                UiUtils.dismissLoadingDialog(FreeDeviceLocationActivity.this);
            }
        });

    }

    public void onEvent(BDLocation location) {
        // A null fix or a zero coordinate counts as failure. The helper is not stopped on this
        // branch, so later fixes can still arrive.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            UiUtils.showToast(this, "定位失败");
        } else {
            // Stops updates after the first usable fix, so the blue dot is set once; a negative
            // direction is clamped to 0 in the data built below.
            locationHelper.stopLocation();
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection() > 0 ? location.getDirection() : 0)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            // 设置定位数据
            baiduMap.setMyLocationData(locData);
            // NORMAL mode with the direction arrow enabled and the default icon (null).
            MyLocationConfiguration configuration =
                    new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
            baiduMap.setMyLocationConfigeration(configuration);

            // Same test as in initView, negated: the view moves to the user at zoom 16 only when
            // there is no device marker, so a placed marker stays centred.
            if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)
                    || !IdCardUtils.isNumber(latitude) || !IdCardUtils.isNumber(longitude)
                    || Float.valueOf(latitude) == 0 || Float.valueOf(longitude) == 0) {
                MapStatusUpdate mapStatusUpdate =
                        MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16);
                baiduMap.animateMapStatus(mapStatusUpdate);
            }
        }
    }
}
