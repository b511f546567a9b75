/*
 * Serializable data holder for one doctor record with appointment details: name, title,
 * department, cost, time slot and photo. It has a getter and setter for each field and no logic.
 * appointStatus is the only numeric field and is null until set. periodTime stays plain text here,
 * and this class has no period-label conversion like the one in VisitAppointModel.
 */
package com.fenvora.medical.bjzy.patient.model;

import java.io.Serializable;

public class VisitDoctorModel implements Serializable {

	/**
	 * Fixed version id, so serialized instances stay readable while this value is unchanged;
	 * changing it breaks reading data serialized earlier.
	 */
	private static final long serialVersionUID = 6925057796829491463L;
	private String doctorId;
	private String name;
	private String professionalTitle;
	/**
	 * Held as a string, so this class does not fix which value means yes.
	 */
	private String famous;// 是否名医
	/**
	 * Boxed Integer, so it reads as null until set rather than defaulting to 0.
	 */
	private Integer appointStatus;// 是否挂号
	private String intro;// 介绍
	private String appointTime;
	private String cost;
	private String departName;
	private String appointType;
	/**
	 * Kept as raw text; unlike VisitAppointModel, this class does not turn it into a morning,
	 * afternoon or evening label.
	 */
	private String periodTime;
	private String photo;


	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfessionalTitle() {
		return professionalTitle;
	}

	public void setProfessionalTitle(String professionalTitle) {
		this.professionalTitle = professionalTitle;
	}

	public String getFamous() {
		return famous;
	}

	public void setFamous(String famous) {
		this.famous = famous;
	}

	public Integer getAppointStatus() {
		return appointStatus;
	}

	public void setAppointStatus(Integer appointStatus) {
		this.appointStatus = appointStatus;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAppointTime() {
		return appointTime;
	}

	public void setAppointTime(String appointTime) {
		this.appointTime = appointTime;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getAppointType() {
		return appointType;
	}

	public void setAppointType(String appointType) {
		this.appointType = appointType;
	}

	public String getPeriodTime() {
		return periodTime;
	}

	public void setPeriodTime(String periodTime) {
		this.periodTime = periodTime;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
