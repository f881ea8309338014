/*
 * Renders the hospital list. Each row shows a logo loaded at medium size, the name, the doctor
 * count and several optional tags. onBindViewHolder casts the holder, bindHospital takes the typed
 * item from getItem and skips null items, and HospitalViewHolder.bind fills the views. Every
 * optional view is shown or hidden on each bind, so a recycled row never carries over a tag from
 * an earlier hospital.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.HospitalInfo;

import java.util.List;

/**
 * 医院列表adapter
 */
public class HospitalAdapter extends BaseRecyclerAdapter<HospitalInfo.Hospital, RecyclerView.ViewHolder> {

    /**
     * Created from the constructor's context; the inner holder class uses it, which is why the
     * holder is not static.
     */
    private ImageLoader imageLoader;

    public HospitalAdapter(Context context, List data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    public HospitalViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row's layout params resolve against
        // the RecyclerView.
        return new HospitalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hospital, parent, false));
    }

    public void bindHospital(HospitalViewHolder holder, int position) {
        HospitalInfo.Hospital data = getItem(position);
        // A null item returns early and leaves the row as its previous bind left it.
        if (data == null) {
            return;
        }
        holder.bind(data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHospital((HospitalViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Not static, so that bind can reach the enclosing adapter's imageLoader.
     */
    class HospitalViewHolder extends RecyclerView.ViewHolder {

        TextView level;

        ImageView logo;

        TextView name;

        TextView bookingTodayTag;

        TextView doctorCount;

        TextView insuranceLabel;

        TextView location;

        HospitalViewHolder(View itemView) {
            super(itemView);
            level = (TextView) itemView.findViewById(R.id.tv_level);
            logo = (ImageView) itemView.findViewById(R.id.iv_hos);
            name = (TextView) itemView.findViewById(R.id.tv_hospital_name);
            bookingTodayTag = (TextView) itemView.findViewById(R.id.tv_appointment_isNow);

            doctorCount = (TextView) itemView.findViewById(R.id.tv_hospital_doctor_num);
            insuranceLabel = (TextView) itemView.findViewById(R.id.tv_yl_label);
            // textview位置
            location = (TextView) itemView.findViewById(R.id.tv_location);
        }

        public void bind(HospitalInfo.Hospital data) {
            // Loads at MEDIUM size and shows ic_default_hospital as the placeholder; the last
            // argument is passed as null.
            imageLoader.load(logo, data.pic_small, ImageLoader.ImageSize.MEDIUM,
                    R.mipmap.ic_default_hospital, null);

            name.setText(data.name);
            doctorCount.setText("医生数 " + data.doctor_num);

            if (TextUtils.isEmpty(data.level)) {
                // INVISIBLE rather than GONE keeps the level view's space, so the rest of the row
                // does not shift when a hospital has no level.
                level.setVisibility(View.INVISIBLE);
            } else {
                level.setVisibility(View.VISIBLE);
                level.setText(data.level);
            }

            // Only the exact string "1" shows the tag; null or any other value hides it, because
            // "1".equals never throws on null.
            if ("1".equals(data.is_order_today)) {
                bookingTodayTag.setVisibility(View.VISIBLE);
                bookingTodayTag.setText("支付当天预约");
            } else {
                bookingTodayTag.setVisibility(View.GONE);
            }

            // The insurance label is shown only when yl_label has text, and it collapses with GONE
            // otherwise.
            if (!TextUtils.isEmpty(data.yl_label)) {
                insuranceLabel.setVisibility(View.VISIBLE);
                insuranceLabel.setText(data.yl_label);
            } else {
                insuranceLabel.setVisibility(View.GONE);
            }

            // range 作为地理范围
            if (TextUtils.isEmpty(data.range)) {
                location.setVisibility(View.GONE);
            } else {
                location.setText(data.range);
                location.setVisibility(View.VISIBLE);
            }
        }
    }
}
