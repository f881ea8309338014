/*
 * Static example page that only inflates activity_auth_sample and sets its title; initData loads
 * nothing.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import android.os.Bundle;

import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;

public class AuthSampleActivity extends  BaseActivity

 {



     @Override
     protected void initData(Bundle bundle) {

     }

     @Override
     protected void initViews() {
         setContentView(R.layout.activity_auth_sample);
         titleBar.setTitle("示例参考");

     }

 }
