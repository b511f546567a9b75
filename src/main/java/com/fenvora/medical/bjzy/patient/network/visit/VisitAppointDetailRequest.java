/*
 * Appointment detail parameters: a userid and an appointId string. Both are null until set, and
 * nothing here checks either of them.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class VisitAppointDetailRequest extends BaseRequest {
    private Integer userid;
    private String appointId;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getAppointId() {
        return appointId;
    }

    public void setAppointId(String appointId) {
        this.appointId = appointId;
    }
}
