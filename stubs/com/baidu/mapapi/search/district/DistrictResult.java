// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search, not served by any registry): the result of a district search.
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class DistrictResult extends SearchResult {

    private LatLng centerPt;

    public LatLng getCenterPt() {
        return centerPt;
    }
}
