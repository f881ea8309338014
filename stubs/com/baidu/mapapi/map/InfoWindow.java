// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): a window shown above a point of the map.
// The stand-in map never shows it, so it is never clicked.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset,
            OnInfoWindowClickListener listener) {
    }

    public InfoWindow(View view, LatLng position, int yOffset) {
    }
}
