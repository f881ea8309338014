/*
 * Shows a two-level department picker for one hospital, whose code and name arrive as intent
 * extras. initViews binds the views. onInitData then checks the hospital code, connects the
 * adapters to the two lists and requests the first-level departments. A successful first-level
 * load fills the left list and at once requests the children of its first entry, which is the row
 * preselected at position 0. Tapping another first-level row clears the second-level selection and
 * requests that row's children. Tapping a second-level row opens the doctor list with that
 * sub-department's id and name and the hospital code.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.DepartmentEntity;
import com.belvalin.hs.healthcloud.patient.module.home.register.adapter.DepartmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class DepartmentSelectActivity extends BaseRegistrationActivity {

    private BaseRecyclerView departmentList;
    private BaseRecyclerView subDepartmentList;
    private TextView hospitalNameView;
    private LinearLayout rootLayout;
    private DepartmentAdapter departmentAdapter;
    private DepartmentAdapter subDepartmentAdapter;
    private String orgCode;
    private String orgName;
    /**
     * Backing lists handed to the adapters when they are built. The loaders clear and refill these
     * same instances and then notify the adapters, rather than assigning new lists.
     */
    private List<DepartmentEntity.DepartmentEntityWrapper> departments;
    private List<DepartmentEntity.DepartmentEntityWrapper> subDepartments;

    @Override
    protected boolean requiresLogin() {
        // Answers the base class's login hook with true for this screen.
        return true;
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // Extras must be read before the empty-code check below. A missing or empty hos_org_code
        // closes the screen before any adapter is created.
        readIntentExtras();
        titleBar.setTitle("选择科室");

        if (TextUtils.isEmpty(orgCode)) {
            UiUtils.showToast(this, "该医院不存在");
            finish();
            return;
        }

        // Relies on initViews having already bound hospitalNameView. Tapping the hospital name
        // records a stat event and opens the hospital description, passing the same org code under
        // the hospitalId key.
        hospitalNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.trackCustomKVEvent(DepartmentSelectActivity.this, "Jkyyyghselectdepartmentgotohospitalhome", null);
                startActivity(new Intent(DepartmentSelectActivity.this, HospitalDescActivity.class)
                        .putExtra("hospitalId", orgCode));
            }
        });

        hospitalNameView.setText(orgName);

        departments = new ArrayList<>();
        subDepartments = new ArrayList<>();
        // Both levels use one adapter class, told apart by the third argument. The first level
        // starts with row 0 selected, and that is the row whose children loadDepartments requests
        // after its first success.
        departmentAdapter = new DepartmentAdapter(this, departments, 1);
        subDepartmentAdapter = new DepartmentAdapter(this, subDepartments, 2);
        departmentAdapter.setSelectedFirstPosition(0);
        departmentList.setAdapter(departmentAdapter);
        subDepartmentList.setAdapter(subDepartmentAdapter);

        loadDepartments();
    }


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_deptselect);
        rootLayout = (LinearLayout) findViewById(R.id.department_select_rootView);
        departmentList = (BaseRecyclerView) findViewById(R.id.lv_firstclass_dept);
        subDepartmentList = (BaseRecyclerView) findViewById(R.id.lv_secondclass_dept);
        hospitalNameView = (TextView) findViewById(R.id.hospital_of_department);
        setClickListeners();
    }


    /**
     * Leaves orgCode and orgName null when the intent has no extras, which onInitData treats as a
     * missing hospital.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orgCode = extras.getString("hos_org_code");
            orgName = extras.getString("hos_org_name");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatService.trackCustomKVEvent(this, "Jkyyyghselectdepartmentreturnkey", null);
    }

    /**
     * Fetches the children of one first-level department. The result replaces the whole
     * second-level list, so switching rows never mixes the children of two parents. The loading
     * dialog is dismissed in onFinish.
     */
    private void loadSubDepartments(String deptId) {
        UiUtils.showLoadingDialog(this);
        ReservationApi.getInstance().listSecondLevelDepartments(orgCode, deptId, new RequestCallback<DepartmentEntity>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(DepartmentSelectActivity.this);
            }

            @Override
            public void onSuccess(DepartmentEntity entity) {
                super.onSuccess(entity);
                subDepartments.clear();
                subDepartments.addAll(entity.getList());
                subDepartmentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(DepartmentSelectActivity.this);
            }
        });
    }

    /**
     * Fetches the first-level departments for orgCode. An empty result hides the hospital name and
     * shows a no-data view whose tap retries this same request. A non-empty result replaces the
     * list and chains the sub-department request for index 0. onReload also retries the same
     * request.
     */
    private void loadDepartments() {
        ReservationApi.getInstance().listFirstLevelDepartments(orgCode, new ResponseCallback<DepartmentEntity>(this) {
                    @Override
                    public void onSuccess(DepartmentEntity entity) {
                        super.onSuccess(entity);
                        // isValid comes from ResponseCallback; a null entity leaves both lists
                        // unchanged.
                        if (isValid && entity != null) {
                            if (entity.getList().size() == 0) {
                                hospitalNameView.setVisibility(View.GONE);
                                UiUtils.showNoData(rootLayout, "暂无科室信息", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadDepartments();
                                    }
                                });
                            } else {
                                departments.clear();
                                departments.addAll(entity.getList());
                                departmentAdapter.notifyDataSetChanged();
                                if (!departments.isEmpty()) {
                                    loadSubDepartments(departments.get(0).id);
                                }
                            }
                        }
                    }

                    @Override
                    public void onReload() {
                        super.onReload();
                        loadDepartments();
                    }
                }
        );
    }


    private void setClickListeners() {
        departmentList.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView view, View childView, int position, long id) {
                // Example: tapping row 3 moves the first-level highlight to 3 and sets the
                // second-level selection to -1 so no child stays highlighted. It then redraws both
                // lists and requests the children of departments.get(3).
                departmentAdapter.setSelectedFirstPosition(position);
                subDepartmentAdapter.setSelectedSecondPosition(-1);
                departmentAdapter.notifyDataSetChanged();
                subDepartmentAdapter.notifyDataSetChanged();
                loadSubDepartments(departments.get(position).id);
            }
        });
        subDepartmentList.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView view, View childView, int position, long id) {
                // The position indexes subDepartments, so the list and its adapter must stay in
                // step. The tapped child's id and name go to the doctor list under the hos_ keys,
                // together with the hospital code.
                subDepartmentAdapter.setSelectedSecondPosition(position);
                subDepartmentAdapter.notifyDataSetChanged();
                Intent intent = new Intent(DepartmentSelectActivity.this, RegistrationDoctorListActivity.class);
                intent.putExtra("hos_dept_code", subDepartments.get(position).id);
                intent.putExtra("hos_org_code", orgCode);
                intent.putExtra("hos_dept_name", subDepartments.get(position).name);
                startActivity(intent);
            }
        });
    }
}
