/*
 * On launch, this starts a background request for the user's language lists from the server. When
 * the installed version code is above 6 and the version name parses above 4.0, it also adds any
 * bundled languages the user lacks and posts them to the same endpoint. It then reads the
 * registration flag through MainHelper, opens the landing or registration screen and finishes
 * itself. Last, it posts a task that starts ContactChangeService. The get task and langUpdate both
 * read and write the language selection in BidoSettings and in preferences, and neither waits for
 * the other.
 */
package com.dallario.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dallario.parser.JSONParser;
import com.dallario.service.ContactChangeService;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This is the main entry point of bido. On start, this class is called. It starts the language sync
 * and decides whether user is registered or not. If Yes it shows landing activity of bido 
 * and if no it shows user registration activity. 
 * 
 */
public class MainActivity extends Activity{

	private static final String TAG = "MainActivity";
	/**
	 * Holds the application context, set first in onCreate, which langUpdate and both tasks use
	 * for preference access after the activity has finished.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        context = getApplicationContext();
        UpdateLangAsyncTask updateLang = new UpdateLangAsyncTask();
        // The request runs off the main thread, so onCreate goes on at once and the screen choice
        // below never depends on its result.
        updateLang.execute();
        
        try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
	        int versionCode = packageInfo.versionCode;
	        // parseFloat needs a plain decimal version name; for example "4.1" gives 4.1F, which
	        // passes the 4.0F test below.
	        float versionName = Float.parseFloat(packageInfo.versionName);
	        System.out.println("Version Code == " +versionCode);
	        System.out.println("Version Name == "+ versionName);
	        // Example: version code 7 with name "4.1" runs langUpdate, while code 6 or name "4.0"
	        // skips it.
	        if (versionCode > 6 && versionName > 4.0F) {
	        	langUpdate();
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        // Reads the flag from the registration preferences, which is false when never stored, so a
        // fresh install goes to registration.
        Boolean isUserRegistered = MainHelper.getUserRegistrationPrefValue(context);

        if(isUserRegistered){
        	Log.v(TAG, "User Registered ");
        	
        	//Start the landing activity
            Intent intent = new Intent(context, com.dallario.main.BidoLandingActivity.class);
            intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing here removes this launcher screen, so Back from the next screen does not
            // come back to it.
            finish();
        }else{
            Log.v(TAG, "User Not Registered");
     	
        	//Start the registration activity
            Intent intent = new Intent(context, com.dallario.main.RegistrationActivity.class);
            intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
		
		//Handler to register contact change listener
		Handler contactChangeHandler = new Handler();
		// The handler is created on the main thread, so the runnable runs after onCreate returns
		// and after finish; any exception from starting the service is printed and dropped.
		contactChangeHandler.post(new Runnable() {           
			@Override
			public void run() {
			try {
				registerContactChangeListener(getApplicationContext());
				} 
			catch(Exception e){
					e.printStackTrace();
				}
		}
		});
	}

	/*A method call after updating application to update user language chosen code for setting language on server*/
	private void langUpdate() {
		if (ConstantsBido.APPLICATION_DEBUG) {Log.v(TAG, "UpdateUserLanaguage Account Called");}
		StringBuilder str_builder = new StringBuilder();
		// Reloads id, name, phone and languages from preferences into BidoSettings; only non-empty
		// stored values overwrite what is already there.
		MainHelper.initUserCredentialPrefValue(context);
		String userUnqId = BidoSettings.getUserUniqueServerId();
        String userName = BidoSettings.getUserName();
        String userPhone = BidoSettings.getUserPhone();
        String final_Str="";
        String userLanguages=BidoSettings.getLanguageSelected();
        // The cast holds because getLanguageToDownload always builds an ArrayList.
        final ArrayList<String> languageToPurchase = (ArrayList)getLanguageToDownload();
        if(!languageToPurchase.isEmpty()&&languageToPurchase.size()>0){
        	 for (int i = 0; i < languageToPurchase.size(); i++) {
	      			str_builder.append(languageToPurchase.get(i)+ ",");
	      		}
	      		
	      		int lastComma = str_builder.length();
	      		// Drops the trailing comma; for example missing languages a and b build "a,b," and
	      		// become "a,b".
	      		final_Str = (String) str_builder.subSequence(0, lastComma - 1);
	      	// userLanguages is not null here, because getLanguageToDownload returns an empty list
	      	// when the selection is null or blank and this branch is then skipped.
	      	userLanguages+= ","+final_Str;
	      	// The grown list is stored before the connection check, so it is kept locally even
	      	// when offline.
	      	MainHelper.setUserCredentialPrefValue(context, userUnqId, 
	      			userPhone, userName,userLanguages);
	      	
        	ConnectionDetector conn = new ConnectionDetector(context);
    		boolean isConnected = conn.isConnectingToInternet();
    	   
    	   if(isConnected){
    		   // Only the newly added languages in final_Str go to the server, not the whole
    		   // selection.
    		   new AsyncTaskLanguageSetter(final_Str).execute();
    	   }
        }
	}

	/**
	 * Posts the user id, action "set" and a comma-separated language list; the response is only
	 * logged in debug builds and the task's result is always null.
	 */
	private class AsyncTaskLanguageSetter extends AsyncTask<String, String, String>
    {
        String languageToSet;
		
    	public AsyncTaskLanguageSetter(String language) {
    		languageToSet = language;
    	}

		@Override
        protected String doInBackground(String... params) {
           try{
           String LANGUAGE_SETTER_URL = "https://service.example/webservices2/actiontolang.php";
           JSONParser jParserObj = JSONParser.getInstanceJSONParser();
		
			if(jParserObj != null){
				List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
				namePairValue.add(new BasicNameValuePair("userid",BidoSettings.getUserUniqueServerId()));
				namePairValue.add(new BasicNameValuePair("action","set"));
				namePairValue.add(new BasicNameValuePair("language",languageToSet));
				
				JSONObject jsonOBJ =  jParserObj.getUserJSONObject(LANGUAGE_SETTER_URL,namePairValue);
	    		if(jsonOBJ != null && jsonOBJ.length()>0){
	    			if(ConstantsBido.APPLICATION_DEBUG){Log.v(TAG, "Data: "+jsonOBJ);}
	    		}
			}
    		
           }catch(Exception e){
				e.printStackTrace();
			} 
            return null;
        }
        
    }
	
	private class UpdateLangAsyncTask extends AsyncTask<String, String, String>
    {
          @Override
          protected void onPreExecute() {
            super.onPreExecute();   
          }        
          
		@Override
        protected String doInBackground(String... params) {
    		String result = null;
           try{
           String NEAR_BY_URL = "https://service.example/webservices2/actiontolang.php";
           String usrUnqId = BidoSettings.getUserUniqueServerId();
       		// If BidoSettings has no id yet, it is loaded from preferences; it can still be null
       		// when none was ever stored.
       		if (usrUnqId == null) {
       			MainHelper.initUserCredentialPrefValue(context);
       			usrUnqId = BidoSettings.getUserUniqueServerId();
       		}
           JSONParser jParserObj = JSONParser.getInstanceJSONParser();
		
			if(jParserObj != null){
				List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
				namePairValue.add(new BasicNameValuePair("userid",usrUnqId));
				namePairValue.add(new BasicNameValuePair("action","get"));
				JSONObject jsonOBJ =  jParserObj.getUserJSONObject(NEAR_BY_URL,namePairValue);
	    		if(jsonOBJ != null && jsonOBJ.length()>0){
	    			if(ConstantsBido.APPLICATION_DEBUG){Log.v(TAG, "Data: "+jsonOBJ);}
	    			// getString throws when "status" or, further down, either language key is
	    			// missing; the empty catch then ends the task with result still null or
	    			// "SUCCESS" and no languages stored.
	    			if(jsonOBJ.getString("status").equals("1")){
	    				result = "SUCCESS";
	    				
				        JSONObject jsonObject;
		    			if(jsonOBJ.has("data")){
		    				jsonObject = jsonOBJ.getJSONObject("data"); 
		    			}else{
		    				jsonObject = null;
		    			}
		    			if(jsonObject != null && jsonObject.length()>0){
		    				String defaultLang = jsonObject.getString("default_languages");
		    				String paidLang = jsonObject.getString("paid_languages");
		    				if(defaultLang != null && defaultLang.length()>0 && paidLang != null && paidLang.length()>0){
		    					// Example: default "a,b" and paid "c" give "a,b,c", which replaces
		    					// the selection instead of being merged with it.
		    					String totalLang = defaultLang+","+paidLang;
		    					
		    					BidoSettings.setLanguageSelected(totalLang);
		    					// Uses the phone and name currently held in BidoSettings, so those
		    					// stored fields keep their present values.
		    					MainHelper.setUserCredentialPrefValue(MainActivity.this.context, usrUnqId, 
		    							BidoSettings.getUserPhone(), BidoSettings.getUserName(), totalLang);
		    				}
		    			}
				        
	    			}else{
	    				// Any status other than "1" counts as a failure, and the stored languages
	    				// stay as they are.
	    				result = "FAILED";
	    			}
	    		}
			}
    		
           }catch(Exception e){}
           // Null when the parser is missing, the response is empty, or an exception occurred;
           // onPostExecute ignores the value either way.
           return result;
        }
        
          @Override
          protected void onPostExecute(String result) {
          }
      }

	/**
	 * Returns the languages of the language list that the user has not selected yet
	 */
	private List<String> getLanguageToDownload() {
		String strArr_TotalLang[] = getResources().getStringArray(R.array.select_language);
		List<String> availLangList = new ArrayList<String>();
		// A null or blank selection yields an empty list, so langUpdate then adds nothing.
		if(BidoSettings.getLanguageSelected() != null && !BidoSettings.getLanguageSelected().trim().isEmpty()) {
			 // The split does not trim, so a selection "a, b" gives " b", which will not match "b"
			 // and leaves b counted as missing.
			 String[] strArr_UserSelectLang = BidoSettings.getLanguageSelected().split(",");
			List<String> totalLanguageList = new ArrayList<String>();
		        List<String> userSelectLang = new ArrayList<String>();
		        if (!totalLanguageList.isEmpty())
		        	totalLanguageList.clear();
		 
		        if (!userSelectLang.isEmpty())
		            userSelectLang.clear();
		        totalLanguageList = Arrays.asList(strArr_TotalLang);
		        userSelectLang = Arrays.asList(strArr_UserSelectLang);
		 
		        for (int i = 0; i < totalLanguageList.size(); i++) {
		 
		            // The match is exact and case-sensitive; for example, total [a,b,c] and
		            // selection "a,c" give [b], in the resource array's order.
		            if (!userSelectLang.contains(totalLanguageList
		                    .get(i))) {
		              availLangList.add(totalLanguageList.get(i));
		            }

		        }
		        return availLangList;
		} else {
			return availLangList;
		}
	}
	
	  /** method to register Contact Change Listener */
	private void registerContactChangeListener(Context appContext)
	{
		Intent contactChangeServiceIntent = new Intent(appContext,ContactChangeService.class);
		contactChangeServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		// Uses the activity's startService even though finish has already been called by the time
		// the posted runnable reaches this point.
		startService(contactChangeServiceIntent);
		
	}

}
