/*
 * Holds pedometer history as a two-level list: PedometerHisInfo holds PedoDetailInfo entries, and
 * each of those carries a year and its PedoDetailHisInfo records. Each record holds step and
 * calorie Strings plus a type and an istitle flag, so one list can mix detail rows and group rows.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class PedometerHisInfo {
	private List<PedoDetailInfo> content;
	public List<PedoDetailInfo> getContent() {
		return content;
	}
	public void setContent(List<PedoDetailInfo> content) {
		this.content = content;
	}
	
	/**
	 * PedoDetailInfo is an inner class, not static, so Java code must create it through an
	 * enclosing PedometerHisInfo instance.
	 */
	public class PedoDetailInfo{
		private String year;
		private List<PedoDetailHisInfo> content;
		public String getYear() {
			return year;
		}
		public void setYear(String year) {
			this.year = year;
		}
		public List<PedoDetailHisInfo> getContent() {
			return content;
		}
		public void setContent(List<PedoDetailHisInfo> content) {
			this.content = content;
		}
	}
	
	public static class PedoDetailHisInfo {
		public final static int  MESSAGE_TYPE_DETAIL =0;
		public final static int  MESSAGE_TYPE_GROUP  =1;
		
		
		private String flag;
		private String testtime;
		private String step;
		private String calorie;
		/**
		 * A new record starts as a detail row with istitle false. setType and setIstitle change
		 * these two independently, so nothing keeps them consistent.
		 */
		private int type=MESSAGE_TYPE_DETAIL;
		private boolean istitle=false;
		private String  text;
		public String getFlag() {
			return flag;
		}
		public void setFlag(String flag) {
			this.flag = flag;
		}
		public String getTesttime() {
			return testtime;
		}
		public void setTesttime(String testtime) {
			this.testtime = testtime;
		}
		public String getStep() {
			return step;
		}
		public void setStep(String step) {
			this.step = step;
		}
		public String getCalorie() {
			return calorie;
		}
		public void setCalorie(String calorie) {
			this.calorie = calorie;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public boolean isIstitle() {
			return istitle;
		}
		public void setIstitle(boolean istitle) {
			this.istitle = istitle;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
	}

	
}
