// Stand-in for the app's back ends (test side): one small HTTP server on loopback for every host
// the apps call (homeservice.jsp and the interface hosts by 'messagename', pelmetro's URL paths,
// the chat HTTP 'command' hosts, the upload hosts), plus the chat WebSocket relay on the next
// port. Its answers come from stubs/server/data.json through ApiStore.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

/**
 * Start with {@link #start()}: it starts the server once, on the host and port of the system
 * property solvivo.server (default http://127.0.0.1:18765), and returns that base URL. The chat
 * WebSocket listens on the port after it (ws://host:port+1/). When another process already serves
 * the port as this server, start() uses that one.
 */
public class StandInServer {

	public static final String DEFAULT_BASE = "http://127.0.0.1:18765";

	private static String base;
	private static HttpServer http;
	private static ChatRelay chat;
	private static ApiStore store;

	/** Starts the server (once) and returns its base URL. */
	public static synchronized String start() {
		if (base != null) {
			return base;
		}
		final String url = System.getProperty("solvivo.server", DEFAULT_BASE);
		final URI uri = URI.create(url);
		final String host = uri.getHost() == null ? "127.0.0.1" : uri.getHost();
		final int port = uri.getPort() < 0 ? 80 : uri.getPort();
		String trimmed = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		final ApiStore s = new ApiStore(readData());
		s.setUrls(trimmed, "ws://" + host + ":" + (port + 1) + "/");
		final Throwable[] failure = new Throwable[1];
		// Started from a daemon thread, so the server's own threads are daemons too and a test
		// JVM ends when its tests end.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					HttpServer h = serve(new InetSocketAddress(host, port), s);
					ChatRelay c = new ChatRelay(new InetSocketAddress(host, port + 1), s);
					c.setReuseAddr(true);
					c.start();
					c.awaitStart();
					s.setRelay(c);
					http = h;
					chat = c;
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		}, "standin-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			if (isBindFailure(failure[0]) && alreadyServed(trimmed)) {
				base = trimmed;
				return base;
			}
			throw new IllegalStateException("stand-in server could not start on " + url, failure[0]);
		}
		store = s;
		base = trimmed;
		System.getProperties().put(SWITCH, (Consumer<Boolean>) up -> {
			synchronized (StandInServer.class) {
				if (!up) {
					http.stop(0);
					return;
				}
				IOException[] failed = new IOException[1];
				Thread t = new Thread(() -> {
					try {
						http = serve(new InetSocketAddress(host, port), s);
					} catch (IOException e) {
						failed[0] = e;
					}
				}, "standin-start");
				t.setDaemon(true); // as start's: the server's threads are daemons
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				if (failed[0] != null) {
					throw new IllegalStateException("stand-in server could not start again on " + url, failed[0]);
				}
			}
		});
		return base;
	}

	/** The HTTP server's switch, kept in the JVM's properties: each Robolectric sandbox loads this class anew. */
	private static final String SWITCH = "standin.http.switch";

	/**
	 * Stops the HTTP server, as a server that is down: a call finds no one on the port. The chat relay and
	 * the stores stay; {@link #restartHttp()} serves the same port again.
	 */
	public static void stopHttp() {
		serving(false);
	}

	/** Serves HTTP again on the same port, with the stores as they were. */
	public static void restartHttp() {
		serving(true);
	}

	@SuppressWarnings("unchecked")
	private static void serving(boolean up) {
		start();
		((Consumer<Boolean>) System.getProperties().get(SWITCH)).accept(up);
	}

	private static HttpServer serve(InetSocketAddress at, ApiStore s) throws IOException {
		HttpServer h = HttpServer.create(at, 64);
		h.createContext("/", new Handler(s));
		h.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}
		}));
		h.start();
		return h;
	}

	/** The store of the server started in this JVM (null when another process serves it). */
	public static synchronized ApiStore store() {
		return store;
	}

	/** The WebSocket URL of the chat relay. */
	public static String chatUrl() {
		URI uri = URI.create(start());
		return "ws://" + uri.getHost() + ":" + (uri.getPort() + 1) + "/";
	}

	/** Runs the server in the foreground (for the start commands). */
	public static void main(String[] args) throws Exception {
		String b = start();
		System.out.println("stand-in server on " + b + " (chat " + chatUrl() + ")");
		Thread.currentThread().join();
	}

	private static boolean isBindFailure(Throwable t) {
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c instanceof BindException) {
				return true;
			}
		}
		return false;
	}

	private static boolean alreadyServed(String b) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(b + "/standin/ping").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			return c.getResponseCode() == 200 && "standin".equals(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8).trim());
		} catch (IOException e) {
			return false;
		}
	}

	/** data.json: the file named by solvivo.server.data, else stubs/server/data.json above the working dir. */
	static String readData() {
		String named = System.getProperty("solvivo.server.data");
		File f = named != null ? new File(named) : null;
		if (f == null || !f.isFile()) {
			for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
				File c = new File(d, "stubs/server/data.json");
				if (c.isFile()) {
					f = c;
					break;
				}
			}
		}
		if (f == null || !f.isFile()) {
			throw new IllegalStateException("stubs/server/data.json not found from " + System.getProperty("user.dir"));
		}
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ HTTP

	static class Handler implements HttpHandler {
		private final ApiStore store;

		Handler(ApiStore store) {
			this.store = store;
		}

		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getRawPath();
				if ("/standin/ping".equals(path)) {
					send(ex, 200, "text/plain; charset=utf-8", "standin".getBytes(StandardCharsets.UTF_8));
					return;
				}
				if ("/standin/unanswered".equals(path)) {
					StringBuilder sb = new StringBuilder();
					for (String s : store.unanswered()) {
						sb.append(s).append('\n');
					}
					send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
				if ("/standin/yesterday".equals(path)) {
					// the seed dated the day before, as a run started before midnight finds the stand-in after it
					store.redate(-1);
					send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
					return;
				}
				if (path.startsWith("/standin/store/")) {
					String name = URLDecoder.decode(path.substring("/standin/store/".length()), "UTF-8");
					send(ex, 200, "application/json; charset=utf-8", store.dump(name).getBytes(StandardCharsets.UTF_8));
					return;
				}
				if (path.startsWith("/files/")) {
					String[] parts = path.substring("/files/".length()).split("/");
					ApiStore.Answer a = ApiStore.fileAnswer(store.file(parts[0]));
					send(ex, a.status, a.contentType, a.body);
					return;
				}
				ApiStore.Call call = parse(ex);
				ApiStore.Answer a = store.answer(call);
				send(ex, a.status, a.contentType, a.body);
			} catch (Throwable t) {
				t.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			}
		}

		private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	/** The call's parameters: from the query, then a form, JSON or multipart body. */
	static ApiStore.Call parse(HttpExchange ex) throws IOException {
		ApiStore.Call call = new ApiStore.Call();
		call.method = ex.getRequestMethod();
		call.path = ex.getRequestURI().getRawPath();
		try {
			call.path = URLDecoder.decode(call.path, "UTF-8");
		} catch (IllegalArgumentException e) {
			// keep the raw path
		}
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			if (h.getKey() != null && !h.getValue().isEmpty()) {
				call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
			}
		}
		parseForm(ex.getRequestURI().getRawQuery(), call.params);
		byte[] body = readAll(ex.getRequestBody());
		String enc = call.headers.get("content-encoding");
		if (enc != null && enc.contains("gzip") && body.length > 0) {
			body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
		}
		String type = call.headers.get("content-type");
		type = type == null ? "" : type;
		if (body.length > 0) {
			if (type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type, call);
			} else {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				if (text.startsWith("{")) {
					try {
						JsonObject o = JsonParser.parseString(text).getAsJsonObject();
						for (Map.Entry<String, JsonElement> e : o.entrySet()) {
							JsonElement v = e.getValue();
							call.params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
						}
					} catch (RuntimeException e) {
						call.params.put("body", text);
					}
				} else if (text.contains("=")) {
					parseForm(text, call.params);
				} else {
					call.params.put("body", text);
				}
			}
		}
		return call;
	}

	static void parseForm(String query, Map<String, String> out) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	static void parseMultipart(byte[] body, String type, ApiStore.Call call) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				boundary = part.substring("boundary=".length());
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			// skip CRLF after the boundary
			while (start < body.length && (body[start] == '\r' || body[start] == '\n')) {
				start++;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				next = body.length;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next;
			if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
				dataEnd -= 2;
			}
			if (dataEnd < dataStart) {
				dataEnd = dataStart;
			}
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			String ctype = null;
			for (String line : head.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("content-type")) {
					ctype = line.substring(colon + 1).trim();
				}
			}
			byte[] data = new byte[dataEnd - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			if (filename != null) {
				ApiStore.UploadedFile f = new ApiStore.UploadedFile();
				f.field = name;
				f.name = filename;
				f.contentType = ctype;
				f.data = data;
				call.files.add(f);
			} else if (name != null) {
				call.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next < body.length ? next : -1;
		}
	}

	private static String headerParam(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(" " + head);
		if (m.find()) {
			return m.group(1);
		}
		m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=([^;\\r\\n]*)").matcher(" " + head);
		return m.find() ? m.group(1).trim() : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
