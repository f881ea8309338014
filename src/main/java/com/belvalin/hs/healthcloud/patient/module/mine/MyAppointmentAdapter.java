/*
 * Binds a list of appointment entries to rows that each show an icon and a title, using the
 * inflater inherited from BaseRecyclerAdapter and one ImageLoader shared by all rows.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MyAppointmentListResponse;

import java.util.List;

public class MyAppointmentAdapter extends BaseRecyclerAdapter {

    private ImageLoader imageLoader;

    public MyAppointmentAdapter(Context context, List data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    /**
     * viewType is ignored because every row uses item_my_appointment. Inflating against parent
     * without attaching applies the parent's layout params and leaves the attaching to
     * RecyclerView.
     */
    public AppointmentViewHolder createAppointmentViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_my_appointment, parent, false);
        return new AppointmentViewHolder(v);
    }

    public void bindAppointmentViewHolder(AppointmentViewHolder holder, int position) {
        // Every list item must be a MyAppointmentListEntity, or this cast throws
        // ClassCastException.
        MyAppointmentListResponse.MyAppointmentListEntity entity = (MyAppointmentListResponse.MyAppointmentListEntity) getItem(position);

        // The default user image is passed as the fallback for the row icon.
        imageLoader.load(holder.appointmentIcon, entity.img, R.mipmap.ic_user_default);
        holder.typeNameText.setText(entity.title);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppointmentViewHolder((AppointmentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppointmentViewHolder(parent, viewType);
    }

    class AppointmentViewHolder extends RecyclerView.ViewHolder {
        private ImageView appointmentIcon;
        private TextView typeNameText;

        public AppointmentViewHolder(View itemView) {
            super(itemView);
            appointmentIcon = (ImageView) itemView.findViewById(R.id.iv_appointment_type);
            typeNameText = (TextView) itemView.findViewById(R.id.tv_type_name);
        }
    }

}
