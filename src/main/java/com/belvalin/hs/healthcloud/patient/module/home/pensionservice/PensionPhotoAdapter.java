/*
 * Backs a five-column grid of photo thumbnails for the upload activity, with a trailing add cell
 * while fewer than ten photos are held. Cell size is worked out from the screen width when the
 * adapter is built. getCount records displayCount, which getView reads to tell the add cell apart
 * from photo cells. Tapping a thumbnail toggles its delete badge and the photo's checked flag.
 * Tapping the badge reports the position to the OnPhotoDeleteListener, and tapping the add cell
 * asks the activity to open its photo picker.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.List;

public class PensionPhotoAdapter extends BaseAdapter {

    /**
     * Stored in each cell's tag so recycled convert views reuse their looked-up image views.
     */
    public static class PhotoViewHolder {
        ImageView imageView;
        ImageView deleteIcon;
        ImageView addIcon;
    }

    private PensionServiceUploadActivity activity;
    private ImageLoader imageLoader;

    /**
     * Side length in pixels of every square cell, set by updateItemSize.
     */
    private int itemSize;
    private int columnCount = 5;
    /**
     * Count last returned by getCount. getView compares positions against it, so it must match the
     * current list size.
     */
    private int displayCount;
    private List<PhotoModel> photos;
    OnPhotoDeleteListener deleteListener;

    public PensionPhotoAdapter(PensionServiceUploadActivity activity, List<PhotoModel> photos) {
        this.photos = photos;
        this.activity = activity;
        imageLoader = new ImageLoader(activity);
        updateItemSize();
    }

    public void updateItemSize() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int spaces = activity.getResources().getDimensionPixelSize(R.dimen.S);
        int margins = activity.getResources().getDimensionPixelSize(R.dimen.XL);
        // Screen width minus the four gaps between five columns and both outer margins, split into
        // five with integer division. Example: width 1080, S 10, XL 30 gives (1080 - 40 - 60) / 5
        // = 196.
        itemSize = (screenWidth - spaces * (columnCount - 1) - margins * 2) / columnCount;
    }


    public void setOnDeleteListener(OnPhotoDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Keeps the given list by reference rather than copying it, then redraws the grid.
     */
    public void setPhotos(List<PhotoModel> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // at most 10 photos; otherwise one extra cell for the add button
        if ((photos.size() == 10)) {
            displayCount = 10;
            return displayCount;
        }

        displayCount = photos.size() + 1;
        return displayCount;
    }

    @Override
    public Object getItem(int i) {
        // Valid only for photo positions below photos.size(); the add cell has no backing item.
        return photos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        PhotoViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_pensionservice_photo, null);
            // Square layout params of itemSize are applied once, when the cell view is first
            // created.
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

            viewHolder = new PhotoViewHolder();
            view.setTag(viewHolder);

            viewHolder.imageView = (ImageView) view.findViewById(R.id.tupian);
            viewHolder.deleteIcon = (ImageView) view.findViewById(R.id.dele_icon);
            viewHolder.addIcon = (ImageView) view.findViewById(R.id.add_icon);
        } else {
            viewHolder = (PhotoViewHolder) view.getTag();
        }

        // When the list is not full, the last position is the add cell. With 3 photos displayCount
        // is 4, so position 3 shows the add icon and hides the image and badge.
        if (photos.size() != 10 && (position == displayCount - 1)) {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.deleteIcon.setVisibility(View.GONE);

            viewHolder.addIcon.setVisibility(View.VISIBLE);
            viewHolder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.openPhotoPicker();
                }
            });

        } else if (photos != null && photos.get(position) != null) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.addIcon.setVisibility(View.GONE);
            imageLoader.load(viewHolder.imageView, photos.get(position).getThumbPath());
            // Badge visibility is restored from the model's checked flag so a recycled cell shows
            // the right state for its photo.
            viewHolder.deleteIcon.setVisibility(photos.get(position).isChecked() ? View.VISIBLE : View.GONE);

            final PhotoViewHolder holder = viewHolder;

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The badge and the photo's checked flag are flipped together so they still
                    // agree after the cell is recycled and rebound.
                    if (holder.deleteIcon.getVisibility() == View.VISIBLE) {
                        holder.deleteIcon.setVisibility(View.GONE);
                        photos.get(position).setChecked(false);
                    } else {
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        photos.get(position).setChecked(true);
                    }
                }
            });

            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        // Passes the position captured when the cell was bound; the adapter itself
                        // removes nothing from the list.
                        deleteListener.onPhotoDelete(position);
                    }
                }
            });

        }
        return view;
    }


    /**
     * Callback that receives the list position whose delete badge was tapped.
     */
    public interface OnPhotoDeleteListener {
        void onPhotoDelete(int position);
    }
}
