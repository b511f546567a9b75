/*
 * Parses the detail reply for one doctor, whose data payload is a single VisitDoctorModel.
 * fromJson reads the text with Gson directly through a lenient reader and returns the filled
 * object for callers to read with getData.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.VisitDoctorModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.io.StringReader;

public class VisitDoctorDetialResponse extends BaseResponse {
    private VisitDoctorModel data;

    public static VisitDoctorDetialResponse fromJson(String responseJson){
        Gson gson = new Gson();
        // Lenient reading lets slightly malformed JSON, such as unquoted names, parse instead of
        // throwing.
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        reader.setLenient(true);
        VisitDoctorDetialResponse result = gson.fromJson(reader, VisitDoctorDetialResponse.class);
        return result;
    }

    public VisitDoctorModel getData() {
        return data;
    }

    public void setData(VisitDoctorModel data) {
        this.data = data;
    }
}
