/*
 * Lists top topics, with each title prefixed by marker characters that are covered by image spans.
 * "0" is always added, "1" is added for a best topic and "2" for a vote topic, each replaced by
 * its icon. The three icon spans are static, created from the first holder's context, and reused
 * by all later holders.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.CircleList;
import com.belvalin.hs.healthcloud.patient.stat.CenteredImageSpan;

import java.util.List;

public class TopicListAdapter extends BaseAdapter {
    private Context context;
    private List<CircleList.TopTopics> topics;

    public TopicListAdapter(Context context, List<CircleList.TopTopics> topics) {
        this.context = context;
        this.topics = topics;
    }

    public CircleList.TopTopics getTopic(int position) {
        return topics.get(position);
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topcircle, null);
            // The holder tags the root itself in its constructor, which is what getTag returns for
            // recycled views.
            viewHolder = new TopicViewHolder(convertView);
        } else {
            viewHolder = (TopicViewHolder) convertView.getTag();
        }

        CircleList.TopTopics item = topics.get(position);
        if (item != null) {
            // For example, a best and vote topic titled "Hi" yields "012Hi", with spans over
            // indexes 0, 1 and 2.
            String no = "0";

            if (item.isBest) {
                no += "1";
            }

            if (item.isVote) {
                no += "2";
            }

            no += item.title;

            SpannableString spannableString = new SpannableString(no);

            spannableString.setSpan(TopicViewHolder.topicIcons[0], 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            if (item.isBest) {
                // The markers come before the title, so indexOf finds the marker rather than a
                // digit in the title. For "02Hi", "2" is at index 1.
                int b = no.indexOf("1");
                spannableString.setSpan(TopicViewHolder.topicIcons[1],b,b + 1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (item.isVote) {
                int v = no.indexOf("2");
                spannableString.setSpan(TopicViewHolder.topicIcons[2],v,v + 1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            viewHolder.titleView.setText(spannableString);
        }

        return convertView;
    }

    static class TopicViewHolder {
        TextView titleView;
        /**
         * Static and built once, so the same span objects are set on every row's text across all
         * adapters.
         */
        public static CenteredImageSpan[] topicIcons;

        public TopicViewHolder(View root) {
            root.setTag(this);

            if (topicIcons == null) {
                topicIcons = new CenteredImageSpan[]{
                        new CenteredImageSpan(root.getContext(), R.mipmap.ic_topic_ding),
                        new CenteredImageSpan(root.getContext(), R.mipmap.ic_topic_jing),
                        new CenteredImageSpan(root.getContext(), R.mipmap.ic_topic_tou)
                };

                // All three icons get the same S-dimension offset.
                topicIcons[0].setOffset(root.getContext().getResources().getDimensionPixelSize(R.dimen.S));
                topicIcons[1].setOffset(root.getContext().getResources().getDimensionPixelSize(R.dimen.S));
                topicIcons[2].setOffset(root.getContext().getResources().getDimensionPixelSize(R.dimen.S));
            }

            titleView = (TextView) root.findViewById(R.id.tv_title);
        }
    }
}
