package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

public class HomeBannerFuncEntity implements Serializable {
    public TelephoneAd telephoneAd;

    /**
     * The customer-service hotline entry: isOpen is 1 when it is on (CustomerServiceActivity),
     * status "1" the same switch as MainActivity reads it; hoplink the page it opens.
     */
    public static class TelephoneAd implements Serializable {
        public int isOpen;
        public String status;
        public String hoplink;
        public String image;
    }
}
