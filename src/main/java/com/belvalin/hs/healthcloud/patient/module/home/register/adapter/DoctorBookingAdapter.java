/*
 * Lists doctor entries that can be booked within one hospital department, identified by the
 * department and organisation codes given at construction. Binding loads the avatar through
 * ImageLoader, fills name, specialty, duty and reservation count, and sets the reserve badge from
 * reservation_status. Tapping a row first reports the click through AppointmentRouter and then
 * opens DoctorScheduleActivity with the entry's id and type plus both codes as extras, so the
 * schedule screen gets the same department context the list was built for.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;
import com.belvalin.hs.healthcloud.patient.module.home.register.DoctorScheduleActivity;
import com.belvalin.hs.healthcloud.patient.module.router.AppointmentRouter;

import java.util.List;

public class DoctorBookingAdapter extends BaseRecyclerAdapter {

    /**
     * One loader per adapter, built from the constructor's context and shared by every row.
     */
    private ImageLoader imageLoader;
    /**
     * Both codes stay fixed for the adapter's life and are sent with every row click, to the
     * router call and in the intent.
     */
    private String hosDeptCode;
    private String hosOrgCode;

    public DoctorBookingAdapter(Context context, List<DoctorListVO> data, String hosDeptCode, String hosOrgCode) {
        super(context, data);
        imageLoader = new ImageLoader(context);
        this.hosDeptCode = hosDeptCode;
        this.hosOrgCode = hosOrgCode;
    }

    public BookingViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new BookingViewHolder(inflater.inflate(R.layout.registration_doctor_list_item, parent, false));
    }

    public void bindDoctor(final BookingViewHolder holder, int position) {
        final DoctorListVO vo = (DoctorListVO) list.get(position);
        // A null item returns early, so the row keeps the content and click listener from its
        // previous bind.
        if (vo == null) {
            return;
        }
        // The placeholder image depends on vo.type: 1 uses ic_doctor_default, any other value uses
        // icon_department.
        imageLoader.load(holder.avatar, vo.avatar, vo.type == 1 ? R.mipmap.ic_doctor_default : R.mipmap.icon_department);
        holder.name.setText(vo.name);
        // An empty or null specialty shows "无" instead of a blank field.
        holder.specialty.setText(TextUtils.isEmpty(vo.specialty) ? "无" : vo.specialty);
        holder.duty.setText(vo.duty_name);
        holder.reservationCount.setText("接诊量 " + vo.reservation_num);


        // Status 0 hides the badge, 1 shows an enabled-style "预约" badge, and any other value, such
        // as 2, shows a disabled-style "约满" badge; in every case the row stays enabled and
        // clickable.
        if (vo.reservation_status == 0 || vo.reservation_status == 1) {
            if (vo.reservation_status == 0) {
                holder.reserveButton.setVisibility(View.GONE);
            } else {
                holder.reserveButton.setVisibility(View.VISIBLE);
            }
            holder.rootLayout.setEnabled(true);
            holder.reserveButton.setText("预约");
            holder.reserveButton.setBackgroundResource(R.drawable.shape_res_enable);
        } else {
            holder.reserveButton.setVisibility(View.VISIBLE);
            holder.reserveButton.setText("约满");
            holder.reserveButton.setBackgroundResource(R.drawable.shape_res_disable);
            holder.rootLayout.setEnabled(true);
        }

        // A new listener is set on each bind, capturing this bind's vo, so a recycled row opens
        // the entry it currently shows.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is reported to the router before the schedule activity is started.
                AppointmentRouter.clickDepartmentListYy(vo.id, hosDeptCode, hosOrgCode, "1");

                Intent intent = new Intent(context, DoctorScheduleActivity.class);
                intent.putExtra("doctor_id_flag", vo.id);
                intent.putExtra("order_type", vo.type);
                intent.putExtra("hos_dept_code", hosDeptCode);
                intent.putExtra("hos_org_code", hosOrgCode);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDoctor((BookingViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Holder for one booking row; rootLayout is both the row root and the click target.
     */
    static class BookingViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;

        TextView name;

        TextView specialty;

        TextView duty;

        TextView reservationCount;

        TextView reserveButton;

        RelativeLayout rootLayout;

        BookingViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_item_doctorlist);
            name = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_name);
            duty = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_title);
            reservationCount = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_num);
            specialty = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_expert);
            reserveButton = (TextView) itemView.findViewById(R.id.tv_item_doctorlist_duty);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.department_item_root);
        }

    }

}
