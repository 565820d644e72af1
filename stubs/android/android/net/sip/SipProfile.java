/*
 * Stand-in for the device's SIP stack (android.net.sip), absent from android-all 15:
 * a SIP account (user@domain). It only holds the values; nothing is sent to the domain.
 */
package android.net.sip;

import java.text.ParseException;

public class SipProfile {

	private String userName;
	private String domain;
	private String password;
	private String protocol = "UDP";

	private SipProfile() {
	}

	public String getUriString() {
		return "sip:" + userName + "@" + domain;
	}

	public static class Builder {

		private final SipProfile profile = new SipProfile();

		/**
		 * Nothing is parsed in this stub, so no ParseException is ever thrown, unlike the platform
		 * builder.
		 */
		public Builder(String username, String serverDomain) throws ParseException {
			profile.userName = username;
			profile.domain = serverDomain;
		}

		public Builder setPassword(String password) {
			profile.password = password;
			return this;
		}

		public Builder setProtocol(String protocol) {
			profile.protocol = protocol;
			return this;
		}

		public SipProfile build() {
			return profile;
		}
	}
}
