/*
 * Static helpers and shared mutable flags for the app. The helpers read location and screen size
 * into BidoSettings, check for Google accounts, test whether the top task belongs to the app's
 * package, and check SIP support. The call-status pair writes and reads one persisted flag through
 * MainHelper, and IncomingCallReceiver sets it when a call arrives. Any class can read and change
 * the public static booleans, so their values depend on the order of writes across the app.
 */
package com.dallario.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.sip.SipManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dallario.main.MainHelper;
import com.dallario.service.LocationTrackerService;
import com.dallario.settings.BidoSettings;

public class ConstantsBido {

	private static final String TAG = "ConstanctBido";
	/**
	 * Gates most logging here. The dimension log and the package log run whatever its value.
	 */
	public static boolean APPLICATION_DEBUG = true;
	
	public static boolean isStatusUpdated = false;
	public static boolean isDOBUpdated= false;
	public static boolean isProfileUpdatedOnServer = false;
	public final static String NEARBYBIDO_LAUNCHER ="BIDO_NEARBY";
	public final static String CHAT_LAUNCHER = "CHAT_LAUNCHER";
	public final static String CONTACTLIST_LAUNCHER = "CONTACTS";
	public final static String KEY_LAUNCHER = "LAUNCHER";
	public final static String NOTIF_LAUNCHER = "NOTIF_LAUNCHER";
	public static String KEY_ARRAYLIST_OBJECT = "ARRAYLIST_OBJECT";
	public static String KEY_LANGUAGE_ARRAYLIST_OBJECT = "LANGUAGE_ARRAYLIST_OBJECT";
	public static String CALLER_LANGUAGE = "CALLER_LANGUAGE";
	public static String CALLEE_LANGUAGE = "CALLEE_LANGUAGE";
	public static String CALLER_VOICE_TYPE = "CALLER_VOICE_TYPE";
	/**
	 * A display string, not a number, so it cannot be used in arithmetic.
	 */
	public static String LANGUAGE_PRICE = "US$ 1.50";
	public static boolean IS_CHAT_UPDATED = false;
	public static boolean GROUP_CHAT_EDITED = false;
	public static boolean GROUP_CHAT_EDITED_FOR_CONTACTS = false;
	public static boolean IS_CHAT_READ = false;
	public static boolean IS_IRANIAN_APP = false;

	/**
	 * Can block the calling thread for about five seconds during retries. After the loop, whatever
	 * was last read is stored, even 0,0.
	 */
	public static void initializeCurrentLocation(Context ctx) {
		
		try{
			LocationTrackerService gps_Service = new LocationTrackerService(ctx);
			// check if GPS enabled		
			if (gps_Service.canGetLocation()) {
				Log.d("getNetworkConnectivity(): ", "GPS or Network is Enabled in your device");
				double latitude = gps_Service.getLatitude();
				double longitude = gps_Service.getLongitude();
				// No fix yet: retry up to 10 times, half a second apart
				if(latitude == 0 && longitude == 0){
					boolean internalRun = true;
					int count =0;
					while(internalRun){
						Thread.sleep(500);
						count ++;
						gps_Service = new LocationTrackerService(ctx);
						latitude = gps_Service.getLatitude();
						longitude = gps_Service.getLongitude();
						// Example: with no fix, count becomes 1 after the first sleep and reaches
						// 10 after the tenth, so the loop ends after ten readings.
						if(!(latitude == 0 && longitude ==0) || count ==10){
							break;
						}
					}
				}
				// Both values are stored as strings, for example 0.0 becomes "0.0".
				BidoSettings.setUserLongitude(String.valueOf(longitude));
				BidoSettings.setUserLatitude(String.valueOf(latitude));
				if (APPLICATION_DEBUG) {
					Log.d("Loc updated: ", "Longs->" + longitude + "  Lats->" + latitude);      	
				}
			} else {
				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gps_Service.showSettingsAlert();
			}
		}catch (InterruptedException ie) {
			// An interrupt during a retry sleep lands here before anything is stored, so the saved
			// location stays as it was.
			if (APPLICATION_DEBUG) {
				Log.e("Interrupted Excep: ", ie.toString());
			}
		} catch (Exception e) {
			if (APPLICATION_DEBUG) {
				Log.e(TAG, "" + e.getLocalizedMessage());
			}
			e.printStackTrace();
		}
	}

	public static boolean hasgoogleaccount(Context context) {
		final Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// True when at least one com.google account exists, or on Ice Cream Sandwich (API 14) and
		// later whatever the account count.
		return accounts.length >= 1 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

	public static void initializeDeviceDimension(Activity context){
		try{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// These are raw pixel counts, not dp.
			int heightPixels = displaymetrics.heightPixels;
			int widthPixels = displaymetrics.widthPixels;
			BidoSettings.setDeviceWidth(widthPixels);
			BidoSettings.setDeviceHeight(heightPixels);
			Log.v(TAG, "Width:" + widthPixels + " Height:" + heightPixels);
		}catch(Exception e){
			if (APPLICATION_DEBUG) {
				Log.v(TAG, "" + e.getLocalizedMessage());
			}
		}

	}

	
	/**
	 * Returns the strings "true" or "false", not a boolean. This is a substring test on the top
	 * task's package, so "com.dallario.main" gives "true".
	 */
	public static String isNamedProcessRunning(Context context) {
	
		String processName ="com.dallario";		
		String packagename = "";
	
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most the top task. On an empty list get(0) throws, and
		// nothing in this method catches it.
		ActivityManager.RunningTaskInfo rInfo = activityManager.getRunningTasks(1).get(0);		
		packagename = rInfo.topActivity.getPackageName();
		Log.v("applicationOnlineStatus package:   ", packagename);
		
		if (packagename.trim().contains(processName)) {
			return "true";
		}
		return "false";
	}

	// for SIP calling update and check
	public static void updateCallStatus(Context ctx, boolean callVal) {
		// Persisted through MainHelper, so the flag outlasts this class's static state.
		MainHelper.setUserCallPrefValue(ctx, callVal);
	}

	public static boolean getCallStatus(Context ctx) {
		return MainHelper.getUserCallPrefValue(ctx);
	}
	
	public static boolean checkSIPConfig(Context ctx){
		// True only when the device supports both the SIP API and VoIP, so a device with only one
		// of them gets false.
		return SipManager.isApiSupported(ctx) &&  SipManager.isVoipSupported(ctx);
	}
}
