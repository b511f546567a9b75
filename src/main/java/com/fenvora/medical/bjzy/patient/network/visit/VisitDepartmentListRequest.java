/*
 * Request for the department list that sends only what BaseRequest holds.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class VisitDepartmentListRequest extends BaseRequest {

    public VisitDepartmentListRequest(){
        super();
    }
}
