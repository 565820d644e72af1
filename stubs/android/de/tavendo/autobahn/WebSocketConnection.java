/*
 * Stand-in for the Autobahn|Android web socket client (de.tavendo.autobahn), not served for this
 * build: a real web socket client over Java-WebSocket (org.java_websocket). It connects to the
 * given ws:// URI and calls the handler on the Android main looper, as Autobahn does.
 * onClose codes as Autobahn's: 1 normal (disconnect()), 2 cannot connect, 3 connection lost.
 * With the dallario.server setting (see JSONParser.serverUrl) the socket goes to that host, on
 * the port after the HTTP one, where the stub server's relay listens.
 */
package de.tavendo.autobahn;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WebSocketConnection {

	private static final String TAG = "WebSocketConnection";
	private static final int CLOSE_NORMAL = 1;
	private static final int CLOSE_CANNOT_CONNECT = 2;
	private static final int CLOSE_CONNECTION_LOST = 3;

	private WebSocketClient client;

	public void connect(String wsUri, final WebSocketHandler wsHandler) throws WebSocketException {
		if (client != null && !client.isClosed()) {
			throw new WebSocketException("already connected");
		}
		String server = System.getProperty("dallario.server");
		if (server != null && server.length() > 0) {
			URI base = URI.create(server);
			wsUri = wsUri.replaceFirst("^wss?://[^/]*", "ws://" + base.getHost() + ":" + (base.getPort() + 1));
		}
		URI uri;
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException e) {
			throw new WebSocketException("invalid WebSockets URI");
		}
		if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
			throw new WebSocketException("unsupported scheme for WebSockets URI");
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		client = new WebSocketClient(uri) {
			private boolean opened = false;

			@Override
			public void onOpen(ServerHandshake handshake) {
				opened = true;
				handler.post(new Runnable() {
					public void run() {
						wsHandler.onOpen();
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				handler.post(new Runnable() {
					public void run() {
						wsHandler.onTextMessage(message);
					}
				});
			}

			@Override
			public void onClose(int code, final String reason, boolean remote) {
				final int closeCode = !opened ? CLOSE_CANNOT_CONNECT : (remote ? CLOSE_CONNECTION_LOST : CLOSE_NORMAL);
				handler.post(new Runnable() {
					public void run() {
						wsHandler.onClose(closeCode, reason);
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				Log.e(TAG, "web socket error", ex);
			}
		};
		client.connect();
	}

	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	public void disconnect() {
		if (client != null) {
			client.close();
		}
	}

	public void sendTextMessage(String payload) {
		client.send(payload);
	}
}
