/*
 * A background thread that first asks the native library, through InvokeSoLib, how many photos it
 * holds. It fetches each photo as an NV21 buffer, converts it through JPEG into a Bitmap, rotates
 * and scales it, and hands the result back by index. It then fetches one data buffer,
 * Base64-encodes it, and posts it to the Handler. The photo steps share the mOutStream, mYuvImg
 * and mBMPTemp fields, so they must run one at a time on this thread.
 */
package com.dalvavex.szt.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BaseThread;
import com.x.util.BmpUtil;
import com.dalvavex.szt.util.HttpConnection;
import com.dalvavex.szt.util.InvokeSoLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UploadPhotoThread extends BaseThread {

	private PersonTask mPerson = null;
	private Handler mHandler = null;
	private HttpConnection mHttpUpConnection = null;
	private Bitmap mBMPTemp = null;
	private int iTryCount;
	private ByteArrayOutputStream mOutStream;

	private YuvImage mYuvImg = null;

	public UploadPhotoThread(Handler h) {
		mHandler = h;
		mPerson = null;
	}

	/**
	 * Posts the Base64 string, which may be null, as message 1 to the handler given to the
	 * constructor, and always returns true.
	 */
	private boolean _GetBestPhotoResult(boolean aliveCheck,
			String photoBase64 ) {

		Message message = new Message();
		message.what = 1;
		message.obj = photoBase64;
		mHandler.sendMessage(message);


		return true;
	}

	/**
	 * Builds five form fields, passing the alive-check flag as the text "true" or "false", and
	 * returns whatever setHttpEntity reports.
	 */
	private boolean _SetOneBestPhoto(String taskId, String name,
			String idNumber, boolean bAliveCheck, String base64Photo) {
		List httpParams = new ArrayList();
		httpParams.add(new BasicNameValuePair("strTaskGuid", taskId));
		httpParams.add(new BasicNameValuePair("strPersonName", name));
		httpParams.add(new BasicNameValuePair("strPersonId", idNumber));
		httpParams.add(new BasicNameValuePair("bAliveCheck", String
				.valueOf(bAliveCheck)));
		httpParams.add(new BasicNameValuePair("strPhotoBase64", base64Photo));
		mHttpUpConnection.setNameValuePairs(httpParams);
		return mHttpUpConnection.setHttpEntity();
	}

	/**
	 * Returns null when the native side leaves DataBuf null or when any step throws.
	 */
	private String _getBestPhotoFromBottom(OFDataParam ofDataParam) {
		String strRes = null;
		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getDataBuffer(ofDataParam);
			}
			if (ofDataParam.DataBuf != null) {
				Log.i("CA2", "总size:" + ofDataParam.DataBuf.length);
				strRes = Base64ImgUtil.GetImageStr(ofDataParam.DataBuf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strRes;
	}

	/**
	 * icount is the photo index used both to fetch the NV21 buffer and to store the JPEG bytes
	 * back.
	 */
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam nV21PhotoBufParam, int icount) {
		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getPhotoNV21Buffer(icount,nV21PhotoBufParam);
			}
			
			if (nV21PhotoBufParam.FeatureBuf != null) {
				Log.i("CA2", "照片size:" + nV21PhotoBufParam.FeatureBuf.length);
				mOutStream = new ByteArrayOutputStream();
				mYuvImg = new YuvImage(nV21PhotoBufParam.FeatureBuf,
						ImageFormat.NV21, nV21PhotoBufParam.iWidth,
						nV21PhotoBufParam.iHeight, null);
				mOutStream.reset();
				// The whole frame is encoded at JPEG quality 100 and then decoded into a Bitmap
				// for the transform.
				mYuvImg.compressToJpeg(new Rect(0, 0, nV21PhotoBufParam.iWidth,
						nV21PhotoBufParam.iHeight), 100, mOutStream);
				mBMPTemp = BitmapFactory.decodeByteArray(
						mOutStream.toByteArray(), 0, mOutStream.size());
				
				// Rotate to portrait and scale down to at most 240 pixels high
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				// Scale is computed from the height before rotation. For a 640x480 frame the scale
				// is 0.5, so after the -90 degree turn the result is 240 wide and 320 high.
				if (mBMPTemp.getHeight() > 240) {
					float scale = 240F / mBMPTemp.getHeight();
					matrix.postScale(scale, scale);
				}
				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0,
						mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);
				byte[] bArray = BmpUtil.Bitmap2Bytes(mBMPTemp);
				InvokeSoLib.getInstance().setPhotoJpgBuffer(icount, bArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			try {
				if(mOutStream != null){
					mOutStream.close();
				}
				mYuvImg = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void run() {
		iTryCount = 0;
		int ofPhotoNum = 0;
		if(InvokeSoLib.getInstance() != null){
			ofPhotoNum = InvokeSoLib.getInstance().getOFPhotoNum();
		}
		
		// The count stays 0 when the native library has no instance, so no photos are converted.
		for (int i = 0; i < ofPhotoNum; i++) {
			NV21PhotoBufParam nV21PhotoBufParam = new NV21PhotoBufParam();
			_getBestPhotoFromBottom(nV21PhotoBufParam,i);
		}

		OFDataParam ofDataParam = new OFDataParam();
		String strRes = _getBestPhotoFromBottom(ofDataParam);
		// _GetBestPhotoResult returns true, so ThreadEnd is called on each pass until IsExit
		// reports true.
		while (!IsExit()) {
			if (_GetBestPhotoResult(true, strRes)) {
				ThreadEnd();
			}
		}
	}
}
