/*
 * Lets a logged-in user enter a six-character invitation code and submit it once. initView binds
 * the views and adds a watcher that enables submit only at exactly six characters and clears any
 * error styling on the next edit. initData needs those bound views: it locks the form when a code
 * is already stored for the current user id, and adds a skip action when the "from" extra is 0.
 * submitCode sends the code; on success it saves the code under a per-user preference key and
 * closes the screen, which is why a later visit opens locked.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.view.CubeInputEditText;

public class InvitationActivity extends BaseActivity{
    /**
     * Read from the "from" intent extra, default 0; 0 hides the back arrow and adds a skip action
     * in its place.
     */
    private int from;
    private CubeInputEditText inviteCodeInput;
    private Button submitButton;
    private TextView msgText;
    /**
     * Colour given to the input on error code 1071; the watcher compares the input's colour
     * against it to know when to clear the error.
     */
    private int errorColor;

    private void submitCode() {
        final String code = inviteCodeInput.getText().toString();
        // The button is only enabled at six characters, but an empty input still gets an inline
        // message instead of a request.
        if (TextUtils.isEmpty(code)) {
            msgText.setText("您还没有输入邀请码！");
        } else {
            UserManager.getInstance().submitInvitationCode(code, new RequestCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(InvitationActivity.this);
                }

                @Override
                public void onError(Exception e) {
                    if (e instanceof ApiException) {
                        ApiException ex = (ApiException) e;
                        if (ex.isServerError()) {
                            // Server error 1071 is shown inline under the input and colours it;
                            // any other server error only gets a toast.
                            if (ex.getCode() == 1071) {
                                msgText.setText(ex.getMessage());
                                inviteCodeInput.setPasswordColor(errorColor);
                            } else {
                                UiUtils.showToast(InvitationActivity.this, ex.getMessage());
                            }
                        } else {
                            UiUtils.showToast(InvitationActivity.this, "数据获取失败");
                        }
                    } else {
                        UiUtils.showToast(InvitationActivity.this, e.getMessage());
                    }
                    // Every error branch ends here in onFinish, so the loading dialog is dismissed
                    // on failure too.
                    onFinish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(InvitationActivity.this);
                    if(success) {
                        // The key ends with the user id, so a code stored by one account does not
                        // lock the form for another.
                        PreferenceUtils.putString(InvitationActivity.this, "infitation_code" + UserManager.getInstance().getCurrentUser().uid, code);
                        InvitationActivity.this.finish();
                    }
                }

                @Override
                public boolean isShowErrorToast() {
                    return success;
                }
            });
        }
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String code = PreferenceUtils.getString(InvitationActivity.this, "infitation_code" + UserManager.getInstance().getCurrentUser().uid);
        // A stored code means this user already submitted one; show it and lock both the input and
        // the button.
        if(!TextUtils.isEmpty(code)) {
            inviteCodeInput.setText(code);
            inviteCodeInput.setPasswordColor(getResources().getColor(R.color.tc4));
            inviteCodeInput.setEnabled(false);
            // setText above fires the watcher, which enables the button for a six-character code,
            // so disabling has to come after it.
            submitButton.setEnabled(false);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });
        from = getIntent().getIntExtra("from",0);
        errorColor = getResources().getColor(R.color.bc6);
        if(from == 0) {
            titleBar.setLeftVisible(false);
            titleBar.addAction(new TitleBar.TitleBarAction2("跳过") {
                @Override
                public void performAction(View view) {
                    InvitationActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_invitation);
        ActionTracker.logPage("page_szybz_wdyqm");
        inviteCodeInput = (CubeInputEditText) findViewById(R.id.edit_invitation_code);
        submitButton = (Button) findViewById(R.id.btn_invitation_submit);
        msgText = (TextView) findViewById(R.id.tv_invitation_msg);
        titleBar.setTitle("我的邀请码");
        inviteCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first edit after an error resets the colour and clears the message;
                // later edits skip this.
                if(inviteCodeInput.getPasswordColor() == errorColor) {
                    inviteCodeInput.setPasswordColor(getResources().getColor(R.color.tc1));
                    msgText.setText("");
                }
                // Example: 5 characters disable the button, 6 enable it and hide the keyboard, and
                // 7 disable it again.
                submitButton.setEnabled(s.length() == 6);
                if(s.length() == 6) {
                    UiUtils.hideKeyboard(InvitationActivity.this);
                }
            }
        });
        // Starts disabled because the watcher only runs once the text changes.
        submitButton.setEnabled(false);
    }
}
