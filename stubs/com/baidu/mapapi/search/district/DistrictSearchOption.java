// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search, not served by any registry): what a district search looks for.
package com.baidu.mapapi.search.district;

public class DistrictSearchOption {

    public DistrictSearchOption cityName(String cityName) {
        return this;
    }

    public DistrictSearchOption districtName(String districtName) {
        return this;
    }
}
