/*
 * Lists PensionServiceSelectAddress items, each row showing the item's value as its name and its
 * code. As in the address adapter, onCreateViewHolder and onBindViewHolder forward to createHolder
 * and bindHolder. bindHolder casts the holder, so holders must come from createHolder. No click
 * handling is attached here.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceSelectAddress;

import java.util.List;

public class PensionSelectAddressAdapter extends BaseRecyclerAdapter {

    /**
     * The raw List must hold PensionServiceSelectAddress elements, since bindHolder casts each
     * item it binds.
     */
    public PensionSelectAddressAdapter(Context context, List list) {
        super(context, list);
    }

    class SelectAddressViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView codeView;

        public SelectAddressViewHolder(View view) {
            super(view);
            codeView = (TextView) view.findViewById(R.id.tv_address_code);
            nameView = (TextView) view.findViewById(R.id.tv_address_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SelectAddressViewHolder) holder, position);
    }

    public SelectAddressViewHolder createHolder(ViewGroup parent, int viewType){
        // inflater is inherited from BaseRecyclerAdapter.
        View view = inflater.inflate(R.layout.item_ps_select_address, null);
        return new SelectAddressViewHolder(view);
    }

    public void bindHolder(SelectAddressViewHolder holder, int position) {
        PensionServiceSelectAddress address = (PensionServiceSelectAddress) getItem(position);
        // A null item leaves a recycled row's texts as they were.
        if(address != null){
            holder.nameView.setText(address.value);
            holder.codeView.setText(address.code);
        }
    }
}
