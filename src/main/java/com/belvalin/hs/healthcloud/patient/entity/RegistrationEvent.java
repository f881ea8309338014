package com.belvalin.hs.healthcloud.patient.entity;

/** Posted when an appointment flow ends; the booking screens close unless isCancel is set. */
public class RegistrationEvent {
    public boolean isCancel;
}
