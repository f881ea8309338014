/*
 * Shows the shared name and ID-card form and validates it on click. The checks run in this order:
 * empty name, then empty ID, then IdCardUtil.isValid. Only the first failure is shown as a toast.
 * Input that passes all three checks goes to authId.
 */
package com.garlator.dyrz.ui;

import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;

public class AuthIdActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNameET;
    private EditText mIdET;

    @Override
    protected void initializeViews() {
        showTitle("身份认证");
        mNameET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_name_et"));
        mIdET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_id_et"));
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_id"));
    }

    @Override
    public void onClick(View v) {
        hideKeyBoard();
        // The fields are read on every tap, so edits made after a failed check are picked up on
        // the next click.
        String name = mNameET.getText().toString();
        String id = mIdET.getText().toString();
        if (name.length() == 0) {
            T.showShort(getApplicationContext(), "请输入真实姓名!");
        } else if (id.length() == 0) {
            T.showShort(getApplicationContext(), "请输入身份证号!");
        } else if (!IdCardUtil.isValid(id)) {
            T.showShort(getApplicationContext(), "身份证号有误!");
        } else {
            authId(name, id);
        }
    }

    private void authId(String name, String idCard) {
    }


}
