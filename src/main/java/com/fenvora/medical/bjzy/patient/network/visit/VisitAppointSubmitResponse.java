/*
 * Parses the reply to submitting a visit appointment, whose data payload is the single
 * VisitAppointModel returned. fromJson reads the text with Gson directly through a lenient reader
 * and returns the filled object for callers to read with getData.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.VisitAppointModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.io.StringReader;

public class VisitAppointSubmitResponse extends BaseResponse {
    private VisitAppointModel data;

    public static VisitAppointSubmitResponse fromJson(String responseJson){
        Gson gson = new Gson();
        // Lenient reading lets slightly malformed JSON, such as unquoted names, parse instead of
        // throwing.
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        reader.setLenient(true);
        VisitAppointSubmitResponse result = gson.fromJson(reader, VisitAppointSubmitResponse.class);
        return result;
    }

    public VisitAppointModel getData() {
        return data;
    }

    public void setData(VisitAppointModel data) {
        this.data = data;
    }
}
