/*
 * Binds saved TopicPost drafts to list rows that show the circle name, the title and a label for
 * when the draft was saved, and reports row taps by adapter position. The base adapter holds the
 * list and supplies getItem and the inflater. onCreateViewHolder inflates item_draft, and
 * DraftViewHolder looks up the three text views once per row. onBindViewHolder fills those views
 * and installs a tap handler. The handler reads itemClickListener only when a row is tapped, so
 * setItemClickListener works whether it is called before or after rows are bound.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.topic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.TopicPost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DraftAdapter extends BaseRecyclerAdapter<TopicPost, DraftAdapter.DraftViewHolder> {

    private DraftItemClickListener itemClickListener;

    public DraftAdapter(Context context, List<TopicPost> list) {
        super(context, list);
    }

    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.from(parent.getContext()).inflate(R.layout.item_draft, parent, false);
        return new DraftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DraftViewHolder holder, final int position) {
        // The position is fixed when the row is bound. A tap made while no listener is set does
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        TopicPost itemData = getItem(position);
        if (itemData != null) {
            holder.circleNameView.setText(itemData.circleName);
            holder.titleView.setText(itemData.title);

            // relative time for recent drafts, full date after three days
            Date now = new Date();
            // diff is in milliseconds because itemData.time is used as epoch milliseconds. The
            // division truncates, so 59 seconds gives 0 minutes and the "just now" label. A save
            // time in the future gives a negative value, which also lands in the first branch.
            long diff = now.getTime() - itemData.time;
            int minutes = (int) (diff / 1000 / 60);
            String timeStr = "";
            if (minutes < 1) {
                timeStr = "刚刚";
            } else if (minutes >= 1 && minutes < 60) {
                timeStr = minutes + "分钟前";
            } else if (minutes >= 60 && minutes < 24 * 60) {
                // For example, a diff of 5,400,000 ms is 90 minutes, and 90 / 60 shows as 1 hour
                // ago.
                timeStr = minutes / 60 + "小时前";
            } else if (minutes >= 24 * 60 && minutes < 2 * 24 * 60) {
                // From 1440 to 2879 minutes the label is a day prefix plus the save time's HH:mm.
                // The next branch uses the two-days prefix in the same way.
                timeStr = "昨天" + new SimpleDateFormat("HH:mm").format(itemData.time);
            } else if (minutes >= 2 * 24 * 60 && minutes < 3 * 24 * 60) {
                timeStr = "前天" + new SimpleDateFormat("HH:mm").format(itemData.time);
            } else if (minutes >= 3 * 24 * 60) {
                // At 4320 minutes (three days) or more, the label is the full date and time.
                timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(itemData.time);
            }
            holder.timeView.setText(timeStr);
        }

    }

    public void setItemClickListener(DraftItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static class DraftViewHolder extends RecyclerView.ViewHolder {

        private TextView circleNameView;
        private TextView titleView;
        private TextView timeView;

        public DraftViewHolder(View itemView) {
            super(itemView);
            circleNameView = (TextView) itemView.findViewById(R.id.tv_circle_name);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    public interface DraftItemClickListener {
        void onItemClick(int position);
    }
}
