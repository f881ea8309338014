/*
 * Wraps the reservation endpoints of the user service. Each public method builds a fresh
 * SignedWeatherRequest, puts its arguments in as named parameters, and hands it with the caller's
 * callback to the one shared HttpClient, which delivers the typed result. Paged lists add the
 * caller's moreParams first and their own parameters after, so a named argument wins over a key of
 * the same name in moreParams. Calls about the user read the uid of the current user at call time.
 * checkVerifyCode and submitOrder both carry the code that requestSms has sent by SMS to the user.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.AppointmentVO;
import com.belvalin.hs.healthcloud.patient.entity.DepartmentEntity;
import com.belvalin.hs.healthcloud.patient.entity.DoctorDetailVO;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListResponse;
import com.belvalin.hs.healthcloud.patient.entity.DoctorScheduleVO;
import com.belvalin.hs.healthcloud.patient.entity.HospitalInfo;
import com.belvalin.hs.healthcloud.patient.entity.OrderResponse;
import com.belvalin.hs.healthcloud.patient.entity.RegisterDoctorDateItem;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationAreasEntity;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationContactEntity;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationContactListResponse;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationSearchResultData;

import java.util.Map;

/**
 * Appointment registration (预约挂号): hospitals, departments, doctors and their schedules, the
 * patients (contacts) of the current user, and the orders. moreParams is the more_params of the
 * previous page, null for the first page.
 */
public class ReservationApi {

    /**
     * Base address for every method except loadAppointmentSwitch; each method appends its own path
     * to it, for example "hospital/list".
     */
    private static final String URL = "https://www.health-app.example/neohealthcloud-user/api/reservation/";

    /**
     * volatile so that a thread which sees a non-null instance outside the lock also sees its
     * client field set; without it the double-checked lock in getInstance could hand out a
     * half-built object.
     */
    private static volatile ReservationApi instance;

    /**
     * Built once in the constructor and shared by every request this instance makes.
     */
    private HttpClient client;

    /**
     * The first check skips the lock once the instance exists, and the second, inside the lock,
     * makes sure two threads racing on the first call create only one instance.
     */
    public static ReservationApi getInstance() {
        if (instance == null) {
            synchronized (ReservationApi.class) {
                if (instance == null) {
                    instance = new ReservationApi();
                }
            }
        }
        return instance;
    }

    private ReservationApi() {
        client = new HttpClient();
    }

    /**
     * Read anew on each call, so every request carries whichever user is logged in at that moment.
     */
    private static String uid() {
        return UserManager.getInstance().getCurrentUser().uid;
    }

    /**
     * 可挂号的地市
     */
    public void listAreas(RequestCallback<RegistrationAreasEntity> callback) {
        // An empty request: this call sends no parameters of its own.
        client.get(URL + "areas", new SignedWeatherRequest(), callback);
    }

    /**
     * 医院列表; the first page also carries the filter/sort options and the recent hospitals in
     * extras.
     */
    public void listHospitals(String keyword, double longitude, double latitude, String sortLevel, String filterLevel,
                              String areaCode, Map<String, String> moreParams, RequestCallback<HospitalInfo> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // moreParams goes in first, so the addParam calls below overwrite any key of the same name
        // it carries; a null moreParams adds nothing.
        request.addParams(moreParams);
        request.addParam("uid", uid());
        request.addParam("keyword", keyword);
        // String.valueOf gives the plain decimal text, so 121.47 is sent as "121.47"; a location
        // passed as 0.0 is still sent, as "0.0", rather than left out.
        request.addParam("longitude", String.valueOf(longitude));
        request.addParam("latitude", String.valueOf(latitude));
        // sortLevel, filterLevel and areaCode may be null, and SignedWeatherRequest leaves null
        // values out, so an unset filter is simply not sent.
        request.addParam("sort", sortLevel);
        request.addParam("level", filterLevel);
        request.addParam("area_code", areaCode);
        client.get(URL + "hospital/list", request, callback);
    }

    /**
     * 搜索结果中的全部医院, nearest first
     */
    public void listNearbyHospitals(String keyword, double longitude, double latitude, Map<String, String> moreParams,
                                    RequestCallback<HospitalInfo> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Unlike listHospitals, this sends no uid and no sort, level or area; paging still comes
        // from moreParams.
        request.addParams(moreParams);
        request.addParam("keyword", keyword);
        request.addParam("longitude", String.valueOf(longitude));
        request.addParam("latitude", String.valueOf(latitude));
        client.get(URL + "search/hospital", request, callback);
    }

    /**
     * 医院详情
     */
    public void getHospitalDetail(String hospitalId, RequestCallback<HospitalInfo.Hospital> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // The key "id" here holds the hospital id; getDoctorDetail and the order methods use the
        // same key for their own ids.
        request.addParam("id", hospitalId);
        client.get(URL + "hospital/detail", request, callback);
    }

    /**
     * 搜索医院和医生 (the first few of each)
     */
    public void search(String keyword, double longitude, double latitude, RequestCallback<RegistrationSearchResultData> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("keyword", keyword);
        request.addParam("longitude", String.valueOf(longitude));
        request.addParam("latitude", String.valueOf(latitude));
        client.get(URL + "search", request, callback);
    }

    /**
     * 搜索结果中的全部医生
     */
    public void searchDoctors(String keyword, Map<String, String> moreParams, RequestCallback<DoctorListResponse> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParams(moreParams);
        request.addParam("keyword", keyword);
        client.get(URL + "search/doctor", request, callback);
    }

    /**
     * 一级科室
     */
    public void listFirstLevelDepartments(String orgCode, RequestCallback<DepartmentEntity> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Both department lists use the same path; parent_id, which only the second-level call
        // sends, is the only difference between them.
        request.addParam("hos_org_code", orgCode);
        client.get(URL + "department/list", request, callback);
    }

    /**
     * 二级科室 of the first-level department deptId
     */
    public void listSecondLevelDepartments(String orgCode, String deptId, RequestCallback<DepartmentEntity> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("hos_org_code", orgCode);
        request.addParam("parent_id", deptId);
        client.get(URL + "department/list", request, callback);
    }

    /**
     * 按专家预约: the doctors of a department
     */
    public void listExpertDoctors(String deptCode, Map<String, String> moreParams, RequestCallback<DoctorListResponse> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParams(moreParams);
        // Keyed by the department code (hos_dept_code), not by the hospital org code that the
        // department lists use.
        request.addParam("hos_dept_code", deptCode);
        client.get(URL + "doctor/list", request, callback);
    }

    /**
     * 按日期预约: the dates on which a department has schedules
     */
    public void listDoctorDates(String deptCode, RequestCallback<RegisterDoctorDateItem> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("hos_dept_code", deptCode);
        client.get(URL + "schedule/dates", request, callback);
    }

    /**
     * 按日期预约: the doctors with schedules on scheduleDate
     */
    public void listDateRegistrations(String deptCode, String scheduleDate, Map<String, String> moreParams,
                                      RequestCallback<DoctorListResponse> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParams(moreParams);
        request.addParam("hos_dept_code", deptCode);
        request.addParam("schedule_date", scheduleDate);
        client.get(URL + "schedule/doctors", request, callback);
    }

    /**
     * 医生详情; orderType 1 doctor, 2 clinic (门诊)
     */
    public void getDoctorDetail(String doctorId, int orderType, RequestCallback<DoctorDetailVO> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("id", doctorId);
        // The int is sent as text, so orderType 2 goes out as "2"; pass the same value to
        // getDoctorSchedules so the schedules match the detail.
        request.addParam("type", String.valueOf(orderType));
        client.get(URL + "doctor/detail", request, callback);
    }

    /**
     * 医生排班
     */
    public void getDoctorSchedules(String doctorId, int orderType, Map<String, String> moreParams,
                                   RequestCallback<DoctorScheduleVO> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // moreParams first again, so the doctor id and type below cannot be overwritten by paging
        // data.
        request.addParams(moreParams);
        request.addParam("id", doctorId);
        request.addParam("type", String.valueOf(orderType));
        client.get(URL + "doctor/schedules", request, callback);
    }

    /**
     * 就诊人列表
     */
    public void listContacts(RequestCallback<RegistrationContactListResponse> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", uid());
        client.get(URL + "contact/list", request, callback);
    }

    /**
     * 默认就诊人
     */
    public void getDefaultContact(RequestCallback<RegistrationContactEntity> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", uid());
        client.get(URL + "contact/default", request, callback);
    }

    /**
     * 添加就诊人; the saved contact comes back.
     */
    public void addContact(RegistrationContactEntity contact, RequestCallback<RegistrationContactEntity> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Writes the current uid into the caller's own contact object before it becomes the body,
        // so the object passed in is changed by this call.
        contact.uid = uid();
        // With a body set, SignedWeatherRequest sends the contact as a JSON POST body instead of
        // form fields.
        request.setBody(contact);
        client.post(URL + "contact/add", request, callback);
    }

    /**
     * Sends the booking SMS code to the current user's mobile.
     */
    public void requestSms(RequestCallback<String> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", uid());
        // No mobile is passed here; the uid alone names the user whose mobile gets the code.
        client.post(URL + "sms", request, callback);
    }

    /**
     * Unlike requestSms, this names the mobile explicitly along with the code to check.
     */
    public void checkVerifyCode(String mobile, String code, RequestCallback<String> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", uid());
        request.addParam("mobile", mobile);
        request.addParam("verify_code", code);
        client.post(URL + "sms/check", request, callback);
    }

    /**
     * 提交预约 of the schedule slot for the contact; type is the order type of the doctor.
     */
    public void submitOrder(String verifyCode, String scheduleId, String contactId, String type,
                            RequestCallback<AppointmentVO> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // No body is set, so on this POST these plain parameters become form fields.
        request.addParam("uid", uid());
        request.addParam("verify_code", verifyCode);
        request.addParam("schedule_id", scheduleId);
        request.addParam("contact_id", contactId);
        // type arrives as text here while getDoctorDetail takes an int, so "1" here matches
        // orderType 1 there.
        request.addParam("type", type);
        client.post(URL + "order/submit", request, callback);
    }

    /**
     * 我的预约
     */
    public void listOrderHistory(Map<String, String> moreParams, RequestCallback<OrderResponse> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParams(moreParams);
        // uid is added after moreParams, so paging data cannot change whose orders are listed.
        request.addParam("uid", uid());
        client.get(URL + "order/list", request, callback);
    }

    public void getOrderDetail(String orderId, RequestCallback<AppointmentVO> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", uid());
        request.addParam("id", orderId);
        client.get(URL + "order/detail", request, callback);
    }

    public void cancelOrder(String appointmentId, RequestCallback<AppointmentVO> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", uid());
        request.addParam("id", appointmentId);
        // A POST with uid and id as form fields; the callback gets an AppointmentVO, the same type
        // that getOrderDetail returns.
        client.post(URL + "order/cancel", request, callback);
    }

    /**
     * Sends the appointment SMS again.
     */
    public void sendMessage(String appointmentId, RequestCallback<String> callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addParam("uid", uid());
        request.addParam("id", appointmentId);
        // A POST keyed like cancelOrder; the callback gets the response as a String.
        client.post(URL + "order/sendMsg", request, callback);
    }

    /**
     * 预约和疫苗功能开关
     */
    public void loadAppointmentSwitch(Map param, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        // param is optional, and uid is always added after it.
        if(param != null) req.addParams(param);
        // addQueryParam rather than addParam, because query parameters always go into the url
        // whatever the method; the uid is read the same way uid() reads it.
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        // Uses a full address of its own rather than one built from URL.
        client.get("https://health.example/neohealthcloud-user/api/reservation/appointmentAndVaccineSwith", req, callback);
    }
}
