/*
 * Shows a list of areas in a RecyclerView, one row per AreaEntity with its name and a divider
 * line. The RecyclerView callbacks onCreateViewHolder and onBindViewHolder only forward to
 * createHolder and bindHolder. Those two inflate the row layout and fill it from the item the base
 * adapter returns for the position.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;

import java.util.List;

public class AreaSelectAdapter extends BaseRecyclerAdapter{
    private Context context;
    /**
     * The list goes to BaseRecyclerAdapter, which supplies getItem and the inherited list field
     * that bindHolder reads.
     */
    public AreaSelectAdapter(Context context,List list) {
        super(context,list);
        this.context=context;
    }

    public AreaViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_select, parent, false);
        return new AreaViewHolder(view);
    }

    public void bindHolder(AreaViewHolder holder, final int position) {
        AreaEntity bean = (AreaEntity)getItem(position);
        // A null item leaves the row untouched, so a recycled holder keeps the previous area's
        // name and divider state.
        if(bean!=null){
            holder.nameText.setText(bean.name);
            // hide the divider under the last item
            holder.divider.setVisibility(position==list.size()-1?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AreaViewHolder instances.
        bindHolder((AreaViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class AreaViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        View divider;

        public AreaViewHolder(View itemView) {
            super(itemView);
            nameText=(TextView)itemView.findViewById(R.id.area_name);
            divider=itemView.findViewById(R.id.divider);
        }
    }
}
