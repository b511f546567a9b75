/*
 * Turns a response body into a response whose data is a list of DepartmentModel, read by Gson
 * through a lenient JsonReader. A body with no data key leaves the list null, so callers must
 * null-check getData.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.DepartmentModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.io.StringReader;
import java.util.List;

public class VisitDepartmentListResponse extends BaseResponse {
    private List<DepartmentModel> data;

    public static VisitDepartmentListResponse fromJson(String responseJson){
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        // Lenient mode lets the reader accept loosely formed JSON, such as unquoted names or
        // single-quoted strings, instead of failing on them.
        reader.setLenient(true);
        VisitDepartmentListResponse result = gson.fromJson(reader, VisitDepartmentListResponse.class);
        return result;
    }

    public List<DepartmentModel> getData() {
        return data;
    }

    public void setData(List<DepartmentModel> data) {
        this.data = data;
    }
}
