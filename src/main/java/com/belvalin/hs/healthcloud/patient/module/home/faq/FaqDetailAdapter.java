/*
 * Binds each doctor answer of a question detail into a row that shows the doctor's name, title,
 * avatar, answer time and text. Each row also holds a nested FitHeightListView of follow-up
 * exchanges, driven by a SingleDialogAdapter. That adapter is created on a holder's first bind and
 * updated when the holder is reused. The patient's gender and age come from the constructor and
 * are handed only to a newly created nested adapter. Tapping the avatar opens DoctorDetailActivity
 * for that answer's doctor.
 */
package com.belvalin.hs.healthcloud.patient.module.home.faq;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.FaqDetailInfo;
import com.belvalin.hs.healthcloud.patient.module.home.inquiry.DoctorDetailActivity;
import com.belvalin.hs.healthcloud.common.view.FitHeightListView;

import java.util.List;

public class FaqDetailAdapter extends BaseRecyclerAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private String gender;
    private String age;

    public FaqDetailAdapter(Context context, List<FaqDetailInfo.DoctorAnswerInfo> list, String gender
            , String patientAge) {
        super(context, list);
        this.context = context;
        imageLoader = new ImageLoader(this.context);
        this.gender = gender;
        age = patientAge;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        // The cast holds because createHolder is the only source of holders and there is a single
        // view type.
        bindHolder((DoctorAnswerHolder) v, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class DoctorAnswerHolder extends RecyclerView.ViewHolder {
        FitHeightListView closelyList;
        TextView doctorName;
        TextView duty;
        TextView askTime;
        TextView answerContent;
        ImageView avatar;

        public DoctorAnswerHolder(View itemView) {
            super(itemView);
            closelyList = (FitHeightListView) itemView.findViewById(R.id.list_pump);
            doctorName = (TextView) itemView.findViewById(R.id.tv_doctor_name);
            duty = (TextView) itemView.findViewById(R.id.tv_job);
            askTime = (TextView) itemView.findViewById(R.id.tv_ago);
            answerContent = (TextView) itemView.findViewById(R.id.tv_content);
            avatar = (ImageView) itemView.findViewById(R.id.iv_head);
        }
    }

    public void bindHolder(DoctorAnswerHolder holder, int position) {
        // Items come from the base adapter and are cast to DoctorAnswerInfo, the element type of
        // the list given to the constructor.
        final FaqDetailInfo.DoctorAnswerInfo answer = (FaqDetailInfo.DoctorAnswerInfo) getItem(position);
        holder.doctorName.setText(answer.doctor_name);
        imageLoader.load(holder.avatar, answer.doctor_avatar, ImageLoader.ImageSize.SMALL, R.mipmap
                .ic_doctor_default, null);
        holder.duty.setText(answer.duty_name);
        holder.answerContent.setText(answer.answer_content);
        holder.askTime.setText(answer.answer_time);
        // A null or empty follow-up list hides the nested list. Any adapter the list already has
        // is kept for a later reuse of the holder.
        if (answer.question_closely == null || answer.question_closely.isEmpty()) {
            holder.closelyList.setVisibility(View.GONE);
        } else {
            holder.closelyList.setVisibility(View.VISIBLE);
            // A fresh holder gets its own nested adapter with the patient's gender and age. A
            // recycled holder keeps its adapter and only swaps in this answer's items and doctor
            // fields, so gender and age stay as they were set at creation.
            if(holder.closelyList.getAdapter() == null){
                SingleDialogAdapter singleDialogAdapter = new SingleDialogAdapter(context, answer.question_closely);
                singleDialogAdapter.setQuestionInfo(gender, age, answer.doctor_name, answer.duty_name, answer
                        .doctor_avatar, answer.doctor_id);
                holder.closelyList.setAdapter(singleDialogAdapter);
            }else{
                SingleDialogAdapter singleDialogAdapter = (SingleDialogAdapter) holder.closelyList.getAdapter();
                singleDialogAdapter.updateItems(answer.question_closely, answer.doctor_name, answer.duty_name, answer
                        .doctor_avatar, answer.doctor_id);
            }
        }
        UiUtils.setPressFeedback(holder.avatar);
        // A new listener is set on each bind so that a recycled row opens the doctor of its
        // current answer, not the doctor it showed before.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DoctorDetailActivity.class).putExtra
                        ("extra_doctor_id", answer.doctor_id));
            }
        });
    }

    public DoctorAnswerHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the row keep the layout params from
        // item_faq_detail.
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq_detail, parent, false);
        return new DoctorAnswerHolder(convertView);
    }


}
