package com.garlator.dyrz.config;

/**
 * Keys issued with the app's DYRZ and Alipay contracts. The real contract is not known here: the
 * DYRZ certificate below belongs to a self-made stand-in contract (one RSA key pair, its private key
 * in the manifest meta-data CA_PRI_KEY, CN=dyrz-stand-in), which the backend stand-in serves. The
 * Alipay values are empty until the app fills them in.
 * server_cert / server_cert_t: the X.509 certificate (Base64 DER) of the production / test server,
 * used to encrypt requests and check the signature of answers.
 * ALIPAY_PID / ALIPAY_APPID: the Alipay partner id and app id of the Alipay sign-in.
 * RSA_PRIVATE2: the Alipay signing key (PKCS#8, RSA2), 3DES-encrypted for SSLUtils.des3decode.
 */
public class Constants {

    public static String server_cert = "MIIDEzCCAfugAwIBAgIUDQ2C8gIMMDpPXuzjLCHXpFE7t3QwDQYJKoZIhvcNAQELBQAwGDEWMBQGA1UEAwwNZHlyei1zdGFuZC1pbjAgFw0yNjEyMTYwMjE5MjZaGA8yMTI2MTEyMjAyMTkyNlowGDEWMBQGA1UEAwwNZHlyei1zdGFuZC1pbjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANybr2nBe39UcPcELRoeXch9aomzoeUGX8TQfxAU7Op9W1Ya1fCwW6N0xZodQSONgzaMxfYq/vtk6NGFTNRIBt5M11lRqe2MQPt9NWUv6o3XcSYe6UzS5geORVjdUfELma2Ucqr2gxvUVoDk9kOx1PTwQLoovTgo3qiab5yykrXC830dxijDXp3Rb4WbfPAndLWtAD6hceBpIW49YUhawOarn/Q23V4WYJ2czpPBP7sXuCKxXmrOxPl+QfrCOo/dn+h3PHqULwVp49sFkzNIYfKqOwx/K24E9LJ/kycg74XUvMCao0qzltZ9DeGnUxyLNBiGAjD6TT9YdCl/ASTX9RMCAwEAAaNTMFEwHQYDVR0OBBYEFBbrXEcPKofe30jmc6KyVSPeT0IRMB8GA1UdIwQYMBaAFBbrXEcPKofe30jmc6KyVSPeT0IRMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADggEBAGGt3s4vOsj/uL9RQlVVKYuQ4qzFSkpraUe/TObMPAapJI+apuoYg5CZvnGzN+kcaIu6v1BeMUx4VDzISQZBPYj64Zl6/1CyUwQPwlEHALdx44voxvsd4tRCQpU8eGninIpAT2mGrpetDxb/UcrePTTXJ97RcuqjNPnyXEs+PW7t1Xjl0X40upygf8/lfoEa7pppz1UtPeX9sCk9+LiWH1vQZMahjZ6pfLRhQ4iXB2Jd3hHJzVUVlmSvieOm8EggW2UmguXcqEDypubj6y7w3yk6QIsU87boXa8bc1W1zvHJMPLXH79hjKJ6aTopaB3J8m+kKYggtM+LgoR9m8hYXCA=";
    public static String server_cert_t = server_cert;

    public static String ALIPAY_PID = "";
    public static String ALIPAY_APPID = "";

    public static String RSA_PRIVATE2 = "";
}
