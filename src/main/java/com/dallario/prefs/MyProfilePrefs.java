/*
 * Reads and writes the user's profile fields in one private SharedPreferences file, with one
 * static method pair per field. Writes commit synchronously, so a value read right after it is set
 * is the new one. A field never written reads as "", or as false for the updated flag.
 */
package com.dallario.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Shared preference of the user's profile: status, gender, date of birth, picture path and
 * whether the profile has changes not yet sent to the server.
 */
public class MyProfilePrefs {

	/**
	 * The file name; changing it makes every stored profile value unreachable.
	 */
	private static final String MY_PROFILE_PREFS = "MY_PROFILE_PREFS";
	/** Shared Pref Keys */
	private static String userStatusKey = "userStatus";
	private static String userGenderKey = "userGender";
	private static String userDOBKey = "userDOB";
	private static String userProfilePicKey = "userProfilePic";
	private static String isProfileUpdatedKey = "isProfileUpdated";

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static SharedPreferences getMyProfilePrefs(Context context) {
		return context.getSharedPreferences(MY_PROFILE_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes to disk before returning; its boolean result is not checked.
	 */
	private static void setString(Context context, String key, String value) {
		Editor editor = getMyProfilePrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setUserStatusPrefValue(Context context, String status) {
		setString(context, userStatusKey, status);
	}

	public static String getUserStatusPrefValue(Context context) {
		return getMyProfilePrefs(context).getString(userStatusKey, "");
	}

	public static void setUserGenderPrefValue(Context context, String gender) {
		setString(context, userGenderKey, gender);
	}

	public static String getUserGenderPrefValue(Context context) {
		return getMyProfilePrefs(context).getString(userGenderKey, "");
	}

	public static void setUserDOBPrefValue(Context context, String dob) {
		setString(context, userDOBKey, dob);
	}

	public static String getUserDOBPrefValue(Context context) {
		return getMyProfilePrefs(context).getString(userDOBKey, "");
	}

	/**
	 * Stores the path as given; nothing here checks that the file exists.
	 */
	public static void setUserProfilePicPrefValue(Context context, String picPath) {
		setString(context, userProfilePicKey, picPath);
	}

	public static String getUserProfilePicPrefValue(Context context) {
		return getMyProfilePrefs(context).getString(userProfilePicKey, "");
	}

	public static void setUserProfileUpdatedPrefValue(Context context, boolean isUpdated) {
		Editor editor = getMyProfilePrefs(context).edit();
		editor.putBoolean(isProfileUpdatedKey, isUpdated);
		editor.commit();
	}

	/**
	 * False until something sets it, so a fresh install counts as having no profile changes to
	 * send.
	 */
	public static boolean getUserProfileUpdatedPrefValue(Context context) {
		return getMyProfilePrefs(context).getBoolean(isProfileUpdatedKey, false);
	}
}
