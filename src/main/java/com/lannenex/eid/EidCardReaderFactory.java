/*
 * Builds a reader from an NFC IsoDep tag; the result is null when the implementation fails to open
 * it.
 */
package com.lannenex.eid;

import android.nfc.tech.IsoDep;

import com.lannenex.eid.impl.EidCardReaderImpl;

public class EidCardReaderFactory {

	public static EidCardReader create(IsoDep tag) {

		return EidCardReaderImpl.open(tag);
	}
}
