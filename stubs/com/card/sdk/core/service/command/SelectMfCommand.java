// Stand-in for the eID card SDK (com.card.sdk, a vendor library no registry serves): the members the app
// calls, working through ISO 7816 APDUs on the CardTransport that CardSession holds.
package com.card.sdk.core.service.command;

import com.card.sdk.core.data.ByteArrayRef;
import com.card.sdk.core.service.session.CardSession;

/** SELECT of the master file 3F00; the answer is split into the records (one per row). */
public class SelectMfCommand {
    public static long execute(byte[][] records) {
        ByteArrayRef response = new ByteArrayRef();
        long status = CardSession.send(CardSession.apdu(0xA4, 0x00, 0x00, new byte[]{0x3F, 0x00}), response);
        if (status != 0) {
            return status;
        }
        int offset = 0;
        for (byte[] record : records) {
            int n = Math.max(0, Math.min(record.length, response.value.length - offset));
            java.util.Arrays.fill(record, (byte) 0);
            System.arraycopy(response.value, offset, record, 0, n);
            offset += n;
        }
        return 0;
    }
}
