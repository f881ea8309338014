// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): the map shown by a MapView.
// Nothing is drawn: overlays, info windows, camera moves and the location layer are accepted and not
// shown, so markers are never tapped. The empty map counts as loaded once its view is attached, and
// then the map-loaded callback is called (once), on the main thread.
package com.baidu.mapapi.map;

import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private OnMapLoadedCallback onMapLoadedCallback;
    private boolean loadScheduled;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (!loadScheduled) {
            loadScheduled = true;
            // A view that is not attached yet runs this once it is attached.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    if (onMapLoadedCallback != null) {
                        onMapLoadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public Overlay addOverlay(OverlayOptions options) {
        return options.createOverlay();
    }

    public void addOverlays(List<OverlayOptions> options) {
        for (OverlayOptions option : options) {
            option.createOverlay();
        }
    }

    public void clear() {
    }

    public void showInfoWindow(InfoWindow infoWindow) {
    }

    public void hideInfoWindow() {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
