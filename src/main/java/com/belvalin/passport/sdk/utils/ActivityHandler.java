/*
 * Android Handler base that keeps its Activity only through a weak reference, so queued messages
 * never keep that Activity alive.
 */
package com.belvalin.passport.sdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
	// 持有对Activity的弱引用，不用时可以直接被垃圾回收器回收，避免Activity无法被释放而引起内存溢出
	protected WeakReference<Activity> weakInstance;

	// 这样可以防止自己在内部使用构造函数
	ActivityHandler() {
	}

	//使用时，只能通过这个构造函数
	public ActivityHandler(Activity activity) {
		weakInstance = new WeakReference<Activity>(activity);
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Activity activity = weakInstance.get();
		// A collected reference reads as null here, and an Activity that is already finishing is
		// skipped the same way.
		if (activity == null || activity.isFinishing()) {
			return;
		}
	};
}
