/*
 * Adapts an Android IsoDep tag to the card SDK's CardTransport, so the SDK's commands reach the
 * card over NFC. Each method returns 0 on success or a fixed error code. connect must succeed
 * first, or transceive reports not connected. disconnect closes the tag.
 */
package com.lannenex.eid;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.card.sdk.core.data.ByteArrayRef;
import com.card.sdk.core.transport.CardTransport;

import java.io.IOException;
import java.util.Arrays;

/**
 * Transport for IsoDep.
 */
public class IsoDepTransport extends CardTransport {

    // parameter
    private IsoDep isoDep;

    public IsoDepTransport(IsoDep isoDep) {
        super(isoDep);
        this.isoDep = isoDep;
        // historicalBytes is inherited from CardTransport and is read from the tag once, at
        // construction.
        this.historicalBytes = this.isoDep.getHistoricalBytes();
    }

    /**
     * check tag is exist
     * 
     * @return true if exist
     */
    private boolean hasTag() {

        if (null != isoDep) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * get status
     */
    @Override
    public long getStatus() {
        // A missing tag and a closed connection report the same code.
        if (false == hasTag() || false == isoDep.isConnected()) {
            return 3759341572L;
        } else {
            return 0L;
        }
    }

    /**
     * exchange apdu command
     * 
     * @param sendBuffer: apdu
     * @param u_responseBuffer: response data
     * @param u_responseSW: response status word, should always return 2 bytes, SW1 and SW2
     * @return 0 on success, otherwise an error code
     */
    @Override
    @SuppressLint("NewApi")
    public synchronized long transceive(byte[] sendBuffer, ByteArrayRef u_responseBuffer, ByteArrayRef u_responseSW) {

        // synchronized keeps exchanges on the shared tag from interleaving, and the
        // do-while(false) lets each failed check break straight to the single return with its own
        // status.
        long status = 3759341572L;
        do {
            if (false == hasTag()) {
                status = 3759341572L;
                break;
            }
            if (false == isoDep.isConnected()) {
                status = 3759341602L;
                break;
            }
            // Rejects a command longer than the tag accepts before anything is sent.
            if (isoDep.getMaxTransceiveLength() < sendBuffer.length) {
                status = 3759341574L;
                break;
            }

            // Preset so that an IOException, or a reply under 2 bytes, returns this code.
            status = 3759341569L;
            try {
                byte[] data = isoDep.transceive(sendBuffer);
                if (2 <= data.length) {
                    if (2 <= data.length) {
                        // For a 5-byte reply, the last 2 bytes become SW1 SW2 and the first 3 the
                        // data; a 2-byte reply sets only the status word and leaves the buffer
                        // untouched.
                        u_responseSW.value = new byte[] { data[data.length - 2], data[data.length - 1] };
                    }

                    if (2 < data.length) {
                        u_responseBuffer.value = Arrays.copyOf(data, data.length - 2);
                    }

                    status = 0L;
                }

                break;
            } catch (IOException e) {
            	 Log.w("NFCReader", " transmit catch Exception:"+e.getMessage()); 
            }
        } while (false);

        return status;
    }

    /**
     * connect tag
     * 
     * @return 0 on success, otherwise an error code
     */
    @Override
    public long connect() {

        if (false == hasTag()) {
            return 3759341572L;
        } else {
            try {
                // A connect failure returns the same code as a failed exchange.
                isoDep.connect();
                return 0L;
            } catch (IOException e) {
                e.printStackTrace();
                return 3759341569L;
            }
        }
    }

    /**
     * disconnect tag
     * 
     * @return 0 on success, otherwise an error code
     */
    @Override
    public long disconnect() {

        if (false == hasTag()) {
            return 3759341572L;
        } else {
            try {
                isoDep.close();
                return 0L;
            } catch (IOException e) {
                e.printStackTrace();
                return 3759341569L;
            }
        }
    }

}
