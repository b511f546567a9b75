/*
 * Contract for a multipart request: text fields and files are added by parameter name and read
 * back as maps.
 */
package com.fenvora.medical.bjzy.patient.util.volley;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
	Map<String, String> getStringUploads();
	void addStringUpload(String param, String content);
	Map<String, File> getFileUploads();
	void addFileUpload(String param, File file);
}
