/*
 * Builds a multipart/form-data POST by hand on one HttpURLConnection. connect must run first,
 * because it opens the output stream that writeField, writeFile and finishBody then write to in
 * call order. readResponse reads the whole reply as a string and disconnects, so each instance
 * serves one request.
 */
package com.belvalin.passport.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * HttpURLConnection封装的multipart上传
 */
public final class MultipartUpload {
	private HttpURLConnection connection;
	private OutputStream outputStream;

	private String url;
	private final int connectTimeout = 10000;
	private String boundaryPrefix = "--";
	/**
	 * The boundary is fixed per instance as "SwA", the creation time in milliseconds, then "SwA",
	 * and it must not occur inside any part's data.
	 */
	private String boundary = "SwA" + Long.toString(System.currentTimeMillis())
			+ "SwA";

	public MultipartUpload(String url) {
		this.url = url;
	}

	/**
	 * Failures are only logged, not thrown, which leaves outputStream null, so the first write
	 * afterwards throws a NullPointerException.
	 */
	public  final void connect() {
		try {
			URL postUrl = new URL(this.url);
			connection = (HttpURLConnection) postUrl.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(connectTimeout);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			connection.connect();
			outputStream = connection.getOutputStream();
		} catch (ProtocolException e) {
			Logger.logVerbose("ProtocolException" + e.getMessage());
			e.printStackTrace();
		} catch (MalformedURLException e) {
			Logger.logVerbose("MalformedURLException" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Logger.logVerbose("IOException" + e.getMessage());
			e.printStackTrace();
		}
	}

	// 写正常的表单字段数据
	public  final void writeField(String name, String value) throws IOException {
		
			// A field part is "--" plus the boundary, a text/plain type, a form-data name header,
			// a blank line, then the value and CRLF, all encoded in the default charset.
			outputStream.write((boundaryPrefix + boundary + "\r\n").getBytes());
			outputStream.write("Content-Type: text/plain\r\n".getBytes());
			outputStream.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n")
					.getBytes());
			outputStream.write(("\r\n" + value + "\r\n").getBytes());
	
	}

	// 写文件上传数据
	public  final void writeFile(String name, String fileName, byte[] data)
			throws IOException {
		
			// File parts add a filename and an octet-stream type, and write the bytes unchanged
			// between the blank line and the closing CRLF.
			outputStream.write((boundaryPrefix + boundary + "\r\n").getBytes());
			outputStream
					.write(("Content-Disposition: form-data; name=\"" + name
							+ "\"; filename=\"" + fileName + "\"\r\n")
							.getBytes());
			outputStream.write("Content-Type: application/octet-stream\r\n"
					.getBytes());
			outputStream.write("Content-Transfer-Encoding: binary\r\n"
					.getBytes());
			outputStream.write("\r\n".getBytes());
			outputStream.write(data);
			outputStream.write("\r\n".getBytes());
	
	}

	public final void finishBody() throws IOException {
		
			// The final delimiter has "--" after the boundary; it must follow the last part and
			// come before readResponse, or the server sees an unterminated body.
			outputStream.write((boundaryPrefix + boundary + boundaryPrefix + "\r\n")
					.getBytes());
		
	}

	// 返回string
	public  final String readResponse() throws IOException {
		try {
			Logger.logVerbose("getResponseMessage="
					+ connection.getResponseMessage());
			Logger.logVerbose("getResponseCode="
					+ connection.getResponseCode());
			// For 4xx and 5xx statuses this throws an IOException, which the caller handles, and
			// the outer finally still disconnects.
			InputStream result = connection.getInputStream();
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream returnValue = new ByteArrayOutputStream();

			try {
				int length;
				while ((length = result.read(buffer)) != -1) {
					returnValue.write(buffer, 0, length);
				}
			} finally {
				result.close();
			}

			// Bytes are gathered in 1024-byte reads and decoded once, with the platform default
			// charset.
			return returnValue.toString();
		} finally {
			connection.disconnect();
		}
		
	}

}
