/*
 * Logs page views and button clicks for the appointment booking flow through ActionTracker. Most
 * methods pair a fixed page id from PageIds with a button id from ButtonIds, and many attach a map
 * built by ParamMaps. Callers therefore pass only the raw hospital, department or doctor values.
 * The methods cover the appointment home, the department and doctor lists, the confirmation page,
 * hospital detail, and the bind-phone and verify-phone popups.
 */
package com.belvalin.hs.healthcloud.patient.module.router;

import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

/**
 * 预约挂号统计
 */
public class AppointmentRouter extends PageRouter {

    public static void openAppointment() {
        ActionTracker.logPage(PageIds.appointmentPage);
    }

    public static void clickWdyy() {
        ActionTracker.logClick(PageIds.appointmentPage, ButtonIds.wdyyButton);
    }

    public static void clickXqy() {
        ActionTracker.logClick(PageIds.appointmentPage, ButtonIds.xqyButton);
    }

    public static void clickSsk() {
        ActionTracker.logClick(PageIds.appointmentPage, ButtonIds.sskButton);
    }


    public static void clickHospital(String hospital) {
        ActionTracker.logClick(PageIds.appointmentPage, ButtonIds.hospitalButton, ParamMaps.hospitalParams(hospital));
    }

    /**
     * Department comes first in the arguments, but hospitalDepartmentParams stores both values
     * under named keys.
     */
    public static void openDepartmentList(String department, String hospital) {
        ActionTracker.logPage(PageIds.departmentListPage, ParamMaps.hospitalDepartmentParams(department, hospital));
    }

    public static void clickAzjyy(String department, String hospital) {
        ActionTracker.logClick(PageIds.departmentListPage, ButtonIds.azjyyButton, ParamMaps.hospitalDepartmentParams(department, hospital));
    }

    /**
     * The varargs follow doctorParams: doctor, department, hospital, then an optional state; fewer
     * than three values log no doctor parameters.
     */
    public static void openDoctorList(String... doctorParams) {
        ActionTracker.logPage(PageIds.doctorListPage, ParamMaps.doctorParams(doctorParams));
    }

    /**
     * Logged against the department list page, like clickAzjyy, and differs from it only in the
     * button id.
     */
    public static void clickArqyy(String department, String hospital) {
        ActionTracker.logClick(PageIds.departmentListPage, ButtonIds.arqyyButton, ParamMaps.hospitalDepartmentParams(department, hospital));
    }

    public static void clickDepartmentListYy(String... doctorParams) {
        ActionTracker.logClick(PageIds.departmentListPage, ButtonIds.yyButton, ParamMaps.doctorParams(doctorParams));
    }

    public static void clickDoctorListYy(String... doctorParams) {
        ActionTracker.logClick(PageIds.doctorListPage, ButtonIds.yyButton, ParamMaps.doctorParams(doctorParams));
    }

    public static void openConfirm(String... doctorParams) {
        ActionTracker.logPage(PageIds.confirmPage, ParamMaps.doctorParams(doctorParams));
    }

    public static void clickJzr(String... doctorParams) {
        ActionTracker.logClick(PageIds.confirmPage, ButtonIds.jzrButton, ParamMaps.doctorParams(doctorParams));
    }

    public static void openHospitalDetail(String... doctorParams) {
        ActionTracker.logPage(PageIds.hospitalDetailPage, ParamMaps.doctorParams(doctorParams));
    }

    /**
     * Passes the parameter map where the other click methods pass a button id, so no ButtonIds
     * value is sent with this click.
     */
    public static void clickHospitalDetail(String... doctorParams) {
        ActionTracker.logClick(PageIds.hospitalDetailPage, ParamMaps.doctorParams(doctorParams));
    }

    /**
     * The page id comes from the caller, so the same back-button id can be logged for any page.
     */
    public static void clickFh(String pageId) {
        ActionTracker.logClick(pageId, ButtonIds.fhButton);
    }

    public static void clickConfirmTj(String... doctorParams) {
        ActionTracker.logClick(PageIds.confirmPage, ButtonIds.tjButton, ParamMaps.doctorParams(doctorParams));
    }


    public static void openBindPhonePopup() {
        ActionTracker.logPage(PageIds.bindPhonePopup);
    }

    public static void clickBindPhoneQbd() {
        ActionTracker.logClick(PageIds.bindPhonePopup, ButtonIds.qbdButton);
    }

    public static void clickBindPhoneQx() {
        ActionTracker.logClick(PageIds.bindPhonePopup, ButtonIds.qxButton);
    }

    public static void openVerifyPhonePopup() {
        ActionTracker.logPage(PageIds.verifyPhonePopup);
    }

    /**
     * tjButton and qxButton are also used on the confirm page and the bind-phone popup; the page
     * id tells the events apart.
     */
    public static void clickVerifyPhoneTj() {
        ActionTracker.logClick(PageIds.verifyPhonePopup, ButtonIds.tjButton);
    }

    public static void clickVerifyPhoneQx() {
        ActionTracker.logClick(PageIds.verifyPhonePopup, ButtonIds.qxButton);
    }

    public static void clickVerifyPhoneCxhq() {
        ActionTracker.logClick(PageIds.verifyPhonePopup, ButtonIds.cxhqButton);
    }
}
