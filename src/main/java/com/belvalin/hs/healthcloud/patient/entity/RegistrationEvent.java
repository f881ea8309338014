package com.belvalin.hs.healthcloud.patient.entity;

/** Posted when an appointment flow ends; isCancel closes the booking screens. */
public class RegistrationEvent {
    public boolean isCancel;
}
