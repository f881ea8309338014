/*
 * List adapter for the recent-search rows. It keeps the list reference it is given and, when not
 * expanded, shows at most the first three entries. Each row has a text and a delete icon; tapping
 * the icon reports the row position to the listener set with setDeleteListener. updateData swaps
 * the list and expanded flag and redraws.
 */
package com.belvalin.hs.healthcloud.patient.module.home.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private List<String> items;

    private boolean expanded = false;

    private LayoutInflater inflater;

    public interface OnHistoryDeleteListener {
        void onDelete(int position);
    }

    private OnHistoryDeleteListener deleteListener;

    public HistoryAdapter(Context context, List<String> items, boolean expanded) {
        this.items = items;
        this.expanded = expanded;
        inflater = LayoutInflater.from(context);
    }

    public void setDeleteListener(OnHistoryDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void updateData(List<String> items, boolean expanded) {
        this.items = items;
        setExpanded(expanded);
        notifyDataSetChanged();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getCount() {
        // For example, seven items show three rows when collapsed and seven when expanded; three
        // or fewer items always show in full.
        return (items.size() <= 3 || expanded) ? items.size() : 3;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no view is recycled. Every bind below resets the text, click
        // listener and divider, so a reused row carries nothing over.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_history, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.search_history_text);
        ImageView del = (ImageView) convertView.findViewById(R.id.iv_delete);
        View divider = convertView.findViewById(R.id.divider);

        // Rebound on each bind so the click reports this row's position, not the position the
        // recycled view had before.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });
        textView.setText(items.get(position));
        // The divider is hidden only under the last row of an expanded list; a collapsed list
        // keeps it on every row.
        if (position == getCount() - 1 && expanded) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
