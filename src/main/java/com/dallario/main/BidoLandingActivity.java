/*
 * Runs the landing screen. On creation it warns when no Google account is configured and toasts
 * when Google Play Services is missing. It then wires five navigation tiles and the header, and
 * initialises user credentials, device dimensions and current location before starting the
 * background service. Each resume posts a notification registration to the main thread. Clicks are
 * debounced to one per second, and the call history and nearby screens open only with an internet
 * connection, otherwise a connection alert is shown. updateLastUpdatedTime sends the user's server
 * id and online status to a web service through an AsyncTask when connected.
 */
package com.dallario.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.async.AsyncTaskUpdateLastTime;
import com.dallario.service.BidoBackgroundService;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.util.ConstantsBido;

/**************************************************************************************
 * Class Name:BidoLandingActivity This class contains all basic settings to start
 * BidoLandingActivity Implements onClick listener of OnClick
 **************************************************************************************
 */
public class BidoLandingActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "BIDOLandingPage";
	/**
	 * Navigation tiles wired in initUI; onClick tells them apart by reference.
	 */
	private RelativeLayout rl_bidoContactList, rl_bidoCallHistory,rl_bidoNearByBido, rl_bidoMyProfile, rl_bidoMenu;
	private ImageView img_headerBackArrow;
	private TextView tv_headerTitle;
	private Context context;
	/**
	 * Time of the last accepted click in elapsedRealtime milliseconds; starting at 0 lets the
	 * first click pass once the device has been up more than a second.
	 */
	private long mLastClickTime = 0;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override 
	/**************************************************************************
	 * interface: onCreate Description: first menthod get called and initialize view and set layout
	 ***************************************************************************
	 */
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		// Set before showAlert, which builds its dialog from this field.
		context = this; 

		// deviceHasGoogleAccount returns the text true or false, and this case-insensitive match
		// on false triggers the warning.
		if (deviceHasGoogleAccount().toString().equalsIgnoreCase("false")) {
			showAlert();
		}

		// A missing Play Services package only produces a toast; startup continues.
		if (!isGooglePlayServiceInstalled()) {
			Toast.makeText(getApplicationContext(),
					"No google play services", 1000).show();
			
		}

		// Views are looked up here, so this must follow setContentView; the background service
		// starts last, after credentials, dimensions and location are initialised.
		initUI();
	
		// initialize header title
		initializeHeader();
		// initialize user credentials
		initUserCredentials();
		// initialize Device dimension
		ConstantsBido.initializeDeviceDimension(this);
		// initialize current location
		ConstantsBido.initializeCurrentLocation(context);
		// start background process
		startBidoBackgroundService();
		
	}

	@Override
	/**************************************************************************
	 * interface: onResume Description: This method is called once the activity is resumed after killed,paused,...
	 ***************************************************************************
	 */
	protected void onResume() { 
		super.onResume();

		Handler handler=new Handler();
		
		// Posting to a Handler made on the main thread runs registration on that thread after
		// onResume returns. It runs again on every resume, and any exception is printed rather
		// than crashing the activity.
		handler.post(new Runnable() { 
			
			
			@Override
			public void run() {
				try {
					// register GCM notification if it has not already registered.
					GCMNotificationRegistration gcmRegistration = new GCMNotificationRegistration(context,BidoLandingActivity.this);
					gcmRegistration.registrationGCMNotification();
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}

	/**************************************************************************
	 * Method: startBidoBackgroundService Description: starts background service 
	 ***************************************************************************
	 */
	private void startBidoBackgroundService() {
		// Failures are printed and not rethrown, so onCreate still completes.
		try {
			// initialize background service
			Intent bidobgIntent = new Intent(getApplicationContext(),BidoBackgroundService.class);
			bidobgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(bidobgIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**************************************************************************
	 * Method: updateLastUpdatedTime Description: Update last updated time and
	 * online status on the server
	 ***************************************************************************
	 */
	private void updateLastUpdatedTime() {
		try {

			ConnectionDetector conn = new ConnectionDetector(getApplicationContext());
			boolean isConnected = conn.isConnectingToInternet();
			// With no connection nothing is sent.
			if (isConnected) {
				String UPDATE_LASTTIME_URL = "http://vendor-site.example/webservices2/updatelasttime.php";

				String usrUnqServerId = BidoSettings.getUserUniqueServerId();

				// if userUniqServerId is null then init user credential values
				if (usrUnqServerId == null) {
					MainHelper.initUserCredentialPrefValue(context);
					usrUnqServerId = BidoSettings.getUserUniqueServerId();
				}

				// The online status is the String returned by isNamedProcessRunning, passed
				// through unchanged.
				String userOnlineStatus = ConstantsBido.isNamedProcessRunning(context);

				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "UsrUnqId: " + usrUnqServerId);
					Log.v(TAG, "Time update via last time update");
				}

				// Parameters go in URL, server id, status order; the request runs on the
				// AsyncTask's background thread, so this method returns at once.
				new AsyncTaskUpdateLastTime().execute(UPDATE_LASTTIME_URL, usrUnqServerId, userOnlineStatus);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**************************************************************************
	 * Method: deviceHasGoogleAccount Description:check for a google account configured on the device
	 ***************************************************************************
	 */
	private CharSequence deviceHasGoogleAccount() {

		AccountManager accMngr = AccountManager.get(BidoLandingActivity.this);
		Account[] accArray = accMngr.getAccountsByType("com.google");
		// Any count of one or more accounts of type com.google yields true.
		if (accArray.length >= 1) {
			return "true";
		} else {
			return "false";
		}
	}

	
	
	/**************************************************************************
	 * Method: isGooglePlayServiceInstalled Description: check for GooglePlayServices is installed or not
	 ***************************************************************************
	 */
	public boolean isGooglePlayServiceInstalled() {
		boolean isAppInstalled = false;

		// getApplicationInfo throws NameNotFoundException when the package is not installed, which
		// is the only case mapped to false; other exceptions propagate.
		try {
			getPackageManager().getApplicationInfo(
					"com.google.android.gms", 0);
			isAppInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isAppInstalled = false;
		}
		return isAppInstalled;
	}

	public void showAlert() {

		// Uses the context field, so it must be called after onCreate assigns it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		// Setting Dialog title and message
		alertDialog.setTitle("No Google Account");
		alertDialog
				.setMessage("Please configure Google account on your device. else you will not receive notification for new text chat.");

		// On pressing OK button
		alertDialog.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK only dismisses the dialog; no other action follows.
						dialog.cancel();
					}
				});
		alertDialog.show();
	}
	
	/**************************************************************************
	 * Method: initializeHeader() Description: Initialize UI views for header
	 ***************************************************************************
	 */
	private void initializeHeader() {
		img_headerBackArrow = (ImageView) findViewById(R.id.img_headerbackArrow);
		
		// The back arrow is hidden on this screen, so the header shows only the title.
		img_headerBackArrow.setVisibility(View.GONE);
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.landingpage));
		
	}

	
	/**************************************************************************
	 * Method: initUserCredentials Description: Initialize User credentials values
	 ***************************************************************************
	 */
	private void initUserCredentials() {
		try{
	
			// Exceptions are printed so onCreate continues to the next step.
			MainHelper.initUserCredentialPrefValue(context);
	
	}catch(Exception e)
	{
		e.printStackTrace();
	}
	}
	
	/**************************************************************************
	 * Method: initUI() Description: Initialize UI views
	 ***************************************************************************
	 */
	private void initUI() {
		// Each id must exist in main_activity; a missing one leaves the field null and the
		// setOnClickListener call below throws.
		rl_bidoContactList = (RelativeLayout) findViewById(R.id.rl_bidoContactList);
		rl_bidoCallHistory = (RelativeLayout) findViewById(R.id.rl_bidoCallHistory);
		rl_bidoNearByBido  =(RelativeLayout) findViewById(R.id.rl_bidoNearBy);
		rl_bidoMyProfile = (RelativeLayout) findViewById(R.id.rl_bidoMyProfile);
		rl_bidoMenu = (RelativeLayout) findViewById(R.id.rl_bidoMenu);

		// set onClick Listener
		rl_bidoContactList.setOnClickListener(this);
		rl_bidoCallHistory.setOnClickListener(this);
		rl_bidoNearByBido.setOnClickListener(this);
		rl_bidoMyProfile.setOnClickListener(this);
		rl_bidoMenu.setOnClickListener(this);

	}

	@Override
	/**************************************************************************
	 * interface: onClick Description: This method handles the click event of all UI views
	 ***************************************************************************
	 */
	public void onClick(View view) {
		// Debounce example: a click at 5000 ms is accepted; one at 5600 ms is ignored without
		// moving mLastClickTime, and one at 6100 ms is accepted.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
		
		Intent intent;
		// Connectivity is checked on every accepted click, though only the call history and nearby
		// branches use it.
		AlertDialogManager alert = new AlertDialogManager();
		ConnectionDetector conn = new ConnectionDetector(
				getApplicationContext());
		boolean isConnected = conn.isConnectingToInternet();

		if (view == rl_bidoContactList) {
			intent = new Intent(context, ContactListActivity.class);
			// Each tile starts its screen with FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (view == rl_bidoCallHistory) {
			if (isConnected) {
				intent = new Intent(context, CallHistoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				// Offline, the connection alert built from string resources is shown instead of
				// opening the screen.
				alert.showAlertDialog(
						BidoLandingActivity.this,
						getResources().getString(
								R.string.NetConnectionTitle),
						getResources().getString(
								R.string.NetConnectionMSG), false);
			}

		}else if (view == rl_bidoNearByBido) {
			
			if(isConnected)
			{
			intent = new Intent(context, BidoNearByActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			}else
			{
				alert.showAlertDialog(
						BidoLandingActivity.this,
						getResources().getString(
								R.string.NetConnectionTitle),
						getResources().getString(
								R.string.NetConnectionMSG), false);
			}
			

		} 
		else if (view == rl_bidoMyProfile) {
			intent = new Intent(context, MyProfileActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (view == rl_bidoMenu) {
			intent = new Intent(context, BidoMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	

}
