/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, native; not served for this build):
 * a contact watched for presence. The app watches none.
 */
package org.pjsip.pjsua2;

public class Buddy {
}
