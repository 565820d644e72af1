/*
 * Stand-in for the Autobahn|Android web socket client (de.tavendo.autobahn), not served for this
 * build: the checked exception of connect().
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

	public WebSocketException(String message) {
		super(message);
	}
}
