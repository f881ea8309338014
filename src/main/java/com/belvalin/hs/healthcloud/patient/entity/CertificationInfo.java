/*
 * Holds the text and image values shown on the certification home screen. The three-argument
 * constructor fills only the title, description and image. It leaves the other text fields null
 * and iconImg at 0.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * description (认证基首页显示信息)
 */
public class CertificationInfo implements Serializable{
    public String titleText;
    public String certificationDesc;
    public int certificationImg;
    public String unautherizedDesc;
    public String buttonText;
    public int iconImg;

    public CertificationInfo(){

    }
    public CertificationInfo(String title,String desc,int img){
        this.titleText = title;
        this.certificationDesc = desc;
        this.certificationImg = img;

    }
}
