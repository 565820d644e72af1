/*
 * Stand-in for Google Play services (com.google.android.gms.common), not served for this build:
 * the result code of the Play-services check.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
