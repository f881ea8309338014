/*
 * Shows hospital entries in a list, reusing row views through a holder kept in each view's tag.
 * Each row shows the image, name and doctor count, and shows or hides the level, the same-day
 * booking label, the medical tag and the distance depending on whether their data is present.
 * getHospital lets click handlers map a position back to its hospital.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.HospitalInfo;

import java.util.List;

class HospitalSearchAdapter extends BaseAdapter {

    private Context context;
    private List<HospitalInfo.Hospital> hospitals;
    private ImageLoader imageLoader;

    public HospitalSearchAdapter(Context context, List<HospitalInfo.Hospital> data) {
        this.context = context;
        this.hospitals = data;
        this.imageLoader = new ImageLoader(this.context);
    }


    /**
     * Used by RegistrationSearchResultAdapter to open the department screen for a clicked row.
     */
    public HospitalInfo.Hospital getHospital(int position) {
        return hospitals.get(position);
    }

    @Override
    public int getCount() {
        return hospitals.size();
    }

    @Override
    public Object getItem(int position) {
        return getHospital(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HospitalViewHolder holder = null;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_hospital, parent, false);

            holder = new HospitalViewHolder();

            holder.level = (TextView) view.findViewById(R.id.tv_level);
            holder.image = (ImageView) view.findViewById(R.id.iv_hos);
            holder.name = (TextView) view.findViewById(R.id.tv_hospital_name);
            holder.appointmentToday = (TextView) view.findViewById(R.id.tv_appointment_isNow);
            holder.label = (TextView) view.findViewById(R.id.tv_yl_label); //医疗标签
            holder.doctorNum = (TextView) view.findViewById(R.id.tv_hospital_doctor_num);
            holder.location = (TextView) view.findViewById(R.id.tv_location);//距离

            view.setTag(holder);
        } else {
            holder = (HospitalViewHolder) view.getTag();
        }

        HospitalInfo.Hospital hospital = hospitals.get(position);
        // A null entry returns the row unbound, so it keeps any values from its previous use.
        if (hospital == null) return view;
        // Loads the small picture at medium size, with the default hospital image as the fallback.
        imageLoader.load(holder.image, hospital.pic_small, ImageLoader.ImageSize.MEDIUM, R.mipmap.ic_default_hospital, null);
        holder.name.setText(hospital.name);
        // doctor_num is appended after a fixed label, so a count of 12 shows as that label
        // followed by 12.
        holder.doctorNum.setText("医生数 " + hospital.doctor_num);

        // The level uses INVISIBLE rather than GONE, so its space stays in the layout when the
        // level is empty.
        if (TextUtils.isEmpty(hospital.level)) {
            holder.level.setVisibility(View.INVISIBLE);
        } else {
            holder.level.setVisibility(View.VISIBLE);
            holder.level.setText(hospital.level);
        }

        // Only the exact string "1" shows the same-day label; any other value, including null,
        // hides it.
        if ("1".equals(hospital.is_order_today)) {
            holder.appointmentToday.setVisibility(View.VISIBLE);
            holder.appointmentToday.setText("支付当天预约");
        } else {
            holder.appointmentToday.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(hospital.yl_label)) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(hospital.yl_label);
        } else {
            holder.label.setVisibility(View.GONE);
        }

        // The range text is shown as given, and the distance view is hidden when the range is
        // empty.
        if (!TextUtils.isEmpty(hospital.range)) {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(hospital.range);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        return view;
    }

    class HospitalViewHolder {

        ImageView image;
        TextView name;
        TextView appointmentToday;
        TextView level;
        TextView doctorNum;
        TextView label;
        TextView location;
    }
}
