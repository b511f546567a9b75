/*
 * Parses a department reply whose data object holds two lists of DepartmentModel entries,
 * commonDepart and notCommonDepart. fromJson reads the text with Gson directly through a lenient
 * reader, and callers reach both lists through getData and the nested HotDepartment.
 */
package com.fenvora.medical.bjzy.patient.network.visit;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.DepartmentModel;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.io.StringReader;
import java.util.List;

public class VisitHotDepartmentResponse extends BaseResponse {
    private HotDepartment data;

    public static VisitHotDepartmentResponse fromJson(String responseJson){
        Gson gson = new Gson();
        // Lenient reading lets slightly malformed JSON, such as unquoted names, parse instead of
        // throwing.
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        reader.setLenient(true);
        VisitHotDepartmentResponse result = gson.fromJson(reader, VisitHotDepartmentResponse.class);
        return result;
    }

    public HotDepartment getData() {
        return data;
    }

    public void setData(HotDepartment data) {
        this.data = data;
    }

    /**
     * Gson fills this object from the data key, and its two lists from the keys matching the field
     * names.
     */
    public class HotDepartment{
        private List<DepartmentModel> commonDepart;
        private List<DepartmentModel> notCommonDepart;

        public List<DepartmentModel> getCommonDepart() {
            return commonDepart;
        }

        public void setCommonDepart(List<DepartmentModel> commonDepart) {
            this.commonDepart = commonDepart;
        }

        public List<DepartmentModel> getNotCommonDepart() {
            return notCommonDepart;
        }

        public void setNotCommonDepart(List<DepartmentModel> notCommonDepart) {
            this.notCommonDepart = notCommonDepart;
        }
    }
}
