/*
 * Parses a reply listing doctors, whose data payload is a list of VisitDoctorModel entries.
 * fromJson reads the text with Gson directly through a lenient reader and returns the filled
 * object for callers to read with getData.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.VisitDoctorModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.io.StringReader;
import java.util.List;

public class VisitDoctorListResponse extends BaseResponse {
    private List<VisitDoctorModel> data;

    public static VisitDoctorListResponse fromJson(String responseJson){
        Gson gson = new Gson();
        // Lenient reading lets slightly malformed JSON, such as unquoted names, parse instead of
        // throwing.
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        reader.setLenient(true);
        VisitDoctorListResponse result = gson.fromJson(reader, VisitDoctorListResponse.class);
        return result;
    }

    public List<VisitDoctorModel> getData() {
        return data;
    }

    public void setData(List<VisitDoctorModel> data) {
        this.data = data;
    }
}
