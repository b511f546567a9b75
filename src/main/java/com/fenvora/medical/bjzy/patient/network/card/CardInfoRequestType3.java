/*
 * Card info parameters holding a userid and a checkId string, where CardInfoRequest holds a cardId
 * instead. Both start null.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class CardInfoRequestType3 extends BaseRequest {
    private Integer userid;
    private String checkId;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }
}
