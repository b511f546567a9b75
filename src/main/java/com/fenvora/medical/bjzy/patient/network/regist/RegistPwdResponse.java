/*
 * Parses a registration reply in two passes: lenient Gson first fills the BaseResponse fields,
 * then, only on success, the userid is read by hand from data.userid in a JSON tree.
 */
package com.fenvora.medical.bjzy.patient.network.regist;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.network.BaseResponse;

import java.io.StringReader;

public class RegistPwdResponse extends BaseResponse{
    private int userid;

    public static RegistPwdResponse fromJson(String responseJson) {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        reader.setLenient(true);
        RegistPwdResponse response = gson.fromJson(reader, RegistPwdResponse.class);
        // Success means the numeric status equals the ordinal of ResponseSuccess, so reordering
        // the ResponseStatus constants changes which status passes; on any other status userid
        // keeps its default of 0.
        if (response.getStatus() == (ResponseStatus.ResponseSuccess.ordinal())) {
            // The class declares no data field, so Gson cannot reach userid and it is pulled from
            // the tree here.
            JsonElement jsonElement = new JsonParser().parse(responseJson);
            JsonElement data = jsonElement.getAsJsonObject().get("data");
            JsonElement userid = data.getAsJsonObject().get("userid");
            response.userid = userid.getAsInt();
        }
        return response;

    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
