package com.belvalin.passport.sdk.config;

/**
 * SDK认证类型
 */
public class WPCertificationType {
	/** 支付宝认证 **/
	public static final int ALIPAY = 0;

	/** 支付宝芝麻信用认证 **/
	private static final int ZMAUTH = 3;

	/** 证件照对比认证 **/
	public static final int IDPHOTO = 1;

	/** 人脸识别认证 **/
	public static final int FACE = 2;

}
