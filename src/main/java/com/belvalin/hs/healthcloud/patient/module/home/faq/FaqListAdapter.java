/*
 * Binds question summaries into list rows showing the patient's gender and age, the time asked,
 * the question text and its answer count. onCreateViewHolder inflates item_faq_list into a
 * FaqItemHolder. onBindViewHolder casts the holder back and fills it from the FaqInfo at that
 * position.
 */
package com.belvalin.hs.healthcloud.patient.module.home.faq;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.FaqListResponse;

import java.util.List;

public class FaqListAdapter extends BaseRecyclerAdapter {

    private Context context;

    public FaqListAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        // The cast holds because createHolder is the only source of holders.
        bindHolder((FaqItemHolder) v, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class FaqItemHolder extends RecyclerView.ViewHolder {
        TextView genderView;
        TextView ageView;
        TextView askTimeView;
        TextView contentView;
        TextView commentCountView;

        public FaqItemHolder(View itemView) {
            super(itemView);
            genderView = (TextView) itemView.findViewById(R.id.tv_gender);
            ageView = (TextView) itemView.findViewById(R.id.tv_age);
            askTimeView = (TextView) itemView.findViewById(R.id.tv_ask_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);
        }
    }

    public void bindHolder(FaqItemHolder holder, int position) {
        FaqListResponse.FaqInfo info = (FaqListResponse.FaqInfo) getItem(position);
        // A null item leaves the row's views as they were from any earlier bind.
        if (info != null) {
            if (TextUtils.isEmpty(info.gender)) {
                holder.genderView.setVisibility(View.GONE);
            } else {
                holder.genderView.setVisibility(View.VISIBLE);
                // Gender "1" shows 男, any other non-empty value shows 女, and an empty value hides
                // the view.
                holder.genderView.setText("1".equals(info.gender) ? "男" : "女");
            }
            // Age only toggles visibility here. The text below is set either way; for example,
            // "25" gives "25岁".
            holder.ageView.setVisibility(TextUtils.isEmpty(info.age) ? View.GONE : View.VISIBLE);
            holder.ageView.setText(String.format("%s岁", info.age));

            holder.askTimeView.setText(info.asker_time);
            holder.contentView.setText(info.ask_content);
            // A comment_count of "4" gives "4个回答".
            holder.commentCountView.setText(String.format("%s个回答", info.comment_count));
        }
    }

    public FaqItemHolder createHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq_list, parent, false);
        return new FaqItemHolder(convertView);
    }

}
