/*
 * Adapter for the catalog grid, which mixes divider headings (view type 0) with service cells
 * (view type 1). In edit mode, each non-special cell shows an icon that reflects whether the
 * service is already chosen, and tapping the icon asks the listener to add it. The host calls
 * markAdded and markRemoved to keep those icons in step with the chosen list, and hasChanges
 * reports whether either has been called.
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

import java.util.List;

public class ServiceGridAdapter extends BaseRecyclerAdapter<ServiceEntity, RecyclerView.ViewHolder> {
    private boolean editMode;
    /**
     * Set by markAdded and markRemoved, even when the entity is not found in the list.
     */
    private boolean changed;
    private ImageLoader imageLoader;
    private ServiceActionListener listener;

    public ServiceGridAdapter(Context context, List<ServiceEntity> serviceEntities, ServiceActionListener listener) {
        super(context, serviceEntities);
        this.listener = listener;
        imageLoader = new ImageLoader(context);
    }

    /**
     * 标记为移除状态
     */
    public void markRemoved(ServiceEntity entity) {
        // Finds the entity with indexOf, so matching follows ServiceEntity's equals. It removes
        // the entity and puts it back at the same index with the new mark, then redraws only that
        // position. If the entity is missing, the list is unchanged but the change is still
        // recorded.
        int pos = list.indexOf(entity);
        if (pos >= 0) {
            list.remove(entity);
            entity.isAdd = 0;
            list.add(pos, entity);
            notifyItemChanged(pos);
        }
        changed = true;
    }

    /**
     * 标记为添加状态
     */
    public void markAdded(ServiceEntity entity) {
        int pos = list.indexOf(entity);
        if (pos >= 0) {
            list.remove(entity);
            // Marks the entity as added; isAddInMyService then makes the icon show the added
            // state.
            entity.isAdd = 1;
            list.add(pos, entity);
            notifyItemChanged(pos);
        }
        changed = true;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds every row, because icon visibility, tip visibility and click handling all depend
        // on the mode.
        notifyDataSetChanged();
    }

    public boolean hasChanges() {
        return changed;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isdivider ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (0 == viewType) {
            return new DividerHolder(inflater.inflate(R.layout.item_my_service_divider, parent, false));
        }
        return new ServiceGridHolder(inflater.inflate(R.layout.item_my_service, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ServiceEntity entity = list.get(position);
        if (1 == getItemViewType(position)) {
            ServiceGridHolder serviceHolder = (ServiceGridHolder) holder;
            imageLoader.load(serviceHolder.iconView, entity.imgUrl, ImageLoader.ImageSize.SMALL);
            serviceHolder.nameView.setText(entity.mainTitle);
            // INVISIBLE rather than GONE keeps the cell layout the same size whether or not the
            // icon shows. Special services never get the icon.
            serviceHolder.funcIconView.setVisibility(editMode && !entity.isSpecialService() ? View.VISIBLE : View.INVISIBLE);
            // The recommendation tip shows only outside edit mode and only when recommendTitle is
            // non-empty.
            serviceHolder.tipsView.setVisibility(editMode || TextUtils.isEmpty(entity.recommendTitle) ? View.GONE : View.VISIBLE);
            serviceHolder.tipsView.setText(TextUtils.isEmpty(entity.recommendTitle) ? "" : entity.recommendTitle);
            if (editMode) {
                serviceHolder.funcIconView.setImageResource(entity.isAddInMyService() ? R.mipmap.ic_service_is_add : R.mipmap.ic_service_add);
                // The add listener is attached only in edit mode, when the icon is visible.
                serviceHolder.funcIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.addService(entity);
                        }
                    }
                });
            }
        } else {
            ((DividerHolder) holder).titleView.setText(entity.mainTitle);
        }
    }

    public static class ServiceGridHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView funcIconView;
        private TextView tipsView;

        public ServiceGridHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.service_icon);
            nameView = (TextView) itemView.findViewById(R.id.service_name);
            funcIconView = (ImageView) itemView.findViewById(R.id.iv_func_icon);
            tipsView = (TextView) itemView.findViewById(R.id.iv_tips);
        }
    }

    public static class DividerHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public DividerHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_divider_title);
        }
    }
}
