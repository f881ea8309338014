/*
 * Titleless activity that takes the DetectionEntity extra named "DetectionEntity" from its intent.
 * It immediately shows a BmiHeightDialog for it, which neither the back key nor a touch outside
 * can dismiss.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.DetectionEntity;

public class DialogBackGroundActivity extends Activity {
    private DetectionEntity detectionEntity;

    public void showResultDialog(DetectionEntity detectionEntity){
        BmiHeightDialog measureResultDialog = new BmiHeightDialog(this,this.detectionEntity);
        measureResultDialog.setCanceledOnTouchOutside(false);
        measureResultDialog.setCancelable(false);
        measureResultDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_measure_result);
        // Must be set before showResultDialog runs, because the dialog is built from this field.
        detectionEntity = getIntent().getParcelableExtra("DetectionEntity");
        showResultDialog(detectionEntity);
    }

}
