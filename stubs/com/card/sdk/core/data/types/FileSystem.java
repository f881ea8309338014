// Stand-in for the eID card SDK (com.card.sdk, a vendor library no registry serves): the members the app
// calls, working through ISO 7816 APDUs on the CardTransport that CardSession holds.
package com.card.sdk.core.data.types;

public class FileSystem {
    /** A file selected on the card: its id and the data the card answered the selection with. */
    public static class FileEntry {
        public byte[] id;
        public byte[] info;
    }
}
