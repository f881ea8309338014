/*
 * Runs the self-photo capture step. It hosts a camera activity inside this activity's FrameLayout
 * and overlays a guide rectangle sized from the screen. After each capture, AfterTakePicture runs
 * the native self-photo check. A failed check restarts the preview, unless the failure count has
 * reached its limit. A passed check sends the frame's JPEG bytes to the native library and opens
 * AuthActivity with the style extras. A non-empty "isPhoto" extra skips the camera: the Base64
 * photo goes straight to the native library. initPhoto is shared by the camera button and the
 * check result, and decides whether a press captures a picture or returns to preview.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.x.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.DrawImageView;
import com.dalvavex.szt.util.GrayBmpUtil;
import com.dalvavex.szt.util.InvokeSoLib;
import com.garlator.dyrz.utils.MResource;

@SuppressLint({"ResourceAsColor","NewApi"})
public class PictureActivity extends ActivityGroup implements AfterPictureInterfaceCallBack {

	// Both startActivity and getActivity on the LocalActivityManager use this id, so they must
	// match for the hosted camera instance to be found again.
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";

	/** 识别指南* */
	public static int DST_CENTER_RECT_WIDTH; // 目标矩形的宽
	// Set in onCreate: the height is half the screen height but at least 320dp, and the width is
	// 3/4 of the height. For example, a 1280 px screen at density 3 gives 640 px, which is raised
	// to 960, so the width becomes 720.
	public static int DST_CENTER_RECT_HEIGHT; // 目标矩形的高
	public static final String JPEGBUF_KEY = "jpgBuf";

	/** 自定义提示界面* */
	private boolean initPhoto = true;	//TRUE：即拍照模式，FALSE：即预览模式
	// The guide overlay added to the WindowManager. It is set back to null once removed, so the
	// click handler and onDestroy never remove it twice.
	private LinearLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager = null;
	private ImageView mFloatView = null;
	/**自定义样式参数**/
	private int stylePosition = 0;
	private int styleColor = 0;
	private int styleVoice = 1;
	// Counts consecutive failed checks and is reset on success. When it reaches iTotalCheckCount
	// (20000, within short range), the frame is accepted anyway.
	private short iCheckPhotoCount = 0;
	private short iTotalCheckCount = 20000;

	/** 中间控件 **/
	private Button mCameraBtn;
	private Button mNextBtn;
	private CameraViewActivity mCameraView;
	private DrawImageView mGreenSurface;

	/* 依据检测结果设置“下一步”按钮是否可用 */
	private void _IsNextOperationAbled(boolean isAbled) {
		if (mCameraView != null) {

			// Success path: the screen switches to preview mode and _OnNextBtnClick is called at
			// once. If a frame is present, that call leaves this screen without waiting for the
			// user.
			if (isAbled) {
				iCheckPhotoCount = 0;
				// 隐藏人脸框
				mGreenSurface.setVisibility(View.INVISIBLE);
				mNextBtn.setAlpha(1.f);
				mNextBtn.setClickable(true);
				initPhoto = false;
				
				_OnNextBtnClick();
			} else {
				// Clearing the stored frame means that a Next press before a new capture finds no
				// frame and shows the picture_none toast.
				mCameraView.startPreview();
				mCameraView.setmCurFrame(null);
				// 显示人脸框
				mGreenSurface.setVisibility(View.VISIBLE);
				mNextBtn.setAlpha(0.5f);
				mNextBtn.setClickable(false);
				initPhoto = true;
			}

			// Re-enables the camera button that _OnCameraBtnClick disabled, on both paths.
			mCameraBtn.setClickable(true);
		}
	}

	/** 照片检测函数 **/
	private boolean _CheckSelfPhoto() {
		boolean isOK = false;
		// If the native library instance is null, this returns false with no toast, and
		// AfterTakePicture counts that as a failed check.
		if (InvokeSoLib.getInstance() != null) {
			GrayBmpUtil bmpUtil = new GrayBmpUtil();
			bmpUtil.PutImg(mCameraView.getCurFrame());

			// The current frame is converted to a gray buffer before the native check, which takes
			// the gray bytes plus their width and height.
			int iCpResult = InvokeSoLib.getInstance().checkSelfPhotoGrayBuffer(
					bmpUtil.getGrayImg(), bmpUtil.getGrayWidth(),
					bmpUtil.getGrayHeight());
			Log.i("CameraPreview", "========"+iCpResult);
			// Result codes: 0 passes; 1 to 5 fail with a specific toast; any other positive value
			// fails silently; a negative value shows the generic error toast.
			if (iCpResult >= 0) {
				if (iCpResult == 0)
					isOK = true;
				else {	// 显示相应的错误提示
					if (iCpResult == 1)
						Toast.makeText(
								this,
								getResources().getString(
										MResource.getIdByName(this, "string","picture_face_size")),
								Toast.LENGTH_SHORT).show();
					else if (iCpResult == 2)
						Toast.makeText(
								this,
								getResources().getString(
										MResource.getIdByName(this, "string","picture_face_pose")),
								Toast.LENGTH_SHORT).show();
					else if (iCpResult == 3)
						Toast.makeText(
								this,
								getResources().getString(
										MResource.getIdByName(this, "string","picture_face_position")),
								Toast.LENGTH_SHORT).show();
					else if (iCpResult == 4)
						Toast.makeText(
								this,
								getResources().getString(
										MResource.getIdByName(this, "string","picture_face_more")),
								Toast.LENGTH_SHORT).show();
					else if (iCpResult == 5)
						Toast.makeText(
								this,
								getResources().getString(
										MResource.getIdByName(this, "string","picture_face_none")),
								Toast.LENGTH_SHORT).show();
					isOK = false;
				}
			} else {
				Toast.makeText(this,
						getResources().getString(MResource.getIdByName(this, "string","picture_error")),
						Toast.LENGTH_SHORT).show();
			}
		}
		return isOK;
	}

	/** 创建拍摄对象，并改变人脸框的位置 **/
	private boolean _CreateCameraView() {
		// Each false return makes onResume call App.ExitApp.
		LocalActivityManager activityManager = getLocalActivityManager();
		if (activityManager == null)
			return false;

		Intent intent = new Intent(this, CameraViewActivity.class);
		// These flags let repeated onResume calls bring the existing camera activity to the front
		// rather than stack a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		activityManager.startActivity(CAMERAACTIVITYNAME, intent);
		FrameLayout bodyContainer = (FrameLayout) findViewById(MResource.getIdByName(this, "id","CameraActivity_TakeInfo"));
		if (bodyContainer == null)
			return false;

		// The container is cleared first so it holds a single copy of the camera's decor view
		// across repeated onResume calls.
		bodyContainer.removeAllViews();

		mCameraView = (CameraViewActivity) activityManager
				.getActivity(CAMERAACTIVITYNAME);
		if (mCameraView == null)
			return false;
		// Drops any frame kept from before this resume so it cannot be checked or sent.
		mCameraView.setmCurFrame(null);
		// The callback is registered only when none is set, so an existing callback is kept.
		if (mCameraView.getAfterPictureCallback() == null) {
			mCameraView.setAfterPictureCallback(this);
		}
		mGreenSurface = (DrawImageView) mCameraView
				.findViewById(MResource.getIdByName(this, "id","GreenSurface"));
		
		// 获取目标矩形
		Rect centerRect = _createCenterScreenRect(DST_CENTER_RECT_WIDTH,
				DST_CENTER_RECT_HEIGHT, null);

		// The rectangle passed here is centred on the screen, because the base view given is null.
		// If GreenSurface is missing, the view is still attached but has no guide.
		if (mGreenSurface != null) {
			mGreenSurface.setCenterRect(centerRect);
			LayoutParams layoutParams = mGreenSurface.getLayoutParams();

			// The cast needs GreenSurface's parent to be a FrameLayout; any other parent throws
			// ClassCastException.
			FrameLayout.LayoutParams paramsFinal = (FrameLayout.LayoutParams) layoutParams;
			paramsFinal.setMargins(0, 0, 0, 0);
			mGreenSurface.setLayoutParams(paramsFinal);
			mGreenSurface.setScaleType(ScaleType.CENTER_INSIDE); 
			mGreenSurface.setVisibility(View.VISIBLE);
		}

		bodyContainer.addView(mCameraView.getWindow().getDecorView());
		return true;
	}

	/**
	 * 拍照
	 */
	private boolean _OnCameraBtnClick() {
		boolean isOK = false;
		if (mCameraView != null && mCameraBtn != null) {
			// The button stays disabled until _IsNextOperationAbled turns it back on, which blocks
			// a second capture while one is pending.
			mCameraBtn.setClickable(false);
			if (!initPhoto) {
				// 预览
				Log.i("CameraPreview", "预览");
				_IsNextOperationAbled(false);
			} else {
				// 拍照
				mCameraView.takeRectPicture();
				Log.i("CameraPreview", "拍照");
			}

			isOK = true;
		}
		return isOK;
	}

	/**设置用户的照片**/
	private void setSelfPhoto(String photo) {
		// The Base64 string is decoded to bytes for the native library. The code then moves on
		// without any camera step.
		if (InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(
					Base64ImgUtil.GenerateImageByte(photo));
		}
		showNextActivity();
	}
	
	/**
	 * 预览界面——下一步
	 */
	private boolean _OnNextBtnClick() {
		// If there is no camera view, nothing is sent and the method still returns true.
		if (mCameraView != null) {
			Bitmap capturedBitmap = mCameraView.getCurFrame();
			if (capturedBitmap != null) {

				// 获取照片JPEG格式的BUFFER 发送给算法库
				if (InvokeSoLib.getInstance() != null) {
					InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(
							BmpUtil.Bitmap2Bytes(capturedBitmap));
				}
				
				// 显示下一个界面
				showNextActivity();

			} else {
				Toast.makeText(this,
						getResources().getString(MResource.getIdByName(this, "string","picture_none")),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			
		}
		return true;
	}

	/** 根据一定的宽 高生成矩形框 **/
	private Rect _createCenterScreenRect(int width, int height, View baseView) {
		Log.i("CameraPreview", "目标矩形宽高 w：" + width + " h:" + height);

		int iStartX, iStartY, iEndX, iEndY;

		// With no usable base view, the rectangle is centred on the screen. For example, on a
		// 1080x1920 screen with a 720x960 box, the start is (540-360, 960-480) = (180, 480) and
		// the end is (900, 1440). With a base view, its left and top offsets move the centre.
		if (baseView == null || baseView.getHeight() <= 0
				|| baseView.getWidth() <= 0) {
			// 默认以屏幕中心显示一个矩形框
			iStartX = DisplayUtil.getScreenMetrics(this).x / 2 - width / 2;
			iStartY = DisplayUtil.getScreenMetrics(this).y / 2 - height / 2;
		} else {
			// 以指定的View的屏幕中心显示一个矩形框
			int iCenterX = baseView.getWidth() / 2 + baseView.getLeft();
			int iCenterY = baseView.getHeight() / 2 + baseView.getTop();

			iStartX = iCenterX - width / 2;
			iStartY = iCenterY - height / 2;
		}

		iEndX = iStartX + width;
		iEndY = iStartY + height;

		Log.i("CameraPreview", "目标矩形：" + iStartX + ":" + iStartY + ":" + iEndX
				+ ":" + iEndY);

		return new Rect(iStartX, iStartY, iEndX, iEndY);
	}

	/** 回调函数 **/
	@Override
	public boolean AfterTakePicture() {
		
		// Each failed check raises the counter. The 20000th consecutive failure accepts the frame
		// as if it had passed. The method returns true in every case.
		if (!_CheckSelfPhoto()) {
			iCheckPhotoCount++;
			if (iCheckPhotoCount >= iTotalCheckCount) {
				Log.i("CameraPreview", "自动重拍次数到达上限");
				_IsNextOperationAbled(true);
			} else {
				Log.i("CameraPreview", "自动重拍");
				_IsNextOperationAbled(false);
			}
		} else {
			_IsNextOperationAbled(true);
		}
		
		return true;
	}

	/** 创建自定义浮框 **/
	private void createFloatView(){
		// A full-screen overlay from face_reg_picture is added. Tapping reg_btn removes it and
		// stores the flag, so later launches skip it.
		wmParams = new WindowManager.LayoutParams();
		
		mWindowManager = getWindowManager();
		
		wmParams.x = 0;
		wmParams.y = 0;
		
		// 设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.FILL_PARENT;
		wmParams.height = LayoutParams.FILL_PARENT;

		LayoutInflater inflater = getLayoutInflater();
		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) inflater.inflate(
				MResource.getIdByName(this, "layout", "face_reg_picture"), null);
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(this, "id","reg_btn"));

		/**
		 * button的点击事件
		 */
		mFloatView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mFloatLayout != null) {
					mWindowManager.removeView(mFloatLayout);
					mFloatLayout = null;
					setGuided();
				}
			}
		});
	}
	
	/**
	 * 确定是否显示自定义浮框
	 * @return 尚未记录过该操作时为true
	 */
	private boolean showFaceReg(){
		SharedPreferences mPreferences = getSharedPreferences("settings", MODE_PRIVATE);
		// A stored value of -1 means the guide was never dismissed. Any other stored value hides
		// it.
		int guided = mPreferences.getInt("faceregpicture", -1);
		return guided == -1;
	}
	
	/**
	 * 创建自定义浮框后调用此方法，记录用户改操作
	 */
	private void setGuided(){
		SharedPreferences mPreferences = getSharedPreferences("settings", MODE_PRIVATE);
		try {
			Editor editor = mPreferences.edit();
			editor.putInt("faceregpicture", 1);
			editor.commit();
		} catch (Exception e) {
			Toast.makeText(this,"获取应用程序版本号失败!",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**显示下一个界面**/
	private void showNextActivity() {
		// The incoming intent is reused, so its extras travel on to AuthActivity. The three style
		// keys are merged in over them, and finish removes this screen from the back stack.
		Intent intent = getIntent();
		intent.setClass(this, AuthActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("stylePosition", this.stylePosition);
		bundle.putInt("styleColor", this.styleColor);
		bundle.putInt("styleVoice", this.styleVoice);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (App.dispatchKeyEvent(this, event))
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getExtras is not null-checked, so the caller must always supply extras.
		stylePosition = intent.getExtras().getInt("stylePosition");
		styleColor = intent.getExtras().getInt("styleColor");
		styleVoice = intent.getExtras().getInt("styleVoice");
		// A non-empty isPhoto extra takes the no-camera path: no layout is set and the buttons
		// stay null.
		if(!"".equals(intent.getExtras().getString("isPhoto"))){
			setSelfPhoto(intent.getExtras().getString("isPhoto"));
		}else{
		setContentView(MResource.getIdByName(PictureActivity.this, "layout", "activity_picture"));
		if(showFaceReg()){
			//显示浮沉
			createFloatView();
		}

		// 设置识别指南大小
		DST_CENTER_RECT_HEIGHT = DisplayUtil.getScreenMetrics(this).y / 2;
		// Raises the height to at least 320dp on small screens.
		if(DST_CENTER_RECT_HEIGHT < DisplayUtil.dip2px(this, 320.0f))
		{
			DST_CENTER_RECT_HEIGHT = DisplayUtil.dip2px(this, 320.0f);
		}
		DST_CENTER_RECT_WIDTH = 3 * DST_CENTER_RECT_HEIGHT / 4;

		// The preference singleton needs a Context the first time it is created; onResume later
		// initialises its contents.
		if (SharedPrefCfgInstance.getInstance() == null)// 初始化SharedPreference文件
		{
			SharedPrefCfgInstance.getInstance(this);
		}

		mCameraBtn = (Button) findViewById(MResource.getIdByName(this, "id", "camera_btn"));
		mCameraBtn.setBackground(getBaseContext().getResources().getDrawable(MResource.getIdByName(this, "drawable", "photonormal")));
		mCameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_OnCameraBtnClick();
			}
		});


		mNextBtn = (Button) findViewById(MResource.getIdByName(this, "id", "login_btn_next"));
		mNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_OnNextBtnClick();
			}
		});

		// Keeps the screen on while the camera preview is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (App.onKeyDown(this, keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Removes the guide overlay if the user never tapped it, so the window is not left
		// attached after this activity is destroyed.
		if (mFloatLayout != null && mWindowManager != null) {
			mWindowManager.removeViewImmediate(mFloatLayout);
			mFloatLayout = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the true call at the end of onResume.
		App.setLockScreenAndPattern(this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Each resume returns to capture mode with Next disabled until a check passes.
		if (mCameraBtn != null) {
			initPhoto = true;
		}

		if (mNextBtn != null) {
			mNextBtn.setAlpha(0.5f);
			mNextBtn.setClickable(false);
		}
		
		// If the camera view or its container cannot be set up, the whole app exits.
		if (!_CreateCameraView()) {
			App.ExitApp();
		}

		if (SharedPrefCfgInstance.getInstance() != null) {
			// 如果SharedPreference文件没初始化，则进行初始化
			if (!SharedPrefCfgInstance.getInstance().IsInit()) {
				SharedPrefCfgInstance.getInstance().Init();
			}
		}

		if (InvokeSoLib.getInstance() != null) {
			// The native library's Init is called again on every resume, before any capture.
			InvokeSoLib.getInstance().Init();
		}

		App.setLockScreenAndPattern(this, true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// mCameraView is used unchecked, so this needs onResume to have built the camera view. It
		// only logs the preview surface's bounds and size.
		SurfaceView surfaceView = (SurfaceView)mCameraView.findViewById(MResource.getIdByName(this, "id","SurfaceView1"));
		Log.i("CameraPreview", surfaceView.getLeft()+" "+surfaceView.getTop()+" "+surfaceView.getRight()+" "+surfaceView.getBottom());
		Log.i("CameraPreview", surfaceView.getHeight()+" "+surfaceView.getWidth());
	}
	
}
