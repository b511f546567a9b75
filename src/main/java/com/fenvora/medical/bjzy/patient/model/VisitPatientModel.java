/*
 * Serializable record of a visit patient. Two extra getters return the phone and the idCard after
 * passing them through StringUtil.hideMidNumber, for display.
 */
package com.fenvora.medical.bjzy.patient.model;

import java.io.Serializable;

import com.fenvora.medical.bjzy.patient.util.StringUtil;

public class VisitPatientModel implements Serializable {

	/**
	 * A fixed id keeps serialized forms readable across compatible changes to the class; changing
	 * it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 3904816720359185187L;

	private String visitId;
	private String realName;
	private String phone;
	private String idCard;
	private String photo;

	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	// 自定义
	public String getHidePhone() {
		// Uses the one-argument form of hideMidNumber, while getHideIdCard passes 6 and 4
		// explicitly.
		return StringUtil.hideMidNumber(getPhone());
	}

	public String getHideIdCard() {
		return StringUtil.hideMidNumber(getIdCard(), 6, 4);
	}

}
