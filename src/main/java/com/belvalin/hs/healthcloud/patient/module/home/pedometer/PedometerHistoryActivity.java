/*
 * Shows a chart of recent daily step records with a detail panel for one record: steps, distance,
 * calories, walking time and date. initData gets the CookieManager2 singleton and requests the
 * history. A successful non-empty result is cached and then shown; on error, the cached history is
 * shown instead. Showing a list feeds it to the chart, scrolls the chart to its right end and
 * fills the panel from the fourth-from-last record. Tapping a chart value refills the panel.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.ActionCallback;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.CookieManager2;
import com.belvalin.hs.healthcloud.patient.entity.PedoHistoryEntity;
import com.belvalin.hs.healthcloud.patient.view.PedoHistoryHostScrollView;
import com.belvalin.hs.healthcloud.patient.view.PedoHistoryView;

import java.util.ArrayList;
import java.util.List;

public class PedometerHistoryActivity extends BaseActivity {

    private PedoHistoryView pedoView;
    private PedoHistoryHostScrollView scrollView;
    private List<PedoHistoryEntity> historyList = new ArrayList<>();
    private TextView stepCountView;
    private TextView distanceView;
    private TextView calorieView;
    private TextView timeView;
    private TextView dateView;

    /**
     * Set in initData; showEntity and the load callbacks depend on it.
     */
    private CookieManager2 pedometerManager;

    private void showEntity(PedoHistoryEntity entity) {
        if (entity != null) {
            stepCountView.setText(String.valueOf(entity.stepCount));
            distanceView.setText(pedometerManager.getDistance(entity.stepCount));
            calorieView.setText(pedometerManager.getCalorie(entity.stepCount));
            // The walk time is divided by 60 with integer division, so 150 shows as 2.
            timeView.setText(String.valueOf(pedometerManager.getWalkTime(entity.stepCount) / 60));
            dateView.setText(entity.testTime);
        }
    }

    private void showHistory(List<PedoHistoryEntity> entities) {
        // An empty or null list returns early and leaves whatever was shown before.
        if (null == entities || entities.isEmpty()) {
            return;
        }
        historyList.clear();
        historyList.addAll(entities);
        pedoView.setData(historyList);

        // The scroll is posted 100 ms later instead of run at once, so it runs after this method
        // returns and the chart can lay out the new data first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
        // 显示倒数第四条记录；共7条且该条步数为0时不显示
        if (historyList.size() >= 4) {
            // Trace: with 7 entries, index 3 is shown unless its stepCount is 0. With 5 entries,
            // index 1 is shown whatever its count. With 3 or fewer entries, the panel is left
            // unchanged.
            if (historyList.size() != 7 || historyList.get(historyList.size() - 4).stepCount != 0) {
                showEntity(historyList.get(historyList.size() - 4));
            }
        }
    }

    private void loadHistory() {
        pedometerManager.getHistory(new ActionCallback<PedoHistoryEntity>(this) {

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Falls back to the locally saved copy, which may be null or empty; showHistory
                // then does nothing.
                showHistory(pedometerManager.getCachedHistory());
            }

            @Override
            public void onSuccess(List<PedoHistoryEntity> entities) {
                super.onSuccess(entities);
                // An empty success returns without saving or showing anything, so the earlier
                // cache stays as it was.
                if (null == entities || entities.isEmpty()) {
                    return;
                }
                // Saves before showing, so a later failed load can show this list from the cache.
                pedometerManager.saveHistory(entities);
                showHistory(entities);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        pedometerManager = CookieManager2.getInstance();
        loadHistory();
    }

    @Override
    protected void initViews() {
        titleBar.setTitle("步步为赢");
        setContentView(R.layout.activity_pedometer_history);
        pedoView = (PedoHistoryView) findViewById(R.id.pedoView);
        scrollView = (PedoHistoryHostScrollView) findViewById(R.id.hostScrollView);
        stepCountView = (TextView) findViewById(R.id.tv_pedometer_count);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        calorieView = (TextView) findViewById(R.id.tv_calorie);
        timeView = (TextView) findViewById(R.id.tv_time);
        dateView = (TextView) findViewById(R.id.tv_date);
        pedoView.setValueSelectListener(new PedoHistoryView.OnValueSelectListener() {
            @Override
            public void onValueSelected(PedoHistoryEntity entity) {
                if (entity != null) {
                    showEntity(entity);
                }
            }
        });
    }
}
