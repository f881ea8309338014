/*
 * Wraps the iFlytek speech SDK for voice-to-text input. The constructor builds a RecognizerDialog
 * and a SpeechRecognizer that share an init listener, then sets the recognizer's parameters.
 * startListening shows the dialog with dialogListener attached. Each JSON result is parsed into
 * text and appended to resultBuffer, and the last one hands the joined text to the ResultCallback.
 * An error clears the buffer, and error code 20006 opens a permission dialog whose buttons either
 * open app-management settings or finish the activity.
 */
package com.belvalin.hs.healthcloud.patient.stat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceInputHelper {

	/**
	 * 引擎类型
	 */
	private String engineType = SpeechConstant.TYPE_CLOUD;
	/**
	 * Collects text across onResult calls. It is cleared after a non-empty final result or an error.
	 */
	private StringBuffer resultBuffer = new StringBuffer();
	private Activity activity;
	private RecognizerDialog dialog;
	private SpeechRecognizer recognizer;
	/**
	 * May stay null. The final text is then dropped, but the buffer is still cleared.
	 */
	private ResultCallback callback;

	public VoiceInputHelper(Activity activity) {
		this.activity = activity;
		initRecognizer();
	}

	private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean islast) {
			String text = parseResult(results.getResultString());
			resultBuffer.append(text);
			if (islast) {//最后一个结果
				// An empty final result skips the clear, since the buffer has nothing in it.
				if (!TextUtils.isEmpty(resultBuffer.toString())) {
					if (null != callback) {
						callback.onTextRecognized(resultBuffer.toString());
					}
					resultBuffer.delete(0, resultBuffer.length());
				} else {
					showError("您好像没有说话哦，\n请按住话筒重新说话...");
				}
			}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			resultBuffer.delete(0, resultBuffer.length());
			showError(error.getPlainDescription(true));
			if (error.getErrorCode() == 20006) {
				showPermissionError("录音权限");
			}
		}

	};

	/**
	 * Joins the first candidate word of each "ws" entry. Example:
	 * {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives "你好". On malformed JSON, whatever was
	 * appended before the failure is returned, possibly an empty string.
	 */
	private static String parseResult(String resultString) {
		StringBuffer res = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(resultString);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				res.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res.toString();
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				showError("初始化失败，错误码：" + code);
			}
		}
	};

	/**
	 * The dialog and the recognizer are created from the same activity and init listener, and
	 * parameters are set only on the recognizer. Clearing PARAMS first resets earlier settings
	 * before the ones below are applied.
	 */
	private void initRecognizer() {
		dialog = new RecognizerDialog(activity, initListener);
		recognizer = SpeechRecognizer.createRecognizer(activity, initListener);
		// 清空参数
		recognizer.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		recognizer.setParameter(SpeechConstant.ENGINE_TYPE, engineType);
		// 设置返回结果格式
		recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// 设置语言
		recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		recognizer.setParameter(SpeechConstant.VAD_BOS, "1500");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		recognizer.setParameter(SpeechConstant.VAD_EOS, "100");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		recognizer.setParameter(SpeechConstant.ASR_PTT, "0");

		// 设置音频保存路径
		recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				android.os.Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");

		recognizer.setParameter(SpeechConstant.ASR_DWA, "0");
		// 有效语音时长：10000
		recognizer.setParameter(SpeechConstant.SPEECH_TIMEOUT, "10000");
	}

	private void showError(String message) {
	}

	private void showPermissionError(String permission) {
		showPermissionDialog(
				"在设置-应用-权限中开启" + permission + "以正常使用" + ScreenUtils.getAppName(activity)
						+ "功能");
	}

	private void showPermissionDialog(String message) {
		AlertDialog permissionDialog = null;
		if (null == permissionDialog || !permissionDialog.isShowing()) {
			// Setting canceled-on-touch-outside to false means the user must choose a button, and
			// both buttons finish the activity.
			permissionDialog = new AlertDialog.Builder(activity).setTitle("权限申请")
					.setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							// This action opens the system app-management settings screen.
							// FLAG_ACTIVITY_NEW_TASK starts it as its own task before this
							// activity finishes.
							Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
							activity.finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					})
					.create();

			permissionDialog.setCanceledOnTouchOutside(false);
			permissionDialog.show();
		}
	}

	/**
	 * Does nothing if the dialog is already showing. The listener is set again on each start
	 * before the dialog is shown.
	 */
	public void startListening() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.setListener(dialogListener);
			dialog.show();
		}
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	public interface ResultCallback {

		void onTextRecognized(String result);
	}
}
