/*
 * Collects a suggestion and an optional contact and sends them. initViews hooks the submit button
 * to onClick. onClick calls submitSuggest, which checks the text and sends it with the current
 * user's uid. The request callback shows a loading dialog on start, a thank-you toast on success,
 * and closes the dialog when the request finishes. The screen closes only when the request
 * succeeded.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;

/**
 * "给我们提建议": the user's suggestion plus an optional contact, sent with
 * UserManager.submitFeedback. The screen closes after a successful submit.
 */
public class SubmitSuggestActivity extends BaseActivity implements View.OnClickListener {

    private EditText suggestEdit;
    private EditText contactEdit;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_submit_suggest);
        suggestEdit = (EditText) findViewById(R.id.et_suggest);
        contactEdit = (EditText) findViewById(R.id.et_contact);
        Button submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("给我们提建议");
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled; any other view is ignored.
        switch (v.getId()) {
            case R.id.btn_submit:
                submitSuggest();
                break;
            default:
                break;
        }
    }

    private void submitSuggest() {
        // Trimming makes a suggestion of only spaces count as empty, so it shows a toast and sends
        // nothing.
        String comments = suggestEdit.getText().toString().trim();
        if (TextUtils.isEmpty(comments)) {
            UiUtils.showToast(this, "请输入您的意见或建议");
            return;
        }
        // The contact is optional and may be sent as an empty string.
        String contact = contactEdit.getText().toString().trim();
        UserManager.getInstance().submitFeedback(UserManager.getInstance().getCurrentUser().uid, comments, contact,
                new RequestCallback<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog stays up until onFinish.
                        UiUtils.showLoadingDialog(SubmitSuggestActivity.this);
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        UiUtils.showToast(SubmitSuggestActivity.this, "提交成功，感谢您的建议");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Dismissed before finishing: the dialog helper ignores finishing screens.
                        UiUtils.dismissLoadingDialog(SubmitSuggestActivity.this);
                        // A failed submit leaves the screen open with the text, so the user can
                        // send it again.
                        if (success) {
                            finish();
                        }
                    }
                });
    }
}
