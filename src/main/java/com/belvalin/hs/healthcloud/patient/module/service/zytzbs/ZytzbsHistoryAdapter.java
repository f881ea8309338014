/*
 * Binds a list of ZytzbsHistory records into RecyclerView rows, using the inflater and list that
 * BaseRecyclerAdapter provides, so that each row shows a record's type as its result text next to
 * its time.
 */
package com.belvalin.hs.healthcloud.patient.module.service.zytzbs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.ZytzbsHistory;

import java.util.List;

public class ZytzbsHistoryAdapter extends BaseRecyclerAdapter<ZytzbsHistory, ZytzbsHistoryAdapter.HistoryViewHolder> {

    public ZytzbsHistoryAdapter(Context context, List<ZytzbsHistory> items) {
        super(context, items);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.item_zytzbs_history,null,false));
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        ZytzbsHistory history=list.get(position);
        // A null entry sets no text, so a recycled row keeps whatever text it was last bound with.
        if(history!=null){
            holder.resultView.setText(history.type);
            holder.timeView.setText(history.time);
        }
    }

    /**
     * Resolves the two TextViews once per inflated row, so binding a recycled row does no view
     * lookups.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView resultView;
        private TextView timeView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            resultView= (TextView) itemView.findViewById(R.id.tv_result);
            timeView= (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
