// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): an image for a marker or an info window.
// The stand-in map draws nothing, so the descriptor holds no bitmap.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }

    public void recycle() {
    }
}
