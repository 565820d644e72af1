/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * an account's SIP settings (credentials), only held. No SIP traffic.
 */
package org.pjsip.pjsua2;

public class AccountSipConfig {

	private final AuthCredInfoVector authCreds = new AuthCredInfoVector();

	public AuthCredInfoVector getAuthCreds() {
		return authCreds;
	}
}
