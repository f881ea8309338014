/*
 * Binds a list of ArticleItem rows into a RecyclerView using one of two row layouts, picked per
 * item from img_type. A value of 2 gets the large image-and-description row. Every other value
 * gets the small row with title, description and a secondary count-or-date line. getItemViewType
 * feeds img_type to onCreateViewHolder, which builds the matching holder, and bindItem casts the
 * holder back by the same rule, so the two switches must stay in step. Images go through one
 * ImageLoader made per adapter, and row clicks are forwarded by position to an optional
 * OnItemClickListener.
 */
package com.belvalin.hs.healthcloud.patient.module.article;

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
import com.belvalin.hs.healthcloud.patient.entity.ArticleItem;
import com.belvalin.hs.healthcloud.patient.view.LineTextView;

import java.util.List;

public class ArticleAdapter extends BaseRecyclerAdapter<ArticleItem, ArticleAdapter.BaseViewHolder> {
    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private OnItemClickListener itemClickListener;
    private ImageLoader imageLoader;
    /**
     * Set only by the three-argument constructor; when true and showDate is false, small rows hide
     * the secondary line and show only the description.
     */
    private boolean compact;
    /**
     * Takes precedence over compact: when true, the secondary line shows the item's date instead
     * of its read count.
     */
    private boolean showDate;

    /**
     * Common base so the adapter's generic type covers both row holders.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SmallViewHolder extends BaseViewHolder {
        private final ImageView image;
        private final TextView title;
        /**
         * A LineTextView so ellipsizing can be switched per row, depending on whether the
         * secondary line is shown.
         */
        private final LineTextView desc;
        /**
         * Secondary line that holds either the read count or the date, and is hidden when there is
         * nothing to show.
         */
        private final TextView pv;

        public SmallViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_iv);
            title = (TextView) itemView.findViewById(R.id.item_title);
            desc = (LineTextView) itemView.findViewById(R.id.item_desc);
            pv = (TextView) itemView.findViewById(R.id.item_pv);
        }
    }

    public static class LargeViewHolder extends BaseViewHolder {
        private final ImageView image;
        private final TextView desc;

        public LargeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_iv);
            desc = (TextView) itemView.findViewById(R.id.item_desc);
        }
    }

    /**
     * Raw List; leaves compact false, so small rows show read counts.
     */
    public ArticleAdapter(Context context, List list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
    }

    public ArticleAdapter(boolean compact, Context context, List<ArticleItem> list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
        this.compact = compact;
    }



    /**
     * Case 1 and the default both build the small row, so any img_type other than 2 falls back to
     * it; both layouts are inflated without a parent.
     */
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh;
        switch (viewType) {
            case 1:
                vh = new SmallViewHolder(inflater.inflate(R.layout.item_article_small, null));
                break;
            case 2:
                vh = new LargeViewHolder(inflater.inflate(R.layout.item_article_large, null));
                break;
            default:
                vh = new SmallViewHolder(inflater.inflate(R.layout.item_article_small, null));
                break;
        }
        return vh;
    }

    public void bindItem(BaseViewHolder holder, final int position) {
        // Reports the position captured at bind time; the listener is replaced each time a
        // recycled view is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) itemClickListener.onItemClick(position);
            }
        });
        ArticleItem item = list.get(position);
        // The value 2 here must match the viewType 2 mapping in createItemHolder, or the casts
        // below fail.
        if (item != null)
            switch (item.img_type) {
                case 2:
                    LargeViewHolder lvh = (LargeViewHolder) holder;
                    imageLoader.load(lvh.image, item.thumb, ImageLoader.ImageSize.LARGE);
                    lvh.desc.setText(item.desc);
                    break;
                default:
                    SmallViewHolder svh = (SmallViewHolder) holder;
                    imageLoader.load(svh.image, item.thumb, ImageLoader.ImageSize.SMALL);
                    svh.title.setText(item.title);
                    // In all three branches below, description ellipsizing is enabled exactly when
                    // the secondary line is visible.
                    if (showDate) {
                        if (!TextUtils.isEmpty(item.date)) {
                            svh.pv.setText("" + item.date);
                            svh.pv.setVisibility(View.VISIBLE);
                            svh.desc.setEllipsizeEnabled(true);
                        } else {
                            svh.pv.setVisibility(View.GONE);
                            svh.desc.setEllipsizeEnabled(false);
                        }
                        svh.desc.setText(item.desc);
                    } else {
                        if (compact) {
                            svh.pv.setVisibility(View.GONE);
                            svh.desc.setEllipsizeEnabled(false);
                            svh.desc.setText(item.desc);
                        } else {
                            // Example: pv "120" shows "120阅读"; pv "0", null or empty hides the
                            // line.
                            if (!TextUtils.isEmpty(item.pv) && !"0".equals(item.pv)) {
                                svh.pv.setText(item.pv + "阅读");
                                svh.pv.setVisibility(View.VISIBLE);
                                svh.desc.setEllipsizeEnabled(true);
                            } else {
                                svh.pv.setVisibility(View.GONE);
                                svh.desc.setEllipsizeEnabled(false);
                            }
                            svh.desc.setText(item.desc);
                        }
                    }
                    break;
            }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns img_type unchanged, so createItemHolder receives 1, 2 or any other value as the
        // view type.
        return getItem(position).img_type;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
