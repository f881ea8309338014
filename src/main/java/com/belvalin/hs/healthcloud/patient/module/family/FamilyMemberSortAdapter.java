/*
 * Lays out family member avatars and relation names as drag-sortable grid cells, each sized from
 * the screen width. ItemTouchCallback drives the drag: it reports a pickup, each step of the drag
 * and the release through the ItemTouchAdapter methods here. Moves reorder the backing list in
 * place and set a flag that callers read through isOrderChanged. Each item is cast to
 * FamilyMemberHeadResponse.FamilyMemberHeadBean.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.FamilyMemberHeadResponse;

import java.util.ArrayList;

public class FamilyMemberSortAdapter extends BaseRecyclerAdapter implements ItemTouchAdapter {

   /**
    * Only ever set to true here; it tells the caller whether any drag reordered the list.
    */
   private boolean orderChanged;
    private ImageLoader imageLoader;

    public FamilyMemberSortAdapter(Context context, ArrayList<FamilyMemberHeadResponse.FamilyMemberHeadBean> list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
    }

    public class SortViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView avatarView;

        public SortViewHolder(View view) {
            super(view);
            // Makes each cell a quarter of the screen width, one dp narrower than tall. For
            // example, on a 1080-pixel-wide screen with dpToPx(1) returning 3, a cell is 267 by
            // 270.
            view.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() / 4 - UiUtils.dpToPx(1),ScreenUtils.getScreenWidth() / 4));
            nameView = (TextView) view.findViewById(R.id.tv_name);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        }
    }

    public SortViewHolder createSortViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout's own root params are dropped and the explicit
        // params set in SortViewHolder apply.
        return new SortViewHolder(inflater.inflate(R.layout.item_family_member_sort, null, false));
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The item moves to toPosition and the ones between shift by one, as the grid shows it;
        // dataList is changed in place.
        list.add(toPosition, list.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        orderChanged = true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder, int position) {
        // Enlarges the picked-up cell by 1.3 and gives it a highlight background while it is
        // dragged.
        viewHolder.itemView.setBackgroundResource(R.mipmap.bg_family_sort);
        viewHolder.itemView.setScaleX(1.3f);
        viewHolder.itemView.setScaleY(1.3f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder, int position) {
        // Restores the normal background and scale, then rebinds every item so all cells show the
        // final order.
        viewHolder.itemView.setBackgroundResource(R.color.bc1);
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
        notifyDataSetChanged();
    }

    public void bindSortItem(SortViewHolder holder, int position) {
        final FamilyMemberHeadResponse.FamilyMemberHeadBean bean = (FamilyMemberHeadResponse.FamilyMemberHeadBean) list.get(position);
        imageLoader.load(holder.avatarView, bean.avatar, R.mipmap.ic_user_default);
        holder.nameView.setText(bean.relation_name);
    }

    public boolean isOrderChanged() {
        return orderChanged;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindSortItem((SortViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSortViewHolder(viewGroup, i);
    }
}
