/*
 * Runs the screen where a user resubmits real-name identity details and an ID photo after a failed
 * review. On create it reads the name, ID number, user id, token and mobile from the launching
 * intent, then fetches the previously stored photo in the background and shows it. Pressing submit
 * validates the fields locally and sends an ID-card check; only a "200" reply leads to compressing
 * the photo and uploading everything on the shared thread pool. Each worker thread posts its raw
 * response string to uiHandler, which routes it by message type to a doAfter method on the main
 * thread. A successful upload passes code and msg to the ShowPhotoCertification callback and
 * closes the screen.
 */
package com.belvalin.passport.sdk.activity;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.passport.sdk.certification.ShowPhotoCertification;
import com.belvalin.passport.sdk.request.ServerRequests;
import com.belvalin.passport.sdk.utils.ActivityHandler;
import com.belvalin.passport.sdk.utils.ChineseUtils;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.passport.sdk.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class AuthApplyInfoFailActivity extends BaseActivity {
	/**
	 * Request code given to startActivityForResult; onActivityResult never compares against it.
	 */
	private final int FAIL_REQUEST_CODE = 200;
	/**
	 * Result code from ChoosePhotoActivity for a camera shot, whose file path arrives in the "url"
	 * extra.
	 */
	private final int RESULT_CODE_TAKE_PHOTO = 300;
	/**
	 * Result code for a gallery pick, whose content Uri arrives in the "mUri" extra.
	 */
	private final int RESULT_CODE_PICK_PHOTO = 400;
	private String mobile; // 手机号
	private ImageView popBackButton;// pop的顶部返回按钮
	private ImageView mBackButton;// 顶部返回按钮
	private TextView tv_introduce;
	private ImageView iv_img;// 证件照
	private ImageView idCard_delete;// 删除身份证号码按钮
	private ImageView realName_delete; // 删除真实姓名的按钮
	private Button btn_capture; // 拍照按钮
	private Button btnNext_submitApply; // 提交
	private Button btn_example; // 展示示例图片按钮
	private Button btn_other;
	/**
	 * Built anew on each press of the example button, so it is null until that button has been
	 * pressed once.
	 */
	PopupWindow pop;

	EditText et_idCard;
	EditText et_realName;

	/**
	 * idcard and realname start as the intent values and are replaced by the trimmed field text on
	 * each submit before being uploaded.
	 */
	String idcard;
	String realname;
	private String userId;
	/**
	 * Sent under the key "cloudToken" in the image fetch, the ID check and the upload.
	 */
	String cloudOauthToken;
	/**
	 * Path from the latest photo result; commitInfoAgain only logs it and uploads the bitmap bytes
	 * instead.
	 */
	private String url;
	private String imgUrl;
	/**
	 * Photo to upload, filled either from the server image or from the picker; while null,
	 * commitInfoAgain refuses to submit.
	 */
	private Bitmap idCardBit;
	/**
	 * Created lazily in userAuth and dismissed in doAfterUserAuth when the upload answer arrives.
	 */
	private ProgressDialog mProgressDialog;
	LinearLayout ll_applyInfo;
	/**
	 * Example-image layout, inflated once in onCreate and reused as the content of every
	 * PopupWindow.
	 */
	View view;

	/**
	 * Reaches the activity through weakInstance and drops any message that arrives after the
	 * activity is gone or finishing.
	 */
	static class UIHandler extends ActivityHandler {
		static final int TYPE_USER_AUTH = 0;
		static final int TYPE_GET_CERTIFICATION_IMAGE_INFO = 1;
		static final int TYPE_CHECK_ID_CARD_CERTIFICATION = 2;

		UIHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final AuthApplyInfoFailActivity theActivity = (AuthApplyInfoFailActivity) this.weakInstance.get();
			if (theActivity != null && !theActivity.isFinishing()) {
				switch (msg.what) {
				case TYPE_USER_AUTH:
					theActivity.doAfterUserAuth(msg);
					break;
				case TYPE_GET_CERTIFICATION_IMAGE_INFO:
					theActivity.doAfterGetCertificationImage(msg);
					break;
				case TYPE_CHECK_ID_CARD_CERTIFICATION:
					theActivity.doAfterCheckIdCardCertification(msg);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * PNG is lossless, so the quality argument of 0 has no effect and the byte count depends only
	 * on the pixels.
	 */
	private byte[] BitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		Logger.logError("baos.toByteArray()=" + baos.toByteArray().length);
		return baos.toByteArray();
	}

	/**
	 * Shrinks both sides by the square root of the size ratio so the area, and roughly the encoded
	 * size, falls to the limit. Example: 7372 KB over 1843.2 KB gives a ratio of about 4 and a
	 * side factor of 2, so 2000x1500 becomes 1000x750. Images at or under the limit come back
	 * unchanged.
	 */
	private Bitmap ImageCompressL(Bitmap bitmap) {
		byte[] data = BitmapToBytes(bitmap);
		// data.length / 1024 is integer division, so the fraction of a kilobyte is dropped before
		// widening to double.
		double sizeKb = data.length / 1024;
		double limitKb = 1843.2; // size limit in KB
		if (sizeKb > limitKb) {
			double scale = sizeKb / limitKb;
			double sideScale = Math.sqrt(scale);
			bitmap = zoomImage(bitmap, bitmap.getWidth() / sideScale, bitmap.getHeight() / sideScale);
		}

		return bitmap;
	}

	/**
	 * Builds a scaled copy through a Matrix with filtering on. The target sizes are only used as
	 * ratios to the current size, e.g. 1000 over 2000 gives a scale of 0.5.
	 */
	public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}

	/**
	 * Passes uiHandler so the reply comes back as TYPE_CHECK_ID_CARD_CERTIFICATION.
	 */
	final void isIdCardCertification(Context context, String sessionId, String idCard, String realName) {
		startCheckIdCardCertification(context, sessionId, idCard, realName, uiHandler);
	}

	/**
	 * Second step of submit, reached only after the ID check replied "200". idCardBit is replaced
	 * by its compressed form, so a later resubmit starts from the smaller bitmap. The submit
	 * button stays disabled until doAfterUserAuth handles the answer.
	 */
	private void commitInfoAgain() {
		String url3 = url;
		if (idCardBit == null) {
			toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_input_photo", "string", getPackageName())));
			return;
		} else {
			idCardBit = ImageCompressL(idCardBit);
			byte[] data = BitmapToBytes(idCardBit);

			Logger.logVerbose("url=" + url3);

			btnNext_submitApply.setEnabled(false);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", realname);
			map.put("idcard", idcard);
			map.put("userid", userId);
			map.put("mobile", mobile);
			map.put("cloudToken", cloudOauthToken);
			HashMap<String, byte[]> picMap = new HashMap<String, byte[]>();
			picMap.put("file", data);
			userAuth(map, picMap);
		}
	}

	/**
	 * A missing "code" becomes an empty string, which is not "200" and so falls to the dialog
	 * showing the server's msg. An empty response or any parse or runtime error shows the network
	 * tip instead.
	 */
	final void doAfterCheckIdCardCertification(Message msg) {
		try {
			if (msg.obj != null) {
				String returnString = (String) msg.obj;
				JSONObject jsonObject;
				try {
					jsonObject = JSONObject.parseObject(returnString);
					String code = "";
					if (jsonObject.containsKey("code")) {
						code = jsonObject.getString("code");
					}
					if (code.trim().equals("200")) {
						commitInfoAgain();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						Logger.logError("builder=" + builder);
						builder.setMessage(jsonObject.getString("msg"));

						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.create().show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
				}
			} else {
				toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
		}
	}

	/**
	 * 解析从服务器得到的图片字节流数据
	 */
	private BitmapDrawable getDrawableFromInfo(String info) {
		// Returns null for a null string or for Base64 or stream errors. Otherwise it wraps the
		// decoded bytes in a BitmapDrawable.
		if (info != null) {
			byte[] bitData = null;
			try {
				bitData = Base64.decode(info, Base64.DEFAULT);
			} catch (Exception e) {
				bitData = null;
			}
			if (bitData != null) {
				ByteArrayInputStream fin = new ByteArrayInputStream(bitData);
				try {
					return new BitmapDrawable(fin);
				} catch (Exception e) {
					return null;
				}

			}
		}
		return null;
	}

	/**
	 * Expects a "200" code and a "data" value holding an "img" Base64 string. Reading "data" with
	 * getString and parsing it again accepts it as either a nested object or a JSON string. On
	 * success the decoded image becomes idCardBit, so the user can resubmit without taking a new
	 * photo.
	 */
	final void doAfterGetCertificationImage(Message msg) {
		try {
			if (msg.obj != null) {
				String returnString = (String) msg.obj;
				Logger.logVerbose("获取图片结果为:" + returnString);
				JSONObject jsonObject = JSONObject.parseObject(returnString);
				// parseObject returns null for empty input, which is handled here apart from the
				// code check.
				if (jsonObject == null) {
					toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
				} else if (jsonObject.containsKey("code") && jsonObject.getString("code").trim().equals("200")) {
					if (jsonObject.containsKey("data")) {
						JSONObject object = JSONObject.parseObject(jsonObject.getString("data"));
						if (object.containsKey("img")) {
							BitmapDrawable drawableFromInfo = getDrawableFromInfo(object.getString("img"));
							idCardBit = drawableFromInfo.getBitmap();
							Logger.logVerbose("drawable:" + drawableFromInfo);
							if (drawableFromInfo != null) {
								tv_introduce.setVisibility(View.GONE);
								iv_img.setVisibility(View.VISIBLE);
								// 放进imageview
								iv_img.setImageDrawable(drawableFromInfo);
							}
						}
					}
				} else {
					// Any non-"200" code shows the server's msg as a toast.
					toast.showToast(AuthApplyInfoFailActivity.this, jsonObject.getString("msg"));
				}
			} else {
				toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
			}
		} catch (Exception e) {
			// Every exception in this handler, including a cast or parse failure, ends in the same
			// network tip.
			toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
		}
	}

	/**
	 * The dialog is dismissed and the button re-enabled before the response is read, so the user
	 * can retry after any handled reply.
	 */
	final void doAfterUserAuth(Message msg) {
		try {
			mProgressDialog.dismiss();
			btnNext_submitApply.setEnabled(true);
			if (msg.obj != null) {
				String jsonStr = (String) msg.obj;
				// Keeps only the text from the first "{" to the last "}", dropping anything the
				// server wraps around the JSON. With no brace, substring throws and the catch
				// below only prints the trace.
				final String returnString = jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1);
				Logger.logError("returnString=" + returnString);
				JSONObject jsonObject = JSONObject.parseObject(returnString);
				Logger.logError("jsonObject=" + jsonObject);
				String code = "";
				if (jsonObject.containsKey("code")) {
					code = jsonObject.getString("code");
				}
				if (code.trim().equals("200")) {
					// The callback gets only code and msg, not the rest of the server response.
					JSONObject backObject = new JSONObject();
					if (jsonObject.containsKey("msg")) {
						backObject.put("msg", jsonObject.getString("msg"));
					}
					backObject.put("code", jsonObject.getString("code"));
					Logger.logError("证件照审核失败后封装的Json数据为:" + backObject.toJSONString());
					// 重要接口:证件照审核结果返回接口
					// 如果调用本SDK的app处理了证件照的返回数据,则请求结果会走此接口
					ShowPhotoCertification.showCertificationCallBack.onFinished(backObject.toJSONString());
					AuthApplyInfoFailActivity.this.finish();
				} else {
					if (jsonObject.containsKey("msg")) {
						toast.showToast(AuthApplyInfoFailActivity.this, jsonObject.getString("msg"));
					}
				}
			} else {
				toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_network_tip", "string", getPackageName())));
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Created once per activity instance and shared by all three background requests.
	 */
	UIHandler uiHandler = new UIHandler(this);

	/**
	 * Runs on a new plain thread. obtainMessage ties the message to uiHandler, so sendToTarget
	 * delivers it to the TYPE_GET_CERTIFICATION_IMAGE_INFO branch. The session token is sent under
	 * the key "cloudToken".
	 */
	private void getCertificationImage(final Context context, final String sessionId, final String userid) {
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", userid);
				map.put("cloudToken", sessionId);
				String responseContent = ServerRequests.validateRealImage(context, map);
				Message msg = uiHandler.obtainMessage();
				msg.what = UIHandler.TYPE_GET_CERTIFICATION_IMAGE_INFO;
				msg.obj = responseContent;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * Same pattern as the image fetch, but it posts to the handler it is given, and the message
	 * type fixes which doAfter method runs.
	 */
	private void startCheckIdCardCertification(final Context context, final String cloudToken, final String idCard, final String realName,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("idcard", idCard);
				map.put("name", realName);
				map.put("cloudToken", cloudToken);
				String responseContent = ServerRequests.checkIdCard(context, map);
				Message msg = handler.obtainMessage();
				msg.what = UIHandler.TYPE_CHECK_ID_CARD_CERTIFICATION;
				msg.obj = responseContent;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * Static, so the runnable captures only the given context, maps and handler. The Thread object
	 * is never started; the pool calls its run method. When threadPool is null or shut down, no
	 * request is made and no TYPE_USER_AUTH message arrives.
	 */
	private static void startUserAuth(final Context context, final HashMap<String, String> map, final HashMap<String, byte[]> picMap,
			final Handler handler, ExecutorService threadPool) {
		Thread networkRun = new Thread(new Runnable() {
			public final void run() {
				String responseContent = ServerRequests.submitRealNameInfo(context, map, picMap);
				Message msg = new Message();
				msg.what = UIHandler.TYPE_USER_AUTH;
				msg.obj = responseContent;
				handler.sendMessage(msg);
			}
		});
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.execute(networkRun);
		}
	}

	/**
	 * The first dismiss fails while the dialog is still null and the empty catch ignores it. Later
	 * calls reuse the same dialog.
	 */
	private void userAuth(HashMap<String, String> map, HashMap<String, byte[]> picMap) {
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(AuthApplyInfoFailActivity.this);
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("正在查询账号信息, 请稍等...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
		AuthApplyInfoFailActivity.startUserAuth(mContext, map, picMap, uiHandler, threadPool);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and ids are resolved by name through getIdentifier, which returns 0 when a name
		// is missing from the host package.
		setContentView(getResources().getIdentifier("activity_fail_auth_applyinfo", "layout", getPackageName()));
		view = LayoutInflater.from(this).inflate(getResources().getIdentifier("pop_example_img", "layout", getPackageName()), null);
		popBackButton = (ImageView) findViewById(getResources().getIdentifier("btn_view_back", "id", getPackageName()));

		if (getIntent() != null) {
			idcard = getIntent().getStringExtra("idcard");
			realname = getIntent().getStringExtra("name");
			userId = getIntent().getStringExtra("userId");
			cloudOauthToken = getIntent().getStringExtra("cloudOauthToken");
			mobile = getIntent().getStringExtra("mobile");
			Logger.logVerbose("" + "mobile=" + mobile);
		}
		// The intent extras must already be read here, because the request captures the current
		// token and user id.
		getCertificationImage(this, cloudOauthToken, userId);
		findViews();
		setViews();
	}

	/**
	 * Wires every listener. It must run after findViews, since it uses the fields that findViews
	 * fills.
	 */
	private void setViews() {
		et_idCard.setText(idcard);
		et_realName.setText(realname);

		// Tapping anywhere on the example content closes the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		idCard_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_idCard.setText("");
			}
		});

		realName_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_realName.setText("");
			}
		});

		// Shows the example image as a full-screen popup anchored to the form's root layout.
		btn_example.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop = new PopupWindow(view, // popupwindow布局
						LayoutParams.MATCH_PARENT, // 指定宽度
						LayoutParams.MATCH_PARENT);// 指定高度
				pop.setOutsideTouchable(true);
				pop.setFocusable(true);
				pop.showAtLocation(ll_applyInfo, Gravity.LEFT, 0, 0);
			}
		});

		/** 示例popwindow返回按钮 */
		popBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// ChoosePhotoActivity answers with result code 300 or 400, which onActivityResult handles.
		btn_capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AuthApplyInfoFailActivity.this, ChoosePhotoActivity.class);
				startActivityForResult(intent, FAIL_REQUEST_CODE);
			}
		});

		// Checks run in a fixed order, and the first failure shows a toast and stops. A passing
		// form only starts the ID-card check; the upload waits for its "200" reply.
		btnNext_submitApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et_realName.getText() == null || et_realName.getText().toString().equals("")) {
					toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_input_name", "string", getPackageName())));
					return;
				} else if (!ChineseUtils.isChineseText(et_realName.getText().toString())) {
					toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_input_name", "string", getPackageName())));
					return;
				} else if (et_realName.getText().toString().trim().length() < 2) {
					toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_input_name", "string", getPackageName())));
					return;
				}

				if (et_idCard.getText() == null || et_idCard.getText().toString().equals("")) {
					toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_input_idnumber", "string", getPackageName())));
					return;
				}
				// The length is checked after trimming, so surrounding spaces do not count toward
				// the 15 or 18 characters.
				if (et_idCard.getText().toString().trim().length() != 18 && et_idCard.getText().toString().trim().length() != 15) {
					toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_input_idnumber", "string", getPackageName())));
					return;
				}

				realname = et_realName.getEditableText().toString().trim();
				idcard = et_idCard.getEditableText().toString().trim();
				// A 15-character number only has to pass isValidText; the checksum check below
				// applies only to 18 characters.
				if (idcard.trim().length() == 15) {
					if (!ChineseUtils.isValidText(idcard)) {
						toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_input_idnumber", "string", getPackageName())));
						return;
					}
				}

				if (idcard.trim().length() == 18) {
					// A trailing lowercase x is uppercased before validation, e.g.
					// "11010519491231002x" becomes "11010519491231002X". It is written back into
					// the field as well.
					if (idcard != null && idcard.substring(idcard.length() - 1, idcard.length()).equals("x")) {
						idcard = idcard.substring(0, idcard.length() - 1) + "X";
						et_idCard.setText(idcard);
					}

					if (!IdCardUtil.isValid(idcard)) {
						toast.showToast(AuthApplyInfoFailActivity.this, getString(getResources().getIdentifier("sdk_input_idnumber", "string", getPackageName())));
						return;
					}
				}
				Logger.logVerbose("idCard = " + idcard + "   realname=" + realname);
				isIdCardCertification(AuthApplyInfoFailActivity.this, cloudOauthToken, idcard, realname);
			}
		});

		// Finishing here does not call the certification callback.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthApplyInfoFailActivity.this.finish();
			}
		});
	}

	/**
	 * A missing name gives an id of 0, and findViewById then returns null for that field.
	 */
	private void findViews() {
		btnNext_submitApply = (Button) findViewById(getResources().getIdentifier("btnNext_submitApply", "id", getPackageName()));

		tv_introduce = (TextView) findViewById(getResources().getIdentifier("tv_introduce", "id", getPackageName()));
		iv_img = (ImageView) findViewById(getResources().getIdentifier("iv_img", "id", getPackageName()));

		et_idCard = (EditText) findViewById(getResources().getIdentifier("et_idCard", "id", getPackageName()));
		btn_capture = (Button) findViewById(getResources().getIdentifier("btn_capture", "id", getPackageName()));
		btn_example = (Button) findViewById(getResources().getIdentifier("btn_example", "id", getPackageName()));

		et_realName = (EditText) findViewById(getResources().getIdentifier("et_realName", "id", getPackageName()));

		mBackButton = (ImageView) findViewById(getResources().getIdentifier("btn_view_back", "id", getPackageName()));

		idCard_delete = (ImageView) findViewById(getResources().getIdentifier("idCard_delete", "id", getPackageName()));
		realName_delete = (ImageView) findViewById(getResources().getIdentifier("realName_delete", "id", getPackageName()));

		ll_applyInfo = (LinearLayout) findViewById(getResources().getIdentifier("ll_applyInfo", "id", getPackageName()));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart by resultCode, not by FAIL_REQUEST_CODE.
		if (resultCode == RESULT_CODE_PICK_PHOTO) {
			// gallery pick. inSampleSize 4 decodes at a quarter of each side, e.g. 4000x3000
			// becomes 1000x750. The stream is closed in finally whether decoding succeeds or not.
			Uri uri = null;
			if (data != null) {
				uri = data.getExtras().getParcelable("mUri");
				url = data.getStringExtra("url");
				Logger.logVerbose("url=" + url);
				try {
					tv_introduce.setVisibility(View.GONE);
					iv_img.setVisibility(View.VISIBLE);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = 4;
					InputStream in = getContentResolver().openInputStream(uri);
					Bitmap returnBitmap;
					try {
						returnBitmap = BitmapFactory.decodeStream(in, null, opts);
					} finally {
						try {
							in.close();
						} catch (Exception e) {
						}
					}
					iv_img.setImageBitmap(returnBitmap);
					idCardBit = returnBitmap;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == RESULT_CODE_TAKE_PHOTO) {
			// camera shot. inSampleSize 2 halves each side, e.g. 4000x3000 becomes 2000x1500. The
			// image is decoded straight from the file path.
			url = data.getExtras().getString("url");
			tv_introduce.setVisibility(View.GONE);
			iv_img.setVisibility(View.VISIBLE);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 2;
			Bitmap returnBitmap = BitmapFactory.decodeFile(url, opts);
			iv_img.setImageBitmap(returnBitmap);
			idCardBit = returnBitmap;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Pending results are discarded so none reach the activity after destruction. The worker
		// threads still finish their requests.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
