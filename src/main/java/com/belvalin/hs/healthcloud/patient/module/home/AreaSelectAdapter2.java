/*
 * Feeds a list widget with one row per AreaEntity, showing the area name and a divider line under
 * every row except the last. Rows are recycled: the first inflation stores an AreaViewHolder in
 * the view's tag, and later calls reuse both.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.AreaEntity;

import java.util.List;

public class AreaSelectAdapter2 extends BaseAdapter {

    private List<AreaEntity> areas;
    private Context context;

    public AreaSelectAdapter2(Context context, List<AreaEntity> areas) {
        this.context = context;
        this.areas = areas;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaViewHolder holder;
        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder attached; otherwise the holder saved earlier is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_area_select, null);
            holder = new AreaViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (AreaViewHolder) convertView.getTag();

        AreaEntity entity = areas.get(position);
        // A null entry skips both the text and the divider update, so the row keeps whatever its
        // views already showed.
        if (entity != null) {
            holder.areaName.setText(entity.name);
            // With 4 areas, only position 3 hides its divider; visibility is set both ways because
            // a recycled row may have come from the last position.
            holder.divider.setVisibility(position == areas.size() - 1 ? View.GONE : View.VISIBLE);
        }

        return convertView;
    }

    static class AreaViewHolder {
        TextView areaName;
        View divider;

        public AreaViewHolder(View view) {
            areaName = (TextView) view.findViewById(R.id.area_name);
            divider = view.findViewById(R.id.divider);
        }
    }
}
