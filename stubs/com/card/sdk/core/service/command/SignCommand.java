// Stand-in for the eID card SDK (com.card.sdk, a vendor library no registry serves): the members the app
// calls, working through ISO 7816 APDUs on the CardTransport that CardSession holds.
package com.card.sdk.core.service.command;

import com.card.sdk.core.data.ByteArrayRef;
import com.card.sdk.core.data.types.Constants;
import com.card.sdk.core.service.session.CardSession;

/** PERFORM SECURITY OPERATION: compute digital signature over data with the key; the signature goes into sigOut. */
public class SignCommand {
    public static long execute(byte[] record, boolean padded, Constants.KeyType key, byte[] data, byte[] sigOut) {
        ByteArrayRef response = new ByteArrayRef();
        long status = CardSession.send(CardSession.apdu(0x2A, 0x9E, padded ? 0x9A : 0x9B, data), response);
        if (status == 0) {
            System.arraycopy(response.value, 0, sigOut, 0, Math.min(sigOut.length, response.value.length));
        }
        return status;
    }
}
