/*
 * Describes one measurement point: location text, coordinates as doubles, pictures and a list of
 * Device entries. range is an int beside a separate rangestr String, and nothing here converts one
 * into the other.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class MeasurePointEntity {
	public String id;
	public String name;
	public String area;
	public String street;
	public String areaCode;
	public String openingTime;
	public String description;// 说明
	public String cover;
	public double latitude;
	public double longitude;
	public List<String> pictureUrls;
	public List<Device> devices;
	public int grossUsage;
	public int range;
	public String rangestr;

	public static class Device{
		public String type;
		public String typeCode;
		public String code;
		public String name;
		public String picture;
		public String address;
	}
}
