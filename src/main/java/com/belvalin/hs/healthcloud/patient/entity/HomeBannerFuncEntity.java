package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

public class HomeBannerFuncEntity implements Serializable {
    public TelephoneAd telephoneAd;

    /**
     * The customer-service online-chat entry: isOpen is 1 when it is on (read by
     * CustomerServiceActivity and MainActivity); hoplink the page it opens.
     */
    public static class TelephoneAd implements Serializable {
        public int isOpen;
        public String hoplink;
        public String image;
    }
}
