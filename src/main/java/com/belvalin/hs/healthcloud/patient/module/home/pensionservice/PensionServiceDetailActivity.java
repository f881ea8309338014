/*
 * Shows one service passed in by intent extras and, when the buy button is pressed, lets the user
 * pick a weekday morning or afternoon slot in a bottom dialog covering four weeks. The server date
 * drives the dialog: showBookingDialog fetches it into startDate, buildWeekSlots turns it into
 * four lists of Monday-to-Friday dates in weekSlots, initTimeView inflates fresh dialog views, and
 * refreshTimeView paints the week chosen by weekIndex. Only days strictly after startDate are
 * bookable, and for one fixed service name the afternoon slots are never offered. Picking a slot
 * opens PensionServiceOrderDetailActivity for a result, and a RESULT_OK reply closes this screen
 * as well.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MedicalServiceApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 养老服务商服务详情
 */
public class PensionServiceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 服务大分类 会显示大图片
     */
    private ImageView bigImageView;

    /**
     * 服务小分类 会显示小图片
     */
    private ImageView smallImageView;

    /**
     * 服务名称
     */
    private TextView nameView;

    /**
     * 服务价格
     */
    private TextView feeView;

    /**
     * 服务具体描述
     */
    private TextView memoView;


    /**
     * 服务id
     */
    private String serviceId;

    /**
     * 服务名称
     */
    private String serviceName;

    /**
     * 服务描述
     */
    private String memo;

    /**
     * 服务费用
     */
    private String fee;

    /**
     * 服务小图片url
     */
    private String smallImageUrl;

    /**
     * 服务是否需要照片
     */
    private String needPhoto;

    /**
     * 预约日期的比较基准，仅可预约其后的日期
     */
    private Date startDate;

    /**
     * 选择具体服务时间的对话框
     */
    private Dialog bookingDialog;

    /**
     * Created in initData and used there to load both service images from the URLs in the intent.
     */
    private ImageLoader imageLoader;

    /**
     * 预定时间弹出框
     */
    private View timeLayoutView;

    /**
     * Cancel button of the slot dialog; its click dismisses bookingDialog.
     */
    private TextView cancelView;

    /**
     * Week navigation buttons; their clicks move weekIndex within 1..4, and refreshTimeView colors
     * them to show when an end has been reached.
     */
    private TextView preWeekView;
    private TextView nextWeekView;

    /**
     * Date headers for Monday to Friday of the shown week.
     */
    private TextView day1View;
    private TextView day2View;
    private TextView day3View;
    private TextView day4View;
    private TextView day5View;

    /**
     * Morning slot cells for the five weekdays; onClick maps them to dayIndex 0..4 with AM.
     */
    private TextView am1View;
    private TextView am2View;
    private TextView am3View;
    private TextView am4View;
    private TextView am5View;

    /**
     * Afternoon slot cells, mapped like the morning ones but with PM.
     */
    private TextView pm1View;
    private TextView pm2View;
    private TextView pm3View;
    private TextView pm4View;
    private TextView pm5View;

    /**
     * key为第几周从1-4   对应周一到周五是具体日期
     */
    private HashMap<String, ArrayList<Date>> weekSlots = new HashMap<>();

    /**
     * 当前是第几周
     */
    private int weekIndex = 1;

    /**
     * 显示服务预定时间
     */
    private void showBookingDialog() {
        // The server date, not the device clock, is the base for deciding which days can be
        // booked; the loading dialog is shown in onStart and removed in onFinish.
        new MedicalServiceApi().getSystemTime(new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PensionServiceDetailActivity.this);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    // The reply must be a yyyy-MM-dd string, and parse gives midnight of that day;
                    // a reply that fails to parse lands in the catch, which shows a toast and
                    // opens no dialog.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    startDate = f.parse(data);
                    // Order matters: weekSlots must be filled before refreshTimeView reads it, and
                    // initTimeView must bind the views that refreshTimeView paints. weekIndex is
                    // not reset here, so a reopened dialog shows the last week that was viewed.
                    buildWeekSlots();
                    initTimeView();
                    refreshTimeView();
                    // A new layout is inflated on every call, so a dialog still open from an
                    // earlier tap is closed before the new one is shown.
                    if (bookingDialog != null) {
                        bookingDialog.dismiss();
                    }
                    bookingDialog = UiUtils.showBottomMenuDialog(PensionServiceDetailActivity.this, timeLayoutView);
                } catch (Exception e) {
                    UiUtils.showToast(PensionServiceDetailActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(PensionServiceDetailActivity.this);
            }
        });
    }

    /**
     * 打开所选日期和上下午的预约详情
     */
    public void openOrderDetail(int dayIndex, String ampm) {
        // dayIndex 0..4 picks Monday..Friday of the week shown by weekIndex, so buildWeekSlots
        // must have run before any slot tap.
        long time = weekSlots.get("" + weekIndex).get(dayIndex).getTime();
        try {
            // For one fixed service name the afternoon cannot be booked, so PM taps do nothing;
            // refreshTimeView likewise never sets its PM cells to the bookable color.
            if ("\u9759\u8109\u91c7\u8840".equals(serviceName)) {
                if ("PM".equals(ampm)) {
                    return;
                }
            }
            // Same rule as the cell colors: both dates sit at midnight, so the server's own day
            // fails after() and only later days open. For example, with startDate on a Wednesday,
            // Thursday and Friday of week 1 open, while Monday to Wednesday do not.
            if (new Date(time).after(startDate)) {
                Intent intent = new Intent(this, PensionServiceOrderDetailActivity.class);
                // The slot date travels as milliseconds in a string, together with the service
                // fields read in initData.
                intent.putExtra("time", time + "");
                intent.putExtra("ampm", ampm);
                intent.putExtra("serviceId", serviceId);
                intent.putExtra("serviceName", serviceName);
                intent.putExtra("memo", memo);
                intent.putExtra("smallimg", smallImageUrl);
                intent.putExtra("isneedphoto", needPhoto);
                intent.putExtra("grFee", fee);
                bookingDialog.dismiss();
                // Request code 0 is the one onActivityResult checks before closing this screen
                // after a completed order.
                startActivityForResult(intent, 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Reads the service fields from the launching intent and fills the views bound in
        // initView, so initView must already have run; serviceId, smallImageUrl, fee, memo and
        // needPhoto are kept here for openOrderDetail.
        Intent intent = getIntent();
        serviceName = intent.getStringExtra("fwnrName");
        String bigUrl = intent.getStringExtra("bigimg");
        smallImageUrl = intent.getStringExtra("smallimg");
        fee = intent.getStringExtra("grFee");
        memo = intent.getStringExtra("memo");
        serviceId = intent.getStringExtra("id");
        needPhoto = intent.getStringExtra("isneedphoto");
        imageLoader = new ImageLoader(this);
        imageLoader.load(bigImageView, bigUrl);
        imageLoader.load(smallImageView, smallImageUrl);
        nameView.setText(serviceName);
        feeView.setText(fee);
        memoView.setText(memo);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pension_service_detail);
        titleBar.setTitle("\u670d\u52a1\u8be6\u60c5");
        // Only the buy button gets a listener here; the dialog's listeners are attached in
        // initTimeView.
        Button buyButton = (Button) findViewById(R.id.btn_buy_service);
        buyButton.setOnClickListener(this);
        bigImageView = (ImageView) findViewById(R.id.img_bigimg);
        smallImageView = (ImageView) findViewById(R.id.img_smallimg);
        nameView = (TextView) findViewById(R.id.txt_fwnrName);
        feeView = (TextView) findViewById(R.id.txt_dj1);
        memoView = (TextView) findViewById(R.id.txt_memo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the order detail screen; when it reports success this screen closes too,
        // while any other result leaves it open.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from this screen and from the slot dialog both arrive here.
        switch (v.getId()) {
            case R.id.btn_buy_service:
                showBookingDialog();
                break;
            case R.id.txt_preweek:
                // weekIndex stays within 1..4, matching the four keys of weekSlots; a tap at
                // either end does nothing.
                if (1 < weekIndex) {
                    weekIndex--;
                    refreshTimeView();
                }
                break;
            case R.id.txt_nextweek:
                if (4 > weekIndex) {
                    weekIndex++;
                    refreshTimeView();
                }
                break;
            case R.id.txt_cancle:
                bookingDialog.dismiss();
                break;
            // Each cell passes its weekday position, from 0 for Monday to 4 for Friday, and its
            // half of the day.
            case R.id.am1:
                openOrderDetail(0, "AM");
                break;
            case R.id.pm1:
                openOrderDetail(0, "PM");
                break;
            case R.id.am2:
                openOrderDetail(1, "AM");
                break;
            case R.id.pm2:
                openOrderDetail(1, "PM");
                break;
            case R.id.am3:
                openOrderDetail(2, "AM");
                break;
            case R.id.pm3:
                openOrderDetail(2, "PM");
                break;
            case R.id.am4:
                openOrderDetail(3, "AM");
                break;
            case R.id.pm4:
                openOrderDetail(3, "PM");
                break;
            case R.id.am5:
                openOrderDetail(4, "AM");
                break;
            case R.id.pm5:
                openOrderDetail(4, "PM");
                break;
        }
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    public void initTimeView() {
        // Inflated again each time the dialog opens, so every view field below is rebound to the
        // new layout and each clickable cell reports to this activity.
        timeLayoutView = LayoutInflater.from(this).inflate(R.layout.activity_pension_service_time, null);
        preWeekView = (TextView) timeLayoutView.findViewById(R.id.txt_preweek);
        // These arrow colors only last until refreshTimeView, which runs right after this method
        // and sets both arrows again.
        if (weekIndex == 1) {
            preWeekView.setTextColor(getResources().getColor(R.color.dc2));
        }
        preWeekView.setOnClickListener(this);
        nextWeekView = (TextView) timeLayoutView.findViewById(R.id.txt_nextweek);
        if (weekIndex == 4) {
            nextWeekView.setTextColor(getResources().getColor(R.color.dc2));
        }
        nextWeekView.setOnClickListener(this);
        cancelView = (TextView) timeLayoutView.findViewById(R.id.txt_cancle);
        cancelView.setOnClickListener(this);
        day1View = (TextView) timeLayoutView.findViewById(R.id.txt_day1);
        day2View = (TextView) timeLayoutView.findViewById(R.id.txt_day2);
        day3View = (TextView) timeLayoutView.findViewById(R.id.txt_day3);
        day4View = (TextView) timeLayoutView.findViewById(R.id.txt_day4);
        day5View = (TextView) timeLayoutView.findViewById(R.id.txt_day5);
        am1View = (TextView) timeLayoutView.findViewById(R.id.am1);
        am1View.setOnClickListener(this);
        am2View = (TextView) timeLayoutView.findViewById(R.id.am2);
        am2View.setOnClickListener(this);
        am3View = (TextView) timeLayoutView.findViewById(R.id.am3);
        am3View.setOnClickListener(this);
        am4View = (TextView) timeLayoutView.findViewById(R.id.am4);
        am4View.setOnClickListener(this);
        am5View = (TextView) timeLayoutView.findViewById(R.id.am5);
        am5View.setOnClickListener(this);
        pm1View = (TextView) timeLayoutView.findViewById(R.id.pm1);
        pm1View.setOnClickListener(this);
        pm2View = (TextView) timeLayoutView.findViewById(R.id.pm2);
        pm2View.setOnClickListener(this);
        pm3View = (TextView) timeLayoutView.findViewById(R.id.pm3);
        pm3View.setOnClickListener(this);
        pm4View = (TextView) timeLayoutView.findViewById(R.id.pm4);
        pm4View.setOnClickListener(this);
        pm5View = (TextView) timeLayoutView.findViewById(R.id.pm5);
        pm5View.setOnClickListener(this);
    }

    /**
     * Paints the week at weekIndex; it needs weekSlots and the views bound by initTimeView.
     */
    public void refreshTimeView() {
        // An arrow at its limit, week 1 for previous and week 4 for next, gets tc2; otherwise it
        // gets tc1.
        if (weekIndex == 1) {
            preWeekView.setTextColor(getResources().getColor(R.color.tc2));
        } else {
            preWeekView.setTextColor(getResources().getColor(R.color.tc1));
        }
        if (weekIndex == 4) {
            nextWeekView.setTextColor(getResources().getColor(R.color.tc2));
        } else {
            nextWeekView.setTextColor(getResources().getColor(R.color.tc1));
        }
        // Pattern gives month-day, two spaces, then the short day name in the default locale, for
        // example 03-18  Mon.
        SimpleDateFormat f = new SimpleDateFormat("MM-dd  E");
        day1View.setText(f.format(weekSlots.get(weekIndex + "").get(0)));
        // Days after startDate show as bookable, with bc6 slot cells; that day and earlier days
        // are greyed with tc4 for the date and both halves. For the fixed service name, the PM
        // cell is not set to bc6.
        if (weekSlots.get(weekIndex + "").get(0).after(startDate)) {
            day1View.setTextColor(getResources().getColor(R.color.tc1));
            am1View.setTextColor(getResources().getColor(R.color.bc6));
            if (!"\u9759\u8109\u91c7\u8840".equals(serviceName)) {
                pm1View.setTextColor(getResources().getColor(R.color.bc6));
            }
        } else {
            day1View.setTextColor(getResources().getColor(R.color.tc4));
            am1View.setTextColor(getResources().getColor(R.color.tc4));
            pm1View.setTextColor(getResources().getColor(R.color.tc4));
        }
        // Days 2 to 5 repeat the same rule, each with its own index.
        day2View.setText(f.format(weekSlots.get(weekIndex + "").get(1)));
        if (weekSlots.get(weekIndex + "").get(1).after(startDate)) {
            day2View.setTextColor(getResources().getColor(R.color.tc1));
            am2View.setTextColor(getResources().getColor(R.color.bc6));
            if (!"\u9759\u8109\u91c7\u8840".equals(serviceName)) {
                pm2View.setTextColor(getResources().getColor(R.color.bc6));
            }
        } else {
            day2View.setTextColor(getResources().getColor(R.color.tc4));
            am2View.setTextColor(getResources().getColor(R.color.tc4));
            pm2View.setTextColor(getResources().getColor(R.color.tc4));
        }
        day3View.setText(f.format(weekSlots.get(weekIndex + "").get(2)));
        if (weekSlots.get(weekIndex + "").get(2).after(startDate)) {
            day3View.setTextColor(getResources().getColor(R.color.tc1));
            am3View.setTextColor(getResources().getColor(R.color.bc6));
            if (!"\u9759\u8109\u91c7\u8840".equals(serviceName)) {
                pm3View.setTextColor(getResources().getColor(R.color.bc6));
            }
        } else {
            day3View.setTextColor(getResources().getColor(R.color.tc4));
            am3View.setTextColor(getResources().getColor(R.color.tc4));
            pm3View.setTextColor(getResources().getColor(R.color.tc4));
        }
        day4View.setText(f.format(weekSlots.get(weekIndex + "").get(3)));
        if (weekSlots.get(weekIndex + "").get(3).after(startDate)) {
            day4View.setTextColor(getResources().getColor(R.color.tc1));
            am4View.setTextColor(getResources().getColor(R.color.bc6));
            if (!"\u9759\u8109\u91c7\u8840".equals(serviceName)) {
                pm4View.setTextColor(getResources().getColor(R.color.bc6));
            }
        } else {
            day4View.setTextColor(getResources().getColor(R.color.tc4));
            am4View.setTextColor(getResources().getColor(R.color.tc4));
            pm4View.setTextColor(getResources().getColor(R.color.tc4));
        }
        day5View.setText(f.format(weekSlots.get(weekIndex + "").get(4)));
        if (weekSlots.get(weekIndex + "").get(4).after(startDate)) {
            day5View.setTextColor(getResources().getColor(R.color.tc1));
            am5View.setTextColor(getResources().getColor(R.color.bc6));
            if (!"\u9759\u8109\u91c7\u8840".equals(serviceName)) {
                pm5View.setTextColor(getResources().getColor(R.color.bc6));
            }
        } else {
            day5View.setTextColor(getResources().getColor(R.color.tc4));
            am5View.setTextColor(getResources().getColor(R.color.tc4));
            pm5View.setTextColor(getResources().getColor(R.color.tc4));
        }
    }

    /**
     * Finds the first Monday to show from startDate minus one day: Thursday, Friday and Saturday
     * jump forward to the next Monday (+4, +3, +2), and any other day moves to the Monday of its
     * calendar week. For startDate on a Friday, the day before is Thursday and +4 gives next
     * Monday, so week 1 is next week. For a Wednesday, Tuesday moves back to this Monday, so
     * Monday to Wednesday show greyed.
     */
    public void buildWeekSlots() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DATE, -1);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (Calendar.THURSDAY == dayOfWeek) {
            calendar.add(Calendar.DATE, +4);
        } else if (Calendar.FRIDAY == dayOfWeek) {
            calendar.add(Calendar.DATE, +3);
        } else if (Calendar.SATURDAY == dayOfWeek) {
            calendar.add(Calendar.DATE, +2);
        } else {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        // 循环序号中落在周末的位置，这些日期跳过
        String datesStr[] = {"6", "7", "13", "14", "20", "21", "27", "28"};
        List<String> weekendPositions = new ArrayList<String>(Arrays.asList(datesStr));
        ArrayList<Date> dates = new ArrayList<Date>();
        ArrayList<Date> week1Slots = new ArrayList<Date>();
        ArrayList<Date> week2Slots = new ArrayList<Date>();
        ArrayList<Date> week3Slots = new ArrayList<Date>();
        ArrayList<Date> week4Slots = new ArrayList<Date>();
        // Each pass records the current day unless its position is a weekend one, then advances
        // one day. At positions 5, 12, 19 and 26, each a Friday, the collected five dates become
        // the list for weeks 1 to 4, so every key holds Monday to Friday in order. Rebuilding
        // replaces the lists under the same keys.
        for (int i = 1; i < 28; i++) {
            if (!weekendPositions.contains(i + "")) {
                dates.add(calendar.getTime());
            }
            calendar.add(Calendar.DATE, +1);
            if (5 == i) {
                week1Slots.addAll(dates);
                weekSlots.put("1", week1Slots);
                dates.clear();
            } else if (12 == i) {
                week2Slots.addAll(dates);
                weekSlots.put("2", week2Slots);
                dates.clear();
            } else if (19 == i) {
                week3Slots.addAll(dates);
                weekSlots.put("3", week3Slots);
                dates.clear();
            } else if (26 == i) {
                week4Slots.addAll(dates);
                weekSlots.put("4", week4Slots);
                dates.clear();
            }
        }
    }
}
