/*
 * Holds a server reply whose data payload is a list of CardModelType3 entries; fromJson builds it
 * from JSON text through BaseResponse.fromJson, and callers then read the list with getData.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.model.CardModelType3;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.util.List;

public class CardInfoListResponseType3 extends BaseResponse{
    private List<CardModelType3> data;

    public static CardInfoListResponseType3 fromJson(String responseJson){
        return (CardInfoListResponseType3) BaseResponse.fromJson(CardInfoListResponseType3.class, responseJson);
    }

    public List<CardModelType3> getData() {
        return data;
    }

    public void setData(List<CardModelType3> data) {
        this.data = data;
    }
}
