/*
 * Lets the user reorder family members by dragging them in a four-column grid and saves the new
 * order when the page is left. The member list arrives in the tabs extra and loses its first two
 * entries. It is then shared with the adapter, and an ItemTouchHelper drives the drag. Leaving by
 * the close icon or back calls submitSort, which sends the order only when the adapter reports a
 * change.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.entity.FamilyMemberHeadResponse;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.home.pensionservice.GridDividerDecoration;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class FamilyMemberSortActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private FamilyMemberSortAdapter adapter;

    private ArrayList<FamilyMemberHeadResponse.FamilyMemberHeadBean> members;

    /**
     * Joins the ids in list order with commas, then deletes the trailing comma; ids 12, 7 and 30
     * give 12,7,30, and then 12,7,30.
     */
    private String buildIdString(ArrayList<FamilyMemberHeadResponse.FamilyMemberHeadBean> members) {
        StringBuilder stringBuilder = new StringBuilder();

        for (FamilyMemberHeadResponse.FamilyMemberHeadBean bean : members) {
            stringBuilder.append(bean.id).append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        return stringBuilder.toString();
    }

    private void submitSort() {
        // With the order unchanged no request is made and the page just closes.
        if (adapter.isOrderChanged()) {
            FamilyApi.getInstance().updateMemberOrder(buildIdString(members), new RequestCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(FamilyMemberSortActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(FamilyMemberSortActivity.this);
                    // Only a successful save shows the toast, posts FamilyUpdateEvent and closes
                    // the page; after a failure the grid stays open.
                    if (success) {
                        UiUtils.showToast(FamilyMemberSortActivity.this, "修改成功");
                        EventBus.getDefault().post(new FamilyUpdateEvent(true));
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void initData(Bundle b) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This is the same list object later handed to the adapter, and buildIdString reads
            // whatever order it holds at submit time.
            members = (ArrayList) extras.getSerializable("tabs");
        }
        // 前两个标签不参与排序
        members.remove(0);
        members.remove(0);
        adapter = new FamilyMemberSortAdapter(this, members);
        recyclerView.setAdapter(adapter);
        // The touch callback wraps the adapter, linking drag gestures to it.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_family_sort);

        titleBar.setTitle("排序");
        titleBar.setLeftImageResource(R.mipmap.ic_home_close);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSort();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.brv_family_member);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new GridDividerDecoration(FamilyMemberSortActivity.this));
    }

    @Override
    public void onBackPressed() {
        // submitSort runs instead of the default back handling, and closes the page itself.
        submitSort();
    }
}
