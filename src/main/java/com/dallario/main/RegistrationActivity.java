/*
 * Runs the sign-up screen: it pre-selects the country from the SIM and checks the phone number and
 * nickname the user types. On confirmation it stores them in BidoSettings, texts a confirmation
 * code by SMS and posts the registration to the server in a background task. onCreate wires the
 * views first, because the country lookup writes localePosition and then fills the spinner, code
 * label and flag views. localePosition is the shared index into the parallel country-name,
 * country-code and flag arrays; the SIM lookup and spinner selection set it, and Continue reads
 * it. A successful server reply saves the returned user id and credentials, then starts GCM
 * notification registration.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.encrypt.CodeDecodeBido;
import com.dallario.encrypt.EncryptDecryptBean;
import com.dallario.parser.JSONParser;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.social.GooglePlusActivity;
import com.dallario.social.TwitterActivity;
import com.dallario.util.BidoUtil;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegistrationActivity extends Activity implements OnClickListener,OnItemSelectedListener {

	private static final String TAG="RegistrationActivity";
	private TextView tv_continue, tv_headerTitle,tv_coutryISOCode;
	private EditText et_phoneNumber, et_userName;
	private Spinner sp_countryName;
	/**
	 * Loaded by setCountryISOCode. Both arrays and BidoUtil.flags are indexed by localePosition,
	 * so they must list countries in the same order as the spinner rows and the
	 * CountryCodes_locale_name entries.
	 */
	private String []strArr_countryName;
	private String []strArr_countryISOCode;
	private ImageView img_countryFlag; 

	private ImageView img_headerBackArrow;
	private Context context;
	private ImageView img_facebook, img_twitter,img_googleplus;
	public final String RegistrationTitle = "Registration";
	public final String PhoneErrorStrWith0="Please do not enter phone number starting with 0.";

	private RelativeLayout rl_SelectLanguages;

	private String[] strArr_languages;
	final ArrayList<Integer> seletedLanguageItems = new ArrayList<Integer>();
	final ArrayList<Integer> checkedItemsArray=new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		context=this;
		Log.v(TAG, "onCreate Method");
		// initUI must run before setCountryTelecomCode, which writes into the spinner, code label
		// and flag views that initUI looks up.
		initUI();
		initializeHeader();
		initializeIMEI();
		setCountryTelecomCode();
		ConstantsBido.initializeCurrentLocation(context);
		ConstantsBido.initializeDeviceDimension(this);
		// hideKeyBoard already catches its own errors; this extra guard keeps any failure from
		// stopping onCreate.
		try {
			hideKeyBoard();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Closes this screen when the user is already registered.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible, so coming back here after registration has
		// been saved closes the screen at once.
		Boolean isUserRegistered= MainHelper.getUserRegistrationPrefValue(context);
		if(isUserRegistered){
			finish();
		}
	}
	/*
	 * this method initializing the views of header.
	 */
	private void initializeHeader() {
		img_headerBackArrow = (ImageView) findViewById(R.id.img_headerbackArrow);

		// The back arrow is hidden, so the header offers no way back from this screen.
		img_headerBackArrow.setVisibility(View.GONE);
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.registration));
	}
	/*
	 * This method is used to get IMEI of Device.
	 */
	private void initializeIMEI()
	{
		// The IMEI is cached in BidoSettings. TelephonyManager is only queried when nothing, or an
		// empty string, is stored. Whatever it returns is saved and later sent as the imei
		// parameter of the registration request.
		String deviceImei=BidoSettings.getUserIMEI();
		if(deviceImei!=null && !deviceImei.equals("")){
			Log.v(TAG, "device Imei: "+deviceImei);
		}else{
			//get the IMEI of the device
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			String imei = tm.getDeviceId();
			Log.v(TAG, "IMEI obtained: "+imei);
			BidoSettings.setUserIMEI(imei);
		}
	}

	/*
	 * Looks up the country from the SIM and, if found, shows its name and ISO code.
	 */
	private void setCountryTelecomCode(){
		String countryZipCode=getCountryISOCode();
		// An empty result means no entry matched the SIM country, or the lookup threw. In that
		// case localePosition stays -1 and the spinner keeps its default row.
		if(countryZipCode!=null && countryZipCode.length()>0){
			setCountryISOCode();
		}
	}

	/*
	 * This method sets country ISO Code which comes with contry name according to their locale.
	 */
	private void setCountryISOCode(){
		strArr_countryName=getResources().getStringArray(R.array.country_name_array);
		strArr_countryISOCode=getResources().getStringArray(R.array.CountryCodes);
		// localePosition stays -1 until the SIM lookup or a spinner selection sets it; with -1 the
		// arrays are still loaded but no view changes. Example: position 5 selects spinner row 5,
		// shows "+" followed by CountryCodes[5], and sets flag 5 as the background.
		if(localePosition!=-1){
			sp_countryName.setSelection(localePosition);
			tv_coutryISOCode.setText("+"+strArr_countryISOCode[localePosition]);			
			img_countryFlag.setBackgroundResource(BidoUtil.flags[localePosition]);
			if(ConstantsBido.APPLICATION_DEBUG){
				Log.v(TAG, "CountryLocale Name: "+strArr_countryName[localePosition]);
				Log.v(TAG, "CountryLocaleISOCode: "+strArr_countryISOCode[localePosition]);
			}
		}
	}

	/*
	 * This method initializing the views and it's components.
	 */
	private void initUI(){
		tv_continue = (TextView) findViewById(R.id.tv_regis_continue);
		tv_continue.setOnClickListener(this);
		et_userName=(EditText) findViewById(R.id.et_user_name);
		// Each touch makes the field focusable and focused, then toggles the soft keyboard.
		// Returning false lets the EditText still handle the touch itself, so cursor placement and
		// typing work as usual.
		et_userName.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
					et_userName.setFocusable(true);
					et_userName.setFocusableInTouchMode(true);
					et_userName.setCursorVisible(true); 
					et_userName.setClickable(true);
					et_userName.requestFocus();
					InputMethodManager m = (InputMethodManager) RegistrationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (m!= null) {
						m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				return false;
			}
		});
		
		et_phoneNumber = (EditText) findViewById(R.id.et_phone_number);
		// Same touch handling as the nickname field above.
		et_phoneNumber.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					et_phoneNumber.setFocusable(true);
					et_phoneNumber.setFocusableInTouchMode(true);
					et_phoneNumber.setCursorVisible(true); 
					et_phoneNumber.setClickable(true);
					et_phoneNumber.requestFocus();
					InputMethodManager m = (InputMethodManager) RegistrationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (m!= null) {
						m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				return false;
			}
		});
		tv_coutryISOCode=(TextView) findViewById(R.id.tv_countryISOCode);
		sp_countryName=(Spinner) findViewById(R.id.sp_country_name);
		sp_countryName.setOnItemSelectedListener(this);
		img_countryFlag=(ImageView) findViewById(R.id.img_country_flag);
		img_facebook = (ImageView) findViewById(R.id.img_facebook_invite);
		img_twitter = (ImageView) findViewById(R.id.img_twitter_invite);
		img_googleplus = (ImageView) findViewById(R.id.img_googleplus_invite);
		img_facebook.setOnClickListener(this);
		img_twitter.setOnClickListener(this);
		img_googleplus.setOnClickListener(this);

		strArr_languages = getResources().getStringArray(R.array.select_language);
		// Every language is stored as the default selection. doInBackground sends this
		// comma-separated string as the language parameter and saves it with the user credentials.
		defaultLanguages="ENGLISH,FRENCH,LATIN,RUSSIAN,TURKISH,JAPANESE,KOREAN,GERMAN,ITALIAN,SPANISH,PORTUGUESE,POLISH,SWEDISH,HINDI,ARABIC,CHINESE,PERSIAN";
		BidoSettings.setLanguageSelected(defaultLanguages);
	}
	/*
	 * This method is used to Handle all Click Events.
	 */
	@Override
	public void onClick(View view) {
		
		int viewId = view.getId();
		AlertDialogManager alert = new AlertDialogManager();
		ConnectionDetector conn=new ConnectionDetector(context); 
		// Connectivity is checked once per click, and every branch below is gated on that single
		// result.
		boolean isConnected= conn.isConnectingToInternet();
		if (viewId == R.id.tv_regis_continue) {
			if(isConnected){
				boolean validate;
				toggle(true);
				// validate shows its own alert and moves focus when it fails, so nothing more is
				// done here on false.
				validate = validate();
		
				if (validate) {
					// Reads the arrays at localePosition, so a country must have been set by the
					// SIM lookup or the spinner before Continue is pressed.
					String countryISOCODE="+"+strArr_countryISOCode[localePosition];
					BidoSettings.setUserLocaleISO(countryISOCODE);
					String countryName=strArr_countryName[localePosition];
					BidoSettings.setCountryName(countryName);
					et_phoneNumber=(EditText)findViewById(R.id.et_phone_number);
					String phone_value=et_phoneNumber.getText().toString();
					
					et_userName=(EditText) findViewById(R.id.et_user_name);
					String userName=et_userName.getText().toString();
					Log.v("nearby", "userName: "+userName);
					
					// Accepts 9 to 12 digits with a first digit of 1 to 9. Example: "912345678" (9
					// digits) matches; "12345678" (8 digits) and "0912345678" do not.
					String pattern = "^[1-9][0-9]{8,11}$";
					Pattern regEx = Pattern.compile(pattern);
					Matcher matcher = regEx.matcher(phone_value);
					// The nickname and phone are saved to BidoSettings before the disclaimer
					// opens. The OK handler, the SMS sender and the background task all read them
					// from there.
					if (matcher.find()) {
						String match = matcher.group();
						if(ConstantsBido.APPLICATION_DEBUG){
							Log.d("Match: ", "Phone: " + phone_value+ "\nMatch: " + match + " Found");
						}
						BidoSettings.setUserName(userName);
						BidoSettings.setUserPhone(phone_value);
						showPopUpDisclaimer(context);
					}
					else if(phone_value.startsWith("0")){
						alert.showAlertDialog(context, "Registration","Please do not enter phone number starting with 0.", true);
						et_phoneNumber.setSelection(phone_value.length());
						et_phoneNumber.setFocusable(true);
						et_phoneNumber.requestFocus();
					}else{
						alert.showAlertDialog(context, "Registration", getResources().getString(R.string.dummy_number), true);
						et_phoneNumber.setSelection(phone_value.length());
						et_phoneNumber.setFocusable(true);
						et_phoneNumber.requestFocus();
					}
				}
			}else{	
				alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle), getString(R.string.NetConnectionMSG), false);
			}
		}else if (viewId == R.id.img_facebook_invite) {
			if(isConnected){
				// Each social icon only opens its invite screen in a new task, and only when a
				// connection was detected.
				Intent fbIntent = new Intent(context, Facebook.class);
				fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(fbIntent);
			}else{
				alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),getString(R.string.NetConnectionMSG),false);
			}
		} else if (viewId == R.id.img_twitter_invite) {
			if(isConnected){
				Intent twIntent = new Intent(context,TwitterActivity.class);
				twIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(twIntent);		
			}else{
				alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),getString(R.string.NetConnectionMSG),false);
			}
		} else if(viewId==R.id.img_googleplus_invite){
			if(isConnected){
				Intent intent= new Intent(context, GooglePlusActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else{
				alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),getString(R.string.NetConnectionMSG),false);
			}
		}
	}
	private int localePosition=-1;
	private int languagePosition=-1;
	/*
	 * This method sets selected item position of country name/country ISO code.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the country spinner is handled; it is the only view this class registers with this
		// listener.
		if (parent.equals(sp_countryName)) {
			try {
				// The position is stored first so setCountryISOCode below updates the code label
				// and flag for the new row. The text recolour and cast sit inside the try, so a
				// missing child view is only logged.
				this.localePosition=position;
				((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#00aaf1"));
				setCountryISOCode();
				hideKeyBoard();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 * This method is called when nothing is selected from country name/ISO code spinner.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	private void dialogCompletRegistration(Context ctx) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Registration");
		builder.setMessage("Do you want to complete registration?");
		builder.setCancelable(false);
		builder.setIcon(R.drawable.logo_small)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(context,ConfirmationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				try {
					dialog.dismiss();

					CodeDecodeBido codeDecodeBido=new CodeDecodeBido();
					codeDecodeBido.codeEncryptionSingleStr(BidoSettings.getUserPhone());
					setRegistredValueOnServer();
				} catch (Exception e) {
					e.printStackTrace();
				}}
		})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Shows the confirmation-code notice. Connectivity is sampled once, when the dialog is built,
	 * and that value is used when OK is pressed later.
	 */
	private void showPopUpDisclaimer(Context ctx){
		AlertDialogManager alert = new AlertDialogManager();
		ConnectionDetector conn=new ConnectionDetector(getApplicationContext()); 
		final boolean isConnected= conn.isConnectingToInternet();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Registration");
		builder.setMessage(Html.fromHtml("You will get confirmation code via message. Enter confirmation code in input code and click on continue button. "));
		builder.setCancelable(false);
		builder.setIcon(R.drawable.logo_small);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					if(isConnected){
						try {
							// The registration task is started before the SMS is sent, so it runs
							// even when sending the code fails below.
							dialog.dismiss();
							CodeDecodeBido codeDecodeBido=new CodeDecodeBido();
							codeDecodeBido.codeEncryptionSingleStr(BidoSettings.getUserPhone());
							setRegistredValueOnServer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sends the code from EncryptDecryptBean.getRandomCode(). On failure the
						// user stays on this screen with an alert; otherwise a toast confirms and
						// ConfirmationActivity opens.
						if(!sendCodetoUser(EncryptDecryptBean.getRandomCode())){
							alert.showAlertDialog(RegistrationActivity.this, "Registration", "Code could not be sent. Please try again.", false);
							return;
						}
						Toast.makeText(getApplicationContext(), "Code send to you successfully. Please find code in your message.", 1000).show();
						Intent intent = new Intent(context,ConfirmationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}else{
						alert.showAlertDialog(RegistrationActivity.this,RegistrationActivity.this.getResources().getString(R.string.NetConnectionTitle), RegistrationActivity.this.getResources().getString(R.string.NetConnectionMSG),false);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// Cancel only closes the dialog. The nickname and phone saved in onClick stay in
		// BidoSettings, and no code is sent.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

		AlertDialog alertBuilder = builder.create();
		alertBuilder.show();
	}

	/*
	 * This method sends the confirmation code to the user's phone number by SMS; false if sending failed.
	 */
	private boolean sendCodetoUser(String randomCode) {
		if(ConstantsBido.APPLICATION_DEBUG){
			Log.v("ConfirmationActivity", "Code For user to Verify: "+randomCode);
		}
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// The destination is the stored "+" code followed by the phone. Example: "+44" and
			// "912345678" give "+44912345678".
			smsManager.sendTextMessage(BidoSettings.getUserLocaleISO()+ BidoSettings.getUserPhone(), null, "T-Talk Confirmation Code : "+ randomCode, null, null);
		} catch (Exception e) {
			Log.e("RegistrationActivity", ""+e.getLocalizedMessage());
			e.printStackTrace();
			// Only an exception from SmsManager returns false. The sent and delivery intents are
			// null, so true means the message was handed over without error, not that it arrived.
			return false;
		}
		return true;
	}
/*
 * This method is use to initializing Registration to server by using AsyncTask.
 */
	private void setRegistredValueOnServer() {
		try {
			// A new task instance is created per call; each one runs its own retry loop and
			// progress dialog.
			new AsyncTaskRegistration().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts the stored registration fields to the server off the UI thread while a non-cancelable
	 * progress dialog covers the screen. doInBackground returns "SUCCESS" or null to
	 * onPostExecute.
	 */
	public class AsyncTaskRegistration extends AsyncTask<String, String, String> {
		private ProgressDialog pDialogRegistration;
		private static final String TAG="AsyncTaskRegistration";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// If the dialog cannot be created or shown, the error is logged only in debug
				// builds and the request still runs.
				pDialogRegistration = new ProgressDialog(RegistrationActivity.this);
				pDialogRegistration.setMessage(Html.fromHtml("<b>Wait</b><br/>Registration in process..."));
				pDialogRegistration.setIndeterminate(true);
				pDialogRegistration.setCancelable(false);
				pDialogRegistration.show();
			}catch(Exception e) {
				if(ConstantsBido.APPLICATION_DEBUG){
					Log.e("AsyncTaskRegistration: ", e.toString());
				}
			}
		}
		@Override
		protected String doInBackground(String... params) {
			// Makes up to six attempts, i from 0 to 5. Each attempt is preceded by a 2000 ms
			// sleep, so even the first request waits 2 s and six failures spend 12 s sleeping. A
			// non-matching status, an empty reply or any exception moves on to the next attempt.
			for(int i=0;i<=5;i++){
				try{
					Log.v(TAG, "Thread went to sleep");
					Thread.sleep(2000);
				}catch(InterruptedException e){	
					e.printStackTrace();					
				}
				try{
					String registrationURL="https://app-backend.example/webservices2/registration.php";
					if(ConstantsBido.APPLICATION_DEBUG){
						Log.v(TAG, "Registration webservice URL "+registrationURL);
					}
					JSONParser parserObj=JSONParser.getInstanceJSONParser();

					// When no parser instance is returned, this attempt sends nothing and the loop
					// moves on.
					if(parserObj!=null){
						String userUniqueId;
						String phone= BidoSettings.getUserPhone();
						String name= BidoSettings.getUserName();
						String countryName= BidoSettings.getCountryName();
						String countryIsoCode=BidoSettings.getUserLocaleISO();
						String userIMEI=BidoSettings.getUserIMEI();
						String languageSelected=BidoSettings.getLanguageSelected();
						String encryptedCode=EncryptDecryptBean.getEncryptedCode();

						// app_install_by is one of two fixed values, chosen by
						// ConstantsBido.IS_IRANIAN_APP.
						String appInstallBy;
						if(ConstantsBido.IS_IRANIAN_APP){
							appInstallBy="iran";
						}else{
							appInstallBy="playstore";
						}
						if(ConstantsBido.APPLICATION_DEBUG){
							Log.v(TAG, "phone: " + phone);
							Log.v(TAG, "name: " + name);
							Log.v(TAG, "countryName: " + countryName);
							Log.v(TAG, "countryIsoCode: " + countryIsoCode);
							Log.v(TAG, "userIMEI: " + userIMEI);
							Log.v(TAG, "languageSelected: " + languageSelected);
							Log.v(TAG, "EncryPtedCode: " + encryptedCode);
						}
						// The capacity of 2 is only an initial size; the list grows to hold all
						// eight fields.
						List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(
								2);
						namePairValue.add(new BasicNameValuePair("phone", phone));
						namePairValue.add(new BasicNameValuePair("name", name));
						namePairValue.add(new BasicNameValuePair("imei", userIMEI));
						namePairValue.add(new BasicNameValuePair("country",countryName));
						namePairValue.add(new BasicNameValuePair("country_iso_code", countryIsoCode));
						namePairValue.add(new BasicNameValuePair("language", languageSelected));
						namePairValue.add(new BasicNameValuePair("encrypt_code", encryptedCode));
						namePairValue.add(new BasicNameValuePair("app_install_by",appInstallBy));
						// A null or empty reply falls through without returning, so the next
						// attempt runs.
						JSONObject jsonOBJ= parserObj.getUserJSONObject(registrationURL, namePairValue);
						if(jsonOBJ!=null && jsonOBJ.length()>0){
							Log.v("Registaration_test", "Data: "+jsonOBJ );
							String statusMsg;
							// A missing statusMsg or status gets a placeholder, so the comparisons
							// below never see null. A placeholder status matches neither "1" nor
							// "2", which leads to another attempt.
							if(jsonOBJ.has("statusMsg")){
								statusMsg=jsonOBJ.getString("statusMsg");
							}else{
								statusMsg="no status message";
							}
							Log.v("Registaration_test", "statusMsg: "+statusMsg );
							String status;
							if(jsonOBJ.has("status")){
								status=jsonOBJ.getString("status");
							}else{
								status="no status";
							}
							Log.v("Registaration_test", "status: "+status );
							// Statuses "1" and "2" are handled the same way. The returned userid
							// becomes the server id, and credentials are saved with the phone and
							// name from BidoSettings; the phone in the reply is only logged.
							if(status.equals("1")){
								JSONObject dataJson;
								if(jsonOBJ.has("data")){
									dataJson= jsonOBJ.getJSONObject("data");
								}else{
									dataJson= jsonOBJ.getJSONObject("");
								}
								if(dataJson!=null && dataJson.length()>0){
									// getString throws when userid is absent. The catch below then
									// logs it and the loop starts the next attempt.
									userUniqueId=dataJson.getString("userid");
									Log.v(TAG, "uniqueId : "+userUniqueId);
									if(userUniqueId!=null && userUniqueId.length()>0){
										BidoSettings.setUserUniqueServerId(userUniqueId);
									}
									String userPhone;
									if(dataJson.has("phone")){
										userPhone=dataJson.getString("phone");
									}else{userPhone="";}
									Log.v(TAG, "phone: "+userPhone);
									updateUserCredentials(userUniqueId,BidoSettings.getUserPhone(),BidoSettings.getUserName(), languageSelected);

								}
								// "SUCCESS" is returned once the status is "1" even when data is
								// empty and nothing was saved.
								return "SUCCESS";
							}
							if(status.equals("2")){
								JSONObject dataJson;
								if(jsonOBJ.has("data")){
									dataJson= jsonOBJ.getJSONObject("data");
								}else{
									dataJson= jsonOBJ.getJSONObject("");
								}
								if(dataJson!=null && dataJson.length()>0){
									userUniqueId=dataJson.getString("userid");
									Log.v(TAG, "uniqueId : "+userUniqueId);
									if(userUniqueId!=null && userUniqueId.length()>0){
										BidoSettings.setUserUniqueServerId(userUniqueId);
									}
									String userPhone;
									if(dataJson.has("phone")){
										userPhone=dataJson.getString("phone");
									}else{userPhone="";}
									Log.v(TAG, "phone: "+userPhone);
									updateUserCredentials(userUniqueId,BidoSettings.getUserPhone(),BidoSettings.getUserName(), languageSelected);

								}
								return "SUCCESS";

							}
							if(status.equals("0")){

							}

						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached only after all six attempts end without a "SUCCESS" return.
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			try {
				// The progress dialog is dismissed whether the result is success or null.
				if (pDialogRegistration.isShowing()) {
					pDialogRegistration.dismiss();
				}
				// onPostExecute already runs on the UI thread, so this Runnable runs there too.
				// The Handler post defers GCM registration to a later pass of the main loop.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result!=null && result.equals("SUCCESS")){

							Log.v("AsyncTaskRegistration", "Registration Successful");
							Handler handler= new Handler();
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										GCMNotificationRegistration gcmRegistration =  new GCMNotificationRegistration(context,RegistrationActivity.this);
										gcmRegistration.registrationGCMNotification();
										Log.v("AsyncTaskRegistration", "in registration activity after registration method");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}else{
							Toast.makeText(getApplicationContext(), "Registration failed. Please try again.", Toast.LENGTH_LONG).show();
						}
					}
				});
			} catch (Exception e) {
				if(ConstantsBido.APPLICATION_DEBUG){
					Log.e("AsyncTaskRegistration", e.toString());
				}
			}
		}
		private void updateUserCredentials(String userUniqId, String userPhone, String userName, String languages) {
			// Persists the server id, phone, nickname and language string through MainHelper so
			// they outlive this screen.
			MainHelper.setUserCredentialPrefValue(context, userUniqId, userPhone, userName, languages);
		}
	}

	private void toggle(boolean b) {}

	/*
	 * This method checks phone number & user name enter by user.
	 */
	private boolean validate() {
		// Returns true only when the trimmed phone matches the pattern and the nickname is 1 to 7
		// characters. The phone is checked first, so one press shows at most one alert. Example:
		// "912345678" with nickname "bidouser" (8 characters) fails on the nickname and clears
		// that field.
		boolean flag = true;
		AlertDialogManager alert = new AlertDialogManager();
		toggle(true);
		et_phoneNumber = (EditText) findViewById(R.id.et_phone_number);
		String userPhone = et_phoneNumber.getText().toString().trim();

		et_userName = (EditText) findViewById(R.id.et_user_name);
		String userNameStr = et_userName.getText().toString();
		String pattern = "^[1-9][0-9]{8,11}$";
		Pattern regEx = Pattern.compile(pattern);
		Matcher matcher = regEx.matcher(userPhone);

		if ((userPhone.equals("")) || (!matcher.find())) {
			if(userPhone.startsWith("0")){
				alert.showAlertDialog(context, "Registration",PhoneErrorStrWith0, true);
				et_phoneNumber.setSelection(userPhone.length());
				et_phoneNumber.setFocusable(true);
				et_phoneNumber.requestFocus();
				flag = false;
			}else{
				alert.showAlertDialog(context, "Registration", getResources().getString(R.string.dummy_number), false);
				et_phoneNumber.setSelection(userPhone.length());
				et_phoneNumber.setFocusable(true);
				et_phoneNumber.requestFocus();
				flag = false;
			}
		}else if (userNameStr.equals("") || userNameStr.length()>7) {
			// An empty nickname and one longer than 7 characters are both rejected. The field is
			// cleared and focused so the user retypes it.
			alert.showAlertDialog(context, "Registration", "Please enter 7 digit nick name.",false);
			et_userName.setText("");
			et_userName.setSelection(0);
			et_userName.setFocusable(true);
			et_userName.requestFocus();
			flag = false;
		}
		return flag;
	}
	/*
	 * This method use to get the country code using the country ISO code of the SIM.
	 */
	private String getCountryISOCode(){
		// Besides returning the code, this sets localePosition as a side effect, which
		// setCountryISOCode then reads. An empty string is returned when nothing matches or an
		// exception occurs.
		String countryZipCode="";
		try
		{
			TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM ISO is upper-cased to match the array entries, e.g. "gb" becomes "GB".
			String countryID= manager.getSimCountryIso().toUpperCase(); 
			String[] arrlist=getResources().getStringArray(R.array.CountryCodes_locale_name);
			// Each entry is "code,ISO", e.g. "44,GB" splits into g[0]="44" and g[1]="GB". The
			// first entry whose ISO part equals the SIM country wins. An entry without a comma
			// throws, which the catch below logs, returning whatever was found so far.
			for(int i=0;i<arrlist.length;i++ ){
				String[] g=arrlist[i].split(",");
				if(g[1].trim().equals(countryID.trim())){
					localePosition=i;
					Log.v("RegistrationActivity", "Locale Position: "+localePosition);
					countryZipCode = g[0];
					break;
				}
			}
		}
		catch(Exception e)
		{
			Log.e("CountryCodes: ", e.toString());
		}
		return countryZipCode;
	}
	/**
	 * Hides the soft keyboard through the window tokens of both input fields. Any failure, such as
	 * the fields not yet being looked up, is caught and logged.
	 */
	private void hideKeyBoard() {

		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_userName.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_phoneNumber.getWindowToken(), 0);
		} catch (Exception e) {
			if(ConstantsBido.APPLICATION_DEBUG){
				Log.v(TAG, ""+e.getLocalizedMessage());
			}
			e.printStackTrace();
		}

	}
	private String defaultLanguages="";
	/*
	 * This method removes HINDI, ARABIC, CHINESE and PERSIAN from the given language list.
	 */
	private String[] updateLangList(String[] LangArray) {
		ArrayList<String> finalLangList = new ArrayList<String>();
		if (LangArray != null && LangArray.length > 0) {
			for (int i = 0; i < LangArray.length; i++) {
				if (LangArray[i].trim().equalsIgnoreCase("HINDI")
						|| LangArray[i].trim().equalsIgnoreCase("ARABIC")
						|| LangArray[i].trim().equalsIgnoreCase("CHINESE")
						|| LangArray[i].trim().equalsIgnoreCase("PERSIAN")) {
				} else if (!LangArray[i].trim().equalsIgnoreCase("ARABIC")) {
					finalLangList.add(LangArray[i]);
				}
			}
		}
		String[] finalLangArray = finalLangList.toArray(new String[finalLangList.size()]);
		return finalLangArray;
	}
}
