// Stand-in for the eID card SDK (com.card.sdk, a vendor library no registry serves): the members the app
// calls, working through ISO 7816 APDUs on the CardTransport that CardSession holds.
package com.card.sdk.core.service.command;

import com.card.sdk.core.data.ByteArrayRef;
import com.card.sdk.core.data.CertificateInfo;
import com.card.sdk.core.data.types.Constants;
import com.card.sdk.core.service.session.CardSession;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** READ BINARY of the key's certificate (DER X.509), parsed into out. */
public class ReadCertificateCommand {
    public static final long ERROR_BAD_CERTIFICATE = 0xE0130003L;

    public static long execute(byte[] guidRecord, Constants.KeyType key, CertificateInfo out) {
        ByteArrayRef response = new ByteArrayRef();
        long status = CardSession.send(CardSession.apdu(0xB0, 0x80 | key.ordinal(), 0x00, new byte[0]), response);
        if (status != 0) {
            return status;
        }
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(response.value));
            out.set(cert.getIssuerX500Principal().getName(), cert.getSerialNumber().toString(16),
                    cert.getIssuerX500Principal().getName() + "/" + cert.getSerialNumber().toString(16));
            return 0;
        } catch (Exception e) {
            return ERROR_BAD_CERTIFICATE;
        }
    }
}
