/*
 * Carries a service booking: user, address, order and record ids, plus a list of Time entries,
 * each holding yytime and yysjd strings. Every field starts null and is set through a setter.
 * getTime returns the same list object that was passed to setTime.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class ByServiceBean {

    private String userId;
    private String addressId;
    private String orderId;
    private String id;

    private List<Time> time;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(List<Time> time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getId() {
        return id;
    }

    public List<Time> getTime() {
        return time;
    }

    public static class Time {
        public String yytime;
        public String yysjd;
    }
}
