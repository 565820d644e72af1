package com.dallario.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.dallario.settings.BidoSettings;

/**
 * This class is a helper class which contains
 * all user credentials helper methods.
 */
public class MainHelper {
	private static final String TAG = "MainHelper";
	/**
	 * This one file holds the registration flag, the credentials and the call flag, since every
	 * accessor below opens it through getUserRegistrationPrefs.
	 */
	private static final String USER_RIGIS_PREFS = "USER_REGIS_ID";
	private static final String USER_CREDENTIAL_PREF = "USER_CREDENTIAL_PREFS";
	/** Shared Pref Keys */
	private static String isUserRegistered = "isUserRegistered";
	/** user credentials keys */
	public static String userIdPrefKey = "userId";
	public static String userPhonePrefKey = "userPhone";
	public static String userNamePrefKey = "userName";
	public static String userLanguageKey = "languages";
	
	/**
	 * Key that stores whether the call button is active.
	 */
	private static String isCallActive = "isCallActive";

	public Context context;

	/**
	 * This method returns shared preference for 
	 * main activity.  
	 */ 
	public static SharedPreferences getUserRegistrationPrefs(Context context){
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(USER_RIGIS_PREFS, Context.MODE_PRIVATE);
	}
	
	/**
	 * This method stores the registration flag
	 * in the main activity shared preference
	 * 
	 * @param isRegistered  values can be set 
	 */
	public static void setUserRegisPrefValue(Context context,boolean isRegistered){
		SharedPreferences prefs = getUserRegistrationPrefs(context);
		Editor editor = prefs.edit();
		editor.putBoolean(isUserRegistered, isRegistered);
		// commit writes synchronously, so the flag is on disk before the next launch reads it in
		// MainActivity.
		editor.commit();
	}
	
	public static boolean getUserRegistrationPrefValue(Context context){
		SharedPreferences prefs = getUserRegistrationPrefs(context);
		// Returns false when never stored, so a fresh install counts as unregistered.
		return prefs.getBoolean(isUserRegistered, false);
	}
	
	public static SharedPreferences getUserCredentialPrefs(Context context){
		return context.getSharedPreferences(USER_CREDENTIAL_PREF, Context.MODE_PRIVATE);
	}
	
	public static void setUserCredentialPrefValue(Context context,String userId,String userphone,
				String userName,String languageSelected){
		// Writes to the registration file, the same one initUserCredentialPrefValue reads back.
		SharedPreferences prefs = getUserRegistrationPrefs(context);
		Editor editor = prefs.edit();
		editor.putString(userIdPrefKey, userId);
		editor.putString(userPhonePrefKey, userphone);
		editor.putString(userNamePrefKey, userName);
		editor.putString(userLanguageKey, languageSelected);
		editor.commit();
		Log.v(TAG,"user credentials has been set");
	}

	/**
	 * Copies stored credentials into BidoSettings. Missing or empty values are skipped, so
	 * BidoSettings keeps whatever it already held.
	 */
	public static void initUserCredentialPrefValue(Context context){
		SharedPreferences sharedPref = MainHelper.getUserRegistrationPrefs(context);
		if(sharedPref!=null){
			String userUnqId =
					sharedPref.getString(userIdPrefKey, "");
			String userPhone =
					sharedPref.getString(userPhonePrefKey, "");
			String userName =
					sharedPref.getString(userNamePrefKey, "");
			String userSelectedLanguages = 
					sharedPref.getString(userLanguageKey, "");
			Log.v(TAG, "id:"+userUnqId+" Phone:"+userPhone+" Name:"+userName);
			if(userUnqId != null && userUnqId.length() > 0){
				BidoSettings.setUserUniqueServerId(userUnqId);
			}
			if(userPhone != null && userPhone.length() > 0){
				BidoSettings.setUserPhone(userPhone);
			}
			if(userName != null && userName.length() > 0){
				BidoSettings.setUserName(userName);
			}
			if(userSelectedLanguages != null && userSelectedLanguages.length() > 0){
				BidoSettings.setLanguageSelected(userSelectedLanguages);
			}
		}
		
		Log.v(TAG,"user credentials has been initialized");
	}

	/**
	 * Stores whether the call button is active.
	 * @param callActive  values can be set 
	 */
	public static void setUserCallPrefValue(Context context,boolean callActive){
		SharedPreferences prefs = getUserRegistrationPrefs(context);
		Editor editor = prefs.edit();
		editor.putBoolean(isCallActive, callActive);
		editor.commit();
	}
	
	/**
	 * Returns whether the call button is active.
	 */
	public static boolean getUserCallPrefValue(Context context){
		SharedPreferences prefs = getUserRegistrationPrefs(context);
		return prefs.getBoolean(isCallActive, false);
	}
}
