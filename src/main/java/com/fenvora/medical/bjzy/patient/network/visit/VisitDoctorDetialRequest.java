/*
 * Carries a single doctor id string, set and read through its accessors, with nothing validated
 * here.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class VisitDoctorDetialRequest extends BaseRequest {
    private String doctorId;

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
