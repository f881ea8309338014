/*
 * Binds a list of topic replies to rows in a RecyclerView, one item_topic_reply layout per Reply.
 * The adapter's onCreateViewHolder and onBindViewHolder forward to createHolder and bindItem.
 * bindItem hands the shared ImageLoader and the Reply to ReplyViewHolder.bind, which fills the
 * author, the text and the optional quoted comment. The adapter then sets the per-row reply button
 * and divider itself. The canReply flag is adapter-wide state read on every bind and replaced
 * through updateReplies.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.Reply;

import java.util.List;

public class ReplyAdapter extends BaseRecyclerAdapter {
    private ImageLoader imageLoader;
    /**
     * Combined with a reply status of 1 to decide whether a row's reply button is visible; false
     * hides it on every row regardless of status.
     */
    private boolean canReply;

    public ReplyAdapter(Context context, List<Reply> list) {
        // Rows built through this constructor never show a reply button until updateReplies passes
        // true.
        this(context, list, false);
    }

    public ReplyAdapter(Context context, List<Reply> list, boolean canReply) {
        super(context, list);
        imageLoader = new ImageLoader(context);
        this.canReply = canReply;
    }

    public ReplyViewHolder createHolder(ViewGroup parent, int typeView) {
        return new ReplyViewHolder(inflater.inflate(R.layout.item_topic_reply, parent, false));
    }

    /**
     * Returns without touching the holder when the item is null. The reply button shows only when
     * reply.status == 1 and canReply is true. The divider is hidden on the final row, so with 4
     * items only position 3 loses it.
     */
    public void bindItem(ReplyViewHolder holder, final int position) {
        final Reply reply = (Reply) getItem(position);
        if (reply == null) {
            return;
        }

        //reply
        holder.bind(context, imageLoader, reply);

        //reply button
        holder.replyButton.setVisibility(reply.status == 1 && canReply ? View.VISIBLE : View.GONE);
        // The click listener is set even when the button is hidden; it does something only when
        // the hosting context is a TopicDetailActivity, which receives the reply to answer.
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof TopicDetailActivity) {
                    ((TopicDetailActivity) context).showReplyDialog(reply);
                }
            }
        });

        //divider
        holder.divider.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The flag is assigned before setData so that rows bound from the new list read the updated
     * value.
     */
    public void updateReplies(List<Reply> replies, boolean canReply) {
        this.canReply = canReply;
        super.setData(replies);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ReplyViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ReplyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        return createHolder(parent, typeView);
    }

    /**
     * Also serves as the base holder for ReplyWithYuanTieAdapter, so any layout it is used with
     * must contain every id looked up here except iv_auth_success, which may be absent.
     */
    static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public ImageView authBadge;
        public TextView nickname;
        public LinearLayout levelContainer;
        public TextView floor;

        public RelativeLayout publishBorder;
        public TextView publishNickname;
        public LinearLayout publishLevelContainer;
        public TextView publishFloor;
        public TextView publishContent;

        public TextView replyContent;
        public TextView replyTime;
        public TextView replyButton;
        public View divider;

        /**
         * One LayoutParams object with a right margin of dimen M, shared by every role icon this
         * holder adds to either level container.
         */
        private LinearLayout.LayoutParams iconParams;

        public ReplyViewHolder(View root) {
            super(root);
            avatar = (CircleImageView) root.findViewById(R.id.iv_avatar);
            authBadge = (ImageView) root.findViewById(R.id.iv_auth_success);
            nickname = (TextView) root.findViewById(R.id.tv_nickname);
            levelContainer = (LinearLayout) root.findViewById(R.id.ll_user_level);
            floor = (TextView) root.findViewById(R.id.tv_reply_floor);
            publishBorder = (RelativeLayout) root.findViewById(R.id.rl_publish_border);
            publishNickname = (TextView) root.findViewById(R.id.tv_publish_nickname);
            publishLevelContainer = (LinearLayout) root.findViewById(R.id.ll_publish_user_level);
            publishFloor = (TextView) root.findViewById(R.id.tv_publish_floor);
            publishContent = (TextView) root.findViewById(R.id.tv_publish_content);
            replyContent = (TextView) root.findViewById(R.id.tv_reply_content);
            replyTime = (TextView) root.findViewById(R.id.tv_reply_time);
            replyButton = (TextView) root.findViewById(R.id.tv_to_reply);
            divider = root.findViewById(R.id.di_reply);

            iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.rightMargin = root.getContext().getResources().getDimensionPixelSize(R.dimen.M);
        }

        /**
         * Every view is set on each call, because holders are recycled and would otherwise keep
         * the previous reply's values.
         */
        public void bind(final Context context, ImageLoader imageLoader, final Reply reply) {
            //avatar
            imageLoader.load(avatar, reply.avatar, ImageLoader.ImageSize.SMALL, R.mipmap.ic_user_default, null);
            // findViewById returns null when the layout has no auth badge view, so the badge is
            // optional.
            if (authBadge != null) {
                if (reply.isIdentify) {
                    authBadge.setVisibility(View.VISIBLE);
                } else {
                    authBadge.setVisibility(View.GONE);
                }
            }
            //nickname
            nickname.setText(reply.nickName);
            //floor
            floor.setText(reply.floor + "楼");
            //reply content
            replyContent.setText(reply.getReplyContent());
            // Replies with status 1 use color tc2 and every other status uses tc3.
            replyContent.setTextColor(context.getResources().getColor(reply.status == 1 ? R.color.tc2 : R.color.tc3));
            //reply time
            replyTime.setText(reply.createTime);

            // Clearing first stops owner and admin icons from piling up when a recycled holder is
            // rebound.
            levelContainer.removeAllViews();
            if (reply.isOwner) {
                ImageView iconIV = new ImageView(itemView.getContext());
                iconIV.setImageResource(R.mipmap.ic_topic_louzhu);
                levelContainer.addView(iconIV, iconParams);
            }
            if (reply.isAdmin) {
                ImageView iconIV = new ImageView(itemView.getContext());
                iconIV.setImageResource(R.mipmap.ic_admin);
                levelContainer.addView(iconIV, iconParams);
            }

            // The quoted-comment block shows only when the reply refers to another comment;
            // otherwise it is hidden, and its previous text stays in the hidden views.
            if (reply.referCommentInfo == null) {
                publishBorder.setVisibility(View.GONE);
            } else {
                publishBorder.setVisibility(View.VISIBLE);
                //publish nickname
                publishNickname.setText(reply.referCommentInfo.referNickName);
                //publish content
                publishContent.setText(reply.referCommentInfo.getReplyContent());
                //publish floor
                publishFloor.setText(reply.referCommentInfo.floor + "楼");

                // The quoted author's icons are rebuilt from scratch in the same way as the reply
                // author's, using the same owner-then-admin order.
                publishLevelContainer.removeAllViews();
                if (reply.referCommentInfo.isOwner) {
                    ImageView iconIV = new ImageView(itemView.getContext());
                    iconIV.setImageResource(R.mipmap.ic_topic_louzhu);
                    publishLevelContainer.addView(iconIV, iconParams);
                }
                if (reply.referCommentInfo.isAdmin) {
                    ImageView iconIV = new ImageView(itemView.getContext());
                    iconIV.setImageResource(R.mipmap.ic_admin);
                    publishLevelContainer.addView(iconIV, iconParams);
                }
            }

            // The profile opens only when the context is a BaseActivity; the reply's uid is passed
            // as the "uid" extra.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).openActivity(new Intent(context, PersonalHomepageActivity.class)
                                .putExtra("uid", reply.uid), true);
                    }
                }

            });
        }
    }
}
