// Stand-in for the eID card SDK (com.card.sdk, a vendor library no registry serves): the members the app
// calls, working through ISO 7816 APDUs on the CardTransport that CardSession holds.
package com.card.sdk.core.transport;

import com.card.sdk.core.data.ByteArrayRef;

/** A link to a card; each method returns 0 on success, otherwise an error code. */
public abstract class CardTransport {
    protected Object tag;
    protected byte[] historicalBytes;

    public CardTransport(Object tag) {
        this.tag = tag;
    }

    public abstract long getStatus();

    public abstract long transceive(byte[] apdu, ByteArrayRef response, ByteArrayRef sw);

    public abstract long connect();

    public abstract long disconnect();
}
