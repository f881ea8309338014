// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): makes marker images.
// The stand-in map draws nothing, so no image is decoded or rendered.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
