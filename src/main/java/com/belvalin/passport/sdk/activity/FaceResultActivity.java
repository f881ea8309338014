/*
 * Shows the outcome of a face check. On creation it shows a blocking progress dialog, sends the
 * Intent's user fields and face photo to ServerRequests.getCaFaceResult on a worker thread, and
 * renders the reply once uiHandler receives it on the main thread. initView must run before
 * initData, because initData changes views that initView looks up. A parsed reply or a failure
 * code is stored as JSON in the static FaceCertification.wdCertificationResult. Leaving via Back
 * or leftClick sets FaceCertification.resultReady and notifies FaceCertification.mLock so that a
 * waiting thread can read it.
 */
package com.belvalin.passport.sdk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.passport.sdk.certification.FaceCertification;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.JsonUtils;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.NativeUtil;

import java.util.HashMap;

public class FaceResultActivity extends BaseActivity {
	private Button button_tryAgain;
	private ImageView imageView_result;
	private TextView textView_result;
	private RelativeLayout relativeLayout_body_face;

	/**
	 * Set only while the dialog is showing; closeProgDlg dismisses it and clears the field.
	 */
	private ProgressDialog progDialog = null;
	String realname, facePhoto;
	private String username = "";
	private String url;
	String idcard = "";
	private String bizSN;
	private boolean success = false;
	private int REQUEST_CODE_Audit = 300;
	String cloudOauthToken,userId,requestToken;
	String mobile;

	@Override
	protected void initData() {
		url = NativeUtil.getCAFaceResultUrl(mContext);
		button_tryAgain.setVisibility(View.INVISIBLE);
		textView_result.setVisibility(View.INVISIBLE);
		imageView_result.setVisibility(View.INVISIBLE);
		// The dialog cannot be cancelled, so the screen stays blocked until doAfterGetCAFaceResult
		// closes it.
		showProgDlg("查询中");
		startgetCAFaceResult();
	}

	@Override
	protected void onDestroy() {
		// Cancels any toast still showing before the base class teardown, so the toast does not
		// outlive this activity.
		if (toast != null) {
			toast.cancelToast();
			toast = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
			setContentView(getResources().getIdentifier("activity_face_auth_result", "layout", getPackageName()));
			realname = getIntent().getStringExtra("realname");
			username = getIntent().getStringExtra("username");
			idcard = getIntent().getStringExtra("idcard");
			mobile = getIntent().getStringExtra("mobile");
			facePhoto = getIntent().getStringExtra("facePhoto");
			cloudOauthToken = getIntent().getStringExtra("cloudToken");
			userId = getIntent().getStringExtra("userId");
			requestToken = getIntent().getStringExtra("requestToken");
			imageView_result = (ImageView) findViewById(getResources().getIdentifier("iv_result", "id", getPackageName()));
			button_tryAgain = (Button) findViewById(getResources().getIdentifier("button_try_again", "id", getPackageName()));
			textView_result = (TextView) findViewById(getResources().getIdentifier("tv_result", "id", getPackageName()));
			relativeLayout_body_face = (RelativeLayout) findViewById(getResources().getIdentifier("relativeLayout_body", "id", getPackageName()));
			Logger.logVerbose("imageView_result="+imageView_result);
			Logger.logVerbose("relativeLayout_body_face="+relativeLayout_body_face);
			textView_result.setText("");
	}

	@Override
	public void leftClick(View v) {
		Logger.logError("人脸识别介绍后返回时的值:" + FaceCertification.wdCertificationResult);
		// The flag is set before notify and both happen under the lock, so a waiter that rechecks
		// resultReady after waking sees true; notify wakes only one waiting thread.
		synchronized (FaceCertification.mLock) {
			try {
				FaceCertification.resultReady = true;
				FaceCertification.mLock.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Unlike leftClick, Back also reports RESULT_OK to the caller before releasing the waiting
		// thread.
		setResult(RESULT_OK);
		synchronized (FaceCertification.mLock) {
			try {
				FaceCertification.resultReady = true;
				FaceCertification.mLock.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
	
	/**
	 * Records a local failure in the shared result as {"code":-999,"msg":str} with a numeric code,
	 * while server replies store code as the server's string.
	 */
	private void doRong(String str){
		JSONObject retObject = new JSONObject();
		retObject.put("code", -999);
		retObject.put("msg", str);
		Logger.logVerbose("封装后的Json数据为:" + retObject.toJSONString());
		FaceCertification.wdCertificationResult = retObject.toJSONString();
	}

	final void doAfterGetCAFaceResult(Message msg) {
		Logger.logError("doAfterGetCAFaceResult");
		Logger.logError("message=" + msg);
		closeProgDlg();
		// A null reply from the worker and a reply that parseJson returns as null both show the
		// network tip and are recorded with code -999.
		if (msg.obj == null) {
			showFail(getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
			doRong(getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
		} else {
			try {
				JSONObject jsonObj = JsonUtils.parseJson((String) msg.obj);
				if (jsonObj == null) {
					showFail(getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
					doRong(getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
				} else {
					String msgInfo = "";
					String code = "";
					// Only msg and code are copied from the reply, and a missing key is left out
					// of the stored JSON.
					JSONObject retObject = new JSONObject();
					if (jsonObj.containsKey("msg")) {
						msgInfo = jsonObj.getString("msg");
						retObject.put("msg", msgInfo);
					}
					if (jsonObj.containsKey("code")) {
						code = jsonObj.getString("code");
						retObject.put("code", code);
					}

					FaceCertification.wdCertificationResult = retObject.toJSONString();

					// Only "200" counts as success and hides the retry button; any other code,
					// including a missing one that leaves code empty, shows the failure image and
					// the retry button.
					if (code.trim().equals("200")) {
						textView_result.setVisibility(View.VISIBLE);
						imageView_result.setVisibility(View.VISIBLE);
						textView_result.setText(jsonObj.getString("msg"));
						imageView_result.setImageResource(getResources().getIdentifier("face_success", "mipmap", getPackageName()));
						button_tryAgain.setVisibility(View.INVISIBLE);
						textView_result.setGravity(Gravity.CENTER);
					} else {
						textView_result.setVisibility(View.VISIBLE);
						imageView_result.setVisibility(View.VISIBLE);
						textView_result.setText(jsonObj.getString("msg"));
						imageView_result.setImageResource(getResources().getIdentifier("face_failed", "mipmap", getPackageName()));
						button_tryAgain.setVisibility(View.VISIBLE);
						textView_result.setGravity(Gravity.CENTER);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showFail(String msg) {
		textView_result.setVisibility(View.VISIBLE);
		imageView_result.setVisibility(View.VISIBLE);
		textView_result.setText(msg);
		imageView_result.setImageResource(getResources().getIdentifier("face_failed", "mipmap", getPackageName()));
		button_tryAgain.setVisibility(View.VISIBLE);
		textView_result.setGravity(Gravity.CENTER);
	}
	
	private void closeProgDlg() {
		// The isShowing check makes a second call, or a call after the dialog was already
		// dismissed, do nothing.
		if ((progDialog != null) && progDialog.isShowing()) {
			progDialog.dismiss();
			progDialog = null;
		}
	}

	private void showProgDlg(String pMessage) {
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(pMessage);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	private void startgetCAFaceResult() {
		new Thread(new Runnable() {
			public void run() {
				// Keys are the request's parameter names, so userId goes out as "userid"; fields
				// from absent extras go in as null values.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("name", realname);
				params.put("idcard", idcard);
				params.put("mobile", mobile);
				params.put("cloudToken", cloudOauthToken);
				params.put("userid", userId);
				params.put("facePhoto", facePhoto);
				params.put("requestToken", requestToken);
				String result = ServerRequests.getCaFaceResult(FaceResultActivity.this, params);
				Logger.logError("人脸识别获取结果=" + result);
				// what 0 routes the result to doAfterGetCAFaceResult on the main thread; a null
				// result is passed on as is.
				Message msg = uiHandler.obtainMessage(0);
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Constructed with the activity on the main thread, so its messages run where views may be
	 * changed.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				doAfterGetCAFaceResult(msg);
				break;
			}
		}
	};

	/**
	 * Reopens FaceMainActivity with the same user fields but without facePhoto, which that screen
	 * obtains again, then finishes this screen without notifying FaceCertification.mLock.
	 */
	public void tryAgain(View v) {
		Intent intent = new Intent(this,FaceMainActivity.class);
		intent.putExtra("realname", realname);
		intent.putExtra("idcard", idcard);
		intent.putExtra("username", username);
		intent.putExtra("mobile", mobile);
		intent.putExtra("userId", userId);
		intent.putExtra("cloudToken", cloudOauthToken);
		intent.putExtra("requestToken", requestToken);
		startActivity(intent);
		finish();
	}
}
