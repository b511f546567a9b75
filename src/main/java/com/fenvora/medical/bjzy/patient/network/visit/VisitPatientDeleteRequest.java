/*
 * Pairs a user id (a boxed Integer) with a visit id string; both stay null until their setters are
 * called.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class VisitPatientDeleteRequest extends BaseRequest {
    private Integer userid;
    private String visitId;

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
}
