/*
 * Declares the card operations callers use: availability check, signing, and card info as JSON.
 */
package com.lannenex.eid;

public interface EidCardReader {

	public boolean isAvailable();
	
	public byte[] sign(String file, byte[] data, int alg) throws EidException;
	
	public String getCardInfo() throws EidException;	// json string

}
