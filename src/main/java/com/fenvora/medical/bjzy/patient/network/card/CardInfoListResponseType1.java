/*
 * Holds a server reply whose data payload is a list of CardModelType1 entries; fromJson builds it
 * from JSON text through BaseResponse.fromJson, and callers then read the list with getData.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.model.CardModelType1;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.util.List;

public class CardInfoListResponseType1 extends BaseResponse{
    private List<CardModelType1> data;

    public static CardInfoListResponseType1 fromJson(String responseJson){
        return (CardInfoListResponseType1) BaseResponse.fromJson(CardInfoListResponseType1.class, responseJson);
    }

    public List<CardModelType1> getData() {
        return data;
    }

    public void setData(List<CardModelType1> data) {
        this.data = data;
    }
}
