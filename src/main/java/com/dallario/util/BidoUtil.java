/*
 * Holds static constants and shared mutable state, with no behaviour: intent extra keys for the
 * call screens, three disconnect fields that one side writes and the call screens read, and the
 * flag drawables.
 */
package com.dallario.util;

import com.dallario.main.R;

/**
 * Intent extra keys of the direct call screens, the call disconnect state shared between the
 * GCM service and the call screens, and the country flags.
 */
public class BidoUtil {

	/** Intent extra keys */
	public static final String PROFILE_PIC_URL = "PROFILE_PIC_URL";
	public static final String CALLEE_NAME = "CALLEE_NAME";
	public static final String CALLEE_PHONE = "CALLEE_PHONE";
	public static final String CALLEE_STATUS = "CALLEE_STATUS";
	public static final String CALLEE_ID = "CALLEE_ID";
	public static final String CALLER_ID = "CALLER_ID";
	public static final String IS_CALLER = "IS_CALLER";

	/** Set when the other side answers or ends a call; polled by the call screens. */
	public static boolean isCallDisconnected = false;
	public static String CALL_DISCONNECT_TYPE = "";
	public static String CALL_DISCONENCT_MESSAGE = "";

	/** Country flags, in the order of the country arrays. */
	public static int[] flags = { R.drawable.flag_in, R.drawable.flag_us, R.drawable.flag_gb,
			R.drawable.flag_ir, R.drawable.flag_de, R.drawable.flag_fr, R.drawable.flag_es,
			R.drawable.flag_it, R.drawable.flag_ru, R.drawable.flag_cn, R.drawable.flag_jp,
			R.drawable.flag_br };
}
