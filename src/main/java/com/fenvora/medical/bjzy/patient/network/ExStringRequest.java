/*
 * Volley request that carries a JSON string given by the caller as its body and hands the reply to
 * the listener as a String.
 */
package com.fenvora.medical.bjzy.patient.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * A StringRequest whose body is a JSON string sent as UTF-8 and whose reply is read as UTF-8,
 * whatever charset the reply's headers name.
 */
public class ExStringRequest extends StringRequest {
    private final String requestBody;

    public ExStringRequest(int method, String url, String requestBody,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.requestBody = requestBody;
    }

    @Override
    public String getBodyContentType() {
        // Volley sends this as the Content-Type header, which matches the UTF-8 bytes that getBody
        // produces.
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return requestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed = new String(response.data, StandardCharsets.UTF_8);
        // The cache entry is built from the response headers, so Volley's usual caching rules
        // still apply to the reply.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
