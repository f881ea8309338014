// Stand-in for the eID card SDK (com.card.sdk, a vendor library no registry serves): the members the app
// calls, working through ISO 7816 APDUs on the CardTransport that CardSession holds.
package com.card.sdk.core.data;

/** The parts of the card's certificate that the app shows. */
public class CertificateInfo {
    private String issuer;
    private String serialNumber;
    private String issuerSerialNumber;

    public void set(String issuer, String serialNumber, String issuerSerialNumber) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
        this.issuerSerialNumber = issuerSerialNumber;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getIssuerSerialNumber() {
        return issuerSerialNumber;
    }
}
