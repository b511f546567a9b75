/*
 * Carries the user id and visit id sent with a card info request on top of what BaseRequest holds;
 * both are reference types, so either stays null until set.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class CardInfoRequestType4 extends BaseRequest {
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
