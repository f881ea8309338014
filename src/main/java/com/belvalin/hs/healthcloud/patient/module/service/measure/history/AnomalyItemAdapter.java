/*
 * Feeds a ListView with anomaly items, one row per item, showing its name, result and reference
 * value. The source code picks the tag icon, and the flag code puts a low or high marker to the
 * right of the value. Rows are recycled through a view holder stored as the row's tag, and
 * setItems swaps the whole list and redraws.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.AnomalyIndexListInfo;

import java.util.List;

public class AnomalyItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held exactly as passed in; getCount and getView expect it to be non-null.
     */
    private List<AnomalyIndexListInfo.AnomalyIndexInfo.AnomalyIndexItem> items;

    public AnomalyItemAdapter(Context context, List<AnomalyIndexListInfo.AnomalyIndexInfo.AnomalyIndexItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the ListView re-reads the
     * count and rows.
     */
    public void setItems(List<AnomalyIndexListInfo.AnomalyIndexInfo.AnomalyIndexItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnomalyItemViewHolder holder;
        // A null convertView means a new row: it is inflated, its views are looked up once and the
        // holder is stored in its tag. A recycled row reuses the stored holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_anomalyindexitem, null);
            holder = new AnomalyItemViewHolder();
            holder.tagView = (ImageView) convertView.findViewById(R.id.iv_item_tag);
            holder.itemNameView = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.sourceFlagView = (ImageView) convertView.findViewById(R.id.iv_value_flag);
            holder.itemValueView = (TextView) convertView.findViewById(R.id.tv_item_value);
            holder.referenceView = (TextView) convertView.findViewById(R.id.tv_reference_value);
            convertView.setTag(holder);
        } else {
            holder = (AnomalyItemViewHolder) convertView.getTag();
        }

        AnomalyIndexListInfo.AnomalyIndexInfo.AnomalyIndexItem item = items.get(position);
        // Rows for null entries are returned without binding.
        if (item != null) {
            holder.itemNameView.setText(item.item);
            holder.itemValueView.setText(item.result);
            holder.referenceView.setText(item.reference);
            // The tag is made visible first because a recycled row may have been hidden by the
            // last branch.
            holder.tagView.setVisibility(View.VISIBLE);
            // Source "1" shows the input icon and "2" and "3" both show the device icon. Any other
            // value, null included, hides the tag but keeps its space.
            if ("1".equals(item.source)) {
                holder.tagView.setImageResource(R.mipmap.ic_history_input);
            } else if ("2".equals(item.source)) {
                holder.tagView.setImageResource(R.mipmap.ic_history_device);
            } else if ("3".equals(item.source)) {
                holder.tagView.setImageResource(R.mipmap.ic_history_device);
            } else {
                holder.tagView.setVisibility(View.INVISIBLE);
            }
            int resId;
            // A flag that is null, empty or "0" means no marker, and "2" means low. Any other
            // value, such as "1", means high.
            if (TextUtils.isEmpty(item.flag) || "0".equals(item.flag)) {
                resId = 0;
            } else if ("2".equals(item.flag)){
                resId = R.mipmap.icon_value_low;
            } else {
                resId = R.mipmap.icon_value_high;
            }
            // Setting the right drawable on every bind, with 0 for none, clears any marker a
            // recycled row still carries.
            holder.itemValueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }

        return convertView;
    }

    /**
     * Holds the row's views so getView skips the lookups on recycled rows.
     */
    public class AnomalyItemViewHolder {
        ImageView tagView;
        TextView itemNameView;
        ImageView sourceFlagView;
        TextView itemValueView;
        TextView referenceView;
    }
}
