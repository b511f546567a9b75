/*
 * Wraps a server reply whose data payload is a single CardModelType1 object; fromJson hands the
 * JSON text and this class to BaseResponse.fromJson and casts the result back to this type.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.model.CardModelType1;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

public class CardInfoResponseType1 extends BaseResponse{
    private CardModelType1 data;

    public static CardInfoResponseType1 fromJson(String responseJson){
        return (CardInfoResponseType1) BaseResponse.fromJson(CardInfoResponseType1.class, responseJson);
    }

    public CardModelType1 getData() {
        return data;
    }

    public void setData(CardModelType1 data) {
        this.data = data;
    }
}
