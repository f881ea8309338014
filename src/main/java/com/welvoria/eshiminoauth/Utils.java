/*
 * Small Android helpers that check whether a class or launcher activity is present for a package
 * and whether a package is installed, plus verbose logging under the tag "test" that a static
 * switch can turn off.
 */
package com.welvoria.eshiminoauth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Utils {
	
	private static boolean showLog = true;
	
	/**
	 * 判断目标应用程序是否存在
	 */
	public static boolean classIsExist(Context context,
			String targetAppPackageName, String targetAppClassName) {
		// Only the app's own package is checked; any other package name returns true without a
		// lookup. If the class cannot be loaded, the first launcher activity resolved for the
		// package decides: true only when its class name equals targetAppClassName.
		if (context.getPackageName().equals(targetAppPackageName)) {
			try {
				Class.forName(targetAppClassName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Intent mainIntent = new Intent("android.intent.action.MAIN",
						null);
				mainIntent.addCategory("android.intent.category.LAUNCHER");
				mainIntent.setPackage(targetAppPackageName);
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(
						mainIntent, 0);
				ResolveInfo resolveInfo = (pkgAppsList != null && !pkgAppsList.isEmpty())
						? pkgAppsList.iterator().next() : null;
				if (resolveInfo != null
						&& targetAppClassName.equals(resolveInfo.activityInfo.name)) {
					return true;
				}
				return false;
			}
			return true;
		}
		return true;
	}
	
	
	/**
	 * 是否安装
	 */
	public static boolean isInstalled(Context context, String packageName) {
		// Exact, case-sensitive match against the names of all installed packages; a null package
		// list gives false.
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(0);
		List<String> mAppLists = new ArrayList<String>();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				mAppLists.add(packName);
			}
		}
		if (mAppLists.contains(packageName)) {
			return true;
		}
		return false;
	}
	
	public static void logV(String tips) {
		if (showLog) {
			Log.v("test", tips);
		}
	}
	
	/**
	 * SDK 是否显示log信息,默认true,显示
	 * @param showLog
	 */
	public static void setShowLog(boolean showLog){
		// The flag is static, so turning it off silences logV for the whole process.
		Utils.showLog = showLog;
	}
}
