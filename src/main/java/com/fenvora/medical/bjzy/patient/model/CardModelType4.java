/*
 * Card for a visit whose list row draws on visit fields instead of the inherited cardId and title:
 * the id comes from visitId, the title from departName and the date from visitDate. The doctor,
 * sickroom, name and time fields are carried through their getters and setters, but the row
 * methods do not read them.
 */
package com.fenvora.medical.bjzy.patient.model;

public class CardModelType4 extends CardModel {

	private String visitId;
	private String visitName;
	private String departName;
	private String doctorName;
	private String sickroomName;
	/**
	 * visitTime and visitDate are kept apart, and only the date feeds getCardInfoDate.
	 */
	private String visitTime;
	private String visitDate;

	@Override
	public String getCardInfoId() {
		return visitId;
	}

	@Override
	public String getCardInfoTitle() {
		return departName;
	}

	@Override
	public String getCardInfoDate() {
		return visitDate;
	}

	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public String getVisitName() {
		return visitName;
	}

	public void setVisitName(String visitName) {
		this.visitName = visitName;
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

	public String getSickroomName() {
		return sickroomName;
	}

	public void setSickroomName(String sickroomName) {
		this.sickroomName = sickroomName;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}

}
