/*
 * Shows a progress dialog and starts an UploadPhotoThread that reports back through mHandler. When
 * a message arrives, the handler stores msg.obj as the pay result, ends the thread and dismisses
 * the dialog. Storing the result also wakes a thread waiting on UniTrust.sLock and finishes this
 * activity. Separate helpers pull stored NV21 frames from the native library, write each back as a
 * rotated, scaled JPEG, and return the library's chosen photo as Base64.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import com.dalvavex.szt.instance.UploadPhotoThread;
import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.x.util.BmpUtil;
import com.dalvavex.szt.util.CustomProgressDialog;
import com.dalvavex.szt.util.InvokeSoLib;
import com.garlator.dyrz.utils.MResource;
import com.alderel.um.dao.Result;
import com.alderel.um.dao.UniTrust;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ResultActivity extends Activity {
	/**
	 * Scratch objects reused for each frame conversion; the stream is closed in the finally block.
	 */
	private ByteArrayOutputStream mOutStream;
	private Bitmap mBMPTemp = null;
	private YuvImage mYuvImg = null;
	private CustomProgressDialog mProgressDialog = null;
	private String strResult = "";
	private UploadPhotoThread mUploadThread = null;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showAuthResult(msg.what, String.valueOf(msg.obj));
			ExitThread();
			if (mProgressDialog != null) {
				mProgressDialog.dismissDialog();
			}
		}
	};
	
	/** 结束操作，恢复运行 **/
	private void DoResultActivity() {
		
		//恢复UniTrust类的等待
		synchronized (UniTrust.sLock) {
			try {
				// notify must be called while holding the lock's monitor, which is why it sits in
				// the synchronized block; it wakes a single waiter.
				UniTrust.sLock.notify();
			} catch (Exception e) {

			}
		}

		finish();
	}

	/**
	 * Returns null when the library fills no buffer or an exception occurs; otherwise it returns
	 * the buffer as Base64 text.
	 */
	private String _getBestPhotoFromBottom(OFDataParam dataParam) {

		String result = null;
		try {
			// 获取到最优质的照片BUFFER
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getDataBuffer(dataParam);
			}
			if (null != dataParam.DataBuf) {
				result = Base64ImgUtil.GetImageStr(dataParam.DataBuf);
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return result;
	}

	/** 从底层数据库提取视频帧并转换为JPEG **/
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam nv21BufParam,	int nIndex) {

		boolean isSuccess = false;
		
		try {
			
			// 获取到对应照片的NV21数据流
			if (InvokeSoLib.getInstance() != null) {
				// Fills FeatureBuf, iWidth and iHeight for frame nIndex.
				InvokeSoLib.getInstance().getPhotoNV21Buffer(nIndex, nv21BufParam);
			}

			// 转换为位图
			if (nv21BufParam.FeatureBuf != null) {
				mOutStream = new ByteArrayOutputStream();
				// The NV21 frame is encoded to JPEG at quality 100, then decoded back to a Bitmap
				// so a Matrix can be applied.
				mYuvImg = new YuvImage(
						nv21BufParam.FeatureBuf, ImageFormat.NV21, 
						nv21BufParam.iWidth,nv21BufParam.iHeight, 
						null);
				
				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0,
								nv21BufParam.iWidth, nv21BufParam.iHeight), 100,
						mOutStream);
				
				// 取得压缩后的数据
				mBMPTemp = BitmapFactory.decodeByteArray(
						mOutStream.toByteArray(), 0, mOutStream.size());
				
				Matrix matrix = new Matrix();
				// 旋转
				matrix.postRotate(-90);
	
				// 放大缩小
				if(mBMPTemp.getHeight()>240){
					// The check uses the height before rotation, which ends up as the output
					// width. For example, a 640x480 frame gets scale 0.5 and, after the -90
					// rotation, comes out 240 wide and 320 high.
					float scale = 240.f/mBMPTemp.getHeight();
					matrix.postScale(scale, scale);
				}
				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0,
						mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);
				
				// Bitmap 转 BUF
				byte[] mPreviewJpg = BmpUtil.Bitmap2Bytes(mBMPTemp);
				// Writes the converted JPEG back to the native library at the same index.
				InvokeSoLib.getInstance().setPhotoJpgBuffer(nIndex,
						mPreviewJpg);
			}
			
			// Also true when the library returned no buffer; only an exception gives false.
			isSuccess = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (mOutStream != null) {
					mOutStream.close();
				}
				mYuvImg = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	/** 从底层数据库提取最优质的视频帧并转换为JPEG **/
	private String getBestFacePhoto() {

		// Stays 0 when the native library is missing, so no frames are converted.
		int iTarPhotoCount = 0;
		
		if (InvokeSoLib.getInstance() != null) {
			
			//获取到所有帧的数量
			iTarPhotoCount = InvokeSoLib.getInstance().getOFPhotoNum();

		}
		
		// 转换所有的照片
		for (int iIndex = 0; iIndex < iTarPhotoCount; iIndex++) {
			// Every frame is converted and written back before the library is asked for its best
			// photo.
			NV21PhotoBufParam param = new NV21PhotoBufParam();
			_getBestPhotoFromBottom(param, iIndex);
		}
		
		// 获取到最优质的照片
		OFDataParam dataParam = new OFDataParam();
		return _getBestPhotoFromBottom(dataParam);
	}

	/** 显示结果类 **/
	private void showAuthResult(int result, String strResult) {

		// The result code is ignored; only the string is stored before the waiter is released.
		Result.setPayResult(strResult);

		DoResultActivity();
	}

	// 开始进度条
	private void startDialog() {
		mProgressDialog = new CustomProgressDialog(this, false);
		mProgressDialog.setMessage(MResource.getIdByName(ResultActivity.this, "string", "label_loading_txt1"));
		mProgressDialog.show();
	}

	private void startThread() {
		// Guards against starting a second upload thread.
		if (mUploadThread == null) {
			mUploadThread = new UploadPhotoThread(mHandler);
			mUploadThread.ThreadBegin();
		}
	}

	private void ExitThread() {
		if (mUploadThread != null) {
			mUploadThread.ThreadEnd();
			// Clearing the field lets startThread create a new thread later.
			mUploadThread = null;
		}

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
		setContentView(MResource.getIdByName(ResultActivity.this, "layout", "activity_auth_result"));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The dialog is shown before the thread starts, so the handler always has a dialog to
		// dismiss.
		startDialog();
		startThread();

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
	protected void onPause() {
		super.onPause();
		App.setLockScreenAndPattern(this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forces portrait on every resume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		App.setLockScreenAndPattern(this, true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
