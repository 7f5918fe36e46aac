package com.solvivo.telvivel.chatmanager;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's one socket to the chat server (a single shared instance): the service sets the address,
 * its handler and the extra handshake headers, then connects; messages and state changes go to the handler.
 * Built on Java-WebSocket.
 */
public class WebSocketClient {

	/** What the socket reports to its user. */
	public interface Handler {
		default void onStopThread() {
		}

		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);

		/** The server refused the handshake's validation (HTTP 401 or 403). */
		default void onErrorYZ(String errorMessage) {
		}
	}

	private static WebSocketClient instance;

	private URI uri;
	private Handler handler;
	private Map<String, String> headers = new HashMap<String, String>();
	private Socket socket;

	public WebSocketClient() {
	}

	/** A socket of its own (H's ChatService): address, handler and extra handshake headers. */
	public WebSocketClient(URI uri, Handler handler, List<BasicNameValuePair> extraHeaders) {
		setParams(uri, handler, extraHeaders);
	}

	public static synchronized WebSocketClient getInstance() {
		if (instance == null) {
			instance = new WebSocketClient();
		}
		return instance;
	}

	public void setParams(URI uri, Handler handler, List<BasicNameValuePair> extraHeaders) {
		this.uri = uri;
		this.handler = handler;
		headers = new HashMap<String, String>();
		if (extraHeaders != null) {
			for (BasicNameValuePair pair : extraHeaders) {
				if (pair.getValue() != null) {
					headers.put(pair.getName(), pair.getValue());
				}
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public synchronized void connect() {
		if (socket != null) {
			socket.detached = true;
			socket.close();
		}
		socket = new Socket(uri, headers, handler);
		socket.connect();
	}

	public synchronized void disconnect() {
		if (socket != null) {
			if (handler != null) {
				handler.onStopThread();
			}
			Socket s = socket;
			socket = null;
			s.detached = true;
			s.close();
		}
	}

	public synchronized void send(String message) {
		if (socket == null || !socket.isOpen()) {
			throw new IllegalStateException("socket not connected");
		}
		socket.send(message);
	}

	public synchronized boolean isConnected() {
		return socket != null && socket.isOpen();
	}

	private static class Socket extends org.java_websocket.client.WebSocketClient {
		private final Handler handler;
		volatile boolean detached;

		Socket(URI uri, Map<String, String> headers, Handler handler) {
			super(uri, headers);
			this.handler = handler;
		}

		@Override
		public void onOpen(ServerHandshake handshakedata) {
			if (!detached && handler != null)
				handler.onConnect();
		}

		@Override
		public void onMessage(String message) {
			if (!detached && handler != null)
				handler.onMessage(message);
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			if (!detached && handler != null) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				handler.onMessage(data);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			if (detached || handler == null)
				return;
			if (reason != null && (reason.contains("status code received: 401") || reason.contains("status code received: 403"))) {
				handler.onErrorYZ(reason);
			} else {
				handler.onDisconnect(code, reason);
			}
		}

		@Override
		public void onError(Exception ex) {
			if (!detached && handler != null)
				handler.onError(ex);
		}
	}
}
