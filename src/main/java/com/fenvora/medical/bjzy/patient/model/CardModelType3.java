/*
 * Data holder for one card of the third kind. It maps the base card id, title and date to
 * checkReportId, reportName and veriedDate. reportDate is kept as a separate field and is not what
 * getCardInfoDate returns.
 */
package com.fenvora.medical.bjzy.patient.model;

public class CardModelType3 extends CardModel {

	private String checkReportId;
	private String reportName;//检验报告名称?
	private String veriedDate;//时间
	private String reportDate;

	@Override
	public String getCardInfoId() {
		return checkReportId;
	}

	@Override
	public String getCardInfoTitle() {
		return reportName;
	}

	@Override
	public String getCardInfoDate() {
		return veriedDate;
	}

	public String getCheckReportId() {
		return checkReportId;
	}

	public void setCheckReportId(String checkReportId) {
		this.checkReportId = checkReportId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getVeriedDate() {
		return veriedDate;
	}

	public void setVeriedDate(String veriedDate) {
		this.veriedDate = veriedDate;
	}

	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}

}
