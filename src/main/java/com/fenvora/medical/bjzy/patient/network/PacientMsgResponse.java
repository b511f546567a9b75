/*
 * Turns an unread-message reply into a PacientMsgResponse with Gson. unReadMsgNum takes the
 * top-level "unReadMsgNum" value and stays 1 when the key is absent, since the field initializer
 * runs before Gson fills fields. On success the content is reparsed and its "data" element
 * fetched.
 */
package com.fenvora.medical.bjzy.patient.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class PacientMsgResponse extends BaseResponse {

    private Integer unReadMsgNum = 1;

    public Integer getUnReadMsgNum() {
        return unReadMsgNum;
    }

    public void setUnReadMsgNum(Integer unReadMsgNum) {
        this.unReadMsgNum = unReadMsgNum;
    }

    public static PacientMsgResponse fromJson(String content) {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new StringReader(content));
        reader.setLenient(true);
        PacientMsgResponse response = gson.fromJson(reader, PacientMsgResponse.class);
        // No default status is set first, so empty content or a reply without a status ends in a
        // NullPointerException here.
        if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(content);
            element.getAsJsonObject().get("data");
        }
        return response;
    }
}
