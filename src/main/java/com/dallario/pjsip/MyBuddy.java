package com.dallario.pjsip;

import org.pjsip.pjsua2.Buddy;

/**
 * A contact watched for presence on a MyAccount. The app watches none.
 */
public class MyBuddy extends Buddy {
}
