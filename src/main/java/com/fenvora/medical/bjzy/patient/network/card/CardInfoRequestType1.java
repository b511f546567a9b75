/*
 * Card info parameters holding a userid and an amongId string, where CardInfoRequest holds a
 * cardId instead. Both start null.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class CardInfoRequestType1 extends BaseRequest {
    private Integer userid;
    private String amongId;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getAmongId() {
        return amongId;
    }

    public void setAmongId(String amongId) {
        this.amongId = amongId;
    }
}
