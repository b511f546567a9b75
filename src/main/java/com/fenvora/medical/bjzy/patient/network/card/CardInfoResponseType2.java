/*
 * Wraps a server reply whose data payload is read as a list of CardModelType2 entries, unlike the
 * single-object card replies beside it; fromJson hands the text to BaseResponse.fromJson and casts
 * the result back.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.model.CardModelType2;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.util.List;

public class CardInfoResponseType2 extends BaseResponse{
    private List<CardModelType2> data;

    public static CardInfoResponseType2 fromJson(String responseJson){
        return (CardInfoResponseType2) BaseResponse.fromJson(CardInfoResponseType2.class, responseJson);
    }

    public List<CardModelType2> getData() {
        return data;
    }

    public void setData(List<CardModelType2> data) {
        this.data = data;
    }
}
