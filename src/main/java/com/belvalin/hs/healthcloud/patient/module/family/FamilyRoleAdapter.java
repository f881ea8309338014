/*
 * Shows a list of family role names, putting a blank spacer in place of the name for divider
 * entries. Binding toggles the spacer and name views as a pair on every bind, so a recycled holder
 * never shows both.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.FamilyRelation;

import java.util.List;

/**
 * Role list; every item must be a FamilyRelation. Items with isDivider set render as a blank
 * spacer instead of a name.
 */
public class FamilyRoleAdapter extends BaseRecyclerAdapter {

    public FamilyRoleAdapter(Context context, List list) {
        super(context, list);
    }

    public class RoleViewHolder extends RecyclerView.ViewHolder {
        TextView roleNameView;
        View spaceView;

        public RoleViewHolder(View view) {
            super(view);
            roleNameView = (TextView) view.findViewById(R.id.family_role_name);
            spaceView = view.findViewById(R.id.space);
        }
    }

    public RoleViewHolder createRoleViewHolder(ViewGroup parent, int viewType) {
        return new RoleViewHolder(inflater.inflate(R.layout.item_family_role, parent, false));
    }

    public void bindRoleItem(RoleViewHolder holder, int position) {
        // Both views are set in each branch, which clears whatever the recycled holder showed
        // before.
        if(((FamilyRelation) list.get(position)).isDivider) {
            holder.spaceView.setVisibility(View.VISIBLE);
            holder.roleNameView.setVisibility(View.GONE);
        } else {
            holder.spaceView.setVisibility(View.GONE);
            holder.roleNameView.setVisibility(View.VISIBLE);
            // Divider items never reach this line, so their relation_name is not read.
            holder.roleNameView.setText(((FamilyRelation) list.get(position)).relation_name);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRoleItem((RoleViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRoleViewHolder(viewGroup, i);
    }
}
