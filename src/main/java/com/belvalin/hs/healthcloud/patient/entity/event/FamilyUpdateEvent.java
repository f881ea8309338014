/*
 * Carries two flags; the constructors set at most needReSort, so needFinish starts false.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class FamilyUpdateEvent {

    public boolean needReSort;
    public boolean needFinish;


    public FamilyUpdateEvent(){

    }

    public FamilyUpdateEvent(boolean needReSort){
        this.needReSort = needReSort;
    }
}
