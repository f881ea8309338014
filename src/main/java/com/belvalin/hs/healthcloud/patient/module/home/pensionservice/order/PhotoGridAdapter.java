/*
 * Fills a grid of square image cells from a list of photo strings, loading each one into its cell
 * through ImageLoader. The cell side is computed once in the constructor from the screen width,
 * the S and XL dimensions and a fixed five columns. It is applied as layout params when a cell
 * view is first inflated. Cell taps are reported by position to an optional OnPhotoClickListener.
 * The holder hides the delete and add icons, so the grid only displays photos.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private BaseActivity activity;

    private int itemWidth;

    private ImageLoader imageLoader;

    private List<String> photos;

    /**
     * Fixed column count; calculateItemWidth divides the usable width by it.
     */
    private int columnCount = 5;

    public PhotoGridAdapter(BaseActivity activity, List<String> photos) {
        this.photos = photos;
        this.activity = activity;
        imageLoader = new ImageLoader(activity);
        calculateItemWidth();
    }

    /**
     * Subtracts four gaps of size S and two side paddings of size XL, then divides by five. For
     * example, a 1080 px screen with S = 10 px and XL = 30 px gives (1080 − 40 − 60) / 5 = 196 px,
     * and integer division drops any remainder.
     */
    public void calculateItemWidth() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.S);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.XL);

        itemWidth = (screenWidth - margin * (columnCount - 1) - padding * 2) / columnCount;
    }

    /**
     * Package-visible and may stay null; getView checks it at click time.
     */
    OnPhotoClickListener listener;

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay with a photo if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder = null;
        // Layout params are set only when a view is first inflated; recycled views already carry
        // the square size.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_pensionservice_photo, null);
            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
            convertView.setLayoutParams(params);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (PhotoViewHolder) convertView.getTag();

        // A null entry leaves the cell as it was, with no image load and no new click listener.
        if (photos != null && photos.get(position) != null) {
            holder.photo.setVisibility(View.VISIBLE);
            imageLoader.load(holder.photo, photos.get(position));
            // The listener field is read on each click, so a listener set after the grid is shown
            // still receives taps.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onPhotoClick(position);
                }
            });
        }

        return convertView;
    }

    public static class PhotoViewHolder {

        ImageView photo;

        ImageView deleteIcon;

        ImageView addIcon;

        public PhotoViewHolder(View convertView) {
            photo = (ImageView) convertView.findViewById(R.id.tupian);
            deleteIcon = (ImageView) convertView.findViewById(R.id.dele_icon);
            addIcon = (ImageView) convertView.findViewById(R.id.add_icon);
            deleteIcon.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
        }

    }

    public interface OnPhotoClickListener {

        void onPhotoClick(int position);
    }

}
