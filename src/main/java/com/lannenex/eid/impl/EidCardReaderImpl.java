/*
 * Talks to an eID card through a CardSession over NFC. open builds the session. readCertificate
 * finds a key record by GUID and reads its certificate. sign hashes data with SHA-1 and has the
 * card sign it. One shared instance is reused, so every reader from open shares the session,
 * records table and signature buffer, and each open replaces the session.
 */
package com.lannenex.eid.impl;

import android.nfc.tech.IsoDep;

import com.card.sdk.core.data.CertificateInfo;
import com.card.sdk.core.data.types.Constants;
import com.card.sdk.core.data.types.FileSystem;
import com.card.sdk.core.service.command.ReadCertificateCommand;
import com.card.sdk.core.service.command.SelectFileCommand;
import com.card.sdk.core.service.command.SelectMfCommand;
import com.card.sdk.core.service.command.SignCommand;
import com.card.sdk.core.service.session.CardSession;
import com.card.sdk.core.transport.CardTransport;
import com.lannenex.eid.EidCardReader;
import com.lannenex.eid.EidException;
import com.lannenex.eid.IsoDepTransport;

import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EidCardReaderImpl implements EidCardReader {

	private static EidCardReaderImpl instance = new EidCardReaderImpl();
	
	private CardSession session;
	
	/**
	 * Holds the result code of the latest card command; some steps reset it to -1 first.
	 */
	public long status = -1;
	
	public byte[][] records = null;
	
	private FileSystem.FileEntry fileStore;
	private byte[] signature;
	

	public EidCardReaderImpl () {
		// Eight 40-byte slots, passed to SelectMfCommand in sign and then searched for a GUID
		// record.
		records = new byte[8][40];
		fileStore = new FileSystem.FileEntry();
		
		signature = new byte[ 128 ];
	}
	
	
	public static EidCardReader open(IsoDep tag) {
		IsoDepTransport transport = new IsoDepTransport(tag);

		return instance.initialize(transport) ? instance : null;
	}
	
	private boolean initialize(CardTransport transport) {
		session = new CardSession(transport);
		if (0 != session.open()) {
			return false;
		} else 
			return true;
	}
	
	

	public static byte[] sha1(byte [] data){  
        MessageDigest md = null;  
        byte[] digest = null;  
          
        try{  
            md = MessageDigest.getInstance("SHA-1");  
            md.update(data);  
            digest = md.digest();  
        }catch(NoSuchAlgorithmException e){  
        }  
        return digest;  
    } 
	
	/**
	 * Each record is decoded with the platform charset and trimmed. trim also strips NUL, so a
	 * 38-character GUID in a zero-padded 40-byte slot still matches.
	 */
	protected static byte[] findFirstGuidRecord(byte[][] records) {
		if (null == records) {
			return null;
		}
		
		for (int i = 0; i < records.length; i++) {
			byte[] record = records[i];
			String recStr = new String( record );
			if ("{4A7A26B1-ABA5-48ef-8B6A-24A4BA42E787}".equals(recStr.trim())) {
				return record;
			}
			
		}
		return null;
	}

	protected static byte[] findSecondGuidRecord(byte[][] records) {
		if (null == records) {
			return null;
		}
		
		for (int i = 0; i < records.length; i++) {
			byte[] record = records[i];
			String recStr = new String( record );
			if ("{A677D82B-35F5-4094-BC41-883EC0F67D79}".equals(recStr.trim())) {
				return record;
			}
			
		}

		return null;
	}

	
	@Override
	public boolean isAvailable() {
		// Runs readCertificate's card commands, so true means a certificate was actually read.
		return readCertificate() != null;
	}

	
	@Override
	public byte[] sign(String file, byte[] data, int alg) throws EidException {
		// Only alg 20 or 21 is accepted; any other value throws code 300 before the card is
		// touched.
		if ( 20 == alg || 21 == alg  ) {
			
		} else {
			throw new EidException( 300, "");
		}

		// to DER
        byte[] prefix = new byte[]  {
                0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
                0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14
        };

        // The 15-byte prefix plus the 20-byte SHA-1 digest give the 35-byte buffer sent for
        // signing.
        byte[] sha1 = sha1(data);
        byte[] dataBytes = new byte[sha1.length + prefix.length];
        System.arraycopy(prefix, 0, dataBytes, 0, prefix.length);
        System.arraycopy(sha1, 0, dataBytes, prefix.length, sha1.length);
		
		// A SelectMfCommand failure returns null, unlike the file-select and sign steps, which
		// throw.
		status = SelectMfCommand.execute(records);
		if (0 != status) {
			return null;
		}

		status = -1;
		status = SelectFileCommand.execute(file, fileStore);
        if (0 != status) {
    		throw new EidException(400, "");
		}
	    
	    // sign
		status = -1;
		// Tries the first GUID, then the second, and falls back to slot 0 so that signing is still
		// attempted.
		byte[] guidRecord = findFirstGuidRecord(records);
		if (guidRecord == null) {
			guidRecord = findSecondGuidRecord(records);
		}
		if (guidRecord == null) {
			guidRecord = records[0];
		}
	    status = SignCommand.execute(guidRecord, true, Constants.KeyType.TEID_SIGN, dataBytes, signature);
	    if (0 != status) {
    		throw new EidException(500, "");
		}
	    
	    // Returned as a copy because every later sign call reuses the same 128-byte buffer.
	    return signature.clone();
	}


	@Override
	public String getCardInfo() throws EidException {
		try {
			// A null certificate makes the concatenation throw, and that exception is rewrapped as
			// code 900 with its message.
			CertificateInfo certInfo = readCertificate();
			return "{\"eid_issuer\":\""+certInfo.getIssuer() + "\",\"eid_sn\":\"" + certInfo.getSerialNumber() + "\",\"eid_issuer_sn\":\""+certInfo.getIssuerSerialNumber() + "\"}";
		} catch (Throwable e) {
			if (e instanceof EidException) {
				throw (EidException) e;
			} else {
				throw new EidException(900, e.getMessage());
			}
		}
	}

	public CertificateInfo readCertificate() {
		// Uses a local 8 by 40 table, so the records field used by sign is left unchanged.
		byte[][] records = (byte[][]) Array.newInstance(byte.class, 8, 40);
		status = SelectMfCommand.execute(records);
		if (0 != status) {
			return null;
		}

		// Prefers the first GUID record, then the second; unlike sign, there is no slot-0
		// fallback, so finding neither returns null.
		byte[] guidRecord = findFirstGuidRecord(records);
		CertificateInfo cert = null;
		if (guidRecord != null) {
			cert = new CertificateInfo();

			status = ReadCertificateCommand.execute(guidRecord, Constants.KeyType.TEID_SIGN, cert);
			if (0 != status) {
				return null;
			}
		} else {
			guidRecord = findSecondGuidRecord(records);
			if (guidRecord != null) {
				cert = new CertificateInfo();

				status = -1;
				status = ReadCertificateCommand.execute(guidRecord, Constants.KeyType.TEID_SIGN, cert);
				if (0 != status) {
					return null;
				}
			} else
				return null;
		}

		return cert;
	}
	
}
