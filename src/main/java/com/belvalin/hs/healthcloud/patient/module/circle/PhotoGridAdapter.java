/*
 * Backs a grid of picked photos that ends with an "add" tile. The tile is a placeholder PhotoModel
 * appended to the caller's own list, and setPhotos moves it back to the end. getView treats the
 * last position as the add tile and hides it once nine photos precede it. Removal and adding are
 * handed to listeners, and tapping a photo opens a viewer over all thumbnail paths except the
 * placeholder.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoViewActivity;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private List<PhotoModel> photos;
    /**
     * One instance is kept so it can be found and removed by identity-based list removal before
     * being re-appended.
     */
    private PhotoModel addPlaceholder;
    OnAddClickListener addListener;
    OnRemoveListener removeListener;
    private int itemSize;

    public PhotoGridAdapter(Context context, List<PhotoModel> files) {
        this.context = context;
        this.photos = files;
        this.imageLoader = new ImageLoader(context);

        addPlaceholder = new PhotoModel();
        // This mutates the list passed in, so the caller's list also gains the trailing
        // placeholder.
        photos.add(addPlaceholder);

        computeItemSize();
    }

    private void computeItemSize() {
        // Four square columns after subtracting three M gaps and two L edges. For example, a 1080
        // px screen with M 20 and L 30 gives (1080 − 60 − 60) / 4 = 240.
        itemSize = (ScreenUtils.getScreenWidth() -
                context.getResources().getDimensionPixelSize(R.dimen.M) * 3 -
                context.getResources().getDimensionPixelSize(R.dimen.L) * 2) / 4;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        addListener = listener;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        removeListener = listener;
    }

    public void setPhotos(List<PhotoModel> photos) {
        this.photos = photos;

        // Removing first then adding keeps the placeholder last, even if the new list already
        // contained it.
        this.photos.remove(addPlaceholder);
        this.photos.add(addPlaceholder);

        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_photo, null);

            // Cells are square, itemSize on both sides.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

            holder = new PhotoViewHolder();
            convertView.setTag(holder);

            holder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.removeView = (ImageView) convertView.findViewById(R.id.iv_remove);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        if (photos != null && photos.get(position) != null) {

            // The last position is the add tile, which relies on the placeholder always being
            // appended last.
            if (position == photos.size() - 1) {

                // Cancels any thumbnail load tied to a recycled view, so it doesn't overwrite the
                // add icon.
                imageLoader.clear(holder.photoView);

                holder.removeView.setVisibility(View.GONE);

                holder.photoView.setImageResource(R.mipmap.ic_pic_add);
                holder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (addListener != null) {
                            addListener.onAddClick();
                        }
                    }
                });

                // Index 9 means nine real photos come before the placeholder, so the add tile is
                // hidden at that count.
                if (position == 9) {
                    holder.photoView.setVisibility(View.GONE);
                } else {
                    holder.photoView.setVisibility(View.VISIBLE);
                }
            } else {
                imageLoader.load(holder.photoView, photos.get(position).getThumbPath());

                holder.photoView.setVisibility(View.VISIBLE);
                holder.removeView.setVisibility(View.VISIBLE);

                // The captured position is the index in photos that is reported to the remove
                // listener.
                holder.removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (removeListener != null) {
                            removeListener.onRemove(position);
                        }
                    }
                });

                holder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The trailing placeholder is left out, so the tapped position indexes the
                        // same photo in this path list. The context must be an Activity for the
                        // cast below.
                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < photos.size() - 1; i++) {
                            list.add(photos.get(i).getThumbPath());
                        }

                        PhotoViewActivity.start((Activity) context, list, position, 1);
                    }
                });
            }
        }

        return convertView;
    }

    public static class PhotoViewHolder {
        ImageView photoView;
        ImageView removeView;
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public interface OnRemoveListener {
        void onRemove(int position);
    }
}
