/*
 * Shows hospital information sections, each with a title, a flag icon and a detail text that can
 * be expanded and collapsed. The expand state lives in one SparseBooleanArray owned by the adapter
 * and keyed by position. Each bind passes the array and the position to
 * ExpandableTextView.setTextWithState, so the state follows the position rather than the recycled
 * view. A listener set on each bind swaps the toggle icon between up and down when the text
 * expands or collapses.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.view.ExpandableTextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.HospitalInfo;

import java.util.List;

/**
 * 医院信息适配器
 */
public class HospitalDescAdapter extends BaseRecyclerAdapter {

    /**
     * Keyed by adapter position, not by item, so if the list is reordered or items are inserted,
     * the recorded states stay with the old positions.
     */
    private final SparseBooleanArray expandedStates;

    private BaseActivity host;

    public HospitalDescAdapter(BaseActivity context, List<HospitalInfo.HospitalDesc> data) {
        super(context, data);
        this.host = context;
        expandedStates = new SparseBooleanArray();
    }

    public HospitalDescViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_hospital_desc, parent, false);
        return new HospitalDescViewHolder(view);
    }

    public void bindDesc(final HospitalDescViewHolder holder, int position) {
        // The entry is cast to HospitalDesc, and mImgFlag is used directly as a drawable resource
        // id.
        HospitalInfo.HospitalDesc data = (HospitalInfo.HospitalDesc) getItem(position);
        holder.title.setText(data.mName);
        holder.flagImage.setImageResource(data.mImgFlag);
        // 将文字、记录展开状态的SparseBooleanArray和position一起传入
        holder.detailText.setTextWithState(data.mDetail, expandedStates, position);
        // The listener is replaced on every bind so that it updates this holder's toggleButton and
        // not one from an earlier bind of the view.
        holder.detailText.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (isExpanded) {//展开
                    holder.toggleButton.setImageResource(R.mipmap.ico_up);
                } else {//收起
                    holder.toggleButton.setImageResource(R.mipmap.ico_down);
                }
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDesc((HospitalDescViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Holder for one section; toggleButton only shows the expand state, and its icon is driven by
     * the listener set in bindDesc.
     */
    static class HospitalDescViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ExpandableTextView detailText;
        public ImageButton toggleButton; //展开或收起 的按钮
        public ImageView flagImage;

        public HospitalDescViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_title);
            detailText = (ExpandableTextView) view.findViewById(R.id.expandableTextView);
            toggleButton = (ImageButton) view.findViewById(R.id.expand_collapse);
            flagImage = (ImageView) view.findViewById(R.id.img_flag);
        }

    }
}
