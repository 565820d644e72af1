package com.dallario.pjsip;

/**
 * A contact watched for presence on a MyAccount. The app watches none.
 */
public class MyBuddy {
}
