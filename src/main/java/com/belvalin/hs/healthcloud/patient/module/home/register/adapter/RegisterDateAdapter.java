/*
 * Shows a row of date cells, each with a weekday and a date, and highlights the cell at
 * selectedPosition. bindHolder widens a cell's container to at least one seventh of the screen
 * width, fills the texts, and then sets the selected state and text colours. The selection is kept
 * only in this adapter; callers set it and read it back through the setter and getter.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.RegisterDoctorDateItem;

import java.util.List;

public class RegisterDateAdapter extends BaseRecyclerAdapter<RegisterDoctorDateItem.RegisterDateItem, RegisterDateAdapter.DateViewHolder>{


    private int selectedPosition = -1;
    /**
     * Screen width, read once when the adapter is built; it is the basis for the one-seventh
     * minimum cell width.
     */
    private int itemWidth = ScreenUtils.getScreenWidth();

    public RegisterDateAdapter(Context context, List<RegisterDoctorDateItem.RegisterDateItem> data){
        super(context,data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public DateViewHolder createHolder(ViewGroup parent, int viewType) {
        return new DateViewHolder(inflater.inflate(R.layout.register_by_date_item,null,false));
    }

    public void bindHolder(DateViewHolder holder, int position) {
        RegisterDoctorDateItem.RegisterDateItem item = getItem(position);
        LinearLayout parent = (LinearLayout) holder.dateText.getParent();
        // 一屏至少显示7天
        if(parent!=null&&(parent.getLayoutParams().width*7)<itemWidth)parent.getLayoutParams().width=itemWidth/7;
        if(item!=null)holder.bind(item);
        // Both branches set the selection and colours, so a recycled cell never keeps a previous
        // highlight; with the default of -1, no cell is highlighted.
        if(position==selectedPosition){
            holder.rootLayout.setSelected(true);
            holder.weekText.setTextColor(ContextCompat.getColor(context,R.color.tc0));
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.tc0));
        }else{
            holder.rootLayout.setSelected(false);
            holder.weekText.setTextColor(ContextCompat.getColor(context,R.color.tc3));
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.tc3));
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder{
        private TextView weekText;
        private TextView dateText;
        private LinearLayout rootLayout;

        public DateViewHolder(View itemView) {
            super(itemView);
            weekText = (TextView)itemView.findViewById(R.id.register_by_date_week);
            dateText = (TextView)itemView.findViewById(R.id.register_by_date);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.department_by_date_root);
        }

        public void bind(RegisterDoctorDateItem.RegisterDateItem item){
            weekText.setText(item.week);
            dateText.setText(item.date);
        }
    }

}
