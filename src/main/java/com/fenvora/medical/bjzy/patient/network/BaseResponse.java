/*
 * Turns a server reply into a status code and status text, using Gson over a lenient JsonReader.
 * The two fromJson methods differ only in which class Gson builds. Both catch every exception and
 * return null instead, so callers must check for null. Subclasses add payload fields and their own
 * parsers.
 */
package com.fenvora.medical.bjzy.patient.network;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class BaseResponse {
    /**
     * Status codes are matched against these constants' ordinals, so ResponseSuccess is 0 and
     * ResponseFailed is 1, and reordering them changes how each code is read.
     */
    public enum ResponseStatus {
        ResponseSuccess, ResponseFailed,
    }

    private Integer status;

    private String statusInfo;

    public static BaseResponse fromJson(String content) {
        BaseResponse response = null;
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(content));
            reader.setLenient(true);
            response = gson.fromJson(reader, BaseResponse.class);
        } catch (Exception e) {

        }
        return response;
    }

    /**
     * The type passed in must be BaseResponse or a subclass; otherwise the cast throws, the catch
     * below absorbs it and null is returned.
     */
    public static BaseResponse fromJson(Class<?> type, String content) {
        BaseResponse response = null;
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(content));
            reader.setLenient(true);
            response = (BaseResponse) gson.fromJson(reader, type);
        } catch (Exception e) {

        }
        return response;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    public Object getData() {
        return null;
    }


}
