/*
 * Stand-in for the device's SIP stack (android.net.sip), absent from android-all 15:
 * the checked exception its calls throw.
 */
package android.net.sip;

/**
 * Only a message constructor here; the platform class also takes a cause.
 */
public class SipException extends Exception {

	public SipException(String message) {
		super(message);
	}
}
