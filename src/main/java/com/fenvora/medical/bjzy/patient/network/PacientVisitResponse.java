/*
 * Turns a patient-visit reply into a PacientVisitResponse. Gson first reads the status fields.
 * When status is 0, the ResponseSuccess ordinal, the content is parsed again to map its "data"
 * object into a PacientModel stored in pacient. On any other status pacient stays null. Gson parse
 * errors reach the caller.
 */
package com.fenvora.medical.bjzy.patient.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.PacientModel;

import java.io.StringReader;

public class PacientVisitResponse extends BaseResponse {

    private PacientModel pacient;

    public PacientModel getPacient() {
        return pacient;
    }

    public void setPacient(PacientModel pacient) {
        this.pacient = pacient;
    }

    public static PacientVisitResponse fromJson(String content) {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new StringReader(content));
        reader.setLenient(true);
        PacientVisitResponse response = gson.fromJson(reader, PacientVisitResponse.class);
        // A null result from Gson, or a reply without a status, throws NullPointerException when
        // status is unboxed here.
        if (response.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(content);
            JsonElement dataSet = element.getAsJsonObject().get("data");
            PacientModel pacient = gson.fromJson(dataSet, PacientModel.class);
            response.setPacient(pacient);
        }
        return response;
    }
}
