/*
 * Lists payments grouped by month. Each row shows the month and hosts a nested RecyclerView whose
 * PayDetailAdapter lists that month's orders.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MyPayEntity;

import java.util.List;

public class MyPayAdapter extends BaseRecyclerAdapter {

    /**
     * Kept so each bind can build the nested adapter with the same context.
     */
    private Context context;

    public MyPayAdapter(Context context, List data) {
        super(context, data);
        this.context = context;
    }

    public PayViewHolder createPayViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_my_pay, parent, false);
        return new PayViewHolder(v);
    }

    public void bindPayViewHolder(PayViewHolder holder,  int position) {
        MyPayEntity.PayEntity entity = (MyPayEntity.PayEntity) getItem(position);
        holder.dateText.setText(entity.month);
        // A fresh adapter is built on every bind, so a recycled row shows only the orders of the
        // month now bound to it. The nested list's layout manager is not set here.
        PayDetailAdapter adapter = new PayDetailAdapter(context, entity.orders);
        holder.ordersList.setAdapter(adapter);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPayViewHolder((PayViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPayViewHolder(parent, viewType);
    }

    public static class PayViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        RecyclerView ordersList;

        public PayViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView)itemView.findViewById(R.id.txt_date);
            ordersList = (RecyclerView) itemView.findViewById(R.id.lv_data);
        }
    }

}
