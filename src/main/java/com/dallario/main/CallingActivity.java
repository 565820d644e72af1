/*
 * Shows a confirmation screen for calling one friend, filled from a serialized friend bean passed
 * in the launching intent, and lets the user place either a translated call or a direct call.
 * onCreate copies the bean's fields into the callee strings, binds the views, and then fills the
 * header and callee details. The translated path opens a dialog with two language spinners whose
 * picks land in static fields through onItemSelected. On Done it checks that the callee's chosen
 * language is also one of the caller's languages, and offers a purchase screen if it is not. Both
 * paths then run DialAsyncTask, which registers the call with the server and, on status "1",
 * starts the call screen chosen by call_type, while LAUNCHER decides throughout which bean type is
 * read and forwarded.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallario.bean.FriendDetails;
import com.dallario.bean.NearByBidoBean;
import com.dallario.imageloader.ImageLoader;
import com.dallario.parser.JSONParser;
import com.dallario.pjsip.PjSipCallActivity;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.util.BidoUtil;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CallingActivity extends Activity implements
		android.view.View.OnClickListener, AdapterView.OnItemSelectedListener {

	private static final String TAG = "CallingActivity";
	private ImageView img_CalleePic, img_CallMaleVoice, img_CallFemaleVoice;
	private TextView tv_CalleeName, tv_CalleeNumber, tv_CalleeStatusText,
			tv_headerTitle, tv_Translated_CallingButton,
			tv_Direct_CallingButton, otherUserTv;
	private FriendDetails frndDetails;
	private NearByBidoBean frndNearByDetails;
	/**
	 * callerVoice starts as female and changes only in the voice branches of onClick. startCalling
	 * forwards it as CALLER_VOICE_TYPE.
	 */
	private String MALE_VOICE_CONSTANT = "MALE";
	private String FEMALE_VOICE_CONSTANT = "FEMALE";
	private String callerVoice = FEMALE_VOICE_CONSTANT;
	/**
	 * "CONTACTS" fills frndDetails and "BIDO_NEARBY" fills frndNearByDetails. Any other value
	 * leaves both beans and all callee strings null.
	 */
	private String LAUNCHER;
	/**
	 * These are copied from whichever bean initIntent read. calleeSelectedLanguage holds a
	 * comma-separated list that selectLanguageDialog splits.
	 */
	private String calleeProfilePicURLStr, calleeNameStr, calleePhoneStr,
			calleeStatusStr, calleeId;
	private Spinner spinner_lang1Caller, spinner_lang2Callee;
	private String calleeSelectedLanguage, callerSelectedLanguage;
	/**
	 * Both arrays are built in selectLanguageDialog after the text-chat languages are filtered
	 * out. checkLanguageEnabled searches callerLangArray.
	 */
	private String[] callerLangArray, calleeLangArray;
	private Context context;
	private LinearLayout ll_contactListback;
	/**
	 * DialAsyncTask replaces this with the server's statusMsg, or with "" when a non-empty
	 * response has none. The default survives only when the response is null or empty.
	 */
	private String STATUS_MESSAGE = "Please call after some time!";
	/**
	 * call_type is 0 until a call button is chosen. DialAsyncTask reads it to pick the language
	 * parameters and the screen opened after success, and with 0 it sends empty languages and
	 * opens nothing.
	 */
	private int call_type;// 1. Translated call 2. Direct calling
	/**
	 * This one value is sent as both caller and callee language for a direct call.
	 */
	private static String direct_calling_Language= "direct_call";
	/**
	 * These are static, so a selection outlives this activity instance. onItemSelected is the only
	 * place they are written.
	 */
	private static String caller_Language, callee_Language;
	private int caller_Language_position, callee_Language_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. initIntent must set LAUNCHER and the callee strings, and initUI must
		// bind the TextViews, before initializeCalleeCredentials reads both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calling_activity);
		// Initialization
		context = this;
		call_type = 0;// Initialize call type
		Intent intent = getIntent();
		initIntent(intent);
		initUI();
		initializeHeader();
		initializeCalleeCredentials();
	}

	/**
	 * Both bean types arrive under the same extra key, and LAUNCHER decides which cast is applied.
	 * A missing bundle, launcher or bean leaves the related fields null without any error.
	 */
	private void initIntent(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				LAUNCHER = bundle.getString("LAUNCHER");
				if (LAUNCHER != null && LAUNCHER.length() > 0) {
					if (LAUNCHER.equals("CONTACTS")) {
						frndDetails = (FriendDetails) intent
								.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT);
						if (frndDetails != null) {
							if (ConstantsBido.APPLICATION_DEBUG) {
								Log.v(TAG,
										"Frnd Name "
												+ frndDetails.getFriendName());
							}
							calleeProfilePicURLStr = frndDetails
									.getFriendIconURL();
							calleeNameStr = frndDetails.getFriendName();
							calleePhoneStr = frndDetails.getFriendPhone();
							calleeStatusStr = frndDetails.getFriendStatus();
							calleeId = frndDetails.getFriendId();
							// This becomes the callee side of the language dialog, as a
							// comma-separated string.
							calleeSelectedLanguage = frndDetails
									.getFriendLangugaes();
						}
					} else if (LAUNCHER.equals("BIDO_NEARBY")) {
						frndNearByDetails = (NearByBidoBean) intent
								.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT);
						if (frndNearByDetails != null) {
							if (ConstantsBido.APPLICATION_DEBUG) {
								Log.v(TAG,
										"Near by Friend Name: "
												+ frndNearByDetails
														.getFriendNearbyName());
							}
							calleeProfilePicURLStr = frndNearByDetails
									.getFriendNearbyIconURL();
							calleeNameStr = frndNearByDetails
									.getFriendNearbyName();
							calleePhoneStr = frndNearByDetails
									.getFriendNearbyPhone();
							calleeStatusStr = frndNearByDetails
									.getFriendNearbyStatus();
							calleeId = frndNearByDetails.getFriendNearbyId();
							calleeSelectedLanguage = frndNearByDetails.getFriendNearbyLanguages();
							
						}
					}

				}
			}
		}
	}

	private void initializeHeader() {
		// The back area only finishes this screen, so the user returns to whatever launched it.
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.bidoCalling));
		ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
		ll_contactListback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();// finish current screen
			}
		});

	}

	/**
	 * Assumes initIntent set LAUNCHER, because it is dereferenced here. A nearby callee's number
	 * view keeps its layout text, and a null or empty status shows "Available".
	 */
	private void initializeCalleeCredentials() {
		tv_CalleeName.setText("Call to " + calleeNameStr);
		if (!LAUNCHER.equals("BIDO_NEARBY")) {
			tv_CalleeNumber.setText(calleePhoneStr);
		}
		if (calleeStatusStr != null && calleeStatusStr.length() > 0) {
			tv_CalleeStatusText.setText(calleeStatusStr);
		} else {
			tv_CalleeStatusText.setText("Available");
		}
		setCalleeProfilePic();
	}

	/**
	 * The bean holds only a relative path, which is appended to a fixed server base and drawn at
	 * 100 by 100. Any loader exception is printed and leaves the picture unchanged.
	 */
	private void setCalleeProfilePic() {
		try {
			ImageLoader imageLoader = new ImageLoader(context);
			String imageURL = "http://appserver.example/webservices/" + calleeProfilePicURLStr;
			imageLoader.DisplayImage(imageURL, img_CalleePic, 100, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initUI() {

		img_CalleePic = (ImageView) findViewById(R.id.img_calleePic);
		tv_CalleeName = (TextView) findViewById(R.id.tv_calleeName);
		tv_CalleeNumber = (TextView) findViewById(R.id.tv_calleeNumber);
		tv_CalleeStatusText = (TextView) findViewById(R.id.tv_calleeStatusText);
		// The caller's own languages come from settings as a comma-separated string, and
		// selectLanguageDialog splits it later.
		callerSelectedLanguage = BidoSettings.getLanguageSelected();

		img_CallMaleVoice = (ImageView) findViewById(R.id.img_callMaleVoice);
		img_CallFemaleVoice = (ImageView) findViewById(R.id.img_callFemalevoice);
		tv_Translated_CallingButton = (TextView) findViewById(R.id.tv_translated_calling);
		tv_Translated_CallingButton.setOnClickListener(this);
		tv_Direct_CallingButton = (TextView) findViewById(R.id.tv_direct_calling);
		// Id for direct calling
		tv_Direct_CallingButton.setId(10);
		tv_Direct_CallingButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		final AlertDialogManager alert = new AlertDialogManager();
		final ConnectionDetector conn = new ConnectionDetector(
				getApplicationContext());
		// Connectivity is checked on every click, but only the two call buttons act on the result.
		final boolean isConnected = conn.isConnectingToInternet();
		if (v == tv_Translated_CallingButton) {
			if (isConnected) {
				try {
					// call_type must be set before the dialog opens so that DialAsyncTask later
					// sends the chosen languages. An exception while building the dialog, such as
					// a null language string, is printed and no dialog appears.
					call_type = 1;// Translated call
						selectLanguageDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				alert.showAlertDialog(
						this,
						getResources().getString(
								R.string.NetConnectionTitle),
						getResources().getString(R.string.NetConnectionMSG),
						false);
			}
		}

		else if (v == img_CallMaleVoice) {
			// The two voice images swap drawables so that exactly one of them looks selected.
			callerVoice = MALE_VOICE_CONSTANT;
			if (img_CallMaleVoice != null) {
			    img_CallMaleVoice
						.setImageResource(R.drawable.male_voice_selected);

			}
			if (img_CallFemaleVoice != null) {
				img_CallFemaleVoice
						.setImageResource(R.drawable.feamale_user_unselected);
			}
		} else if (v == img_CallFemaleVoice) {
			callerVoice = FEMALE_VOICE_CONSTANT;
			if (img_CallMaleVoice != null) {
				img_CallMaleVoice
						.setImageResource(R.drawable.male_voice_unselected);
			}
			if (img_CallFemaleVoice != null) {
				img_CallFemaleVoice
						.setImageResource(R.drawable.female_voice_selected);
			}
		}  // Direct calling
		else if (v == tv_Direct_CallingButton) {
			if (isConnected) {
				// A direct call skips the language dialog and goes straight to the server with the
				// direct_call language for both sides.
				call_type = 2;
				new DialAsyncTask().execute();
			} else {
				alert.showAlertDialog(
						this,
						getResources().getString(
								R.string.NetConnectionTitle),
						getResources().getString(R.string.NetConnectionMSG),
						false);
			}
		}
	}

	/**
	 * A linear, exact, case-sensitive search for callee_Language among the caller's languages. For
	 * example, caller "ENGLISH,SPANISH" with callee "SPANISH" gives true, while callee "FRENCH"
	 * gives false and leads to the purchase prompt. Entries keep any spaces left by the comma
	 * split, and a null callee_Language never matches.
	 */
	private boolean checkLanguageEnabled() {
		boolean isLangEnable = false;
		for (String lang : callerLangArray) {
			if (lang.equals(callee_Language)) {
				isLangEnable = true;
				break;
			}
		}
		return isLangEnable;
	}

	private void startCalling() {

		// Hands the same bean, under the same key, to DialActivity along with both languages and
		// the voice type. DialActivity can therefore read its callee just as initIntent does here.
		Intent i = new Intent(context, DialActivity.class);
		Bundle b = new Bundle();
		if (LAUNCHER.equals("CONTACTS")) {
			b.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT, frndDetails);
		} else if (LAUNCHER.equals("BIDO_NEARBY")) {
			b.putSerializable(ConstantsBido.KEY_ARRAYLIST_OBJECT,
					frndNearByDetails);
		}

		i.putExtras(b);
		i.putExtra("LAUNCHER", LAUNCHER);
		i.putExtra(ConstantsBido.CALLER_LANGUAGE, caller_Language);
		i.putExtra(ConstantsBido.CALLEE_LANGUAGE, callee_Language);
		i.putExtra(ConstantsBido.CALLER_VOICE_TYPE, callerVoice);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

	}

	/**
	 * Picks SipCallingActivity when SIP is configured and PjSipCallActivity otherwise. Only the
	 * PjSip path checks Wi-Fi, and when it is on Wi-Fi an alert is shown and no call screen
	 * starts.
	 */
	private void startDirectCalling() {
		final AlertDialogManager alert = new AlertDialogManager();
		final ConnectionDetector conn = new ConnectionDetector(
				getApplicationContext());
		Intent i;
		boolean iswifiStatus = false;
		String callerId = BidoSettings.getUserUniqueServerId();
		// If the stored server id is missing, the credential preferences are reloaded once and
		// read again. The id can still be null afterwards.
		if (callerId == null) {
			MainHelper.initUserCredentialPrefValue(context);
			callerId = BidoSettings.getUserUniqueServerId();
		}
		boolean isSIPConfigured = ConstantsBido.checkSIPConfig(context);
		if (isSIPConfigured) {
			i = new Intent(context, SipCallingActivity.class);
		} else {
			i = new Intent(context, PjSipCallActivity.class);
			iswifiStatus = conn.isConnectingToWiFi();
		}
		
		// The contacts branch also forwards the callee status. The nearby branch forwards no
		// status.
		if (LAUNCHER.equals("CONTACTS")) {
			i.putExtra("LAUNCHER", LAUNCHER);
			i.putExtra(BidoUtil.PROFILE_PIC_URL,frndDetails.getFriendIconURL());
			i.putExtra(BidoUtil.CALLEE_NAME, frndDetails.getFriendName());
			i.putExtra(BidoUtil.CALLEE_PHONE, frndDetails.getFriendPhone());
			i.putExtra(BidoUtil.CALLEE_STATUS, frndDetails.getFriendStatus());
			i.putExtra(BidoUtil.CALLEE_ID, frndDetails.getFriendId());
			i.putExtra(BidoUtil.CALLER_ID, callerId);
			i.putExtra(BidoUtil.IS_CALLER, true);
		} else if (LAUNCHER.equals("BIDO_NEARBY")) {
			i.putExtra("LAUNCHER", LAUNCHER);
			i.putExtra(BidoUtil.PROFILE_PIC_URL, frndNearByDetails.getFriendNearbyIconURL());
			i.putExtra(BidoUtil.CALLEE_NAME, frndNearByDetails.getFriendNearbyName());
			i.putExtra(BidoUtil.CALLEE_PHONE, frndNearByDetails.getFriendNearbyPhone());
			i.putExtra(BidoUtil.CALLEE_ID, frndNearByDetails.getFriendNearbyId());
			i.putExtra(BidoUtil.CALLER_ID, callerId);
			i.putExtra(BidoUtil.IS_CALLER, true);
		}

		if (iswifiStatus) {
			alert.showAlertDialog(
					this,
					getResources().getString(
							R.string.NetConnectionTitle),
					getResources().getString(R.string.DataConnectionMSG),
					false);
		} else {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Both spinners share this listener, and the parent's identity tells them apart. A spinner
		// also reports its first item after it is laid out, so each language defaults to position
		// 0 without any user action.
		if (parent.equals(spinner_lang1Caller)) {
			caller_Language = parent.getItemAtPosition(position).toString();
			caller_Language_position = position;
			if (ConstantsBido.APPLICATION_DEBUG) {
				Log.v(TAG, "Person 1 selected..." + caller_Language);
			}
		} else if (parent.equals(spinner_lang2Callee)) {
			callee_Language = parent.getItemAtPosition(position).toString();
			callee_Language_position = position;
			if (ConstantsBido.APPLICATION_DEBUG) {
				Log.v(TAG, "Person 2 selected..." + callee_Language);
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Builds a title-less dialog whose spinners list the filtered caller and callee languages.
	 * Both language strings must be non-null, or the split throws back into onClick's catch.
	 */
	private void selectLanguageDialog() {
		// custom dialog
		final Dialog lngdialog = new Dialog(context);
		lngdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lngdialog.setContentView(R.layout.lang_dailog);
		lngdialog.getWindow().setBackgroundDrawable(null);
		spinner_lang1Caller = (Spinner) lngdialog.findViewById(R.id.spinner_lang1_caller1);
		callerLangArray = callerSelectedLanguage.split(",");
		callerLangArray = removeTextChatLangs(callerLangArray);
		ArrayAdapter<String> spinnerArrayAdapterCaller = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, callerLangArray);
		spinnerArrayAdapterCaller.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_lang1Caller.setAdapter(spinnerArrayAdapterCaller);
		spinner_lang1Caller.setOnItemSelectedListener(this);

		spinner_lang2Callee = (Spinner) lngdialog.findViewById(R.id.spinner_lang2_callee2);
		calleeLangArray = calleeSelectedLanguage.split(",");
		calleeLangArray = removeTextChatLangs(calleeLangArray);
		ArrayAdapter<String> spinnerArrayAdapterCallee = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, calleeLangArray);
		spinnerArrayAdapterCallee.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_lang2Callee.setAdapter(spinnerArrayAdapterCallee);
		spinner_lang2Callee.setOnItemSelectedListener(this);

		otherUserTv = (TextView) lngdialog.findViewById(R.id.user1lang);
		otherUserTv.setText(calleeNameStr);
		Button dialogButton = (Button) lngdialog.findViewById(R.id.done_btn);
		dialogButton.setText(getResources().getString(R.string.calling_str));
		// if button is clicked, close the custom dialog and place the call
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the check, so the purchase alert or progress
				// dialog appears alone.
				lngdialog.dismiss();
				completeTranslatedCall();
			}
		});

		lngdialog.show();
	}

	/**
	 * If the callee's language is not among the caller's, shows an alert whose Ok button opens
	 * LanguagePurchaseActivity with a one-element list holding that language. Cancel only closes
	 * the alert. Otherwise the call is registered through DialAsyncTask, with call_type already
	 * set to 1.
	 */
	private void completeTranslatedCall() {
		try {
			boolean isLanguageEnabled = checkLanguageEnabled();
			if (!isLanguageEnabled) {
				final String langToPurchase = callee_Language;

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Language Purchase").setMessage("To call "
								+ calleeNameStr + " you need to purchase "
								+ langToPurchase + " language.")
						.setCancelable(false).setIcon(R.drawable.logo_small)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										ArrayList<String> alLangStr = new ArrayList<String>();
										alLangStr.add(langToPurchase);
										Intent intent = new Intent(context,
												LanguagePurchaseActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Bundle b = new Bundle();
										b.putSerializable(
												ConstantsBido.KEY_LANGUAGE_ARRAYLIST_OBJECT,
												alLangStr);
										intent.putExtras(b);
										startActivity(intent);
									}
								}).setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// Call Dialing async
				new DialAsyncTask().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the HINDI, ARABIC, CHINESE and PERSIAN text chat languages.
	 * @param LangArray language array
	 */
	private String[] removeTextChatLangs(String[] LangArray) {
		// The comparison trims and ignores case, but kept entries retain their original text. For
		// example, {"English", " hindi", "French"} becomes {"English", "French"}. A null or empty
		// input returns an empty array.
		ArrayList<String> finalLangList = new ArrayList<String>();
		if (LangArray != null && LangArray.length > 0) {
			for (int i = 0; i < LangArray.length; i++) {
				if (!LangArray[i].trim().equalsIgnoreCase("HINDI")
						&& !LangArray[i].trim().equalsIgnoreCase("ARABIC")
						&& !LangArray[i].trim().equalsIgnoreCase("CHINESE")
						&& !LangArray[i].trim().equalsIgnoreCase("PERSIAN")) {
					finalLangList.add(LangArray[i]);
				}
			}
		}
		return finalLangList.toArray(new String[finalLangList.size()]);
	}

	/**
	 * Registers the call with the server off the UI thread. A progress dialog covers the wait, and
	 * onPostExecute starts the call screen or shows an alert.
	 */
	private class DialAsyncTask extends AsyncTask<String, String, String> {

		ProgressDialog pDialogDialing;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pDialogDialing = new ProgressDialog(CallingActivity.this);
				pDialogDialing.setMessage(Html
						.fromHtml("<b>Wait</b><br/>Call is in process..."));
				pDialogDialing.setIndeterminate(true);
				// The dialog cannot be cancelled, so the user stays blocked until onPostExecute
				// dismisses it.
				pDialogDialing.setCancelable(false);
				pDialogDialing.show();
			} catch (Exception e) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.e("DialAsyncTask: ", e.toString());
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// status stays null when the parser is unavailable, the response is null or empty, or
			// an exception occurs. onPostExecute treats null as the generic error.
			String status = null;
			try {
				String DIALING_URL = "https://appserver.example/webservices2/bidocalling.php";
				String callerId = BidoSettings.getUserUniqueServerId();
				if (callerId == null) {
					MainHelper.initUserCredentialPrefValue(context);
					callerId = BidoSettings.getUserUniqueServerId();
				}
				String callerLang= "";
				String calleeLang = "";
				// With call_type 1 the spinner choices are sent, with 2 the direct_call marker is
				// sent, and with any other value both languages stay empty.
				if (call_type == 1){
					callerLang = caller_Language;
					calleeLang = callee_Language;
				} else if (call_type == 2){
					callerLang = direct_calling_Language;
					calleeLang = direct_calling_Language;
				}
				// The dial time is sent as epoch milliseconds in decimal text.
				String dialedTime = String.valueOf(System.currentTimeMillis());
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.v(TAG, "callerId: " + callerId);
					Log.v(TAG, "CalleeId: " + calleeId);
					Log.v(TAG, "callerLang: " + callerLang);
					Log.v(TAG, "calleeLang: " + calleeLang);
					Log.v(TAG, "callingTime: " + dialedTime);
				}
				// Getting JSON Parser object
				JSONParser jParserObj = JSONParser.getInstanceJSONParser();
				if (jParserObj != null) {
					// Building Parameters
					List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(
							2);
					namePairValue.add(new BasicNameValuePair("caller", callerId));
					namePairValue.add(new BasicNameValuePair("callee", calleeId));
					namePairValue.add(new BasicNameValuePair("callerlang",
							callerLang));
					namePairValue.add(new BasicNameValuePair("calleelang",
							calleeLang));
					namePairValue.add(new BasicNameValuePair("callingtime",
							dialedTime));
					JSONObject jsonOBJ = jParserObj.getUserJSONObject(
							DIALING_URL, namePairValue);
					if (jsonOBJ != null && jsonOBJ.length() > 0) {
						if (ConstantsBido.APPLICATION_DEBUG) {
							Log.v(TAG, "Data: " + jsonOBJ);
						}
						// A non-empty response without "status" is given "2". onPostExecute treats
						// "2" like any other unknown value and shows the generic error.
						if (jsonOBJ.has("status")) {
							status = jsonOBJ.getString("status");
						} else {
							status = "2";// Means service failed
						}
						String statusMsg;
						if (jsonOBJ.has("statusMsg")) {
							statusMsg = jsonOBJ.getString("statusMsg");
						} else {
							statusMsg = "";
						}
						Log.v(TAG, "Status Msg: " + statusMsg);
						// This is set in the background and read in onPostExecute, which AsyncTask
						// runs after doInBackground returns.
						STATUS_MESSAGE = statusMsg;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				AlertDialogManager alert = new AlertDialogManager();

				if (pDialogDialing.isShowing()) {
					pDialogDialing.dismiss();
				}
				// "1" continues to the call screen chosen by call_type. "0" shows the server's
				// message, and anything else, including null, shows the retry error.
				if (result != null && result.length() > 0
						&& result.equals("1")) {
					if (ConstantsBido.APPLICATION_DEBUG) {
						Log.v(TAG, "Result: " + result);
					}
					if (call_type == 1) {
						startCalling();
					} else if (call_type == 2) {
						startDirectCalling();
					}
				} else if (result != null && result.length() > 0
						&& result.equals("0")) {
					alert.showAlertDialog(context, "T-TALK Calling",
							STATUS_MESSAGE, false);
				} else {
					// T-TAlk Error
					alert.showAlertDialog(context, "T-TALK Calling Error",
							"Please dial after some time.", true);
				}
			} catch (Exception e) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.e("DialAsyncTask: ", e.toString());
				}
			}
		}
	}

}
