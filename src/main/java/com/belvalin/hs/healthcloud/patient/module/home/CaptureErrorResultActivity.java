/*
 * Shows the unrecognised scan text passed under EXTRA_ERROR_RESULT and lets the user copy it to
 * the clipboard. initView must run before initData, because initData writes the text into the
 * resultView that initView looks up.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;

/**
 * 扫描结果未能识别时，显示的Activity
 */
public final class CaptureErrorResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key that BarcodeActivity uses to hand over the raw scan text.
     */
    public static String EXTRA_ERROR_RESULT = "CAPTURE_ERR_RESULT";

    public String resultText;

    public TextView copyButton;
    public TextView resultView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        resultText = getIntent().getStringExtra(EXTRA_ERROR_RESULT);
        resultView.setText(resultText);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitle("扫描结果");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_capture_err);
        copyButton = (TextView) findViewById(R.id.txt_copy);
        copyButton.setOnClickListener(this);
        resultView = (TextView) findViewById(R.id.txt_result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_copy:
                // Copies the full text held in resultText, then confirms with a dialog whose click
                // handler does nothing further.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(resultText);
                UiUtils.showAlertDialog(this, "内容已复制", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
        }
    }
}
