/*
 * Binds favourite topics for TopicCollectFragment's list, reusing the view holder and bind logic
 * of the circle module's topic-with-images holder. Rows are inflated from item_topic, and each
 * bound row forwards taps, by position, to an optional listener.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.collect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.TopicItem;
import com.belvalin.hs.healthcloud.patient.module.circle.TopicListAdapter2;

import java.util.List;

public class TopicCollectAdapter extends BaseRecyclerAdapter<TopicItem, TopicCollectAdapter.TopicViewHolder> {

    /**
     * Adds nothing to its parent and gives this adapter a holder type of its own.
     */
    public static class TopicViewHolder extends TopicListAdapter2.TopicWithImagesViewHolder {

        public TopicViewHolder(View v) {
            super(v);

        }
    }

    public interface OnTopicClickListener {
        void onItemClick(int position);
    }

    private Context context;

    private OnTopicClickListener clickListener;

    /**
     * Created once per adapter and shared by the bind call of every row.
     */
    private ImageLoader imageLoader;

    public TopicCollectAdapter(Context context, List list) {
        super(context, list);
        imageLoader = new ImageLoader(context);
        this.context = context;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_topic, viewGroup, false));
    }

    public void setClickListener(OnTopicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(TopicViewHolder topicViewHolder, final int position) {
        // The listener captures the position at bind time but reads clickListener only when
        // tapped, so setClickListener also takes effect for rows bound before it was called.
        topicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });

        TopicItem topic = getItem(position);
        // A null item skips binding, so the row keeps whatever the recycled holder last showed.
        if (topic != null) {
            topicViewHolder.bind(context, imageLoader, topic);
        }
    }
}
