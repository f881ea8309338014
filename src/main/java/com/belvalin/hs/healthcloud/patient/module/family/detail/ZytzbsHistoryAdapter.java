/*
 * Binds constitution history rows to a simple two-text row layout, showing each row's time and
 * result type. RecyclerView's onCreateViewHolder and onBindViewHolder are routed to the typed
 * createItemHolder and bindItemHolder. The list handed to the constructor must hold only
 * ZytzbsHistoryEntity.Detail items, because binding casts each item to that type.
 */
package com.belvalin.hs.healthcloud.patient.module.family.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.ZytzbsHistoryEntity;

import java.util.List;

public class ZytzbsHistoryAdapter extends BaseRecyclerAdapter {

    private Context context;

    public ZytzbsHistoryAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever rows are inserted above it.
        return position;
    }

    public ZytzbsHistoryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflates the row with its parent for layout parameters but without attaching it, since
        // RecyclerView attaches rows itself; inflater comes from BaseRecyclerAdapter.
        return new ZytzbsHistoryViewHolder(inflater.inflate(R.layout.item_zytzbs_history, parent, false));
    }

    public void bindItemHolder(ZytzbsHistoryViewHolder holder, final int position) {
        ZytzbsHistoryEntity.Detail detail = (ZytzbsHistoryEntity.Detail) getItem(position);
        holder.timeText.setText(detail.time);
        holder.resultText.setText(detail.type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ZytzbsHistoryViewHolder,
        // whatever the view type.
        bindItemHolder((ZytzbsHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public static class ZytzbsHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView resultText;

        public ZytzbsHistoryViewHolder(View itemView) {
            super(itemView);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
            this.resultText = (TextView) itemView.findViewById(R.id.tv_result);
        }
    }
}
