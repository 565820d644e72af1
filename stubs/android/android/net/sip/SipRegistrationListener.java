/*
 * Stand-in for the device's SIP stack (android.net.sip), absent from android-all 15:
 * the registration callbacks SipManager reports to.
 */
package android.net.sip;

public interface SipRegistrationListener {

	void onRegistering(String localProfileUri);

	void onRegistrationDone(String localProfileUri, long expiryTime);

	void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
