/*
 * Serializable data holder for one visit appointment, with a getter and setter for each field. Two
 * extra methods turn coded fields into Chinese display text. getStateString uses status as an
 * index into VisitState, and getPeriodTimeString parses periodTime as a number. Both return an
 * empty string instead of throwing when the value is missing or out of range.
 */
package com.fenvora.medical.bjzy.patient.model;

import java.io.Serializable;

public class VisitAppointModel implements Serializable {

	/**
	 * Fixed version id, so serialized instances stay readable while this value is unchanged;
	 * changing it makes data serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 841744630624305839L;

	private Integer userid;
	private String visitId;
	private String appointId;
	private String appointTime;
	private String departName;
	private String doctorName;
	private String professTitle;
	/**
	 * getStateString reads this as a VisitState ordinal: 0 is VisitCancel, 1 VisitWait, 2
	 * VisitConfig and 3 VisitDone.
	 */
	private Integer status;
	private String visitIdcard;
	private String visitName;
	private String visitPhone;
	/**
	 * Stored as text, but getPeriodTimeString parses it as a number and only 1, 2 and 3 map to a
	 * label.
	 */
	private String periodTime;
	private String cost;
	private String doctorId;
	private String seeSite;
	private String takePlace;
	private String doctorPhoto;
	private String visitPhoto;

	public Integer getUserid() {
		return userid;
	}

	public void setUserid(Integer userid) {
		this.userid = userid;
	}

	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public String getAppointId() {
		return appointId;
	}

	public void setAppointId(String appointId) {
		this.appointId = appointId;
	}

	public String getAppointTime() {
		return appointTime;
	}

	public void setAppointTime(String appointTime) {
		this.appointTime = appointTime;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getProfessTitle() {
		return professTitle;
	}

	public void setProfessTitle(String professTitle) {
		this.professTitle = professTitle;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getVisitIdcard() {
		return visitIdcard;
	}

	public void setVisitIdcard(String visitIdcard) {
		this.visitIdcard = visitIdcard;
	}

	public String getVisitName() {
		return visitName;
	}

	public void setVisitName(String visitName) {
		this.visitName = visitName;
	}

	public String getVisitPhone() {
		return visitPhone;
	}

	public void setVisitPhone(String visitPhone) {
		this.visitPhone = visitPhone;
	}

	public String getPeriodTime() {
		return periodTime;
	}

	public void setPeriodTime(String periodTime) {
		this.periodTime = periodTime;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getSeeSite() {
		return seeSite;
	}

	public void setSeeSite(String seeSite) {
		this.seeSite = seeSite;
	}

	public String getTakePlace() {
		return takePlace;
	}

	public void setTakePlace(String takePlace) {
		this.takePlace = takePlace;
	}

	public String getDoctorPhoto() {
		return doctorPhoto;
	}

	public void setDoctorPhoto(String doctorPhoto) {
		this.doctorPhoto = doctorPhoto;
	}

	public String getVisitPhoto() {
		return visitPhoto;
	}

	public void setVisitPhoto(String visitPhoto) {
		this.visitPhoto = visitPhoto;
	}

	// 自定义
	public enum VisitState {
		VisitCancel, VisitWait, VisitConfig, VisitDone
	}

	public String getStateString() {
		String stateString = "";
		try {
			// Indexes values() with the unboxed status. A null status throws NullPointerException
			// and a value outside 0 to 3 throws ArrayIndexOutOfBoundsException; the catch below
			// turns both into "". For example, status 2 selects VisitConfig.
			VisitState state = VisitState.values()[getStatus()];
			switch (state) {
			case VisitCancel: {
				stateString = "已取消";
			}
				break;
			case VisitWait: {
				stateString = "已预约，待确认";
			}
				break;
			case VisitConfig: {
				stateString = "已确认，待就诊";
			}
				break;
			case VisitDone: {
				stateString = "已就诊";
			}
				break;

			// Only a new VisitState constant without its own case would reach this, and it would
			// leave the result "".
			default:
				break;
			}
		} catch (Exception e) {
		}
		return stateString;
	}

	public String getPeriodTimeString() {
		String periodTimeString = "";
		try {
			// Integer.valueOf throws NumberFormatException for null or non-numeric text, and the
			// catch turns that into "". For example, "2" selects case 2, while "0" or "4" falls to
			// default and also leaves "".
			int state = Integer.valueOf(getPeriodTime());
			switch (state) {
			case 1: {
				periodTimeString = "上午";
			}
				break;
			case 2: {
				periodTimeString = "下午";
			}
				break;
			case 3: {
				periodTimeString = "晚上";
			}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return periodTimeString;
	}

}
