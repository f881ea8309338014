/*
 * Runs real-name verification through Alipay authorization and reports the outcome to a
 * CertificationCallBack. start stores the user's id, name, ID card and callback, then getAliayAuth
 * signs an auth string and runs the Alipay AuthTask on a worker thread. The Alipay reply comes
 * back to a handler; a good status and code pass the auth code to startAuthAlipay, which calls the
 * server on another thread. The server reply comes back through uiHandler to doAfterAuthAlipay,
 * which either shows a retry dialog or reports the result and closes the activity. Failures are
 * reported through doRong as a code -999 JSON.
 */
package com.belvalin.passport.sdk.certification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.belvalin.passport.sdk.alipay.AlipayAuthInfoBuilder;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.SSLUtils;
import com.belvalin.passport.sdk.auth.CertificationCallBack;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AlipayCertification {
	private String userId;
	private String realName;
	private String idCard;
	private String cloudOauthToken;
	Activity activity;
	/**
	 * Broadcast action sent when the user picks the re-enter button in the code 342 dialog.
	 */
	public final static String CLEAR_ACTION = "alipayCertification_clear_editText_content";

	/**
	 * Holds the last error JSON built by doRong; only written here.
	 */
	private String wdCertificationResult = null;// 返回的结果
	private ProgressDialog alipayLoginProgressDialog;

	private CertificationCallBack certificationCallBack;

	public AlipayCertification(Activity activity, String cloudOauthToken) {
		super();
		this.activity = activity;
		this.cloudOauthToken = cloudOauthToken;
	}

	/**
	 * Reads userId, idCard and realName from fields, so it only has real values after start has
	 * set them.
	 */
	final void authAlipay(String authCode) {
		startAuthAlipay(activity, authCode, cloudOauthToken, userId, idCard, realName, uiHandler);
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * class must be built on the main thread for the dialog and toasts in doAfterAuthAlipay to
	 * work.
	 */
	public Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// What 0 is the code startAuthAlipay's worker thread sends with the server reply
			// string.
			case 0:
				doAfterAuthAlipay(msg);
				break;
			}
		};
	};

	/**
	 * Always dismisses the progress dialog first, then branches on the server reply. It reports a
	 * JSON of msg and code, built only from the keys that exist in the reply. A reply that parses
	 * but has no code key reaches no branch, so no callback fires and the activity stays open.
	 */
	final void doAfterAuthAlipay(Message msg) {

		try {
			if (alipayLoginProgressDialog != null) {
				alipayLoginProgressDialog.dismiss();
			}
			// Null when the request method returned null, for example when a field could not be
			// URL-encoded or encrypted.
			if (msg.obj == null) {
				Logger.logError("网络开小差，请重试！");
				doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string",
						activity.getPackageName())));
				ToastUtil.getInstance().showToast(
						activity,
						activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string",
								activity.getPackageName())));
				return;
			}
			JSONObject obj = JSONObject.parseObject((String) msg.obj);
			if (obj != null) {
				//封装结果参数
				JSONObject alipayResult=new JSONObject();
				
				String msgStr = "";
				if (obj.containsKey("msg")) {
					msgStr = obj.getString("msg");
					alipayResult.put("msg", msgStr);
				}
				if (obj.containsKey("code")) {
					String code = obj.getString("code");
					alipayResult.put("code", code);
					// Code 342 keeps the activity open and lets the user choose: re-enter
					// broadcasts CLEAR_ACTION and closes the dialog; cancel finishes the activity
					// without calling the callback.
					if (code.trim().equals("342")) {

						Logger.logError("342");
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						Logger.logError("builder=" + builder);

						if (obj.containsKey("msg")) {
							builder.setMessage(msgStr);
						} else {
							builder.setMessage("");
						}

						builder.setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent it = new Intent();
								it.setAction(CLEAR_ACTION);
								activity.sendBroadcast(it);

								dialog.dismiss();
							}
						});

						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						});
						builder.create().show();
					} else {
						Logger.logError("支付宝实名认证结束");
						Logger.logVerbose("支付宝实名认证后后封装的Json数据为:" + alipayResult.toJSONString());
						if (obj.containsKey("msg")) {
							ToastUtil.getInstance().showToast(activity, alipayResult.getString("msg"));
						}
						// The callback gets the repackaged msg and code, not the raw server JSON.
						certificationCallBack.onFinished(alipayResult.toJSONString());

						//关闭活动
						activity.finish();
					}
				}
			} else {
				Logger.logError("网络开小差，请重试！");
				doRong(activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string",
						activity.getPackageName())));
				ToastUtil.getInstance().showToast(
						activity,
						activity.getString(activity.getResources().getIdentifier("sdk_network_tip", "string",
								activity.getPackageName())));
			}
		} catch (Exception e) {
			// Any failure here, including a non-String obj or a parse error, is reported with the
			// literal network message.
			e.printStackTrace();
			doRong("网络开小差，请重试！");
		}
	}

	/**
	 * 封装错误码
	 */
	private void doRong(String msg) {
		// Sends the error as a JSON object with an integer code of -999 and the given msg, for
		// example {"code":-999,"msg":"支付宝授权失败"}. The success path sends code as a string instead.
		JSONObject obj = new JSONObject();
		obj.put("code", -999);
		obj.put("msg", msg);
		Logger.logVerbose("封装后的Json数据为:" + obj.toJSONString());
		wdCertificationResult = obj.toJSONString();
		certificationCallBack.onFinished(wdCertificationResult);
	}

	private void startAuthAlipay(final Context context, final String authCode, final String cloudOauthToken,
			final String userId, final String idCard, final String realName, final Handler handler) {

		// The network call must run off the main thread. The reply, which may be null, goes back
		// as a what 0 message so it is handled on uiHandler's thread.
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> inMap = new HashMap<String, String>();
				inMap.put("userid", userId);
				inMap.put("idcard", idCard);
				inMap.put("name", realName);
				inMap.put("alipayOauthCode", authCode);
				inMap.put("cloudToken", cloudOauthToken);

				String result = ServerRequests.requestAlipayRealNameAuth(context, inMap);
				Message msg = handler.obtainMessage(0);
				msg.obj = result;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * The handler is built on the calling thread, so the Alipay result is handled there. Only
	 * status 9000 together with result code 200 moves on to the server step. Any other result
	 * reports an authorization failure and finishes the activity.
	 */
	public void getAliayAuth() {
		// 支付宝
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					String resultInfo = (String) msg.obj;
					AuthResult result = new AuthResult(resultInfo, true);
					Logger.logVerbose("resultInfo=" + result.getResult());
					String resultStatus = result.getResultStatus();

					// 判断resultStatus 为“9000”则代表成功
					if (TextUtils.equals(resultStatus, "9000")) {
						String resultCode = result.getResultCode();

						if (TextUtils.equals(resultCode, "200")) {
							String authCode = result.getAuthCode();
							// Hands the auth code to the server step through authAlipay.
							authAlipay(authCode);
						} else {
							doRong("支付宝授权失败");
							activity.finish();
						}
					} else {
						doRong("支付宝授权失败");
						activity.finish();
					}
					break;
				}
				case 2: {
					Logger.logVerbose("返回数据：" + (String) msg.obj);
					break;
				}
				default:
					break;
				}
			};
		};

		final String authInfoTemp = ( new AlipayAuthInfoBuilder(activity)).build();// 未签名的信息
		// Static key supplied by the builder class; it is used to sign the unsigned info.
		final String rsaPrivateKeyTemp = AlipayAuthInfoBuilder.privateKey;
		String rsaSign = SSLUtils.sign(authInfoTemp, rsaPrivateKeyTemp, false);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			rsaSign = URLEncoder.encode(rsaSign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Appends the quoted signature and type to the unsigned info, for example a=1 becomes
		// a=1&sign="<encoded>"&sign_type="RSA".
		final String authInfo = authInfoTemp + "&sign=\"" + rsaSign + "\"&" + "sign_type=\"RSA\"";
		Logger.logVerbose("authInfo=" + authInfo);

		Runnable authRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造AuthTask 对象
				AuthTask authTask = new AuthTask(activity);
				// 调用授权接口，获取授权结果
				String result = authTask.auth(authInfo, true);
				Logger.logVerbose("result=" + result);

				// What 1 matches the case in mHandler that parses the Alipay result.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread authThread = new Thread(authRunnable);
		authThread.start();
	}

	/**
	 * The entry point: it sets the fields and the callback that the later steps read before
	 * starting authorization, so the callback must not be null.
	 */
	public void start(String userId, String realName, String idCard, CertificationCallBack certificationCallBack) {
		this.userId = userId;
		this.idCard = idCard;
		this.realName = realName;
		this.certificationCallBack = certificationCallBack;
		getAliayAuth();
	}
}
