/*
 * Binds registration contacts (name, mobile number, ID card) into list rows and marks one row as
 * selected. Once a position has been set through setSelectedPosition, that position decides the
 * selection. While selectedPosition is still -1, each row shows as selected when its entity's
 * is_default equals "1". onCreateViewHolder and onBindViewHolder delegate to createHolder and
 * bindHolder, and ContactViewHolder caches the child views of a row.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationContactEntity;

import java.util.List;

public class ContactListAdapter extends BaseRecyclerAdapter<RegistrationContactEntity, ContactListAdapter.ContactViewHolder> {

    private Context context;
    /**
     * -1 means no manual choice has been made yet; any other value is the adapter position whose
     * check view is marked selected.
     */
    private int selectedPosition = -1;

    public ContactListAdapter(Context context, List<RegistrationContactEntity> data) {
        super(context, data);
        this.context = context;
    }

    public ContactViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contact_list_item, parent, false);
        return new ContactViewHolder(itemView);
    }

    public void bindHolder(ContactViewHolder holder, int position) {
        RegistrationContactEntity item = this.getItem(position);
        // A null item from getItem leaves the recycled row showing whatever it was last bound to.
        if (item != null) {
            holder.nameText.setText(item.name);
            holder.phoneText.setText(item.mobile);
            holder.idCardText.setText(item.idcard);

            // 未手动选择时按默认联系人显示选中状态
            if (selectedPosition != -1) {
                holder.checkText.setSelected(this.selectedPosition == position);
            } else {
                holder.checkText.setSelected("1".equals(item.is_default));
            }

            // Hides the divider under the last row only: with 3 contacts, position 2 gets GONE and
            // positions 0 and 1 stay VISIBLE.
            holder.divider.setVisibility(position == this.list.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only stores the value; rows repaint with the new selection the next time they are bound, so
     * a refresh must follow for the change to show.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder{

        TextView nameText;
        TextView phoneText;
        TextView idCardText;
        TextView medicareCardText;
        TextView checkText;
        LinearLayout medicareLayout;
        View divider;

        public ContactViewHolder(View view){
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            phoneText = (TextView) view.findViewById(R.id.tv_phone);
            idCardText = (TextView) view.findViewById(R.id.tv_idCard);
            medicareCardText = (TextView) view.findViewById(R.id.tv_medicare_card);
            checkText = (TextView) view.findViewById(R.id.check);
            medicareLayout = (LinearLayout) view.findViewById(R.id.ll_medicare_card);
            divider = view.findViewById(R.id.divider);
        }
    }
}
