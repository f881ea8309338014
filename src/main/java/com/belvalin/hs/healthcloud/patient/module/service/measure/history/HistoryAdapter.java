/*
 * Lists history one day per row in a RecyclerView. Each row shows a date label and a nested
 * RecyclerView whose HistoryAdapter2 shows that day's records. The label is the day name from
 * formatDateLabel ("今天" for the current day, "昨天" for the previous one, otherwise the weekday)
 * followed by the raw date. typeCode, showData, fromFamily and userId are taken once in the
 * constructor and passed unchanged to every nested adapter.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseRecyclerAdapter;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHistoryEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseRecyclerAdapter {
    private ImageLoader formatter;
    /**
     * Passed through to HistoryAdapter2; HistoryFragment supplies its tab position here.
     */
    private int typeCode;
    private Context context;
    private boolean showData;
    private boolean fromFamily;
    private String userId;

    public HistoryAdapter(Context context, List<MeasureHistoryEntity.HistoryEntity> items, int typeCode, boolean showData, boolean fromFamily, String userId) {
        super(context, items);
        this.context = context;
        formatter = new ImageLoader(context);
        this.typeCode = typeCode;
        this.showData = showData;
        this.fromFamily = fromFamily;
        this.userId = userId;
    }

    public HistoryDateViewHolder inflateHolder(ViewGroup parent, int viewType) {
        return new HistoryDateViewHolder(inflater.inflate(R.layout.item_history, parent, false));
    }

    /**
     * Returns "" for a null or empty date. Otherwise the yyyy-MM-dd date is compared with today's
     * and yesterday's midnight. Example: the current day at 01:00 falls after today's 00:00 and
     * gives "今天 ". The previous day at 01:00 falls between the two midnights and gives "昨天 ". Any
     * earlier day gives its weekday, and any later day also counts as today.
     */
    public String formatDateLabel(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateFormat = "";
        if (date != null && !"".equals(date)) {
            Date temp = null;
            try {
                // The pattern needs a time, and 01:00 puts the instant strictly after that day's
                // midnight, since an instant equal to midnight would fail after().
                temp = sdf.parse(date + " 01:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar currentDate = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            today.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
            today.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
            today.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH));
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);

            Calendar yesterday = Calendar.getInstance();
            yesterday.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
            yesterday.set(Calendar.MONTH, currentDate.get(Calendar.MONTH));
            // Calendar is lenient by default, so on the first of a month, day 0 rolls back to the
            // last day of the previous month.
            yesterday.set(Calendar.DAY_OF_MONTH, currentDate.get(Calendar.DAY_OF_MONTH) - 1);
            yesterday.set(Calendar.HOUR_OF_DAY, 0);
            yesterday.set(Calendar.MINUTE, 0);
            yesterday.set(Calendar.SECOND, 0);
            // currentDate's fields were already copied into today and yesterday, so it is reused
            // to hold the parsed date.
            currentDate.setTime(temp);

            if (currentDate.after(today)) {
                dateFormat = "今天 ";
            } else if (currentDate.before(today) && currentDate.after(yesterday)) {
                dateFormat = "昨天 ";
            } else {

                dateFormat = getWeekdayName(temp) + " ";
            }
        }

        return dateFormat;
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekName
     * directly; a Wednesday gives 4 - 1 = 3, "星期三". The clamp keeps the index at 0 or above.
     */
    public String getWeekdayName(Date d) {
        String[] weekName = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int dayNum = cal.get(Calendar.DAY_OF_WEEK) - 1;
        dayNum = dayNum >= 0 ? dayNum : 0;
        return weekName[dayNum];
    }

    public void bindHolder(HistoryDateViewHolder holder, int position) {
        MeasureHistoryEntity.HistoryEntity entity = (MeasureHistoryEntity.HistoryEntity) getItem(position);
        holder.dateView.setText(formatDateLabel(entity.date) + entity.date);
        // Each bind builds a fresh nested adapter for the day's data and date.
        holder.listView.setAdapter(new HistoryAdapter2(context, entity.data, entity.date, typeCode, showData, fromFamily, userId));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HistoryDateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Caches the date label and nested list found in item_history.
     */
    public static class HistoryDateViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        RecyclerView listView;

        public HistoryDateViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.txt_date);
            listView = (RecyclerView) itemView.findViewById(R.id.lv_data);
        }
    }
}
