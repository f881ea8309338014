/*
 * Holds one process-wide result string in a static field, without synchronization.
 */
package com.alderel.um.dao;

public class Result {

	private static String sWapResult;

	/**
	 * 支付结果
	 */
	public static String getPayResult() {
		return sWapResult;
	}

	/**
	 * 支付结果
	 */
	public static void setPayResult(String result) {
		sWapResult = result;
	}
}
