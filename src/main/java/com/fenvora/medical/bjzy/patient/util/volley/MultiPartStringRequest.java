/*
 * Gives a StringRequest two maps, text fields and files keyed by part name, for MultiPartStack to
 * write as the parts of the body. The response is still parsed as a string by StringRequest. The
 * getters return the live maps, so entries added through them are sent as well.
 */
package com.fenvora.medical.bjzy.patient.util.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A StringRequest that MultiPartStack sends as multipart/form-data: its text fields and files
 * become the parts of the body.
 */
public class MultiPartStringRequest extends StringRequest implements MultiPartRequest {
	/**
	 * These are HashMaps, so a second upload under the same name replaces the first, and there is
	 * one part per name.
	 */
	private final Map<String, String> mStringUploads = new HashMap<String, String>();
	private final Map<String, File> mFileUploads = new HashMap<String, File>();

	public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	public Map<String, String> getStringUploads() {
		return mStringUploads;
	}

	@Override
	public void addStringUpload(String param, String content) {
		// A null content is accepted here but makes MultiPartStack throw when it writes the part.
		mStringUploads.put(param, content);
	}

	@Override
	public Map<String, File> getFileUploads() {
		return mFileUploads;
	}

	@Override
	public void addFileUpload(String param, File file) {
		mFileUploads.put(param, file);
	}
}
