/*
 * Parses a reply listing visit patients, whose data payload is a list of VisitPatientModel
 * entries. fromJson reads the text with Gson directly through a lenient reader and returns the
 * filled object for callers to read with getData.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.VisitPatientModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.io.StringReader;
import java.util.List;

public class VisitPatientListResponse extends BaseResponse{
    private List<VisitPatientModel> data;

    public static VisitPatientListResponse fromJson(String responseJson){
        Gson gson = new Gson();
        // Lenient reading lets slightly malformed JSON, such as unquoted names, parse instead of
        // throwing.
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        reader.setLenient(true);
        VisitPatientListResponse result = gson.fromJson(reader, VisitPatientListResponse.class);
        return result;
    }

    public List<VisitPatientModel> getData() {
        return data;
    }

    public void setData(List<VisitPatientModel> data) {
        this.data = data;
    }
}
