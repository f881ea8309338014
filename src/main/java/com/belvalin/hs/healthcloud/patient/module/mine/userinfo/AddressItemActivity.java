/*
 * Drill-down address picker in which each level is a new instance listing the children of "code".
 * Picks made so far travel down as temp_code (codes joined by commas) and temp_name (names
 * concatenated). Once enough codes have built up (two for SSQX, one for JDJW), or when skip_jw is
 * set, the tapped entry is returned with RESULT_OK. Otherwise the next level is started for
 * request 201 and its result is passed up unchanged. SSQX lists come from the local dictionary,
 * which is downloaded when empty; JDJW lists are fetched from UserManager each time.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AddressDictManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.AddressDict;

import java.util.ArrayList;
import java.util.List;

public class AddressItemActivity extends BaseActivity {

    private AddressDictManager addressRepo;

    private BaseRecyclerView listView;
    /**
     * Parent code whose children this level lists.
     */
    private String code = "";
    /**
     * Codes picked at earlier levels, joined by commas, e.g. "P,C" at the county level.
     */
    private String tempCode;
    private String tempName;
    private String selectedCode;
    private String addressType;
    List<AddressDict.AddressInfo> addressList = new ArrayList<AddressDict.AddressInfo>();
    private boolean skipJw;

    @Override
    protected void initData(Bundle bundle) {
        readIntent();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_address_item);
        listView = (BaseRecyclerView) findViewById(R.id.lv_ssqx);
        titleBar.setTitle("选择地址");
    }

    private void readIntent() {
        code = getIntent().getStringExtra("code");
        addressType = getIntent().getStringExtra("type");
        tempCode = getIntent().getStringExtra("temp_code");
        tempName = getIntent().getStringExtra("temp_name");
        // When set, the first tap returns at once instead of opening a deeper level.
        skipJw = getIntent().getBooleanExtra("skip_jw", false);

        // Runs on both first creation and onNewIntent, so a new intent reloads the list for its
        // own code.
        loadAddresses();
    }

    private void loadAddresses() {
        if (addressRepo == null)
            addressRepo = new AddressDictManager();
        // addressType must be non-null here, since equals is called on it.
        if (addressType.equals("JDJW")) {
            loadStreets();
        } else {
            // Looks in the local dictionary first. If it is empty, the whole dictionary is
            // downloaded, saved, and queried again, and the results are added to this same list
            // object, which the adapter holds.
            addressList = addressRepo.getAddressList(code);
            if (addressList == null || addressList.size() <= 0) {
                addressRepo.loadAreas(new RequestCallback<AddressDict>() {
                    @Override
                    public void onSuccess(AddressDict data) {
                        super.onSuccess(data);
                        addressRepo.saveAddressList(data.content);
                        addressList.addAll(addressRepo.getAddressList(code));
                        listView.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        super.onFailure(ex);
                    }
                });
            }
        }
        // Runs at once, before any download returns, so the adapter wraps the list that the
        // callbacks later fill and notify.
        bindList();
    }

    private void loadStreets() {
        UserManager.getInstance().fetchAreas(code, "true", new ResponseCallback<AddressDict>(this) {
            @Override
            public void onSuccess(AddressDict data) {
                super.onSuccess(data);
                // Clears first, so a reload does not duplicate entries.
                addressList.clear();
                // an "unknown" entry with code "-1" lets a lower level be skipped
                if ("JDJW".equals(addressType) && !TextUtils.isEmpty(tempCode)) {
                    AddressDict.AddressInfo addressInfo = new AddressDict.AddressInfo();
                    addressInfo.areaCode = "-1";
                    addressInfo.areaName = "未知";
                    addressList.add(addressInfo);
                }
                for (AddressDict.AddressInfo addressInfo : data.content)
                    addressList.add(addressInfo);

                listView.getAdapter().notifyDataSetChanged();
                // An empty result shows the empty state instead of a blank list.
                showEmpty(addressList.isEmpty());
            }

            @Override
            public void onFailure(Exception ex) {
                super.onFailure(ex);
            }

            @Override
            public void onReload() {
                super.onReload();
                // Reload retries the same fetch for the same code.
                loadStreets();
            }
        });
    }

    private void bindList() {
        listView.setAdapter(new AddressAdapter(this, addressList));

        listView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                selectedCode = addressList.get(position).areaCode;
                String name = addressList.get(position).areaName;
                Intent intent = new Intent(AddressItemActivity.this, AddressItemActivity.class);
                if (TextUtils.isEmpty(tempCode))
                    intent.putExtra("temp_code", selectedCode);
                else
                    intent.putExtra("temp_code", tempCode + "," + selectedCode);
                if (TextUtils.isEmpty(tempName))
                    intent.putExtra("temp_name", name);
                else
                    intent.putExtra("temp_name", tempName + ("-1".equals(selectedCode) ? "" : name));//带中文
                intent.putExtra("code", selectedCode);  //选中的省市区、街道、居委
                intent.putExtra("type", addressType);   //SSQX、JDJW
                intent.putExtra("addrName", name);      //当前名
                // SSQX returns on its third level (two codes already built up), and JDJW on its
                // second.
                final int len = "SSQX".equals(addressType) ? 2 : 1;
                if (tempCode != null && tempCode.split(",").length == len) {
                    Intent data = new Intent();
                    // An "unknown" pick returns the town code with "-1" appended, e.g. "T-1",
                    // which AddressActivity reads as town only.
                    data.putExtra("code", "-1".equals(selectedCode) ? tempCode + "-1" : selectedCode);
                    data.putExtra("addrName", tempName + ("-1".equals(selectedCode) ? "" : name));
                    AddressItemActivity.this.setResult(RESULT_OK, data);
                    AddressItemActivity.this.finish();
                } else if (skipJw) {
                    Intent data = new Intent();
                    data.putExtra("code", selectedCode);
                    data.putExtra("addrName", name);
                    AddressItemActivity.this.setResult(RESULT_OK, data);
                    AddressItemActivity.this.finish();
                } else
                    AddressItemActivity.this.startActivityForResult(intent, 201);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 201) {
            Intent intent = new Intent();
            String code = data.getStringExtra("code");
            intent.putExtra("addrName", data.getStringExtra("addrName"));
            intent.putExtra("code", code);
            // Passes the child's result intent up unchanged and finishes, so the chain of pickers
            // unwinds back to the first caller.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent();
    }
}
