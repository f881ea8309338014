/*
 * Lists anomaly index groups in a RecyclerView, one row per AnomalyIndexInfo. Each row shows the
 * group's date and a nested FitHeightListView whose AnomalyItemAdapter renders that group's items.
 * Rows whose group has no items hide the nested list.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.AnomalyIndexListInfo;
import com.belvalin.hs.healthcloud.common.view.FitHeightListView;

import java.util.List;

public class AnomalyIndexAdapter extends BaseRecyclerAdapter {
    /**
     * Kept to build the nested AnomalyItemAdapter in bindHolder.
     */
    private Context context;

    public AnomalyIndexAdapter(Context context, List items) {
        super(context, items);
        this.context = context;
    }

    public AnomalyIndexViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_anomalyindex, parent, false);
        return new AnomalyIndexViewHolder(view);
    }

    public void bindHolder(AnomalyIndexViewHolder holder, int position) {
        // The adapter's items must be AnomalyIndexInfo objects, or this cast fails.
        AnomalyIndexListInfo.AnomalyIndexInfo info = (AnomalyIndexListInfo.AnomalyIndexInfo) getItem(position);
        holder.dateView.setText(info.date);
        if (info.data == null || info.data.isEmpty()) {
            holder.listView.setVisibility(View.GONE);
        } else {
            holder.listView.setVisibility(View.VISIBLE);
            // The first bind of a holder creates the nested adapter. Later binds of a recycled
            // holder swap in the new group's items, and setItems makes the list redraw.
            if (holder.listView.getAdapter() == null) {
                holder.listView.setAdapter(new AnomalyItemAdapter(context, info.data));
            } else {
                ((AnomalyItemAdapter)holder.listView.getAdapter()).setItems(info.data);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both RecyclerView callbacks delegate to the typed inflateHolder and bindHolder methods.
        bindHolder((AnomalyIndexViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Caches the nested list and date label found in item_anomalyindex.
     */
    public static class AnomalyIndexViewHolder extends RecyclerView.ViewHolder {

        FitHeightListView listView;
        TextView dateView;

        public AnomalyIndexViewHolder(View itemView) {
            super(itemView);
            listView = (FitHeightListView) itemView.findViewById(R.id.list_anomaly);
            dateView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
