/*
 * Shows replies in a RecyclerView using the item_topic_reply_with_yuan_tie layout, with each row
 * also naming the topic it belongs to. Binding reuses ReplyAdapter.ReplyViewHolder.bind through a
 * subclass holder, which then hides the reply button and fills the topic title. Unlike
 * ReplyAdapter, this adapter sets no reply-button or divider state of its own.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.Reply;

import java.util.List;

public class ReplyWithYuanTieAdapter extends BaseRecyclerAdapter {
    private ImageLoader imageLoader;

    public ReplyWithYuanTieAdapter(Context context, List<Reply> list) {
        super(context, list);

        imageLoader = new ImageLoader(context);
    }

    public YuanTieReplyViewHolder createHolder(ViewGroup parent, int typeView) {
        return new YuanTieReplyViewHolder(inflater.inflate(R.layout.item_topic_reply_with_yuan_tie, parent, false));
    }

    public void bindItem(YuanTieReplyViewHolder holder, int position) {
        Reply reply = (Reply) getItem(position);
        if (reply == null) {
            return;
        }

        holder.bind(context, imageLoader, reply);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((YuanTieReplyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        return createHolder(parent, typeView);
    }

    /**
     * Inherits every view lookup from ReplyViewHolder, so this layout must provide all of those
     * ids as well as tv_reply_yuan_tie_title.
     */
    static class YuanTieReplyViewHolder extends ReplyAdapter.ReplyViewHolder {
        private TextView yuanTieTitle;

        public YuanTieReplyViewHolder(View root) {
            super(root);
            yuanTieTitle = (TextView) root.findViewById(R.id.tv_reply_yuan_tie_title);
        }

        @Override
        public void bind(Context context, ImageLoader imageLoader, Reply reply) {
            super.bind(context, imageLoader, reply);

            // INVISIBLE rather than GONE keeps the button's space in the layout, so rows line up
            // even though replying is never offered here.
            replyButton.setVisibility(View.INVISIBLE);

            yuanTieTitle.setText("原贴：" + reply.topicTitle);
        }
    }
}
