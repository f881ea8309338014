// Stand-in for the eID card SDK (com.card.sdk, a vendor library no registry serves): the members the app
// calls, working through ISO 7816 APDUs on the CardTransport that CardSession holds.
package com.card.sdk.core.service.command;

import com.card.sdk.core.data.ByteArrayRef;
import com.card.sdk.core.data.types.FileSystem;
import com.card.sdk.core.service.session.CardSession;

/** SELECT of a file by its id, given as hex digits. */
public class SelectFileCommand {
    public static long execute(String file, FileSystem.FileEntry entry) {
        byte[] id = new java.math.BigInteger(file, 16).toByteArray();
        if (id.length > 1 && id[0] == 0) {
            id = java.util.Arrays.copyOfRange(id, 1, id.length);
        }
        ByteArrayRef response = new ByteArrayRef();
        long status = CardSession.send(CardSession.apdu(0xA4, 0x02, 0x00, id), response);
        if (status == 0) {
            entry.id = id;
            entry.info = response.value;
        }
        return status;
    }
}
