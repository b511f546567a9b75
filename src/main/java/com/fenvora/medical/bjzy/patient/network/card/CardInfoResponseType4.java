/*
 * Wraps a server reply whose data payload is a single CardModelType4 object; fromJson hands the
 * JSON text and this class to BaseResponse.fromJson and casts the result back to this type.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.model.CardModelType4;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

public class CardInfoResponseType4 extends BaseResponse {
    private CardModelType4 data;

    public static CardInfoResponseType4 fromJson(String responseJson){
        return (CardInfoResponseType4) BaseResponse.fromJson(CardInfoResponseType4.class, responseJson);
    }

    public CardModelType4 getData() {
        return data;
    }

    public void setData(CardModelType4 data) {
        this.data = data;
    }
}
