/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * a transport's settings; the defaults are used.
 */
package org.pjsip.pjsua2;

public class TransportConfig {
}
