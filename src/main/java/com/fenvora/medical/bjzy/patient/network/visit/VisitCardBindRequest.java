/*
 * Carries a card binding for one user: a boxed Integer user id plus the card type and number as
 * strings. The accessors store the values as given, with no checks on the type or the number.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.fenvora.medical.bjzy.patient.network.BaseRequest;

public class VisitCardBindRequest extends BaseRequest {
    private Integer userid;
    private String cardType;
    private String cardNo;

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
