/*
 * Runs a guided body-check screen: it embeds a camera activity in its layout, shows a one-time
 * full-window guide overlay, and updates hint, action, count, timer and result widgets from
 * integer messages. BodyCheckFlowInstance is given mHandler in onResume and posts messages whose
 * what code picks the widget to update (0–9), while an optional timer task posts frame statistics
 * as code 10. The sound, config and flow singletons are created in onCreate, initialised in
 * onResume and released in onDestroy. A code-9 message releases the flow and passes the received
 * intent on to ResultActivity before this screen closes.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.gCount;
import com.garlator.dyrz.utils.MResource;

import java.util.Timer;
import java.util.TimerTask;

public class AuthActivity extends ActivityGroup {
	
	/**
	 * Key under which the embedded camera activity is registered; CreateCameraView uses the same
	 * key both to start it and to fetch it back from the LocalActivityManager.
	 */
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";
	private WindowManager mWindowManager = null;

	private ImageView mFloatView = null;
	private WindowManager.LayoutParams wmParams;
	private LinearLayout mFloatLayout;
	private Timer mTimer ;

	// 界面参数
	private int stylePosition = 0;
	private int styleColor = 0;
	/**
	 * Whatever value is set here, onCreate replaces it: Bundle.getInt returns 0 when the
	 * "styleVoice" extra is absent.
	 */
	private int styleVoice = 1; // 使用默认的
	/**
	 * Set in onPause to whether media was playing at that moment, so onResume restarts playback
	 * only if pausing interrupted it.
	 */
	private boolean bBeforePauseTickPlay = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (App.dispatchKeyEvent(this, event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getIdByName(this, "layout", "activity_auth"));

		// 接收上一个页面所传过来的数据(主题和语音)
		Intent intent = getIntent();
		stylePosition = intent.getExtras().getInt("stylePosition");
		styleColor = intent.getExtras().getInt("styleColor");
		styleVoice = intent.getExtras().getInt("styleVoice");

		// 判断是否是首次进入该页面
		if (showFaceReg()) // 需要显示首次引导界面
		{
			createFloatView();
		}

		if (PlaySoundInstance.getInstance() == null) {
			PlaySoundInstance.getInstance(this);
		}
		if (SharedPrefCfgInstance.getInstance() == null) {
			SharedPrefCfgInstance.getInstance(this);
		}
		if (BodyCheckFlowInstance.getInstance() == null) {
			BodyCheckFlowInstance.getInstance(this);
		}

		{
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	///////////////////// UI Handle /////////////////////////////
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// The handler is created on the activity's main thread, so messages posted from the timer
		// thread or from the flow are handled here, where touching views is allowed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnMsg(msg);
		}
	};

	/**
	 * Codes 0–9 require msg.obj to be an Integer and code 10 requires a String; a null obj is
	 * skipped for 0–9. Unknown codes are ignored.
	 */
	private void OnMsg(Message msg) {
		Object obj = msg.obj;
		switch (msg.what) {
		case 0: // 提示信息
		{
			if (null != obj) {
				int hintmsg_index = (Integer) obj;
				parseHintMsg(hintmsg_index);
			}
		}
			break;
		case 1:// 动作
		{
			if (null != obj) {
				parseTargetOperationAction((Integer) obj);
			}
		}
			break;
		case 2:// 深浅
		{
			if (null != obj) {
				parseTargetOperationCount((Integer) obj);

				// Code 2 updates both the count text and the check images in the same row; for
				// example, 2 checks the first two images and unchecks the rest.
				int check_img_viewindex = MResource.getIdByName(this, "id", "operation_count_range");
				parseCheckImgView(check_img_viewindex, (Integer) obj); // 深浅
			}
		}
			break;
		case 3:// 识别是不是有问题
		{
			if (null != obj) {
				parseOperationResult((Integer) obj);
			}
		}
			break;
		case 4:// 统计成功数
		{
			if (null != obj) {
				int count_label_id = MResource.getIdByName(this, "id", "operation_success_count");
				parseTotalCount(count_label_id, (Integer) obj);
			}
		}
			break;
		case 5:// 统计失败数
		{
			if (null != obj) {
				int count_label_id = MResource.getIdByName(this, "id", "operation_fail_count");
				parseTotalCount(count_label_id, (Integer) obj);
			}
		}
			break;
		case 6:// 时间剩余
		{
			if( null != obj )
			{
				int check_img_viewindex = MResource.getIdByName(this, "id", "operation_count_time");
				parseClockTimeCheckImgView(check_img_viewindex, (Integer)obj); // 时间
			}
		}
			break;
		case 7:// 识别进行多少了
		{
			if( null != obj )
			{
				parseDoneOperationCount((Integer) obj);
			}
		}
			break;
		case 8:
		{
			if( null != obj )
			{
				int check_img_viewindex = MResource.getIdByName(this, "id", "operation_action_range");
				parseCheckImgView(check_img_viewindex, (Integer) obj);
			}
		}
			break;
		case 9:// 检测结果信息
		{
			if (null != obj) {
				parseFinishBodyCheck((Integer) obj);
			}
		}
			break;

		case 10:// 在界面上显示帧率信息
		{
			String frameinfo = (String) msg.obj;
			TextView warning = (TextView) findViewById(MResource.getIdByName(this,
					"id", "CountTime_Warning"));
			warning.setText(frameinfo);
		}
			break;
		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	private boolean CreateCameraView() {
		LocalActivityManager lam = this.getLocalActivityManager();
		if (lam == null)
			return false;

		Intent intent = new Intent(this, CameraViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (SharedPrefCfgInstance.getInstance() != null) {
			// 是否全屏，这里是半屏
			intent.putExtra("SURFACE_SIZE_RATE_BFULL", false);
		}

		lam.startActivity(CAMERAACTIVITYNAME, intent);
		FrameLayout frameLayout = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "CameraActivity_TakeInfo"));
		if (frameLayout == null)
			return false;
		frameLayout.removeAllViews();

		CameraViewActivity cameraActivity = (CameraViewActivity) 
				lam.getActivity(CAMERAACTIVITYNAME);
		if (cameraActivity == null)
			return false;

		ImageView greenSurfaceView = (ImageView) cameraActivity
				.findViewById(MResource.getIdByName(this, "id", "GreenSurface"));
		if (greenSurfaceView != null) {
			greenSurfaceView.setBackgroundResource(MResource.getIdByName(this, "drawable",
					"shape_corner_line_green"));
		}

		frameLayout.addView(cameraActivity.getWindow().getDecorView());

		return true;
	}

	/**
	 * Uses 1-based positions: child i is checked when nDefStart <= i <= nDefEnd and unchecked
	 * otherwise, so every child is reset on each call. For example, with five children and range
	 * 2..3, children 2 and 3 are checked and 1, 4 and 5 are unchecked.
	 */
	private boolean setCheckImgViewChanged(LinearLayout ll_tab, int nDefStart,
			int nDefEnd) {
		if (ll_tab == null)
			return false;

		for (int i = 1; i <= ll_tab.getChildCount(); i++) {
			ImageView img = (ImageView) ll_tab.getChildAt(i - 1);
			if (nDefStart <= i && i <= nDefEnd) {
				img.setImageResource(MResource.getIdByName(this, "drawable",
						"check"));

			} else {
				img.setImageResource(MResource.getIdByName(this, "drawable",
						"uncheck"));
			}
		}
		return true;
	}

	/**
	 * Only marks children 1..nDefEnd with the enabled image and leaves the others as they were, so
	 * it never clears earlier marks. nDefEnd 0 changes nothing.
	 */
	private boolean setCheckAbleImgViewChanged(LinearLayout ll_tab,
			int nDefEnd ) {
		if (ll_tab == null)
			return false;

		for (int i = 1; i <= ll_tab.getChildCount(); i++) {
			ImageView img = (ImageView) ll_tab.getChildAt(i - 1);
			if ( 1<= i && i <= nDefEnd) {
				img.setImageResource(MResource.getIdByName(this, "drawable",
						"check2_enable"));
			}
		}
		return true;
	}

	// 检测结果进行中
	private boolean parseCheckImgView(int viewid, int action) {
		if (action < 0)
			return false;

		LinearLayout ll_tab = (LinearLayout) findViewById(viewid);
		if (ll_tab == null)
			return false;

		// 设置为完成状态
		if (action >= 0) {
			setCheckImgViewChanged(ll_tab, 1, action);
		}

		return true;
	}

	// 检测结果进行中-时钟
	private boolean parseClockTimeCheckImgView(int viewid, int action) {
		if (action < 0)
			return false;

		LinearLayout ll_tab = (LinearLayout) findViewById(viewid);
		if (ll_tab == null)
			return false;

		// 设置为完成状态
		if (action >= 0) {
			setCheckImgViewChanged(ll_tab, 6 - action, 5);
		}

		return true;
	}
	
	// 当前已经完成的动作个数
	private boolean parseDoneOperationCount( int count )
	{
		if (count < 0)
			return false;
		
		LinearLayout ll_tab = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "operation_count_range") );
		if (ll_tab == null)
			return false;

		// 设置为完成状态
		if (count >= 0 && count <= 3) {
			setCheckAbleImgViewChanged(ll_tab, count );
		}

		return true;		
	}

	/**
	 * The intent that opened this screen is reused, so its extras such as the style values reach
	 * ResultActivity unchanged. The flow is released before finish(), and onDestroy's second
	 * release is guarded by the same null check.
	 */
	private boolean parseFinishBodyCheck(int action) {
		if (action < 0)
			return false;

		// 释放
		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}

		Intent intent = getIntent();
		intent.setClass(this, ResultActivity.class);
		startActivity(intent);

		// 设定为关闭本页
		finish();

		return true;
	}

	private boolean parseHintMsg(int hintmsg_index) {
		if (hintmsg_index < 0)
			return false;

		TextView hint_msg = (TextView) findViewById(MResource.getIdByName(this,
				"id", "hint_msg"));
		if (hint_msg == null)
			return false;

		// Index 0 clears the hint and 1–7 select fixed strings; larger indices leave the current
		// text as it is and still return true.
		if (hintmsg_index == 0) {
			hint_msg.setText("");
		} else if (hintmsg_index == 1) {
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_nodo_warn"));
		} else if (hintmsg_index == 2) {
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_nodo_fail"));
		} else if (hintmsg_index == 3) {
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_straight_camera"));
		} else if (hintmsg_index == 4) {
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_close_camera"));
		} else if (hintmsg_index == 5) {
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_moreface"));
		} else if (hintmsg_index == 6) {
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_nobody"));
		} else if (hintmsg_index == 7) {
			hint_msg.setText(MResource.getIdByName(this, "string", "hint_msg_timeout"));
		}
		
		return true;
	}

	// 识别进行哪个动作
	private boolean parseTargetOperationAction(int operation_action) {
		if (operation_action < 0)
			return false;

		TextView txt_operation_action = (TextView) findViewById(MResource
				.getIdByName(this, "id", "operation_action"));

		if (txt_operation_action == null)
			return false;

		// Values 0–6 map to fixed prompts; any larger value keeps the previous prompt.
		if (operation_action == 0) {
			txt_operation_action.setText(MResource.getIdByName(this, "string",
					"operation_default"));
		} else if (operation_action == 1) {
			txt_operation_action.setText(MResource.getIdByName(this, "string",
					"operation_action_lefthead"));
		} else if (operation_action == 2) {
			txt_operation_action.setText(MResource.getIdByName(this, "string",
					"operation_action_righthead"));
		} else if (operation_action == 3) {
			txt_operation_action.setText(MResource.getIdByName(this, "string",
					"operation_action_uphead"));
		} else if (operation_action == 4) {
			txt_operation_action.setText(MResource.getIdByName(this, "string",
					"operation_action_downhead"));
		} else if (operation_action == 5) {
			txt_operation_action.setText(MResource.getIdByName(this, "string",
					"operation_action_openmouth"));
		} else if (operation_action == 6) {
			txt_operation_action.setText(MResource.getIdByName(this, "string",
					"operation_action_closeeye"));
		}

		return true;
	}

	private boolean parseTargetOperationCount(int operation_count) {
		if (operation_count < 0)
			return false;

		TextView txt_operation_count = (TextView) findViewById(MResource
				.getIdByName(this, "id", "operation_count"));

		if (txt_operation_count == null)
			return false;

		if (operation_count == 0) {
			txt_operation_count.setText(MResource.getIdByName(this, "string",
					"operation_default"));
		} else if (operation_count == 1) {
			txt_operation_count.setText(MResource.getIdByName(this, "string",
					"operation_count1"));
		} else if (operation_count == 2) {
			txt_operation_count.setText(MResource.getIdByName(this, "string",
					"operation_count2"));
		} else if (operation_count == 3) {
			txt_operation_count.setText(MResource.getIdByName(this, "string",
					"operation_count3"));
		}

		return true;
	}
	
	/**
	 * Shared by the success and failure counters, which differ only in the label id passed in;
	 * counts above 3 leave the label unchanged.
	 */
	private boolean parseTotalCount( int count_label_id, int count )
	{
		if (count < 0)
			return false;

		TextView txt_operation_count = (TextView) findViewById(count_label_id);
		if (txt_operation_count == null)
			return false;

		if (count == 0) {
			txt_operation_count.setText(MResource.getIdByName(this, "string",
					"operation_done_count0"));
		} else if (count == 1) {
			txt_operation_count.setText(MResource.getIdByName(this, "string",
					"operation_done_count1"));
		} else if (count == 2) {
			txt_operation_count.setText(MResource.getIdByName(this, "string",
					"operation_done_count2"));
		} else if (count == 3) {
			txt_operation_count.setText(MResource.getIdByName(this, "string",
					"operation_done_count3"));
		}

		return true;
	}

	private boolean parseOperationResult(int operation_result) {
		if (operation_result < 0)
			return false;

		TextView label_failed = (TextView) findViewById(MResource.getIdByName(
				this, "id", "operation_fail"));
		TextView label_success = (TextView) findViewById(MResource
				.getIdByName(this, "id", "operation_success"));

		if (label_failed == null || label_success == null)
			return false;

		// 0 highlights the success label and 1 highlights the failure label; any other
		// non-negative value dims both.
		if (operation_result == 0) // 成功
		{
			label_success.setTextColor(getResources().getColor(
					MResource.getIdByName(this, "color", "white")));
			label_failed.setTextColor(getResources().getColor(
					MResource.getIdByName(this, "color", "lowwhite")));
		} else if (operation_result == 1) // 失败
		{
			label_failed.setTextColor(getResources().getColor(
					MResource.getIdByName(this, "color", "white")));
			label_success.setTextColor(getResources().getColor(
					MResource.getIdByName(this, "color", "lowwhite")));
		} else {
			label_failed.setTextColor(getResources().getColor(
					MResource.getIdByName(this, "color", "lowwhite")));
			label_success.setTextColor(getResources().getColor(
					MResource.getIdByName(this, "color", "lowwhite")));
		}

		return true;
	}

	// 第一次进入页面就显示的，创建悬浮窗口
	private void createFloatView() {
		// The overlay fills the whole window because both dimensions are MATCH_PARENT; it is added
		// through the activity's WindowManager, so it must be removed in onDestroy if the button
		// was never tapped.
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = getWindowManager();

		wmParams.x = 0;
		wmParams.y = 0;

		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		mFloatLayout = (LinearLayout) getLayoutInflater().inflate(
				MResource.getIdByName(this, "layout", "face_reg_auth"), null);

		mWindowManager.addView(mFloatLayout, wmParams);

		mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(
				this, "id", "reg_btn"));

		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check and the reset to null keep a second tap, or onDestroy afterwards,
				// from removing the same view twice.
				if (mFloatLayout != null) {
					mWindowManager.removeView(mFloatLayout);
					mFloatLayout = null;
					setGuided(); // 添加首次信息
				}
			}
		});
	}

	// 是否还未显示过首次引导界面
	private boolean showFaceReg() {
		// An absent key reads as -1, meaning the guide has not been dismissed yet; setGuided
		// stores 1, so the guide appears only until it is first tapped away.
		SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
		if (preferences.getInt("faceregauth", -1) == -1) {
			return true;
		}
		return false;
	}

	// 添加引导记录
	private void setGuided() {
		SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("faceregauth", 1);
			editor.commit();
		} catch (Exception e) {
			Toast.makeText(this, "获取应用程序版本号失败!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}
		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Release();
		}
		if (SharedPrefCfgInstance.getInstance() != null) {
			SharedPrefCfgInstance.getInstance().Release();
		}
		if( mTimer != null )
		{
			mTimer.cancel();
			mTimer = null;
		}
		// Removes the guide overlay if the user left before tapping it, so the window view does
		// not outlive the activity.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout = null;
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (App.onKeyDown(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.setLockScreenAndPattern(this, false);
		// Lock-screen handling is switched off before the sound is paused; onResume switches it
		// back on as its last step.
		bBeforePauseTickPlay = PlaySoundInstance.getInstance()
				.IsMediaPlaying();
		if (bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}
		if( mTimer != null )
		{
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Forces portrait on each resume, because the orientation request may have been changed
		// while the activity was paused.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The camera view is attached before the flow gets the handler and is initialised.
		if (!CreateCameraView())
			App.ExitApp();

		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Init();
		}
		if (BodyCheckFlowInstance.getInstance() != null) {
			// The handler is set before Init so that messages the flow sends during initialisation
			// already reach this screen; it is set on every resume, even when the flow is already
			// initialised.
			BodyCheckFlowInstance.getInstance().setHandler(mHandler);
			if (!BodyCheckFlowInstance.getInstance().IsInit()) {
				BodyCheckFlowInstance.getInstance().Init();
			}
		}
		if (SharedPrefCfgInstance.getInstance() != null) {
			if (!SharedPrefCfgInstance.getInstance().IsInit()) {
				SharedPrefCfgInstance.getInstance().Init();
			}
		}
		if (SharedPrefCfgInstance.getInstance() != null && SharedPrefCfgInstance.getInstance().IsFrameShow()) {
			// A java.util.Timer cannot take new tasks after cancel(), which is why onPause sets it
			// to null and a fresh one is made here.
			if( mTimer == null )
			{
				mTimer = new Timer();
			}
			// First report after 3 s, then every 3 s. The timer is cancelled in onPause and onDestroy.
			mTimer.schedule(new ShowFPSInfo(), 3000, 3000);
		}

		if (bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().startMediaPlay();
		}

		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	// 显示帧率信息
	class ShowFPSInfo extends TimerTask 
	{
		@Override
		public void run() {
			// If less than a whole second has been counted, nothing is posted, which also keeps
			// the divisions below from using zero.
			long nTimeUse = gCount.getTimeCount() / 1000; // 单位为秒
			if (nTimeUse == 0)
				return;

			// Both rates are the frame count times 100 divided by whole seconds; for example, 300
			// camera frames over 10 s give 3000. The result is cast to int.
			int cameraFrameCount = gCount.getCameraFrameCount();
			// 计算帧率
			String status = "[" + nTimeUse + ";"
					+ cameraFrameCount + "]"
					+ "照"
					+ (int) (cameraFrameCount * 100.0 / nTimeUse)
					+ ";"
					+ "处理:"
					+ (int) (gCount.getProcessFrameCount() * 100.0 / nTimeUse)
					+ ";"
					+ "空:" + gCount.getNullCountTime() / 1000 + ";" + "丢弃:"
					+ gCount.getDropFrameCount();

			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 10;
				msg.obj = status;
				mHandler.sendMessage(msg);
			}
		}
	}
}
