/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * the parameters of a call operation (status code of an answer, media counts). No SIP traffic.
 */
package org.pjsip.pjsua2;

public class CallOpParam {

	private final CallSetting opt = new CallSetting();
	private pjsip_status_code statusCode;

	public CallSetting getOpt() {
		return opt;
	}

	public void setStatusCode(pjsip_status_code value) {
		statusCode = value;
	}

	public pjsip_status_code getStatusCode() {
		return statusCode;
	}
}
