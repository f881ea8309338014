// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search, not served by any registry).
// There is no search service and no network is used: every search ends with a "not found" result
// (no centre point), handed to the listener on the main thread after the call has returned.
package com.baidu.mapapi.search.district;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class DistrictSearch {

    private OnGetDistricSearchResultListener listener;

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchDistrict(DistrictSearchOption option) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    DistrictResult result = new DistrictResult();
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    listener.onGetDistrictResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
