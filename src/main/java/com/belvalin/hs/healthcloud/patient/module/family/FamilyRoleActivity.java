/*
 * Lists the relations a family member can have, loaded from the server, in a grid with divider
 * rows, and passes the tapped relation on. When the intent carries key_from, the relation is
 * returned to the caller as a result; otherwise FamilyAddActivity is opened with it. The page
 * closes on a FamilyUpdateEvent.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.entity.FamilyMemberRelation;
import com.belvalin.hs.healthcloud.patient.entity.FamilyRelation;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;

import java.util.List;

/**
 * 添加亲情账户时选择关系的页面
 */
public class FamilyRoleActivity extends BaseActivity implements BaseRecyclerView.OnItemClickListener {
    private BaseRecyclerView roleList;

    private List<FamilyRelation> relations;

    /**
     * True when the caller passed key_from; only the presence of the key counts.
     */
    private boolean selectMode;

    private void showRelations(FamilyMemberRelation response) {
        if(response.memberFooting != null) {
            relations = response.memberFooting;
            // 插入分隔行
            if(relations.size() > 9) {
                // Dividers go into the list itself, so the second index counts the first divider.
                // Example: with 25 relations, entries 0-8 come first, then a divider at 9, entries
                // 9-20, a divider at 22 and entries 21-24.
                relations.add(9, new FamilyRelation(true));
            }
            if (relations.size() > 22) {
                relations.add(22, new FamilyRelation(true));
            }
            roleList.setAdapter(new FamilyRoleAdapter(this, relations));
            ((GridLayoutManager)roleList.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return relations.get(i).isDivider ? 3 : 1;
                }
            });
        }
    }

    private void loadRelations() {
        FamilyApi.getInstance().loadMemberFootings(new ResponseCallback<FamilyMemberRelation>(this) {
            @Override
            public void onSuccess(FamilyMemberRelation response) {
                super.onSuccess(response);
                // A null response shows the empty state, while a response without memberFooting
                // leaves the list unset.
                if(response != null) {
                    showRelations(response);
                } else {
                    showEmpty(true);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            selectMode = extra.containsKey("key_from");
        }

        loadRelations();
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // Positions index the same list that holds the dividers, and taps on divider rows are
        // ignored.
        if(!relations.get(position).isDivider) {
            if(selectMode) {
                setResult(RESULT_OK, new Intent().putExtra("extra_relation", relations.get(position)));
                finish();
            } else {
                startActivity(new Intent(this, FamilyAddActivity.class).putExtra("extra_relation", relations.get(position)));
            }
        }
    }

    @Override
    protected void initLayout() {
        titleBar.setTitle("添加");
        setContentView(R.layout.activity_family_role);
        titleBar.setLeftImageResource(R.mipmap.ic_home_close);
        roleList = (BaseRecyclerView)findViewById(R.id.role_lists);
        roleList.setOnItemClickListener(this);
    }

    public void onEvent(FamilyUpdateEvent event) {
        finish();
    }
}
