/*
 * Drives the pedometer card on the home screen, showing the date, today's steps on a ring, the
 * distance and calories, plus a link to fill in user info. The constructor binds and styles the
 * views, then runs refresh, which sets the CookieManager2 reference that setStep later needs for
 * its calorie and distance text. Callers push counts in through setStep and setDate and can read
 * them back; tapping the link logs a click and opens SetUserInfoActivity.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.CookieManager2;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.storage.PedometerStore;
import com.belvalin.hs.healthcloud.patient.view.RoundProgressView;

import java.util.HashMap;
import java.util.Map;

public class PedometerCardHolder implements View.OnClickListener {

    private TextView setInfoText;
    private TextView dateText;
    private RoundProgressView progressView;
    private TextView stepText;
    private TextView distanceText;
    private TextView calorieText;

    private Context context;
    private CookieManager2 stepRepository;

    public PedometerCardHolder(View view) {
        context = view.getContext();
        bindViews(view);
        refresh();
    }

    /**
     * The last count passed to setStep, kept uncapped and 0 until the first call.
     */
    private int stepValue;

    private void bindViews(View view) {
        dateText = (TextView) view.findViewById(R.id.tv_date);
        progressView = (RoundProgressView) view.findViewById(R.id.progress_pedometer);
        stepText = (TextView) view.findViewById(R.id.tv_step);
        distanceText = (TextView) view.findViewById(R.id.tv_step_distance);
        calorieText = (TextView) view.findViewById(R.id.tv_step_calorie);
        setInfoText = (TextView) view.findViewById(R.id.tv_set_info);
        setInfoText.setOnClickListener(this);

        RoundProgressView.RingStyle ringStyle = new RoundProgressView.RingStyle();
        ringStyle
                .setBackgroundColor(R.color.pedo_circle_bg)
                .setInsideColor(R.color.pedo_circle_inside)
                .setStartColor(R.color.pedo_circle_start)
                .setEndColor(R.color.pedo_circle_end)
                .setProgressColor(R.color.pedo_circle_start)
                .setMax(10000)
                .setMin(0)
                .setTextSize(context.getResources().getDimensionPixelSize(R.dimen.XL));
        progressView.setStyle(ringStyle);
    }

    private void refresh() {
        stepRepository = CookieManager2.getInstance();
        dateText.setText(stepRepository.getDateText());
        PedometerStore stepStore = new PedometerStore();
        // The info link is shown only while the store reports that user info is still needed.
        setInfoText.setVisibility(stepStore.needUserInfo() ? View.VISIBLE : View.GONE);
    }

    public void hideSetInfo() {
        setInfoText.setVisibility(View.GONE);
    }

    public void setStep(int step) {
        this.stepValue = step;
        // Only the text is capped: 123456 shows as "99999", while stepValue and the ring get
        // 123456.
        stepText.setText((step > 99999 ? 99999 : step) + "");
        // An empty ring animates over 500 ms on its first fill; later updates jump with no
        // animation.
        if (progressView.getProgress() == 0) {
            progressView.setProgress(step, 500L);
        } else {
            progressView.setProgress(step, 0L);
        }
        calorieText.setText("" + stepRepository.getCalorie(step));
        distanceText.setText(stepRepository.getDistance(step));
    }

    public void setDate(String dateStr) {
        dateText.setText(dateStr);
    }

    public String getDate() {
        return dateText.getText().toString();
    }

    public int getStep() {
        return stepValue;
    }

    @Override
    public void onClick(View view) {
        if (view == setInfoText) {
            Map<String, String> map = new HashMap<>();
            map.put("state", "1");
            ActionTracker.logClick("page_jyjl_bbwy", "button_wssgtz", map);
            // The intent comes from the card view's context, so the start runs under whatever
            // context hosts the card.
            context.startActivity(new Intent(context, SetUserInfoActivity.class));
        }

    }
}
