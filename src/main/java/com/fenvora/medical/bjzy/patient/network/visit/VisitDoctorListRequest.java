/*
 * Request for a doctor list narrowed by a department class id and an appointment date; both are
 * plain strings, so the date's format is whatever the caller puts in.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class VisitDoctorListRequest extends BaseRequest {
    private String departClassId;
    private String appointDate;

    public VisitDoctorListRequest(){
        super();
    }

    public String getDepartClassId() {
        return departClassId;
    }

    public void setDepartClassId(String departClassId) {
        this.departClassId = departClassId;
    }

    public String getAppointDate() {
        return appointDate;
    }

    public void setAppointDate(String appointDate) {
        this.appointDate = appointDate;
    }
}
