/*
 * Shared base for the SDK's screens: onCreate records the runtime class name as tag, registers the
 * activity with ContextHolder, starts a fixed pool of THREAD_POOL_COUNTS threads, tints the status
 * bar on Lollipop and later, then calls the initView, initData and setView hooks in that order.
 * onResume re-registers the context and rebuilds the pool if it is gone, and onDestroy shuts the
 * pool down.
 */
package com.belvalin.passport.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.passport.sdk.utils.ContextHolder;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.ToastUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends Activity {
	protected ToastUtil toast = ToastUtil.getInstance();
	protected Context mContext; // activity上下文
	protected ExecutorService threadPool;
	protected int THREAD_POOL_COUNTS = 10;
	protected String tag;
	protected Button btn_right;
	protected ImageView iv_left;
	protected TextView tv_title;
	
	protected void initData(){
		
	}
	
	protected void doAfterLogin(){
		// Re-runs the whole onCreate setup with no saved state, including a new pool and the
		// hooks.
		onCreate(null);
	}
	
	protected void initView(){
		// Runs inside super.onCreate, so these lookups find views only if the subclass set its
		// content view before that call.
		tv_title = (TextView) findViewById(getResources().getIdentifier("tv_title", "id", getPackageName()));
		iv_left = (ImageView) findViewById(getResources().getIdentifier("iv_left", "id", getPackageName()));
	}
	
	/**
	 * Public with a View parameter, the form a layout's android:onClick attribute can call.
	 */
	public void leftClick(View v){
		Logger.logError(getClass().getName() + "->leftClick()");
		finish();
	}
	
	protected void setView(){
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getClass().getName();
		Logger.logError(tag + "->onCreate()");
		mContext = this;
		ContextHolder.getInstance().saveContext(mContext, tag);
		this.threadPool = Executors.newFixedThreadPool(THREAD_POOL_COUNTS);
		// 沉浸式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// This flag is needed for setStatusBarColor to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#ff39b8ef"));
		}
		
		initView();
		initData();
		setView();
	}
	
	@Override
	protected void onStart() {
		Logger.logError(getClass().getName() + "->onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.logError(getClass().getName() + "->onStop()");
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		Logger.logError(getClass().getName() + "->onPause()");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Logger.logError(getClass().getName() + "->onResume()");
		// Saved again on each resume so ContextHolder holds this activity under its tag when it
		// returns to the foreground.
		ContextHolder.getInstance().saveContext(mContext, tag);
		if (this.threadPool == null) {
			this.threadPool = Executors.newFixedThreadPool(THREAD_POOL_COUNTS);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		Logger.logError(getClass().getName() + "->onDestroy()");
		if (this.threadPool != null) {
			if (!this.threadPool.isShutdown()) {
				// shutdownNow interrupts running tasks and drops queued ones; clearing the field
				// lets onResume rebuild the pool.
				this.threadPool.shutdownNow();
			}
			this.threadPool = null;
		}
		super.onDestroy();
		System.gc();
	}

}
