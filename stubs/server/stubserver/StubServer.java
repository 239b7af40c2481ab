/*
 * Stand-in for the mall's servers (mall data, update time, chat availability, social feed, images,
 * the theatre listing, and the chat API), which can't be had here. One server on the JDK's
 * com.sun.net.httpserver: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the self-signed
 * certificate of stubs/stub-keystore.p12. stubs/hosts maps the .example names to 127.0.0.1.
 *
 * It serves the files of the data folder it is given by path, whatever the host; the mall data
 * (/api/v2/mall/all.json) asks for Basic credentials, one user:password a line in the folder's
 * file "users". The chat API (/v1/...) keeps its conversations in memory; /staff/reply takes a
 * reply from the mall's side. The theatre listing (GET / with query=theater) is the folder's
 * movies/listing.json with each showtime's "day" offset replaced by the date that many days after
 * the query's showdate, both dates written M/d/yyyy without padding (e.g. 4/5/2026).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	public static final String KEYSTORE = "stubs/stub-keystore.p12";
	public static final String KEYSTORE_PASSWORD = "stubpass";

	private static StubServer running;

	private final Path dataDir;
	private HttpServer http;
	private HttpsServer https;

	/** Chat messages in order of arrival; a conversation is a channel. */
	private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	private final Map<String, Integer> conversations = new LinkedHashMap<String, Integer>();

	private StubServer(Path dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts the server on dataDir, first stopping one that serves another folder. */
	public static synchronized StubServer start(String dataDir) throws Exception {
		Path dir = Paths.get(dataDir).toAbsolutePath();
		if (running != null && running.dataDir.equals(dir))
			return running;
		stop();
		StubServer server = new StubServer(dir);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer s : new HttpServer[] {server.http, server.https}) {
			s.createContext("/", server::handle);
			s.start();
		}
		running = server;
		return server;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.https.stop(0);
			running = null;
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			if (path.startsWith("/v1/") || path.equals("/staff/reply")) {
				Map<String, String> form = parseForm(exchange.getRequestBody());
				String answer;
				synchronized (this) {
					answer = chat(path, form);
				}
				respond(exchange, answer == null ? 404 : 200, answer == null ? "not found" : answer);
				return;
			}
			if (path.equals("/")) {
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				if ("theater".equals(query.get("query"))) {
					String listing = listing(query.get("showdate"));
					respond(exchange, listing == null ? 400 : 200, listing == null ? "showdate must be M/d/yyyy" : listing);
					return;
				}
			}
			if (path.equals("/api/v2/mall/all.json") && !authorized(exchange)) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"mall\"");
				respond(exchange, 401, "unauthorized");
				return;
			}
			Path file = dataDir.resolve(path.substring(1)).normalize();
			if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
				respond(exchange, 404, "not found");
				return;
			}
			byte[] body = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}

	private boolean authorized(HttpExchange exchange) throws IOException {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
			return false;
		String pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
		return Files.readAllLines(dataDir.resolve("users")).contains(pair);
	}

	/**
	 * The theatre listing: movies/listing.json with every "day": n turned into "date": showdate plus
	 * n days, or null when showdate is not M/d/yyyy.
	 */
	private String listing(String showdate) throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy");
		format.setLenient(false);
		Calendar first = Calendar.getInstance();
		try {
			first.setTime(format.parse(String.valueOf(showdate)));
		} catch (ParseException e) {
			return null;
		}
		String template = new String(Files.readAllBytes(dataDir.resolve("movies/listing.json")), StandardCharsets.UTF_8);
		Matcher day = Pattern.compile("\"day\"\\s*:\\s*(\\d+)").matcher(template);
		StringBuffer listing = new StringBuffer();
		while (day.find()) {
			Calendar date = (Calendar) first.clone();
			date.add(Calendar.DAY_OF_MONTH, Integer.parseInt(day.group(1)));
			day.appendReplacement(listing, "\"date\":\"" + format.format(date.getTime()) + "\"");
		}
		day.appendTail(listing);
		return listing.toString();
	}

	/** The chat API: the answer's text, or null for an unknown call or id. */
	private String chat(String path, Map<String, String> form) {
		switch (path) {
		case "/v1/apiConnect":
			if (form.get("channel") == null)
				return "error: no channel";
			return "{\"status\":\"success\",\"conversation_id\":" + conversation(form.get("channel")) + "}";
		case "/v1/apiMessage":
		case "/staff/reply":
			if (!conversations.containsKey(form.get("channel")))
				return "error: no conversation on this channel, connect first";
			return json(addMessage(form));
		case "/v1/get_message_by_id":
			for (Map<String, Object> message : messages)
				if (String.valueOf(message.get("id")).equals(form.get("id")))
					return json(message);
			return null;
		case "/v1/get_message_history":
			List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> message : messages)
				if (String.valueOf(message.get("conversation_id")).equals(form.get("conversation_id")))
					history.add(message);
			int count = Integer.parseInt(form.getOrDefault("number_of_records", "20"));
			history = history.subList(Math.max(0, history.size() - count), history.size());
			StringBuilder array = new StringBuilder("[");
			for (Map<String, Object> message : history)
				array.append(array.length() > 1 ? "," : "").append(json(message));
			return array.append("]").toString();
		default:
			return null;
		}
	}

	private int conversation(String channel) {
		if (!conversations.containsKey(channel))
			conversations.put(channel, conversations.size() + 1);
		return conversations.get(channel);
	}

	private Map<String, Object> addMessage(Map<String, String> form) {
		String channel = form.get("channel");
		String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
		String inquiryType = form.getOrDefault("inquiry_type", channel.substring(channel.lastIndexOf('_') + 1));
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("id", messages.size() + 1);
		message.put("user_name", form.getOrDefault("user_name", ""));
		message.put("msg_body", form.getOrDefault("msg_body", ""));
		message.put("inquiry_type", inquiryType);
		message.put("created_at", now);
		message.put("updated_at", now);
		message.put("channel", channel);
		message.put("conversation_id", conversations.get(channel));
		message.put("status", "open");
		messages.add(message);
		return message;
	}

	private static String json(Map<String, Object> message) {
		StringBuilder object = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : message.entrySet()) {
			object.append(object.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":");
			Object value = entry.getValue();
			if (value instanceof Number)
				object.append(value);
			else
				object.append('"').append(value.toString().replace("\\", "\\\\").replace("\"", "\\\"")
						.replace("\n", "\\n")).append('"');
		}
		return object.append("}").toString();
	}

	private static Map<String, String> parseForm(InputStream body) throws IOException {
		return parseQuery(new String(body.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Name=value pairs of a form body or query string; null gives none. */
	private static Map<String, String> parseQuery(String text) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null)
			return form;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void respond(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
