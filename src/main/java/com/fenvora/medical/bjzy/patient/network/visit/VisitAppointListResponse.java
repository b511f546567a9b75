/*
 * Parses a reply listing visit appointments, whose data payload is a list of VisitAppointModel
 * entries. fromJson reads the text with Gson directly through a lenient reader and returns the
 * filled object for callers to read with getData.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.VisitAppointModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.io.StringReader;
import java.util.List;

public class VisitAppointListResponse extends BaseResponse {
    private List<VisitAppointModel> data;

    public static VisitAppointListResponse fromJson(String responseJson){
        Gson gson = new Gson();
        // Lenient reading lets slightly malformed JSON, such as unquoted names, parse instead of
        // throwing.
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        reader.setLenient(true);
        VisitAppointListResponse result = gson.fromJson(reader, VisitAppointListResponse.class);
        return result;
    }

    public List<VisitAppointModel> getData() {
        return data;
    }

    public void setData(List<VisitAppointModel> data) {
        this.data = data;
    }
}
