/*
 * Search result screen for measuring points. It builds request parameters from the keyword and the
 * location bundle in the intent, and pages results through ExamStationApi.searchStations into one
 * MeasurePointResponse. loadPage handles the first load, a new search, reload and load-more. The
 * response merges each page and reports where the new items start, and onFinish ends the matching
 * refresh indicator. Tapping a row opens MeasurePointDetalActivity with that point's id and name.
 */
package com.belvalin.hs.healthcloud.patient.module.home.measurepoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.api.ExamStationApi;
import com.belvalin.hs.healthcloud.patient.entity.MeasurePointEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasurePointResponse;
import com.belvalin.hs.healthcloud.patient.module.home.search.BaseSearchResultActivity;

import java.util.HashMap;
import java.util.Map;

public class MeasureSearchResultActivity extends BaseSearchResultActivity {
    /**
     * Holds the merged list across pages; the adapter is created from its getList().
     */
    private MeasurePointResponse response;
    private MeasurePointAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        response = new MeasurePointResponse();
        // Mode 0 is used both for the first load and for reload.
        loadPage(0);
    }

    @Override
    protected void setupRecyclerView(BaseRecyclerView recyclerView) {
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // position is used directly as an index into the response list.
                if (response != null && response.getList() != null) {
                    MeasurePointEntity point = response.getList().get(position);
                    Intent intent = new Intent(MeasureSearchResultActivity.this,MeasurePointDetalActivity.class);
                    intent.putExtra("key_name",point.name);
                    intent.putExtra("key_id",point.id);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onSearch(String keyword, int loadType) {
        // Only the keyword is replaced; the location entries stay in params.
        params.put("kw", keyword);
        loadPage(loadType);
    }

    @Override
    protected Map<String, String> createParams() {
        Map<String, String> params = new HashMap<>();
        Bundle extras = getIntent().getBundleExtra("extra");
        // A missing latitude or longitude becomes an empty string, while areaCode is put as read.
        String lat = extras.getString("latitude");
        String lng = extras.getString("longitude");
        params.put("kw", TextUtils.isEmpty(keyword) ? "" : keyword);
        params.put("areaCode", extras.getString("areaCode"));
        params.put("latitude",TextUtils.isEmpty(lat) ? "" : lat);
        params.put("longitude",TextUtils.isEmpty(lng) ? "" : lng);
        return params;
    }

    private void loadPage(final int mode) {
        // Only mode 2 (load more) sends the paging parameters kept from the previous response;
        // other modes send none.
        HashMap<String, String> more_params = mode == 2 ? response.more_params : null;
        new ExamStationApi().searchStations(more_params, params, new ResponseCallback<MeasurePointResponse>(refreshView, mode) {
            @Override
            public void onSuccess(MeasurePointResponse measurePointResponse) {
                super.onSuccess(measurePointResponse);
                // refresh merges the page according to mode and returns the index of the first new
                // item, which updateList then uses.
                int start = response.refresh(mode, measurePointResponse);
                if (response.isListEmpty()) {
                    showEmpty(true);
                } else {
                    // The adapter is created once; later pages update it from start.
                    if (adapter == null) {
                        adapter = new MeasurePointAdapter(MeasureSearchResultActivity.this, response.getList());
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateList(response.getList(), start);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Mode 2 ends the footer (load-more) indicator, and any other mode ends the header
                // one.
                if (mode == 2)
                    refreshView.onFooterRefreshComplete();
                else
                    refreshView.onHeaderRefreshComplete();
                // Load-more stays enabled only while the response reports more results.
                refreshView.setLoadMoreEnable(response.more);
            }

            @Override
            public void onReload() {
                super.onReload();
                loadPage(0);
            }
        });
    }
}
