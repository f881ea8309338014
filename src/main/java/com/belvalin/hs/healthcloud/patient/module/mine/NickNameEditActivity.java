/*
 * Edits the user's nickname: the field is prefilled from the "nickname" intent extra, the submit
 * button trims and checks the text, and UserManager sends the new name. A successful update posts
 * a UserUpdateEvent on EventBus, and this screen's own onEvent handler for that event closes it,
 * so the screen is closed through the event rather than in the callback.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;

public class NickNameEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEdit;
    private Button submitButton;
    private String nickName;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keeps the cursor at the end of the text after every change, including the initial
            // prefill.
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    };

    private void submitNickName() {
        // Trimming means input made only of spaces counts as empty and shows a toast without any
        // request.
        nickName = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            UiUtils.showToast(NickNameEditActivity.this, "请输入昵称");
        } else {
            updateNickName();
        }
    }

    private void updateNickName() {
        UserManager.getInstance().updateNickname(nickName, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                de.greenrobot.event.EventBus.getDefault().post(new UserUpdateEvent());
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        nickName = getIntent().getStringExtra("nickname");
        contentEdit.setText(nickName);
        contentEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("编辑昵称");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_text_edit);
        contentEdit = (EditText) findViewById(R.id.et_content);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The analytics event is logged for any click, before the switch picks the button.
        StatService.trackCustomKVEvent(NickNameEditActivity.this, "JkyMyNicknameSaveButton", null);
        switch (view.getId()) {
            case R.id.btn_submit:
                submitNickName();
                break;
            default:
                break;
        }
    }

    public void onEvent(UserUpdateEvent event) {
        finish();
    }
}
