/*
 * Runs the first step of a face check: it shows the user's name and a looping scan-line animation,
 * asks for camera permission, and then calls UniTrust.faceAuth on a worker thread. The user
 * details arrive as Intent extras in onCreate and are kept in fields, so the main-thread mHandler
 * can forward them to FaceResultActivity, together with the faceAuth result as facePhoto, before
 * this screen finishes. The flow is onCreate, then faceAuth(View) requesting the permission, then
 * the granted callback starting testFaceDao, then a message with what 1 opening the result screen.
 * saveFileToSD, toDBC and txt2String are standalone file and text helpers.
 */
package com.belvalin.passport.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderel.um.dao.UniTrust;
import com.belvalin.passport.sdk.utils.CpuInfo;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.ToastUtil;
import com.belvalin.passport.sdk.utils.permission.PermissionDenied;
import com.belvalin.passport.sdk.utils.permission.PermissionGranted;
import com.belvalin.passport.sdk.utils.permission.PermissionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class FaceMainActivity extends BaseActivity {
	private ImageView mBackButton;
	private ImageView image_face_sacnline;
	private RelativeLayout relativeLayout_help;
	private TextView textView_face;
	private final int REQUEST_CODE_FACE = 400;
	private static final int RQF_FACE_AUTH = 1;
	/**
	 * Copied from the launching Intent's extras in onCreate; an absent extra stays null and is
	 * passed on as null to FaceResultActivity.
	 */
	String realname, idcard, mobile, cloudOauthToken,username,userId,requestToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("activity_user_auth_method_face", "layout", getPackageName()));

		// Extras must be read before setViews, which puts realname into the prompt text.
		if (getIntent() != null) {
			realname = getIntent().getStringExtra("realname");
			idcard = getIntent().getStringExtra("idcard");
			username = getIntent().getStringExtra("username");
			mobile = getIntent().getStringExtra("mobile");
			cloudOauthToken = getIntent().getStringExtra("cloudToken");
			userId = getIntent().getStringExtra("userId");
			requestToken = getIntent().getStringExtra("requestToken");
		}
		/*---------界面初始化-------*/
		findViews();
		// setViews dereferences the view fields that findViews fills, so findViews has to run
		// first.
		setViews(); 
		startAnimation(image_face_sacnline);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void findViews() {
		mBackButton = (ImageView) findViewById(getResources().getIdentifier("btn_view_back", "id", getPackageName()));
		image_face_sacnline = (ImageView) findViewById(getResources().getIdentifier("image_face_sacnline", "id", getPackageName()));
		textView_face = (TextView) findViewById(getResources().getIdentifier("textView_face", "id", getPackageName()));
		relativeLayout_help = (RelativeLayout) findViewById(getResources().getIdentifier("relativeLayout_help", "id", getPackageName()));
	}
	
	private void setViews(){
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		relativeLayout_help.setVisibility(View.GONE);
		textView_face.setText("请确保是" + realname + "本人操作");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the system's permission result to PermissionHelper; the annotated methods below
		// are the callbacks tied to RQF_FACE_AUTH.
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	@PermissionDenied(requestCode = RQF_FACE_AUTH)
	public void cameraPermissionDenied() {
		toast.showToast(this, "请在手机“设置”-“权限管理”-“相机”选项中，允许" + getApplicationName() + "访问您的相机");
	}

	@PermissionGranted(requestCode = RQF_FACE_AUTH)
	public void cameraPermissionGranted() {
		toast.showToast(FaceMainActivity.this, "人脸识别开启中");
		// testFaceDao works on its own thread, so this returns at once and the result arrives
		// later through mHandler.
		testFaceDao("");
	}
	
	/**
	 * 人脸认证：先申请相机权限
	 */
	public void faceAuth(View view) {
		// Only logs the CPU ABI and the app label, then starts the permission request; face
		// recognition itself begins only from cameraPermissionGranted.
		Logger.logError("cpu类型:" + CpuInfo.getCpuAbi());
		Logger.logError("应用名称为:" + getApplicationName());
		PermissionHelper.requestCameraPermissions(this);
	}
	
	/**
	 * Reads the app's label from PackageManager so the permission-denied toast can name the app.
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}
	
	public void help(View v) {
		relativeLayout_help.setVisibility(View.VISIBLE);
	}

	public void hideHelp(View v) {
		relativeLayout_help.setVisibility(View.GONE);
	}
		
	@Override
	public void leftClick(View v) {
		finish();
	}
	
	/**
	 * Written by the testFaceDao worker thread with the faceAuth result, which is then sent to
	 * mHandler in the same message.
	 */
	String mStrVal = "";
	
	/**
	 * fileName is the file name and must not be blank. content is the text that gets written.
	 * Returns true only when the write and close both succeed.
	 */
	public static boolean saveFileToSD(Context mContext, String content, String fileName) {
		boolean flag = false;
		// Blank names are rejected: for example "  " trims to empty, which shows a toast and
		// returns false without touching storage.
		if (fileName.trim().equals("")) {
			ToastUtil.getInstance().showToast(mContext, "请输入文件名");
		} else {
			File fOS = null;
			FileOutputStream fos = null;// 直接输出文件；该类主要用于写入原始字节的流。
			// When external storage is not mounted, the file goes under the app's internal files
			// directory instead.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				ToastUtil.getInstance().showToast(mContext, "SD卡不存在或不可用,保存至手机目录。");
				File filesDir = mContext.getFilesDir();
				fOS = new File(filesDir, fileName);
			} else {
				// With external storage mounted, the file goes to its root, and FileOutputStream
				// replaces any existing file of the same name.
				fOS = new File(Environment.getExternalStorageDirectory(), fileName);// 将content的内容保存到sd卡上
			}
			Logger.logTagError("test", "filePath="+fOS.getAbsolutePath());
			try {
				fos = new FileOutputStream(fOS);
				fos.write(content.getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				// A failed write, flush or close closes the stream on a best-effort basis and
				// returns false, so the success toast below is reached only when all three
				// succeed.
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ignored) {
					}
				}
				ToastUtil.getInstance().showToast(mContext, "保存文件失败，请重试！");
				return false;
			}
			flag = true;
			ToastUtil.getInstance().showToast(mContext, "保存成功！");
		}
		return flag;
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * UI thread and can start the next activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			switch (msg.what) {
			// what 1 comes from testFaceDao; the faceAuth result string becomes the facePhoto
			// extra, the user fields pass through unchanged, and this screen then finishes so that
			// Back does not return to it.
			case 1:
				Intent intent = new Intent();
			       intent.setClass(FaceMainActivity.this, FaceResultActivity.class);
			       intent.putExtra("facePhoto", str);
			       intent.putExtra("realname",realname);
			       intent.putExtra("idcard", idcard);
			       intent.putExtra("username",username);
			       intent.putExtra("mobile", mobile);
			       intent.putExtra("userId", userId);
			       intent.putExtra("cloudToken", cloudOauthToken);
			       intent.putExtra("requestToken", requestToken);
			       FaceMainActivity.this.startActivity(intent);
			       FaceMainActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void startAnimation(View view){
		// true makes the set's children share the set's interpolator.
		AnimationSet  as = new AnimationSet(true);
	    // Moves the view down by 12 times its own height on the Y axis, with X unchanged, over
	    // 1500 ms, jumping back to the start on each of the 10000 repeats.
	    TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
	    		Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,12);
	    ta.setDuration(1500);
	    ta.setRepeatCount(10000);
	    ta.setRepeatMode(Animation.RESTART);
	    as.addAnimation(ta);
	    view.startAnimation(as);
	}

	private void testFaceDao(final String str) {
		// dao.faceAuth runs on a plain thread and its result is handed to mHandler, which alone
		// starts the next activity.
		new Thread() {
			@Override
			public void run() {
				Logger.logVerbose("testFaceDao()");
				// UniTrust gets this activity as its context; parameters is the single pair
				// providerName=JunYu, built by String.format.
				UniTrust dao = new UniTrust(FaceMainActivity.this);
				String parameters = String.format("%s=%s", "providerName", "JunYu");
			    dao.setStrSelfPhoto(str);
			    mStrVal = dao.faceAuth(parameters);
			    Logger.logVerbose(mStrVal);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mStrVal;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Converts full-width characters to half-width ASCII: the ideographic space 12288 (U+3000)
	 * becomes 32, and 65281 to 65374 shift down by 65248, so 'Ａ' (65313) becomes 'A' (65); all
	 * other chars are kept.
	 */
	private String toDBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	 /**
	  * Reads the file line by line and puts a newline before every line, so a file with lines "a"
	  * and "b" yields "\na\nb" and an empty file yields "". On an error it returns the lines read
	  * so far.
	  */
	 public String txt2String(File file){
         String result = "";
         BufferedReader br = null;
         try{
                 br = new BufferedReader(new FileReader(file));//构造一个BufferedReader类来读取文件
                 String s = null;
                 while((s = br.readLine())!=null){//使用readLine方法，一次读一行
                         result = result + "\n" +s;
                 }
                 br.close();   
         }catch(Exception e){
                 e.printStackTrace();
                 if (br != null) {
                         try {
                                 br.close();
                         } catch (Exception ignored) {
                         }
                 }
         }
         return result;
 }

}
