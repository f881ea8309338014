/*
 * Holds a function name and its string parameters, both set by the constructor and exposed as
 * public fields.
 */
package com.belvalin.hs.healthcloud.common.entity.event;

public class JsFunctionEvent {

	public String mJsFunName;
	public String[] mParams;


	public JsFunctionEvent(String name, String[] params) {
		this.mJsFunName = name;
		this.mParams = params;
	}
}
