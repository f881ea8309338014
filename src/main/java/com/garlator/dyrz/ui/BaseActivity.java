package com.garlator.dyrz.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garlator.dyrz.utils.MResource;

/**
 * Screen of the DYRZ SDK. onCreate calls setContentView(), initializeViews() and
 * initializeData() in this order. Each layout includes the title bar dyrz_title_bar
 * (dyrz_title_tv, dyrz_left_back_btn); the back button is hidden unless a screen shows it.
 */
public abstract class BaseActivity extends Activity {

    protected View left_back_btn;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        titleView = (TextView) findViewById(MResource.getIdByName(this, "id", "dyrz_title_tv"));
        left_back_btn = findViewById(MResource.getIdByName(this, "id", "dyrz_left_back_btn"));
        initializeViews();
        initializeData();
    }

    protected abstract void setContentView();

    protected abstract void initializeViews();

    protected abstract void initializeData();

    protected void showTitle(String title) {
        titleView.setText(title);
    }

    protected void hideKeyBoard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void finishActivity() {
        finish();
    }
}
