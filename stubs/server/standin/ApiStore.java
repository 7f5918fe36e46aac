// Stand-in for the app's back ends (test side): the in-memory store behind standin.StandInServer.
// It holds the accounts and the records per API, seeded from stubs/server/data.json, answers each
// API from its entry in that file (action, template, records) and keeps what the app sends.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data-driven part of the stand-in server. See stubs/server/README.md for the format of
 * data.json. Nothing here knows an API by name: every answer comes from the data file's entries
 * and the records kept in memory.
 */
public class ApiStore {

	/** One request as the server saw it. */
	public static class Call {
		public String method = "GET";
		public String path = "/";
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, String> headers = new HashMap<String, String>();
		public final List<UploadedFile> files = new ArrayList<UploadedFile>();
		/** The kind of name that routed the call: messagename, command, path or fallback. */
		public String kind;
		public String api;
	}

	/** A file part of a multipart upload. */
	public static class UploadedFile {
		public String field;
		public String name;
		public String contentType;
		public byte[] data;
		public String id;
	}

	/** The rendered answer. */
	public static class Answer {
		public int status = 200;
		public String contentType;
		public byte[] body;
	}

	private static final Pattern EXPR = Pattern.compile("\\$\\{([^}]*)\\}");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final java.util.Random RANDOM = new java.util.Random();

	private final JsonObject data;
	private final JsonObject apis;
	private final Map<String, List<JsonObject>> stores = new HashMap<String, List<JsonObject>>();
	private final Map<String, JsonObject> lastLogin = new HashMap<String, JsonObject>();
	private final Map<String, UploadedFile> files = new HashMap<String, UploadedFile>();
	private final Set<String> unanswered = new LinkedHashSet<String>();
	private long nextId = 1000;
	/** The seed's fields filled from "${date...}" tokens: {object, field, its text in the seed, the value filled}. */
	private final List<Object[]> datedFields = new ArrayList<Object[]>();
	/** The day they were filled on (yyyy-MM-dd). */
	private String datedOn = date("date:yyyy-MM-dd", 0);
	private String base = "";
	private String ws = "";
	private ChatRelay relay;

	public ApiStore(String json) {
		this.data = JsonParser.parseString(json).getAsJsonObject();
		this.apis = data.has("apis") ? data.getAsJsonObject("apis") : new JsonObject();
		// "files": {ID: {"name", "contentType", "base64"}}: files served at /files/ID/NAME as if uploaded
		if (data.has("files")) {
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet()) {
				JsonObject f = e.getValue().getAsJsonObject();
				UploadedFile u = new UploadedFile();
				u.id = e.getKey();
				u.name = str(f, "name", "file");
				u.contentType = str(f, "contentType", "application/octet-stream");
				u.data = java.util.Base64.getDecoder().decode(str(f, "base64", ""));
				files.put(u.id, u);
			}
		}
		for (Map.Entry<String, JsonElement> e : apis.entrySet()) {
			JsonObject api = e.getValue().getAsJsonObject();
			if (api.has("records")) {
				List<JsonObject> list = store(storeName(e.getKey(), api));
				for (JsonElement r : api.getAsJsonArray("records")) {
					list.add(dated(r.getAsJsonObject().deepCopy(), 0).getAsJsonObject());
				}
			}
		}
	}

	/** A seed record with its "${date...}" tokens as of DAYS days after today (records dated relative to today); its fields filled kept in datedFields. */
	private JsonElement dated(JsonElement e, int days) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				JsonElement filled = dated(f.getValue(), days);
				if (filled != f.getValue()) {
					datedFields.add(new Object[] { e, f.getKey(), f.getValue(), filled });
				}
				f.setValue(filled);
			}
		} else if (e.isJsonArray()) {
			for (int i = 0; i < e.getAsJsonArray().size(); i++) {
				e.getAsJsonArray().set(i, dated(e.getAsJsonArray().get(i), days));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("${date")) {
			Matcher m = EXPR.matcher(e.getAsString());
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1).startsWith("date") ? date(m.group(1), days) : m.group()));
			}
			m.appendTail(sb);
			return new JsonPrimitive(sb.toString());
		}
		return e;
	}

	/**
	 * The seed's dates follow the day: on another day than they were filled on (DAYS days after today), the fields
	 * still as filled (no call changed them since) are filled again as of that day.
	 */
	synchronized void redate(int days) {
		String day = date("date:yyyy-MM-dd", days);
		if (!day.equals(datedOn)) {
			datedOn = day;
			for (Object[] f : datedFields) {
				if (f[3].equals(((JsonObject) f[0]).get((String) f[1]))) {
					f[3] = dated((JsonElement) f[2], days);
					((JsonObject) f[0]).add((String) f[1], (JsonElement) f[3]);
				}
			}
		}
	}

	/** "date:FORMAT" today, "date-N:FORMAT" / "date+N:FORMAT" N days before / after today, in that form (DAYS days later). */
	private static String date(String name, int days) {
		int colon = name.indexOf(':');
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DATE, days + toInt(name.substring("date".length(), colon).replace("+", ""), 0));
		return new SimpleDateFormat(name.substring(colon + 1)).format(day.getTime());
	}

	void setUrls(String base, String ws) {
		this.base = base;
		this.ws = ws;
		// the seed records' "${base}" (a picture on this server, e.g. EvidenceUrl) filled as the answers' are
		for (List<JsonObject> list : stores.values()) {
			for (JsonObject r : list) {
				based(r);
			}
		}
	}

	/** E with its "${base}" tokens filled with the base URL. */
	private JsonElement based(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				f.setValue(based(f.getValue()));
			}
		} else if (e.isJsonArray()) {
			for (int i = 0; i < e.getAsJsonArray().size(); i++) {
				e.getAsJsonArray().set(i, based(e.getAsJsonArray().get(i)));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("${base}")) {
			return new JsonPrimitive(e.getAsString().replace("${base}", base));
		}
		return e;
	}

	void setRelay(ChatRelay relay) {
		this.relay = relay;
	}

	// ------------------------------------------------------------------ routing

	/**
	 * Finds the data file's entry for a call: by its messagename, then its command, then its URL
	 * path (the whole path, then shorter tails of it). Keys may carry a kind prefix
	 * ("messagename:X", "command:X", "path:X"); a plain key matches any kind.
	 */
	public synchronized String route(Call call) {
		String found = routeByParams(call, call.params);
		if (found != null) {
			return found;
		}
		// Values the app sent enciphered (its API name is then no plain name but cipher text):
		// tried through the decoders the data file names.
		String named = call.params.containsKey("messagename") ? call.params.get("messagename") : call.params.get("command");
		// or the whole query sent enciphered as one "param" (HC's encrypted GET)
		boolean whole = named == null && isCipherHex(call.params.get("param"));
		if (data.has("paramDecoders") && (whole || isCipherHex(named))) {
			Map<String, String> decoded = decodeAll(call.params, data.getAsJsonArray("paramDecoders"));
			if (decoded != null && whole) {
				String query = decoded.remove("param");
				StandInServer.parseForm(query.startsWith("?") ? query.substring(1) : query, decoded);
			}
			if (decoded != null) {
				found = routeByParams(call, decoded);
				if (found != null) {
					call.params.clear();
					call.params.putAll(decoded);
					return found;
				}
			}
		}
		// the root URL itself (H's old chat transit posts to the bare host) with no API named in its parameters
		boolean unnamed = named == null && !call.params.containsKey("method") && !call.params.containsKey("param");
		String root = lookup("path", "/");
		if (unnamed && (call.path == null || call.path.replace("/", "").isEmpty()) && root != null) {
			call.kind = "path";
			call.api = root;
			return root;
		}
		return null;
	}

	private String routeByParams(Call call, Map<String, String> params) {
		String[][] kinds = { { "messagename", "messagename" }, { "command", "command" } };
		for (String[] k : kinds) {
			String v = params.get(k[0]);
			if (v != null && v.length() > 0) {
				String key = lookup(k[1], v);
				if (key != null) {
					call.kind = k[1];
					call.api = key;
					return key;
				}
			}
		}
		String path = call.path == null ? "" : call.path;
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		String tail = path;
		while (tail.length() > 0) {
			String key = lookup("path", tail);
			if (key != null) {
				call.kind = "path";
				call.api = key;
				return key;
			}
			int slash = tail.indexOf('/');
			if (slash < 0) {
				break;
			}
			tail = tail.substring(slash + 1);
		}
		// "path:*SUFFIX": any other path that ends so (e.g. the apps' ".apk" downloads)
		for (String key : apis.keySet()) {
			if (key.startsWith("path:*") && path.length() > 0 && path.endsWith(key.substring("path:*".length()))) {
				call.kind = "path";
				call.api = key;
				return key;
			}
		}
		return null;
	}

	private String lookup(String kind, String name) {
		if (apis.has(kind + ":" + name)) {
			return kind + ":" + name;
		}
		if (apis.has(name)) {
			return name;
		}
		// case-insensitive match as a last resort (the apps are not consistent in case)
		for (String key : apis.keySet()) {
			String bare = key.contains(":") && !key.startsWith("http") ? key.substring(key.indexOf(':') + 1) : key;
			if (bare.equalsIgnoreCase(name) && (!key.contains(":") || key.startsWith(kind + ":"))) {
				return key;
			}
		}
		return null;
	}

	private Map<String, String> decodeAll(Map<String, String> params, JsonArray decoders) {
		for (JsonElement d : decoders) {
			Map<String, String> out = new LinkedHashMap<String, String>();
			boolean any = false;
			for (Map.Entry<String, String> e : params.entrySet()) {
				Ctx ctx = new Ctx(null, null);
				ctx.vars.put("value", e.getValue());
				String v = invoke(d.getAsJsonObject(), ctx);
				if (v != null) {
					any = true;
					out.put(e.getKey(), v);
				} else {
					out.put(e.getKey(), e.getValue());
				}
			}
			if (any) {
				return out;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ answering

	/** Answers a call from its data entry (or the fallback when none matched). */
	public synchronized Answer answer(Call call) {
		String key = route(call);
		unpackParams(call);
		if (key == null) {
			// a call that sends even its name inside the enciphered object (only "param" in plain)
			key = route(call);
		}
		JsonObject api;
		if (key == null) {
			api = fallbackFor(call);
			call.kind = call.kind == null ? "fallback" : call.kind;
			call.api = describe(call);
			unanswered.add(call.api);
			// kept too, under the name it came by (GET /standin/store/NAME shows what was sent)
			JsonObject sent = new JsonObject();
			for (Map.Entry<String, String> e : call.params.entrySet()) {
				sent.addProperty(e.getKey(), e.getValue());
			}
			store(fallbackName(call)).add(sent);
		} else {
			api = apis.getAsJsonObject(key);
		}
		return respond(key, api, call);
	}

	/**
	 * The data file's "paramUnpackers" ([{"param": NAME, "spec": SPEC}]): a parameter that the app
	 * sends as one enciphered object (e.g. the wallet's DES "param") is run through the spec
	 * (${value} = the sent text); the first that gives a JSON object or a query string adds its
	 * fields as parameters (those sent in plain stay).
	 */
	private void unpackParams(Call call) {
		if (!data.has("paramUnpackers")) {
			return;
		}
		for (JsonElement u : data.getAsJsonArray("paramUnpackers")) {
			JsonObject spec = u.getAsJsonObject();
			String sent = call.params.get(str(spec, "param", "param"));
			if (sent == null || sent.isEmpty()) {
				continue;
			}
			Ctx ctx = new Ctx(call, null);
			ctx.vars.put("value", sent);
			Object out = run(spec.get("spec"), ctx);
			String plain = out == null ? null : out.toString();
			// a wrong key deciphers now and then with valid padding, into bytes that are no UTF-8 text
			if (plain == null || plain.trim().isEmpty() || plain.indexOf('\uFFFD') >= 0) {
				continue;
			}
			Map<String, String> fields = new LinkedHashMap<String, String>();
			plain = plain.trim();
			if (plain.startsWith("{")) {
				try {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseString(plain).getAsJsonObject().entrySet()) {
						fields.put(e.getKey(), e.getValue().isJsonNull() ? "" : asText(e.getValue()));
					}
				} catch (RuntimeException e) {
					continue;
				}
			} else if (plain.contains("=")) {
				StandInServer.parseForm(plain, fields);
			} else {
				continue;
			}
			for (Map.Entry<String, String> e : fields.entrySet()) {
				if (!call.params.containsKey(e.getKey())) {
					call.params.put(e.getKey(), e.getValue());
				}
			}
			return;
		}
	}

	/**
	 * Answers a command frame the chat socket got with no "sendto" (a request to the chat server
	 * itself, e.g. getgrouplist): from the entry "socket:COMMAND", with the frame's fields
	 * (URL-decoded, as the chat services encode each) as the parameters; null when there is none.
	 */
	public synchronized String answerSocket(JsonObject frame) {
		String command = StandInServer.decode(str(frame, "command", ""));
		String key = "socket:" + command;
		if (command.isEmpty() || !apis.has(key)) {
			return null;
		}
		Call call = new Call();
		call.kind = "socket";
		call.api = key;
		for (Map.Entry<String, JsonElement> e : frame.entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				call.params.put(e.getKey(), StandInServer.decode(e.getValue().getAsString()));
			}
		}
		// an entry whose response only its variants give answers only the frames they match
		JsonObject api = variant(apis.getAsJsonObject(key), new Ctx(call, apis.getAsJsonObject(key)));
		if (!api.has("response")) {
			return null;
		}
		return new String(respond(key, api, call).body, java.nio.charset.StandardCharsets.UTF_8);
	}

	private Answer respond(String key, JsonObject api, Call call) {
		Ctx ctx = new Ctx(call, api);
		api = variant(api, ctx);
		ctx = new Ctx(call, api);
		String group = str(api, "accounts", null);
		if (group != null) {
			// read from the account itself, so a change to it (e.g. its profile) shows at once
			JsonObject last = lastLogin.get(group);
			ctx.account = last == null ? null : profileOf(last);
		}
		JsonElement out;
		String action = str(api, "action", api.has("records") || api.has("store") ? "list" : "static");
		if ("login".equals(action)) {
			out = login(api, ctx, group);
		} else if ("add".equals(action)) {
			out = add(key, api, ctx);
		} else if ("update".equals(action)) {
			out = update(key, api, ctx);
		} else if ("delete".equals(action)) {
			out = delete(key, api, ctx);
		} else if ("upload".equals(action)) {
			out = upload(key, api, ctx);
		} else if ("get".equals(action)) {
			List<JsonObject> list = select(key, api, ctx, false);
			ctx.record = list.isEmpty() ? null : list.get(0);
			// with "ok"/"fail": "ok" when the filter chose a record, else "fail"
			out = eval(api.get(api.has("ok") ? (list.isEmpty() ? "fail" : "ok") : "response"), ctx);
		} else if ("list".equals(action)) {
			select(key, api, ctx, true);
			out = eval(api.get("response"), ctx);
		} else {
			out = eval(api.get("response"), ctx);
		}
		// "relay": {"store": S, "filter": F, "to": T, "frame": A}: the chat frame A sent on through the relay to T of
		// each record F chooses (its ${record.x} that record's): a notice to each member of the groups a request names
		if (api.has("relay") && relay != null) {
			JsonObject r = api.getAsJsonObject("relay");
			Ctx each = new Ctx(call, r);
			for (JsonObject member : select(null, r, each, false)) {
				each.record = member;
				relay.deliver(evalString(str(r, "to", ""), each), eval(r.get("frame"), each).toString());
			}
		}
		if ("file".equals(str(api, "format", "json"))) {
			// "file": the id of a data.json file (or an upload) whose bytes are the answer
			return fileAnswer(file(evalString(str(api, "file", ""), ctx)));
		}
		return render(out, str(api, "format", "json"));
	}

	/**
	 * An entry's "variants": [{"when": {"${header.x}": "v", "${param.y}": "w"}, ...keys...}] - the
	 * first variant whose every "when" value equals the request's gives its keys over the entry's
	 * (e.g. one messagename that two programs parse in different formats).
	 */
	private JsonObject variant(JsonObject api, Ctx ctx) {
		if (!api.has("variants")) {
			return api;
		}
		for (JsonElement v : api.getAsJsonArray("variants")) {
			JsonObject var = v.getAsJsonObject();
			boolean all = true;
			if (var.has("when")) {
				for (Map.Entry<String, JsonElement> w : var.getAsJsonObject("when").entrySet()) {
					if (!w.getValue().getAsString().equals(evalString(w.getKey(), ctx))) {
						all = false;
						break;
					}
				}
			}
			// "whenFound": {"store": S, "filter": F}: the store holds a record that F chooses
			if (all && var.has("whenFound")) {
				JsonObject found = var.getAsJsonObject("whenFound");
				all = !select(null, found, new Ctx(ctx.call, found), false).isEmpty();
			}
			// "whenLess": [A, B]: the number A is less than the number B, both templates (e.g. the caller's points than a lead's cost)
			if (all && var.has("whenLess")) {
				JsonArray ab = var.getAsJsonArray("whenLess");
				try {
					all = new java.math.BigDecimal(asText(eval(ab.get(0), ctx)).trim()).compareTo(new java.math.BigDecimal(asText(eval(ab.get(1), ctx)).trim())) < 0;
				} catch (NumberFormatException e) {
					all = false;
				}
			}
			if (all) {
				JsonObject merged = api.deepCopy();
				merged.remove("variants");
				for (Map.Entry<String, JsonElement> e : var.entrySet()) {
					if (!"when".equals(e.getKey())) {
						merged.add(e.getKey(), e.getValue());
					}
				}
				return merged;
			}
		}
		return api;
	}

	private JsonObject fallbackFor(Call call) {
		JsonObject fb = data.has("fallback") ? data.getAsJsonObject("fallback") : new JsonObject();
		if (!call.files.isEmpty() && fb.has("upload")) {
			return fb.getAsJsonObject("upload");
		}
		String kind = call.params.containsKey("messagename") ? "messagename"
				: call.params.containsKey("command") ? "command" : "path";
		call.kind = kind;
		if ("path".equals(kind) && call.path != null) {
			// "path:*SUFFIX" entries answer unknown paths that end so (e.g. pelmetro's XML ".api")
			for (String k : fb.keySet()) {
				if (k.startsWith("path:*") && call.path.endsWith(k.substring("path:*".length()))) {
					return fb.getAsJsonObject(k);
				}
			}
		}
		if (fb.has(kind)) {
			return fb.getAsJsonObject(kind);
		}
		if (fb.has("default")) {
			return fb.getAsJsonObject("default");
		}
		JsonObject api = new JsonObject();
		JsonObject resp = new JsonObject();
		resp.addProperty("issuccess", "0");
		api.add("response", resp);
		return api;
	}

	private static String fallbackName(Call call) {
		String mn = call.params.get("messagename");
		String cmd = call.params.get("command");
		return mn != null ? mn : cmd != null ? cmd : call.path;
	}

	private static String describe(Call call) {
		String mn = call.params.get("messagename");
		String cmd = call.params.get("command");
		return (mn != null ? "messagename:" + mn : cmd != null ? "command:" + cmd : "path:" + call.path);
	}

	/** Names of the calls answered by the fallback so far (to find what data.json lacks). */
	public synchronized List<String> unanswered() {
		return new ArrayList<String>(unanswered);
	}

	private JsonElement login(JsonObject api, Ctx ctx, String group) {
		String user = evalString(str(api, "user", "${param.username}"), ctx);
		String sent = evalString(str(api, "password", "${param.password}"), ctx);
		ctx.vars.put("input.user", user);
		ctx.vars.put("input.password", sent);
		JsonObject account = findAccount(group, user, api, ctx);
		boolean ok = false;
		if (account != null) {
			ctx.account = profileOf(account);
			ok = passwordMatches(account, sent, api, ctx);
		}
		if (ok) {
			if (group != null) {
				lastLogin.put(group, account);
			}
			return eval(api.get("ok"), ctx);
		}
		return eval(api.get("fail"), ctx);
	}

	private JsonObject findAccount(String group, String user, JsonObject api, Ctx ctx) {
		List<JsonObject> accounts = accounts(group);
		List<String> names = new ArrayList<String>();
		names.add(user);
		if (api.has("decoders")) {
			for (JsonElement d : api.getAsJsonArray("decoders")) {
				Ctx c = new Ctx(ctx.call, api);
				c.vars.put("value", user);
				String v = invoke(d.getAsJsonObject(), c);
				if (v != null) {
					names.add(v);
				}
			}
		}
		for (String name : names) {
			if (name == null || name.length() == 0) {
				continue;
			}
			for (JsonObject a : accounts) {
				if (name.equals(str(a, "username", null))) {
					return a;
				}
				if (a.has("aliases")) {
					for (JsonElement alias : a.getAsJsonArray("aliases")) {
						if (name.equals(alias.getAsString())) {
							return a;
						}
					}
				}
			}
		}
		return null;
	}

	private boolean passwordMatches(JsonObject account, String sent, JsonObject api, Ctx ctx) {
		// "against" names the account's field the sent secret is checked with (e.g. a "code" for
		// logins by SMS code); default "password"
		String password = str(account, str(api, "against", "password"), "");
		if (password.isEmpty()) {
			return false;
		}
		if (sent == null) {
			return false;
		}
		if (sent.equals(password)) {
			return true;
		}
		ctx.vars.put("account.username", str(account, "username", ""));
		ctx.vars.put("account.password", password);
		// Forms the app's own code gives the stored password (e.g. its hash or cipher): the sent
		// value is accepted when it equals one of them.
		if (api.has("passwordForms")) {
			for (JsonElement f : api.getAsJsonArray("passwordForms")) {
				String form = invoke(f.getAsJsonObject(), ctx);
				if (form != null && form.equals(sent)) {
					return true;
				}
			}
		}
		// Or the sent value turned back by a decoder the app's code provides.
		if (api.has("decoders")) {
			for (JsonElement d : api.getAsJsonArray("decoders")) {
				ctx.vars.put("value", sent);
				String plain = invoke(d.getAsJsonObject(), ctx);
				if (password.equals(plain)) {
					return true;
				}
			}
		}
		return false;
	}

	private List<JsonObject> accounts(String group) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonElement acc = data.get("accounts");
		if (acc == null) {
			return out;
		}
		if (acc.isJsonArray()) {
			for (JsonElement a : acc.getAsJsonArray()) {
				out.add(a.getAsJsonObject());
			}
		} else if (group != null && acc.getAsJsonObject().has(group)) {
			for (JsonElement a : acc.getAsJsonObject().getAsJsonArray(group)) {
				out.add(a.getAsJsonObject());
			}
		}
		return out;
	}

	private static JsonObject profileOf(JsonObject account) {
		JsonObject p = account.has("profile") ? account.getAsJsonObject("profile").deepCopy() : new JsonObject();
		if (!p.has("username")) {
			p.addProperty("username", str(account, "username", ""));
		}
		return p;
	}

	private JsonElement add(String key, JsonObject api, Ctx ctx) {
		if (!api.has("each")) {
			addOne(key, api, ctx);
			return eval(api.get("response"), ctx);
		}
		// "each": {"value": V, "by": ","}: one record for each item of V (as ${item}), all of one
		// call sharing one ${id}; the answer's records are the added ones; "first": fields the
		// first item's record has in place of the template's (e.g. a group's creator as its host)
		JsonObject each = api.getAsJsonObject("each");
		ctx.vars.put("id", String.valueOf(nextId++));
		List<JsonObject> added = new ArrayList<JsonObject>();
		for (String item : evalString(str(each, "value", ""), ctx).split(Pattern.quote(str(each, "by", ",")))) {
			if (!item.trim().isEmpty()) {
				ctx.vars.put("item", item.trim());
				JsonObject one = api;
				if (added.isEmpty() && each.has("first") && api.has("record")) {
					one = api.deepCopy();
					for (Map.Entry<String, JsonElement> e : each.getAsJsonObject("first").entrySet()) {
						one.getAsJsonObject("record").add(e.getKey(), e.getValue());
					}
				}
				added.add(addOne(key, one, ctx));
			}
		}
		ctx.records = added;
		ctx.count = added.size();
		return eval(api.get("response"), ctx);
	}

	private JsonObject addOne(String key, JsonObject api, Ctx ctx) {
		JsonObject record;
		if (api.has("record")) {
			record = eval(api.get("record"), ctx).getAsJsonObject();
			if (api.has("keepParams") && api.get("keepParams").getAsBoolean()) {
				mergeParams(record, ctx, api);
			}
		} else {
			record = new JsonObject();
			mergeParams(record, ctx, api);
		}
		String idField = str(api, "idField", "id");
		if (!record.has(idField) || record.get(idField).isJsonNull() || record.get(idField).getAsString().isEmpty()) {
			record.addProperty(idField, String.valueOf(nextId++));
		}
		ctx.record = record;
		List<String> targets = new ArrayList<String>();
		Map<Integer, JsonObject> own = new HashMap<Integer, JsonObject>(); // by the target's place: one record per item, several of one store
		JsonElement into = api.get("into");
		if (into == null) {
			targets.add(storeName(key, api));
		} else if (into.isJsonArray()) {
			for (JsonElement t : into.getAsJsonArray()) {
				// {"store": S, "record": T}: store S gets T (${record.x} the record's) in place of the record
				targets.add(storeNameOf(t.isJsonObject() ? str(t.getAsJsonObject(), "store", "") : t.getAsString()));
				if (t.isJsonObject()) {
					own.put(targets.size() - 1, eval(t.getAsJsonObject().get("record"), ctx).getAsJsonObject());
				}
			}
		} else {
			targets.add(storeNameOf(into.getAsString()));
		}
		boolean atEnd = api.has("append") && api.get("append").getAsBoolean();
		for (int i = 0; i < targets.size(); i++) {
			String t = targets.get(i);
			JsonObject r = own.getOrDefault(i, record);
			if (t.startsWith("accounts:")) {
				// a new account of that group (a registration), which a login then finds
				JsonObject acc = data.getAsJsonObject("accounts");
				String group = t.substring("accounts:".length());
				if (!acc.has(group)) {
					acc.add(group, new JsonArray());
				}
				acc.getAsJsonArray(group).add(r.deepCopy());
				continue;
			}
			List<JsonObject> list = store(t);
			if (atEnd) {
				list.add(r.deepCopy());
			} else {
				list.add(0, r.deepCopy());
			}
			ctx.records = list;
			ctx.count = list.size();
		}
		return record;
	}

	private void mergeParams(JsonObject record, Ctx ctx, JsonObject api) {
		Set<String> ignore = new LinkedHashSet<String>();
		for (String s : new String[] { "messagename", "command", "wirelesscode", "sign" }) {
			ignore.add(s);
		}
		if (api.has("ignore")) {
			for (JsonElement e : api.getAsJsonArray("ignore")) {
				ignore.add(e.getAsString());
			}
		}
		for (Map.Entry<String, String> e : ctx.call.params.entrySet()) {
			if (!ignore.contains(e.getKey()) && !record.has(e.getKey())) {
				record.addProperty(e.getKey(), e.getValue());
			}
		}
	}

	private JsonElement update(String key, JsonObject api, Ctx ctx) {
		List<JsonObject> found = select(key, api, ctx, false);
		for (JsonObject r : found) {
			JsonObject changes;
			if (api.has("record")) {
				changes = eval(api.get("record"), ctx).getAsJsonObject();
			} else {
				changes = new JsonObject();
				mergeParams(changes, ctx, api);
			}
			for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
				// "a.b": field b of the record's object a (e.g. an account's "profile.realname")
				JsonObject into = r;
				String[] path = e.getKey().split("\\.");
				for (int i = 0; i < path.length - 1; i++) {
					if (!into.has(path[i]) || !into.get(path[i]).isJsonObject()) {
						into.add(path[i], new JsonObject());
					}
					into = into.getAsJsonObject(path[i]);
				}
				into.add(path[path.length - 1], e.getValue());
			}
		}
		ctx.record = found.isEmpty() ? null : found.get(0);
		ctx.count = found.size();
		if (api.has("ok")) {
			return eval(api.get(found.isEmpty() ? "fail" : "ok"), ctx);
		}
		return eval(api.get("response"), ctx);
	}

	private JsonElement delete(String key, JsonObject api, Ctx ctx) {
		List<JsonObject> found = select(key, api, ctx, false);
		String name = storeName(key, api);
		// "A,B": removed from each store that keeps it (a site that the list and its details both keep)
		for (String one : name.startsWith("accounts:") ? new String[] {name} : name.split(",")) {
			for (JsonObject r : found) {
				store(one.trim()).remove(r);
			}
		}
		ctx.count = found.size();
		ctx.records = store(name);
		if (api.has("ok")) {
			return eval(api.get(found.isEmpty() ? "fail" : "ok"), ctx);
		}
		return eval(api.get("response"), ctx);
	}

	private JsonElement upload(String key, JsonObject api, Ctx ctx) {
		JsonArray saved = new JsonArray();
		for (UploadedFile f : ctx.call.files) {
			f.id = String.valueOf(nextId++);
			files.put(f.id, f);
			JsonObject rec = fileRecord(f);
			saved.add(rec);
			if (ctx.file == null) {
				ctx.file = rec;
			}
			if (key != null) {
				store(storeName(key, api)).add(rec);
			}
		}
		if (ctx.file == null) {
			ctx.file = new JsonObject();
		}
		ctx.records = new ArrayList<JsonObject>();
		for (JsonElement e : saved) {
			ctx.records.add(e.getAsJsonObject());
		}
		ctx.count = saved.size();
		return eval(api.get("response"), ctx);
	}

	private JsonObject fileRecord(UploadedFile f) {
		JsonObject rec = new JsonObject();
		String name = f.name == null || f.name.isEmpty() ? "file" : f.name;
		rec.addProperty("id", f.id);
		rec.addProperty("name", name);
		rec.addProperty("size", String.valueOf(f.data.length));
		rec.addProperty("contentType", f.contentType == null ? "" : f.contentType);
		rec.addProperty("url", base + "/files/" + f.id + "/" + urlPart(name));
		return rec;
	}

	private static String urlPart(String name) {
		try {
			return java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return "file";
		}
	}

	/** A file kept from an upload, by its id (for GET /files/ID/NAME). */
	public synchronized UploadedFile file(String id) {
		return files.get(id);
	}

	/** A kept file's bytes as an answer (404 when there is none). */
	public static Answer fileAnswer(UploadedFile f) {
		Answer a = new Answer();
		a.status = f == null ? 404 : 200;
		a.contentType = f == null ? "text/plain"
				: f.contentType == null || f.contentType.isEmpty() ? "application/octet-stream" : f.contentType;
		a.body = f == null ? new byte[0] : f.data;
		return a;
	}

	/**
	 * The records of an API's store that pass its "filter" and "search"; with paging, ctx.records
	 * is the page and ctx.count the total.
	 */
	private List<JsonObject> select(String key, JsonObject api, Ctx ctx, boolean page) {
		List<JsonObject> all = store(storeName(key, api));
		List<JsonObject> out = new ArrayList<JsonObject>();
		// "filter": an object (every field must match) or an array of them (any one must match)
		List<JsonObject> filters = new ArrayList<JsonObject>();
		if (api.has("filter") && api.get("filter").isJsonArray()) {
			for (JsonElement f : api.getAsJsonArray("filter")) {
				filters.add(f.getAsJsonObject());
			}
		} else if (api.has("filter")) {
			filters.add(api.getAsJsonObject("filter"));
		}
		JsonObject search = api.has("search") ? api.getAsJsonObject("search") : null;
		String term = search == null ? "" : evalString(str(search, "value", ""), ctx);
		for (JsonObject r : all) {
			boolean keep = filters.isEmpty();
			for (JsonObject filter : filters) {
				if (matches(r, filter, ctx, api.has("strictFilter") && api.get("strictFilter").getAsBoolean())) {
					keep = true;
					break;
				}
			}
			if (keep && term != null && !term.isEmpty()) {
				boolean hit = false;
				for (JsonElement fld : search.getAsJsonArray("fields")) {
					JsonElement have = r.get(fld.getAsString());
					// "within": the record's field occurs in the value (e.g. a word list checked against a text)
					boolean within = search.has("within") && search.get("within").getAsBoolean();
					if (have != null && !have.isJsonNull() && (within ? term.contains(asText(have)) : asText(have).contains(term))) {
						hit = true;
						break;
					}
				}
				keep = hit;
			}
			if (keep) {
				out.add(r);
			}
		}
		ctx.count = out.size();
		ctx.records = out;
		if (page && api.has("page")) {
			JsonObject p = api.getAsJsonObject("page");
			int n = toInt(evalString(str(p, "page", "1"), ctx), 1);
			int size = toInt(evalString(str(p, "size", "20"), ctx), 20);
			int from = Math.max(0, (n - 1) * size);
			int to = Math.min(out.size(), from + Math.max(1, size));
			ctx.records = from >= out.size() ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(out.subList(from, to));
		}
		return out;
	}

	private boolean matches(JsonObject r, JsonObject filter, Ctx ctx, boolean strict) {
		for (Map.Entry<String, JsonElement> f : filter.entrySet()) {
			// "a.b": field b of the record's object a (an account's "profile.soufunid")
			JsonElement have = r;
			for (String part : f.getKey().split("\\.")) {
				have = have != null && have.isJsonObject() ? have.getAsJsonObject().get(part) : null;
			}
			if (f.getValue().isJsonObject() && f.getValue().getAsJsonObject().has("after")) {
				// {"after": "${param.time}"}: the field's text sorts after the value (times of one format)
				String after = evalString(str(f.getValue().getAsJsonObject(), "after", ""), ctx);
				if (after != null && !after.isEmpty() && (have == null || have.isJsonNull() || asText(have).compareTo(after) <= 0)) {
					return false;
				}
				continue;
			}
			if (f.getValue().isJsonObject() && (f.getValue().getAsJsonObject().has("from") || f.getValue().getAsJsonObject().has("to"))) {
				// {"from": "${param.begin}", "to": "${param.end}"}: the field's text sorts between the two, both
				// included (times of one format; an empty bound is skipped)
				String from = evalString(str(f.getValue().getAsJsonObject(), "from", ""), ctx);
				String to = evalString(str(f.getValue().getAsJsonObject(), "to", ""), ctx);
				String at = have == null || have.isJsonNull() ? null : asText(have);
				if ((!from.isEmpty() && (at == null || at.compareTo(from) < 0)) || (!to.isEmpty() && (at == null || at.compareTo(to) > 0))) {
					return false;
				}
				continue;
			}
			if (f.getValue().isJsonObject() && f.getValue().getAsJsonObject().has("notIn")) {
				// {"notIn": {"store": S, "filter": F, "field": f}}: the field is none of field f of the records F
				// chooses in S (e.g. the leads the caller has not taken)
				JsonObject q = f.getValue().getAsJsonObject().getAsJsonObject("notIn");
				Ctx c = new Ctx(ctx.call, q);
				c.account = ctx.account;
				for (JsonObject o : select(null, q, c, false)) {
					if (have != null && !have.isJsonNull() && asText(have).equals(field(o, str(q, "field", "")))) {
						return false;
					}
				}
				continue;
			}
			if (f.getValue().isJsonObject() && f.getValue().getAsJsonObject().has("in")) {
				// {"in": "${param.ids}", "sep": ","}: the field is one of the listed values
				JsonObject in = f.getValue().getAsJsonObject();
				String list = evalString(str(in, "in", ""), ctx);
				if (list == null || list.isEmpty()) {
					continue;
				}
				boolean any = false;
				if (list.trim().startsWith("[")) {
					// a JSON array the app sent as text (["9101","9102"]): its items
					StringBuilder items = new StringBuilder();
					for (JsonElement item : JsonParser.parseString(list).getAsJsonArray()) {
						items.append(asText(item)).append(str(in, "sep", ","));
					}
					list = items.toString();
				}
				for (String one : list.split(Pattern.quote(str(in, "sep", ",")))) {
					any |= have != null && !have.isJsonNull() && !one.trim().isEmpty() && one.trim().equals(asText(have));
				}
				if (!any) {
					return false;
				}
				continue;
			}
			// {"value": "${param.code}", "ignoreCase": true}: the field equals the value in any case of letters
			boolean anyCase = f.getValue().isJsonObject() && f.getValue().getAsJsonObject().has("ignoreCase")
					&& f.getValue().getAsJsonObject().get("ignoreCase").getAsBoolean();
			// a template value ({"$fieldOf": ...}): a field of another store's record (e.g. the role of the account a soufunid names)
			JsonElement value = anyCase ? eval(f.getValue().getAsJsonObject().get("value"), ctx)
					: f.getValue().isJsonObject() ? eval(f.getValue(), ctx) : null;
			String want = value == null ? evalString(f.getValue().getAsString(), ctx) : value.isJsonPrimitive() ? value.getAsString() : "";
			// an empty value is skipped, unless the entry is "strictFilter" (a code that must match)
			if ((want == null || want.isEmpty()) && !strict) {
				continue;
			}
			if (have != null && have.isJsonArray() && have.getAsJsonArray().contains(new JsonPrimitive(want))) {
				continue;
			}
			if (have == null || have.isJsonNull() || !(anyCase ? want.equalsIgnoreCase(asText(have)) : want.equals(asText(have)))) {
				return false;
			}
		}
		return true;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String storeName(String key, JsonObject api) {
		if (api != null && api.has("store")) {
			return api.get("store").getAsString();
		}
		return key == null ? "" : storeNameOf(key);
	}

	private static String storeNameOf(String key) {
		return key;
	}

	/** The records kept under a store name (an API name unless the entry names a "store"). */
	public synchronized List<JsonObject> store(String name) {
		redate(0);
		// "accounts:GROUP": the group's accounts themselves (an update changes e.g. a password)
		if (name.startsWith("accounts:")) {
			// several groups as "accounts:H,J"
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (String group : name.substring("accounts:".length()).split(",")) {
				all.addAll(accounts(group.trim()));
			}
			return all;
		}
		if (name.indexOf(',') > 0) {
			// "A,B": the records of both stores, read and updated in place (e.g. a group that two stores keep)
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (String one : name.split(",")) {
				all.addAll(store(one.trim()));
			}
			return all;
		}
		List<JsonObject> list = stores.get(name);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			stores.put(name, list);
		}
		return list;
	}

	/** The store an API reads, as JSON (for GET /standin/store/NAME). */
	public synchronized String dump(String api) {
		JsonObject entry = apis.has(api) ? apis.getAsJsonObject(api) : null;
		JsonArray arr = new JsonArray();
		for (JsonObject r : store(storeName(api, entry))) {
			arr.add(r);
		}
		return GSON.toJson(arr);
	}

	// ------------------------------------------------------------------ templates

	/** What a template may refer to. */
	class Ctx {
		final Call call;
		final JsonObject api;
		JsonObject account;
		JsonObject record;
		JsonObject file;
		List<JsonObject> records = new ArrayList<JsonObject>();
		int count;
		final Map<String, String> vars = new HashMap<String, String>();

		Ctx(Call call, JsonObject api) {
			this.call = call;
			this.api = api;
		}
	}

	private JsonElement eval(JsonElement t, Ctx ctx) {
		if (t == null || t.isJsonNull()) {
			return JsonNull.INSTANCE;
		}
		if (t.isJsonObject() && t.getAsJsonObject().size() == 1) {
			// {"$countOf" | "$recordsOf" | "$sumOf" | "$fieldOf" | "$ifFound" | "$shareBelow": {"store": S, "filter": F, "field": f}}:
			// from the records of another store that F chooses: their number, the records, the
			// sum of their field f, field f of the first, or whether there is one
			String op = t.getAsJsonObject().keySet().iterator().next();
			if (op.equals("$countOf") || op.equals("$recordsOf") || op.equals("$sumOf") || op.equals("$fieldOf") || op.equals("$ifFound")
					|| op.equals("$shareBelow")) {
				JsonObject q = t.getAsJsonObject().getAsJsonObject(op);
				Ctx c = new Ctx(ctx.call, q);
				c.account = ctx.account;
				c.record = ctx.record;
				c.vars.putAll(ctx.vars);
				List<JsonObject> found = select(null, q, c, false);
				String f = str(q, "field", "");
				if (op.equals("$ifFound")) {
					// {"$ifFound": {"store": S, "filter": F, "then": A, "else": B}}: A when F chooses a
					// record of S (e.g. the caller follows the order), else B
					return eval(q.get(found.isEmpty() ? "else" : "then"), ctx);
				}
				if (op.equals("$recordsOf")) {
					JsonArray arr = new JsonArray();
					for (JsonObject r : found) {
						arr.add(r.deepCopy());
					}
					return arr;
				}
				if (op.equals("$sumOf")) {
					java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
					for (JsonObject r : found) {
						try {
							sum = sum.add(new java.math.BigDecimal(field(r, f).trim()));
						} catch (NumberFormatException e) {
							// not a number: left out
						}
					}
					if (q.has("scale")) {
						// "scale": N: the sum with N decimals (money as the app shows it)
						return new JsonPrimitive(sum.setScale(q.get("scale").getAsInt(), java.math.RoundingMode.HALF_UP).toPlainString());
					}
					return new JsonPrimitive(sum.stripTrailingZeros().toPlainString());
				}
				if (op.equals("$fieldOf")) {
					return new JsonPrimitive(found.isEmpty() ? "" : field(found.get(0), f));
				}
				if (op.equals("$shareBelow")) {
					// {"$shareBelow": {"store": S, "filter": F, "of": T, "value": V}}: the share of F's records whose T
					// (its ${record.x} the record's) is a number below V, as "NN%" (a standing among the accounts' points)
					java.math.BigDecimal v = new java.math.BigDecimal(asText(eval(q.get("value"), ctx)).trim());
					int below = 0;
					for (JsonObject r : found) {
						c.record = r;
						below += new java.math.BigDecimal(asText(eval(q.get("of"), c)).trim()).compareTo(v) < 0 ? 1 : 0;
					}
					return new JsonPrimitive((found.isEmpty() ? 0 : below * 100 / found.size()) + "%");
				}
				return new JsonPrimitive(String.valueOf(found.size()));
			}
			if (op.equals("$each")) {
				// {"$each": {"value": V, "by": ",", "as": T}}: T once for each item of V (as ${item}), an
				// array (e.g. each asked group with its own members); "match": RE gives the item's groups as
				// ${item.N} (the parts of an item the app joined itself, e.g. "picid|url|")
				JsonObject each = t.getAsJsonObject().getAsJsonObject(op);
				JsonArray out = new JsonArray();
				Pattern match = Pattern.compile(str(each, "match", ".*"));
				for (String item : evalString(str(each, "value", ""), ctx).split(Pattern.quote(str(each, "by", ",")))) {
					if (!item.trim().isEmpty()) {
						ctx.vars.put("item", item.trim());
						Matcher parts = match.matcher(item.trim());
						for (int g = 1, n = parts.matches() ? parts.groupCount() : 0; g <= n; g++) {
							ctx.vars.put("item." + g, parts.group(g) == null ? "" : parts.group(g));
						}
						out.add(eval(each.get("as"), ctx));
					}
				}
				return out;
			}
			if (op.equals("$minus")) {
				// {"$minus": [A, B]}: the number A less the number B (e.g. what was delivered less what
				// was asked back); a value that is no number counts as 0
				JsonArray ab = t.getAsJsonObject().getAsJsonArray(op);
				java.math.BigDecimal[] n = new java.math.BigDecimal[2];
				for (int i = 0; i < 2; i++) {
					try {
						n[i] = new java.math.BigDecimal(asText(eval(ab.get(i), ctx)).trim());
					} catch (NumberFormatException e) {
						n[i] = java.math.BigDecimal.ZERO;
					}
				}
				return new JsonPrimitive(n[0].subtract(n[1]).stripTrailingZeros().toPlainString());
			}
			if (op.equals("$spec")) {
				// {"$spec": SPEC}: what the app's own code gives (e.g. a number it enciphers with its key)
				String v = invoke(t.getAsJsonObject().getAsJsonObject(op), ctx);
				return v == null ? JsonNull.INSTANCE : new JsonPrimitive(v);
			}
		}
		if (t.isJsonObject()) {
			JsonObject out = new JsonObject();
			for (Map.Entry<String, JsonElement> e : t.getAsJsonObject().entrySet()) {
				if ("$merge".equals(e.getKey())) {
					JsonElement m = eval(e.getValue(), ctx);
					// an array (e.g. $recordsOf): its first record, when there is one
					if (m.isJsonArray()) {
						m = m.getAsJsonArray().size() > 0 ? m.getAsJsonArray().get(0) : JsonNull.INSTANCE;
					}
					if (m.isJsonObject()) {
						for (Map.Entry<String, JsonElement> me : m.getAsJsonObject().entrySet()) {
							out.add(me.getKey(), me.getValue());
						}
					}
				} else {
					// a key's ${...} is filled too (EditCaseBuild's "picurls${param.stage}": the sent stage's own field)
					out.add(evalString(e.getKey(), ctx), eval(e.getValue(), ctx));
				}
			}
			return out;
		}
		if (t.isJsonArray()) {
			JsonArray out = new JsonArray();
			for (JsonElement e : t.getAsJsonArray()) {
				out.add(eval(e, ctx));
			}
			return out;
		}
		JsonPrimitive p = t.getAsJsonPrimitive();
		if (!p.isString()) {
			return p;
		}
		String s = p.getAsString();
		if ("$records".equals(s)) {
			JsonArray arr = new JsonArray();
			for (JsonObject r : ctx.records) {
				arr.add(r.deepCopy());
			}
			return arr;
		}
		if ("$count".equals(s)) {
			return new JsonPrimitive(ctx.count);
		}
		if ("$record".equals(s)) {
			return ctx.record == null ? JsonNull.INSTANCE : ctx.record.deepCopy();
		}
		if ("$account".equals(s)) {
			return ctx.account == null ? JsonNull.INSTANCE : ctx.account.deepCopy();
		}
		if ("$file".equals(s)) {
			return ctx.file == null ? JsonNull.INSTANCE : ctx.file.deepCopy();
		}
		if (s.startsWith("$json:")) {
			// the text after "$json:" (with its ${...}) read as JSON: an array or object the app sent as text
			String text = evalString(s.substring("$json:".length()), ctx);
			JsonElement parsed = parseJson(text);
			return parsed != null ? parsed : new JsonPrimitive(text);
		}
		if (s.startsWith("$joined:")) {
			// the text after "$joined:" once for each selected record (as ${record.x}), joined by the
			// entry's "joinWith" (e.g. a group's members as "IM name,online")
			StringBuilder sb = new StringBuilder();
			JsonObject was = ctx.record;
			for (int i = 0; i < ctx.records.size(); i++) {
				ctx.record = ctx.records.get(i);
				sb.append(i == 0 ? "" : str(ctx.api, "joinWith", ",")).append(evalString(s.substring("$joined:".length()), ctx));
			}
			ctx.record = was;
			return new JsonPrimitive(sb.toString());
		}
		if ("$params".equals(s)) {
			JsonObject o = new JsonObject();
			if (ctx.call != null) {
				for (Map.Entry<String, String> e : ctx.call.params.entrySet()) {
					o.addProperty(e.getKey(), e.getValue());
				}
			}
			return o;
		}
		return new JsonPrimitive(evalString(s, ctx));
	}

	private String evalString(String s, Ctx ctx) {
		if (s == null || s.indexOf("${") < 0) {
			return s;
		}
		Matcher m = EXPR.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(value(m.group(1).trim(), ctx)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private String value(String name, Ctx ctx) {
		if (ctx.vars.containsKey(name)) {
			return ctx.vars.get(name);
		}
		if (name.startsWith("urldecode:")) {
			// a value the app URL-encoded once more than its transport does
			return StandInServer.decode(value(name.substring("urldecode:".length()), ctx));
		}
		int dot = name.indexOf('.');
		String head = dot < 0 ? name : name.substring(0, dot);
		String rest = dot < 0 ? "" : name.substring(dot + 1);
		if ("param".equals(head)) {
			String v = ctx.call == null ? null : ctx.call.params.get(rest);
			// "param.P.f": field f of a parameter P sent as a JSON object's text
			int d = rest.indexOf('.');
			if (v == null && d > 0 && ctx.call != null) {
				JsonElement o = parseJson(ctx.call.params.get(rest.substring(0, d)));
				v = o != null && o.isJsonObject() ? field(o.getAsJsonObject(), rest.substring(d + 1)) : null;
				// "param.P.N": item N of a parameter P sent as a JSON array's text (e.g. [4])
				if (o != null && o.isJsonArray() && rest.substring(d + 1).matches("\\d+")
						&& Integer.parseInt(rest.substring(d + 1)) < o.getAsJsonArray().size()) {
					v = asText(o.getAsJsonArray().get(Integer.parseInt(rest.substring(d + 1))));
				}
			}
			return v == null ? "" : v;
		}
		if ("header".equals(head)) {
			String v = ctx.call == null ? null : ctx.call.headers.get(rest.toLowerCase());
			// URL-decoded, as the apps encode header values (IM names, cities)
			return v == null ? "" : StandInServer.decode(v);
		}
		if ("account".equals(head)) {
			return field(ctx.account, rest);
		}
		if ("record".equals(head)) {
			return field(ctx.record, rest);
		}
		if ("file".equals(head)) {
			return field(ctx.file, rest);
		}
		if ("records".equals(head)) {
			// the selected records' field, joined by the entry's "joinWith" (default ",")
			StringBuilder sb = new StringBuilder();
			String sep = ctx.api == null ? "," : str(ctx.api, "joinWith", ",");
			List<JsonObject> list = ctx.records == null ? new ArrayList<JsonObject>() : ctx.records;
			boolean first = true;
			for (JsonObject r : list) {
				// a record whose field is null is left out (a group's creator among the invitees it answers)
				if (r.has(rest) && r.get(rest).isJsonNull()) {
					continue;
				}
				sb.append(first ? "" : sep).append(field(r, rest));
				first = false;
			}
			return sb.toString();
		}
		if ("count".equals(name)) {
			return String.valueOf(ctx.count);
		}
		if ("base".equals(name)) {
			return base;
		}
		if ("ws".equals(name)) {
			return ws;
		}
		if ("now".equals(name)) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
		if (name.matches("date([+-]\\d+)?:.*")) {
			// today (or N days before/after it: date-N:) in the given form (e.g. date:MMdd)
			return date(name, 0);
		}
		if ("today".equals(name)) {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		if (name.startsWith("random:")) {
			// N random letters and digits (a code the stand-in makes up and keeps)
			StringBuilder sb = new StringBuilder();
			for (int i = toInt(name.substring("random:".length()), 4); i > 0; i--) {
				sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
			}
			return sb.toString();
		}
		if (name.startsWith("png:")) {
			// the value drawn as text into a PNG image, as Base64 (a code shown as a picture)
			return png(value(name.substring("png:".length()), ctx));
		}
		if ("millis".equals(name)) {
			return String.valueOf(System.currentTimeMillis());
		}
		if ("id".equals(name)) {
			// one new number per call: each ${id} of a call's templates is the same
			if (!ctx.vars.containsKey("id")) {
				ctx.vars.put("id", String.valueOf(nextId++));
			}
			return ctx.vars.get("id");
		}
		if ("api".equals(name)) {
			return ctx.call == null || ctx.call.api == null ? "" : ctx.call.api;
		}
		if ("path".equals(name)) {
			return ctx.call == null || ctx.call.path == null ? "" : ctx.call.path;
		}
		return "";
	}

	/** The text drawn black on white into a PNG, as Base64 ("" when it cannot be drawn). */
	static String png(String text) {
		try {
			java.awt.Font font = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 24);
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16 + 16 * text.length(), 36,
					java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = image.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(java.awt.Color.BLACK);
			g.setFont(font);
			g.drawString(text, 8, 27);
			g.dispose();
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", out);
			return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (Throwable e) {
			return "";
		}
	}

	private static JsonElement parseJson(String text) {
		try {
			return text == null || text.isEmpty() ? null : JsonParser.parseString(text);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String field(JsonObject o, String name) {
		int dot = name.indexOf('.');
		if (o != null && !o.has(name) && dot > 0) {
			// "a.b": field b of the object a (an account's "profile.rolename")
			JsonElement in = o.get(name.substring(0, dot));
			String rest = name.substring(dot + 1);
			int n = rest.indexOf('.');
			if (in != null && in.isJsonArray() && n > 0) {
				// "a.N.b": field b of item N of the array a (a type's first subtype)
				int at = toInt(rest.substring(0, n), -1);
				in = at >= 0 && at < in.getAsJsonArray().size() ? in.getAsJsonArray().get(at) : null;
				rest = rest.substring(n + 1);
			}
			return in != null && in.isJsonObject() ? field(in.getAsJsonObject(), rest) : "";
		}
		if (o == null || !o.has(name) || o.get(name).isJsonNull()) {
			return "";
		}
		return asText(o.get(name));
	}

	private static String asText(JsonElement e) {
		return e.isJsonPrimitive() ? e.getAsString() : GSON.toJson(e);
	}

	static String str(JsonObject o, String name, String def) {
		if (o == null || !o.has(name) || o.get(name).isJsonNull()) {
			return def;
		}
		return o.get(name).getAsString();
	}

	/**
	 * Runs a spec of the data file and gives its text, or null when it is absent or fails:
	 * {"class": C, "method": M, "args": [...]} calls the static method M of the app's own class C
	 * (its cipher, hash or key getter); an argument is a "${...}" text or another spec.
	 * {"des": KEY, "value": V} deciphers V (hex, as the apps send it) with DES/CBC/PKCS5 using
	 * KEY as key and vector (KEY a text or a spec, e.g. the app's own key getter), then
	 * URL-decodes it.
	 */
	private String invoke(JsonObject spec, Ctx ctx) {
		Object r = run(spec, ctx);
		return r == null ? null : r.toString();
	}

	private Object run(JsonElement spec, Ctx ctx) {
		if (spec == null || spec.isJsonNull()) {
			return null;
		}
		if (spec.isJsonPrimitive()) {
			return evalString(spec.getAsString(), ctx);
		}
		if (!spec.isJsonObject()) {
			return null;
		}
		JsonObject o = spec.getAsJsonObject();
		try {
			if (o.has("des")) {
				Object value = run(o.has("value") ? o.get("value") : new JsonPrimitive("${value}"), ctx);
				if (!isCipherHex(value == null ? null : value.toString())) {
					return null;
				}
				// the key is asked for only when there is something enciphered to read
				Object key = run(o.get("des"), ctx);
				return desDecrypt(value.toString(), key == null ? null : key.toString());
			}
			String cls = str(o, "class", null);
			String name = str(o, "method", null);
			List<Object> args = new ArrayList<Object>();
			if (o.has("args")) {
				for (JsonElement a : o.getAsJsonArray("args")) {
					args.add(run(a, ctx));
				}
			}
			Class<?> c;
			try {
				c = Class.forName(cls, true, ApiStore.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				c = Class.forName(cls, true, cl == null ? ApiStore.class.getClassLoader() : cl);
			}
			if (o.has("field")) {
				// {"class": C, "field": F}: the static field's value (e.g. the app's key constant)
				return c.getField(str(o, "field", "")).get(null);
			}
			for (Method m : c.getMethods()) {
				if (!m.getName().equals(name) || m.getParameterCount() != args.size()
						|| !Modifier.isStatic(m.getModifiers())) {
					continue;
				}
				boolean fits = true;
				Class<?>[] types = m.getParameterTypes();
				for (int i = 0; i < types.length && fits; i++) {
					Object a = args.get(i);
					fits = a == null ? !types[i].isPrimitive() : box(types[i]).isInstance(a);
				}
				if (fits) {
					return m.invoke(null, args.toArray());
				}
			}
			// numbers given as text for int parameters
			for (Method m : c.getMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.size() && Modifier.isStatic(m.getModifiers())) {
					Object[] conv = new Object[args.size()];
					Class<?>[] types = m.getParameterTypes();
					for (int i = 0; i < types.length; i++) {
						Object a = args.get(i);
						conv[i] = (types[i] == int.class || types[i] == Integer.class) && a != null ? Integer.valueOf(a.toString().trim()) : a;
					}
					return m.invoke(null, conv);
				}
			}
		} catch (Throwable e) {
			// absent class or a failing cipher: nothing from this spec
		}
		return null;
	}

	private static Class<?> box(Class<?> t) {
		if (!t.isPrimitive()) {
			return t;
		}
		if (t == int.class) {
			return Integer.class;
		}
		if (t == long.class) {
			return Long.class;
		}
		if (t == boolean.class) {
			return Boolean.class;
		}
		return Object.class;
	}

	/** Hex text of whole DES blocks (8 bytes), as the apps' DES ciphers send their values. */
	static boolean isCipherHex(String s) {
		return s != null && s.length() > 0 && s.length() % 16 == 0 && s.matches("[0-9A-Fa-f]+");
	}

	static String desDecrypt(String hex, String key) {
		if (!isCipherHex(hex) || key == null || key.length() < 8) {
			return null;
		}
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			byte[] k = key.getBytes("UTF-8");
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
					javax.crypto.SecretKeyFactory.getInstance("DES").generateSecret(new javax.crypto.spec.DESKeySpec(k)),
					new javax.crypto.spec.IvParameterSpec(k, 0, 8));
			String plain = new String(cipher.doFinal(data), "UTF-8");
			return java.net.URLDecoder.decode(plain, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ rendering

	private Answer render(JsonElement out, String format) {
		Answer a = new Answer();
		String text;
		if ("xml".equalsIgnoreCase(format)) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			if (out.isJsonObject() && out.getAsJsonObject().size() == 1) {
				xml(sb, out.getAsJsonObject());
			} else {
				sb.append("<root>");
				if (out.isJsonObject()) {
					xml(sb, out.getAsJsonObject());
				}
				sb.append("</root>");
			}
			text = sb.toString();
			a.contentType = "text/xml; charset=utf-8";
		} else if ("text".equalsIgnoreCase(format) || "html".equalsIgnoreCase(format)) {
			text = out.isJsonPrimitive() ? out.getAsString() : GSON.toJson(out);
			a.contentType = "text/" + ("html".equalsIgnoreCase(format) ? "html" : "plain") + "; charset=utf-8";
		} else {
			text = GSON.toJson(out);
			a.contentType = "application/json; charset=utf-8";
		}
		a.body = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		return a;
	}

	private static void xml(StringBuilder sb, JsonObject o) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			xmlElement(sb, e.getKey(), e.getValue());
		}
	}

	private static void xmlElement(StringBuilder sb, String tag, JsonElement v) {
		if (v == null || v.isJsonNull()) {
			sb.append('<').append(tag).append("/>");
		} else if (v.isJsonArray()) {
			for (JsonElement item : v.getAsJsonArray()) {
				xmlElement(sb, tag, item);
			}
		} else if (v.isJsonObject()) {
			sb.append('<').append(tag).append('>');
			xml(sb, v.getAsJsonObject());
			sb.append("</").append(tag).append('>');
		} else {
			sb.append('<').append(tag).append('>').append(escape(v.getAsString())).append("</").append(tag).append('>');
		}
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ chat

	/** Keeps a relayed chat message (so HTTP history APIs can list it from store "chat"). */
	public synchronized void keepChat(JsonObject message) {
		JsonObject chat = data.has("chat") ? data.getAsJsonObject("chat") : null;
		store(str(chat, "store", "chat")).add(message.deepCopy());
		// "contacts": the store of each user's recent contacts (newest first, one record a pair)
		String contacts = str(chat, "contacts", null);
		if (contacts != null && !str(message, "sendto", "").isEmpty()) {
			String from = str(message, "form", "");
			String to = str(message, "sendto", "");
			recentContact(contacts, from, to, to);
			recentContact(contacts, to, from, StandInServer.decode(str(message, "agentname", from)));
		}
	}

	private void recentContact(String contacts, String user, String contact, String nickname) {
		List<JsonObject> list = store(contacts);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (user.equals(str(list.get(i), "user", null)) && contact.equals(str(list.get(i), "imusername", null))) {
				list.remove(i);
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("user", user);
		r.addProperty("imusername", contact);
		r.addProperty("nickname", nickname);
		r.addProperty("timestamp", System.currentTimeMillis());
		list.add(0, r);
	}

	/** The members of a group (the "chat"."groupMembers" store's records {groupid, member}), for its messages. */
	public synchronized List<String> groupMembers(String groupId) {
		List<String> out = new ArrayList<String>();
		String name = str(data.has("chat") ? data.getAsJsonObject("chat") : null, "groupMembers", null);
		for (JsonObject r : name == null ? new ArrayList<JsonObject>() : store(name)) {
			if (groupId.equals(str(r, "groupid", null)) && !out.contains(str(r, "member", ""))) {
				out.add(str(r, "member", ""));
			}
		}
		return out;
	}

	/** The names in the data file that the chat relay reads a user from on connect. */
	public synchronized List<String> chatUserFields() {
		List<String> out = new ArrayList<String>();
		if (data.has("chat") && data.getAsJsonObject("chat").has("userFields")) {
			for (JsonElement e : data.getAsJsonObject("chat").getAsJsonArray("userFields")) {
				out.add(e.getAsString());
			}
		} else {
			out.add("username");
			out.add("imusername");
			out.add("user");
		}
		return out;
	}
}
