/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * one credential, only held. No SIP traffic.
 */
package org.pjsip.pjsua2;

public class AuthCredInfo {

	/**
	 * Only stored; pjsua2 offers getters and setters.
	 */
	private final String scheme, realm, username, data;
	private final int dataType;

	public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
		this.scheme = scheme;
		this.realm = realm;
		this.username = username;
		this.dataType = dataType;
		this.data = data;
	}
}
