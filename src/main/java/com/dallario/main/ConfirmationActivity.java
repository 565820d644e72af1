package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.async.UpdateContactDirectory;
import com.dallario.bean.UserContactBean;
import com.dallario.encrypt.EncryptDecryptBean;
import com.dallario.parser.ContactParser;
import com.dallario.parser.JSONParser;
import com.dallario.service.ContactChangeService;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.settings.FileStorageSetting;
import com.dallario.util.ConstantsBido;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration confirmation screen. The user ticks the agreement box and enters the code received
 * by SMS. The server checks the code, and on success the landing page opens.
 */
public class ConfirmationActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "ConfirmationActivity";
	private TextView tv_inputCode, tv_sendConfirmationCode, tv_termsCondition,tv_termConditionText, tv_confirmContinue, tv_userPhone, tv_userName, tv_termConditionLink;
	private EditText et_confirmationCode;
	private boolean isCodeConfirmed = false;
	private boolean isCodeSended=false;
	private Context context;
	
	private TextView tv_headerTitle;
	private ImageView img_headerBackArrow;
	private ImageView imgConfPhoneEdit, imgConfNameEdit;
	
	private long mLastClickTime = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The contact upload and the contact-change service both start here, before the code is
		// confirmed.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmation);
		context = this;
		initUI();
		initializeHeader();
		initializeUserDirectoryList();
		
	}

	private void initializeHeader() {
		img_headerBackArrow = (ImageView) findViewById(R.id.img_headerbackArrow);
		img_headerBackArrow.setVisibility(View.GONE);
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.confirmation));
	}

	/**
	 * Back sends the user to the home screen without finishing this activity, so returning to the
	 * app shows this screen again.
	 */
	@Override
	public void onBackPressed(){
		Intent setIntent = new Intent(Intent.ACTION_MAIN);
		setIntent.addCategory(Intent.CATEGORY_HOME);
		setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(setIntent);
	}
	
	/**
	 * Contacts are serialized with Gson and re-parsed into a JSONArray because
	 * UpdateContactDirectory takes a JSONArray. The upload is skipped when the list is null or
	 * empty or when there is no network. The change listener starts in every case.
	 */
	private void initializeUserDirectoryList(){
		ConnectionDetector conn = new ConnectionDetector(getApplicationContext());
		boolean isConnected = conn.isConnectingToInternet();
		ContactParser contactParser = ContactParser.getInstanceContactParser();
		ArrayList<UserContactBean> userContactList = contactParser.getUserContactList(context);
		if (userContactList != null && userContactList.size() > 0) {
			Log.v(TAG, "Total Count : " + userContactList.size());
			Log.v(TAG, "First " + userContactList.get(0).getContactPhone());
			Gson gson = new Gson();
			String gsonString = gson.toJson(userContactList);
			try {
				if (isConnected) {
					JSONArray jObjContactList = new JSONArray(gsonString);
					new UpdateContactDirectory(context).execute(jObjContactList);
				} else {
					Log.v(TAG, "Upload Contact Directory to Server failed because of no network connection.");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		registerContactChangeListener(getApplicationContext());
	}
	
	private void registerContactChangeListener(Context context) {
		Intent contactChangeService = new Intent(context, ContactChangeService.class);
		contactChangeService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(contactChangeService);
	}

	private void initUI() {
		tv_inputCode = (TextView) findViewById(R.id.tv_inputcode);
		tv_termsCondition = (TextView) findViewById(R.id.tv_terms_condition);
		tv_termConditionText = (TextView) findViewById(R.id.tv_term_conditin_text);
		tv_confirmContinue = (TextView) findViewById(R.id.tv_confirm_continue);
		tv_confirmContinue.setOnClickListener(this);
		tv_userPhone = (TextView) findViewById(R.id.tv_phone_number);
		tv_userName = (TextView) findViewById(R.id.tv_name_confirm);
		et_confirmationCode = (EditText) findViewById(R.id.et_confirm_code);
		tv_sendConfirmationCode = (TextView) findViewById(R.id.tv_sendConfirmationCode);
		tv_sendConfirmationCode.setOnClickListener(this);

		tv_inputCode.setText(Html.fromHtml("<u><b>" + getResources().getString(R.string.inputCOde) + "</b></u>"));
		tv_termsCondition.setText(Html.fromHtml("<u><b>" + getResources().getString(R.string.termsCondition) + "</b></u>"));
		tv_termConditionText.setText(Html.fromHtml(getResources().getString(R.string.termsConditionLine1)));
		tv_termConditionLink = (TextView) findViewById(R.id.tv_termConditionLink);
		tv_termConditionLink.setText(Html.fromHtml("<u>"+getResources().getString(R.string.termConditionLinkText)+"</u>"));
		tv_termConditionLink.setOnClickListener(this);
				
		tv_userName.setText(BidoSettings.getUserName());
		// Shown as the ISO value, a hyphen, then the number. The SMS destination joins the same
		// two values without the hyphen.
		tv_userPhone.setText(BidoSettings.getUserLocaleISO() + "-" + BidoSettings.getUserPhone());
		
		
		imgConfPhoneEdit = (ImageView)findViewById(R.id.imgConfPhoneEdit);
		// Both edit icons only close this screen.
		imgConfPhoneEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgConfNameEdit=(ImageView)findViewById(R.id.imgConfNameEdit);
		imgConfNameEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		//Checks to avoid multiple click
		if ( SystemClock.elapsedRealtime() - mLastClickTime < 2000L){
			return;
		} else {
			mLastClickTime = SystemClock.elapsedRealtime();
		}
		
		
		AlertDialogManager alert = new AlertDialogManager();
		ConnectionDetector conn = new ConnectionDetector(getApplicationContext());
		// Connectivity is re-read on every accepted click.
		final boolean isConnected = conn.isConnectingToInternet();
		switch (view.getId()) {
			case R.id.tv_confirm_continue:
				if(isAllChecked()){
					if (et_confirmationCode.getText().toString() != "" && et_confirmationCode.getText().toString() != null) {
						int confirmCode = et_confirmationCode.getText().toString().length();
					}
					if (isConnected) {
						checkConfirmationCode();
					} else {
						alert.showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle), getResources()
								.getString(R.string.NetConnectionMSG), false);
					}
				}
				break;
			case R.id.tv_sendConfirmationCode:
				sendConfirmationCodeAgain();
				break;
			case R.id.tv_termConditionLink:{
				Intent intent = new Intent(context, TermsAndCondition.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * On OK, a new random code is sent by SMS and Continue is re-enabled. The toast tells whether
	 * sending failed.
	 */
	private void sendConfirmationCodeAgain(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String alertMsg = "Do you want to send confirmation code again?";
		
		builder.setTitle("Confirmation");
		builder.setMessage(Html.fromHtml(alertMsg));
		builder.setCancelable(false);
		builder.setIcon(R.drawable.logo_small);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean sent = sendCodetoUser(EncryptDecryptBean.getRandomCode());
				isCodeSended = true;
				if (tv_confirmContinue != null && !tv_confirmContinue.isEnabled())
					tv_confirmContinue.setEnabled(true);
				Toast.makeText(context, sent ? "Code sent to you successfully." : "Code could not be sent. Please try again.", Toast.LENGTH_LONG).show();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertBuilder = builder.create();
		alertBuilder.show();
	}
	
	private void showPopUpDisclaimer() {
		final AlertDialogManager alert = new AlertDialogManager();
		ConnectionDetector conn = new ConnectionDetector(getApplicationContext());
		// Connectivity is captured when the dialog is built, not when OK is pressed.
		final boolean isConnected = conn.isConnectingToInternet();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Registration");
		builder.setMessage(Html
						.fromHtml("For this service you have to pay message charge as per your plan.\nYou will get confirmation code via message. Enter confirmation code in input code and click on continue button. "));
		builder.setCancelable(false);
		builder.setIcon(R.drawable.logo_small);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				try {

					if (isConnected) {
						sendCodetoUser(EncryptDecryptBean.getRandomCode());
						isCodeSended = true;
						if (tv_confirmContinue != null && !tv_confirmContinue.isEnabled())
							tv_confirmContinue.setEnabled(true);
						alert.showAlertDialog(context, "Confirmation Code", "Code send to you successfully. \n Please find code in your message.", true);
					} else {
						alert.showAlertDialog(ConfirmationActivity.this, ConfirmationActivity.this.getResources().getString(R.string.NetConnectionTitle),
								ConfirmationActivity.this.getResources().getString(R.string.NetConnectionMSG), false);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertBuilder = builder.create();
		alertBuilder.show();
	}

	private boolean sendCodetoUser(String randomCode) {
		if (ConstantsBido.APPLICATION_DEBUG) {
			Log.v(TAG, "Code For user to Verify: " + randomCode);
		}
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// No sent or delivery intents are passed, so a failure after hand-off to SmsManager is
			// never reported here.
			smsManager.sendTextMessage(BidoSettings.getUserLocaleISO() + BidoSettings.getUserPhone(), null, "T-Talk Confirmation Code : " + randomCode, null, null);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getLocalizedMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void updateUserRegistration(){
		// Stores isCodeConfirmed, which becomes true only after the server returns SUCCESS.
		MainHelper.setUserRegisPrefValue(context, isCodeConfirmed);
	}
	
	/**
	 * Returns true only when the agreement box is ticked. Otherwise it shows a toast and returns
	 * false.
	 */
	private boolean isAllChecked() {
		boolean isChecked = false;
		CheckBox checkBox = (CheckBox) findViewById(R.id.cb_confirm);
		if (checkBox.isChecked()) {
			isChecked = true;
		} else {
			Toast.makeText(context, "Please check I agree checkbox.", Toast.LENGTH_SHORT).show();
		}
		return isChecked;
	}
	private void checkConfirmationCode(){
		
		String confirmCode = et_confirmationCode.getText().toString();
		if (ConstantsBido.APPLICATION_DEBUG) {
			Log.v(TAG, "entered Code :" + confirmCode);
		}
		AlertDialogManager alert = new AlertDialogManager();
		// Whitespace-only input counts as empty. The untrimmed text is what gets sent to the
		// server.
		if (confirmCode.trim().equals("") || confirmCode.trim().length() <= 0) {
			Toast.makeText(context, "Please enter code obtained via message.", Toast.LENGTH_LONG).show();
		} else {
			try {
				new ConfirmCodeAsynTask(confirmCode).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Order: reset the privacy status to 0, start the landing page, save the registration flag,
	 * then finish this screen.
	 */
	private void launchBidoLandingPage(){
		try {
			MenuHelper.setBidoPrivacyStatusPrefValue(context,0);
			Intent intent = new Intent(context, BidoLandingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			updateUserRegistration();
			finish();
		} catch (Exception e) {
			Log.e(TAG, "" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	/**
	 * A missing file is not an error. The check simply skips the delete.
	 */
	private void deleteConfirmationTextFile(){
		try {
			File myFile = new File(FileStorageSetting.getBidoTempFolder() + "/confirmcode_file.txt");
			if (myFile.isFile() && myFile.exists()) {
				myFile.delete();
				Log.v(TAG, "'confirmcode.txt' file deleted successfully");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the user id, the entered code and the device time to the registration service. Returns
	 * "SUCCESS", "FAILED" or null.
	 */
	public class ConfirmCodeAsynTask extends AsyncTask<String, String, String> {
		private final static String TAG = "ConfirmCodeAsyncTask";

		private ProgressDialog pDialogConfirmCode;
		private String confirmCode;
		
		public ConfirmCodeAsynTask(String confirmCode) {
			this.confirmCode=confirmCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pDialogConfirmCode = new ProgressDialog(context);
				pDialogConfirmCode.setMessage(Html.fromHtml("<b>Wait</b><br/>Authentication of code..."));
				pDialogConfirmCode.setIndeterminate(true);
				pDialogConfirmCode.setCancelable(false);
				pDialogConfirmCode.show();

			} catch (Exception e) {
				if (ConstantsBido.APPLICATION_DEBUG)
					Log.e("ConfirmCodeAsynTask: ", e.toString());
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String registrationURL = "https://api.example/webservices2/registration.php";
				if (ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Registration webservice URL " + registrationURL);
				JSONParser parserObj = JSONParser.getInstanceJSONParser();
				if (parserObj != null) {
					String userUnqId = BidoSettings.getUserUniqueServerId();
					// With no stored id, credentials are initialized from preferences and read
					// again. The value may still be null.
					if(userUnqId == null){
						MainHelper.initUserCredentialPrefValue(context);
						userUnqId = BidoSettings.getUserUniqueServerId();
					}
					
					if (ConstantsBido.APPLICATION_DEBUG)
						Log.v(TAG, "userId: " + userUnqId + " confirmCode: " + confirmCode);
					// Sent as "yyyy-MM-dd HH:mm", the current time to the minute.
					String timeInFormat = ChatHelper.getDateFormat(System.currentTimeMillis());
					
					
					
					// 2 is only the initial capacity. The list grows to hold all three pairs.
					List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
					namePairValue.add(new BasicNameValuePair("userid", userUnqId));
					namePairValue.add(new BasicNameValuePair("confirm_code", confirmCode));
					namePairValue.add(new BasicNameValuePair("device_date", timeInFormat));
					
					if (ConstantsBido.APPLICATION_DEBUG)
						Log.v(TAG, "Registration values----" + namePairValue.toString());
					JSONObject jsonOBJ = parserObj.getUserJSONObject(registrationURL, namePairValue);

					// A null or empty response falls through and returns null, which the UI treats
					// as a connection failure.
					if (jsonOBJ != null && jsonOBJ.length() > 0) {
						String statusMsg;
						if (jsonOBJ.has("statusMsg"))
							statusMsg = jsonOBJ.getString("statusMsg");
						else
							statusMsg = "no status message";

						String status;
						if (jsonOBJ.has("status"))
							status = jsonOBJ.getString("status");
						else
							status = "no status";
						if (ConstantsBido.APPLICATION_DEBUG) {
							Log.v(TAG, "Data: " + jsonOBJ);
							Log.v(TAG, "statusMsg: " + statusMsg);
							Log.v(TAG, "status: " + status);
						}

						// Both "1" and "2" count as success. "0" gives FAILED and any other value
						// gives null. onPostExecute shows null as a connection failure.
						if (status.equals("1"))
							return "SUCCESS";
						else if (status.equals("2"))
							return "SUCCESS";
						else if (status.equals("0"))
							return "FAILED";
						else
							return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			try {
				
				if (pDialogConfirmCode.isShowing())
					pDialogConfirmCode.dismiss();
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
				// immediately.
				ConfirmationActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (result != null && result.equals("SUCCESS")) {
								Log.v(TAG, "user Registered sucessfully");
								isCodeConfirmed = true;
								Toast.makeText(context, "Your code confirmed successfully.", Toast.LENGTH_SHORT).show();
								deleteConfirmationTextFile();
								launchBidoLandingPage();
							} else if (result == null) {
								new AlertDialogManager().showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
										getResources().getString(R.string.NetConnectionMSG), false);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle("Confirmation").setMessage("Your code is incorrect, please try again.")
										.setCancelable(false).setIcon(R.drawable.fail)
										.setNegativeButton("OK", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
								AlertDialog alert = builder.create();
								alert.show();
								Log.v(TAG, "code unmatched");
								// The field is cleared after a rejected code so the user types a
								// fresh one.
								et_confirmationCode.setText("");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				if (ConstantsBido.APPLICATION_DEBUG)
					Log.e("SelectAsyncTask: ", e.toString());
			}
		}
	}
}
