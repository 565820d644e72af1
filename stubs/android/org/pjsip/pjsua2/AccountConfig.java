/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * an account's settings, only held. No SIP traffic.
 */
package org.pjsip.pjsua2;

public class AccountConfig {

	private String idUri = "";
	private final AccountNatConfig natConfig = new AccountNatConfig();
	private final AccountRegConfig regConfig = new AccountRegConfig();
	private final AccountSipConfig sipConfig = new AccountSipConfig();

	public void setIdUri(String value) {
		idUri = value;
	}

	public AccountNatConfig getNatConfig() {
		return natConfig;
	}

	public AccountRegConfig getRegConfig() {
		return regConfig;
	}

	public AccountSipConfig getSipConfig() {
		return sipConfig;
	}

	/**
	 * Empty here; in pjsua2 this frees the native config object.
	 */
	public void delete() {
	}
}
