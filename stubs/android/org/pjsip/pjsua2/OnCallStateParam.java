/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * what onCallState is given (the app reads the state from Call.getInfo()).
 */
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
