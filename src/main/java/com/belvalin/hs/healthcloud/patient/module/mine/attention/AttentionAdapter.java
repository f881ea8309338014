/*
 * Binds a list of Attention records to RecyclerView rows that show an avatar, a nickname, a
 * follow-state button and a separator line, and lets the user change the follow state from each
 * row. A tap on the button calls followUser or unfollowUser, chosen by the record's current
 * attentStatus. On success those callbacks update that same record in place, swap the button icon
 * and post a MyAttentionChangeEvent on the default EventBus. Both requests show the activity's
 * loading dialog on start and dismiss it on finish.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.attention;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ForumApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.Attention;
import com.belvalin.hs.healthcloud.patient.entity.event.MyAttentionChangeEvent;

import java.util.List;

public class AttentionAdapter extends BaseRecyclerAdapter {
    private BaseActivity activity;
    private ImageLoader imageLoader;
    private String type;

    public AttentionAdapter(Context context, List<Attention> list, String type) {
        super(context, list);
        // The cast requires a BaseActivity context; any other Context throws ClassCastException
        // here. The activity is kept for showing and dismissing the loading dialog.
        activity = (BaseActivity) context;
        imageLoader = new ImageLoader(context);
        this.type = type;
    }

    /**
     * Sends the unfollow request for attention.uid. On success the record is reset to "0", so the
     * next bind or tap treats it as unfollowed, and the button goes back to ic_attention.
     */
    private void unfollowUser(final Attention attention, boolean dialog, final ImageView button) {
        ForumApi.getInstance().unattentUser(attention.uid, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(activity);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(activity);
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                attention.attentStatus = "0";
                button.setBackgroundResource(R.mipmap.ic_attention);
                EventBus.getDefault().post(new MyAttentionChangeEvent());
            }
        });
    }

    /**
     * Sends the follow request for attention.uid and takes the new state from the attentStatus
     * field of the JSON reply. For example, a reply of "2" shows ic_together_attention and stores
     * "2", so the next tap unfollows.
     */
    private void followUser(final Attention attention, boolean isbackNeedRefresh, final ImageView button) {
        ForumApi.getInstance().attentUser(attention.uid, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(activity);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(activity);
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                try {
                    JSONObject object = (JSONObject) obj;
                    String attentStatus = object.getString("attentStatus");
                    if ("1".equals(attentStatus)) {
                        button.setBackgroundResource(R.mipmap.ic_attentioned);
                    } else if ("2".equals(attentStatus)) {
                        button.setBackgroundResource(R.mipmap.ic_together_attention);
                    }
                    // Stored whatever the value, so a status other than "1" or "2" is still kept
                    // on the record even though the icon was left unchanged.
                    attention.attentStatus = attentStatus;
                    EventBus.getDefault().post(new MyAttentionChangeEvent());
                } catch (Exception e) {

                }

            }
        });
    }

    public AttentionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the row layout's params apply.
        return new AttentionViewHolder(inflater.inflate(R.layout.item_attention_fans, parent, false));
    }

    public void bindItem(final AttentionViewHolder holder, final int position) {
        final Attention item = (Attention) getItem(position);
        if (item == null) return;
        holder.bindData(item, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AttentionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class AttentionViewHolder extends RecyclerView.ViewHolder {
        private TextView nicknameView;
        private ImageView attentionButton;
        private CircleImageView avatarView;
        private View lineView;

        public AttentionViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civ_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            attentionButton = (ImageView) itemView.findViewById(R.id.iv_attention);
            lineView = itemView.findViewById(R.id.view_line);
        }

        public void bindData(final Attention attention, int position) {
            imageLoader.load(avatarView, attention.avatar, R.mipmap.ic_user_default);
            nicknameView.setText(attention.nickname);
            // "0" maps to ic_attention, "1" to ic_attentioned and "2" to ic_together_attention;
            // any other value keeps the icon from the row's previous binding.
            if ("0".equals(attention.attentStatus)) {
                attentionButton.setBackgroundResource(R.mipmap.ic_attention);
            } else if ("1".equals(attention.attentStatus)) {
                attentionButton.setBackgroundResource(R.mipmap.ic_attentioned);
            } else if ("2".equals(attention.attentStatus)) {
                attentionButton.setBackgroundResource(R.mipmap.ic_together_attention);
            }
            // The current user's own row hides the button. Both branches set visibility because
            // holders are recycled.
            if (UserManager.getInstance().getCurrentUser().uid.equals(attention.uid)) {
                attentionButton.setVisibility(View.GONE);
            } else {
                attentionButton.setVisibility(View.VISIBLE);
            }
            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("0".equals(attention.attentStatus)) {
                        followUser(attention, true, attentionButton);
                    } else {
                        unfollowUser(attention, false, attentionButton);
                    }
                }
            });
            // Only the last row hides its separator: with 5 items, position 4 gets GONE and
            // positions 0 to 3 get VISIBLE.
            if (position == AttentionAdapter.this.getItemCount() - 1) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        }
    }
}
