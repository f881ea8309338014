/*
 * Shows doctor entries in a ListView-style list, reusing row views through a holder stored in each
 * view's tag. Rows use the same layout and field mapping as DoctorRecyclerAdapter. getDoctor lets
 * click handlers turn a position back into its doctor, as RegistrationSearchResultAdapter does.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;

import java.util.List;

class DoctorSearchAdapter extends BaseAdapter {

    private Context context;
    private List<DoctorListVO> doctors;
    private ImageLoader imageLoader;

    public DoctorSearchAdapter(Context context, List<DoctorListVO> doctors){
        this.context = context;
        this.imageLoader = new ImageLoader(context);
        this.doctors = doctors;
    }

    /**
     * The list must not be null; its size is the row count.
     */
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return getDoctor(position);
    }

    public DoctorListVO getDoctor(int position){
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row position rather than the
        // doctor.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DoctorViewHolder holder = null;
        // A new row inflates the layout and stores its holder in the tag; a recycled row reads the
        // holder back.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_searchresult_doctor, parent, false);

            holder = new DoctorViewHolder();
            holder.avatar = (CircleImageView) view.findViewById(R.id.iv_head);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.duty = (TextView) view.findViewById(R.id.tv_duty);
            holder.hospital = (TextView) view.findViewById(R.id.tv_hospital);
            holder.department = (TextView) view.findViewById(R.id.tv_department);

            view.setTag(holder);
        } else {
            holder = (DoctorViewHolder) view.getTag();
        }

        DoctorListVO doctor = doctors.get(position);
        // A null entry skips binding, so a recycled row keeps its earlier contents; empty fields
        // show as blank.
        if (doctor != null) {
            imageLoader.load(holder.avatar, doctor.avatar, R.mipmap.ic_doctor_default);
            holder.name.setText(TextUtils.isEmpty(doctor.name) ? "" : doctor.name);
            holder.duty.setText(TextUtils.isEmpty(doctor.duty_name) ? "" : doctor.duty_name);
            holder.hospital.setText(TextUtils.isEmpty(doctor.hospital_name) ? "" : doctor.hospital_name);
            holder.department.setText(TextUtils.isEmpty(doctor.department_name) ? "" : doctor.department_name);
        }

        return view;
    }

    class DoctorViewHolder{

        CircleImageView avatar;
        TextView name;
        TextView duty;
        TextView hospital;
        TextView department;
    }


}
