/*
 * Collects the phone number that starts the SMS sign-in flow and hands it to
 * FirstVerifyCodeActivity. The "key_isfirst_login" preference decides the page's mode. It defaults
 * to true and is cleared by FirstVerifyCodeActivity after a successful login. On a first login the
 * back icon, back key and swipe-back are all disabled and the third-party login panel is shown.
 * Afterwards the panel is hidden, the number field takes focus and loggedInBefore is set. The Next
 * button is enabled only while the typed number, with spaces removed, passes IdCardUtils.isMobile,
 * and that same space-free number is what gets passed on.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.PhoneClearEditText;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.launch.TutorialActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

public class FirstLoginActivity extends BaseActivity implements View.OnClickListener {

    private Button nextButton;
    private PhoneClearEditText mobileEdit;
    private TitleBar titleBar;
    private ThirdPartLoginLayout thirdPartLoginLayout;
    /**
     * True only when the page opened outside first-login mode; it is forwarded as the "type"
     * extra.
     */
    private boolean loggedInBefore;

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ActionTracker.logPage("page_zcdl_zc");
        // A missing preference counts as a first login, the same default used by onBackPressed and
        // canSwipeBack, so the three decisions stay in step.
        if (PreferenceUtils.getBoolean(this, "key_isfirst_login", true)) {
            //首次登陆标题上没有回退按钮，第三方登陆框可见
            titleBar.setLeftImageResource(0);
            thirdPartLoginLayout.setVisibility(View.VISIBLE);
        } else {
            //非首次登陆，第三方登陆框不可见
            thirdPartLoginLayout.setVisibility(View.GONE);

            //手机号编辑框获得焦点
            mobileEdit.setFocusable(true);
            mobileEdit.setFocusableInTouchMode(true);
            mobileEdit.requestFocus();
            loggedInBefore = true;
        }

        // The base title bar stays hidden; this layout supplies its own TitleBar, found in
        // initView.
        setTitleBarVisible(false);
        // Starts disabled because an empty field never passes the mobile check; the watcher below
        // turns it on.
        nextButton.setEnabled(false);
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped before validation, so "138 0000 0000" is checked as
                // "13800000000".
                nextButton.setEnabled(IdCardUtils.isMobile(mobileEdit.getText().toString().replace(" ","")));
            }
        });
    }

    @Override
    protected void initView() {
        //防止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Called before setContentView, so the tutorial check runs before this page's layout is
        // inflated.
        TutorialActivity.showOnVersionUpgrade(this);
        setContentView(R.layout.activity_firstlogin);
        nextButton = (Button) findViewById(R.id.btn_next);
        mobileEdit = (PhoneClearEditText) findViewById(R.id.edit_mobile);
        titleBar = (TitleBar) findViewById(R.id.custom_titlebar);
        thirdPartLoginLayout = (ThirdPartLoginLayout) findViewById(R.id.layout_third_login);

        titleBar.setImmersive(ScreenUtils.isTranslucentStatus(this));
        titleBar.setLeftImageResource(R.mipmap.ic_back_gray);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // On a first login the back key is swallowed, so the page cannot be left this way;
        // otherwise default back handling applies.
        if (!PreferenceUtils.getBoolean(this, "key_isfirst_login", true)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                ActionTracker.logClick("page_zcdl_zc", "button_xyb");
                StatService.trackCustomKVEvent(this, "JkyLoginRegisterNextStep", null);
                Intent intent = new Intent(FirstLoginActivity.this, FirstVerifyCodeActivity.class);
                // FirstVerifyCodeActivity reads this as loggedInBefore. True picks SMS_TYPE_LOGIN;
                // false picks SMS_TYPE_FIRST_LOGIN.
                intent.putExtra("type", loggedInBefore);
                // Uses the same space stripping as the watcher, so the number passed on is the one
                // that enabled the button.
                intent.putExtra("mobile", mobileEdit.getText().toString().replace(" ",""));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        // Only login events are handled; a logout event leaves the page open. The loading dialog
        // is dismissed and MainActivity is raised with CLEAR_TOP before this page closes.
        if(event.isLogin){
            UiUtils.dismissLoadingDialog(this);
            startActivity(new Intent(this, MainActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean hasDefaultBackground() {
        return false;
    }

    @Override
    protected boolean canSwipeBack() {
        // Mirrors onBackPressed: swipe-back is allowed only once the first login has completed.
        return !PreferenceUtils.getBoolean(this, "key_isfirst_login", true);
    }
}
