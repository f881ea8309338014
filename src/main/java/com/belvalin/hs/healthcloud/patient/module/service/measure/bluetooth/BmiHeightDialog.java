/*
 * Shows a dialog that collects the user's height for a weight reading and then opens the BMI
 * result screen. initViews places a MeasureGroup input that takes whole numbers from 50 to 250 CM,
 * defaults to 160 and writes into the height field. The save button copies that height into the
 * entity, dismisses the dialog, calls openResultActivity and finishes the host activity.
 * openResultActivity uploads the entity when a user is logged in, then builds the display data
 * through buildMeasureDialogEntity and starts MeasureResultActivity.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.DetectionUploader;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.DetectionEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureDialogEntity;
import com.belvalin.hs.healthcloud.patient.entity.MeasureReferenceEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureResultActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.MeasureType;
import com.belvalin.hs.healthcloud.patient.module.service.measure.view.MeasureGroup;

/**
 * 输入身高后打开BMI结果页的dialog
 */
public class BmiHeightDialog extends Dialog {

    private Activity activity;
    private RelativeLayout bodyLayout;

    private Button saveButton;  // 保存按钮

    private DetectionEntity entity;
    /**
     * Updated only by the MeasureGroup value listener and read when save is tapped.
     */
    private float height;

    public BmiHeightDialog(Activity context, DetectionEntity entity) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dlg_measure_bmi_height);
        this.activity = context;
        this.entity = entity;
        initViews();
    }

    private void initViews(){

        bodyLayout = (RelativeLayout) findViewById(R.id.dialog_body);
        MeasureGroup mg = new MeasureGroup.MeasureGroupBuilder(activity).setDefaultValue(160f).
                setTitle(activity.getString(R.string.height)).setUnit("CM").setRange(50f, 250f).
                setEnabled(true).setInputType(MeasureGroup.InputType.INT).setValueListener(new MeasureGroup.ValueListener() {
            @Override
            public void onValueChanged(float value) {
                height = value;
            }
        }).build();
        bodyLayout.addView(mg.getRootView());

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as float text, so a height of 170 becomes "170.0", which
                // buildMeasureDialogEntity parses back with Float.parseFloat.
                entity.setHeightValue(height + "");
                dismiss();
                openResultActivity();
                // The result activity is started before the host activity finishes, and the dialog
                // is dismissed before either step.
                activity.finish();
            }
        });
    }

    public MeasureDialogEntity buildMeasureDialogEntity(DetectionEntity entity){
        MeasureDialogEntity dialogEntity = new MeasureDialogEntity();
        // Height and weight must already hold numeric strings, because Float.parseFloat throws on
        // null or non-numeric text. The reference index selects the matching entry of
        // measure_bmi_dialog_content and is also copied into the dialog entity.
        MeasureReferenceEntity measureRef = MeasureUtils.getPairReference(Float.parseFloat(entity.getHeightValue()), Float.parseFloat(entity.getWeightValue()));
        dialogEntity.content = BaseApp.getInstance().getResources().getStringArray(R.array.measure_bmi_dialog_content)[measureRef.index];
        // calcBmi takes a two-element array with height first, then weight.
        dialogEntity.measureValue = String.valueOf(MeasureUtils.calcBmi(new float[]{Float.parseFloat(entity.getHeightValue()), Float.parseFloat(entity.getWeightValue())}));
        dialogEntity.textColor = measureRef.getTextColor();
        dialogEntity.index = measureRef.index;
        dialogEntity.title = "BMI";
        dialogEntity.subTitleNormal = MeasureDialogEntity.NORMAL_STR;
        dialogEntity.subTitleProjectName = "BMI";
        dialogEntity.subTitleNormalValue = activity.getString(R.string.measure_bmi_reference);
        return dialogEntity;
    }

    public void openResultActivity(){

        if (UserManager.getInstance().isLoggedIn()) {
            // The upload does not gate the result screen, which opens whether or not a user is
            // logged in.
            DetectionUploader.getInstance().uploadDetection(entity, "3");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("measureType", MeasureType.BMI);
        MeasureDialogEntity dialogEntity = buildMeasureDialogEntity(entity);
        bundle.putSerializable("MeasureDialogEntity", dialogEntity);
        Intent intent = new Intent(activity, MeasureResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

}
