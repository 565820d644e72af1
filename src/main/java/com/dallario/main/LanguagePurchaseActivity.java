/*
 * Builds a checkout screen for the language names passed in the launching intent: the list fills a
 * ListView, and its size sets both the shown total and the billing SKU. Buy calls
 * InAppBilling.purchase from the click handler. On success the new names are appended to the
 * stored language list, saved to preferences and posted to the server by a background task, and
 * the screen closes. Cancel or a failed purchase leaves all state unchanged.
 */
package com.dallario.main;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.dallario.parser.JSONParser;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows the languages to buy and their total price. Buy asks the store's
 * in-app billing; only a paid purchase adds the languages to the user's
 * languages and sends them to the server.
 */
public class LanguagePurchaseActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LanguagePurchaseActivity";

	/**
	 * Holds the activity itself; it is set in onCreate before initUI builds the adapter with it.
	 */
	private Context context;

	/**
	 * Starts empty, so an empty list and a count of 0 are shown when the intent carries no list;
	 * the price, the SKU and the appended names all read this one list.
	 */
	private ArrayList<String> alLanguageToBuy = new ArrayList<String>();

	private TextView tv_purchaseTotal;
	private ListView lv_purchaseLanguages;
	private Button btn_purchaseBuy, btn_purchaseCancel;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_purchase);
		context = this;

		Bundle bundle = getIntent().getExtras();
		// Both checks guard the cast: without extras or without the key, the default empty list
		// stays.
		if (bundle != null && bundle.getSerializable(ConstantsBido.KEY_LANGUAGE_ARRAYLIST_OBJECT) != null) {
			alLanguageToBuy = (ArrayList<String>) bundle.getSerializable(ConstantsBido.KEY_LANGUAGE_ARRAYLIST_OBJECT);
		}

		initUI();
	}

	private void initUI() {
		lv_purchaseLanguages = (ListView) findViewById(R.id.lv_languagePurchase);
		lv_purchaseLanguages.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, alLanguageToBuy));

		tv_purchaseTotal = (TextView) findViewById(R.id.tv_languagePurchaseTotal);
		// The total depends only on the count, so any two languages cost the same.
		tv_purchaseTotal.setText("Total : " + getTotalPrice(alLanguageToBuy.size()));

		btn_purchaseBuy = (Button) findViewById(R.id.btn_languagePurchaseBuy);
		btn_purchaseBuy.setOnClickListener(this);

		btn_purchaseCancel = (Button) findViewById(R.id.btn_languagePurchaseCancel);
		btn_purchaseCancel.setOnClickListener(this);
	}

	/**
	 * @param countLang
	 * @return total price of the languages as shown
	 */
	protected String getTotalPrice(int countLang) {
		// Locale.US keeps the decimal point fixed, so a total of 12.5 shows as "12.50" even where
		// the device locale writes a comma.
		return String.format(Locale.US, "%.2f", LanguageHelper.getLanguageTotal(countLang));
	}

	@Override
	public void onClick(View view) {
		// Compares by identity against the two buttons wired in initUI; clicks on other views do
		// nothing.
		if (view == btn_purchaseBuy) {
			buyLanguages();
		} else if (view == btn_purchaseCancel) {
			finish();
		}
	}

	/**
	 * The SKU is the one for the number of languages bought.
	 */
	private void buyLanguages() {
		// The count becomes a string key: buying three languages looks up the SKU stored under
		// "3".
		String sku = new LanguageHelper().getHashMapLanguageSKU(String.valueOf(alLanguageToBuy.size()));

		// The whole outcome rests on this boolean; nothing is stored or sent before it is true.
		boolean isPaid = InAppBilling.purchase(sku);

		if (ConstantsBido.APPLICATION_DEBUG) {
			Log.v(TAG, "SKU: " + sku + " paid: " + isPaid);
		}

		if (isPaid) {
			// Languages are saved before the static flag is raised and the screen finishes, so
			// code that reads the flag afterwards finds them in BidoSettings.
			addPurchasedLanguages();
			LanguageHelper.IS_LANGUAGE_PURCHASED = true;
			Toast.makeText(context, "Language purchased successfully.", Toast.LENGTH_LONG).show();
			finish();
		} else {
			AlertDialogManager alert = new AlertDialogManager();
			alert.showAlertDialog(context, getResources().getString(R.string.bidoLanguage),
					"The purchase was not completed.", false);
		}
	}

	/**
	 * Adds the bought languages to the user's languages and sends them to the server.
	 */
	private void addPurchasedLanguages() {
		String userUnqId = BidoSettings.getUserUniqueServerId();
		// When the id is not loaded yet, MainHelper's init is called and the id is read again, so
		// the saved credentials carry it.
		if (userUnqId == null) {
			MainHelper.initUserCredentialPrefValue(context);
			userUnqId = BidoSettings.getUserUniqueServerId();
		}

		StringBuilder str_builder = new StringBuilder();
		// Each name gets a trailing comma, and the last one is cut below: ["ENGLISH","FRENCH"]
		// builds "ENGLISH,FRENCH," and becomes "ENGLISH,FRENCH".
		for (int i = 0; i < alLanguageToBuy.size(); i++) {
			str_builder.append(alLanguageToBuy.get(i) + ",");
		}
		String final_Str = str_builder.substring(0, str_builder.length() - 1);

		String userLanguages = BidoSettings.getLanguageSelected();
		// New names go after the stored ones: stored "SPANISH" plus the example gives
		// "SPANISH,ENGLISH,FRENCH"; a null or empty stored value is replaced outright.
		if (userLanguages != null && userLanguages.length() > 0) {
			userLanguages += "," + final_Str;
		} else {
			userLanguages = final_Str;
		}

		// Both the in-memory setting and the saved credentials get the combined list, keeping the
		// id, phone and name already held.
		BidoSettings.setLanguageSelected(userLanguages);
		MainHelper.setUserCredentialPrefValue(context, userUnqId,
				BidoSettings.getUserPhone(), BidoSettings.getUserName(), userLanguages);

		// Only the newly bought names go to the server, not the combined list.
		new AsyncTaskLanguageSetter(final_Str).execute();
	}

	/**
	 * Posts action=set with the comma-separated bought languages. The reply is only logged.
	 */
	private class AsyncTaskLanguageSetter extends AsyncTask<String, String, String> {
		/**
		 * Names to post, fixed at construction because execute() is called with no arguments.
		 */
		String languageToSet;

		public AsyncTaskLanguageSetter(String language) {
			languageToSet = language;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String LANGUAGE_SETTER_URL = "https://service.example/webservices2/actiontolang.php";
				JSONParser jParserObj = JSONParser.getInstanceJSONParser();

				if (jParserObj != null) {
					List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(3);
					// The id is read on the worker thread, from BidoSettings as
					// addPurchasedLanguages left it.
					namePairValue.add(new BasicNameValuePair("userid", BidoSettings.getUserUniqueServerId()));
					namePairValue.add(new BasicNameValuePair("action", "set"));
					namePairValue.add(new BasicNameValuePair("language", languageToSet));

					// JSONParser rewrites the url through serverUrl inside this call; a null reply
					// means the request failed or the reply was not JSON.
					JSONObject jsonOBJ = jParserObj.getUserJSONObject(LANGUAGE_SETTER_URL, namePairValue);
					if (jsonOBJ != null && jsonOBJ.length() > 0) {
						if (ConstantsBido.APPLICATION_DEBUG) {
							Log.v(TAG, "Data: " + jsonOBJ);
						}
					}
				}
			} catch (Exception e) {
				// Any failure is printed and dropped; the purchase stays stored locally either
				// way.
				e.printStackTrace();
			}
			return null;
		}
	}
}
