/*
 * Reads photo, provider and style values from the launching intent, then forwards them to
 * PictureActivity and closes at once, but only when the provider name equals the literal checked
 * in onCreate. For any other provider, onCreate sets no layout and the activity stays open, empty.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dalvavex.szt.util.App;
import com.garlator.dyrz.utils.MResource;

public class AuthMainActivity extends Activity {

    public static final String PERSONTASK = "person";
    /**
     * Compared with the string literal placed first, so a missing "providerName" extra (null)
     * simply fails the match instead of throwing.
     */
    private String strProviderName = "";
    private String strSelfPhoto = "";
    private int stylePosition = 0; // 指定主题
    private int styleColor = 0; // 指定主题颜色
    private int styleVoice = 1; // 使用默认的


    /**
     * Builds a new intent that carries only the photo value and the three style values; the
     * provider name is not passed on.
     */
    private void OnNextBtnClick(){
        Intent intent = new Intent();
        intent.setClass(this, PictureActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("isPhoto", strSelfPhoto);  //照片
        bundle.putInt("stylePosition", stylePosition); //主题
        bundle.putInt("styleColor", styleColor);  //主题颜色
        bundle.putInt("styleVoice", styleVoice);  //语音
        intent.putExtras(bundle);
        startActivity(intent);

        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (App.dispatchKeyEvent(this, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        strProviderName = intent.getExtras().getString("providerName");
        strSelfPhoto = intent.getExtras().getString("isPhoto");
        stylePosition = intent.getExtras().getInt("stylePosition");
        styleColor = intent.getExtras().getInt("styleColor");
        styleVoice = intent.getExtras().getInt("styleVoice");

        // The layout and the keep-screen-on flag are applied just before forwarding, inside the
        // same branch, so a non-matching provider gets neither.
        if("JunYu".equals(strProviderName)){
            setContentView(MResource.getIdByName(this, "layout", "activity_auth_main"));

            {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            OnNextBtnClick();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (App.onKeyDown(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Lock-screen handling is switched off before super.onPause(), and onResume switches it
        // back on after forcing portrait.
        App.setLockScreenAndPattern(this, false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        App.setLockScreenAndPattern(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
