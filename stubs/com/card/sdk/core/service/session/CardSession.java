// Stand-in for the eID card SDK (com.card.sdk, a vendor library no registry serves): the members the app
// calls, working through ISO 7816 APDUs on the CardTransport that CardSession holds.
package com.card.sdk.core.service.session;

import com.card.sdk.core.data.ByteArrayRef;
import com.card.sdk.core.transport.CardTransport;

/** The open link to the card; the static commands send their APDUs through the last opened session. */
public class CardSession {
    public static final long ERROR_NO_SESSION = 0xE0130001L;
    public static final long ERROR_STATUS_WORD = 0xE0130002L;
    private static CardSession current;
    private final CardTransport transport;

    public CardSession(CardTransport transport) {
        this.transport = transport;
    }

    public long open() {
        current = this;
        return transport.connect();
    }

    /** Sends one APDU through the current session; 0 when the card answers 90 00, the answer's data in response. */
    public static long send(byte[] apdu, ByteArrayRef response) {
        if (current == null) {
            return ERROR_NO_SESSION;
        }
        ByteArrayRef sw = new ByteArrayRef();
        response.value = new byte[0];
        long status = current.transport.transceive(apdu, response, sw);
        if (status != 0) {
            return status;
        }
        if (sw.value == null || sw.value.length != 2 || sw.value[0] != (byte) 0x90 || sw.value[1] != 0) {
            return ERROR_STATUS_WORD;
        }
        return 0;
    }

    public static byte[] apdu(int ins, int p1, int p2, byte[] data) {
        byte[] apdu = new byte[5 + data.length];
        apdu[1] = (byte) ins;
        apdu[2] = (byte) p1;
        apdu[3] = (byte) p2;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        return apdu;
    }
}
