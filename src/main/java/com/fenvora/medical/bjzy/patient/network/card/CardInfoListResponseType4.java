/*
 * Holds a server reply whose data payload is a list of CardModelType4 entries; fromJson builds it
 * from JSON text through BaseResponse.fromJson, and callers then read the list with getData.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.model.CardModelType4;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.util.List;

public class CardInfoListResponseType4 extends BaseResponse {
    private List<CardModelType4> data;

    public static CardInfoListResponseType4 fromJson(String responseJson){
        return (CardInfoListResponseType4) BaseResponse.fromJson(CardInfoListResponseType4.class, responseJson);
    }

    public List<CardModelType4> getData() {
        return data;
    }

    public void setData(List<CardModelType4> data) {
        this.data = data;
    }
}
