/*
 * News list reply that Gson fills from a JSON string by field name: data comes from a data key,
 * alongside any fields BaseResponse declares.
 */
package com.fenvora.medical.bjzy.patient.network;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.NewsModel;

import java.io.StringReader;
import java.util.List;

public class NewsListResponse extends BaseResponse {
    /**
     * Null when the reply has no data key; an empty array gives an empty list.
     */
    private List<NewsModel> data;

    public static NewsListResponse fromJson(String responseJson){
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        reader.setLenient(true);
        NewsListResponse result = gson.fromJson(reader, NewsListResponse.class);
        return result;
    }

    public List<NewsModel> getData() {
        return data;
    }

    public void setData(List<NewsModel> data) {
        this.data = data;
    }
}
