/*
 * Binds inquiry summaries to RecyclerView rows showing the question text, date and answer count.
 * When a doctor name is present, the row also shows a divider and a line with the doctor's name
 * followed by a fixed message. Rows come from the list passed to the constructor through the base
 * adapter's getItem.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.InquiryListData;

import java.util.List;

public class InquiryListAdapter extends BaseRecyclerAdapter<InquiryListData.InquiryInfo, InquiryListAdapter.InquiryViewHolder> {

    private Context context;

    /**
     * The list is untyped here; onBindViewHolder reads each element as an InquiryInfo.
     */
    public InquiryListAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public InquiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inquiry_list, parent, false);
        return new InquiryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(InquiryViewHolder holder, int position) {
        InquiryListData.InquiryInfo data = getItem(position);
        holder.descText.setText(data.content);
        holder.timeText.setText(data.date);
        // Concatenating with "" passes a string; passing the raw int to setText would be taken as
        // a string resource id.
        holder.answerCountText.setText(data.contentCount  + "");
        // A null or empty doctorName hides both the divider and the reply line. Both branches set
        // visibility because holders are recycled between rows.
        if (!TextUtils.isEmpty(data.doctorName)) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.replyDoctorText.setVisibility(View.VISIBLE);
            holder.replyDoctorText.setText(data.doctorName + "医生回复了您的问题");
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.replyDoctorText.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's views once per inflated item so binding skips repeated lookups.
     */
    public class InquiryViewHolder extends RecyclerView.ViewHolder {
        TextView descText;
        TextView timeText;
        TextView answerCountText;

        View divider;
        TextView replyDoctorText;


        public InquiryViewHolder(View itemView) {
            super(itemView);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            answerCountText = (TextView) itemView.findViewById(R.id.tv_answer_count);
            divider = itemView.findViewById(R.id.divider);
            replyDoctorText = (TextView) itemView.findViewById(R.id.tv_reply_doctor);
        }
    }
}
