package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The stand-in server through HTTP and its socket, as the apps reach it (plain JUnit). */
public class StandInServerTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void loginAnswersFromTheDataFileAccountsAndRefusesAWrongPassword() throws Exception {
		// H: homeservice.jsp with messagename, XML (H's pull parser); issuccess "0" is the refusal the client reads.
		String ok = post("/homeservice.jsp", "messagename=RetLoginEncrypt&logintype=2&username=h_test&userpwd=h_pass123");
		assertTrue(ok, ok.contains("<issuccess>1</issuccess>") && ok.contains("<soufunid>10001</soufunid>"));
		String bad = post("/homeservice.jsp", "messagename=RetLoginEncrypt&logintype=2&username=h_test&userpwd=wrong");
		assertTrue(bad, bad.contains("<issuccess>0</issuccess>") && !bad.contains("<errormessage></errormessage>"));

		// J: the interface host, GET with the parameters in the query.
		assertEquals("1", json(get("/?messagename=EBSLogin&username=j_test&userpwd=j_pass123")).get("issuccess").getAsString());
		assertEquals("0", json(get("/?messagename=EBSLogin&username=j_test&userpwd=h_pass123")).get("issuccess").getAsString());

		// HC: a URL path, XML; return_result "100" is success.
		String hcOk = get("/http/applogin.api?uid=hc_test&pwd=hc_pass123&imei=1");
		assertTrue(hcOk, hcOk.contains("<return_result>100</return_result>"));
		assertTrue(hcOk, hcOk.contains("<userid>30001</userid>"));
		String hcBad = get("/http/applogin.api?uid=hc_test&pwd=nope");
		assertTrue(hcBad, !hcBad.contains("<return_result>100</return_result>"));
		assertTrue(hcBad, get("/http/applogin.api?uid=nobody&pwd=hc_pass123").contains("<error_reason>"));
	}

	@Test
	public void aCallNoEntryAnswersIsRefusedAndListed() throws Exception {
		// a store of its own, so the shared server's list of unanswered calls stays the suite's
		ApiStore store = new ApiStore(StandInServer.readData());
		ApiStore.Call call = new ApiStore.Call();
		call.params.put("messagename", "NoSuchCall");
		String answer = new String(store.answer(call).body, "UTF-8");
		assertEquals("0", json(answer).get("issuccess").getAsString());
		ApiStore.Call api = new ApiStore.Call();
		api.path = "/http/nosuchcall.api";
		assertTrue(!new String(store.answer(api).body, "UTF-8").contains("<return_result>100</return_result>"));
		assertEquals("[messagename:NoSuchCall, path:/http/nosuchcall.api]", store.unanswered().toString());
	}

	@Test
	public void anAddedRecordShowsInTheList() throws Exception {
		String list = "/homeservice.jsp?messagename=PotentialCustomerList&gjsoufunID=10001&page=1&pageSize=50";
		String before = get(list);
		int count = Integer.parseInt(before.replaceAll("(?s).*<count>(\\d+)</count>.*", "$1"));

		String added = post("/homeservice.jsp", "messagename=PotentialCustomerAdd&ownername="
				+ URLEncoder.encode("孙先生", "UTF-8") + "&ownerphone=13711112222&gjsoufunid=10001");
		assertTrue(added, added.contains("<issuccess>1</issuccess>"));

		String after = get(list);
		assertTrue(after, after.contains("<count>" + (count + 1) + "</count>"));
		assertTrue(after, after.contains("<ownername>孙先生</ownername>"));
		assertTrue(after, after.contains("<mobile>13711112222</mobile>"));
		// another user's list does not show it
		assertTrue(!get(list.replace("10001", "99999")).contains("孙先生"));
	}

	@Test
	public void theChatRelayDeliversToTheAddressee() throws Exception {
		JsonObject transit = json(post("/ClientInterface", "command=login&username=alice"));
		String ws = transit.get("wsurl").getAsString();
		BlockingQueue<String> toAlice = new ArrayBlockingQueue<String>(10);
		BlockingQueue<String> toBob = new ArrayBlockingQueue<String>(10);
		WebSocketClient alice = client(ws, "alice", toAlice);
		WebSocketClient bob = client(ws, "bob", toBob);
		try {
			alice.send("{\"command\":\"chat\",\"form\":\"alice\",\"sendto\":\"bob\",\"messagekey\":\"k1\",\"message\":\"hi\"}");
			assertEquals("messagekey=k1", toAlice.poll(5, TimeUnit.SECONDS));
			JsonObject got = JsonParser.parseString(toBob.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
			assertEquals("hi", got.get("message").getAsString());
			// delivered as sent: "form" is the sender, as both chat services read it
			assertEquals("alice", got.get("form").getAsString());
			assertEquals("bob", got.get("sendto").getAsString());
			assertTrue(got.get("messageid").getAsString().length() > 0);
		} finally {
			alice.closeBlocking();
			bob.closeBlocking();
		}
	}

	private static WebSocketClient client(String ws, String user, final BlockingQueue<String> inbox) throws Exception {
		WebSocketClient c = new WebSocketClient(new URI(ws), Collections.singletonMap("username", user)) {
			public void onOpen(ServerHandshake h) {
			}

			public void onMessage(String message) {
				inbox.offer(message);
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		assertTrue(c.connectBlocking(5, TimeUnit.SECONDS));
		return c;
	}

	private static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		return read(c);
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = c.getOutputStream();
		os.write(form.getBytes(StandardCharsets.UTF_8));
		os.close();
		return read(c);
	}

	private static String read(HttpURLConnection c) throws Exception {
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
