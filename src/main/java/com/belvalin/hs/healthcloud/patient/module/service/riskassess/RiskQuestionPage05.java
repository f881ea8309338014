/*
 * Weight question step that also shows the body mass index. It builds a 20 to 120 kg wheel,
 * preselects a default or stored weight, and recomputes BMI from assessment.height each time the
 * wheel reports a selection. The BMI row logs a custom event and opens an explanation page
 * carrying the current value. Next stores the weight and posts step 4 to the activity's handler,
 * and onComplete reruns the whole data, wheel and listener setup.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.view.wheelview.OptionPicker;
import com.belvalin.hs.healthcloud.patient.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class RiskQuestionPage05 extends BaseFragment implements View.OnClickListener, RiskStepCallback {

    public static String unit = "Kg";
    private TextView title;
    private LinearLayout wheelLayout;
    private OptionPicker picker;
    private ArrayList<String> items;
    private String selectedUnit;
    private String selectedValue;
    private TextView nextButton;
    private LinearLayout bmiLayout;
    private TextView bmiText;
    private int selectedIndex;
    /**
     * Last formatted BMI string, with two decimals. It is sent as the data parameter of the BMI
     * page and left unchanged when updateBmi fails.
     */
    private String bmiValue;

    @Override
    protected View createView(LayoutInflater inflate, Bundle savedInstanceState) {
        return inflate.inflate(R.layout.risk2_fragment2, null, false);
    }

    @Override
    protected void initViews() {
        bmiLayout = (LinearLayout) findView(R.id.ll_bmi);
        bmiLayout.setOnClickListener(this);
        bmiText = (TextView) findView(R.id.tv_bmi_value);
        title = (TextView) findView(R.id.tv_title);
        wheelLayout = (LinearLayout) findView(R.id.ll_wheel_view);
        nextButton = (TextView) findView(R.id.tv_next);
        nextButton.setOnClickListener(this);
        bmiLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initData();
    }

    /**
     * Order matters here. The list and selectedIndex must exist before the wheel is built, and the
     * listener must be bound after setupWheel because that method replaces picker with a new
     * instance.
     */
    private void initData() {
        setupWheelData();
        setupWheel();
        bindWheelListener();
    }

    private void setupWheelData() {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<String>();
        }
        selectedUnit = unit;
        for (int i = 20; i <= 120; i++) {
            items.add(i + "");
        }
        // These are indices into the 101 items: 50 is 70 kg for gender "1", and 38 is 58 kg
        // otherwise. The bmiText set in either branch is replaced by updateBmi below whenever
        // height and weight both parse.
        if ("1".equals(RiskActivity.assessment.gender)) {
            selectedIndex = 50;
            bmiText.setText(bmiValue + ">>");
        } else {
            selectedIndex = 38;
            bmiText.setText(bmiValue + ">>");
        }
        // A stored weight is parsed as a float and truncated, so "65.5" becomes index 45, the item
        // "65".
        if (!TextUtils.isEmpty(RiskActivity.assessment.weight)) {
            selectedIndex = (int) (Float.parseFloat(RiskActivity.assessment.weight) - 20);
        }
        // Seeding selectedValue here lets Next and the BMI computation use the preselected weight
        // before the wheel is moved.
        selectedValue = items.get(selectedIndex);
        updateBmi();
    }

    private void setupWheel() {
        wheelLayout.removeAllViews();
        picker = new OptionPicker<String>(activity);
        picker.attachTo(wheelLayout);
        picker.setItems(items);
        picker.setLabel(selectedUnit);
        picker.setCyclic(true);
        picker.setDividerColor(R.color.bc2);
        picker.setTextColor(R.color.tc5);
        picker.setLineSpacingMultiplier(2.5f);
        picker.setSelectedIndex(selectedIndex);
        picker.setScrollable(false);
        picker.attachTo(wheelLayout);
        title.setText(((RiskActivity) activity).getStepTitle(4));
    }

    @Override
    public void onComplete() {
        if (rootView != null) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        msg.obj = 4;
        switch (v.getId()) {
            case R.id.ll_bmi:
                bindWheelListener();
                // Logs a named custom event with no extra properties before opening the BMI
                // explanation page with the current bmiValue appended.
                StatService.trackCustomKVEvent(activity, "JkyServiceFifthQuestionsIntroductionToTheEntranceOfBMI", null);
                IntentUtils.openUrl(activity, "https://www.health-h5.example/app-h5/assess/bmidesc?data=" + bmiValue);
                break;
            case R.id.tv_next:
                bindWheelListener();
                // selectedValue is either the seeded preselection or the last wheel selection
                // reported to the listener bound in initData.
                RiskActivity.assessment.weight = selectedValue;
                ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                break;
            default:
                break;
        }
    }

    private void bindWheelListener() {
        picker.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelect(int index, int offsetIndex, int firstVisibleItemIndex) {
                selectedValue = items.get(index);
                updateBmi();
            }
        });
    }

    /**
     * Height is read from the assessment in centimetres, so dividing its square by 10000 gives
     * square metres. DecimalFormat with RoundingMode.DOWN truncates: 170 cm and 70 kg give 70 /
     * 2.89 = 24.221..., shown as "24.22", which falls in the band above 24 and up to 28. The bands
     * are up to 18.5, above 18.5 to 24, above 24 to 28, and above 28. Any exception, such as a
     * missing or non-numeric height, returns early and leaves bmiValue and the text as they were.
     */
    private void updateBmi() {
        try {
            DecimalFormat df = new DecimalFormat("###.00");
            Double height = Double.parseDouble(RiskActivity.assessment.height);
            Double weight = Double.parseDouble(selectedValue);
            Double heightSquared = height * height / 10000;
            df.setRoundingMode(RoundingMode.DOWN);
            // BMI = weight (kg) / height (m)^2, truncated to two decimals
            bmiValue = df.format(weight / heightSquared);
            bmiText.setText(bmiValue + ">>");
            if (Double.parseDouble(bmiValue) <= (18.5)) {
                bmiText.setText(bmiValue + "（体重过低）>>");
            } else if ((18.5) < Double.parseDouble(bmiValue) && Double.parseDouble(bmiValue) <= (24)) {
                bmiText.setText(bmiValue + "（正常）>>");
            } else if ((24) < Double.parseDouble(bmiValue) && Double.parseDouble(bmiValue) <= (28)) {
                bmiText.setText(bmiValue + "（超重）>>");
            } else {
                bmiText.setText(bmiValue + "（肥胖）>>");
            }
        } catch (Exception e) {
            return;
        }
    }
}
