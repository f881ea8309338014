/*
 * Sends form requests to the server and returns the response body as one string, or null on any
 * failure. get and post go straight to doGet and doPost, which build a query string or a
 * URL-encoded body, open an HttpURLConnection with 10-second connect and read timeouts, and accept
 * only status 200. postUpload instead drives MultipartUpload through connect, the field and file
 * parts, finishBody and readResponse, in that order. Each path runs its URL through
 * HttpClient.serverUrl and logs requests and replies through Logger.
 */
package com.belvalin.passport.sdk.utils;

import com.alibaba.fastjson.JSONObject;

import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 访问服务器的工具类
 */
public final class HttpUtil {
    /**
     * 通过GET方式访问
     *
     * @param params 参数集合
     * @return 返回 GET 方式请求服务器返回的字符串
     */
    public static String get(String url, Map<String, String> params) {
        return doGet(url, params);

    }

    /**
     * 通过POST，UPLOAD方式访问
     *
     * @param params 参数集合
     * @return 以POST方式请求服务器返回的字符串
     */
    public static String postUpload(String url,
                                    final Map<String, String> params, final Map<String, byte[]> files) {
        Logger.logError("postToServiceUpload");
        String result = null;
        try {
            // The calls must keep this order: connect opens the stream, the parts follow,
            // finishBody closes the multipart body, and only then does readResponse read the
            // reply.
            MultipartUpload upload = new MultipartUpload(HttpClient.serverUrl(url));
            upload.connect();
            // A null params map throws here and lands in the catch, so the method returns null; an
            // empty map just sends no text fields.
            if (params.size() > 0) {
                for (String key : params.keySet()) {
                    Logger.logError("postToServiceUpload key=" + key);
                    upload.writeField(key, params.get(key));
                }
            }

            if (files != null && files.size() > 0) {
                for (String key : files.keySet()) {
                    // Each file part is named after its key with ".png" appended, so key "avatar"
                    // becomes "avatar.png", whatever the bytes hold.
                    upload.writeFile(key, key + ".png", files.get(key));
                }
            }

            upload.finishBody();
            // Unlike doGet and doPost, this path does not check for 200; a 4xx or 5xx status
            // surfaces as an IOException from the response stream, and the catch returns null.
            result = upload.readResponse();
            Logger.logError("url = " + url + "\nparams=" + JSONObject.toJSONString(params) + "\nreturn=" + result);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            Logger.logError("请求网络抛出异常为:" + e.getMessage());
            Logger.logError("url = " + url + "\nparams=" + JSONObject.toJSONString(params));
        }
        return result;
    }

    /**
     * 通过POST方式访问
     *
     * @param params 参数集合
     * @return 以POST方式请求服务器返回的字符串
     */
    public static String post(final String url,
                              final Map<String, String> params) {
        return doPost(url, params);
    }

    /**
     * @param curl
     * @param params
     * @return 执行GET方式请求服务器，并返回请求结果的字符串
     */
    private static String doGet(final String curl,
                                final Map<String, String> params) {
        String result = null;
        HttpURLConnection connection = null;
        Logger.logError("url=" + curl);
        // A null or blank URL returns null without opening a connection.
        if (curl == null || curl.trim().equals("")) {
            Logger.logError("url为空");
            return result;
        }
        String urlStr = curl;
        try {
            // 将参数转换为url字符串（例：?username=user&pwd=123）
            if (params != null && params.size() > 0) {
                // Builds key=value pairs joined by &, UTF-8 encoding only the values and sending
                // null values as empty; {q: "a b", p: null} gives "q=a+b&p=", in the map's own
                // iteration order.
                Iterator<String> it = params.keySet().iterator(); // 将参数转换为字符串
                String tempParams = new String();
                while (it.hasNext()) {
                    String key = it.next();
                    // The separator is added only once something has been written, so no leading &
                    // appears.
                    if (!tempParams.trim().equals("")) {
                        tempParams = tempParams + "&";
                    }
                    // key=value，并通过UTF-8编码
                    tempParams = tempParams
                            + key
                            + "="
                            + URLEncoder.encode(
                            params.get(key) == null ? "" : params
                                    .get(key), "UTF-8");
                }

                urlStr = urlStr + "?" + tempParams;
            }

            // The assembled path and query go through HttpClient.serverUrl before the URL is
            // built.
            URL mUrl = new URL(HttpClient.serverUrl(urlStr));
            Logger.logError("mUrl=" + mUrl);
            // 返回一个HttpURLConnection对象，它表示到URL所引用的远程对象的连接
            connection = (HttpURLConnection) mUrl.openConnection();
            // 设置连接网络的超时时间（10秒）
            connection.setConnectTimeout(10000);
            // 设置网络从输入流中读取的超时时间
            connection.setReadTimeout(10000);
            // 设置请求的方式为GET
            connection.setRequestMethod("GET");
            // 连接服务器
            connection.connect();
            // 获取服务器返回给我们的状态值，连接成功的状态值为200
            int statusCode = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is logged and treated as
            // failure with a null result.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                Logger.logError(urlStr + "\ngetparamsMap="
                        + JSONObject.toJSONString(params) + "\nstatusCode="
                        + statusCode);
                return result;
            }
            /*
             * connection.getInputStream()表示获取服务器返回给我们的字节流相对应的字节输入流
			 */
            // 将字节输入流封装成BufferedReader
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = null;
            StringBuffer buffer = new StringBuffer();
            // readLine drops line breaks, so a multi-line body comes back as one joined line,
            // decoded with the platform default charset.
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            br.close(); // 关闭输入流

            // 返回服务器响应的数据字符串
            result = buffer.toString();
            Logger.logError(urlStr + "\nget\nbuffer长度："
                    + buffer.length() + "\nstring长度：" + result.length()
                    + "\n" + result);
        } catch (Exception e) {
            // Stack traces print only when logging is on, while the message goes to logError
            // either way.
            if (Logger.isEnabled()) {
                e.printStackTrace();
            }
            Logger.logError(urlStr + "\nget\n抛出异常 " + e.getMessage());
            result = null;
        } finally {
            /**
             * 断开服务器连接释放连接
             */
            if (connection != null) {
                // Runs on every exit after the connection was opened, including the early non-200
                // return.
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * @param url
     * @param params
     * @return 执行POST方式请求服务器，并返回请求结果的字符串
     */
    private static String doPost(final String url,
                                 final Map<String, String> params) {

        String resultString = null;
        HttpURLConnection connection = null;
        Logger.logError("postToService url=" + url);
        // Same null-or-blank URL guard as doGet, returning null before any connection is opened.
        if (url == null || url.trim().equals("")) {
            Logger.logError("url为空");
            return resultString;
        }

        try {
            URL mUrl = new URL(HttpClient.serverUrl(url));
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            // doOutput must be set before getOutputStream, which otherwise throws; doInput lets
            // the reply be read back.
            connection.setDoOutput(true);

            // 将参数写入输出流
            if (params != null && params.size() > 0) {
                // PrintWriter将需要传递的参数以输入流的形式写入，进行传参
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                // The body is written only when params is non-empty, as key=value pairs joined by
                // & with UTF-8 URL-encoded values and nulls sent as empty; with no params, the
                // POST has no body.
                String paramStr = new String();
                for (String key : params.keySet()) {
                    if (!paramStr.trim().equals("")) {
                        paramStr = paramStr + "&";
                    }
                    if (key.equalsIgnoreCase("file")) {
                        URLEncoder.encode(params.get(key) == null ? "" : params.get(key), "UTF-8").getBytes();
                    }
                    paramStr = paramStr + key + "="
                            + URLEncoder.encode(params.get(key) == null ? "" : params.get(key), "UTF-8");
                }
                // Values are ASCII after URL encoding, but keys are written as given in
                // PrintWriter's default charset.
                out.print(paramStr);// 传递参数
                out.flush();// 将所有数据全部推送给目的地
                out.close();// 关闭输出流
            }

            // 连接服务器
            connection.connect();
            // 获取服务器返回给我们的状态值，连接成功的状态值为200
            int statusCode = connection.getResponseCode();
            // Opening the output stream has already connected, so the connect call above is
            // ignored in that case; getResponseCode then waits for the reply within the read
            // timeout.
            Logger.logError("statusCode=" + statusCode);
            // As in doGet, only 200 counts as success; other codes log the parameters and return
            // null.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                Logger.logError(url + "\npost\nparamsMap="
                        + JSONObject.toJSONString(params) + "\nstatusCode="
                        + statusCode);
                return resultString;
            }

            Logger.logError("connection.getInputStream()="
                    + connection.getInputStream());
            /*
             * connection.getInputStream()表示获取服务器返回给我们的字节流相对应的字节输入流
			 */
            // 将字节输入流封装成BufferedReader
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = null;
            StringBuffer buffer = new StringBuffer();
            // Lines are concatenated without separators, as in doGet.
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }

            br.close(); // 关闭输入流

            // 返回服务器响应的数据字符串
            resultString = buffer.toString();

            Logger.logError(url + "\npost\nparamsMap"
                    + JSONObject.toJSONString(params) + "\nstatusCode="
                    + statusCode + "\nresultString=" + resultString);

        } catch (SocketTimeoutException e) {
            // Timeouts are caught apart from other errors and always print their stack trace, but
            // both paths return null.
            resultString = null;
            e.printStackTrace();
            Logger.logError("网络超时异常=" + e.getMessage());
        } catch (Exception e) {
            if (Logger.isEnabled()) {
                e.printStackTrace();
            }
            // Other failures, such as a malformed URL or a refused connection, log the URL and
            // parameters and return null.
            Logger.logVerbose("异常信息为:" + e.getMessage());
            Logger.logError(url + "\npost\nparamsMap="
                    + JSONObject.toJSONString(params) + "\n抛出异常");
            resultString = null;
        } finally {
            /**
             * 断开服务器连接释放连接
             */
            Logger.logError("执行finally");
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resultString;
    }
}
