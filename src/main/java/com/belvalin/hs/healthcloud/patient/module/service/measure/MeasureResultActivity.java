/*
 * Shows one measurement result passed in through Intent extras. initView inflates the layout from
 * getLayoutId, which lets subclasses swap it, and initData reads the measure type, the
 * MeasureDialogEntity and a family flag before calling showResult. showResult classifies the value
 * with computeValueType, which may also rewrite the entity's content or title, and passes the
 * result to setValue. It then fills the views and picks an image, where valueType 2 selects the
 * first variant. Closing also opens that type's history, unless the user is logged out or came
 * from a family member's view.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.history.HistoryActivity;

public class MeasureResultActivity extends BaseActivity implements View.OnClickListener {

    public MeasureType measureType;
    protected TextView projectNameView, contentView;
    public MeasureDialogEntity measureEntity;
    private TextView valueView;
    private ImageView logoView;
    /**
     * Read from the "FROME_FAMILY" extra; when true, closing skips the history screen.
     */
    private boolean fromFamily = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        measureType = (MeasureType) b.getSerializable("measureType");
        measureEntity = (MeasureDialogEntity) b.getSerializable("MeasureDialogEntity");
        fromFamily = b.getBoolean("FROME_FAMILY", false);
        showResult();
    }

    @Override
    protected void initView() {
        setContentView(getLayoutId());
        titleBar.setLeftVisible(false);
        projectNameView = (TextView) findViewById(R.id.project_name);
        valueView = (TextView) findViewById(R.id.detection_value);
        logoView = (ImageView) findViewById(R.id.img_logo);
        contentView = (TextView) findViewById(R.id.txt_content);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // finish runs in every case; history opens first only for a logged-in user who did
                // not come from family.
                if (UserManager.getInstance().isLoggedIn() && !fromFamily) {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("measureType", measureType);
                    startActivity(new Intent(this, HistoryActivity.class).putExtras(mBundle));
                }
                finish();
                break;
        }
    }

    /**
     * Works out the value type of the measured result according to the measure type.
     */
    private int computeValueType(MeasureDialogEntity entity) {
        // This early return also skips the BO, BMI and WHR branches, so an empty range or value
        // keeps the incoming valueType for every type.
        if (TextUtils.isEmpty(entity.subTitleNormalValue) || TextUtils.isEmpty(entity.measureValue)) {
            return entity.valueType;
        }
        // A range such as "3.9-6.1" splits into two bounds; only the BS branch uses them.
        String contents[] = entity.subTitleNormalValue.split("-");
        switch (measureType) {
            case BP:
                return entity.valueType;
            case BO:
                // The value is truncated, so "94.8" becomes 94 and is classed 0. Values of 95 and
                // up are classed 2, and each class gets the matching content string.
                int oxygen = new Float(entity.measureValue).intValue();
                String[] contentsBO = getResources().getStringArray(R.array.measure_bo_dialog_content);
                if (oxygen >= 95) {
                    entity.valueType = 2;
                    entity.content = contentsBO[1];
                } else {
                    entity.valueType = 0;
                    entity.content = contentsBO[0];
                }
                return entity.valueType;
            case BS:
                // With "3.9-6.1", 5.0 returns 2, 3.5 returns 0 and 7.2 returns 1, and bounds count
                // as in range. The entity's own valueType is left unchanged here. Bounds that are
                // not two parts or fail to parse fall through to the existing valueType.
                if (contents.length == 2) {
                    try {
                        float lower = Float.valueOf(contents[0]);
                        float upper = Float.valueOf(contents[1]);
                        float value = Float.valueOf(entity.measureValue);
                        if (value >= lower && value <= upper) {
                            return 2;
                        } else {
                            return value < lower ? 0 : 1;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case BMI:
                // The index is raised by one before mapping. So an incoming 0 gives valueType 0, 1
                // gives 2, 2 gives 1, and anything else gives 3, each with its own title.
                entity.index = entity.index + 1;
                if (entity.index == 1) {
                    entity.title = "偏瘦";
                    entity.valueType = 0;
                } else if (entity.index == 2) {
                    entity.title = "正常";
                    entity.valueType = 2;
                } else if (entity.index == 3) {
                    entity.title = "偏胖";
                    entity.valueType = 1;
                } else {
                    entity.title = "肥胖";
                    entity.valueType = 3;
                }
                break;
            case WHR:
                float number = Float.parseFloat(entity.measureValue);
                // Gender "2" uses a limit of 0.8, and any other value uses 0.9. A ratio of 0.85 is
                // normal under 0.9 but abnormal under 0.8, and a ratio equal to the limit counts
                // as normal.
                float max = "2".equals(UserManager.getInstance().getCurrentUser().gender) ? 0.8f : 0.9f;
                if (number <= max) {
                    entity.valueType = 2;
                    entity.title = getString(R.string.whr_normal);
                } else {
                    entity.valueType = 1;
                    entity.title = getString(R.string.whr_exception);
                }
                break;
        }

        return entity.valueType;
    }

    protected int getLayoutId() {
        return R.layout.activity_measurement_result;
    }

    /**
     * With no entity, nothing is filled in, and setResultImage is not reached.
     */
    public void showResult() {
        if (measureEntity != null) {
            titleBar.setTitle(measureEntity.title + "提醒");
            measureEntity.setValue(computeValueType(measureEntity), this);
            // The unit is appended only when present, so a null unit shows the bare value.
            valueView.setText(measureEntity.measureValue + (measureEntity.unit == null ? "" : measureEntity.unit));
            valueView.setTextColor(measureEntity.textColor);
            contentView.setText(measureEntity.content);
            projectNameView.setText("您的" + measureEntity.subTitleProjectName + "为");
            setResultImage();
        }
    }

    /**
     * valueType 2 selects the first image of each pair, and every other value selects the second.
     * A type with no case here leaves the image as the layout set it.
     */
    public void setResultImage() {
        switch (measureType) {
            case BO:
                if (measureEntity.valueType == 2) {
                    logoView.setImageResource(R.mipmap.ic_measure_result_bo0);
                } else {
                    logoView.setImageResource(R.mipmap.ic_measure_result_bo1);
                }
                break;
            case BS:
                if (measureEntity.valueType == 2) {
                    logoView.setImageResource(R.mipmap.ic_measure_result_bg0);
                } else {
                    logoView.setImageResource(R.mipmap.ic_measure_result_bg1);
                }
                break;
            case BP:
                if (measureEntity.valueType == 2) {
                    logoView.setImageResource(R.mipmap.ic_measure_result_bp0);
                } else {
                    logoView.setImageResource(R.mipmap.ic_measure_result_bp1);
                }
                break;
            case BMI:
                if (measureEntity.valueType == 2) {
                    logoView.setImageResource(R.mipmap.ic_measure_result_bmi0);
                } else {
                    logoView.setImageResource(R.mipmap.ic_measure_result_bmi1);
                }
                break;
            case WHR:
                if (measureEntity.valueType == 2) {
                    logoView.setImageResource(R.mipmap.ic_measure_result_whr0);
                } else {
                    logoView.setImageResource(R.mipmap.ic_measure_result_whr1);
                }
                break;
        }
    }
}
