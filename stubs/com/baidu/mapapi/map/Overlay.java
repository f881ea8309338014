// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served by any registry): something drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
