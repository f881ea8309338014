// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): the map's gesture and control settings. The stand-in map has no controls.
package com.baidu.mapapi.map;

public class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
