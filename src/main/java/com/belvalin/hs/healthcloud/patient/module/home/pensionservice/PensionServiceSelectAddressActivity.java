/*
 * Lets the user pick either a street or a neighbourhood committee, chosen by the "type" extra.
 * "jd" loads streets, and "jw" loads the committees under the street code in "jd_id". The loaded
 * list is kept in addressList and shown through a PensionSelectAddressAdapter. Tapping a row
 * returns that entry's value and code to the caller with RESULT_OK and closes the screen.
 * bindViews must run before initData, because the loaders and the click listener use recyclerView.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.PensionServiceApi;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceSelectAddress;

import java.util.List;

public class PensionServiceSelectAddressActivity extends BaseActivity {

    private BaseRecyclerView recyclerView;

    /**
     * Replaced by each successful load. The click handler indexes it by row position, so it must
     * hold the same list given to the current adapter.
     */
    public List<PensionServiceSelectAddress> addressList;
    private String type;


    private void loadCommittees(String streetCode) {
        PensionServiceApi.getInstance().getJwInfo(streetCode, new ResponseCallback<PensionServiceSelectAddress>(this) {
            @Override
            public void onSuccess(List<PensionServiceSelectAddress> data) {
                super.onSuccess(data);
                // A null result leaves the previous list and adapter in place.
                if (data != null) {
                    addressList = data;
                    // addressList and the adapter are set together, which keeps click positions in
                    // step with the shown rows.
                    recyclerView.setAdapter(new PensionSelectAddressAdapter(PensionServiceSelectAddressActivity.this, data));
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry reissues the request with the same street code.
                loadCommittees(streetCode);
            }
        });
    }

    private void loadStreets() {
        PensionServiceApi.getInstance().getJdInfo(new ResponseCallback<PensionServiceSelectAddress>(this) {
            @Override
            public void onSuccess(List<PensionServiceSelectAddress> data) {
                super.onSuccess(data);
                if (data != null) {
                    addressList = data;
                    recyclerView.setAdapter(new PensionSelectAddressAdapter(PensionServiceSelectAddressActivity.this, data));
                }
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onRetry() {
                super.onRetry();
                loadStreets();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        type = getIntent().getStringExtra("type");
        // Any other or missing type leaves the title unset and loads nothing, so the list stays
        // empty.
        if ("jd".equals(type)) {
            titleBar.setTitle("选择街道");
            loadStreets();
        } else if ("jw".equals(type)) {
            titleBar.setTitle("选择居委");
            loadCommittees(getIntent().getStringExtra("jd_id"));
        }

        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Clicks can only come from rows of the current adapter, whose data is
                // addressList, so the position is within range.
                PensionServiceSelectAddress address = addressList.get(position);
                Intent i = new Intent();
                // The caller reads the picked entry from the "value" and "code" extras.
                i.putExtra("value", address.value);
                i.putExtra("code", address.code);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_ps_select_address);
        recyclerView = (BaseRecyclerView) findViewById(R.id.lv_ssqx);

    }
}
