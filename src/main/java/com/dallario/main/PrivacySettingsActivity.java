/*
 * Shows four privacy switches (nearby, location, profile, online status) and keeps them in step
 * with stored preferences and the server. Each setting is an int where 0 means the toggle is
 * checked and 1 unchecked, and startup reads the stored values through MenuHelper into both the
 * toggles and the cached fields. A toggle click, when online, updates one cached field, starts an
 * upload of all four cached fields, and then stores the new value. Offline, it flips the toggle
 * back and shows an alert. If the upload returns null, the task writes back the values it captured
 * and redraws the toggles through the same startup routine.
 */
package com.dallario.main;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallario.parser.JSONParser;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PrivacySettingsActivity extends Activity{
	
	private static final String TAG = "PrivacySettingsActivity";
	private ToggleButton toggleNearby, toggleLocation, toggleSharingProfile, toggleStatus;
	/**
	 * Cached settings, 0 for on and 1 for off; the upload sends these fields rather than the
	 * stored preferences, so they must match the toggles before a task starts.
	 */
	private int privacy_nearby_value = 0, privacy_location_value = 0, privacy_profile_value = 0, privacy_status_value = 0;
	
	private Context context;
	
	private TextView tv_headerTitle;
	private LinearLayout ll_contactListback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.privacy_settings);
		// Set before initUI, whose preference reads need a Context.
		context = this;
		initUI();
		initializeHeader();
	}
	
	private void initUI(){
		toggleNearby = (ToggleButton) findViewById(R.id.togglebuttonNearby);
		toggleLocation = (ToggleButton) findViewById(R.id.togglebuttonLocation);
		toggleSharingProfile = (ToggleButton) findViewById(R.id.togglebuttonProfile);
		toggleStatus = (ToggleButton) findViewById(R.id.togglebuttonOnlineStatus);
		
		// Runs after the four findViewById calls because it sets the toggles' checked state.
		updateLastPrivacySettings();
	}
	

	/**
	 * Copies each stored preference into its toggle and cached field; only 0 and 1 are handled, so
	 * any other stored value leaves that toggle in its layout state and its field unchanged.
	 */
	private void updateLastPrivacySettings() {
		
		// One try covers all four reads, so an exception in an earlier read skips the later
		// settings, which keep their previous state.
		try {
		int privacy_nearby = MenuHelper.getPrivacyNearbyPrefValue(context);
		
		// Example: a stored nearby value of 1 unchecks the toggle and caches 1; a stored 0 checks
		// it and caches 0.
		if(privacy_nearby == 0){
			toggleNearby.setChecked(true);
			privacy_nearby_value = 0;
		}else if(privacy_nearby == 1){
			toggleNearby.setChecked(false);
			privacy_nearby_value = privacy_nearby;
		}
		
		int privacy_location = MenuHelper.getPrivacyLocationPrefValue(context);
		
		if(privacy_location == 0){
			toggleLocation.setChecked(true);
			privacy_location_value = privacy_location;
		}else if(privacy_location == 1){
			toggleLocation.setChecked(false);
			privacy_location_value = privacy_location;
		}
		
		int privacy_profile = MenuHelper.getPrivacyProfilePrefValue(context);
		
		if(privacy_profile == 0){
			toggleSharingProfile.setChecked(true);
			privacy_profile_value = privacy_profile;
		}else if(privacy_profile == 1){
			toggleSharingProfile.setChecked(false);
			privacy_profile_value = privacy_profile;
		}
		
		int privacy_status = MenuHelper.getPrivacyStatusPrefValue(context);
		
		if(privacy_status == 0){
			toggleStatus.setChecked(true);
			privacy_status_value = privacy_status;
		}else if(privacy_status == 1){
			toggleStatus.setChecked(false);
			privacy_status_value = privacy_status;
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	}


	private void initializeHeader() {
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.menuPrivacySettings));
		
		 // The header's back area just closes the screen; nothing is saved from here.
		 ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
		ll_contactListback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// Sends the user's current privacy options to the server.
	private class PrivacyUpdateAsyncTask extends AsyncTask<String, String, String> {
		
		/**
		 * The stored values before this click: the task is made before the click's value is saved.
		 */
		private final int[] saved = { MenuHelper.getPrivacyNearbyPrefValue(context), MenuHelper.getPrivacyLocationPrefValue(context),
				MenuHelper.getPrivacyProfilePrefValue(context), MenuHelper.getPrivacyStatusPrefValue(context) };
		
		/**
		 * Posts the user id and all four cached values as form pairs. The response is only logged
		 * in debug builds. The result is null when no reply came, and onPostExecute then undoes
		 * the click.
		 */
		@Override
		protected String doInBackground(String... params) {
			try{
				String PrivacyUpdateURL = "https://api.example/webservices2/updateprivacy.php";
				String usrUnqId = BidoSettings.getUserUniqueServerId();
				Log.v(TAG, "User Id : " + usrUnqId);
				// A null parser gives a null result, which makes onPostExecute roll back the
				// click.
				JSONParser jParserObj = JSONParser.getInstanceJSONParser();
				if(jParserObj != null){
					List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
					namePairValue.add(new BasicNameValuePair("userid", usrUnqId));
					namePairValue.add(new BasicNameValuePair("nearby_privacy", String.valueOf(privacy_nearby_value)));
					namePairValue.add(new BasicNameValuePair("location_privacy", String.valueOf(privacy_location_value)));
					namePairValue.add(new BasicNameValuePair("profile_privacy", String.valueOf(privacy_profile_value)));
					namePairValue.add(new BasicNameValuePair("status_privacy", String.valueOf(privacy_status_value)));
					Log.v(TAG, "data sent for settings----"+namePairValue.toString());
					JSONObject jsonOBJ = jParserObj.getUserJSONObject(PrivacyUpdateURL, namePairValue);
					// The nested if has no braces: the log runs only for a non-empty reply when
					// the debug flag is on.
					if(jsonOBJ != null && jsonOBJ.length() > 0)
						if(ConstantsBido.APPLICATION_DEBUG)
							Log.v(TAG, "Data: "+jsonOBJ);
					// Any non-null reply counts as success, even an empty object; only a missing
					// reply or a caught exception ends in null.
					return jsonOBJ != null ? "SUCCESS" : null;
				}
				return null;
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * A failed upload leaves the server on the old values, so they are stored and shown again
		 * and the user is told, as for an offline click.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				MenuHelper.setBidoPrivacyNearbyPrefValue(context, saved[0]);
				MenuHelper.setBidoPrivacyLocationPrefValue(context, saved[1]);
				MenuHelper.setBidoPrivacyProfilePrefValue(context, saved[2]);
				MenuHelper.setBidoPrivacyStatusPrefValue(context, saved[3]);
				// Reloading from the restored preferences also resets the cached fields, so the
				// next upload sends the old values again.
				updateLastPrivacySettings();
				// The alert is skipped if the activity is already finishing, since a dialog needs
				// the activity's window.
				if (!isFinishing())
					new AlertDialogManager().showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
							getResources().getString(R.string.NetConnectionMSG), false);
			}
		}
		
	}
	
	
	public void onToggleClicked(View view) {
	    
	    int i = view.getId();
	    AlertDialogManager alert = new AlertDialogManager();
		// One connectivity check per click decides between uploading and reverting the toggle.
		ConnectionDetector conn = new ConnectionDetector(getApplicationContext());
		boolean isConnected = conn.isConnectingToInternet();
		
	    if (i == R.id.togglebuttonNearby){	    	
	    	// A ToggleButton has already flipped its checked state when the click reaches this
	    	// handler, so negating it gives the state before the click.
	    	boolean lastStatus = !toggleNearby.isChecked();
	    	Log.v(TAG, "Toggle Nearby Clicked "+lastStatus);
	        
	    	if(isConnected){
	    		// Example: nearby was off (1); the click checks it, so on is true and the cached
	    		// value becomes 0.
	    		boolean on = toggleNearby.isChecked();
	    		
	    		if (on) {
	    			Log.v(TAG, "Toggle Nearby On");
	    			privacy_nearby_value = 0;
	    		} else {
	    			privacy_nearby_value = 1;
	    			Log.v(TAG, "Toggle Nearby Off");
	    		}
	    		// The task sends all four cached fields, so the three untouched settings go up
	    		// again with their current values.
	    		new PrivacyUpdateAsyncTask().execute();
	    	}else{
	    		// The cached field was not changed on this path, so the save below writes back the
	    		// value already stored.
	    		toggleNearby.setChecked(lastStatus);
	    		alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
						getResources().getString(R.string.NetConnectionMSG), false);
	    	}
	    	// Runs in both branches. The preference is saved before the upload finishes; a failed
	    	// upload puts the previous value back.
	    	MenuHelper.setBidoPrivacyNearbyPrefValue(context, privacy_nearby_value);
	    	
	    }else if (i == R.id.togglebuttonLocation){
	    	// Same steps as the nearby toggle, applied to location.
	    	boolean lastStatus = !toggleLocation.isChecked();
	    	Log.v(TAG, "Toggle Location Clicked "+lastStatus);
	    	
	    	if(isConnected){
	    		boolean on = toggleLocation.isChecked();
	    		
	    		if (on) {
	    			Log.v(TAG, "Toggle Location on");
	    			privacy_location_value = 0;
	    		} else {
	    			privacy_location_value = 1;
	    			Log.v(TAG, "Toggle Location off");
	    		}
	    		new PrivacyUpdateAsyncTask().execute();
	    	}else{
	    		toggleLocation.setChecked(lastStatus);
	    		alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
						getResources().getString(R.string.NetConnectionMSG), false);
	    	}
	        MenuHelper.setBidoPrivacyLocationPrefValue(context, privacy_location_value);
	        
	    }else if (i == R.id.togglebuttonProfile){
	        
	    	// Same steps again for the profile toggle.
	    	boolean lastStatus = !toggleSharingProfile.isChecked();
	    	Log.v(TAG, "Toggle Profile Clicked "+lastStatus);
	    	
	    	if(isConnected){
	    		boolean on = toggleSharingProfile.isChecked();
	    		if (on) {
	    			privacy_profile_value = 0;
	    			Log.v(TAG, "Toggle Profile On");
	    		} else {
	    			privacy_profile_value = 1;
	    			Log.v(TAG, "Toggle Profile Off");
	    		}
	    		new PrivacyUpdateAsyncTask().execute();
	    	}else{
	    		toggleSharingProfile.setChecked(lastStatus);
	    		alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
						getResources().getString(R.string.NetConnectionMSG), false);
	    	}
	        
	        MenuHelper.setBidoPrivacyProfilePrefValue(context, privacy_profile_value);
	        
	    }else if (i == R.id.togglebuttonOnlineStatus){
	    	
	    	// Same steps again for the online-status toggle.
	    	boolean lastStatus = !toggleStatus.isChecked();
	    	Log.v(TAG, "Toggle Status Clicked "+lastStatus);
	    	
	    	if(isConnected){
	    		boolean on = toggleStatus.isChecked();
	    		if (on) {
	    			privacy_status_value = 0;
	    			Log.v(TAG, "Toggle Status On");
	    		} else {
	    			privacy_status_value = 1;
	    			Log.v(TAG, "Toggle Status Off");
	    		}
	    		new PrivacyUpdateAsyncTask().execute();
	    	}else{
	    		toggleStatus.setChecked(lastStatus);
	    		alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
						getResources().getString(R.string.NetConnectionMSG), false);
	    	}
	    	
	        MenuHelper.setBidoPrivacyStatusPrefValue(context, privacy_status_value);
	    }
	}
}
