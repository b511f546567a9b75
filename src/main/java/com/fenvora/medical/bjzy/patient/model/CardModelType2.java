/*
 * Card that shows a department and a doctor. Its title joins the two with a full-width colon, its
 * date is stopDate, and it reports no id.
 */
package com.fenvora.medical.bjzy.patient.model;

public class CardModelType2 extends CardModel {

	private String departName;
	private String doctorName;
	private String stopDate;

	@Override
	public String getCardInfoId() {
		// The inherited cardId is not used for the row id here.
		return null;
	}

	@Override
	public String getCardInfoTitle() {
		return departName + "：" + doctorName;
	}

	@Override
	public String getCardInfoDate() {
		return stopDate;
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

}
