/*
 * Feeds a list with the follow-up exchanges under one doctor's answer. Each row holds an optional
 * patient question part and an optional doctor reply part. Row data comes from the items list,
 * while the doctor's name, title, avatar and id are held once for the whole adapter and applied to
 * every reply row. setQuestionInfo fills those fields after construction, and updateItems replaces
 * the items and doctor fields together and then asks the list to redraw. Tapping a row's doctor
 * picture opens DoctorDetailActivity for the held doctor id.
 */
package com.belvalin.hs.healthcloud.patient.module.home.faq;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.FaqDetailInfo;
import com.belvalin.hs.healthcloud.patient.module.home.inquiry.DoctorDetailActivity;

import java.util.List;

/**
 * 问答集锦-单条问答-适配器
 */

public class SingleDialogAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the list reference as given. getCount and getView read it directly, so it must not be
     * null.
     */
    private List<FaqDetailInfo.SingleDialogInfo> items;
    private ImageLoader imageLoader;
    //患者信息
    private String questionAge;
    private String questionGender;
    //医生信息
    private String doctorName;
    private String doctorDuty;
    private String doctorAvatar;
    /**
     * Shared by every row's picture click, so all rows open the same doctor.
     */
    private String doctorId;

    public SingleDialogAdapter(Context context, List<FaqDetailInfo.SingleDialogInfo> list) {
        this.context = context;
        this.items = list;
        imageLoader = new ImageLoader(context);
    }

    /**
     * 提问的患者相关信息
     */
    public void setQuestionInfo(String questionGender, String questionAge, String doctorName, String duty_name,
                                String doctor_avatar, String doctor_id) {
        // updateItems later changes only the doctor fields, so the patient values stay as they are
        // set here.
        this.questionGender = questionGender;
        this.questionAge = questionAge;
        this.doctorName = doctorName;
        this.doctorDuty = duty_name;
        this.doctorAvatar = doctor_avatar;
        this.doctorId = doctor_id;
    }

    public void updateItems(List<FaqDetailInfo.SingleDialogInfo> items, String doctorName, String duty_name,
                            String doctor_avatar, String doctor_id) {
        // Replaces the list reference. notifyDataSetChanged then makes the list call getView again
        // with the new items and doctor values.
        this.items = items;
        this.doctorName = doctorName;
        this.doctorDuty = duty_name;
        this.doctorAvatar = doctor_avatar;
        this.doctorId = doctor_id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FaqDetailInfo.SingleDialogInfo item = items.get(position);
        InnerViewHolder holder;
        // A recycled row keeps its InnerViewHolder in the view tag, so the view lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_faq_detail_inner, null);
            holder = new InnerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InnerViewHolder) convertView.getTag();
        }
        //患者信息
        if (TextUtils.isEmpty(item.question_content)) {
            holder.askContainer.setVisibility(View.GONE);
        } else {
            holder.askContainer.setVisibility(View.VISIBLE);
            holder.ageView.setText(String.format("%s岁", item.age));
            if (TextUtils.isEmpty(item.gender)) {
                holder.genderView.setVisibility(View.GONE);
            } else {
                holder.genderView.setVisibility(View.VISIBLE);
                // Gender "1" shows 男, and any other non-empty value shows 女.
                holder.genderView.setText("1".equals(item.gender) ? "男" : "女");
            }
            holder.askTimeView.setText(item.ask_time);
            holder.questionContentView.setText(item.question_content);
        }
        //医生信息
        if (TextUtils.isEmpty(item.answer_content)) {
            holder.answerContainer.setVisibility(View.GONE);
        } else {
            holder.answerContainer.setVisibility(View.VISIBLE);
            holder.doctorNameView.setText(doctorName);
            holder.doctorDutyView.setText(doctorDuty);
            holder.answerTimeView.setText(item.answer_time);
            holder.answerContentView.setText(item.answer_content);
            imageLoader.load(holder.doctorHead, doctorAvatar, R.mipmap.ic_doctor_default);
        }
        // Press feedback and the click listener are set on every row, even when the reply part is
        // hidden.
        UiUtils.setPressFeedback(holder.doctorHead);
        holder.doctorHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DoctorDetailActivity.class).putExtra
                        ("extra_doctor_id", doctorId));
            }
        });
        return convertView;
    }

    /**
     * Caches one row's views so that a recycled row can be bound without new lookups.
     */
    class InnerViewHolder {
        //患者
        LinearLayout askContainer;
        TextView genderView;
        TextView ageView;
        TextView askTimeView;
        TextView questionContentView;
        //医生
        LinearLayout answerContainer;
        ImageView doctorHead;
        TextView doctorNameView;
        TextView doctorDutyView;
        TextView answerTimeView;
        TextView answerContentView;

        InnerViewHolder(View view) {
            //患者信息
            askContainer = (LinearLayout) view.findViewById(R.id.ll_ask_content);
            genderView = (TextView) view.findViewById(R.id.tv_patient_gender);
            ageView = (TextView) view.findViewById(R.id.tv_patient_age);
            askTimeView = (TextView) view.findViewById(R.id.tv_ask_time);
            questionContentView = (TextView) view.findViewById(R.id.question_content);
            //医生信息
            answerContainer = (LinearLayout) view.findViewById(R.id.ll_answer_content);
            doctorHead = (ImageView) view.findViewById(R.id.iv_doctor_head);
            doctorNameView = (TextView) view.findViewById(R.id.tv_doctor_name);
            doctorDutyView = (TextView) view.findViewById(R.id.tv_doctor_duty);
            answerTimeView = (TextView) view.findViewById(R.id.tv_answer_time);
            answerContentView = (TextView) view.findViewById(R.id.tv_answer_content);
        }
    }
}
