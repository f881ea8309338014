/*
 * Finds the CPU ABI by reading android.os.Build's declared fields through reflection, returning
 * the first non-blank value whose field name contains CPU_ABI, or null if none does.
 */
package com.belvalin.passport.sdk.utils;

import android.os.Build;

import java.lang.reflect.Field;

public final class CpuInfo {

	// build方式获取cpuabi
	public static String getCpuAbi() {
		String abi = null;

		Field fields[] = Build.class.getDeclaredFields();
		for (Field f : fields) {
			try {
				f.setAccessible(true);

				String key = f.getName();
				String value = f.get(null).toString();

				if (key != null && !key.trim().equals("") && value != null
						&& !value.trim().equals("")) {
					// getDeclaredFields has no fixed order, so when CPU_ABI2 also matches, either
					// field may be the one returned.
					if (key.contains("CPU_ABI")) {
						abi = value;
						break;
					}
				}

			} catch (Exception e) {
				Logger.logError("获取cpu信息抛出异常："+e);
			}

		}

		return abi;
	}
}
