/*
 * Carries the fields sent to change a visit appointment's state: the appointment id, a status
 * code, the visit id and the user id, on top of what BaseRequest holds. All four are reference
 * types, so any field left unset stays null rather than taking a default value.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class VisitAppointStateRequest extends BaseRequest {
    private String visitAppointId;
    private Integer status;
    private String visitId;
    private Integer userid;

    public String getVisitAppointId() {
        return visitAppointId;
    }

    public void setVisitAppointId(String visitAppointId) {
        this.visitAppointId = visitAppointId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }
}
