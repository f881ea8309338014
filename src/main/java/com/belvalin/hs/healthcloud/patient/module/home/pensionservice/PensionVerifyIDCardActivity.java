/*
 * Asks for an ID card number, checks it locally and, if accepted, sends it through
 * PensionServiceApi.unbind before moving to PensionServiceCompleteInfoActivity. validateIdCard
 * rejects an empty value, a length other than 15 or 18, a number IdCardUtils cannot derive an age
 * from, and an age under 60. Only a number passing all four checks is submitted. The server reply
 * decides whether the next screen opens and whether it gets the "bind" flag.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.PensionServiceApi;

public class PensionVerifyIDCardActivity extends BaseActivity {
    private EditText idCardInput;
    private View errorLayout;
    private Button submitButton;

    /**
     * Holds the last trimmed input read by validateIdCard.
     */
    private String idCard;


    private void submitIdCard(final String cardID) {
        // Clears the under-60 error from an earlier attempt before each request.
        errorLayout.setVisibility(View.GONE);

        PensionServiceApi.getInstance().unbind(cardID, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // The button stays unclickable from request start until onFinish, so it cannot
                // resend while a request is pending.
                submitButton.setClickable(false);
                UiUtils.showLoadingDialog(PensionVerifyIDCardActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(PensionVerifyIDCardActivity.this);
                submitButton.setClickable(true);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                if (response != null) {
                    // The next screen always receives the card number as "id_card".
                    Intent i = new Intent(PensionVerifyIDCardActivity.this, PensionServiceCompleteInfoActivity.class);
                    i.putExtra("id_card", cardID);
                    if (response.isSuccess()) {
                        startActivity(i);
                    } else if (response.code == 4000) {
                        i.putExtra("bind", true);
                        startActivity(i);
                    }
                }
            }
        });

    }


    // 验证身份证号
    private void validateIdCard() {
        idCard = idCardInput.getText().toString().trim();
        if (TextUtils.isEmpty(idCard)) { // 为空
            UiUtils.showToast(this, "请输入身份证号");
        } else if (idCard.length() != 15 && idCard.length() != 18) {
            idCardInput.requestFocus();
            UiUtils.showKeyboard(this);
            UiUtils.showToast(this, "请正确填写身份证号");
        } else if (IdCardUtils.getAge(idCard) == -1) {
            idCardInput.requestFocus();
            UiUtils.showKeyboard(this);
            UiUtils.showToast(this, "请正确填写身份证号");
        } else if (IdCardUtils.getAge(idCard) < 60) { // 年龄小于60
            idCardInput.requestFocus();
            UiUtils.showKeyboard(this);
            submitButton.setText("重新提交");
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            submitIdCard(idCard);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateIdCard();
            }

        });
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_verify_idcard);
        // The title is set right after setContentView, before initData attaches the click
        // listener.
        titleBar.setTitle("身份验证");
        idCardInput = (EditText) findViewById(R.id.et_cardID);
        errorLayout = findViewById(R.id.ll_error);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }


}
