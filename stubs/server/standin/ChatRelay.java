// Stand-in for the chat back end's WebSocket (test side): a small relay on loopback that delivers
// each chat message to the user it is addressed to ("sendto"), acknowledges it to the sender with
// "messagekey=KEY", and holds messages for users not connected until they connect.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A user is known by the "username" handshake header (URL-encoded, as the chat services send it)
 * or by a username/imusername query parameter of the socket URL (the fields are listed under
 * "chat"."userFields" in data.json). A text frame holding a JSON object with "sendto" goes to
 * that user as sent ("form" is the sender, both URL-decoded) with a "messageid" added when missing;
 * a group's message ("group_" command, the group's id in "houseid", no "sendto") goes to each other
 * member of the group's records ("chat"."groupMembers"), with "sendto" that member. "t" (heartbeat) and "messageid=ID" (receipt)
 * frames need no answer. A frame with no "sendto" is a command to the server: answered to the sender
 * from the data file's "socket:COMMAND" entry when there is one; a frame with "sendto" that such an
 * entry answers is not relayed. A new connection of a user already connected (a login on another
 * device: another "imeinew" handshake header, the device id the chat services send; without one, a
 * second connection to the same socket URL, as each chat service connects where the transit sends it)
 * sends the older connections "break" and takes their place; connections of one device (the two chat
 * services of one app, which log in as the same user and send one device id or none) are all kept and
 * all get the user's messages. A message without "messagetime" takes the server's time, delivered and kept.
 */
public class ChatRelay extends WebSocketServer {

	private final ApiStore store;
	private final Map<String, List<WebSocket>> online = new HashMap<String, List<WebSocket>>();
	private final Map<WebSocket, String> users = new HashMap<WebSocket, String>();
	private final Map<WebSocket, String> devices = new HashMap<WebSocket, String>();
	private final Map<String, List<String>> pending = new HashMap<String, List<String>>();
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Exception startError;
	private long nextId = 1;

	public ChatRelay(InetSocketAddress address, ApiStore store) {
		super(address);
		this.store = store;
		setConnectionLostTimeout(0);
	}

	void awaitStart() throws Exception {
		if (!started.await(10, TimeUnit.SECONDS) && startError == null) {
			throw new IllegalStateException("chat relay did not start");
		}
		if (startError != null) {
			throw startError;
		}
	}

	@Override
	public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
			ClientHandshake request) throws InvalidDataException {
		ServerHandshakeBuilder b = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
		// The chat services send their key as the protocol; it is echoed so a client that checks
		// the answer accepts it.
		String protocol = request.getFieldValue("Sec-WebSocket-Protocol");
		if (protocol != null && !protocol.isEmpty() && !b.hasFieldValue("Sec-WebSocket-Protocol")) {
			b.put("Sec-WebSocket-Protocol", protocol);
		}
		return b;
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String user = null;
		for (String field : store.chatUserFields()) {
			String v = handshake.getFieldValue(field);
			if (v == null || v.isEmpty()) {
				v = queryParam(handshake.getResourceDescriptor(), field);
			}
			if (v != null && !v.isEmpty()) {
				user = decode(v);
				break;
			}
		}
		if (user == null) {
			return;
		}
		String device = handshake.getFieldValue("imeinew");
		List<String> waiting;
		List<WebSocket> older;
		synchronized (this) {
			users.put(conn, user);
			devices.put(conn, device);
			List<WebSocket> list = online.get(user);
			if (list == null) {
				list = new ArrayList<WebSocket>();
				online.put(user, list);
			}
			// the user logged in elsewhere: as a chat server does, the older connections of another
			// device are told "break" (the account is used on another device) and get no more messages;
			// without a device id, another device is a second connection of the same chat service (the
			// same socket URL: H's own chat and J's each ask the transit for theirs)
			older = new ArrayList<WebSocket>();
			for (WebSocket o : list) {
				if (device.isEmpty() ? conn.getResourceDescriptor().equals(o.getResourceDescriptor()) : !device.equals(devices.get(o))) {
					older.add(o);
				}
			}
			list.removeAll(older);
			for (WebSocket o : older) {
				users.remove(o);
				devices.remove(o);
			}
			list.add(conn);
			waiting = pending.remove(user);
		}
		for (WebSocket o : older) {
			if (o.isOpen()) {
				o.send("break");
			}
		}
		if (waiting != null) {
			for (String m : waiting) {
				conn.send(m);
			}
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (this) {
			String user = users.remove(conn);
			devices.remove(conn);
			if (user != null && online.containsKey(user)) {
				online.get(user).remove(conn);
			}
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		if (message == null) {
			return;
		}
		String text = message.trim();
		if (!text.startsWith("{")) {
			// "t" heartbeats and "messageid=ID" receipts
			return;
		}
		JsonObject msg;
		try {
			JsonElement e = JsonParser.parseString(text);
			if (!e.isJsonObject()) {
				return;
			}
			msg = e.getAsJsonObject();
		} catch (RuntimeException e) {
			return;
		}
		String sender;
		synchronized (this) {
			sender = users.get(conn);
		}
		String from = decode(ApiStore.str(msg, "form", ""));
		if (from == null || from.isEmpty()) {
			from = sender == null ? "" : sender;
		}
		String to = decode(ApiStore.str(msg, "sendto", ""));
		String key = ApiStore.str(msg, "messagekey", null);
		if (key != null && !key.isEmpty()) {
			conn.send("messagekey=" + key);
		}
		// a command to the chat server itself: answered from data.json ("socket:COMMAND"), also
		// one that names a user in "sendto" (addbuddy); other frames with "sendto" are relayed
		String answer = store.answerSocket(msg);
		if (answer != null) {
			conn.send(answer);
		}
		// a group's message names no recipient but the group (houseid): kept once, then delivered to
		// the group's other members (the group records, "chat"."groupMembers")
		String group = decode(ApiStore.str(msg, "houseid", ""));
		boolean toGroup = to.isEmpty() && !group.isEmpty() && decode(ApiStore.str(msg, "command", "")).startsWith("group_");
		if ((to.isEmpty() && !toGroup) || answer != null) {
			return;
		}
		JsonObject out = msg.deepCopy();
		out.addProperty("form", from);
		out.addProperty("sendto", to);
		// a message the app sent without a time takes the server's, in what is delivered and kept
		if (ApiStore.str(out, "messagetime", "").isEmpty()) {
			out.addProperty("messagetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		if (!out.has("messageid") || ApiStore.str(out, "messageid", "").isEmpty()) {
			synchronized (this) {
				out.addProperty("messageid", "standin-" + (nextId++));
			}
		}
		// kept as the chat server keeps it: each value URL-decoded (the socket carries them encoded),
		// as the history answers give it to the apps
		JsonObject kept = new JsonObject();
		for (Map.Entry<String, JsonElement> f : msg.entrySet()) {
			kept.add(f.getKey(), f.getValue().isJsonPrimitive() ? new JsonPrimitive(decode(f.getValue().getAsString())) : f.getValue());
		}
		kept.addProperty("form", from);
		kept.addProperty("sendto", to);
		kept.addProperty("messageid", ApiStore.str(out, "messageid", ""));
		kept.addProperty("messagetime", decode(ApiStore.str(out, "messagetime", "")));
		store.keepChat(kept);
		List<String> recipients = toGroup ? store.groupMembers(group) : Collections.singletonList(to);
		for (String r : recipients) {
			if (toGroup && r.equals(from)) {
				continue;
			}
			out.addProperty("sendto", r);
			deliver(r, out.toString());
		}
	}

	void deliver(String to, String frame) {
		List<WebSocket> targets;
		synchronized (this) {
			List<WebSocket> list = online.get(to);
			targets = list == null ? new ArrayList<WebSocket>() : new ArrayList<WebSocket>(list);
			if (targets.isEmpty()) {
				List<String> q = pending.get(to);
				if (q == null) {
					q = new ArrayList<String>();
					pending.put(to, q);
				}
				q.add(frame);
			}
		}
		for (WebSocket t : targets) {
			t.send(frame);
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			startError = ex;
			started.countDown();
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	private static String queryParam(String resource, String name) {
		if (resource == null) {
			return null;
		}
		int q = resource.indexOf('?');
		if (q < 0) {
			return null;
		}
		for (String pair : resource.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return pair.substring(eq + 1);
			}
		}
		return null;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
