// Stands in for the hospital app's server, whose contract is the app's own UserConf paths, request
// DTOs and models: a small HTTPS server on the JDK's com.sun.net.httpserver that answers the app's
// POST /Api/<Module>/<action> calls with {"status","statusInfo","data"}, takes the multipart photo
// upload, and serves uploads and article pages by GET. State lives in memory (Hospital), seeded
// from seed.json on the class path. Its certificate is server.p12's (api.medical-app.example),
// which the JVM running the app trusts by a setting (javax.net.ssl.trustStore in pom.xml).
package hospital;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes every request through one handler: GET or HEAD returns a stored upload or an
 * /article/<n>.html page (404 otherwise), while a POST to an /Api/<action> that Hospital knows
 * becomes a Hospital.Reply wrapped as JSON with status 0 for success and 1 for failure. Other
 * POSTs get 404, other methods 405, and any RuntimeException 500. hold and refuse set volatile
 * fields that each request reads: only one action is held at a time, and its calls wait on the
 * latch after the body is read, while a refused action gets a failure reply without reaching
 * Hospital. User/uploadImage bodies are split by hand at the multipart boundary, and the userid
 * and photo parts go to Hospital.uploadImage. The Host header, or api.medical-app.example when it
 * is absent, is passed on to Hospital.
 */
public final class HospitalServer {

	private static final String JSON = "application/json; charset=utf-8";
	private static final Pattern ARTICLE_PAGE = Pattern.compile("/article/(\\d+)\\.html");

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final Hospital hospital;
	private final HttpServer server;
	private final ExecutorService executor;
	private volatile String heldAction;
	private volatile CountDownLatch held;
	private volatile String refusedAction;

	private HospitalServer(Hospital hospital, HttpServer server, ExecutorService executor) {
		this.hospital = hospital;
		this.server = server;
		this.executor = executor;
	}

	/** Seeds a fresh hospital from /seed.json and serves it on address:port. */
	public static HospitalServer start(InetAddress address, int port) throws IOException {
		Hospital hospital = new Hospital(readSeed());
		HttpsServer http = HttpsServer.create(new InetSocketAddress(address, port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(readCertificate()));
		ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "hospital-server");
			t.setDaemon(true);
			return t;
		});
		HospitalServer server = new HospitalServer(hospital, http, executor);
		http.createContext("/", server::handle);
		http.setExecutor(executor);
		http.start();
		return server;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Holds each call of that action (such as "Card/getCardListOfUser") until the latch returned is counted down. */
	public CountDownLatch hold(String action) {
		held = new CountDownLatch(1);
		heldAction = action;
		return held;
	}

	/** Answers each call of that action with a failure status and no data, as a server in trouble does. */
	public void refuse(String action) {
		refusedAction = action;
	}

	/** The last SMS code "sent" to the phone, or null when none was. */
	public String lastCode(String phone) {
		return hospital.lastCode(phone);
	}

	/** The last feedback stored (Message/setMsg) as JSON {userid, phone, content, time}, or null. */
	public String lastFeedback() {
		return hospital.lastFeedback();
	}

	/** Serves api.medical-app.example:443 (resolved through -Djdk.net.hosts.file) until killed. */
	public static void main(String[] args) throws Exception {
		InetAddress address = InetAddress.getByName("api.medical-app.example");
		start(address, 443);
		System.out.println("Hospital server on https://api.medical-app.example (" + address.getHostAddress() + ":443)");
		System.out.flush();
		Thread.currentThread().join();
	}

	private static InputStream resource(String name) throws IOException {
		InputStream in = HospitalServer.class.getResourceAsStream("/" + name);
		if (in == null) {
			throw new IOException(name + " is not on the class path");
		}
		return in;
	}

	private static JsonObject readSeed() throws IOException {
		try (InputStreamReader reader = new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	private static SSLContext readCertificate() throws IOException {
		try (InputStream in = resource("server.p12")) {
			char[] password = "hospital".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty()) {
				host = "api.medical-app.example";
			}
			String method = ex.getRequestMethod();
			if (method.equals("GET") || method.equals("HEAD")) {
				get(ex, path);
			} else if (method.equals("POST") && path.startsWith("/Api/") && hospital.knows(path.substring(5))) {
				String action = path.substring(5);
				byte[] body = ex.getRequestBody().readAllBytes();
				if (action.equals(heldAction)) {
					try {
						held.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				Hospital.Reply reply;
				if (action.equals(refusedAction)) {
					reply = new Hospital.Reply(false, "服务器繁忙", null);
				} else if (action.equals("User/uploadImage")) {
					reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body, host);
				} else {
					JsonObject request = parse(body);
					reply = request == null ? new Hospital.Reply(false, "请求格式错误", null)
							: hospital.call(action, request, host);
				}
				send(ex, 200, JSON, envelope(reply));
			} else if (method.equals("POST")) {
				send(ex, 404, JSON, envelope(new Hospital.Reply(false, "接口不存在", null)));
			} else {
				send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, JSON, envelope(new Hospital.Reply(false, "服务器内部错误", null)));
		} finally {
			ex.close();
		}
	}

	private void get(HttpExchange ex, String path) throws IOException {
		Hospital.Upload upload = hospital.upload(path);
		if (upload != null) {
			send(ex, 200, upload.contentType, upload.bytes);
			return;
		}
		Matcher m = ARTICLE_PAGE.matcher(path);
		String page = m.matches() ? hospital.articlePage(Integer.parseInt(m.group(1))) : null;
		if (page != null) {
			send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject parse(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) {
			return new JsonObject();
		}
		try {
			JsonElement e = JsonParser.parseString(text);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private byte[] envelope(Hospital.Reply reply) {
		JsonObject o = new JsonObject();
		o.addProperty("status", reply.ok ? 0 : 1);
		o.addProperty("statusInfo", reply.info);
		o.add("data", reply.data == null ? JsonNull.INSTANCE : reply.data);
		return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	// ---- multipart/form-data: text part "userid", file part "photo" ----

	private static final class Part {
		String name;
		String filename;
		String contentType;
		byte[] bytes;
	}

	private Hospital.Reply upload(String contentType, byte[] body, String host) {
		Map<String, Part> parts = contentType == null ? null : multipart(contentType, body);
		if (parts == null) {
			return new Hospital.Reply(false, "请求格式错误", null);
		}
		Part userid = parts.get("userid");
		Part photo = parts.get("photo");
		return hospital.uploadImage(userid == null ? null : new String(userid.bytes, StandardCharsets.UTF_8),
				photo == null ? null : photo.filename, photo == null ? null : photo.contentType,
				photo == null ? null : photo.bytes, host);
	}

	/** The parts by name, or null when the body is not multipart/form-data with a boundary. */
	private static Map<String, Part> multipart(String contentType, byte[] body) {
		if (!contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			return null;
		}
		String boundary = param(contentType, "boundary");
		if (boundary == null || boundary.isEmpty()) {
			return null;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Part> parts = new HashMap<>();
		int pos = indexOf(body, delimiter, 0);
		if (pos < 0) {
			return null;
		}
		pos += delimiter.length;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			pos = skipLine(body, pos);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headersEnd < 0) {
				return null;
			}
			Part part = new Part();
			String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
			for (String line : headers.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				String value = line.substring(colon + 1).trim();
				if (name.equals("content-disposition")) {
					part.name = param(value, "name");
					part.filename = param(value, "filename");
				} else if (name.equals("content-type")) {
					part.contentType = value;
				}
			}
			int start = headersEnd + 4;
			int end = indexOf(body, nextDelimiter, start);
			if (end < 0) {
				return null;
			}
			part.bytes = java.util.Arrays.copyOfRange(body, start, end);
			if (part.name != null) {
				parts.put(part.name, part);
			}
			pos = end + nextDelimiter.length;
		}
		return parts;
	}

	/** A header parameter such as boundary=..., name="..." or filename="...". */
	private static String param(String header, String key) {
		for (String piece : header.split(";")) {
			String p = piece.trim();
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = p.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLine(byte[] body, int pos) {
		while (pos < body.length && body[pos] != '\n') {
			pos++;
		}
		return pos + 1;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
