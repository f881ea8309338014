/*
 * Keeps the chosen year, month (1-based) and day as plain ints and shows them on three wheels
 * whose lists are rebuilt from the start/end range. Each wheel's listener turns the wheel index
 * back into a value by adding the smallest value that wheel currently lists. Year and month
 * changes then call refreshWheels, which clamps the three ints into the range and repopulates
 * every wheel. The range setter and the date setter both end with refreshWheels, so they can be
 * called in either order. A dialog confirm reports the date through onConfirm.
 */
package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Year / month / day wheels limited to a date range. Shown as a bottom dialog (show, the listener
 * gets the date on confirm) or placed into a layout (attachTo, read with getSelectedDate).
 */
public class DatePicker extends WheelPicker {

    public enum DatePickerType {
        YEAR_MONTH_DAY
    }

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    /**
     * Bounds of the selectable range; only their year, month and day fields are read, so the time
     * of day they carry does not matter.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    /**
     * Month here is 1-based, Calendar's 0-based month plus one, so it equals the number shown on
     * the month wheel.
     */
    private int year;
    private int month;
    private int day;
    private DateSelectListener listener;

    public DatePicker(Activity activity, DatePickerType type) {
        super(activity);
        yearWheel = new WheelView(activity);
        monthWheel = new WheelView(activity);
        dayWheel = new WheelView(activity);
        yearWheel.setLabel("年");
        monthWheel.setLabel("月");
        dayWheel.setLabel("日");
        for (WheelView wheel : new WheelView[]{yearWheel, monthWheel, dayWheel}) {
            // Zero width with weight 1 splits the row equally among the three wheels.
            wheelLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        start.set(1900, Calendar.JANUARY, 1);
        end.set(2100, Calendar.DECEMBER, 31);
        // Starts on today; the refreshWheels call at the end of the constructor clamps it if today
        // lies outside the range.
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
        yearWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheel, int index) {
                // The year wheel lists every year from start to end, so index 0 is the start year;
                // with a start year of 1900, index 5 gives 1905.
                year = start.get(Calendar.YEAR) + index;
                // A new year can change which months and days exist at the range edges and in
                // February, so all three lists are rebuilt.
                refreshWheels();
            }
        });
        monthWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheel, int index) {
                // minMonth reads the year that the year listener has already clamped, so it
                // matches the list the wheel shows.
                month = minMonth() + index;
                refreshWheels();
            }
        });
        dayWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheel, int index) {
                // A day change alters no other list, so no refresh is needed; index 0 on this
                // wheel is minDay.
                day = minDay() + index;
            }
        });
        refreshWheels();
    }

    /**
     * Only in the start year does the month list begin at the start's month; in a range starting
     * in month 3, that year lists 3 to 12 and later years list 1 to 12.
     */
    private int minMonth() {
        return year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
    }

    private int maxMonth() {
        return year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
    }

    /**
     * The first day is raised only when both the year and the month equal the start's.
     */
    private int minDay() {
        return year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1
                ? start.get(Calendar.DAY_OF_MONTH) : 1;
    }

    /**
     * Inside the end's own month the list stops at the end's day; otherwise it uses the real
     * length of the month.
     */
    private int maxDay() {
        if (year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1) {
            return end.get(Calendar.DAY_OF_MONTH);
        }
        Calendar calendar = Calendar.getInstance();
        // Clearing first stops fields inherited from today, such as day 31, from rolling the month
        // over when set runs; a leap-year month 2 then gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Inclusive at both ends; the list is empty when from is greater than to.
     */
    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Clamps the selection into the range and rebuilds the three lists around it.
     */
    private void refreshWheels() {
        // Order matters: month limits depend on year and day limits on year and month, so each is
        // clamped after the values it depends on, e.g. day 31 becomes 30 when the month changes to
        // one with 30 days.
        year = Math.max(start.get(Calendar.YEAR), Math.min(year, end.get(Calendar.YEAR)));
        month = Math.max(minMonth(), Math.min(month, maxMonth()));
        day = Math.max(minDay(), Math.min(day, maxDay()));
        // Items are set before each index because WheelView clamps the index to the list it holds
        // at that moment.
        yearWheel.setItems(numbers(start.get(Calendar.YEAR), end.get(Calendar.YEAR)));
        yearWheel.setSelectedIndex(year - start.get(Calendar.YEAR));
        monthWheel.setItems(numbers(minMonth(), maxMonth()));
        monthWheel.setSelectedIndex(month - minMonth());
        dayWheel.setItems(numbers(minDay(), maxDay()));
        dayWheel.setSelectedIndex(day - minDay());
    }

    public void setRange(Calendar from, Calendar to) {
        // The bounds take the instants of the given calendars, so changing those calendars later
        // leaves the picker unchanged.
        start.setTime(from.getTime());
        end.setTime(to.getTime());
        refreshWheels();
    }

    /**
     * Only year, month and day are kept; a date outside the range is clamped by refreshWheels.
     */
    public void setSelectedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        refreshWheels();
    }

    /**
     * The selected day at 00:00.
     */
    public Date getSelectedDate() throws ParseException {
        // Single M and d letters parse unpadded numbers, and parse returns midnight of that day in
        // the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        // Year 2024, month 3, day 7 gives the text "2024-3-7".
        return format.parse(year + "-" + month + "-" + day);
    }

    public void setCyclic(boolean cyclic) {
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            try {
                // Only the dialog path calls the listener; a picker placed with attachTo is read
                // through getSelectedDate.
                listener.onDateSelected(getSelectedDate());
            } catch (ParseException e) {
                // The text is built from numbers above, so it always parses.
            }
        }
    }

    /**
     * Told the date picked in the dialog. Implementations override onDateSelected (or its other
     * name onDateChanged).
     */
    public interface DateSelectListener {
        /**
         * Overriding either method works; overriding neither makes the listener a no-op.
         */
        default void onDateSelected(Date date) {
            onDateChanged(date);
        }

        default void onDateChanged(Date date) {
        }
    }
}
