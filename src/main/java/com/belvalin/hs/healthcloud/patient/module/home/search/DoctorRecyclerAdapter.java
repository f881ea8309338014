/*
 * Binds a list of doctor entries to a RecyclerView using one row layout with avatar, name, duty,
 * hospital and department. onCreateViewHolder and onBindViewHolder forward to the typed
 * createDoctorViewHolder and bindDoctorViewHolder, while the list and context are taken from
 * BaseRecyclerAdapter.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;

import java.util.List;

class DoctorRecyclerAdapter extends BaseRecyclerAdapter<DoctorListVO, RecyclerView.ViewHolder> {

    private ImageLoader imageLoader;

    /**
     * The list is passed as a raw type, and its items are cast to DoctorListVO at bind time.
     */
    public DoctorRecyclerAdapter(Context context, List data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    public DoctorRecyclerAdapter.DoctorRecyclerViewHolder createDoctorViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_searchresult_doctor, parent, false);
        return new DoctorRecyclerViewHolder(view);
    }

    /**
     * An empty text field shows as blank, and a missing avatar falls back to the default doctor
     * image; a null entry leaves the holder's views as they were.
     */
    public void bindDoctorViewHolder(DoctorRecyclerAdapter.DoctorRecyclerViewHolder holder, int position) {
        DoctorListVO doctor = (DoctorListVO) list.get(position);
        if (doctor != null) {
            imageLoader.load(holder.avatar, doctor.avatar, R.mipmap.ic_doctor_default);
            holder.name.setText(TextUtils.isEmpty(doctor.name) ? "" : doctor.name);
            holder.duty.setText(TextUtils.isEmpty(doctor.duty_name) ? "" : doctor.duty_name);
            holder.hospital.setText(TextUtils.isEmpty(doctor.hospital_name) ? "" : doctor.hospital_name);
            holder.department.setText(TextUtils.isEmpty(doctor.department_name) ? "" : doctor.department_name);
        }
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates DoctorRecyclerViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDoctorViewHolder((DoctorRecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDoctorViewHolder(parent, viewType);
    }

   /**
    * Looks up the row's views once when the holder is created, so binding only has to set values.
    */
   class DoctorRecyclerViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView name;
        TextView duty;
        TextView hospital;
        TextView department;

        public DoctorRecyclerViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.iv_head);
            name = (TextView) view.findViewById(R.id.tv_name);
            duty = (TextView) view.findViewById(R.id.tv_duty);
            hospital = (TextView) view.findViewById(R.id.tv_hospital);
            department = (TextView) view.findViewById(R.id.tv_department);
        }
    }
}
