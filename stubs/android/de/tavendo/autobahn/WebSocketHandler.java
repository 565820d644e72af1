/*
 * Stand-in for the Autobahn|Android web socket client (de.tavendo.autobahn), not served for this
 * build: the connection's callbacks, called on the main looper; the app overrides them.
 */
package de.tavendo.autobahn;

/**
 * Lacks onRawTextMessage and onBinaryMessage, which Autobahn's handler also offers.
 */
public class WebSocketHandler {

	public void onOpen() {
	}

	public void onClose(int code, String reason) {
	}

	public void onTextMessage(String payload) {
	}
}
