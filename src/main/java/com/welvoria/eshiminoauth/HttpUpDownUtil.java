/*
 * Performs blocking HTTP GET, form POST and raw-stream POST calls with Apache HttpClient and
 * returns the response body as bytes or as a UTF-8 string; it also reports the active network
 * type. Each String method delegates to its Byte twin. The Byte method builds a fresh
 * DefaultHttpClient, sets timeouts, headers and the shared cookieString, runs the request, reads
 * the whole body and shuts the client down. The static cookieString is the only state shared
 * across calls: every request sends it, and the most recent call that received cookies decides
 * what the next call sends.
 */
package com.welvoria.eshiminoauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUpDownUtil {
	private static String TAG = "HttpUpDownUtil";
	/**
	 * Return codes of getNetWorkType; NET_NULL also covers any connection type other than Wi-Fi or
	 * mobile, and a failed lookup.
	 */
	public static int NET_WIFI = 1;
	public static int NET_MOBILENET = 2;
	public static int NET_NULL = 3;
	/**
	 * Charset used by the three String-returning methods to turn response bytes into text.
	 */
	public static String INPUT_URL_ENCODEING = "utf-8";
	public static String URL_ENCODEING = "utf-8";
	/**
	 * Cookie header value in 'name=value; name=value' form, sent by every request when non-null
	 * and non-empty; this class only ever overwrites it with a non-empty value and never clears
	 * it.
	 */
	public static String cookieString = null;
	/**
	 * Connect timeout in milliseconds for every request; the OS values below are socket (read)
	 * timeouts, and 30 s is the default for the overloads without a requestTimeout argument.
	 */
	public static int REQUERT_TIMEOUT = 10 * 1000;
	public static int REQUERT_OS_TIMEOUT = 30 * 1000;
	public static int REQUERT_OS_TIMEOUT_FORMAIL = 60 * 1000;
	public static int REQUERT_OS_FILE_DOWNLOAD_TIMEOUT = 200 * 1000;

	public static String downWithGetMethod(String url, Map<String, String> map,
			Map<String, String> headers) {
		return downWithGetMethod(url, map, headers, REQUERT_OS_TIMEOUT);
	}

	public static String downWithGetMethod(String url, Map<String, String> map,
			Map<String, String> headers, int requestTimeout) {
		// A null result from the byte method comes back as null; otherwise the bytes are decoded
		// with INPUT_URL_ENCODEING, and a decoding failure also yields null.
		byte[] data = downWithGetMethodByte(url, map, headers, requestTimeout);
		if (data != null) {
			try {
				return new String(data, INPUT_URL_ENCODEING);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static byte[] downWithGetMethodByte(String url,
			Map<String, String> map, Map<String, String> headers,
			int requestTimeout) {
		DefaultHttpClient httpClient = null;
		byte[] response = null;
		try {
			httpClient = new DefaultHttpClient();
			// A new client per call means no connection pool or cookie store carries over between
			// calls; only cookieString links them.
			httpClient.getParams().setParameter("http.connection.timeout",
					REQUERT_TIMEOUT);
			httpClient.getParams().setParameter("http.socket.timeout",
					requestTimeout);

			// Query string example: map {id=7, q=a b} yields url + "?id=7&q=a+b"; values are
			// URL-encoded as UTF-8, keys are appended as they are, and pair order follows the
			// map's iteration order.
			if (map != null && map.size() > 0) {
				String param = "";
				Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> me = it.next();
					if (param.equalsIgnoreCase("")) {
						param = me.getKey() + "="
								+ URLEncoder.encode(me.getValue(), "UTF-8");
					} else {
						param = param + "&" + me.getKey() + "="
								+ URLEncoder.encode(me.getValue(), "UTF-8");
					}
				}
				url = url + "?" + param;
			}
			Utils.logV("请求后台的url=" + url);
			HttpGet httpGet = new HttpGet(HttpClient.serverUrl(url));
			// Caller headers with null or empty names are skipped; setHeader replaces any earlier
			// header of the same name, so the user-agent set next, and the Cookie when
			// cookieString is non-empty, win over caller-supplied ones.
			if (headers != null) {
				Iterator<String> itt = headers.keySet().iterator();
				while (itt.hasNext()) {
					String ss = itt.next().toString();
					if (ss != null && !ss.equalsIgnoreCase("")) {
						httpGet.setHeader(ss, headers.get(ss));
					}
				}
			}
			httpGet.setHeader("user-agent", "android");
			if (cookieString != null && !cookieString.equalsIgnoreCase("")) {
				httpGet.setHeader("Cookie", cookieString);
			}
			long beginTime = new Date().getTime();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			HttpEntity entity = httpResponse.getEntity();
			// The whole body is buffered in memory before the entity is consumed, which releases
			// the connection; the status code does not reject anything, so a non-2xx body is
			// returned like any other.
			response = EntityUtils.toByteArray(entity);
			if (entity != null) {
				entity.consumeContent();
			}
			// The client's cookie store holds the cookies received during this call; they are
			// joined as 'a=1; b=2' and saved to cookieString only when non-empty and different,
			// ignoring case, from the current value.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			String cookieStr = "";
			Iterator<Cookie> it = cookies.iterator();
			while (it.hasNext()) {
				Cookie cookie = it.next();
				if (cookieStr.equalsIgnoreCase("")) {
					cookieStr = cookie.getName() + "=" + cookie.getValue();
				} else {
					cookieStr = cookieStr + "; " + cookie.getName() + "="
							+ cookie.getValue();
				}
			}
			if (!cookieStr.equalsIgnoreCase("")
					&& !cookieStr.equalsIgnoreCase(cookieString)) {
				cookieString = cookieStr;
			}
			long endTime = new Date().getTime();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection manager is shut down, closing this call's connections.
			httpClient.getConnectionManager().shutdown();
			if(response != null){
				int i = response.length;
			}
		}
		return response;
	}

	public static String downWithPostMethod(String url,
			Map<String, String> map, Map<String, String> headers) {
		return downWithPostMethod(url, map, headers, REQUERT_OS_TIMEOUT);
	}

	public static String downWithPostMethod(String url,
			Map<String, String> map, Map<String, String> headers,
			int requestTimeout) {
		// Same null and decoding rules as the GET String variant.
		byte[] data = downWithPostMethodByte(url, map, headers, requestTimeout);
		if (data != null) {
			try {
				return new String(data, INPUT_URL_ENCODEING);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static byte[] downWithPostMethodByte(String url,
			Map<String, String> map, Map<String, String> headers,
			int requestTimeout) {
		DefaultHttpClient httpClient = null;
		byte[] response = null;
		try {
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout",
					REQUERT_TIMEOUT);
			httpClient.getParams().setParameter("http.socket.timeout",
					requestTimeout);
			// Unlike the GET path, the user-agent is set before the caller's headers, so a caller
			// header of that name replaces it; a non-empty cookieString still replaces any caller
			// Cookie.
			HttpPost post = new HttpPost(HttpClient.serverUrl(url));
			post.setHeader("user-agent", "android");
			if (headers != null) {
				Iterator<String> itt = headers.keySet().iterator();
				while (itt.hasNext()) {
					String ss = itt.next().toString();
					if (ss != null && !ss.equalsIgnoreCase("")) {
						post.setHeader(ss, headers.get(ss));
					}
				}
			}
			if (cookieString != null && !cookieString.equalsIgnoreCase("")) {
				post.setHeader("Cookie", cookieString);
			}
			long beginTime = new Date().getTime();
			HttpResponse httpResponse;
			// A null or empty map sends the POST with no body; otherwise the pairs become an
			// application/x-www-form-urlencoded UTF-8 body, e.g. {a=1, b=x y} gives a=1&b=x+y.
			if (map != null && map.size() > 0) {
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
					formparams.add(new BasicNameValuePair(entry.getKey(),
							entry.getValue()));
				}
				UrlEncodedFormEntity entity = null;
				entity = new UrlEncodedFormEntity(formparams, "UTF-8");
				post.setEntity(entity);
			}
			httpResponse = httpClient.execute(post);
			HttpEntity enty = httpResponse.getEntity();
			response = EntityUtils.toByteArray(enty);
			enty.consumeContent();
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			String cookieStr = "";
			Iterator<Cookie> it = cookies.iterator();
			while (it.hasNext()) {
				Cookie cookie = it.next();
				if (cookieStr.equalsIgnoreCase("")) {
					cookieStr = cookie.getName() + "=" + cookie.getValue();
				} else {
					cookieStr = cookieStr + "; " + cookie.getName() + "="
							+ cookie.getValue();
				}
			}
			long endTime = new Date().getTime();
			if (!cookieStr.equalsIgnoreCase("")
					&& !cookieStr.equalsIgnoreCase(cookieString)) {
				cookieString = cookieStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			if(response != null){
				int i = response.length;
			}
		}
		return response;
	}

	/**
	 * No active network, any transport other than Wi-Fi or mobile, and any exception (such as a
	 * null context) all give NET_NULL; every path assigns one of the three codes, so -1 is never
	 * returned.
	 */
	public static int getNetWorkType(Context context) {
		int mNetWorkType = -1;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo == null) {
				mNetWorkType = NET_NULL;
			} else {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					mNetWorkType = NET_WIFI;
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					mNetWorkType = NET_MOBILENET;
				} else {
					mNetWorkType = NET_NULL;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mNetWorkType = NET_NULL;
		}
		return mNetWorkType;
	}

	public static boolean isNetworkAvailable(Context context) {
		return true;
	}

	public static String uploadStreamWithPostMethod(String url, InputStream ins,
			long entityLength, Map<String, String> headers, int requestTimeout) {
		byte[] data = uploadStreamWithPostMethodByte(url, ins, entityLength,
				headers, requestTimeout);
		if (data != null) {
			try {
				return new String(data, INPUT_URL_ENCODEING);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Posts the raw bytes of ins as the request body, with entityLength as the declared content
	 * length; a null stream sends a POST with no body. Timeouts, headers, cookie capture and
	 * null-on-any-exception match the form POST.
	 */
	public static byte[] uploadStreamWithPostMethodByte(String url,
			InputStream ins, long entityLength, Map<String, String> headers,
			int requestTimeout) {
		DefaultHttpClient httpClient = null;
		byte[] response = null;
		try {
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout",
					REQUERT_TIMEOUT);
			httpClient.getParams().setParameter("http.socket.timeout",
					requestTimeout);
			long beginTime = new Date().getTime();
			HttpPost post = new HttpPost(HttpClient.serverUrl(url));
			post.setHeader("user-agent", "android");
			if (headers != null) {
				Iterator<String> itt = headers.keySet().iterator();
				while (itt.hasNext()) {
					String ss = itt.next().toString();
					if (ss != null && !ss.equalsIgnoreCase("")) {
						post.setHeader(ss, headers.get(ss));
					}
				}
			}
			if (cookieString != null && !cookieString.equalsIgnoreCase("")) {
				post.setHeader("Cookie", cookieString);
			}
			HttpResponse httpResponse;
			if (ins != null) {
				post.setEntity(new InputStreamEntity(ins, entityLength));
			}
			httpResponse = httpClient.execute(post);
			HttpEntity enty = httpResponse.getEntity();
			response = EntityUtils.toByteArray(enty);
			enty.consumeContent();
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			String cookieStr = "";
			Iterator<Cookie> it = cookies.iterator();
			while (it.hasNext()) {
				Cookie cookie = it.next();
				if (cookieStr.equalsIgnoreCase("")) {
					cookieStr = cookie.getName() + "=" + cookie.getValue();
				} else {
					cookieStr = cookieStr + "; " + cookie.getName() + "="
							+ cookie.getValue();
				}
			}
			long endTime = new Date().getTime();
			if (!cookieStr.equalsIgnoreCase("")
					&& !cookieStr.equalsIgnoreCase(cookieString)) {
				cookieString = cookieStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			if(response != null){
				int i = response.length;
			}
		}
		return response;
	}

}
