/*
 * Turns a login reply into a LoginResponse in two passes over the same content. Gson first fills
 * the status fields. On success the content is parsed again so its "data" object becomes the
 * UserModel. Unlike the base parser this never returns null: an empty reply or a missing status
 * becomes a failure. Malformed JSON still throws from Gson to the caller.
 */
package com.fenvora.medical.bjzy.patient.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.fenvora.medical.bjzy.patient.model.UserModel;

import java.io.StringReader;

public class LoginResponse extends BaseResponse {

    private UserModel user;

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public static LoginResponse fromJson(String content) {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new StringReader(content));
        reader.setLenient(true);
        LoginResponse loginresponse = gson.fromJson(reader, LoginResponse.class);
        // An empty reply, or one without a status, is a failed login.
        if (loginresponse == null) {
            loginresponse = new LoginResponse();
        }
        if (loginresponse.getStatus() == null) {
            loginresponse.setStatus(BaseResponse.ResponseStatus.ResponseFailed.ordinal());
        }
        // Status is unboxed and compared with 0. For example, a reply with status 0 and a data
        // object gets a filled user, while status 1 leaves user null.
        if (loginresponse.getStatus() == BaseResponse.ResponseStatus.ResponseSuccess.ordinal()) {
            // A second parse is needed because the first Gson pass ignores "data", since this
            // class has no field of that name.
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(content);
            JsonElement dataSet = element.getAsJsonObject().get("data");
            UserModel user = gson.fromJson(dataSet, UserModel.class);
            loginresponse.setUser(user);
        }
        return loginresponse;
    }

}
