/*
 * Reads settings from the app's default SharedPreferences, looking up both the preference key and
 * its default value as string resources by name through MResource. Init and Release only toggle a
 * flag, and the getters read preferences whether or not Init ran. getInstance(Context) creates the
 * singleton without locking, and getInstance() returns null until it has been called.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvavex.szt.util.BaseModuleInterface;
import com.dalvavex.szt.util.Check;
import com.garlator.dyrz.utils.MResource;

public class SharedPrefCfgInstance implements BaseModuleInterface {
	public static SharedPrefCfgInstance mInstance = null;
	private boolean mInit = false;
	private Context mContext;

	private SharedPrefCfgInstance(Context context) {
		this.mContext = context;
	}

	public static SharedPrefCfgInstance getInstance() {
		return mInstance;
	}

	public static BaseModuleInterface getInstance(Context context) {
		if (null == mInstance)
			mInstance = new SharedPrefCfgInstance(context);
		return mInstance;
	}

	@Override
	public boolean Init() {
		mInit = true;
		return true;
	}

	public boolean IsFrameShow() {
		boolean isShow = false;
		SharedPreferences src = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		if (null != src) {
			// The default comes from a resource string: Boolean.parseBoolean gives true for "true"
			// in any letter case and false for anything else.
			isShow = src.getBoolean(mContext.getString(MResource.getIdByName(
					mContext, "string", "frame_show_key")),
					Boolean.parseBoolean(mContext.getString(MResource
							.getIdByName(mContext, "string",
									"frame_show_defvalue"))));
		}
		return isShow;
	}

	@Override
	public boolean IsInit() {
		return mInit;
	}

	@Override
	public boolean Release() {
		mInit = false;
		return true;
	}

	public int getBestPhotoCount() {
		int bestCount = 0;
		SharedPreferences src = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		if (null != src) {
			String rate = src.getString(mContext.getString(MResource
					.getIdByName(mContext, "string", "bestphoto_count_key")),
					mContext.getString(MResource.getIdByName(mContext,
							"string", "auto_bestphoto_count_defvalue")));
			// The stored text, or the resource default when the key is absent, is turned into an
			// int by Check.IsNum.
			bestCount = Check.IsNum(rate);
		} else {
			// Without preferences, the count comes straight from the default resource string.
			String rate = mContext.getString(MResource.getIdByName(mContext,
					"string", "auto_bestphoto_count_defvalue"));
			bestCount = Check.IsNum(rate);
		}
		return bestCount;
	}

	public String getFaceRecognitionUrl() {
		return "";
	}

	public String getFaceRecognitionWithoutLoginUrl() {
		return "";
	}

	@Override
	public String getLastError() {
		return null;
	}

	public boolean getSurfaceSizeRate() {
		SharedPreferences src = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		if (src != null) {
			String value = src.getString(mContext.getString(MResource
					.getIdByName(mContext, "string", "surface_size_key")),
					mContext.getString(MResource.getIdByName(mContext,
							"string", "surface_size_defvalue")));
			// Returns true when the stored value matches the default ignoring case, for example
			// "FULL" against "full"; any other stored value gives false.
			return value
					.equalsIgnoreCase(mContext.getString(MResource
							.getIdByName(mContext, "string",
									"surface_size_defvalue"))) ? true : false;
		} else
			return true;
	}

}
