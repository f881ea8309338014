/*
 * Static helpers that send user and token data to server endpoints and return the response string.
 * Each helper first URL-encodes every value as UTF-8, then encrypts it with one shared DesCipher,
 * and puts it into a parameter map. It then calls HttpUtil post, get or postUpload on a URL from
 * NativeUtil. A null value makes URLEncoder.encode throw; that, and any failure while encrypting,
 * is caught and returned as null. These methods block while the request runs, so callers run them
 * on worker threads.
 */
package com.belvalin.passport.sdk.request;

import android.content.Context;

import com.belvalin.passport.sdk.utils.DesCipher;
import com.belvalin.passport.sdk.utils.HttpUtil;
import com.belvalin.passport.sdk.utils.Logger;
import com.belvalin.passport.sdk.utils.NativeUtil;

import java.net.URLEncoder;
import java.util.HashMap;

public final class ServerRequests {

	/**
	 * Created on first use and shared by every request.
	 */
	private static DesCipher encryptor = null;

	/**
	 * Builds the cipher once, keyed with NativeUtil.getServerPrivateKey. If building it throws,
	 * the field stays null and this returns null. The next call tries again, and callers meanwhile
	 * fail inside their own try blocks and return null.
	 */
	public static DesCipher getEncryptor(Context context) {
		if (encryptor == null) {
			try {
				encryptor = new DesCipher(NativeUtil.getServerPrivateKey(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encryptor;
	}

	/**
	 * Sends no request and returns null when authCode or the token is null or blank. For example,
	 * an authCode of "  " trims to "" and is skipped.
	 */
	public static String bindAlipayAccount(Context context, String authCode, String cloudOauthToken) {
		String result = null;
		HashMap<String, String> map = new HashMap<String, String>();

		if (!(authCode == null || authCode.trim().equals("") || cloudOauthToken == null || cloudOauthToken.trim()
				.equals(""))) {
			try {
				map.put("alipayOauthCode", getEncryptor(context).encrypt(URLEncoder.encode(authCode, "utf-8")));
				map.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudOauthToken, "utf-8")));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			result = HttpUtil.post(NativeUtil.getAlipayBindUrl(context), map);
		}
		return result;
	}

	/**
	 * All three values must be non-blank. Here the post itself is inside the try, so an exception
	 * it throws also ends in null.
	 */
	public static String bindSmyAccount(Context context, String smyToken, String username, String cloudToken) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (smyToken != null && !smyToken.trim().equals("") && cloudToken != null && !cloudToken.trim().equals("")
				&& username != null && !username.trim().equals("")) {
			try {
				map.put("smyToken", getEncryptor(context).encrypt(URLEncoder.encode(smyToken, "utf-8")));
				map.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudToken, "utf-8")));
				map.put("username", getEncryptor(context).encrypt(URLEncoder.encode(username, "utf-8")));
				return HttpUtil.post(NativeUtil.getBindEshiminUrl(context), map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	/** 支付宝绑定手机 */
	public static String bindPhoneToAlipay(Context context, HashMap<String, String> map) {
		// Replaces the four values in the caller's map with their encrypted forms and posts that
		// same map. The caller's map changes, and any other keys in it are sent as they are.
		String requestToken = map.get("requestToken");
		String cloudToken = map.get("cloudToken");
		String mobile = map.get("mobile");
		String code = map.get("code");
		Logger.logVerbose("bindPhoneAlipay:mobile=" + mobile);
		try {
			map.put("requestToken", getEncryptor(context).encrypt(URLEncoder.encode(requestToken, "utf-8")));
			map.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudToken, "utf-8")));
			map.put("mobile", getEncryptor(context).encrypt(URLEncoder.encode(mobile, "utf-8")));
			map.put("code", getEncryptor(context).encrypt(URLEncoder.encode(code, "utf-8")));
		} catch (Exception e) {
			Logger.logError("bindPhoneAlipay=" + e.getMessage());
			e.printStackTrace();
			return null;
		}
		return HttpUtil.post(NativeUtil.getAlipayPhoneBindUrl(context), map);
	}

	public static String submitRealNameInfo(Context context, HashMap<String, String> map,
			HashMap<String, byte[]> multiFileMap) {
		// With a null map, no fields are encrypted and an empty field map is uploaded with the
		// files. The file bytes are passed to postUpload as given.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		if (map != null) {
			String name = map.get("name");
			String userId = map.get("userid");
			String idcard = map.get("idcard");
			String cloudToken = map.get("cloudToken");
			String mobile = map.get("mobile");
			// Logs the plain values before they are encrypted.
			Logger.logError("submitValInfo  mobile=" + mobile);
			Logger.logError("submitValInfo  name=" + name);
			Logger.logError("submitValInfo  userId=" + userId);
			Logger.logError("submitValInfo  idcard=" + idcard);
			try {
				requestMap.put("mobile", getEncryptor(context).encrypt(URLEncoder.encode(mobile, "utf-8")));
				requestMap.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudToken, "utf-8")));
				requestMap.put("idcard", getEncryptor(context).encrypt(URLEncoder.encode(idcard, "utf-8")));
				requestMap.put("name", getEncryptor(context).encrypt(URLEncoder.encode(name, "utf-8")));
				requestMap.put("userid", getEncryptor(context).encrypt(URLEncoder.encode(userId, "utf-8")));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return HttpUtil.postUpload(NativeUtil.getValidaterealSubmitInfoUrl(context), requestMap, multiFileMap);
	}

	/**
	 * 发送验证
	 * 
	 * @param context
	 * @param map
	 *            {cloudToken, mobile}
	 */
	public static String sendVerifyCode(Context context, HashMap<String, String> map) {
		// Like bindPhoneToAlipay, this encrypts cloudToken and mobile in place in the caller's map
		// and posts it.
		String cloudToken = map.get("cloudToken");
		String mobile = map.get("mobile");
		try {
			map.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudToken, "utf-8")));
			map.put("mobile", getEncryptor(context).encrypt(URLEncoder.encode(mobile, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return HttpUtil.post(NativeUtil.getSendCodeUrl(context), map);
	}

	/**
	 * Called from AlipayCertification's worker thread. It copies five keys into a new map, so the
	 * input map is left unchanged. A null return becomes the network-error path in
	 * doAfterAuthAlipay.
	 */
	public static String requestAlipayRealNameAuth(Context context, HashMap<String, String> crtMap) {
		Logger.logVerbose("支付宝实名认证进行中");
		HashMap<String, String> map = new HashMap<String, String>();
		String idcard = crtMap.get("idcard");
		String name = crtMap.get("name");
		String userId = crtMap.get("userid");
		String authCode = crtMap.get("alipayOauthCode");
		String cloudOauthToken = crtMap.get("cloudToken");

		try {
			map.put("alipayOauthCode", getEncryptor(context).encrypt(URLEncoder.encode(authCode, "utf-8")));
			map.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudOauthToken, "utf-8")));
			map.put("idcard", getEncryptor(context).encrypt(URLEncoder.encode(idcard, "utf-8")));
			map.put("name", getEncryptor(context).encrypt(URLEncoder.encode(name, "utf-8")));
			map.put("userid", getEncryptor(context).encrypt(URLEncoder.encode(userId, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Logger.logVerbose("idcard=" + crtMap.get("idcard"));
		Logger.logVerbose("name=" + crtMap.get("name"));
		Logger.logVerbose("userId=" + crtMap.get("userid"));
		return HttpUtil.post(NativeUtil.getAlipayAuthUrl(context), map);
	}

	/** 申请芝麻信用认证 */
	public static String requestZmAuth(Context context, HashMap<String, String> crtMap) {
		// Same pattern as the Alipay request, with returnUrl in place of the auth code.
		HashMap<String, String> map = new HashMap<String, String>();
		String idcard = crtMap.get("idcard");
		String name = crtMap.get("name");
		String userId = crtMap.get("userid");
		String returnUrl = crtMap.get("returnUrl");
		String cloudOauthToken = crtMap.get("cloudToken");
		try {
			map.put("returnUrl", getEncryptor(context).encrypt(URLEncoder.encode(returnUrl, "utf-8")));
			map.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudOauthToken, "utf-8")));
			map.put("idcard", getEncryptor(context).encrypt(URLEncoder.encode(idcard, "utf-8")));
			map.put("name", getEncryptor(context).encrypt(URLEncoder.encode(name, "utf-8")));
			map.put("userid", getEncryptor(context).encrypt(URLEncoder.encode(userId, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Logger.logVerbose("idcard=" + crtMap.get("idcard"));
		Logger.logVerbose("name=" + crtMap.get("name"));
		Logger.logVerbose("userId=" + crtMap.get("userid"));
		return HttpUtil.post(NativeUtil.getZMAuthUrl(context), map);
	}

	/** 芝麻授权回调 */
	public static String requestZmAuthCallback(Context context, HashMap<String, String> crtMap) {
		// Encrypts only userid, requestToken and cloudToken into a new map and posts them.
		HashMap<String, String> map = new HashMap<String, String>();
		String userId = crtMap.get("userid");
		String requestToken = crtMap.get("requestToken");
		String cloudOauthToken = crtMap.get("cloudToken");
		try {
			map.put("requestToken", getEncryptor(context).encrypt(URLEncoder.encode(requestToken, "utf-8")));
			map.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudOauthToken, "utf-8")));
			map.put("userid", getEncryptor(context).encrypt(URLEncoder.encode(userId, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return HttpUtil.post(NativeUtil.getZMAuthCallBack(context), map);
	}

	/** 获取用户基本信息 */
	public static String queryUserBasicInfo(Context context, HashMap<String, String> crtMap) {
		// Reads the caller's account key but sends it to the server under the name user, as a GET
		// request.
		HashMap<String, String> map = new HashMap<String, String>();
		String userId = crtMap.get("account");
		String cloudOauthToken = crtMap.get("cloudToken");
		try {
			map.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudOauthToken, "utf-8")));
			map.put("user", getEncryptor(context).encrypt(URLEncoder.encode(userId, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return HttpUtil.get(NativeUtil.getUserBasicInfoUrl(context), map);
	}

	/**
	 * 服务端验证真实性
	 */
	public static String validateRealImage(Context context, HashMap<String, String> crtMap) {
		// Sends only cloudToken and userid, as a GET request.
		HashMap<String, String> map = new HashMap<String, String>();
		String userId = crtMap.get("userid");
		String cloudOauthToken = crtMap.get("cloudToken");
		try {
			map.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudOauthToken, "utf-8")));
			map.put("userid", getEncryptor(context).encrypt(URLEncoder.encode(userId, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return HttpUtil.get(NativeUtil.getValidaterealImageUrl(context), map);
	}

	/**
	 * Sends cloudToken, idcard and name as a GET request; no user id is included.
	 */
	public static String checkIdCard(Context context, HashMap<String, String> crtMap) {
		HashMap<String, String> map = new HashMap<String, String>();
		String idCard = crtMap.get("idcard");
		String name = crtMap.get("name");
		String cloudOauthToken = crtMap.get("cloudToken");
		try {
			map.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudOauthToken, "utf-8")));
			map.put("idcard", getEncryptor(context).encrypt(URLEncoder.encode(idCard, "utf-8")));
			map.put("name", getEncryptor(context).encrypt(URLEncoder.encode(name, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return HttpUtil.get(NativeUtil.getCheckIdCardUrl(context), map);
	}

	/** CA证书校验身份 */
	public static String checkCaIdentity(Context context, HashMap<String, String> map) {
		// Sends the token, name, ID card and user id, encrypted, as a GET request.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		String name = map.get("name");
		String idCard = map.get("idcard");
		String userId = map.get("userid");
		String cloudOauthToken = map.get("cloudToken");
		try {
			paramMap.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudOauthToken, "utf-8")));
			paramMap.put("name", getEncryptor(context).encrypt(URLEncoder.encode(name, "utf-8")));
			paramMap.put("idcard", getEncryptor(context).encrypt(URLEncoder.encode(idCard, "utf-8")));
			paramMap.put("userid", getEncryptor(context).encrypt(URLEncoder.encode(userId, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return HttpUtil.get(NativeUtil.getCACheckIdUrl(context), paramMap);
	}

	/** 获取CA认证结果 */
	public static String getCaFaceResult(Context context, HashMap<String, String> map) {
		// Needs all seven keys except facePhoto. facePhoto is stored without encoding or
		// encryption, and a missing facePhoto becomes a null entry instead of a failure.
		Logger.logError("getCAFaceResult");
		HashMap<String, String> paramMap = new HashMap<String, String>();
		String name = map.get("name");
		String idCard = map.get("idcard");
		String userId = map.get("userid");
		String cloudOauthToken = map.get("cloudToken");
		String mobile = map.get("mobile");
		String facePhoto = map.get("facePhoto");
		String requestToken = map.get("requestToken");
		try {
			// Each other value must be present, or encoding throws and the method returns null.
			paramMap.put("cloudToken", getEncryptor(context).encrypt(URLEncoder.encode(cloudOauthToken, "utf-8")));
			paramMap.put("name", getEncryptor(context).encrypt(URLEncoder.encode(name, "utf-8")));
			paramMap.put("idcard", getEncryptor(context).encrypt(URLEncoder.encode(idCard, "utf-8")));
			paramMap.put("userid", getEncryptor(context).encrypt(URLEncoder.encode(userId, "utf-8")));
			paramMap.put("mobile", getEncryptor(context).encrypt(URLEncoder.encode(mobile, "utf-8")));
			paramMap.put("facePhoto", facePhoto);
			paramMap.put("requestToken", getEncryptor(context).encrypt(URLEncoder.encode(requestToken, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return HttpUtil.post(NativeUtil.getCAFaceResultUrl(context), paramMap);
	}
}
