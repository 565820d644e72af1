/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * an account's registration settings, only held. No SIP traffic; com.dallario.pjsip.MyApp plays the stack.
 */
package org.pjsip.pjsua2;

public class AccountRegConfig {

	private String registrarUri = "";

	public void setRegistrarUri(String value) {
		registrarUri = value;
	}
}
