/*
 * Binds a medicare card number to either the logged-in user or a family member identified by the
 * "key_uid" extra. initView resolves the target uid and sets isCurrentUser from it. It then shows
 * a masked name and ID card, taken from the current user or from the "key_name" and "key_idcard"
 * extras. Submitting sends the trimmed number through UserManager.bindMedicarecard. On success it
 * either updates the cached user or posts FamilyInfoBindMediaCardEvent, then opens
 * MedicareCardDetalActivity and finishes. The tips icon shows a dialog that is built once and then
 * reused.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyInfoBindMediaCardEvent;

/**
 * 医保卡绑定界面
 */

public class MedicareCardBindActivity extends BaseActivity implements View.OnClickListener {
    private UserManager userManager;
    private Button submitButton;
    private EditText medicareCardInput;
    private TextView nameText, idCardText;

    /**
     * Holds the last submitted number after trimming.
     */
    private String medicareCardId; //医保卡卡号
    /**
     * The user the card is bound to; it defaults to the current user when no "key_uid" extra is
     * given.
     */
    private String uid;
    private boolean isCurrentUser;

    @Override
    protected void initData(Bundle savedInstanceState) {
        userManager = UserManager.getInstance();
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_medicare_card);
        titleBar.setTitle("医保卡绑定");

        uid = getIntent().getStringExtra("key_uid");  //进行医保卡信息的用户id
        if (TextUtils.isEmpty(uid)) {
            uid = UserManager.getInstance().getCurrentUser().uid;
        }
        // Decided by comparing uids, so a "key_uid" equal to the current user's uid is treated as
        // self and the name and ID card extras are ignored.
        isCurrentUser = UserManager.getInstance().getCurrentUser().uid.equals(uid) ? true : false;

        initViews();
        if (isCurrentUser) {  //如果是当前用户
            nameText.setText(IdCardUtils.maskName(UserManager.getInstance().getCurrentUser().name));
            idCardText.setText(IdCardUtils.maskIdCard(UserManager.getInstance().getCurrentUser().idcard));
        } else { //家庭成员
            String name = getIntent().getStringExtra("key_name");
            String idcard = getIntent().getStringExtra("key_idcard");
            // A family member needs both name and ID card; if either is missing, a toast is shown
            // and the page finishes with the text views left unset.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idcard)) {
                UiUtils.showToast(this, "姓名和身份证不能传空");
                this.finish();
            } else {
                nameText.setText(IdCardUtils.maskName(name));
                idCardText.setText(IdCardUtils.maskIdCard(idcard));
            }
        }
    }

    protected void initViews() {
        nameText = (TextView) findViewById(R.id.tv_name);
        idCardText = (TextView) findViewById(R.id.tv_idcard);
        medicareCardInput = (EditText) findViewById(R.id.et_medicare_card_id);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        findViewById(R.id.iv_tips).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Disabled before the request to block repeat taps; it is re-enabled on empty
                // input or on a failed request.
                submitButton.setEnabled(false);
                medicareCardId = medicareCardInput.getText().toString().trim();
                // Only emptiness is checked locally; because of the trim, input made only of
                // whitespace counts as empty.
                if (TextUtils.isEmpty(medicareCardId)) {
                    submitButton.setEnabled(true);
                    UiUtils.showToast(this, "您输入的医保卡格式内容有误\n请重新输入");
                } else {
                    bindMedicareCard(medicareCardId);
                }
                break;
            case R.id.iv_tips:
                // The tips view is inflated on the first tap only. The dialog is created on first
                // use and shown again on later taps.
                if(tipsView == null) {
                    tipsView = LayoutInflater.from(this).inflate(R.layout.dialog_medicare_tips, null);
                    tipsView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The OK listener is attached before tipsDialog is assigned, hence the
                            // null check.
                            if(tipsDialog != null) {
                                tipsDialog.dismiss();
                            }
                        }
                    });
                }

                if(tipsDialog == null) {
                    tipsDialog = UiUtils.showFullWidthDialog(this, tipsView);
                } else {
                    tipsDialog.show();
                }
                break;
        }
    }

    private Dialog tipsDialog;
    private View tipsView;

    private void bindMedicareCard(final String medicareCard) {
        userManager.bindMedicarecard(isCurrentUser, uid, medicareCard, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(MedicareCardBindActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(MedicareCardBindActivity.this);
                // On success the cached current user is updated, or, for a family member, the new
                // number is posted on the event bus.
                if (isSuccess) {
                    //绑定成功时更新本地数据
                    if (isCurrentUser) {
                        UserManager.getInstance().updateMedicarecard(medicareCard);
                    } else {
                        de.greenrobot.event.EventBus.getDefault().post(new FamilyInfoBindMediaCardEvent(medicareCard));
                    }
                    // These extra keys match the ones MedicareCardDetalActivity reads:
                    // "key_medicarecard", "key_is_current" and "uid".
                    startActivity(new Intent(MedicareCardBindActivity.this, MedicareCardDetalActivity.class)
                            .putExtra("key_medicarecard", medicareCard)
                            .putExtra("key_is_current", isCurrentUser)
                            .putExtra("uid", uid));
                    MedicareCardBindActivity.this.finish();
                } else {
                    // Re-enabled only on failure, so the user can retry; on success the page
                    // finishes instead.
                    submitButton.setEnabled(true);
                }
            }
        });
    }
}
