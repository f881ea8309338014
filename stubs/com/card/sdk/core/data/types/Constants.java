// Stand-in for the eID card SDK (com.card.sdk, a vendor library no registry serves): the members the app
// calls, working through ISO 7816 APDUs on the CardTransport that CardSession holds.
package com.card.sdk.core.data.types;

public class Constants {
    /** The key used on the card; its ordinal is the key reference in the APDU. */
    public enum KeyType {
        TEID_AUTH, TEID_SIGN
    }
}
