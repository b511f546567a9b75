package com.fenvora.medical.bjzy.patient.network.visit;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

/**
 * Pairs the user id with departIds, which is a single string; this class imposes no separator or
 * format on the ids it holds.
 */
public class VisitUpdateHotDeptRequest extends BaseRequest {
    private Integer userid;
    private String departIds;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getDepartIds() {
        return departIds;
    }

    public void setDepartIds(String departIds) {
        this.departIds = departIds;
    }
}
