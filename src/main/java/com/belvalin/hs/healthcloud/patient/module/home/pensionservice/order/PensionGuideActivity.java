/*
 * A web-page screen with a skip action in the title bar that shows only on the first page.
 * pageCount counts page-load starts reported by contentFragment. A back step inside the web
 * content resets it. Backing out past the first page opens MainActivity instead of just closing.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;

public class PensionGuideActivity extends WebViewActivity {

    private TextView skipButton;
    /**
     * Load starts since creation or since the last back step in the web history, so 1 means the
     * first page.
     */
    private int pageCount;
    @Override
    protected boolean showBackButton() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // the skip button is only shown on the first page
        contentFragment.setLoadCallback(new RequestCallback<String>(){
            @Override
            public void onStart() {
                super.onStart();
                // First load start: 1, so skip is shown. Second load start: 2, so skip is hidden.
                ++pageCount;
                LogUtils.debug("devuser->page:" + pageCount);
                if(pageCount >= 2){
                    skipButton.setVisibility(View.GONE);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }});
    }

    @Override
    protected void initView() {
        super.initView();

        skipButton = (TextView)titleBar.addAction(new TitleBar.TitleBarAction2("跳过") {
            @Override
            public void performAction(View view) {
                // Skip only closes this screen; unlike back, it does not open MainActivity.
                finish();
            }
        });

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {

        if(contentFragment.goBack()) {
            // Reset to 0, so the next load start counts as 1 and shows skip again on whatever page
            // loads.
            pageCount = 0;
        } else {
            // With no page history left, back opens MainActivity and closes the guide.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
