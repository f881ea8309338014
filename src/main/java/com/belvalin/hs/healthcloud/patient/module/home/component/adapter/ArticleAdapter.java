/*
 * Adapts a list of ArticleItem objects to item_article_small rows for a BaseAdapter-backed list,
 * loading each thumbnail through ImageLoader. The read count is shown only when it has a
 * meaningful value. setItems swaps the list and triggers a redraw, and rows are recycled through a
 * view holder kept in the row's tag.
 */
package com.belvalin.hs.healthcloud.patient.module.home.component.adapter;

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
import com.belvalin.hs.healthcloud.patient.entity.ArticleItem;
import com.belvalin.hs.healthcloud.patient.view.LineTextView;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected List<ArticleItem> items;
    protected Context context;
    private ImageLoader imageLoader;

    public ArticleAdapter(Context context, List<ArticleItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    public void setItems(List<ArticleItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view requests none from it.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ArticleViewHolder holder;

        // A fresh row is inflated and its holder is stored as the tag; a recycled row reuses that
        // tag. This is why every row must come from this method.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_article_small, null, false);
            holder = new ArticleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
        }

        ArticleItem item = items.get(position);
        // A null item leaves a recycled row showing its previous content.
        if (item != null) {
            imageLoader.load(holder.thumbView, item.thumb, ImageLoader.ImageSize.SMALL);
            holder.titleView.setText(item.title);

            // The count shows only when it is non-empty and not "0". For example, pv "120"
            // displays "120阅读" and turns ellipsizing on for the description. An empty value or "0"
            // hides the count and turns ellipsizing off.
            if (!TextUtils.isEmpty(item.pv) && !"0".equals(item.pv)) {
                holder.pvView.setText(item.pv + "阅读");
                holder.pvView.setVisibility(View.VISIBLE);
                holder.descView.setEllipsizeEnabled(true);
            } else {
                holder.pvView.setVisibility(View.GONE);
                holder.descView.setEllipsizeEnabled(false);
            }
            holder.descView.setText(item.desc);
        }
        return convertView;
    }

    public static class ArticleViewHolder {
        private final ImageView thumbView;
        private final TextView titleView;
        private final LineTextView descView;
        private final TextView pvView;

        public ArticleViewHolder(View view) {
            thumbView = (ImageView) view.findViewById(R.id.item_iv);
            titleView = (TextView) view.findViewById(R.id.item_title);
            descView = (LineTextView) view.findViewById(R.id.item_desc);
            pvView = (TextView) view.findViewById(R.id.item_pv);
        }

    }
}
