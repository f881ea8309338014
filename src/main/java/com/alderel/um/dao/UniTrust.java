/*
 * Launches a face-authentication activity and blocks the calling thread until a result string is
 * available. faceAuth puts the providerName query parameter into the intent extras, or a fixed
 * default when it is absent or empty, along with the four style fields. It then clears the shared
 * Result, starts the activity and waits on sLock until Result holds a non-null value. The setters
 * must be called before faceAuth for their values to reach the activity.
 */
package com.alderel.um.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvavex.szt.activity.AuthMainActivity;
import com.alderel.um.util.WebUtil;

import java.util.Map;

public class UniTrust {

    private Activity                 mContext     = null;
    private String                   mStrResValue = "";

    /**
     * 认证结果锁
     */
    public static final Object       sLock        = new Object();

    /**
     * 包名
     */
    public static final String       APP_PACK_NAME = "com.alderel.umandroid";

    /**
     * 是否显示头像图片
     */
    private String                   strSelfPhoto = "";
    
    /**
     * 提示语位置
     */
    private int                   stylePosition = 0;
    
    /**
     * 提示语颜色
     */
    private int                   styleColor = 0;
    
    /**
     * 是否开启声音
     */
    private int                   styleVoice = 1;

    public UniTrust(Activity act) {
        this.mContext = act;
    }

    /**
     * 人脸识别认证
     * 
     * @param strUrl
     *            带请求参数的地址
     * @return 认证结果
     */
    public String faceAuth(String strUrl) {
        String strRes = "";
        try {
            // 请求参数
            Map<String, String> mapRequest = WebUtil.getURLRequest(strUrl);
            Intent mIntent = new Intent(mContext, AuthMainActivity.class);
            Bundle mData = new Bundle();
            if (mapRequest.get("providerName") != null
                    && !"".equals(mapRequest.get("providerName")))
                mData.putString("providerName",
                        mapRequest.get("providerName"));
            else{
            	mData.putString("providerName","JunYu");
            }
           
            mData.putString("isPhoto", strSelfPhoto);
            mData.putInt("stylePosition", stylePosition);
            mData.putInt("styleColor", styleColor);
            mData.putInt("styleVoice", styleVoice);
            // Bundle对象存入intent中
            mIntent.putExtras(mData);
            // 启动activity
            Result.setPayResult(null);
            // Result was cleared just before this, so a value left by an earlier call cannot end
            // the wait early.
            mContext.startActivity(mIntent);
            // 等待认证完成
            synchronized (UniTrust.sLock) {
                // The loop re-checks after every wakeup, so only a non-null result stored before a
                // notify on sLock ends the wait; an interrupt leaves the loop with the result
                // possibly still null, and that null is returned.
                try {
                    while (Result.getPayResult() == null) UniTrust.sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception while parsing the URL or starting the activity returns the empty
            // string rather than null.
            return strRes;
        }

        mStrResValue = Result.getPayResult();
        strRes = mStrResValue;
        return strRes;
    }

	public String getStrSelfPhoto() {
		return strSelfPhoto;
	}
	
	public int getStyleColor() {
		return styleColor;
	}
	
	public int getStylePosition() {
		return stylePosition;
	}
	
	public int getStyleVoice() {
		return styleVoice;
	}

	public void setStrSelfPhoto(String strSelfPhoto) {
		this.strSelfPhoto = strSelfPhoto;
	}
	
	public void setStyleColor(int styleColor) {
		this.styleColor = styleColor;
	}
	
	public void setStylePosition(int stylePosition) {
		this.stylePosition = stylePosition;
	}
	
	public void setStyleVoice(int styleVoice) {
		this.styleVoice = styleVoice;
	}
}
