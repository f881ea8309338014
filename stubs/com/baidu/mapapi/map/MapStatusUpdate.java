// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): a change of where the map looks.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
