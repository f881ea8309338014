/*
 * Lists a doctor's schedule slots. Each row shows the fee, the date with weekday and time, and an
 * action label that reads as full or bookable depending on reservation_status. Clicks on the
 * action label go to the ItemClickListener together with that row's slot object. bindHolder fills
 * a ScheduleViewHolder through its bind method and then wires the click, while the Android create
 * and bind callbacks simply delegate to createHolder and bindHolder.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.DoctorScheduleVO;

import java.util.List;

public class DoctorScheduleAdapter extends BaseRecyclerAdapter<DoctorScheduleVO.DoctorSchedule, DoctorScheduleAdapter.ScheduleViewHolder> {

    /**
     * Optional; while it is null, bindHolder attaches no click handler.
     */
    private ItemClickListener listener;

    public DoctorScheduleAdapter(Context context, List<DoctorScheduleVO.DoctorSchedule> data) {
        super(context, data);
    }


    public ScheduleViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ScheduleViewHolder(inflater.inflate(R.layout.registration_doctor_schedule_item, parent, false));
    }

    public void bindHolder(ScheduleViewHolder holder, int position) {
        final DoctorScheduleVO.DoctorSchedule schedule = list.get(position);
        holder.bind(schedule);
        // The listener is read at bind time, so rows bound before setItemClickListener get the
        // handler only when they are bound again. The handler is attached whatever the slot's
        // reservation status is.
        if (this.listener != null) {
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(schedule);
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface ItemClickListener {
        void onClick(DoctorScheduleVO.DoctorSchedule schedule);
    }

    static class ScheduleViewHolder extends RecyclerView.ViewHolder {

        TextView feeText;
        TextView dateText;
        TextView actionText;

        ScheduleViewHolder(View itemView) {
            super(itemView);
            feeText = (TextView) itemView.findViewById(R.id.register_schedule_fee);
            dateText = (TextView) itemView.findViewById(R.id.register_schedule_date);
            actionText = (TextView) itemView.findViewById(R.id.register_schedule_action);
        }

        public void bind(DoctorScheduleVO.DoctorSchedule schedule) {
            // The fee is shown with the yuan suffix, so a fee of 50 reads "50元".
            feeText.setText(schedule.fee + "元");
            dateText.setText(schedule.schedule_date + " " + schedule.week + " " + schedule.time);
            // 2: 号源已约满
            if (schedule.reservation_status == 2) {
                actionText.setText("约满");
                actionText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.tc3));
                actionText.setBackgroundResource(R.drawable.shape_res_disable);
            } else {
                actionText.setText("预约");
                actionText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.tc0));
                actionText.setBackgroundResource(R.drawable.shape_res_enable);
            }
        }
    }
}
