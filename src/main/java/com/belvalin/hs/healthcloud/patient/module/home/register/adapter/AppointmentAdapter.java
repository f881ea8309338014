/*
 * Shows the user's appointment orders in a RecyclerView. onCreateViewHolder inflates one row per
 * item, and onBindViewHolder passes the holder and the item at that position to
 * AppointmentViewHolder.bind, which fills hospital, department, doctor, fee, date and patient
 * name. The status label text and colour come from AppointmentDetailActivity's status lookups,
 * keyed by the status string. Items must be AppointmentVO and holders must come from this
 * adapter's onCreateViewHolder, because both are cast without a check.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.AppointmentVO;
import com.belvalin.hs.healthcloud.patient.module.home.register.AppointmentDetailActivity;

import java.util.List;

/**
 * 挂号订单列表adapter
 */
public class AppointmentAdapter extends BaseRecyclerAdapter {

    public AppointmentAdapter(Context context, List data) {
        super(context, data);
    }

    /**
     * Looks up each view of a row once when the row is inflated, so rebinding while scrolling only
     * sets content.
     */
    public class AppointmentViewHolder extends RecyclerView.ViewHolder {

        TextView status;

        TextView hospital;

        TextView department;

        TextView doctor;

        TextView fee;

        TextView date;

        TextView patientName;

        private final CharSequence defaultStatusText;

        private final ColorStateList defaultStatusColors;

        private final ColorStateList defaultFeeColors;

        public AppointmentViewHolder(View itemView) {
            super(itemView);
            status = (TextView) itemView.findViewById(R.id.appointment_list_status);
            hospital = (TextView) itemView.findViewById(R.id.appointment_list_hospital);
            doctor = (TextView) itemView.findViewById(R.id.appointment_list_doctor);
            department = (TextView) itemView.findViewById(R.id.appointment_list_department);
            fee = (TextView) itemView.findViewById(R.id.appointment_list_fee);
            date = (TextView) itemView.findViewById(R.id.appointment_list_date);
            patientName = (TextView) itemView.findViewById(R.id.appointment_list_person_name);
            // Captured in the constructor, before any bind, so these hold the values from the
            // layout XML and bind can restore them for items with an empty status.
            defaultStatusText = status.getText();
            defaultStatusColors = status.getTextColors();
            defaultFeeColors = fee.getTextColors();
        }

        public void bind(AppointmentVO vo) {
            // With an empty status, the status text and both colours go back to the layout's
            // defaults, so a recycled row does not keep those of its previous item.
            if (!TextUtils.isEmpty(vo.status)) {
                status.setText(AppointmentDetailActivity.getStatusText(vo.status));
                status.setTextColor(ContextCompat.getColor(context, AppointmentDetailActivity.getStatusColor(vo.status)));
                // Status "1" gives the fee the stc1 colour, and any other non-empty status gives
                // it tc4; for example "2" gets tc4.
                if ("1".equals(vo.status)) {
                    fee.setTextColor(ContextCompat.getColor(context, R.color.stc1));
                } else {
                    fee.setTextColor(ContextCompat.getColor(context, R.color.tc4));
                }
            } else {
                status.setText(defaultStatusText);
                status.setTextColor(defaultStatusColors);
                fee.setTextColor(defaultFeeColors);
            }
            hospital.setText(vo.hospital_name);
            department.setText(vo.department_name);
            // The fee is shown with the yuan suffix appended, so a fee of 25 renders as "25元".
            fee.setText(vo.fee + "元");
            // Date, weekday and time are joined by single spaces into one line of text.
            date.setText(vo.schedule_date + " " + vo.week + " " + vo.time);
            patientName.setText("就诊人:" + vo.patient_name);
            doctor.setText(vo.doctor_name);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppointment((AppointmentViewHolder) holder, position);
    }

    public AppointmentViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // parent and viewType are unused, and the row is inflated with a null parent, so the
        // root's layout_ attributes are not resolved against the RecyclerView.
        return new AppointmentViewHolder(LayoutInflater.from(context).inflate(R.layout.appointment_order_item, null, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Takes the raw list entry at this position, casts it to AppointmentVO and delegates all view
     * updates to the holder.
     */
    public void bindAppointment(AppointmentViewHolder holder, int position) {
        holder.bind((AppointmentVO) list.get(position));
    }
}
