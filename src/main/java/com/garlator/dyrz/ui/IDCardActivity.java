/*
 * Collects a name and an ID card number from two text fields and returns them to the calling
 * activity as the extras "name" and "idcard" with RESULT_OK.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.utils.MResource;

public class IDCardActivity extends BaseActivity
{

    private EditText mNameET;
    private EditText mIdCardET;

    /**
     * 初始化显示控件
     */
    @Override
    protected void initializeViews() {
        showTitle("输入身份信息");

        mNameET = (EditText) findViewById(MResource.getIdByName(this, "id", "id_et_name"));
        mIdCardET = (EditText) findViewById(MResource.getIdByName(this, "id", "id_et_idcard"));
    }


    @Override
    protected void initializeData() {
        
    }

    @Override
    protected void setContentView() {
        setContentView (MResource.getIdByName (IDCardActivity.this, "layout", "activity_idcard"));
    }


    public void onClickCancel(View view) {
        // Cancel uses normal back handling, which finishes without setting a result, so the caller
        // receives RESULT_CANCELED.
        super.onBackPressed();
    }

    public void onClickOK(View view) {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        // Both fields are returned exactly as typed, with no trimming or validation, so empty
        // input yields empty strings.
        mBundle.putString("name", mNameET.getText().toString());
        mBundle.putString("idcard", mIdCardET.getText().toString());
        mIntent.putExtras(mBundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }
}
