/*
 * Shows combined registration search results as sections, where each row holds either a group of
 * doctors or a group of hospitals in a nested FitHeightListView. Each row picks its branch from
 * the result's type and fills the nested list with DoctorSearchAdapter or HospitalSearchAdapter.
 * It then wires the clicks: a doctor opens DoctorScheduleActivity, a hospital opens
 * DepartmentSelectActivity, and a load-more link, when shown, opens
 * RegistrationSearchResultAllActivity for the same keyword. The keyword and coordinates given at
 * construction are carried into those intents.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.FitHeightListView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;
import com.belvalin.hs.healthcloud.patient.entity.HospitalInfo;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationSearchResultData;
import com.belvalin.hs.healthcloud.patient.module.home.register.DepartmentSelectActivity;
import com.belvalin.hs.healthcloud.patient.module.home.register.DoctorScheduleActivity;

import java.util.List;

public class RegistrationSearchResultAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RegistrationSearchResultData> results;
    private ImageLoader imageLoader;
    /**
     * Forwarded only with the hospital load-more intent.
     */
    private double longitude = 0, latitude = 0;
    private String keyword;

    public RegistrationSearchResultAdapter(Context context, List<RegistrationSearchResultData> data, String keyword, double longitude, double latitude) {

        this.context = context;
        this.results = data;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = new ImageLoader(this.context);
        this.keyword = keyword;
        this.longitude = longitude;
        this.latitude = latitude;
    }


    public RegistrationSearchResultData getResult(int position) {
        return results.get(position);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return getResult(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        RegistrationSearchResultData result = getResult(position);
        // The type comes from the data; getView compares it with TYPE_DOCTOR and TYPE_HOSPITAL.
        return result.type;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row and a fresh holder without using the convert view, so the
        // nested adapter and listeners are rebuilt every time.
        ResultHolder holder = new ResultHolder();

        View resultView = inflater.inflate(R.layout.item_registration_result, viewGroup, false);

        holder.listView = (FitHeightListView) resultView.findViewById(R.id.listview);
        holder.relateDoctor = (TextView) resultView.findViewById(R.id.tv_relate_doctor);
        holder.relateHospital = (TextView) resultView.findViewById(R.id.tv_relate_hospital);
        holder.loadMore = (TextView) resultView.findViewById(R.id.tv_loadMore);

        final RegistrationSearchResultData result = results.get(i);

        // The header label for this section's type is shown and the other one hidden.
        if (getItemViewType(i) == RegistrationSearchResultData.TYPE_DOCTOR) {
            final RegistrationSearchResultData.DoctorResult doctorData = result.doctor;

            holder.relateDoctor.setVisibility(View.VISIBLE);
            holder.relateHospital.setVisibility(View.GONE);

            // The load-more link appears only when the group reports more results; it opens the
            // full list in doctor mode with the same keyword.
            if (doctorData.more) {
                holder.loadMore.setVisibility(View.VISIBLE);
                holder.loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.trackCustomKVEvent(context, "Jkyyyghsearchresultmoredoctor", null);
                        context.startActivity(new Intent(context, RegistrationSearchResultAllActivity.class)
                                .putExtra(RegistrationSearchResultAllActivity.EXTRA_FROM, RegistrationSearchResultAllActivity.TYPE_MORE_DOCTOR)
                                .putExtra(RegistrationSearchResultAllActivity.EXTRA_KEY, keyword));
                    }
                });
            } else {
                holder.loadMore.setVisibility(View.GONE);
            }

            // The adapter is final so the click listener can map a clicked position back to its
            // doctor.
            final DoctorSearchAdapter adapter = new DoctorSearchAdapter(context, doctorData.content);
            holder.listView.setAdapter(adapter);
            holder.listView.setOnItemClickListener(new FitHeightListView.OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View view, int position) {
                    DoctorListVO doctor = adapter.getDoctor(position);

                    Intent intent = new Intent(context, DoctorScheduleActivity.class);
                    // The doctor's id and type are passed to the schedule screen.
                    intent.putExtra("doctor_id_flag", doctor.id);
                    intent.putExtra("order_type", doctor.type);
                    context.startActivity(intent);
                }
            });

        } else if (getItemViewType(i) == RegistrationSearchResultData.TYPE_HOSPITAL) {
            final RegistrationSearchResultData.HospitalResult hospitalData = result.hospital;

            holder.relateDoctor.setVisibility(View.GONE);
            holder.relateHospital.setVisibility(View.VISIBLE);

            // Hospital load-more also sends the coordinates, which doctor load-more does not.
            if (hospitalData.more) {
                holder.loadMore.setVisibility(View.VISIBLE);
                holder.loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.trackCustomKVEvent(context, "Jkyyyghsearchresultmorehospital", null);
                        context.startActivity(new Intent(context, RegistrationSearchResultAllActivity.class)
                                .putExtra(RegistrationSearchResultAllActivity.EXTRA_FROM, RegistrationSearchResultAllActivity.TYPE_MORE_HOSPITAL)
                                .putExtra(RegistrationSearchResultAllActivity.EXTRA_KEY, keyword)
                                .putExtra("longitude", longitude)
                                .putExtra("latitude", latitude));
                    }
                });
            } else {
                holder.loadMore.setVisibility(View.GONE);
            }

            final HospitalSearchAdapter adapter = new HospitalSearchAdapter(context, hospitalData.content);
            holder.listView.setAdapter(adapter);
            holder.listView.setOnItemClickListener(new FitHeightListView.OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View view, int position) {
                    HospitalInfo.Hospital hospital = adapter.getHospital(position);

                    // A null hospital is ignored; otherwise its id and name go to the department
                    // screen.
                    if (hospital != null) {

                        Intent intent = new Intent(context, DepartmentSelectActivity.class);
                        intent.putExtra("hos_org_code", hospital.id);
                        intent.putExtra("hos_org_name", hospital.name);
                        context.startActivity(intent);
                    }
                }
            });

        }
        // A type that is neither doctor nor hospital returns the row with its header, link and
        // list views as the layout inflated them.
        return resultView;
    }


    class ResultHolder {
        FitHeightListView listView;
        TextView relateDoctor;
        TextView relateHospital;
        TextView loadMore;
    }
}
