/*
 * Collects a name and ID-card number and, on click, first checks runtime permissions through
 * CheckPermServer, then validates the input and opens FacePictureActivity with both values under
 * the keys "name" and "idCard". If permissionSet starts a request, the flow resumes in
 * onRequestPermissionsResult, which calls faceAuth only when the results are fully granted. The
 * activity registers itself with ActivityManager under its local class name in initializeData and
 * removes that entry in onPause once finishing.
 */
package com.garlator.dyrz.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.x.util.CheckPermServer;

public class AuthFaceIdActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    private EditText mNameET;
    private EditText mIdET;
    private CheckPermServer mCheckPermServer;

    @Override
    protected void initializeViews() {
        showTitle("身份认证");
        mNameET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_name_et"));
        mIdET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_id_et"));
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
        // The listener runs when the user dismisses the missing-permission dialog: the screen
        // finishes with result code 1 instead of continuing to the face step.
        mCheckPermServer = new CheckPermServer(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AuthFaceIdActivity.this.setResult(1);
                AuthFaceIdActivity.this.finish();
            }
        });

    }

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_id"));
    }

    @Override
    public void onClick(View v) {
        hideKeyBoard();
        // permissionSet returns false when the permissions are already granted
        if (!mCheckPermServer.permissionSet(this, CheckPermServer.PERMISSION_BODY))
            faceAuth();
    }

    /**
     * Checks run in order and only the first failure is shown: empty name, then empty ID, then an
     * ID that IdCardUtil rejects.
     */
    private void faceAuth() {
        String name = mNameET.getText().toString();
        String id = mIdET.getText().toString();
        if (name.length() == 0) {
            T.showShort(getApplicationContext(), "请输入真实姓名!");
        } else if (id.length() == 0) {
            T.showShort(getApplicationContext(), "请输入身份证号!");
        } else if (!IdCardUtil.isValid(id)) {
            T.showShort(getApplicationContext(), "身份证号有误!");
        } else {
            Intent intent = new Intent(this, FacePictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", mNameET.getText().toString());
            bundle.putString("idCard", mIdET.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The entry is removed only when finishing, so a pause caused by FacePictureActivity
        // opening on top keeps this screen in the registry.
        if (isFinishing())
            ActivityManager.getInstance().closeActivity(getLocalClassName());
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code other than 0 counts as a failure, so the permission request must use
        // code 0 for the face step to continue.
        if (requestCode != 0 || !mCheckPermServer.hasAllPermissionGranted(grantResults)) {
            mCheckPermServer.showMissingPermissionDialog();
        } else {
            faceAuth();
        }
    }
}
