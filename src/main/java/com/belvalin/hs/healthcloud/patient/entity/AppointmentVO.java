/*
 * Carries one registration appointment and moves it between Android components as a Parcelable. It
 * covers hospital, department, doctor, schedule, fee, patient and order details, plus cancellation
 * and messaging flags. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR calls that constructor when the system
 * unpacks the object. Both sides must list the same fields in the same sequence: adding or moving
 * a field on one side only shifts every later value into the wrong field.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointmentVO implements Parcelable {

    public String id;
    public String hospital_name;
    public String department_name;
    public String doctor_name;
    public String schedule_date;
    public String week;
    public String time;
    public String fee;
    public String visit_level;
    public String type;
    public String patient_name;
    public String patient_idcard;
    public String patient_mobile;
    public String medi_card_id;
    public String order_time;
    public String order_id;
    public String duty_name;
    public String status;
    public String cancel_desc;
    public boolean can_cancel;
    public String user_name;
    public String user_mobile;
    public boolean can_send_msg;

    public AppointmentVO() {
    }

    /**
     * Reads are positional. Each read here pairs with the write at the same position in
     * writeToParcel, so the two lists must change together.
     */
    protected AppointmentVO(Parcel in) {//从Parcel中读取对象的各个属性值
        id = in.readString();
        hospital_name = in.readString();
        department_name = in.readString();
        doctor_name = in.readString();
        schedule_date = in.readString();
        week = in.readString();
        time = in.readString();
        fee = in.readString();
        visit_level = in.readString();
        type = in.readString();
        patient_name = in.readString();
        patient_idcard = in.readString();
        patient_mobile = in.readString();
        medi_card_id = in.readString();
        order_time = in.readString();
        order_id = in.readString();
        duty_name = in.readString();
        status = in.readString();
        cancel_desc = in.readString();
        // Booleans travel as one byte. Any non-zero byte reads as true, which matches the 1 or 0
        // that writeToParcel writes.
        can_cancel = in.readByte() != 0;
        user_name = in.readString();
        user_mobile = in.readString();
        can_send_msg = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances. newArray lets it allocate a typed
     * array when several appointments are unparceled.
     */
    public static final Creator<AppointmentVO> CREATOR = new Creator<AppointmentVO>() {
        @Override
        public AppointmentVO createFromParcel(Parcel in) {
            return new AppointmentVO(in);
        }

        @Override
        public AppointmentVO[] newArray(int size) {
            return new AppointmentVO[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero flags that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {   //将对象的各个属性值依次写入外部提供的Parcel中
        dest.writeString(id);
        dest.writeString(hospital_name);
        dest.writeString(department_name);
        dest.writeString(doctor_name);
        dest.writeString(schedule_date);
        dest.writeString(week);
        dest.writeString(time);
        dest.writeString(fee);
        dest.writeString(visit_level);
        dest.writeString(type);
        dest.writeString(patient_name);
        dest.writeString(patient_idcard);
        dest.writeString(patient_mobile);
        dest.writeString(medi_card_id);
        dest.writeString(order_time);
        dest.writeString(order_id);
        dest.writeString(duty_name);
        dest.writeString(status);
        dest.writeString(cancel_desc);
        dest.writeByte((byte) (can_cancel ? 1 : 0));//重要(true,false)
        dest.writeString(user_name);
        dest.writeString(user_mobile);
        dest.writeByte((byte) (can_send_msg ? 1 : 0));//重要(true,false)
    }
}
