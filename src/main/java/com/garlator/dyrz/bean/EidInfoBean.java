/*
 * Plain data holder for eID signing details: the certificate serial and issuer, the signature, the
 * text that was signed, and the user's name and ID number. Each setter stores its argument as
 * given, without checks.
 */
package com.garlator.dyrz.bean;

public class EidInfoBean {
    private String eidSn;//eid证书sn
    private String eidIssuerSn;//颁发方sn
    private String eidIssuer;//颁发方名称
    private String eidSign;//eid签名字符串
    private String dataToSign;//待签字符串
    private String userName;//用户姓名
    private String idNo;//用户身份证号

    /**
     * Leaves every field null; callers fill the bean through the setters before reading it.
     */
    public EidInfoBean() {
    }

    public String getDataToSign() {
        return dataToSign;
    }

    public String getEidIssuer() {
        return eidIssuer;
    }

    public String getEidIssuerSn() {
        return eidIssuerSn;
    }

    public String getEidSign() {
        return eidSign;
    }

    public String getEidSn() {
        return eidSn;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setDataToSign(String dataToSign) {
        this.dataToSign = dataToSign;
    }

    public void setEidIssuer(String eidIssuer) {
        this.eidIssuer = eidIssuer;
    }

    public void setEidIssuerSn(String eidIssuerSn) {
        this.eidIssuerSn = eidIssuerSn;
    }

    public void setEidSign(String eidSign) {
        this.eidSign = eidSign;
    }

    public void setEidSn(String eidSn) {
        this.eidSn = eidSn;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
