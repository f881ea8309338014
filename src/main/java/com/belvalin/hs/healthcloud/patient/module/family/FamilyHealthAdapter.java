/*
 * Binds one card per family member in a list, showing the avatar, the name and at most the first
 * two entries of the member's measures. Each item is cast to FamilyHomeBean.MemberInfosBean.
 * onCreateViewHolder and onBindViewHolder hand off to the typed create and bind methods. Because
 * holders are recycled, each bind first hides both measurement sections and the divider, then
 * reveals only what the current member's data fills.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.FamilyHomeBean;

import java.util.List;

public class FamilyHealthAdapter extends BaseRecyclerAdapter {
    /**
     * Created once per adapter from the constructor's context and shared by every bind to load
     * avatars.
     */
    private ImageLoader imageLoader;

    public FamilyHealthAdapter(Context context, List list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
    }


    /**
     * Inflated against parent without attaching, so the item takes layout params from the
     * RecyclerView while RecyclerView itself adds the view.
     */
    public HealthViewHolder createHealthViewHolder(ViewGroup parent, int viewType) {
        return new HealthViewHolder(inflater.inflate(R.layout.item_family_health, parent, false));
    }


    public void bindHealthViewHolder(HealthViewHolder holder, int position) {
        FamilyHomeBean.MemberInfosBean member = (FamilyHomeBean.MemberInfosBean) getItem(position);

        // R.mipmap.ic_user_default is passed as the fallback image for this avatar load.
        imageLoader.load(holder.avatarView, member.avatar, R.mipmap.ic_user_default);
        holder.relationView.setText(member.name);

        // Reset first: a recycled holder may still show the previous member's rows. Without this,
        // a member with fewer measures would show stale values.
        holder.measureLayout1.setVisibility(View.GONE);
        holder.dividerView1.setVisibility(View.GONE);
        holder.measureLayout2.setVisibility(View.GONE);

        // A null or empty measures list leaves only the avatar and name visible.
        if (member.measures != null && !member.measures.isEmpty()) {
            holder.measureLayout1.setVisibility(View.VISIBLE);
            FamilyHomeBean.MemberInfosBean.MeasuresBean bean = member.measures.get(0);
            holder.titleView1.setText(bean.name);
            holder.descView1.setText(bean.testTime);
            holder.contentView1.setText(bean.value);

            // a flag of "0" means the value needs no arrow
            boolean valueFlag1 = !"0".equals(bean.flag);

            // INVISIBLE rather than GONE keeps the arrow's space in the layout. A null flag counts
            // as needing an arrow, because "0".equals(null) is false.
            holder.flagView1.setVisibility(valueFlag1 ? View.VISIBLE : View.INVISIBLE);
            // A zero arrow resource clears whatever image the recycled view already had.
            if (valueFlag1) {
                holder.flagView1.setImageResource(bean.getFlagArrow());
            }

            // The second row and its divider appear only with two or more measures. Entries from
            // index 2 onward are never shown; for example, three measures display indices 0 and 1.
            if (member.measures.size() > 1) {
                holder.dividerView1.setVisibility(View.VISIBLE);
                holder.measureLayout2.setVisibility(View.VISIBLE);
                FamilyHomeBean.MemberInfosBean.MeasuresBean bean2 = member.measures.get(1);
                holder.titleView2.setText(bean2.name);
                holder.descView2.setText(bean2.testTime);
                holder.contentView2.setText(bean2.value);

                boolean valueFlag2 = !"0".equals(bean2.flag);

                // Same rule as the first row: only a flag of exactly "0" hides the arrow, and the
                // hidden arrow keeps its space.
                holder.flagView2.setVisibility(valueFlag2 ? View.VISIBLE : View.INVISIBLE);
                if (valueFlag2) {
                    holder.flagView2.setImageResource(bean2.getFlagArrow());
                }
            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns HealthViewHolder.
        bindHealthViewHolder((HealthViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHealthViewHolder(viewGroup, i);
    }

    /**
     * Looks up every child view once per inflated item, so binding does no view searches.
     */
    public static class HealthViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView relationView;

        private LinearLayout measureLayout1;
        private TextView titleView1;
        private TextView descView1;
        private TextView contentView1;
        private ImageView flagView1;

        private TextView dividerView1;

        private LinearLayout measureLayout2;
        private TextView titleView2;
        private TextView descView2;
        private TextView contentView2;
        private ImageView flagView2;

        public HealthViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            relationView = (TextView) view.findViewById(R.id.tv_relation_ship);

            measureLayout1 = (LinearLayout) view.findViewById(R.id.ll_measure1);
            titleView1 = (TextView) view.findViewById(R.id.tv_title1);
            descView1 = (TextView) view.findViewById(R.id.tv_desc1);
            contentView1 = (TextView) view.findViewById(R.id.tv_content1);
            flagView1 = (ImageView) view.findViewById(R.id.iv_value_flag1);

            dividerView1 = (TextView) view.findViewById(R.id.dv1);

            measureLayout2 = (LinearLayout) view.findViewById(R.id.ll_measure2);
            titleView2 = (TextView) view.findViewById(R.id.tv_title2);
            descView2 = (TextView) view.findViewById(R.id.tv_desc2);
            contentView2 = (TextView) view.findViewById(R.id.tv_content2);
            flagView2 = (ImageView) view.findViewById(R.id.iv_value_flag2);
        }
    }

}
