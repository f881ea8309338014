// Stand-in for the eID card SDK (com.card.sdk, a vendor library no registry serves): the members the app
// calls, working through ISO 7816 APDUs on the CardTransport that CardSession holds.
package com.card.sdk.core.data;

/** An out-parameter holding a byte array. */
public class ByteArrayRef {
    public byte[] value;
}
