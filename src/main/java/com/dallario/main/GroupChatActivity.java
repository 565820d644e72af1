/*
 * Creates a new chat group from the contact list, or edits an existing one, depending on the
 * LAUNCHER extra. onCreate reads the extras, sets up the views and, in edit mode, pre-fills the
 * name, icon and members. It also fills a checkbox list of contacts from the local database, and
 * ticking boxes keeps groupIdList up to date. A picked gallery image is stored through
 * GroupChatHelper under a key made from the user's server id and UNIQUE_DATE_FORMAT, and the
 * header button reads it back under that same key. The button validates the input and starts
 * AsyncTaskCreateGroup, which posts the group to the server, saves the returned id and members,
 * and closes the screen on success.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.bean.FriendDetails;
import com.dallario.database.BidoDBHandler;
import com.dallario.imageloader.ImageLoader;
import com.dallario.parser.JSONParser;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.settings.FileStorageSetting;
import com.dallario.util.ConstantsBido;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GroupChatActivity extends Activity implements View.OnClickListener{
	private static final String 			TAG = "GroupChatActivity";
	private Context 						context;
	private ImageView 						imgGroupChatIcon, imgGroupChatSearch;
	private EditText 						etGroupChatCreateText, etGroupChatSearchText;
	private ListView 						lvGroupChatSearchList;
    private LinearLayout 					llContactListback;
    private LinearLayout 					llHeaderGroupChatCreate;
    private TextView 						tvHeaderTitle;
    private TextView 						tvGroupCreateDone;
    /**
     * Set once at the end of onCreate. Both onActivityResult and the header click build the same
     * preferences key from it, so the picked image and the later upload refer to one stored entry.
     */
    private String 							UNIQUE_DATE_FORMAT;
    /**
     * Expected to be "CONTACTS" (create a group) or "CHAT_LAUNCHER" (edit a group). onCreate,
     * initializeHeader and the upload task all branch on it.
     */
    private String							LAUNCHER;
    /**
     * Only set in edit mode. It is the group being edited, and it is updated in place after a
     * successful edit.
     */
    private FriendDetails					frndDetails;
    /**
     * Only set in edit mode. The adapter compares it with the current user to decide whether
     * existing members can be unticked.
     */
    private String							GROUP_ADMIN_ID;
	
    /**
     * Ids of the selected members, not counting the current user. Validation needs it to be
     * non-empty, and the header click joins it after the user's own id to build the member string.
     */
    private ArrayList<String>				groupIdList = new ArrayList<String>();
    private static final int 				PICK_FROM_GALLERY = 12;
    private String							groupNameStr = "";
    private Uri 							mImageCaptureUri;
    /**
     * Members the group had when the screen opened. It stays empty in create mode, and the adapter
     * uses it to lock rows for users who are not the admin.
     */
    private List<String> 					groupMemberList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.group_chat_screen);
		
		context = GroupChatActivity.this;
		
		// The intent must carry a LAUNCHER extra. initIntent leaves LAUNCHER unset otherwise, and
		// the equals calls below and in initializeHeader depend on it.
		Intent in = getIntent();
		initIntent(in);
		initUI();
		initializeHeader();
		
		if(LAUNCHER.equals("CHAT_LAUNCHER")){
			// Runs after initUI, because it writes into etGroupChatCreateText and
			// imgGroupChatIcon. It also runs before the list is built, so the adapter already sees
			// groupMemberList and groupIdList filled in.
			this.initGroupChatEditScreen(frndDetails);
		}
		
		// An empty search text loads every contact that matches the "group" filter.
		initializeAddGroupChatList("");
		
		UNIQUE_DATE_FORMAT=ChatHelper.getDateNameFormat(System.currentTimeMillis());
	}

	@Override
	public void onClick(View v) {
		// The connectivity check runs on every click, even for the icon and search views that do
		// not use it.
		AlertDialogManager alert = new AlertDialogManager();
		ConnectionDetector cd = new ConnectionDetector(context);
		Boolean isInternetPresent = false;
		isInternetPresent = cd.isConnectingToInternet();
		
		if(v == llHeaderGroupChatCreate){
			if (group_validate()) {
				if(ConstantsBido.APPLICATION_DEBUG)
					Log.v(TAG, "Validated");
				
				// In create mode the current user is both the admin and the first entry in the
				// member string.
				String groupAdminId = BidoSettings.getUserUniqueServerId();
				String groupName = etGroupChatCreateText.getText().toString();
				
				GroupChatHelper gpChtHelperObj = GroupChatHelper.getInstance();
				SharedPreferences prefsChatGroup = gpChtHelperObj.getSharaedPrefsbyValue(context, BidoSettings.getUserUniqueServerId()+"_"+UNIQUE_DATE_FORMAT);
				String groupImagePath = GroupChatHelper.getInstance().getGroupImagePathPrefs(context, prefsChatGroup);
				// Builds the comma-separated member string with the current user first. For
				// example, user "5" with groupIdList ["8","9"] gives "5,8,9".
				String membersList = groupAdminId; 
				
				for(int i=0;i<groupIdList.size();i++){
					membersList = membersList + "," + groupIdList.get(i);
				}
				
				try {
					if(isInternetPresent){
						if(LAUNCHER.equals("CONTACTS")){
							// Create mode uses the five-argument constructor, so groupId stays
							// null and no groupid part is sent.
							new AsyncTaskCreateGroup(groupName, groupAdminId, groupImagePath, membersList, "create").execute();
						}else if(LAUNCHER.equals("CHAT_LAUNCHER")){
							String groupId = frndDetails.getFriendId();
							// Edit mode passes the admin id parsed from the group id instead of
							// the current user's id, plus the id of the group being updated.
							new AsyncTaskCreateGroup(groupName, GROUP_ADMIN_ID, groupImagePath, membersList, "edit", groupId).execute();
						}
					}else{
						alert.showAlertDialog(context, getResources().getString(
								R.string.NetConnectionTitle), getResources().getString(
										R.string.NetConnectionMSG), false);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//To hide soft keyboard
			hideSoftKeyboard();
			
		}else if(v == imgGroupChatIcon){
			//Choose group icon/photo from gallery.
			try {
				// The result comes back in onActivityResult with the PICK_FROM_GALLERY request
				// code.
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_FROM_GALLERY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v == imgGroupChatSearch){
			// Tapping the search icon only logs. The list is never filtered again after onCreate.
			if(ConstantsBido.APPLICATION_DEBUG)
				Log.v(TAG, "Group Search Icon Clicked.");
			
		}
	}

	
	private void hideSoftKeyboard(){
		try {
			// Looks the field up again before taking its window token to hide the keyboard.
			etGroupChatCreateText = (EditText) findViewById(R.id.etGroupChatCreateText);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etGroupChatCreateText.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initUI() {
		imgGroupChatIcon = (ImageView) findViewById(R.id.imgGroupChatIcon);
		imgGroupChatIcon.setOnClickListener(this);
		
		etGroupChatCreateText = (EditText) findViewById(R.id.etGroupChatCreateText);
		// The only filter on the name field. It removes a slash typed on its own (see
		// slashInputFilter).
		etGroupChatCreateText.setFilters(new InputFilter[] { slashInputFilter });
		
		imgGroupChatSearch = (ImageView) findViewById(R.id.imgGroupChatSearch);
		imgGroupChatSearch.setOnClickListener(this);
		
		etGroupChatSearchText = (EditText) findViewById(R.id.etGroupChatSearch);
		lvGroupChatSearchList = (ListView) findViewById(R.id.lvGroupChatList);
	}

	
	/**
	 * Returns early and leaves LAUNCHER, frndDetails and GROUP_ADMIN_ID unset when there is no
	 * intent, no extras or an empty LAUNCHER.
	 */
	private void initIntent(Intent in){
		if(in == null)
			return;
		Bundle bundle = in.getExtras();
		if(bundle == null)
			return;
		
		LAUNCHER = bundle.getString("LAUNCHER");
		if(LAUNCHER == null || LAUNCHER.length() <= 0)
			return;
		
		if(LAUNCHER.equals("CONTACTS")){
			Log.v(TAG, "ContactList Launcher Called");
		}else if(LAUNCHER.equals("CHAT_LAUNCHER")){
			Log.v(TAG, "Chat Launcher Called");
			// In edit mode the group arrives as a serialized FriendDetails under
			// ConstantsBido.KEY_ARRAYLIST_OBJECT.
			frndDetails = ((FriendDetails) in.getSerializableExtra(ConstantsBido.KEY_ARRAYLIST_OBJECT));
			// Takes the second underscore-separated part of the group id as the admin id. For
			// example, an id "a_7_b" gives "7". An id with no underscore makes split return one
			// element, and indexing [1] throws.
			GROUP_ADMIN_ID = frndDetails.getFriendId().split("_")[1];
			Log.v(TAG, "GroupAdmin Id : "+GROUP_ADMIN_ID);
		}
	}
	
	private void initGroupChatEditScreen(FriendDetails groupDetails) {
		try {
			String groupName = groupDetails.getFriendName();
			String groupIconUrl = groupDetails.getFriendIconURL();
			// Members are stored as one comma-separated string. For example, "5,8,9" becomes
			// ["5","8","9"].
			String[] groupMembersArr = groupDetails.getGroupMembers().split(",");
			if(groupMemberList != null && !groupMemberList.isEmpty()){
				groupMemberList.clear();
			}
			// Arrays.asList returns a fixed-size view of the array, so groupMemberList is only
			// read after this, never added to.
			groupMemberList = Arrays.asList(groupMembersArr);
			
			if(groupIdList != null && !groupIdList.isEmpty()){
				groupIdList.clear();
			}
			// Copies the members into the editable selection and then removes the current user.
			// For example, user "5" and members "5,8,9" leave groupIdList as ["8","9"], so the
			// header click adds "5" back in front exactly once.
			groupIdList.addAll(groupMemberList);
			groupIdList.remove(BidoSettings.getUserUniqueServerId());
			
			etGroupChatCreateText.setText(groupName);
			// Puts the cursor at the end of the pre-filled name.
			etGroupChatCreateText.setSelection(groupName.length());
			setGroupIcon(groupIconUrl);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setGroupIcon(String groupIconUrl) {
		try {
			// The server stores a relative icon path, and the base web-service URL is put in front
			// of it before loading.
			String ICON_URL = "https://chat-service.example/webservices/"+groupIconUrl;
            ImageLoader imageLoader = new ImageLoader(context);
            // ImageLoader loads the icon into imgGroupChatIcon at a requested size of 100 by 100.
            imageLoader.DisplayImage(ICON_URL, imgGroupChatIcon, 100, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initializeAddGroupChatList(String searchText){
		ArrayList<FriendDetails> frndSeachContactList = new BidoDBHandler(context).getSearchedContactList(searchText, "group");
		// When the query returns null or no rows, the list gets no adapter and stays empty.
		if(frndSeachContactList != null && frndSeachContactList.size()>0){
			// Multiple choice mode is set, but the selection is actually tracked through each
			// row's checkbox and groupIdList, not through ListView checked items.
			lvGroupChatSearchList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			lvGroupChatSearchList.setAdapter(new GroupChatAdapter(frndSeachContactList));
			lvGroupChatSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.v(TAG, "Item Clicked");
					
				}
			});
		}
	}
	
	/**
	 * Adapter for the contact rows. It reuses the nearby-user row layout, with the checkbox shown
	 * and the distance field hidden. It reads and writes the activity's groupIdList and
	 * groupMemberList directly.
	 */
	public class GroupChatAdapter extends BaseAdapter{
		ArrayList<FriendDetails> 		frndSearchGroupChatList;
		private LayoutInflater 			layout_Inflater;
        private ImageLoader 			imageLoader;

		public GroupChatAdapter(ArrayList<FriendDetails> frndSearchGroupChatList) {
			this.frndSearchGroupChatList = frndSearchGroupChatList;
			layout_Inflater = LayoutInflater.from(context);
			imageLoader=new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return frndSearchGroupChatList.size();
		}

		@Override
		public Object getItem(int position) {
			return frndSearchGroupChatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids because the list is fixed once the adapter is built.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
            // A new holder is created on every call, but it is only filled and attached when a
            // fresh row is inflated. Recycled rows keep the holder stored in their tag.
            ViewGroupChatHolder viewHolder = new ViewGroupChatHolder();

			if(convertView == null){
				rowView   = layout_Inflater.inflate(R.layout.bido_nearby_details, null);
				viewHolder.imageGroupChatFrnd   = (ImageView) rowView.findViewById(R.id.img_nearBydefaultpic);
				viewHolder.groupChatNameFrnd    = (TextView) rowView.findViewById(R.id.tv_nearByUserName);
				viewHolder.groupChatPhoneFrnd    = (TextView) rowView.findViewById(R.id.tv_nearByUserPhone);
				viewHolder.groupChatCheckBox    = (CheckBox) rowView.findViewById(R.id.groudChatCheckBox);
				// The null checks let the shared layout work when it lacks the checkbox or
				// distance views. Later code, though, calls the checkbox without a check.
				if(viewHolder.groupChatCheckBox != null){
					viewHolder.groupChatCheckBox.setVisibility(View.VISIBLE);
				}
				viewHolder.groupdChatFrndDistance    = (TextView) rowView.findViewById(R.id.tv_nearByDistance);
				if(viewHolder.groupdChatFrndDistance != null){
					viewHolder.groupdChatFrndDistance.setVisibility(View.GONE);
				}
				rowView.setTag(viewHolder);
			}
			
            final ViewGroupChatHolder holder = (ViewGroupChatHolder) rowView.getTag();
            
			holder.groupChatNameFrnd.setText(frndSearchGroupChatList.get(position).getFriendName());
			holder.groupChatPhoneFrnd.setText(frndSearchGroupChatList.get(position).getFriendPhone());
			
			String frndId = frndSearchGroupChatList.get(position).getFriendId();
			
			// The condition is evaluated left to right. In create mode groupMemberList is empty,
			// so GROUP_ADMIN_ID, which is unset there, is never dereferenced. In edit mode, a user
			// who is not the admin sees existing members ticked and locked, so they can only add
			// members.
			if((groupMemberList.contains(frndId)) && (!GROUP_ADMIN_ID.equals(BidoSettings.getUserUniqueServerId()))){
				holder.groupChatCheckBox.setChecked(true);
				holder.groupChatCheckBox.setClickable(false);
				
			}else{
				// For other rows the checkbox shows whether the contact is in groupIdList, so
				// ticks are restored correctly when a row is recycled while scrolling.
				if(groupIdList.contains(frndId))
					holder.groupChatCheckBox.setChecked(true);
				else
					holder.groupChatCheckBox.setChecked(false);
				
				holder.groupChatCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener reads the state after Android has toggled the box. Ticking
						// adds the id at most once, and unticking removes it only if it is
						// present.
						boolean checked = holder.groupChatCheckBox.isChecked();
						if(checked){
							if(!groupIdList.contains(frndSearchGroupChatList.get(position).getFriendId())){
								groupIdList.add(frndSearchGroupChatList.get(position).getFriendId());
							}else{
								Log.v(TAG, "Already Added");
							}
						}else{
							if(groupIdList.contains(frndSearchGroupChatList.get(position).getFriendId())){
								groupIdList.remove(frndSearchGroupChatList.get(position).getFriendId());
							}
						}
						
					}
				});
			}
			
			
			String frndNearByIconURL = "http://chat-service.example/webservices/"+frndSearchGroupChatList.get(position).getFriendIconURL();
			
			// Tags the image view with its URL, alongside the 70 by 70 load request.
			holder.imageGroupChatFrnd.setTag(frndNearByIconURL);
			imageLoader.DisplayImage(frndNearByIconURL, holder.imageGroupChatFrnd, 70, 70);
			
			return rowView;
		}
		
		class ViewGroupChatHolder{
			public ImageView 		imageGroupChatFrnd;
			public TextView 		groupChatNameFrnd;
			public TextView 		groupChatPhoneFrnd;
			public CheckBox			groupChatCheckBox;
			public TextView 		groupdChatFrndDistance;
		}
	}
	
	private void initializeHeader(){
		//For header
    	llContactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
    	llContactListback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back closes the screen without setting a result.
				finish();
			}
		});
    	
		tvHeaderTitle = (TextView)findViewById(R.id.tv_bidoScreenTitle);
    	// Header initialization.
		tvGroupCreateDone = (TextView) findViewById(R.id.tvGroupCreateDone);
		// The title and the done label depend on the mode: "Create" for CONTACTS and "Update" for
		// CHAT_LAUNCHER.
		if(LAUNCHER.equals("CONTACTS")){
			tvHeaderTitle.setText(getResources().getString(R.string.bidoChatGroup));
			tvGroupCreateDone.setText("Create");
		}else if(LAUNCHER.equals("CHAT_LAUNCHER")){
			tvHeaderTitle.setText(getResources().getString(R.string.bidoEditChatGroup));
			tvGroupCreateDone.setText("Update");
		}
    	
    	llHeaderGroupChatCreate = (LinearLayout) findViewById(R.id.ll_headerGroupChatCreate);
    	// The create/update button is only shown and wired when the layout contains it.
    	if(llHeaderGroupChatCreate != null){
    		llHeaderGroupChatCreate.setVisibility(View.VISIBLE);
    		llHeaderGroupChatCreate.setOnClickListener(this);
    	}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String fileSrc = "";
        Bitmap bmp = null;
        
        // A cancelled pick does nothing. For any request code other than PICK_FROM_GALLERY,
        // fileSrc stays "". new File("") is then not a file, so the corrupted-file toast is shown.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_FROM_GALLERY) {
                mImageCaptureUri = data.getData();
                
                // The media store path is tried first. When it gives null, the Uri's own path is
                // used, for example a URI from a file manager that points straight at a file.
                fileSrc = getRealPathFromURI(mImageCaptureUri.toString()); // from Gallery
                if (fileSrc == null)
                {
                    // From File Manager
                    fileSrc = mImageCaptureUri.getPath();
                }

                if (fileSrc != null)
                {
                    bmp = BitmapFactory.decodeFile(fileSrc);
                }
            }
            
            Log.v("File Path", fileSrc);
            
            if(fileSrc != null){
            	File sourceFile = new File(fileSrc);
            	if(sourceFile != null && sourceFile.isFile()){
            		
            		// The bitmap is decoded again here for display. The file itself is what gets
            		// stored through GroupChatHelper.
            		bmp = BitmapFactory.decodeFile(fileSrc);
            		
            		GroupChatHelper chatHelperObj = new GroupChatHelper();
            		
            		//Store ImageBitmap in shared preferences.
            		if(chatHelperObj.storeGroupImageFromFile(context, sourceFile, BidoSettings.getUserUniqueServerId()+"_"+UNIQUE_DATE_FORMAT))
            			imgGroupChatIcon.setImageBitmap(bmp);
            		else
            			Toast.makeText(context, "File currupted.", Toast.LENGTH_LONG).show();

            	}else{
            		Toast.makeText(context, "File currupted.", Toast.LENGTH_LONG).show();
            	}
            }
        }
    }
	
	/**
	 * Returns the file path in the media store's DATA column for the URI. With no cursor it
	 * returns the URI path. With no row or no such column it returns null, which the caller
	 * replaces with the URI path.
	 */
	private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        String res = "";
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
        	res = contentUri.getPath();
        } else {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            res = (cursor.moveToFirst() && column_index >= 0) ? cursor.getString(column_index) : null;
        }
        return res;
    }
	
	/**
	 * Checks the name first, then the selection, and shows only the first problem found.
	 * groupIdList never holds the current user, so it must contain at least one other person.
	 */
	private boolean group_validate() {
		boolean flag = true;
		AlertDialogManager alert = new AlertDialogManager();
		groupNameStr = etGroupChatCreateText.getText().toString();

		if (groupNameStr != null && groupNameStr.trim().equals("")) {
			flag = false;
			// Showing Alert Dialog
			alert.showAlertDialog(context, "Group Chat",
					"Please enter group name.", true);
			// A name made only of spaces is cleared, so the user starts again from an empty field.
			etGroupChatCreateText.setText("");
		} else if (groupIdList.size() <= 0) {
			flag = false;
			// Showing Alert Dialog
			alert.showAlertDialog(context, "Group Chat",
					"Please select atleast one friend in group.", true);
		}

		return flag;
	}

	  /**
	   * Sends the create or edit request off the main thread while a non-cancelable progress
	   * dialog is shown. It returns "SUCCESS", "FAILED" or null, and onPostExecute acts on that.
	   */
	  private class AsyncTaskCreateGroup extends AsyncTask<String, String, String> {
		private ProgressDialog 				pDialogCreateGroup;
		private String 						statusMsg;
		private String						groupName = "";
		private String						groupAdminId;
		private String						groupImagePath;
		private String						membersList;
		private String						action;
		private String						groupId;
		
		/**
		 * Constructor for create mode. groupId stays null.
		 */
		public AsyncTaskCreateGroup(String groupName, String groupAdminId, String groupImagePath, String membersList, String action){
			this.groupName = groupName;
			this.groupAdminId = groupAdminId;
			this.groupImagePath = groupImagePath;
			this.membersList = membersList;
			this.action = action;
		}
		
		public AsyncTaskCreateGroup(String groupName, String groupAdminId, String groupImagePath, String membersList, String action, String groupId){
			this.groupName = groupName;
			this.groupAdminId = groupAdminId;
			this.groupImagePath = groupImagePath;
			this.membersList = membersList;
			this.action = action;
			this.groupId = groupId;
		}
		
		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			try {
				pDialogCreateGroup = new ProgressDialog(GroupChatActivity.this);
				// The dialog message follows the action. Any other action value shows a dialog
				// with no message.
				if(action.equals("create")){
					pDialogCreateGroup.setMessage(Html.fromHtml("<b>Wait</b><br/>Creating Chat Group..."));
				}else if(action.equals("edit")){
					pDialogCreateGroup.setMessage(Html.fromHtml("<b>Wait</b><br/>Updating Chat Group..."));
				}
				pDialogCreateGroup.setIndeterminate(true);
				pDialogCreateGroup.setCancelable(false);
				pDialogCreateGroup.show();
			} catch (Exception e) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.e("CallHistoryAsyncTask: ", e + "");
				}
			}
			super.onPreExecute();
		}

		/**
		 * Calling web service.
		 * */
		@Override
		protected String doInBackground(String... args) {
			String returnVal = null;
			
			try {
				File fileCreated = null;
				JSONObject jsonOBJ = null;
				
				// The request path is chosen by LAUNCHER, not by action. With an image, both modes
				// send a multipart upload. Without one, create mode uploads a default picture,
				// while edit mode sends a plain form post with an empty image field.
				if (LAUNCHER.equals("CONTACTS")) {
					if(groupImagePath != null && groupImagePath.length()>0){
						File imageFile = new File(groupImagePath);
						jsonOBJ = uploadGroupData(groupName, groupAdminId, imageFile, membersList, action, groupId);
						
					}else{
						context.getAssets();
						// No image chosen: upload the default group image instead.
						fileCreated = createFileFromInputStream();
						jsonOBJ = uploadGroupData(groupName, groupAdminId, fileCreated, membersList, action, groupId);
					}
				} else if (LAUNCHER.equals("CHAT_LAUNCHER")) {
					if(groupImagePath != null && groupImagePath.length()>0){
						File imageFile = new File(groupImagePath);
						jsonOBJ = uploadGroupData(groupName, groupAdminId, imageFile, membersList, action, groupId);
					}else{
						JSONParser jParserObj = JSONParser.getInstanceJSONParser();
						   
						if(jParserObj != null){
							
							String GROUPCHAT_CREATE_URL = "https://chat-service.example/webservices2/creategroup.php";
							
							List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2); 
		
							namePairValue.add(new BasicNameValuePair("group_name", groupName));
							namePairValue.add(new BasicNameValuePair("group_admin", groupAdminId));
							namePairValue.add(new BasicNameValuePair("image", ""));
							namePairValue.add(new BasicNameValuePair("group_members", membersList));
							namePairValue.add(new BasicNameValuePair("group_action", action));
							namePairValue.add(new BasicNameValuePair("groupid", groupId));
							
							jsonOBJ = jParserObj.getUserJSONObject(GROUPCHAT_CREATE_URL, namePairValue);
						}
					}
				}
				
				// A null or empty response leaves returnVal null, so onPostExecute only dismisses
				// the dialog.
				if (jsonOBJ != null && jsonOBJ.length() > 0) {
					
					if (ConstantsBido.APPLICATION_DEBUG) {
						Log.v(TAG, "Data: " + jsonOBJ);
					}
					String status = jsonOBJ.getString("status");
					// statusMsg is read for every status and is shown in a toast on both success
					// and failure.
					statusMsg = jsonOBJ.getString("statusMsg");
					
					// Only "1" and "0" are mapped. Any other status also returns null.
					if (status.equals("1")) {
						returnVal = "SUCCESS";
						
						JSONObject jsonObject = null;
						if(jsonOBJ.has("data")){
							jsonObject = jsonOBJ.getJSONObject("data");
						}
						
						if(jsonObject != null && jsonObject.length()>0){
							String group_id = jsonObject.getString("groupid");
							String group_members = jsonObject.getString("group_members");
							
							// The returned group id and member list are saved in preferences keyed
							// by admin id plus group name. For example, admin "5" and group "Team"
							// give the key "5_Team".
							SharedPreferences prefs = GroupChatHelper.getInstance().getSharaedPrefsbyValue(context, groupAdminId+"_"+groupName);
							
							GroupChatHelper.getInstance().setGroupIDbyPrefs(context, prefs, group_id);
							GroupChatHelper.getInstance().setGroupMembersByPrefs(context, prefs, group_members);
						}
					} else if (status.equals("0")) {
						returnVal = "FAILED";
					}
				}
				
				// Only the temporary default-image file is deleted. A file the user picked is
				// never deleted here.
				if(fileCreated != null && fileCreated.isFile()){
					fileCreated.delete();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnVal;
		}

		/************************** To upload group data on server *******************************/
	    private JSONObject uploadGroupData(String groupName, String groupAdminId, File imageFile, String membersList, String action, String groupId){
	    	JSONObject jsonObj = null;

	    	try {
	    		String GROUPCHAT_CREATE_URL = "https://chat-service.example/webservices2/creategroup.php";
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(JSONParser.serverUrl(GROUPCHAT_CREATE_URL));

				FileBody fileContent = new FileBody(imageFile);
				System.out.println(fileContent);

				StringBody comment = new StringBody("Filename: " + imageFile.toString());
				System.out.println(comment);
				
				MultipartEntity reqEntity = new MultipartEntity();
				
				if (action.equals("create")) {
					// Only the group name is sent with an explicit UTF-8 charset, so names that
					// are not ASCII keep their characters.
					reqEntity.addPart("group_name", new StringBody(groupName, Charset.forName("UTF-8")));
					reqEntity.addPart("group_admin", new StringBody(groupAdminId));
					reqEntity.addPart("image", fileContent);
					reqEntity.addPart("group_members", new StringBody(membersList));
					reqEntity.addPart("group_action", new StringBody(action));
				} else if (action.equals("edit")) {
					reqEntity.addPart("group_name", new StringBody(groupName, Charset.forName("UTF-8")));
					reqEntity.addPart("group_admin", new StringBody(groupAdminId));
					reqEntity.addPart("image", fileContent);
					reqEntity.addPart("group_members", new StringBody(membersList));
					reqEntity.addPart("group_action", new StringBody(action));
					// Only edit requests carry groupid. An action other than create or edit sends
					// an empty multipart body.
					reqEntity.addPart("groupid", new StringBody(groupId));
				}
				
				httppost.setEntity(reqEntity);

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();

				try{

					InputStream inputStreamObj = resEntity.getContent();

					// The reply is decoded as ISO-8859-1 and its lines are joined with newlines
					// before parsing.
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStreamObj, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}

					inputStreamObj.close();
					String jsonStr = sb.toString();

					if(jsonStr != null && jsonStr.length()>0){
						// try parse the string to a JSON object
						jsonStr = jsonStr.replace("\\/", "/");
						jsonObj = new JSONObject(jsonStr);
						Log.v("JSON object in Upload profile: ", "" + jsonObj.toString());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Shutting down the client's connection manager releases its connections once the
				// reply has been read.
				httpclient.getConnectionManager().shutdown();
			}catch(Exception e){
				e.printStackTrace();
			}
		
			return jsonObj;
		}
		
		/**
		 * Saves the bundled default group image as a full-quality JPEG in the temporary folder,
		 * named after the user's phone number. It returns the File even if writing failed.
		 */
		private File createFileFromInputStream(){
			OutputStream outputStream = null;
			File file = null;
			try {
				Bitmap bbicon = BitmapFactory.decodeResource(context.getResources(), R.drawable.group_default_image);
				file = new File(FileStorageSetting.getBidoTempFolder(), BidoSettings.getUserPhone()+".jpg");
				outputStream = new FileOutputStream(file);
				bbicon.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				Log.e(TAG, e.getLocalizedMessage()+"");
				e.printStackTrace();
			} finally {
				try {
					outputStream.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			return file;
		}
		
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(final String result) {
			try {
				// Closes the progress dialog before acting on the result. On a null result the
				// dialog closes and nothing else happens.
				if (pDialogCreateGroup.isShowing()){
					pDialogCreateGroup.dismiss();
				}
				
				// onPostExecute already runs on the main thread, so runOnUiThread runs this
				// Runnable right away.
				runOnUiThread(new Runnable() {
					public void run() {
						if (result != null && result.equals("SUCCESS")) {
							Toast.makeText(context, statusMsg, Toast.LENGTH_LONG).show();
							
							// After a create, the caller gets RESULT_OK with RESULT set to
							// "SUCCESS".
							if(action.equals("create")){
								Intent returnIntent = new Intent();
								returnIntent.putExtra("RESULT", "SUCCESS");
								setResult(RESULT_OK, returnIntent);
							}else if(action.equals("edit")){
								try {
									// After an edit, the group object, GroupChatHelper's static
									// update fields and the local database are all brought in line
									// with what was sent. The image path is only replaced when a
									// new one was chosen.
									frndDetails.setGroupMembers(membersList);
									frndDetails.setFriendName(groupName);
									
									GroupChatHelper.GroupUpdateName = groupName;
									GroupChatHelper.GroupUpdateMembers = membersList;
									if(groupImagePath != null && groupImagePath.length()>0){
										GroupChatHelper.GroupUpdateImagePath = groupImagePath;
									}
										
									BidoDBHandler dbHandler = new BidoDBHandler(context);
									dbHandler.updateFriendData(frndDetails);
											
									// These global flags tell other screens that a group was
									// edited.
									ConstantsBido.GROUP_CHAT_EDITED = true;
									ConstantsBido.GROUP_CHAT_EDITED_FOR_CONTACTS = true;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							// The screen closes only on success. On failure the toast is shown and
							// the user can try again.
							finish();
						} else if (result != null && result.equals("FAILED")) {
							Toast.makeText(context, statusMsg, Toast.LENGTH_LONG).show();
						}
					}
				});
			} catch (Exception e) {
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.e("SelectAsyncTask: ", e + "");
				}
			}
			super.onPostExecute(result);
		}

	}
	
	TextWatcher slashTextWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int count, int after) {
			Log.v(TAG, s+"---"+after+"---"+start+"----"+count);
			Log.v(TAG, s+"---");
			
			if(s.toString().contains("/")){
					s.toString().replace("/", "");
						etGroupChatCreateText.setText(s);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Rejects an insertion only when it is exactly "/", by replacing it with nothing. Returning
	 * null keeps any other input as typed, including longer pasted text that contains a slash.
	 */
	InputFilter slashInputFilter = new InputFilter() {
		  
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if(source.toString().equals("/")){
	            	  return "";
	              }
				return null;
			}
	  };
}
