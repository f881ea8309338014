/*
 * Adapter that shows circles in a RecyclerView, one item_circle row per CircleItem with an icon,
 * name, description, divider and an optional join button. onCreateViewHolder and onBindViewHolder
 * hand off to createCircleViewHolder and bindCircleItem. Tapping a selected join button runs
 * joinCircle, which shows a loading dialog while ForumApi.joinOrLeaveCircle runs and posts a
 * MyCircleChangeEvent on success. Tapping an unselected button opens CircleHomeListActivity for
 * that circle instead. The adapter's context must be a BaseActivity, because the dialog calls cast
 * it.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.CircleItem;
import com.belvalin.hs.healthcloud.patient.entity.event.MyCircleChangeEvent;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 圈子列表——适配器
 */
public class CircleListAdapter extends BaseRecyclerAdapter {

    /**
     * When false, the join button is hidden on every row; its click listener is still attached on
     * each bind.
     */
    private boolean showJoinButton;
    private ImageLoader imageLoader;

    public CircleListAdapter(Context context, List<CircleItem> items, boolean showJoinButton) {
        super(context, items);
        this.showJoinButton = showJoinButton;
        // One ImageLoader is created per adapter and shared by all rows for the avatar images.
        imageLoader = new ImageLoader(context);
    }

    /**
     * Sends the current user's uid and the circle id to the server. The loading dialog is shown in
     * onStart and dismissed in onFinish.
     */
    private void joinCircle(final CircleViewHolder holder, final CircleItem item) {
        ForumApi.getInstance().joinOrLeaveCircle(UserManager.getInstance().getCurrentUser().uid, item.id, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(((BaseActivity) CircleListAdapter.this.context));
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // The adapter does not change item.ifAttent or the button state here; a row only
                // looks different after something rebinds it.
                EventBus.getDefault().post(new MyCircleChangeEvent(true, item));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(((BaseActivity) CircleListAdapter.this.context));
            }
        });
    }

    public CircleViewHolder createCircleViewHolder(ViewGroup parent, int viewType) {
        return new CircleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_circle, parent, false));
    }

    public void bindCircleItem(final CircleViewHolder holder, int position) {
        // A null item returns early, so a recycled row keeps whatever its previous item set.
        final CircleItem item = (CircleItem) getItem(position);
        if (item == null) {
            return;
        }
        imageLoader.load(holder.avatar, item.icon);
        holder.titleView.setText(item.name);
        holder.descView.setText(item.description);
        // Selected means not yet joined (ifAttent == 0), and the click handler below relies on
        // this state. For example, ifAttent 1 gives an unselected button, and a tap opens the
        // circle's home list.
        holder.joinButton.setSelected(item.ifAttent == 0);
        // The listener is replaced on every bind, so a recycled holder always acts on the item
        // currently bound to it.
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SDK埋点
                StatService.trackCustomKVEvent(context, "JkyMoreCircleJoin", null);
                // The tracking event above fires on every tap; this branch then chooses between
                // joining and opening the circle.
                if (holder.joinButton.isSelected()) {
                    joinCircle(holder, item);
                } else {
                    context.startActivity(new Intent(context, CircleHomeListActivity.class).putExtra("circle_id", item.id));
                }
            }
        });
        if (showJoinButton) {
            holder.joinButton.setVisibility(View.VISIBLE);
        } else {
            holder.joinButton.setVisibility(View.GONE);
        }

        // Only the last row hides its divider. With 3 items, position 2 hides it and positions 0
        // and 1 show it.
        if (getItemCount() > 0 && position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a CircleViewHolder, since there
        // is a single view type.
        bindCircleItem((CircleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCircleViewHolder(parent, viewType);
    }

    /**
     * Caches the row's child views, looked up once by id when the row is inflated.
     */
    public static class CircleViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatar;

        public TextView titleView;

        public TextView descView;

        public TextView joinButton;

        public View divider;

        public CircleViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_circle_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_circle_title);
            descView = (TextView) itemView.findViewById(R.id.tv_circle_desc);
            joinButton = (TextView) itemView.findViewById(R.id.tv_circle_join);
            divider = itemView.findViewById(R.id.view_line);
        }
    }

}
