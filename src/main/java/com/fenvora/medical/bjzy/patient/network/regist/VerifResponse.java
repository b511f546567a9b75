/*
 * Reply to the verification call, adding nothing to BaseResponse. fromJson reads the string
 * leniently through a JsonReader and lets Gson fill the inherited fields by name.
 */
package com.fenvora.medical.bjzy.patient.network.regist;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.io.StringReader;

public class VerifResponse extends BaseResponse {
    public static VerifResponse fromJson(String responseJson){
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        reader.setLenient(true);
        VerifResponse result = gson.fromJson(reader, VerifResponse.class);
        return result;
    }
}
