/*
 * Shows the signed-in user's friend contacts in a list. When a connection is available it fetches
 * them from a web service, and otherwise it falls back to the copy saved in the local database.
 * Every refresh writes into the single shared frndContactList, and mListAdapter is built around
 * that list, so clearing and refilling it changes what the adapter shows. A Timer polls shared
 * flags in ConstantsBido every 500 ms and starts a new fetch when one is set. A popup menu opens a
 * search field, which queries the database, and can start group creation, whose successful result
 * triggers another fetch.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallario.adapter.ContactListAdapter;
import com.dallario.bean.FriendDetails;
import com.dallario.database.BidoDBHandler;
import com.dallario.parser.BidoJsonToListParser;
import com.dallario.parser.JSONParser;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ContactListActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "ContactListActivity";
	ContactListAdapter mListAdapter;
	private ListView lv_contactList;
	private ImageView imgMenuContactList;
	private Context context;
	private LinearLayout ll_contactListback;
	private PopupWindow popupWindow;
	private Timer contactListTimer;
	private TextView tv_emptyContactList;
	private EditText et_searchContactlist;
	/**
	 * Elapsed-realtime timestamp of the last accepted click, used by onClick to drop repeat taps
	 * that come within one second.
	 */
	private long mLastClickTime = 0;
	/**
	 * Request code sent with the group-chat intent; onActivityResult refreshes only for results
	 * that carry this code.
	 */
	private final int GROUP_CHAT_CREATE_CODE = 10011;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.contactlist);
        
        context = this;
        
        initUI();
        
        AlertDialogManager alert = new AlertDialogManager();
		ConnectionDetector conn = new ConnectionDetector(getApplicationContext());
		boolean isConnected = conn.isConnectingToInternet();
		
		// Create BidoDBHandler object
		BidoDBHandler dbHandler = new BidoDBHandler(context);
		int frndListCount = 0;
		// The count only decides whether the offline branch below has a cached list worth loading.
		if(dbHandler != null)
		frndListCount = dbHandler.getFrndListDBCount();
				
         // Online, the list is fetched from the server. Offline with cached rows, the database
         // copy is shown. Offline with nothing cached, the user gets a no-connection alert. If the
         // cache count is positive but the read returns nothing, neither the list nor an alert is
         // shown.
         if(isConnected){
			// Showing friend contact list
        	 initializeContactList();
		}else if(dbHandler != null && frndListCount > 0){
			// Get all friends contact list from SQLite DB.
			ArrayList<FriendDetails> frndContactListDB;
			
			frndContactListDB = dbHandler.getAllFrndContactList();
			
			if (frndContactListDB != null && frndContactListDB.size() > 0) {

				if (frndContactList != null && !frndContactList.isEmpty())
					frndContactList.clear();
				
				// Adding all stored friend contacts to arraylist.
				frndContactList.addAll(frndContactListDB);

				// The adapter is created only once, around frndContactList, so later refreshes
				// reuse it by refilling that same list.
				if (mListAdapter == null) {
					mListAdapter = new ContactListAdapter(ContactListActivity.this, frndContactList);
				}

				lv_contactList.setAdapter(mListAdapter);
				
				if(tv_emptyContactList != null && tv_emptyContactList.isShown()){
				    tv_emptyContactList.setVisibility(View.GONE);
				}
			}			
		}
		else {
			// Device don't have internet connectivity.
			alert.showAlertDialog(context,
					getResources().getString(R.string.NetConnectionTitle),
					getResources().getString(R.string.NetConnectionMSG), false);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// A new Timer is made on every start because stopContactListTimer cancels the old one but
		// keeps the reference, and scheduling on a cancelled Timer throws IllegalStateException.
		// The null check in startContactListTimer alone would therefore reuse the dead one after
		// onStop.
		try {
			// Call Contact ListSyncTimer to execute each 500ms perinterval.	
			contactListTimer = new Timer();
			startContactListTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Handler handler = new Handler();
		// Posting defers push-notification registration until after onResume returns, still on the
		// main thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				//Register GCM notification to receive push notifications.
				try {
					GCMNotificationRegistration gcmRegistration = new GCMNotificationRegistration( context, ContactListActivity.this);
					gcmRegistration.registrationGCMNotification();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Hides the soft keyboard and the popup so neither stays on screen while the activity
			// is not in front.
			InputMethodManager imm = (InputMethodManager) getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_searchContactlist.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		hideContactMenu();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Called from both onStop and onDestroy; cancelling an already cancelled Timer has no
		// effect, so the second call is harmless.
		stopContactListTimer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopContactListTimer();
	}
	
	//To handle back button for the search field and the popup menu.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back closes the innermost open element first: a visible search field, then an open
		// popup. Only when neither is open does the default handling run, which finishes the
		// activity. Returning true consumes the key in the first two cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (et_searchContactlist != null && et_searchContactlist.isShown()) {
				et_searchContactlist.setVisibility(View.GONE);
			}else if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}else
				b = super.onKeyDown(keyCode, event);
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}
	
	// Create menu layout for contact activity.
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chat_screen_menu, menu);
		return true;
	}
	
	/**
	 * Always returns true without acting on the item, so selecting an options-menu item has no
	 * effect here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	
	//To handle UI interaction of Contact list activity.
	@Override
	public void onClick(View v) {
		
		// Preventing multiple clicks by setting threshold of 1 second
	    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
	        return;
	    }
	    mLastClickTime = SystemClock.elapsedRealtime();
		
		int id = v.getId();
		switch (id) {
		case R.id.imgMenuContactList:
            // The menu icon toggles the popup: it opens a new one when none exists or it is
            // hidden, and otherwise dismisses it.
            if(popupWindow == null || (popupWindow != null && !(popupWindow.isShowing()))){
            	launchContactMenu(imgMenuContactList);
            }else if(popupWindow != null && popupWindow.isShowing()){
            	 popupWindow.dismiss();
            }
			break;

		case R.id.ll_contactListback:
            finish();
            break;
		}
	}
	
	private void stopContactListTimer(){
		try {
			if(contactListTimer != null)
				contactListTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startContactListTimer(){
		try {
			if(contactListTimer == null)
			contactListTimer = new Timer();
		// Runs on the Timer's own thread, not the UI thread, so the reload is posted to the UI
		// thread. The flags are cleared before the reload, so a change flagged during a fetch
		// triggers another run. They are cleared even when offline, so that change is not fetched later.
		contactListTimer.scheduleAtFixedRate(new TimerTask() { 
			   @Override
			   public void run() {
				   try {
				        
						ConnectionDetector conn = new ConnectionDetector(context);
						boolean isConnected = conn.isConnectingToInternet();
						// Each tick runs on the Timer thread and reads the static flags that other
						// screens set.
						if (ConstantsBido.IS_CHAT_UPDATED || ConstantsBido.GROUP_CHAT_EDITED_FOR_CONTACTS || ConstantsBido.IS_CHAT_READ) {
							
							ConstantsBido.IS_CHAT_UPDATED = false;
							ConstantsBido.GROUP_CHAT_EDITED_FOR_CONTACTS = false;
							ConstantsBido.IS_CHAT_READ = false;

							if(isConnected)
							runOnUiThread(new Runnable() {
								public void run() {
									initializeContactList();
								}
							});
						}
					
				} catch (Exception e) {
					e.printStackTrace();
				}   
			   } 
			}, 0       //set the task to run immediately.
			 , 500);    // set this task to run every 500Ms,or .5 another seconds      
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Launch contact menu
	private void launchContactMenu(ImageView anchor) {
		// Creating the LayoytInflate
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflate the custom menu layout
		View popupView = inflater.inflate(R.layout.custom_menu_contact, null);

		// A new PopupWindow is built on each open and replaces the field, so hideContactMenu and
		// onKeyDown always act on the latest one.
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ImageView menuSearchContactlist = (ImageView) popupView.findViewById(R.id.imgContactListSearch);
		menuSearchContactlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The search icon reveals the field only if it is hidden and forces the keyboard
				// up for it; the popup closes in either case.
				if (!et_searchContactlist.isShown()){
					et_searchContactlist.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
					
				popupWindow.dismiss();
			}
		});
		
		ConnectionDetector conn = new ConnectionDetector(context);
		// Connectivity is sampled when the menu opens, not when the create-group icon is tapped,
		// so the check can be out of date by the time of the tap.
		final boolean isConnected = conn.isConnectingToInternet();
		final AlertDialogManager alert = new AlertDialogManager();
		ImageView menuCreateGroup = (ImageView) popupView.findViewById(R.id.imgMenuCreateGroup);
		menuCreateGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isConnected){
				Intent groupChatIntent = new Intent(context, GroupChatActivity.class);
				groupChatIntent.putExtra("LAUNCHER", "CONTACTS");
				startActivityForResult(groupChatIntent, GROUP_CHAT_CREATE_CODE);
				popupWindow.dismiss();
				}else{
					// Device don't have internet connectivity.
					alert.showAlertDialog(context,
							getResources().getString(R.string.NetConnectionTitle),
							getResources().getString(R.string.NetConnectionMSG),
							false);
				}
			}
		});

		// The popup opens below the anchor icon, shifted 5 pixels to the right.
		popupWindow.showAsDropDown(anchor, 5, 0);
	}

	private void hideContactMenu() {
		if (popupWindow != null && popupWindow.isShowing()){	
			popupWindow.dismiss();
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is refetched only when the group screen returns RESULT_OK for
		// GROUP_CHAT_CREATE_CODE with a RESULT extra of "SUCCESS", and only while online.
		if (resultCode == RESULT_OK){
			if((requestCode == GROUP_CHAT_CREATE_CODE)){
				if(data.getStringExtra("RESULT").equals("SUCCESS")){
					
					if(ConstantsBido.APPLICATION_DEBUG)
						Log.v(TAG, "Group Create successfully need to refresh list.");
					
					ConnectionDetector conn = new ConnectionDetector(context);
					boolean isConnected = conn.isConnectingToInternet();
					if(isConnected)
					initializeContactList();
					else
						if(ConstantsBido.APPLICATION_DEBUG)
							Log.v(TAG, "Need internet connectivity to refresh list.");
				}
			}
		}
	}
	
	/**
	 * Backing list shared by the adapter, the database load in onCreate, search results and fetch
	 * results. Each of these clears it and refills it, so it always holds exactly one of those
	 * sets.
	 */
	private ArrayList<FriendDetails> frndContactList = new ArrayList<FriendDetails>();
	private void initializeContactList(){

		String userId = BidoSettings.getUserUniqueServerId(); // Bido Unique Id
		
		try {
			// Each call starts a new task; the timer, onCreate and onActivityResult can all
			// trigger one.
			new AsyncFriendContactList(this, userId).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initUI(){
		lv_contactList = (ListView) findViewById(R.id.lv_contactList);
		imgMenuContactList = (ImageView) findViewById(R.id.imgMenuContactList);
		imgMenuContactList.setOnClickListener(this);
		ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
        ll_contactListback.setOnClickListener(this);
        
		et_searchContactlist = (EditText) findViewById(R.id.et_searchContactList);
		et_searchContactlist.addTextChangedListener(mTextWatcher);

		et_searchContactlist.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = false;

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {

					// Enter with text runs the search, then clears and hides the field. The
					// watcher is off while the field is cleared, so the results stay.
					case KeyEvent.KEYCODE_ENTER:
						String textToSearch = et_searchContactlist.getText().toString();
						if(textToSearch != null && textToSearch.length() > 0){
							updateSearchList(textToSearch);
							et_searchContactlist.removeTextChangedListener(mTextWatcher);
							et_searchContactlist.setText("");
							et_searchContactlist.addTextChangedListener(mTextWatcher);
							et_searchContactlist.setVisibility(View.GONE);
						}
                        else{
                        	AlertDialogManager alert = new AlertDialogManager();
                        	alert.showAlertDialog(context, "Bido Contacts List", "Please enter search key word.", true);
                        	if(ConstantsBido.APPLICATION_DEBUG)
                        		Log.v(TAG, "Please enter search key word");
        				}
						
						b = true;
						break;
					}
				}
				return b;
			}
		});

		// Text shown in place of the list when a search or fetch returns no contacts.
		tv_emptyContactList = (TextView) findViewById(R.id.tv_contactEmptyList);
	}
	
	/**
	 * Runs a database search on every text change, so the list narrows as the user types. The
	 * Enter handler removes it while clearing the field, so the cleared text does not start a
	 * search.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
        
		// this method is call to check the text is change
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
        	String textToSearch = et_searchContactlist.getText().toString();
        	if(textToSearch != null && textToSearch.length() >= 0){ 	     
    	     updateSearchList(textToSearch);
        	}
        	else{
        		AlertDialogManager alert = new AlertDialogManager();
            	alert.showAlertDialog(context, "Bido Contacts List", "Please enter search key word.", true);
            	Log.v(TAG, "Please enter search key word");
			}
        }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
    };
	
	/**
	 * Searches the local database rather than the in-memory list, so results reflect the copy
	 * saved by the last non-empty fetch. On a match, it refills the shared list and reattaches the
	 * adapter. With no match, it detaches the adapter and shows the empty text. That is why
	 * onPostExecute checks which adapter is attached.
	 */
	private void updateSearchList(String textToSearch){
		Log.v(TAG, "Update search called");
		ArrayList<FriendDetails> frndSeachContactList;
		
		BidoDBHandler dbHandler = new BidoDBHandler(context);
		
		frndSeachContactList = dbHandler.getSearchedContactList(textToSearch, "all");
		
		if (frndSeachContactList != null && frndSeachContactList.size() > 0) {

			if (frndContactList != null && !frndContactList.isEmpty())
				frndContactList.clear();
			
			// Adding all search contact list to arraylist.
			frndContactList.addAll(frndSeachContactList);

			if (mListAdapter == null) {
				mListAdapter = new ContactListAdapter(ContactListActivity.this, frndContactList);
			}

			lv_contactList.setAdapter(mListAdapter);
			
			if(tv_emptyContactList != null && tv_emptyContactList.isShown()){
				tv_emptyContactList.setVisibility(View.GONE);
			}
		}
		else{
			
			if (lv_contactList != null)
				lv_contactList.setAdapter(null);
			
			if(tv_emptyContactList != null && !tv_emptyContactList.isShown()){
				tv_emptyContactList.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Async task class to get the friend contact list by making HTTP call
	 * */
	public class AsyncFriendContactList extends AsyncTask<String, String, ArrayList<FriendDetails>> {
		
		private static final String TAG = "AsyncFriendContactList";
		private ProgressDialog pDialogSelect;
		private String userId;
		
		/**
		 * Only userId is kept; the request needs nothing else from the caller.
		 */
		public AsyncFriendContactList(Context context, String userId) {
			this.userId = userId;
		}

		@Override
		protected void onPreExecute() {
			
			try {
				// Showing progress dialog before sending http request
				pDialogSelect = new ProgressDialog(ContactListActivity.this);
				pDialogSelect.setMessage(Html.fromHtml("<b>"+"Wait"+"</b><br/>Loading list..."));
				pDialogSelect.setIndeterminate(true);
				// The progress dialog cannot be cancelled, so the screen stays blocked until
				// onPostExecute dismisses it.
				pDialogSelect.setCancelable(false);
				pDialogSelect.show();
				
			} catch (Exception e) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.e("CallHistoryAsyncTask: ", e.toString());
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<FriendDetails> doInBackground(String... params) {
			// Making a request to select url and getting response
			
			ArrayList<FriendDetails> frndContactsList = new ArrayList<FriendDetails>();
			try {
				// Select Records Url
				String CONTACT_LIST_URL = "https://api.example/webservices2/contactlist.php";
				
				// Get Instance of JSONParser
				JSONParser jParserObj = JSONParser.getInstanceJSONParser();
				if(jParserObj != null){
					List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);
					
					namePairValue.add(new BasicNameValuePair("userid", this.userId));

					// Call getUserJSONObject and pass Url
					JSONObject jsonOBJ = jParserObj.getUserJSONObject(CONTACT_LIST_URL, namePairValue);
					if(jsonOBJ != null && jsonOBJ.length() > 0){
						
						if(ConstantsBido.APPLICATION_DEBUG)
						Log.v(TAG, "Data: "+jsonOBJ);
						
					    // Get Instance of BidoJsonToListParser
					    BidoJsonToListParser listParserObj = BidoJsonToListParser.getBidoJsontoListParserInstance();

						frndContactsList = listParserObj.getFriendContactList(jsonOBJ);
					}
				}
			} catch (Exception e) {
			}

			return frndContactsList;
		}

		@Override
		protected void onPostExecute(final ArrayList<FriendDetails> result) {
			super.onPostExecute(result);
			
			try {
				// onPostExecute already runs on the main thread, so runOnUiThread runs this block
				// at once, before the dialog is dismissed below.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							
							// A non-empty result replaces the shown list and also the database
							// copy. An empty result only hides the list and leaves the saved rows
							// as they are, so offline starts and searches still find the last good
							// fetch.
							if(result != null && result.size() > 0){
							
								// Adding all contact details to arraylist.
								if(frndContactList != null && !frndContactList.isEmpty())
								    frndContactList.clear();
								frndContactList.addAll(result);
								
								if(mListAdapter == null){
									mListAdapter = new ContactListAdapter(ContactListActivity.this, frndContactList);
								}
								// A search with no match or an empty fetch detaches the adapter.
								if(lv_contactList.getAdapter() != mListAdapter){
									lv_contactList.setAdapter(mListAdapter);
								}else{
								    mListAdapter.notifyDataSetChanged();
								}
								
								// The table is emptied before the insert so that it mirrors this
								// fetch and rows from earlier fetches do not pile up.
								ContactListHelper.deleteAllRecords(context);
								ContactListHelper.addContactListDB(context, frndContactList);
								
								if(tv_emptyContactList != null && tv_emptyContactList.isShown()){
								    tv_emptyContactList.setVisibility(View.GONE);
								}
							}
							else{
								
								if (lv_contactList != null)
									lv_contactList.setAdapter(null);
								
								if(tv_emptyContactList != null && !tv_emptyContactList.isShown()){
									tv_emptyContactList.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// dismiss the dialog once got all details
				if(pDialogSelect.isShowing()){
		        	pDialogSelect.dismiss();
		        }							
			
			} catch (Exception e) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.e("SelectAsyncTask: ", e.toString());
			}
		}
	}
}
