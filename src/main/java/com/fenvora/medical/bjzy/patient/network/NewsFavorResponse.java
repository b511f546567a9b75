/*
 * Reply to the news favor call. It adds no fields to BaseResponse, so Gson fills only the
 * inherited ones.
 */
package com.fenvora.medical.bjzy.patient.network;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class NewsFavorResponse extends BaseResponse {
    public static NewsFavorResponse fromJson(String responseJson){
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new StringReader(responseJson));
        // Lenient mode lets the reader accept JSON that strict mode rejects, such as unquoted
        // names.
        reader.setLenient(true);
        NewsFavorResponse result = gson.fromJson(reader, NewsFavorResponse.class);
        return result;
    }
}
