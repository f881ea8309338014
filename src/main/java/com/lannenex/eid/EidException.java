/*
 * Checked exception that pairs a numeric error code with the message passed to Exception.
 */
package com.lannenex.eid;

public class EidException extends Exception {

	private String message = "";
	private int code = 0;

	public EidException(int errcode, String msg) {
		super(msg);
		this.code = errcode;
		this.message = msg;
	}

}
