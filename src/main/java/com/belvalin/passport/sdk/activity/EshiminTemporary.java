package com.belvalin.passport.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvalin.passport.sdk.login.EshiminLogin;
import com.welvoria.eshiminoauth.WebViewActivity;

/**
 * Go-between of the e-Shimin login: opens the e-Shimin OAuth page and receives its answer, which
 * WebViewActivity sends back by starting this class again with "data" (the token JSON) or
 * "status"="cancel". The answer is handed to EshiminLogin, whose waiting thread is woken. The
 * client settings are the host app's strings eshimin_client_id, eshimin_client_secret,
 * eshimin_redirect_uri and eshimin_scope.
 */
public class EshiminTemporary extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("data") || intent.hasExtra("status")) {
            deliver(intent);
            return;
        }
        Intent oauth = new Intent(this, WebViewActivity.class);
        oauth.putExtra("client_id", string("eshimin_client_id"));
        oauth.putExtra("client_secret", string("eshimin_client_secret"));
        oauth.putExtra("response_type", "code");
        oauth.putExtra("grant_type", "authorization_code");
        oauth.putExtra("redirect_uri", string("eshimin_redirect_uri"));
        oauth.putExtra("scope", string("eshimin_scope"));
        oauth.putExtra("packageName", intent.getStringExtra("packageName"));
        oauth.putExtra("className", EshiminTemporary.class.getName());
        startActivity(oauth);
        // The answer comes to a new instance of this class.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deliver(intent);
    }

    private String string(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    private void deliver(Intent intent) {
        String data = intent.getStringExtra("data");
        EshiminLogin.data = data != null ? data : "cancel";
        synchronized (EshiminLogin.mLock) {
            EshiminLogin.mLock.notify();
        }
        finish();
    }
}
