/*
 * Sends a multipart request through HttpURLConnection and wraps the reply as an Apache
 * HttpResponse, the form HurlStack returns to Volley. The request headers are merged with the
 * extra headers, and the method is forced to PUT or POST. The body is written as one text part per
 * string upload, then one file part per file, and ends with a closing boundary. The response body
 * falls back to the error stream, so error replies still carry their content.
 */
package com.fenvora.medical.bjzy.patient.util.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An HttpStack that sends a MultiPartRequest as multipart/form-data (its string uploads as text
 * parts, its file uploads as file parts) and every other request as HurlStack does.
 */
public class MultiPartStack extends HurlStack {
	/**
	 * Multipart syntax requires CRLF line breaks around boundaries and part headers.
	 */
	private static final String LINE_END = "\r\n";

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		if (!(request instanceof MultiPartRequest)) {
			return super.performRequest(request, additionalHeaders);
		}
		MultiPartRequest multiPart = (MultiPartRequest) request;

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.putAll(request.getHeaders());
		// The additional headers go in second, so on a key clash they replace the request's own
		// value.
		headers.putAll(additionalHeaders);

		// The boundary is built from the current time; nothing checks that it does not occur
		// inside the content.
		String boundary = "----VolleyMultiPart" + System.currentTimeMillis();
		HttpURLConnection connection = createConnection(new URL(request.getUrl()));
		connection.setConnectTimeout(request.getTimeoutMs());
		connection.setReadTimeout(request.getTimeoutMs());
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		// PUT stays PUT, and any other method, GET included, is sent as POST, since a body is
		// always written.
		connection.setRequestMethod(request.getMethod() == Request.Method.PUT ? "PUT" : "POST");
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.addRequestProperty(header.getKey(), header.getValue());
		}
		// This comes after the header loop and replaces any Content-Type added there, so the
		// boundary in the header always matches the body.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		// All text parts come before all file parts; within each group the order follows HashMap
		// iteration and is not fixed.
		for (Map.Entry<String, String> field : multiPart.getStringUploads().entrySet()) {
			write(out, "--" + boundary + LINE_END);
			write(out, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END);
			write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
			// A null value makes write call getBytes on null and throws NullPointerException.
			write(out, field.getValue());
			write(out, LINE_END);
		}
		for (Map.Entry<String, File> upload : multiPart.getFileUploads().entrySet()) {
			File file = upload.getValue();
			// The type is guessed from the file's extension, and octet-stream is the fallback when
			// the extension is unknown.
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			if (contentType == null) {
				contentType = "application/octet-stream";
			}
			write(out, "--" + boundary + LINE_END);
			write(out, "Content-Disposition: form-data; name=\"" + upload.getKey()
					+ "\"; filename=\"" + file.getName() + "\"" + LINE_END);
			write(out, "Content-Type: " + contentType + LINE_END + LINE_END);
			// The file is copied in 4 KB chunks instead of being loaded whole. The finally block
			// closes it even if a write fails, and a missing file throws FileNotFoundException out
			// of performRequest.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			write(out, LINE_END);
		}
		// The boundary followed by two dashes marks the end of the whole multipart body.
		write(out, "--" + boundary + "--" + LINE_END);
		out.flush();
		out.close();

		int responseCode = connection.getResponseCode();
		// HttpURLConnection gives -1 when no valid status line could be read, and this is turned
		// into an IOException for Volley.
		if (responseCode == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
				new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream body;
		try {
			// getInputStream throws for error statuses such as 404; the error stream is used then,
			// so the error body still reaches the response.
			body = connection.getInputStream();
		} catch (IOException e) {
			body = connection.getErrorStream();
		}
		entity.setContent(body);
		entity.setContentLength(connection.getContentLength());
		entity.setContentEncoding(connection.getContentEncoding());
		entity.setContentType(connection.getContentType());
		response.setEntity(entity);
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				// Only the first value of each header is kept. The null key is the status line,
				// which is already in the status, so it is skipped.
				response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
			}
		}
		return response;
	}

	private static void write(DataOutputStream out, String text) throws IOException {
		// All boundary and header text, like the field values, is encoded as UTF-8.
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
