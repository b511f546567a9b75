/*
 * Holds the card list shown on the main page as a flat list of CardModel entries under data;
 * fromJson passes the JSON text to BaseResponse.fromJson and casts the result back.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.fenvora.medical.bjzy.patient.model.CardModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.util.List;

public class CardMainpageListResponse extends BaseResponse {
    private List<CardModel> data;

    public static CardMainpageListResponse fromJson(String responseJson){
        return (CardMainpageListResponse) BaseResponse.fromJson(CardMainpageListResponse.class, responseJson);
    }

    public List<CardModel> getData() {
        return data;
    }

    public void setData(List<CardModel> data) {
        this.data = data;
    }
}
