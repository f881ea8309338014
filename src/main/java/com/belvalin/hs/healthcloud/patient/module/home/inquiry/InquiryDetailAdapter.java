/*
 * Binds each doctor answer of an inquiry to a RecyclerView card whose nested list shows that
 * answer's message thread through a DialogAdapter. The nested adapter is created on a holder's
 * first bind and reused afterwards by swapping in the new thread, so a recycled card keeps one
 * adapter. A reply bar appears when the answer allows it. Taps on its text go to the listener set
 * with setOnAnswerClickListener.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.InquiryDetailInfo;
import com.belvalin.hs.healthcloud.common.view.FitHeightListView;

import java.util.List;

public class InquiryDetailAdapter extends BaseRecyclerAdapter<InquiryDetailInfo.AnswerInfo, InquiryDetailAdapter.AnswerViewHolder> {

    private Context context;

    private ImageLoader imageLoader;
    /**
     * Optional; while it is null, reply taps do nothing.
     */
    OnAnswerClickListener listener;

    /**
     * Patient details passed to every nested adapter. They are fixed for this adapter's lifetime
     * because updateDialogs takes only doctor details.
     */
    private String patientName;
    private String patientAvatar;

    public InquiryDetailAdapter(Context context, List<InquiryDetailInfo.AnswerInfo> infoList,String patientName,String patientAvatar) {
        super(context, infoList);
        this.context = context;
        imageLoader = new ImageLoader(this.context);
        this.patientName = patientName;
        this.patientAvatar = patientAvatar;
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inquiry_detail, parent, false);
        return new AnswerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        final InquiryDetailInfo.AnswerInfo answer = getItem(position);

        // A null or empty thread hides the nested list but leaves any existing adapter on it, to
        // be reused by a later bind.
        if(answer.questionComment == null || answer.questionComment.isEmpty()){
            holder.listView.setVisibility(View.GONE);
        }else{
            holder.listView.setVisibility(View.VISIBLE);
            // On the first bind of this holder, it creates the adapter with both participants'
            // details. Later binds, possibly for another answer, only replace the thread and
            // doctor details.
            if(holder.listView.getAdapter() == null){
                DialogAdapter adapter = new DialogAdapter(context, answer.questionComment);
                adapter.setParticipants(patientName,patientAvatar, answer.doctorName, answer.title, answer.avatar,answer.doctorId);
                holder.listView.setAdapter(adapter);
            }else{
                ((DialogAdapter) holder.listView.getAdapter()).updateDialogs(answer.questionComment, answer.doctorName, answer.title, answer.avatar,answer.doctorId);
            }
        }

        // Hides the divider on the last card only.
        holder.dividerLayout.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        if (answer.isReply) {
            holder.replyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        // Rebound on every bind so the click reports this position's answer. The listener is read
        // at click time, so one set after binding still receives taps.
        holder.replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAnswerClick(answer);
                }
            }
        });
    }


    public static class AnswerViewHolder extends RecyclerView.ViewHolder {
        FitHeightListView listView;
        TextView replyText;

        LinearLayout replyLayout;
        LinearLayout dividerLayout;

        public AnswerViewHolder(View view) {
            super(view);
            listView = (FitHeightListView) view.findViewById(R.id.list_pump);
            replyText = (TextView) view.findViewById(R.id.tv_reply);
            replyLayout = (LinearLayout) view.findViewById(R.id.ll_reply);
            dividerLayout = (LinearLayout) view.findViewById(R.id.ll_divider);
        }
    }

    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    public interface OnAnswerClickListener {
        void onAnswerClick(InquiryDetailInfo.AnswerInfo data);
    }


}
