/*
 * Adapter for the user's chosen services, reordered by drag through onItemMove. Each cell sends
 * taps and long presses to the listener through its holder. In edit mode, the background changes
 * and deletable items show an icon that asks the listener to remove them. addItem, removeItem and
 * onItemMove set a change flag that the host checks before saving the order.
 */
package com.belvalin.hs.healthcloud.patient.module.home.myservice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.ServiceEntity;
import com.belvalin.hs.healthcloud.patient.module.family.ItemTouchAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Extends the raw BaseRecyclerAdapter, so list elements are cast to ServiceEntity when bound. It
 * also serves as the ItemTouchAdapter that the drag callback moves items through.
 */
public class ServiceListAdapter extends BaseRecyclerAdapter
        implements ItemTouchAdapter {

    private ImageLoader imageLoader;

    private ServiceActionListener listener;
    private boolean editMode;

    /**
     * Set by any add, remove or move, and read by the host to decide whether a save is needed.
     */
    private boolean changed;

    public ServiceListAdapter(Context context, List<ServiceEntity> serviceEntities, ServiceActionListener listener) {
        super(context, serviceEntities);
        this.listener = listener;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createServiceHolder(parent, viewType);
    }

    /**
     * Every item uses the same layout as the catalog cells, so there is only one view type.
     */
    public ServiceListHolder createServiceHolder(ViewGroup parent, int viewType) {
        return new ServiceListHolder(inflater.inflate(R.layout.item_my_service, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindServiceHolder((ServiceListHolder)holder, position);
    }

    public void bindServiceHolder(final ServiceListHolder holder, int position) {
        final ServiceEntity entity = (ServiceEntity) list.get(position);
        imageLoader.load(holder.iconView, entity.imgUrl, ImageLoader.ImageSize.SMALL);
        // Listeners are rebound on every bind, so a recycled holder always reports the entity now
        // at its position.
        holder.bindActions(listener, entity);
        // Background colour bc2 marks edit mode; bc1 is used otherwise.
        holder.itemView.setBackgroundColor(editMode ? context.getResources().getColor(R.color.bc2)
                : context.getResources().getColor(R.color.bc1));
        holder.nameView.setText(entity.mainTitle);
        // The remove icon shows only in edit mode and only for entities whose isCanDel is true.
        holder.funcIconView.setVisibility(editMode ? entity.isCanDel() ? View.VISIBLE : View.INVISIBLE : View.INVISIBLE);
        holder.tipsView.setVisibility(editMode || TextUtils.isEmpty(entity.recommendTitle) ? View.GONE : View.VISIBLE);
        holder.tipsView.setText(TextUtils.isEmpty(entity.recommendTitle) ? "" : entity.recommendTitle);
        if (editMode) {
            // The remove listener is attached only in edit mode, when the icon may be visible.
            holder.funcIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.removeService(entity);
                    }
                }
            });
        }
    }

    @Override
    public void onItemDismiss(int position) {}

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item by swapping neighbours and notifies each step, so the list and the
        // animation stay in the same order. For example, moving from 3 to 1 swaps 3 with 2 and
        // then 2 with 1; the item ends at 1, and the items that were at 1 and 2 shift to 2 and 3.
        if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
                notifyItemMoved(i, i - 1);
            }
        } else {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
                notifyItemMoved(i, i + 1);
            }
        }
        changed = true;
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder itemViewHolder, int actionState) {

    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder, int position) {
    }

    /**
     * Delegates to the base adapter's add and records the change for the host.
     */
    public void addItem(ServiceEntity entity) {
        add(entity);
        changed = true;
    }

    public void removeItem(ServiceEntity entity) {
        remove(entity);
        changed = true;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean hasChanges() {
        return changed;
    }

    static class ServiceListHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView funcIconView;
        private TextView tipsView;

        public ServiceListHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.service_icon);
            funcIconView = (ImageView) itemView.findViewById(R.id.iv_func_icon);
            nameView = (TextView) itemView.findViewById(R.id.service_name);
            tipsView = (TextView) itemView.findViewById(R.id.iv_tips);
        }

        /**
         * A tap goes to onServiceClick. A long press returns the listener's answer, or false when
         * there is no listener.
         */
        public void bindActions(final ServiceActionListener listener, final ServiceEntity entity) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onServiceClick(entity);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return null != listener && listener.onServiceLongClick(entity);
                }
            });
        }
    }
}
