package com.dallario.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is a helper class for set and get the ringtone and message tone for T-talk app.
 * The list of Ringtone and message tone that are available and the set of values for message tone and rigtone in shared preferences are provided in this class.
 **/

public class BidoToneHelper {

	private static final String TAG = "BidoToneHelper";
	/**
	 * SharedPreferences Name for T-talk MESSAGETONE
	 */
	private static final String BIDO_MESSAGETONE_PREF = "BIDO_MESSAGETONE_PREFS";

	/**
	 * SharedPreferences Name for T-talk RINGTONE
	 */
	private static final String BIDO_RINGTONE_PREF = "BIDO_RINGTONE_PREFS";

	/**
	 * SharedPreferences key value for T-talk messagetone
	 */

	public static String bidoMessageToneKey = "messagetone";

	/**
	 * SharedPreferences key value for T-talk ringtone
	 */
	public static String bidoRingtoneKey = "ringtone";

	/**
	 * List of T-talk app messagetone raw resource ids
	 */
	public static int[] bido_messagetone_list = {
			R.raw.bido_msgtoe_sun_in_the_night,
			R.raw.bido_msgtone_candel_in_the_wind, R.raw.bido_msgtone_desert,
			R.raw.bido_msgtone_flute, R.raw.bido_msgtone_fog,
			R.raw.bido_msgtone_ocean, R.raw.bido_msgtone_snow,
			R.raw.bido_msgtone_spring, R.raw.bido_msgtone_storm };

	/**
	 * List of T-talk app messagetone string values array format
	 */
	public static String[] bido_messageton_list_str = { "T-Talk Sun In The Night",
			"T-Talk Candel In The Wind", "T-Talk Desert", "T-Talk Flute",
			"T-Talk Fog", "T-Talk Ocean", "T-Talk Snow", "T-Talk Spring",
			"T-Talk Storm" };

	/**
	 * List of T-talk app ringtone raw resource ids
	 */
	public static int[] bido_ringtone_list = { R.raw.bido_ringtone_sunday_night,
			R.raw.bido_ringtone_walk_in_the_rain };

	/**
	 * List of T-talk app ringtone string values array format
	 */
	public static String[] bido_ringtone_list_str = { "T-Talk Sunday Night", "T-Talk Walk In The Rain" };

	/**
	 * This private helper method is used to get the Shared preferences of
	 * message tone
	 * 
	 * @param context
	 *            - execution context
	 * @return - returns SharedPreferences
	 */
	private static SharedPreferences getBidoMessagetonePrefs(Context context) {
		// Each tone type has its own private preferences file holding a single int under its key.
		return context.getSharedPreferences(BIDO_MESSAGETONE_PREF,
				Context.MODE_PRIVATE);
	}

	/**
	 * This helper method is used to set the value of messagetone
	 * 
	 * @param context
	 *            - Execution context
	 * @param messagetonePosition
	 *            - position in the list
	 */
	public static void setBidoMessagetonePrefValue(Context context,
			int messagetonePosition) {
		SharedPreferences prefs = BidoToneHelper.getBidoMessagetonePrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		// The value stored is a list position, not a raw resource id. Reordering or removing
		// entries in bido_messagetone_list therefore changes which tone a saved value picks, and
		// this method does not check the range.
		editor.putInt(bidoMessageToneKey, messagetonePosition);
		// commit writes at once on the calling thread. Its boolean result is ignored.
		editor.commit();
	}

	/**
	 * This helper method is used to get the position of messagetone in the list
	 * 
	 * @param context
	 *            - execution context on which method invoke
	 * @return - returns position of messagetone
	 */
	public static int getBidoMessagetonePrefValue(Context context) {
		SharedPreferences prefs = BidoToneHelper.getBidoMessagetonePrefs(context);
		// The default of 0 maps to the first message tone when nothing has been saved yet.
		int messagetonePosition = prefs.getInt(bidoMessageToneKey, 0);
		return messagetonePosition;
	}

	/**
	 * This private helper method is used to get the Shared preferences of
	 * ringtone
	 * 
	 * @param context
	 *            - execution context on which method invoke
	 * @return - return SharedPreferences object
	 */
	private static SharedPreferences getBidoRingtonePrefs(Context context) {
		return context.getSharedPreferences(BIDO_RINGTONE_PREF,
				Context.MODE_PRIVATE);
	}

	/**
	 * This helper method is used to set the value of ringtone
	 * 
	 * @param context
	 *            - execution context on which method invoke
	 * @param ringtonePosition
	 *            - position of ringtone list
	 */
	public static void setBidoRingtonePrefValue(Context context,
			int ringtonePosition) {
		SharedPreferences prefs = BidoToneHelper.getBidoRingtonePrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		// The value stored is a position in bido_ringtone_list, so it is valid only while that
		// array keeps its order and length.
		editor.putInt(bidoRingtoneKey, ringtonePosition);
		// commit writes at once on the calling thread. Its boolean result is ignored.
		editor.commit();
	}

	/**
	 * This helper method is used to get the position of ringtone in the list
	 * 
	 * @param context
	 *            - execution context on which method invoke
	 * @return - returns position of ringtone in the list
	 */
	public static int getBidoRingtonePrefValue(Context context) {
		SharedPreferences prefs = BidoToneHelper.getBidoRingtonePrefs(context);
		// The default of 0 maps to the first ringtone when nothing has been saved yet.
		int ringtonePosition = prefs.getInt(bidoRingtoneKey, 0);
		return ringtonePosition;
	}
}
