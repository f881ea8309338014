/*
 * Shows address dictionary entries in a RecyclerView, each row giving an AddressInfo's name and
 * code. onCreateViewHolder and onBindViewHolder pass to typed helpers that inflate
 * item_address_list and fill its two text views.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.userinfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.AddressDict;

import java.util.List;

public class AddressAdapter extends BaseRecyclerAdapter {

    public AddressAdapter(Context context, List list) {
        super(context, list);
    }

    public AddressViewHolder createAddressHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's layout parameters are not resolved
        // against the RecyclerView.
        final View view = inflater.inflate(R.layout.item_address_list, null);
        return new AddressViewHolder(view);
    }

    public void bindAddressHolder(AddressViewHolder holder, int position) {
        // Every list item must be an AddressDict.AddressInfo, or this cast throws.
        AddressDict.AddressInfo address = (AddressDict.AddressInfo) getItem(position);
        holder.nameText.setText(address.areaName);
        holder.codeText.setText(address.areaCode);
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView codeText;
        public TextView nameText;

        public AddressViewHolder(View view) {
            super(view);
            this.codeText = (TextView) view.findViewById(R.id.tv_address_code);
            this.nameText = (TextView) view.findViewById(R.id.tv_address_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAddressHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns AddressViewHolder.
        bindAddressHolder((AddressViewHolder)holder, position);
    }
}
