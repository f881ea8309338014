package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * The app configuration the server sends at start-up (GET /api/spec/common/appConfig).
 */
public class AppConfig implements Serializable {
    public Common common;
    public Ads ads;
    public AppUpdate appUpdate;
    public Share share;
    public Registration registration;

    /** Common links and numbers. */
    public static class Common implements Serializable {
        public String consumerHotline;
        public String helpCenter;
        public String ipa;
        public String qrCode;
        public String record_url;
        public String userAgreement;
        public String vrules;
        public String huiDaoChannelid;
        public String huiDaoAppkey;
        public String huiDaoApiid;
        public String huiDaoSid;
    }

    /** The splash ad: its image, whether it shows and can be skipped, how long (ms), and its link. */
    public static class Ads implements Serializable {
        public boolean isShow;
        public boolean isSkip;
        public int duration;
        public String imgUrl;
        public String hoplink;
    }

    /** The newest version of the app and where to get it. */
    public static class AppUpdate implements Serializable {
        public int versionCode;
        public String versionName;
        public String url;
        public String desc;
        public boolean isForce;
    }

    /** What the invite-friends share sends. */
    public static class Share implements Serializable {
        public String title;
        public String desc;
        public String thumb;
        public String androidUrl;
    }

    /** Appointment booking's notice and telephone. */
    public static class Registration implements Serializable {
        public String registration_notice;
        public String registration_tel;
    }
}
