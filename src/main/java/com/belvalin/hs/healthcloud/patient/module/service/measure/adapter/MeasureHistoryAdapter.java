/*
 * Shows a list of recent measurement results, one row per history entry. The constructor flattens
 * the input so each entry is followed by its extras entry, and every position indexes that
 * flattened list. getView reuses rows through a holder stored as the view's tag, and bindView
 * fills in the item name, result, time and a high or low flag icon.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHome;

import java.util.ArrayList;
import java.util.List;

public class MeasureHistoryAdapter extends BaseAdapter {

    private Context context;

    private List<MeasureHome.HistoriesEntity> items;

    private final ImageLoader displayHelper;

    public MeasureHistoryAdapter(Context context, List<MeasureHome.HistoriesEntity> items) {
        this.context = context;
        // Flattened once into a new list at construction, so later changes to the caller's list
        // are not shown; a null list throws NullPointerException.
        this.items = flattenHistories(items);
        this.displayHelper = new ImageLoader(context);
    }

    /**
     * 一个指标 多个测量子项
     */
    private List<MeasureHome.HistoriesEntity> flattenHistories(List<MeasureHome.HistoriesEntity> items) {
        List<MeasureHome.HistoriesEntity> results = new ArrayList<>();

        // Only one level is expanded: [A with extras E, B] becomes [A, E, B], and E's own extras
        // are not added.
        for (MeasureHome.HistoriesEntity item : items) {
            results.add(item);
            if (item.extras != null) {
                results.add(item.extras);
            }
        }
        return results;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getHistory(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder viewHolder;
        // A new row gets a holder that tags itself onto the view, which the cast in the else
        // branch relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_near_measure, null);
            viewHolder = new HistoryViewHolder(convertView);
        } else {
            viewHolder = (HistoryViewHolder) convertView.getTag();
        }
        bindView(viewHolder, getHistory(position));
        return convertView;
    }

    private void bindView(HistoryViewHolder holder, MeasureHome.HistoriesEntity history) {
        // A null entry leaves a recycled row showing its previous values.
        if (history != null) {
            holder.itemNameView.setText(history.item);
            holder.resultView.setText(history.result);
            holder.timeView.setText(history.time);
            // An empty or "0" flag hides the icon; "1" and "3" show the high icon and "2" the low
            // one. Any other non-zero value shows the icon without setting an image, so a recycled
            // row keeps the image it had.
            if (!TextUtils.isEmpty(history.flag) && !"0".equals(history.flag)) {
                holder.flagIcon.setVisibility(View.VISIBLE);
                if ("1".equals(history.flag)) {
                    holder.flagIcon.setImageResource(R.mipmap.icon_value_high);
                } else if ("2".equals(history.flag)) {
                    holder.flagIcon.setImageResource(R.mipmap.icon_value_low);
                } else if ("3".equals(history.flag)) {
                    holder.flagIcon.setImageResource(R.mipmap.icon_value_high);
                }
            } else {
                holder.flagIcon.setVisibility(View.GONE);
            }
        }
    }

    public MeasureHome.HistoriesEntity getHistory(int position) {
        // Positions outside the flattened list throw IndexOutOfBoundsException.
        return items.get(position);
    }

    static class HistoryViewHolder {
        private final TextView itemNameView;
        private final TextView resultView;
        private final TextView timeView;
        private final ImageView flagIcon;

        public HistoryViewHolder(View convertView) {
            // Storing the holder as the tag lets getView skip the findViewById lookups when a row
            // is recycled.
            convertView.setTag(this);
            this.flagIcon = (ImageView) convertView.findViewById(R.id.near_measure_iv2);
            this.itemNameView = (TextView) convertView.findViewById(R.id.near_measure_tv1);
            this.resultView = (TextView) convertView.findViewById(R.id.near_measure_tv2);
            this.timeView = (TextView) convertView.findViewById(R.id.near_measure_tv3);
        }

    }
}
