/*
 * Data holder for one card of the first kind. It overrides the three CardModel accessors to return
 * amongId, amongName and specDate, so code that knows only the base type still shows this record's
 * id, title and date. Every other field is a plain string with a getter and setter. The test field
 * holds a list of the same type, so one record can carry child records.
 */
package com.fenvora.medical.bjzy.patient.model;

import java.util.List;

public class CardModelType1 extends CardModel {

	private String amongId;
	private String amongName;
	private String authDate;
	private String notes;
	private String patName;
	private String ranges;
	private String result;
	private String result_flag;
	private String specDate;
	private String testEngName;
	private String testName;
	private String units;

	/**
	 * Null until setTest is called. Each child has the same type as its parent, so it can carry
	 * its own test list; this class sets no depth limit.
	 */
	private List<CardModelType1> test;

	@Override
	public String getCardInfoId() {
		return amongId;
	}

	@Override
	public String getCardInfoTitle() {
		return amongName;
	}

	/**
	 * Returns specDate rather than authDate, so specDate is the date shown for the card.
	 */
	@Override
	public String getCardInfoDate() {
		return specDate;
	}

	public String getAmongId() {
		return amongId;
	}

	public void setAmongId(String amongId) {
		this.amongId = amongId;
	}

	public String getAmongName() {
		return amongName;
	}

	public void setAmongName(String amongName) {
		this.amongName = amongName;
	}

	public String getAuthDate() {
		return authDate;
	}

	public void setAuthDate(String authDate) {
		this.authDate = authDate;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getPatName() {
		return patName;
	}

	public void setPatName(String patName) {
		this.patName = patName;
	}

	public String getRanges() {
		return ranges;
	}

	public void setRanges(String ranges) {
		this.ranges = ranges;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult_flag() {
		return result_flag;
	}

	public void setResult_flag(String result_flag) {
		this.result_flag = result_flag;
	}

	public String getSpecDate() {
		return specDate;
	}

	public void setSpecDate(String specDate) {
		this.specDate = specDate;
	}

	public String getTestEngName() {
		return testEngName;
	}

	public void setTestEngName(String testEngName) {
		this.testEngName = testEngName;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public List<CardModelType1> getTest() {
		return test;
	}

	public void setTest(List<CardModelType1> test) {
		this.test = test;
	}

}
