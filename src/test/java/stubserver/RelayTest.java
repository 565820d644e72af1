package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RelayTest {

	static class Client extends WebSocketClient {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

		Client() {
			super(URI.create("ws://127.0.0.1:" + StubServer.DEFAULT_WS_PORT));
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			received.add(message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	@Test
	public void frameReachesTheOtherClientOfTheChat() throws Exception {
		StubServer.startDefault();
		Client a = new Client();
		Client b = new Client();
		a.connectBlocking(5, TimeUnit.SECONDS);
		b.connectBlocking(5, TimeUnit.SECONDS);
		a.send("{\"chatid\":\"7_8\",\"chat_task\":\"connectDevice\",\"userid\":\"7\",\"message\":\"\"}");
		b.send("{\"chatid\":\"7_8\",\"chat_task\":\"connectDevice\",\"userid\":\"8\",\"message\":\"\"}");
		Thread.sleep(300);
		String frame = "{\"chatid\":\"7_8\",\"chat_task\":\"call\",\"userid\":\"7\",\"message\":\"bonjour\"}";
		a.send(frame);
		assertEquals(frame, b.received.poll(5, TimeUnit.SECONDS));
		assertNull(a.received.poll(300, TimeUnit.MILLISECONDS));
		a.close();
		b.close();
	}
}
