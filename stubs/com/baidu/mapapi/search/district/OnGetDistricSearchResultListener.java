// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search, not served by any registry): the listener of district search results.
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {

    void onGetDistrictResult(DistrictResult result);
}
