/*
 * Holds a server reply whose data payload is a list of CardModelType2 entries; fromJson builds it
 * from JSON text through BaseResponse.fromJson, and callers then read the list with getData.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.model.CardModelType2;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.util.List;

public class CardInfoListResponseType2 extends BaseResponse{
    private List<CardModelType2> data;

    public static CardInfoListResponseType2 fromJson(String responseJson){
        return (CardInfoListResponseType2) BaseResponse.fromJson(CardInfoListResponseType2.class, responseJson);
    }

    public List<CardModelType2> getData() {
        return data;
    }

    public void setData(List<CardModelType2> data) {
        this.data = data;
    }
}
