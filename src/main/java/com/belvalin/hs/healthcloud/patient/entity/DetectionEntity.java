/*
 * Holds fields for weight, height, blood pressure, pulse, oxygen and glucose readings, with two
 * period fields, plus an id, a type code, a user id and a time, and is Parcelable so Android can
 * pass it between components. Only id, detectionType and the two pulse rates are ints; every other
 * value is a String. writeToParcel flattens the fields in one fixed sequence, and CREATOR builds a
 * new object by reading that same sequence back, so the two lists must always change together.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *检测结果
 *
 */
public class DetectionEntity  implements Parcelable {
	private static final long serialVersionUID = -9094468432746855506L;
	private int id;
	private int detectionType;
	private String uid;
	/**
	 * Readings are kept as the strings they arrived as, so units and number format depend on
	 * whoever set them; parse them before doing arithmetic or comparisons.
	 */
	private String weightValue;
	private String heightValue;
	private String diastolicValue;
	private String systolicValue;
	private String period;
	private int pulseRate;
	private String oxygenValue;
	private int oxyPulseRate;
	private String glucoseValue;
	private String glucoseType;
	private String testperiod;
	private String detectionTime;
	
	public String getDetectionTime() {
		return detectionTime;
	}
	public void setDetectionTime(String detectionTime) {
		this.detectionTime = detectionTime;
	}
	public int getDetectionType() {
		return detectionType;
	}
	public void setDetectionType(int detectionType) {
		this.detectionType = detectionType;
	}
	public String getDiastolicValue() {
		return diastolicValue;
	}
	public void setDiastolicValue(String diastolicValue) {
		this.diastolicValue = diastolicValue;
	}
	public String getGlucoseType() {
		return glucoseType;
	}
	public void setGlucoseType(String glucoseType) {
		this.glucoseType = glucoseType;
	}
	public String getGlucoseValue() {
		return glucoseValue;
	}
	public void setGlucoseValue(String glucoseValue) {
		this.glucoseValue = glucoseValue;
	}
	public String getHeightValue() {
		return heightValue;
	}
	public void setHeightValue(String heightValue) {
		this.heightValue = heightValue;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getOxyPulseRate() {
		return oxyPulseRate;
	}
	public void setOxyPulseRate(int oxyPulseRate) {
		this.oxyPulseRate = oxyPulseRate;
	}
	public String getOxygenValue() {
		return oxygenValue;
	}
	public void setOxygenValue(String oxygenValue) {
		this.oxygenValue = oxygenValue;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public int getPulseRate() {
		return pulseRate;
	}
	public void setPulseRate(int pulseRate) {
		this.pulseRate = pulseRate;
	}
	public String getSystolicValue() {
		return systolicValue;
	}
	public void setSystolicValue(String systolicValue) {
		this.systolicValue = systolicValue;
	}
	public String getTestperiod() {
		return testperiod;
	}
	public void setTestperiod(String testperiod) {
		this.testperiod = testperiod;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getWeightValue() {
		return weightValue;
	}
	public void setWeightValue(String weightValue) {
		this.weightValue = weightValue;
	}
	/**
	 * Returns 0 because no field is a file descriptor, so no special content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Ints go through writeInt and everything else through writeString, which also accepts null.
	 * Adding, removing or reordering a field here without the same change in createFromParcel
	 * shifts every later read into the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(detectionType);
		dest.writeString(uid);
		dest.writeString(weightValue);
		dest.writeString(heightValue);
		dest.writeString(diastolicValue);
		dest.writeString(systolicValue);
		dest.writeString(period);
		dest.writeInt(pulseRate);
		dest.writeString(oxygenValue);
		dest.writeInt(oxyPulseRate);
		dest.writeString(glucoseValue);
		dest.writeString(glucoseType);
		dest.writeString(testperiod);
		dest.writeString(detectionTime);
	}
	
	/**
	 * Static factory that Android looks up to rebuild single instances and typed arrays from a
	 * Parcel.
	 */
	public static final Creator<DetectionEntity> CREATOR = new Creator<DetectionEntity>() {
        public DetectionEntity createFromParcel(Parcel source) {
        	// Starts from the implicit no-argument constructor and assigns the private fields
        	// directly, which the nested anonymous class is allowed to do; each read mirrors one
        	// write in writeToParcel.
        	DetectionEntity entity = new DetectionEntity();
    		entity.id = source.readInt();
    		entity.detectionType = source.readInt();
    		entity.uid = source.readString();
    		entity.weightValue = source.readString();
    		entity.heightValue = source.readString();
    		entity.diastolicValue = source.readString();
    		entity.systolicValue = source.readString();
    		entity.period =  source.readString();
    		entity.pulseRate = source.readInt();
    		entity.oxygenValue = source.readString();
    		entity.oxyPulseRate = source.readInt();
    		entity.glucoseValue = source.readString();
    		entity.glucoseType =  source.readString();
    		entity.testperiod = source.readString();
    		entity.detectionTime = source.readString();
    		return entity;
        }

        // Returns an array of the requested size with every slot null.
        public DetectionEntity[] newArray(int size) {
            return new DetectionEntity[size];
        }
    };
	
}
