/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * the SIP status codes used, with their real numbers. No SIP traffic.
 */
package org.pjsip.pjsua2;

public enum pjsip_status_code {
	PJSIP_SC_RINGING(180),
	PJSIP_SC_OK(200),
	PJSIP_SC_BUSY_HERE(486);

	private final int swigValue;

	pjsip_status_code(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}
}
