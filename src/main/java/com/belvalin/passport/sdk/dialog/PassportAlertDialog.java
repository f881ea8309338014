/*
 * Declares an AlertDialog subclass whose constructor passes a null Context.
 */
package com.belvalin.passport.sdk.dialog;

import android.app.AlertDialog;

/**
 * 自定义AlertDialog框
 */
public final class PassportAlertDialog extends AlertDialog {

	protected PassportAlertDialog() {
		super(null);
	}
}
