/*
 * Wraps a server reply whose data payload is a single CardModelType3 object; fromJson hands the
 * JSON text and this class to BaseResponse.fromJson and casts the result back to this type.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.model.CardModelType3;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

public class CardInfoResponseType3 extends BaseResponse {
    private CardModelType3 data;

    public static CardInfoResponseType3 fromJson(String responseJson){
        return (CardInfoResponseType3) BaseResponse.fromJson(CardInfoResponseType3.class, responseJson);
    }

    public CardModelType3 getData() {
        return data;
    }

    public void setData(CardModelType3 data) {
        this.data = data;
    }
}
