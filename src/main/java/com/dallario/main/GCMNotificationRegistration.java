package com.dallario.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dallario.parser.JSONParser;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.util.ConstantsBido;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers the device with GCM and reports the registration ID to the backend. State lives in two
 * preference files: GCM_NOTIF_PREFS holds the ID and the versionCode it was obtained under, and
 * TOKEN_SERVER_PREFS holds whether the server accepted it. The two are written independently, so
 * an ID can be stored while the server flag is still false.
 */
public class GCMNotificationRegistration {

	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	// key value for shared preference data storage for RegID reference
	public static final String PROPERTY_REG_ID = "registration_id";
	// key value for shared preference data storage for App versioning control
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "GCMNotificationRegistration";
	// Shared preference key ,it holds registration_id  and app version
	private static final String GCM_NOTIFICATION_PREF = "GCM_NOTIF_PREFS";
	// Shared preference key ,it holds value representation for Token Updating for server 
	// Token (registration_id) updating on server with help of context set.
	private static final String GCM_SERVER_TOKEN_PREF = "TOKEN_SERVER_PREFS";
	private String registrationID;
	private Context context;
	/**
	 * Static, so every instance shares one GoogleCloudMessaging reference.
	 */
	private static GoogleCloudMessaging gcm;  

	private Activity activityContext;
	private static String isTokenUpdatedOnServer = "isTokenUpdatedOnServer"; 

	public GCMNotificationRegistration(Context context) {
		this.context = context;
	}

	/**
	 * Use this constructor where the Play Services error dialog may be shown. checkPlayServices
	 * builds that dialog on activityContext, which the one-argument constructor leaves null.
	 */
	public GCMNotificationRegistration(Context context, Activity activityContext) {
		this.context = context;
		this.activityContext = activityContext;
	}
	
	/**
	 * @method registrationGCMNotification
	 * @description Registers the device for GCM if needed and makes sure the
	 *              registration ID has been sent to the backend server.
	 */
	public void registrationGCMNotification() {
		try {

			// Both checks must pass before any registration work, and each may show a dialog as a
			// side effect.
			if (checkPlayServices() && deviceHasGoogleAccount()) {
				gcm = GoogleCloudMessaging.getInstance(context);
				// Getting registration Id from shared preference
				registrationID = getRegistrationId(context);
				if(ConstantsBido.APPLICATION_DEBUG) Log.v(TAG, "RegId from Pref:" + registrationID);
				// Empty means either no stored ID or one saved under another versionCode, and
				// either way a fresh registration runs. Otherwise a stored ID whose server flag is
				// false is sent again, so a failed earlier upload is retried on the next call.
				if (registrationID.isEmpty()) {
					Log.v(TAG, " inside registrationID is empty:");
					// New Registration of Device for GCM and storing regID in sharePreference
					registerInBackground();
				} else if (!getGCMTokenServerPrefValue(context)) {
					// Send the registration ID to the backend server
					// when it has not been stored there yet.
					try {
						sendRegistrationIdToBackend(context, registrationID);
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					if(ConstantsBido.APPLICATION_DEBUG) 
						Log.v(TAG, "Token Already updated and set on backend server...");
				}
			} else {
				if(ConstantsBido.APPLICATION_DEBUG) 
					Log.i(TAG, "No valid Google Play Services APK found.");
			}

		} catch (Exception e){
			if(ConstantsBido.APPLICATION_DEBUG) Log.e(TAG, "" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * @method checkPlayServices
	 * @description verifies installed version of google play services or updation
	 *              when found as failed while installation
	 * @return true if Google Play Service SDK API present on device 
	 *         else return false
	 */
	private boolean checkPlayServices() {
		boolean isGoogleServicePresent = true;
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
		if (resultCode != ConnectionResult.SUCCESS) {
			isGoogleServicePresent = false;
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// The method still returns false here. The dialog only offers the fix, and
				// registration waits for a later call.
				GooglePlayServicesUtil.getErrorDialog(resultCode, activityContext, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				if(ConstantsBido.APPLICATION_DEBUG) 
					Log.i(TAG, "This device is not supported.");
			}
		}
		return isGoogleServicePresent;
	}

	/**
	 * @method deviceHasGoogleAccount
	 * 
	 * @return true/false if Google Account has been configured on device
	 *         then returns true
	 */
	private boolean deviceHasGoogleAccount() {
		boolean isGoogleAccount = true;
		AccountManager accMgr = AccountManager.get(this.context);
		Account[] accArray = accMgr.getAccountsByType("com.google");
		if (accArray.length < 1) {
			// Without a Google account, registration is blocked only below API level 14. On 14 and
			// above the method still returns true.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				AlertDialogManager alertDialog = new AlertDialogManager();
				alertDialog.showAlertDialog(this.context, "T-Talk", "Please configure Google acount on your device.", true);
				isGoogleAccount = false;
			}
		}
		return isGoogleAccount;
	}

	/**
	 * @method storeRegistrationId
	 * 
	 * @parameter context
	 * @parameter regID
	 * @description Stores registration id and app version into shared preferences
	 */
	public static void storeRegistrationId(Context context, String regId) {
		// Writes the ID and its version as a pair, which is what getRegistrationId compares. It
		// does not touch the server flag. commit() writes synchronously, and from
		// registerInBackground it runs on the worker thread.
		SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		if(ConstantsBido.APPLICATION_DEBUG) Log.v(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * @method getRegistrationId
	 * 
	 * @param context
	 * @return stored registration ID, or an empty string if none is stored
	 *         or the app version has changed
	 */
	private String getRegistrationId(Context context) {
		SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			if(ConstantsBido.APPLICATION_DEBUG) 
				Log.v(TAG, "Registration not found.");
			return "";
		}
		// If the app was updated, the stored regID is treated as missing
		// so that a new one gets registered.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		// A missing version reads as Integer.MIN_VALUE and so counts as a version change.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			if(ConstantsBido.APPLICATION_DEBUG) Log.v(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @method registerInBackground
	 * @description Registers the application with GCM servers asynchronously.
	 * Stores the registration ID and the app versionCode in the sharedPreferences
	 */
	@SuppressWarnings("deprecation")
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				//called when an asynchronous task is executed on a thread 
				Log.v(TAG, "registerInBackground called");
				String msg = "";
				try {
					if (gcm==null){
						Log.v(TAG," inside gcm is null and gcm instance:"+GoogleCloudMessaging.getInstance(context).toString());
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register blocks on the network, which is why it runs in doInBackground. If
					// it throws, nothing is stored and the next call registers again.
					registrationID = gcm.register(SENDER_ID);
					if(ConstantsBido.APPLICATION_DEBUG) 
						Log.v(TAG, "RegistrationID in background: " + registrationID);
					msg = "Device registered, registration ID=" + registrationID;
					// Send the registration ID to the backend server through web service call
					// set up for shared preferences
					if (registrationID != null && !registrationID.isEmpty()) {
						// sendRegistrationIdToBackend only starts another task, so the ID is
						// stored before the server answers. The flag of the previous ID is
						// cleared first, so if that upload fails, the stored ID together with a
						// false server flag makes the next registrationGCMNotification resend it.
						setGCMTokenServerPrefValue(context, false);
						sendRegistrationIdToBackend(context, registrationID);
						// Persist the regID - no need to register again.
						storeRegistrationId(context, registrationID);
					}
					
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				} catch (Exception e) {	
					msg = "Error: " + e.getMessage();
					e.printStackTrace();
				}
				// The returned message is not used, since onPostExecute is empty.
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null, null, null);
	}

	/**
	 * @method getAppVersion
	 * 
	 * @param context
	 * @return packageInfo.version in integer
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// A versionCode different from the stored one makes getRegistrationId discard the
			// saved ID.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @method getGcmPreferences
	 * @param context
	 * @return GCM_NOTIFICATION_PREF
	 */
	private static SharedPreferences getGcmPreferences(Context context) {
		return context.getSharedPreferences(GCM_NOTIFICATION_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * @method sendRegistrationIdToBackend
	 * <br>Sends the registration ID to the backend server over HTTPS and
	 * records whether the server stored it.
	 */

	private void sendRegistrationIdToBackend(final Context context,final String regID) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Stays empty if the request throws. onPostExecute then leaves the server flag
				// unchanged.
				String msg = "";
				try {
					Log.v(TAG, "inside sendRegistrationIdToBackend");
					String GCM_SERVER_URL = "https://server.example/webservices2/devicetoken.php";
					String usrUnqServerId=BidoSettings.getUserUniqueServerId();
					if (usrUnqServerId == null) {
						MainHelper.initUserCredentialPrefValue(context);
						usrUnqServerId = BidoSettings.getUserUniqueServerId();
					}
					Log.v(TAG,"Token:or reg id "+regID);
					Log.v(TAG, "UserServerId "+usrUnqServerId);
					String appInstallBy;
					//varify the app package if its for iranian user's
					if(ConstantsBido.IS_IRANIAN_APP){
						appInstallBy="iran";
					}else{
						appInstallBy="playstore";
					}
					JSONParser jParserObj = JSONParser.getInstanceJSONParser();
					List <NameValuePair> nameValuePair = new ArrayList <NameValuePair>(2);
					nameValuePair.add(new BasicNameValuePair("userid", usrUnqServerId));
					nameValuePair.add(new BasicNameValuePair("token_id", regID));
					nameValuePair.add(new BasicNameValuePair("app_install_by", appInstallBy));
					msg=jParserObj.setGCMRegIdtoServer(GCM_SERVER_URL, nameValuePair);
					if(ConstantsBido.APPLICATION_DEBUG) 
						Log.v(TAG, "GCM Server Registration Msg: " + msg);
				} catch (Exception e) {
					// the response received so far is passed on unchanged
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String result) {				
				//@result JSON response in string
				if (!result.isEmpty()) {
					try {
						// onPostExecute runs on the UI thread, so the flag is written there.
						JSONObject jsonObj = new JSONObject(result);
						String status = "";
						if (jsonObj.has("status")) {
							status = jsonObj.getString("status");
						}
							// Status "1" or "2" sets the flag and "0" clears it. A missing or any
							// other status leaves the flag as it was. Surrounding whitespace is
							// ignored.
							if( status.trim().equals("1")|| status.trim().equals("2") ) { 
								// 1 or 2: token stored on server
								setGCMTokenServerPrefValue(context, true);
								if(ConstantsBido.APPLICATION_DEBUG) 
									Log.v(TAG, "token has been updated on server");
							} else if( status.trim().equals("0")) { 
								// 0: token not stored on server
								setGCMTokenServerPrefValue(context, false);
								
							}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * @method getGCMTokenServerPrefs
	 * 
	 * @param context
	 * @return GCM_SERVER_TOKEN_PREF
	 */
	private static SharedPreferences getGCMTokenServerPrefs(Context context) {
		return context.getSharedPreferences(GCM_SERVER_TOKEN_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * @method setGCMTokenServerPrefValue
	 * 
	 * @param context
	 * @parameter status
	 */
	public static void setGCMTokenServerPrefValue(Context context, Boolean isTokenServerUpdated) {
		// isTokenServerUpdated must not be null. putBoolean takes a primitive, so a null fails on
		// unboxing.
		SharedPreferences prefs = getGCMTokenServerPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(isTokenUpdatedOnServer,isTokenServerUpdated);
		editor.commit();
	}

	/**
	 * @method getGCMTokenServerPrefValue
	 * 
	 * @param context
	 * @return isTokenUpdated
	 */
	public static boolean getGCMTokenServerPrefValue(Context context) {
		SharedPreferences prefs = getGCMTokenServerPrefs(context);
		// Defaults to false, so with no record the caller sends the ID again.
		boolean isTokenUpdated = prefs.getBoolean(isTokenUpdatedOnServer, false);
		return isTokenUpdated;
	}

}
