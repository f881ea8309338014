/*
 * Lists one month's payment orders, filling each row with order number, hospital, amount, date and
 * status, and passes the order's jumpUrl to IntentUtils.openUrl when the row is tapped.
 * MyPayAdapter creates one of these per month row.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MyPayEntity;

import java.util.List;

public class PayDetailAdapter extends BaseRecyclerAdapter {
    private Context context;
    private List<MyPayEntity.MyPayDetail> list;

    public PayDetailAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    public PayDetailViewHolder createPayDetailViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the stored context with no parent, so the root's layout params are not
        // taken from the nested list.
        View v = LayoutInflater.from(context).inflate(R.layout.item_my_pay_sub, null);
        return new PayDetailViewHolder(v);
    }

    public void bindPayDetailViewHolder(PayDetailViewHolder holder, int position) {
        // Items must be MyPayDetail instances. A null item skips all binding, leaving the holder's
        // text and click listener unchanged.
        MyPayEntity.MyPayDetail entity = (MyPayEntity.MyPayDetail) getItem(position);
        if (entity != null) {
            holder.orderIdText.setText(entity.orderNo);
            holder.hospitalNameText.setText(entity.hospitalName);
            // payAmount is shown as given; no formatting is applied here.
            holder.moneyText.setText(entity.payAmount);
            holder.timeText.setText(entity.payDate);
            holder.statusText.setText(entity.payStatus);
            bindJumpListener(holder, entity);
        }
    }

    /**
     * Sets a new listener on each non-null bind, replacing the previous item's listener, so a tap
     * opens the jumpUrl of the entry last bound to that holder.
     */
    public void bindJumpListener(PayDetailViewHolder holder, MyPayEntity.MyPayDetail entity) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(context, entity.jumpUrl);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPayDetailViewHolder((PayDetailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPayDetailViewHolder(parent, viewType);
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter; the lookups expect
     * item_my_pay_sub to contain all five ids.
     */
    public class PayDetailViewHolder extends RecyclerView.ViewHolder {
        TextView orderIdText;
        TextView hospitalNameText;
        TextView moneyText;
        TextView timeText;
        TextView statusText;

        public PayDetailViewHolder(View itemView) {
            super(itemView);
            orderIdText = (TextView) itemView.findViewById(R.id.txt_order_id);
            hospitalNameText = (TextView) itemView.findViewById(R.id.txt_hospital_name);
            moneyText = (TextView) itemView.findViewById(R.id.txt_money);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            statusText = (TextView) itemView.findViewById(R.id.txt_status);
        }
    }
}
