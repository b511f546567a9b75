/*
 * Parses a card list reply whose data object splits cards into two lists of CardModel entries,
 * inUserCard and notInUserCard. fromJson reads the text with Gson directly rather than through
 * BaseResponse.fromJson, and callers reach both lists through getData and the nested CardListData.
 */
package com.fenvora.medical.bjzy.patient.network.card;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.CardModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.io.StringReader;
import java.util.List;

public class CardListResponse extends BaseResponse{
    private CardListData data;

    public static CardListResponse fromJson(String responseJson){
        Gson gson = new Gson();
        // Setting the JsonReader to lenient lets Gson accept loosely formed JSON, such as unquoted
        // names or single-quoted strings, that a strict reader would reject with an exception.
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        reader.setLenient(true);
        CardListResponse result = gson.fromJson(reader, CardListResponse.class);
        return result;
    }

    public CardListData getData() {
        return data;
    }

    public void setData(CardListData data) {
        this.data = data;
    }

    public class CardListData{
        private List<CardModel> inUserCard;
        private List<CardModel> notInUserCard;

        public List<CardModel> getInUserCard() {
            return inUserCard;
        }

        public void setInUserCard(List<CardModel> inUserCard) {
            this.inUserCard = inUserCard;
        }

        public List<CardModel> getNotInUserCard() {
            return notInUserCard;
        }

        public void setNotInUserCard(List<CardModel> notInUserCard) {
            this.notInUserCard = notInUserCard;
        }
    }
}
