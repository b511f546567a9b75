/*
 * Holds a userid and a cardId string for a card info call; neither is checked or given a default,
 * so both stay null until set.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class CardInfoRequest extends BaseRequest {
    private Integer userid;
    private String cardId;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
