package com.qq.mta;

/**
 * 
 *         资源id类
 */
public final class R {
	/**
	 * 
	 *         字符串id
	 */
	public static final class string {
		public static final int app_name = 0x7f08002b;
	}
}
