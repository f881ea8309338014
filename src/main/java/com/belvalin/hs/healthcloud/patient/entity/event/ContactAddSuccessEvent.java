/*
 * Carries a contact entity with a needModify flag; the only constructor takes both, so a sender
 * must supply the flag and the entity together.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

import com.belvalin.hs.healthcloud.patient.entity.RegistrationContactEntity;

public class ContactAddSuccessEvent {

    public ContactAddSuccessEvent(boolean needModify,RegistrationContactEntity contactEntity) {
        this.needModify = needModify;
        this.contactEntity = contactEntity;
    }



    public  boolean needModify;
    public RegistrationContactEntity contactEntity;

}
