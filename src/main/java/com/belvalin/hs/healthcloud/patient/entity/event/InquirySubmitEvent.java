/*
 * Marker event with only an empty constructor and no data.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class InquirySubmitEvent {


     public InquirySubmitEvent() {

     }


}
