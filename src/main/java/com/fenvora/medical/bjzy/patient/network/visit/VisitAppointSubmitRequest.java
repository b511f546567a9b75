/*
 * Holds the fields of an appointment submission: the user id as a boxed Integer, which stays null
 * until set, and the visit, doctor, appointment time and period as strings. Each field has a plain
 * getter and setter, and nothing is checked here.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class VisitAppointSubmitRequest extends BaseRequest {
    private Integer userid;
    private String visitId;
    private String doctorId;
    /**
     * Kept as a raw string, so this class enforces no date or time format; the caller must match
     * what the server expects.
     */
    private String appointTime;
    private String periodTime;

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

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getAppointTime() {
        return appointTime;
    }

    public void setAppointTime(String appointTime) {
        this.appointTime = appointTime;
    }

    public String getPeriodTime() {
        return periodTime;
    }

    public void setPeriodTime(String periodTime) {
        this.periodTime = periodTime;
    }
}
