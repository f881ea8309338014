package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

public class ZytzbsEntity implements Serializable {

    /**
     * physical : 湿热质
     */

    public String physical;
    /**
     * care : null
     * dailyLife : null
     * diet : null
     * emotion : null
     * exercise : null
     */

    public advice advice;

    /**
     * This is a non-static inner class, so each instance needs an enclosing ZytzbsEntity and holds
     * a reference to it.
     */
    public class advice implements Serializable{
        public String care;
        public String dailyLife;
        public String diet;
        public String emotion;
        public String exercise;
    }
}
