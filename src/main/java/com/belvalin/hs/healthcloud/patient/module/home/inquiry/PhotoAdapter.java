/*
 * Shows picked photos as square cells in a four-column grid, with the cell size worked out once
 * from the screen width. Tapping a photo toggles its checked flag and shows or hides its delete
 * icon. Tapping the visible icon reports the position to the delete listener. setPhotos replaces
 * the list and redraws the grid.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.content.Context;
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

public class PhotoAdapter extends BaseAdapter {

    private List<PhotoModel> photos;
    private Context context;
    OnPhotoDeleteListener listener;
    /**
     * Used only in the cell-size formula, so it must match the number of columns the grid actually
     * lays out.
     */
    private int columnCount = 4;
    private int itemSize;

    private ImageLoader imageLoader;

    public PhotoAdapter(Context context, List<PhotoModel> photos){
        this.photos = photos;
        this.context = context;
        this.imageLoader = new ImageLoader(context);
        this.calculateItemSize();
    }

    public void calculateItemSize(){
        int screenWidth = ScreenUtils.getScreenWidth();
        int horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.S);
        int gridPadding = context.getResources().getDimensionPixelSize(R.dimen.XL);
        // For example, with a width of 1080, S 10 and XL 30: (1080 - 30 - 60) / 4 = 247 pixels per
        // cell, rounded down.
        itemSize = (screenWidth - horizontalSpacing * (columnCount - 1) - gridPadding * 2) / columnCount;
    }

    public void setOnPhotoDeleteListener(OnPhotoDeleteListener listener){
        this.listener = listener;
    }

    /**
     * Does not recompute itemSize; the cells keep the size worked out at construction.
     */
    public void setPhotos(List<PhotoModel> photos){
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int i) {
        return photos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final PhotoViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_inquiry_photo, null);
            // The square size is applied only when a cell is inflated; recycled cells keep the
            // size they were given then.
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize,itemSize));
            holder = new PhotoViewHolder();
            view.setTag(holder);
            holder.photoImage = (ImageView) view.findViewById(R.id.tupian);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.dele_icon);
        } else {
            holder = (PhotoViewHolder) view.getTag();
        }

        // A null entry gets no image load or listeners, so its cell keeps whatever the recycled
        // view last showed.
        if( photos != null && photos.get(position)!=null){
            imageLoader.load(holder.photoImage,photos.get(position).getThumbPath());
            // The checked flag lives on the PhotoModel, so the icon's state is restored correctly
            // when a cell is recycled onto another photo.
            holder.deleteIcon.setVisibility(photos.get(position).isChecked() ? View.VISIBLE : View.GONE);
            holder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles from the icon's current visibility and writes the model flag in the
                    // same step, keeping the view and the model in step.
                    if(holder.deleteIcon.getVisibility() == View.VISIBLE){
                        holder.deleteIcon.setVisibility(View.GONE);
                        photos.get(position).setChecked(false);
                    }else{
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        photos.get(position).setChecked(true);
                    }
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener !=null){
                        // Reports the position captured at bind time.
                        listener.onDelete(position);
                    }
                }
            });
        }

        return view;
    }

    public interface OnPhotoDeleteListener{
        public void onDelete(int position);
    }

    /**
     * Filled once when a cell is inflated and stored in the view's tag.
     */
    public static class PhotoViewHolder {
         ImageView photoImage;
         ImageView deleteIcon;
    }



}
