/*
 * Binds pension service entries into grid cells, each showing an image loaded at MEDIUM size and
 * the service name. The item list and inflater come from BaseRecyclerAdapter, and every cell uses
 * the same ItemViewHolder type.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceEntity;

import java.util.List;

public class PensionServiceAdapter extends BaseRecyclerAdapter<PensionServiceEntity.PensionService, RecyclerView.ViewHolder> {

    /**
     * One loader, created from the adapter's context, is reused for every bound cell.
     */
    private ImageLoader imageLoader;

    public PensionServiceAdapter(Context context, List<PensionServiceEntity.PensionService> data) {
        super(context, data);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PensionServiceEntity.PensionService pensionService = list.get(position);
        // A null entry leaves the recycled holder showing whatever it was last bound to.
        if (null != pensionService) {
            ItemViewHolder h = (ItemViewHolder) holder;
            imageLoader.load(h.imageView, pensionService.smallimg, ImageLoader.ImageSize.MEDIUM);
            h.titleView.setText(pensionService.fwnrName);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the inflater does not apply the item root's layout_*
        // attributes against the RecyclerView.
        return new ItemViewHolder(inflater.inflate(R.layout.item_persion_service, null));
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding avoids repeated findViewById calls.
            imageView = (ImageView) itemView.findViewById(R.id.item_iv);
            titleView = (TextView) itemView.findViewById(R.id.item_tv_title);

        }
    }
}
