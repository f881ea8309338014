/*
 * Shows collected consultation questions in a RecyclerView, one row per ContentBean from the list
 * passed to BaseRecyclerAdapter. The RecyclerView callbacks only delegate: onCreateViewHolder goes
 * to createHolder, and onBindViewHolder goes to bindHolder, which fills the four text fields of a
 * CollectionHolder from the item returned by getItem.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.ConsultCollectionEntity;

import java.util.List;

public class ConsultCollectionAdapter extends BaseRecyclerAdapter {

    public ConsultCollectionAdapter(Context context, List list) {
        super(context, list);
    }

    public CollectionHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consult_collection, null);
        return new CollectionHolder(view);
    }

    public void bindHolder(CollectionHolder holder, int position) {
        // Joins gender, a space, age and the suffix 岁, so a gender of 男 with age 30 gives "男 30岁".
        // Every item in the list must be a ContentBean, or these casts throw ClassCastException.
        holder.statusText.setText(new StringBuffer().append(((ConsultCollectionEntity.DataBean.ContentBean) getItem(position)).getGender()).append(" ").append(((ConsultCollectionEntity.DataBean.ContentBean) getItem(position)).getAge()).append("岁"));
        holder.contentText.setText(((ConsultCollectionEntity.DataBean.ContentBean) getItem(position)).getContent());
        holder.dateText.setText(((ConsultCollectionEntity.DataBean.ContentBean) getItem(position)).getAsk_time());
        // The answer count gets the suffix 个回答, so a count of 5 shows as "5个回答".
        holder.countText.setText(new StringBuffer().append(((ConsultCollectionEntity.DataBean.ContentBean) getItem(position)).getComment_count()).append("个回答"));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a CollectionHolder.
        bindHolder((CollectionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class CollectionHolder extends RecyclerView.ViewHolder {
        TextView statusText, contentText, dateText, countText;

        public CollectionHolder(View itemView) {
            super(itemView);

            // Each TextView is looked up once per holder, so binding a recycled row does not
            // search the layout again.
            statusText = (TextView) itemView.findViewById(R.id.status);
            contentText = (TextView) itemView.findViewById(R.id.content);
            dateText = (TextView) itemView.findViewById(R.id.date);
            countText = (TextView) itemView.findViewById(R.id.count);
        }
    }
}
