/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * a call's media counts, only held. No SIP traffic.
 */
package org.pjsip.pjsua2;

public class CallSetting {

	private long audioCount = 1, videoCount = 0;

	public void setAudioCount(long value) {
		audioCount = value;
	}

	public void setVideoCount(long value) {
		videoCount = value;
	}
}
