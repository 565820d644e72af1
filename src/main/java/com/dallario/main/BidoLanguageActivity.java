/*
 * Shows the languages on the user's account and lets the user pick more to buy. The owned list is
 * a comma-separated string stored in BidoSettings. When a connection exists, UpdateLangAsyncTask
 * refreshes that string from a web service; otherwise the stored copy is shown as is. Tapping
 * img_AvailLanguage switches between the owned list and a multi-choice list of select_language
 * entries not yet owned. Checked positions collect in selectLanguagetoBuy, and the download button
 * passes their names to a purchase activity. Every list passes through updateLangList before
 * display, which tags some languages as text-only.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallario.parser.JSONParser;
import com.dallario.settings.AlertDialogManager;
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
 * THIS CLASS SHOW, UPDATE LANGUAGES
 * OF USER ACCOUNT 
 * 
 */
public class BidoLanguageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "BidoLanguageActivity";

	private LinearLayout ll_contactListback;

	private TextView tv_headerTitle;
	private Context context;

	private Button  btn_LanguageDownload, btn_LanguageCancel;

	private PopupWindow popupWindow;

	private ImageView img_AvailLanguage, imgLanguageOffer;

	/**
	 * Languages offered for purchase, in the same order as the rows of the multi-choice list, so a
	 * list position indexes straight into this array; set by displayLanguagetoDownload.
	 */
	private String[] strArr_LangToDownload;

	private ListView lv_Languages;

	private LinearLayout ll_LanguageDownload;

	/**
	 * Mode keys passed to selectedView to choose between the owned view and the download view.
	 */
	private String LANGUAGE_AVAILABLE = "AVAILABLE";
	private String LANGUAGE_DOWNLOAD = "DOWNLOAD";
	/**
	 * Positions of the checked rows in the download list, in the order they were tapped; a
	 * position is held at most once because onItemClick removes it on a second tap.
	 */
	private ArrayList<Integer> selectLanguagetoBuy = new ArrayList<Integer>();

	

	private long mLastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bido_language);
		context = BidoLanguageActivity.this;
		initUI();
		initializeHeader();
		try {
			ConnectionDetector conn = new ConnectionDetector(context);
			boolean isConnected = conn.isConnectingToInternet();

			// Online, the task fetches the languages and redraws the list when it finishes;
			// offline, the last stored string is shown in the owned view with the download panel
			// hidden.
			if (isConnected) {
				new UpdateLangAsyncTask().execute();
			} else {

				String[] strArr_Languages=BidoSettings.getLanguageSelected().split(",");
				
				String[] langListToDisplay=updateLangList(strArr_Languages);

				if (lv_Languages != null) {
					lv_Languages.setAdapter(null);
					lv_Languages.setAdapter(new ArrayAdapter(context,
							android.R.layout.simple_list_item_1, langListToDisplay));
				}
				
				if (img_AvailLanguage != null) {
					img_AvailLanguage.setImageResource(R.drawable.current_language_selected);
				}
				if (ll_LanguageDownload != null) {
					ll_LanguageDownload.setVisibility(View.GONE);

				}
			}
		} catch (Exception e) {
			Log.e("BidoLanguageActivity", e.getLocalizedMessage());
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			ConnectionDetector conn = new ConnectionDetector(context);
			boolean isConnected = conn.isConnectingToInternet();

			// Runs on every start, including right after onCreate; the refetch happens only when
			// the shared flag LanguageHelper.IS_LANGUAGE_PURCHASED is set, and clearing it stops
			// later starts from fetching again.
			if (isConnected && LanguageHelper.IS_LANGUAGE_PURCHASED) {
				new UpdateLangAsyncTask().execute();
				LanguageHelper.IS_LANGUAGE_PURCHASED = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayDefaultAvailableScreen() {
		String[] strArr_Languages=BidoSettings.getLanguageSelected().split(",");
		if (lv_Languages != null) {
			lv_Languages.setAdapter(null);
			String[] langListToDisplay=updateLangList(strArr_Languages);
			lv_Languages.setAdapter(new ArrayAdapter(context,
					android.R.layout.simple_list_item_1, langListToDisplay));
		}
	}

	/**
	 * Builds the buyable list and switches the ListView to multi-choice; if every language is
	 * already owned the array is empty, and the list keeps its previous adapter and mode.
	 */
	private void displayLanguagetoDownload() {

		strArr_LangToDownload = getLanguageToDownload();

		if (lv_Languages != null && strArr_LangToDownload!=null && strArr_LangToDownload.length > 0) {
			lv_Languages.setAdapter(null);
			lv_Languages.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			String[] langListToDisplay=updateLangList(strArr_LangToDownload);
			lv_Languages.setAdapter(new ArrayAdapter(context,
					android.R.layout.select_dialog_multichoice, langListToDisplay));
			lv_Languages.setOnItemClickListener(this);

		}

		
	 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A second tap on a row unchecks it and drops its position; remove gets an Integer so the
		// element is removed, not the index. Example: taps on rows 2, 0, 2 leave only 0.
		if (strArr_LangToDownload != null && strArr_LangToDownload.length > 0) {
			if (selectLanguagetoBuy.contains(position)) {

				selectLanguagetoBuy.remove(Integer.valueOf(position));
				lv_Languages.setItemChecked(position, false);
			} else {

				selectLanguagetoBuy.add(position);
				lv_Languages.setItemChecked(position, true);

			}

		}
	}

	/**
	 * Returns the select_language entries absent from the stored selection, in resource order,
	 * using exact case-sensitive matching with no trimming. Example: resource [English, Hindi,
	 * French] with stored "English,Hindi" gives [French].
	 */
	private String[] getLanguageToDownload() {
		String[] strArr_TotalLang = getResources().getStringArray(
				R.array.select_language);
		String[] strArr_UserSelectLang = BidoSettings.getLanguageSelected().split(",");
		List<String> totalLanguageList = new ArrayList<String>();
		List<String> userSelectLang = new ArrayList<String>();
		List<String> availLangList = new ArrayList<String>();

		if (!totalLanguageList.isEmpty()) {
			totalLanguageList.clear();
		}
		if (!userSelectLang.isEmpty()) {
			userSelectLang.clear();
		}
		// Arrays.asList wraps the arrays in fixed-size lists, so these lists are only read below.
		totalLanguageList = Arrays.asList(strArr_TotalLang);
		userSelectLang = Arrays.asList(strArr_UserSelectLang);

		for (int i = 0; i < totalLanguageList.size(); i++) {

			if (!userSelectLang.contains((String) totalLanguageList.get(i))) {
				availLangList.add(totalLanguageList.get(i));
			}
		}
		String[] strArr_LangToDownload = availLangList
				.toArray(new String[availLangList.size()]);
		return strArr_LangToDownload;
	}

	/**
	 * LANGUAGE_AVAILABLE shows the owned list with the selected icon and hides the download panel;
	 * LANGUAGE_DOWNLOAD shows the buyable list and the panel. Any other value changes nothing.
	 */
	private void selectedView(String selectedView) {

		if (selectedView.equalsIgnoreCase(LANGUAGE_AVAILABLE)) {

			displayDefaultAvailableScreen();
			if (img_AvailLanguage != null) {
				img_AvailLanguage
						.setImageResource(R.drawable.current_language_selected);
			}
			if (ll_LanguageDownload != null) {
				ll_LanguageDownload.setVisibility(View.GONE);

			}

		} else if (selectedView.equalsIgnoreCase(LANGUAGE_DOWNLOAD)) {
			displayLanguagetoDownload();

			if (img_AvailLanguage != null) {
				img_AvailLanguage
						.setImageResource(R.drawable.current_language_unselected);
			}

			if (ll_LanguageDownload != null) {
				ll_LanguageDownload.setVisibility(View.VISIBLE);
			}

		}

	}

	private void initUI() {

		img_AvailLanguage = (ImageView) findViewById(R.id.img_availLanguage);
		img_AvailLanguage.setOnClickListener(this);

		
		lv_Languages = (ListView) findViewById(R.id.lv_languages);

		ll_LanguageDownload = (LinearLayout) findViewById(R.id.ll_languagesDownlaod);
		
		btn_LanguageDownload = (Button) findViewById(R.id.btn_languageDownload);
		btn_LanguageDownload.setOnClickListener(this);

		btn_LanguageCancel = (Button) findViewById(R.id.btn_languageCancel);
		btn_LanguageCancel.setOnClickListener(this);

		imgLanguageOffer = (ImageView) findViewById(R.id.imgMenuChatScreen);
		if (imgLanguageOffer != null) {
			imgLanguageOffer.setVisibility(View.VISIBLE);
			imgLanguageOffer.setBackgroundResource(R.drawable.lang_offers);
			imgLanguageOffer.setOnClickListener(this);
		}

	}

	/**
	 * THIS FUNCTION INITIALIZES HEADER
	 */
	private void initializeHeader () {
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.bidoLanguage));

		ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
		ll_contactListback.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		/** Preventing multiple clicks, using threshold of 1 second */
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		if (viewId == R.id.ll_contactListback) {
			finish();
		} else if (viewId == R.id.img_availLanguage) {
			// The panel's visibility stands for the current mode, so this toggles: a visible panel
			// means the download view is up, and a tap returns to the owned view.
			selectedView(ll_LanguageDownload.getVisibility() == View.VISIBLE ? LANGUAGE_AVAILABLE : LANGUAGE_DOWNLOAD);
		} else if (viewId == R.id.btn_languageDownload) {
			languageToBuy();
		} else if (viewId == R.id.btn_languageCancel) {
			finish();
		} else {

			// The offer icon is highlighted on every tap. If the popup is showing, it is dismissed
			// and the icon reset; otherwise a new popup is created. Taps therefore alternate
			// between opening and closing it.
			if (view == imgLanguageOffer) {
				imgLanguageOffer
						.setBackgroundResource(R.drawable.lang_offers_selected);
				if (popupWindow != null
						&& (popupWindow == null || popupWindow.isShowing())) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						imgLanguageOffer
								.setBackgroundResource(R.drawable.lang_offers);
					}

				} else {
					launchLangOfferPopup(imgLanguageOffer);
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back first closes an open offer popup and consumes the event; only with no popup
			// showing does it fall through to the default handling, which finishes the activity.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				imgLanguageOffer.setBackgroundResource(R.drawable.lang_offers);
				status=true;
			} else {
				status = super.onKeyDown(keyCode, event);
			}
		} else {

			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	private void launchLangOfferPopup(ImageView anchorView) {
		View popupView = LayoutInflater.from(context).inflate(
				R.layout.custom_langoffer_popup, null);

		// Each launch replaces popupWindow with a new window; both the OK label and the back key
		// dismiss it and restore the plain offer icon.
		popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		TextView tvLangOkButton = (TextView) popupView
				.findViewById(R.id.tvLangOkButton);
		tvLangOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				imgLanguageOffer.setBackgroundResource(R.drawable.lang_offers);
			}
		});
		// Shown below the anchor, shifted 5 pixels along x.
		popupWindow.showAsDropDown(anchorView, 5, 0);
	}

	
	/**
	 * FUNCTION FOR BUY LANGUAGE
	 */
	private void languageToBuy() {
		AlertDialogManager alert = new AlertDialogManager();
		int i;

		if (selectLanguagetoBuy != null && selectLanguagetoBuy.size() > 0) {

			ArrayList<String> selectedLangToBuyStrList = new ArrayList<String>();

			// Maps each checked position to its language name. Example: strArr_LangToDownload
			// [French, Hindi, Persian] with positions [2, 0] gives [Persian, French].
			for (i = 0; i < selectLanguagetoBuy.size(); i++) {

				selectedLangToBuyStrList
						.add(strArr_LangToDownload[selectLanguagetoBuy.get(i)]);
			}

			if (selectedLangToBuyStrList != null
					&& selectedLangToBuyStrList.size() > 0){

				Intent intent=null;
				
				// ConstantsBido.IS_IRANIAN_APP picks which purchase activity receives the list.
				if(ConstantsBido.IS_IRANIAN_APP){
					intent = new Intent(context,
							LanguagePurchaseIranActivity.class);
				}else{
					intent = new Intent(context,
							LanguagePurchaseActivity.class);
				}
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						ConstantsBido.KEY_LANGUAGE_ARRAYLIST_OBJECT,
						selectedLangToBuyStrList);
				intent.putExtras(bundle);
				startActivity(intent);

				// After the hand-off, checks are cleared in the view and in selectLanguagetoBuy so
				// the screen starts with no selection; the loop can index selectLanguagetoBuy
				// because both lists have the same length.
				lv_Languages.setSelected(false);
				for (i = 0; i < selectedLangToBuyStrList.size(); i++) {
					lv_Languages.setItemChecked(selectLanguagetoBuy.get(i),
							false);
				}
				selectLanguagetoBuy.clear();
			}
		} else {
			// With nothing checked, no activity starts and an alert asks for a selection.
			alert.showAlertDialog(context,
					getResources().getString(R.string.bidoLanguage),
					"Please selecte atleast one languge to buy.", true);
		}

	}
	
	// Marks the languages that only support text chat
	private String[] updateLangList(String[] LangArray){
		// Trim and case are ignored only for matching; the tag is appended to the untrimmed
		// original. Example: " hindi" becomes " hindi (only text chat)", while "French" is copied
		// as is. Output length always equals input length, so list positions still line up with
		// the source array.
		ArrayList<String> finalLangList=new ArrayList<String>();
		
		if(LangArray!=null && LangArray.length>0){
			
			for (int i = 0; i < LangArray.length; i++) {
				
				if(LangArray[i].trim().equalsIgnoreCase("HINDI") || LangArray[i].trim().equalsIgnoreCase("ARABIC") 
						|| LangArray[i].trim().equalsIgnoreCase("CHINESE") || LangArray[i].trim().equalsIgnoreCase("PERSIAN")){
					
					finalLangList.add(LangArray[i]+" (only text chat)");
				}else
				finalLangList.add(LangArray[i]);
			}
			
		}
		
		String[] finalLangArray=finalLangList.toArray(new String[finalLangList.size()]);
		return finalLangArray;
	}

	/**
	 * BACKGROUND PROCESS FOR FETCHING USER LANGUAGES
	 * 
	 */
	private class UpdateLangAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Blocking, non-cancelable dialog shown while the fetch runs.
		 */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				pDialog = new ProgressDialog(context);
				pDialog.setMessage(Html
						.fromHtml("<b>Wait</b><br/>Loading Languages..."));
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
			} catch (Exception ex) {
				
				if (ConstantsBido.APPLICATION_DEBUG) {
						Log.e("BidoLanguagesAsyncTask: ", ex.toString());

				}
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;

			try {
				String LANGUAGE_URL = "http://chatservice.example/webservices2/actiontolang.php";

				String usrUnqId = BidoSettings.getUserUniqueServerId();
				// With no server id in memory, credentials are reloaded from preferences before
				// the request is built.
				if (usrUnqId == null) {
					MainHelper.initUserCredentialPrefValue(BidoLanguageActivity.this.context);
					usrUnqId = BidoSettings.getUserUniqueServerId();
				}

				JSONParser jParserObj = JSONParser.getInstanceJSONParser();

				if (jParserObj != null) {
					List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(
							2);

					// Adding user id
					namePairValue.add(new BasicNameValuePair("userid", usrUnqId));
				
					namePairValue.add(new BasicNameValuePair("action", "get"));

					JSONObject jsonOBJ = jParserObj.getUserJSONObject(
							LANGUAGE_URL, namePairValue);

					if (jsonOBJ != null && jsonOBJ.length() > 0) {

						if (ConstantsBido.APPLICATION_DEBUG) {
							Log.v(TAG, "Data: " + jsonOBJ);
						}

						// success tag for json
						String status = jsonOBJ.getString("status");

						// result stays null when the parser is missing, the response is empty or
						// an exception occurs; "SUCCESS" needs status "1", and any other status
						// gives "FAILED".
						if (status.equals("1")) {
							result = "SUCCESS";

							JSONObject jsonObject = null;
							if (jsonOBJ.has("data")) {
								jsonObject = jsonOBJ.getJSONObject("data");
							}

							if (jsonObject != null && jsonObject.length() > 0) {
								String defaultLang = jsonObject
										.getString("default_languages");
								String paidLang = jsonObject
										.getString("paid_languages");
								if (defaultLang != null
										&& defaultLang.length() > 0) {
									// Paid languages are appended to the defaults. Example:
									// default "English" with paid "French,Hindi" stores
									// "English,French,Hindi", and an empty paid string stores
									// "English". An empty default leaves the stored value
									// untouched.
									String totalLang=paidLang != null && paidLang.length() > 0 ? defaultLang+","+paidLang : defaultLang;
									BidoSettings.setLanguageSelected(totalLang);
									// The combined string is also written to the credential
									// preferences, together with the current phone and name.
									MainHelper.setUserCredentialPrefValue(BidoLanguageActivity.this.context, 
											usrUnqId, BidoSettings.getUserPhone(), BidoSettings.getUserName(),
											totalLang);
									
									
								}
							}

						} else {
							result = "FAILED";

						}

					}

				}
			} catch (Exception ex) {
				
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// Only a null result raises the network alert; "FAILED" does not.
				if (result == null) {
					new AlertDialogManager().showAlertDialog(context, getResources().getString(R.string.NetConnectionTitle),
							getResources().getString(R.string.NetConnectionMSG), false);
				}
				// onPostExecute already runs on the UI thread, so this Runnable runs at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						try {

							// The list is redrawn from the stored string whatever the result, so a
							// failed fetch shows the last saved languages in the owned view.
							String[] strArr_Languages=BidoSettings.getLanguageSelected().split(",");
								
							String[] langListToDisplay=updateLangList(strArr_Languages);

							if (lv_Languages != null) {
								lv_Languages.setAdapter(null);
								lv_Languages.setAdapter(new ArrayAdapter(context,
										android.R.layout.simple_list_item_1, langListToDisplay));
							}
							
							if (img_AvailLanguage != null) {
								img_AvailLanguage.setImageResource(R.drawable.current_language_selected);
							}
							if (ll_LanguageDownload != null) {
								ll_LanguageDownload.setVisibility(View.GONE);

							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			} catch (Exception ex) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.e("BidoLanguageActivity", ex.toString());
				}
			}

		}

	}

}
