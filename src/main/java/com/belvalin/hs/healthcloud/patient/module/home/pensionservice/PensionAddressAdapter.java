/*
 * Shows each PensionServiceAddress in the list as a row with contact name, phone and address, a
 * default-address icon, and edit and delete buttons. onCreateViewHolder and onBindViewHolder hand
 * off to createHolder and bindHolder. bindHolder casts to AddressViewHolder, so every holder it
 * binds must come from createHolder. Clicks go back to the owning
 * PensionServiceManageAddressActivity, which does the default, edit or delete work. The adapter
 * itself only changes isdefault on the address before passing it on.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceAddress;

import java.util.List;

public class PensionAddressAdapter extends BaseRecyclerAdapter {

    /**
     * Typed as the concrete activity because row clicks call its setDefaultAddress,
     * openEditAddress and onDeleteClick.
     */
    private final PensionServiceManageAddressActivity activity;

    /**
     * Holds the six row views, looked up once per inflated row, so rebinding a recycled row does
     * not search the hierarchy again.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        private final TextView phoneView;

        private final TextView addressView;

        private final ImageView defaultIcon;

        private final TextView editButton;

        private final TextView deleteButton;

        public AddressViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            phoneView = (TextView) view.findViewById(R.id.tv_phone);
            addressView = (TextView) view.findViewById(R.id.tv_address);
            defaultIcon = (ImageView) view.findViewById(R.id.btn_default);
            editButton = (TextView) view.findViewById(R.id.btn_edit);
            deleteButton = (TextView) view.findViewById(R.id.btn_delete);
        }
    }

    public PensionAddressAdapter(PensionServiceManageAddressActivity activity, List<PensionServiceAddress> list){
        super(activity, list);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AddressViewHolder) holder, position);
    }

    public AddressViewHolder createHolder(ViewGroup parent, int viewType) {
        // inflater is inherited from BaseRecyclerAdapter, and each call builds a fresh row from
        // item_ps_address.
        View view = inflater.inflate(R.layout.item_ps_address, null);
        return new AddressViewHolder(view);
    }

    public void bindHolder(final AddressViewHolder holder, int position) {
        // When getItem returns null, binding is skipped. A recycled holder then keeps the texts
        // and listeners of the row it last showed.
        final PensionServiceAddress address = (PensionServiceAddress) getItem(position);

        if(address != null) {
            //绑定数据
            holder.nameView.setText(address.lxr);
            holder.phoneView.setText(address.lxr_lxdh);
            holder.addressView.setText(address.elderaddress);
            // Only "1" selects the icon. An empty isdefault clears the icon's selected state.
            holder.defaultIcon.setSelected("1".equals(address.isdefault));

            // Copied into a final local so the click listener below can read the icon's current
            // selected state when tapped.
            final ImageView icon = holder.defaultIcon;
            //给控件添加事件
            holder.defaultIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping an icon that is already selected does nothing, so the default cannot
                    // be cleared from this row. Inside the branch the icon is unselected, so
                    // isdefault always becomes "1" before the address and icon go to the activity.
                    if(!icon.isSelected()) {
                        address.isdefault = icon.isSelected() ? "0" : "1";
                        activity.setDefaultAddress(address, holder.defaultIcon);
                    }
                }
            });

            // Listeners are set again on every bind so a recycled row acts on the address it now
            // shows, not the one it showed before.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.openEditAddress(address);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is not removed here; the activity receives the address and decides
                    // what to do.
                    activity.onDeleteClick(address);
                }
            });
        }
    }
}
