/*
 * Holds a userid and a date string for the patient visit call; the date is stored as given, and
 * its format is not checked here.
 */
package com.fenvora.medical.bjzy.patient.network;

public class PacientVisitRequest extends BaseRequest {
    private Integer userid;
    private String date;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
