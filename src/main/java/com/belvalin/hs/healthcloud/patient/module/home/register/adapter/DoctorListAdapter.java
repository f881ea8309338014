/*
 * Shows the doctors returned by a search by date, one row per DoctorListVO. onCreateViewHolder
 * inflates the by-date row layout, and onBindViewHolder passes the holder and position to
 * bindDoctor. bindDoctor loads the avatar, fills name, reservation count, visit time, specialty,
 * fee and duty, and sets the reserve badge from reservation_status. This adapter sets no click
 * listener on its rows.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;

import java.util.List;

/**
 * 按日期搜索医生列表adapter
 */
public class DoctorListAdapter extends BaseRecyclerAdapter {

    /**
     * Built from the constructor's context and shared by all rows.
     */
    private ImageLoader imageLoader;

    public DoctorListAdapter(Context context, List data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    public DoctorViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new DoctorViewHolder(inflater.inflate(R.layout.registration_doctor_list_by_date_item, parent, false));
    }

    public void bindDoctor(final DoctorViewHolder holder, int position) {
        final DoctorListVO vo = (DoctorListVO) list.get(position);
        // A null item returns early, so a recycled row keeps the content from its previous bind.
        if (vo == null) {
            return;
        }
        // vo.type 1 uses the doctor placeholder and any other value uses the department icon.
        imageLoader.load(holder.avatar, vo.avatar, vo.type == 1 ? R.mipmap.ic_doctor_default : R.mipmap.icon_department);
        holder.name.setText(vo.name);
        holder.reservationCount.setText("接诊量 " + vo.reservation_num);
        holder.visitTime.setText("就诊时间 " + vo.time);
        // An empty or null specialty renders as "简介 无".
        holder.specialty.setText("简介 " + (TextUtils.isEmpty(vo.specialty) ? "无" : vo.specialty));
        holder.fee.setText(vo.fee + "元");
        holder.duty.setText(vo.duty_name);

        // Status 0 hides the badge, 1 shows "预约" with the enabled background, and any other value
        // shows "约满" with the disabled background; both visible branches set text and background,
        // so a recycled badge is fully reset.
        if (vo.reservation_status == 0) {
            holder.reserveButton.setVisibility(View.GONE);
        } else if (vo.reservation_status == 1) {
            holder.reserveButton.setVisibility(View.VISIBLE);
            holder.reserveButton.setText("预约");
            holder.reserveButton.setBackgroundResource(R.drawable.shape_res_enable);
        } else {
            holder.reserveButton.setVisibility(View.VISIBLE);
            holder.reserveButton.setText("约满");
            holder.reserveButton.setBackgroundResource(R.drawable.shape_res_disable);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDoctor((DoctorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    static class DoctorViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;

        TextView name;

        TextView duty;

        TextView reservationCount;

        TextView specialty;

        TextView reserveButton;

        TextView fee;

        TextView visitTime;

        DoctorViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_item_doctorlist);
            name = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_name);
            duty = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_title);
            // These ids come from the by-date row layout, so the mapping of fields to ids differs
            // from the booking list's holder.
            reservationCount = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_expert);
            specialty = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_desc);
            reserveButton = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_duty);
            fee = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_fee);
            visitTime = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_date);
        }

    }

}
