/*
 * Lists the user's home-service addresses so one can be chosen and returned to the calling screen,
 * and lets the user add, edit, delete or mark a default address. Addresses come from
 * PensionServiceApi into the addresses field and the adapter; the add and edit screens are opened
 * with request code 0, and a successful result triggers a reload. The selection goes back through
 * setResult with an "address" extra, either from a tapped row or, when leaving by back or the
 * title bar, from the address matching the incoming "address_id" extra, else the first one. The
 * adapter calls back into onDeleteClick, setDefaultAddress and openEditAddress, which are public
 * for that reason.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.PensionServiceApi;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceAddress;

import java.util.List;

public class PensionServiceManageAddressActivity extends BaseActivity {


    private BaseRecyclerView recyclerView;
    /**
     * Created lazily on the first non-null list and reused afterwards.
     */
    public PensionAddressAdapter adapter;
    public List<PensionServiceAddress> addresses;
    /**
     * Set when a row is tapped, so returnSelectedAddress does not replace the chosen result.
     */
    private boolean itemSelected;
    /**
     * Id of the caller's current address, used to pick a fallback result; may be null if the extra
     * is absent.
     */
    private String addressId;

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("管理服务地址");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果 没有选中项则 默认选择第一项
                returnSelectedAddress();
                backToMain();
                finish();

            }
        });
        titleBar.addAction(new TitleBar.TextAction("添加") {
            @Override
            public void onAction(View view) {
                Intent intent = new Intent(PensionServiceManageAddressActivity.this, PensionServiceEditAddressActivity.class);
                intent.putExtra("type", "add");
                startActivityForResult(intent, 0);
            }
        });

        addressId = getIntent().getStringExtra("address_id");

        loadAddresses(0);
    }

    /**
     * 设置选中项并返回上一步
     */
    private void returnSelectedAddress() {
        // Nothing is returned when the list was never loaded or is empty, so the caller gets no
        // address. Example: with addressId "7" and ids ["3", "7"], the second address is returned;
        // if no id matches, including when addressId is null, the first address "3" is returned.
        if (!itemSelected && addresses != null && addresses.size() > 0) {
            for (PensionServiceAddress address : addresses) {
                if (address.id.equals(addressId)) {
                    Intent data = new Intent();
                    data.putExtra("address", address);
                    setResult(RESULT_OK, data);
                    return;
                }
            }
            Intent data = new Intent();
            data.putExtra("address", addresses.get(0));
            setResult(RESULT_OK, data);
        }
    }

    /**
     * 获取上门服务地址列表
     */
    private void loadAddresses(final int mode) {
        // mode is handed to ResponseCallback as is; the initial load and reload use 0, while
        // refreshes after an edit or a default change use 1.
        PensionServiceApi.getInstance().getAddressInfo(new ResponseCallback<PensionServiceAddress>(this, mode) {

            @Override
            public void onListSuccess(List<PensionServiceAddress> list) {
                super.onListSuccess(list);
                // A null list leaves addresses and the adapter unchanged.
                if (list != null) {
                    addresses = list;
                    if (adapter == null) {
                        adapter = new PensionAddressAdapter(PensionServiceManageAddressActivity.this, list);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setData(list);
                    }

                }
            }

            @Override
            public void onReload() {
                super.onReload();
                loadAddresses(0);
            }
        });
    }

    public void onDeleteClick(final PensionServiceAddress address) {
        // Addresses flagged "1" as default are refused before any dialog or request.
        if ("1".equals(address.isdefault)) {
            UiUtils.showToast(this, "默认地址不可删除");
        } else {
            UiUtils.showConfirmDialog(PensionServiceManageAddressActivity.this, "确认要删除么？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PensionServiceApi.getInstance().deleteAddress(address.id, new RequestCallback<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            UiUtils.showLoadingDialog(PensionServiceManageAddressActivity.this);
                        }

                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            // The local list is updated instead of reloading, and the no-data view
                            // with a retry appears once the last address is gone.
                            addresses.remove(address);
                            adapter.setData(addresses);
                            if (addresses.size() == 0) {
                                UiUtils.showNoData((ViewGroup) getContentView(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadAddresses(0);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The loading dialog is dismissed only while the activity is alive, as
                            // it may finish during the request.
                            if (!isFinishing()) {
                                UiUtils.dismissLoadingDialog(PensionServiceManageAddressActivity.this);
                            }
                        }
                    });
                }
            });
        }
    }

    public void setDefaultAddress(PensionServiceAddress address, final ImageView imageView) {
        // Sends the given address to the server; the row's icon is toggled only after the save
        // succeeds, and the list is then reloaded to show the server's default flags.
        PensionServiceApi.getInstance().saveAddress(address, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PensionServiceManageAddressActivity.this);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                imageView.setSelected(!imageView.isSelected());
                loadAddresses(1);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isFinishing()) {
                    UiUtils.dismissLoadingDialog(PensionServiceManageAddressActivity.this);
                }
            }
        });

    }

    public void openEditAddress(PensionServiceAddress address) {
        Intent intent = new Intent(this, PensionServiceEditAddressActivity.class);
        intent.putExtra("type", "edit");
        intent.putExtra("address", address);
        // Uses request code 0 like the add action, so onActivityResult reloads after either one
        // succeeds.
        startActivityForResult(intent, 0);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_pension_manage_address);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv);
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Returns the tapped address and closes at once, without the fallback in
                // returnSelectedAddress.
                itemSelected = true;
                Intent data = new Intent();
                // position indexes addresses directly, so the list must have loaded before a row
                // can be tapped.
                data.putExtra("address", addresses.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            loadAddresses(1);
        }
    }


    @Override
    public void onBackPressed() {
        // Sets the fallback result before the default back handling finishes the activity.
        returnSelectedAddress();
        super.onBackPressed();
    }
}
