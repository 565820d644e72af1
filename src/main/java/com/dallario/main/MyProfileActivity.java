/*
 * Shows and edits the user's profile (name, picture, date of birth, gender, status and place) and
 * uploads it to a server in a background task. Each value is kept in two places: MyProfilePrefs
 * stores it, and BidoSettings holds the working copy that validation and upload read. The update*
 * methods copy a stored value into BidoSettings and the matching view. Any edit sets the "profile
 * updated" pref and enables the update button through enableUpdateProfile, and a successful upload
 * clears both. Status and date of birth changes arrive through ConstantsBido flags that onStart
 * checks and resets, and clicks are accepted at most once per second.
 */
package com.dallario.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallario.async.AsyncTaskPlaceUpdation;
import com.dallario.imageloader.ImageLoader;
import com.dallario.prefs.MyProfilePrefs;
import com.dallario.settings.AlertDialogManager;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.settings.FileStorageSetting;
import com.dallario.util.ConstantsBido;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MyProfileActivity extends FragmentActivity implements View.OnClickListener 
{
	static final int DATE_DIALOG_ID = 999;

	private static final String TAG = "MyProfileActivity";

	private TextView tv_headerTitle, tv_profileDOB, tv_profileGender,tv_profileStatus, 
	tv_profileUserName, tv_profileUpdate, tv_profileUserPlace ;


	private RelativeLayout rl_profileDOB, rl_profileGender, 
	rl_ProfileName, rl_profileStatus;

	private ImageView img_profilePic, imgProfileRemoveBut;

	private LinearLayout ll_contactListback;

	private Context context;

	/**
	 * List positions of the chosen gender in R.array.select_gender. updateGender appends without
	 * clearing, so after a pick the same position can appear twice, for example [1, 1].
	 * updateSelectedGender checks every entry.
	 */
	private ArrayList<Integer> seletedGenderItem = new ArrayList<Integer>();

	private String[] strArr_gender, strArr_status;

	/**
	 * Kept as a field so the item click listener can dismiss it. It is assigned right after the
	 * listener is set and before the dialog is shown, so no click can see it unset.
	 */
	private AlertDialog dialogGender;
	private ListView lvCheckBox;

	/**
	 * Set to the temp camera file before the camera is launched so onActivityResult can find the
	 * picture. A gallery pick overwrites it with the returned content URI.
	 */
	private Uri mImageCaptureUri;
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;

	/**
	 * Time of the last accepted click, on the elapsedRealtime clock, used by the one-second
	 * throttle in onClick.
	 */
	private long mLastClickTime = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.bido_profile);
		
		// Must be set before initUI, because the prefs reads in initUI go through this context.
		context = this;

	    //Initialize all UI items
		initUI();

		//Initialize header 
		initializeHeader();
	}


	@Override
	protected void onStart() {
		
		super.onStart();
		
		Log.v(TAG, "onStart Called");
		
		//Update Profile Status
		if(ConstantsBido.isStatusUpdated)
		{
			updateProfileStatus();

			ConstantsBido.isStatusUpdated = false;
			
			//Set Prefs value if any profile related data updated
			MyProfilePrefs.setUserProfileUpdatedPrefValue(context, true);

			enableUpdateProfile(true);
		}
		
		//Update DOB
		if(ConstantsBido.isDOBUpdated)
		{
			// The DOB reload does not enable the update button here, because showChooserDOB
			// already did that when the picker was opened.
			updateDOB();

			ConstantsBido.isDOBUpdated = false;
		}
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		Log.v(TAG, "onPause Called");
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();

		// If no edits are pending when the activity is destroyed, the button is disabled while
		// still given the red_button background.
		boolean isProfileUpdated = MyProfilePrefs.getUserProfileUpdatedPrefValue(context);

		if(tv_profileUpdate != null)
		{
			if(!isProfileUpdated)
			{
				tv_profileUpdate.setBackgroundResource(R.drawable.red_button);
				tv_profileUpdate.setEnabled(false);
			}
		}
	}


	@Override
	protected void onResume() {
		
		super.onResume();

		// Posting to a main-thread Handler runs the registration after onResume returns. It runs
		// on every resume, and any exception is only printed.
		Handler handler = new Handler();
		
		
		handler.post(new Runnable() 
		{

			@Override
			public void run() 
			{
				GCMNotificationRegistration gcmRegistration = null;



				//Register user device token to receive GCM message
				try 
				{
					gcmRegistration = new GCMNotificationRegistration(context, MyProfileActivity.this);

					gcmRegistration.registrationGCMNotification();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
	}


	private void initializeHeader()
	{
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.bidoMyProfile));

		ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);

		ll_contactListback.setOnClickListener(this);

	}


	/**
	 * Init UI for this screen
	 */
	private void initUI()
	{
		rl_profileDOB = (RelativeLayout) findViewById(R.id.rl_profileDOB);
		rl_profileGender = (RelativeLayout) findViewById(R.id.rl_profileGender);
		rl_profileStatus = (RelativeLayout) findViewById(R.id.rl_profileStatus);

		tv_profileUserName = (TextView) findViewById(R.id.tv_profileName);
		tv_profileGender = (TextView) findViewById(R.id.tv_profileGender);
		tv_profileDOB = (TextView) findViewById(R.id.tv_profileDOB);
		tv_profileStatus = (TextView) findViewById(R.id.tv_profileStatus);
		tv_profileUserPlace = (TextView) findViewById(R.id.tv_profilePlace);


		//Populate values to respective locations

		rl_ProfileName = (RelativeLayout) findViewById(R.id.rl_profileName);
		rl_ProfileName.setOnClickListener(this);

		tv_profileUpdate = (TextView) findViewById(R.id.tv_profileUpdate);


		/*
		 * Get Profile Updated preference value
		 * If Profile Updated is false, disable the profile update button
		 * Pref value only get change if any of the profile related
		 * data gets change
		 */
		boolean isProfileUpdated = MyProfilePrefs.getUserProfileUpdatedPrefValue(context);

		// The button state follows the persisted pref, so edits left pending from an earlier
		// session can still be uploaded.
		if(isProfileUpdated)
		{
			tv_profileUpdate.setEnabled(true);

			tv_profileUpdate.setBackgroundResource(R.drawable.red_button);
		}
		else
		{
			tv_profileUpdate.setEnabled(false);

			tv_profileUpdate.setBackgroundResource(R.drawable.red_button_unselected);
		}

		tv_profileUpdate.setOnClickListener(this);

		img_profilePic = (ImageView) findViewById(R.id.img_userProfilePic);

		img_profilePic.setOnClickListener(this);

		imgProfileRemoveBut = (ImageView) findViewById(R.id.imgProfileRemoveBut);
		imgProfileRemoveBut.setOnClickListener(this);


		rl_profileDOB.setOnClickListener(this);
		rl_profileGender.setOnClickListener(this);
		rl_profileStatus.setOnClickListener(this);

		// Fills every field from stored values. updateGender and updateProfileStatus also write a
		// default into prefs when nothing is stored, and each update* method pushes its value into
		// BidoSettings for validation and upload.
		String userName = BidoSettings.getUserName();

		updateUserNickName(userName);

		updateGender();

		updateDOB();

		updateProfileStatus();

		updateUserPlace();

		updateProfileIcon();
	}


	/**
	 * Set Layout parameter for Profile Pic image 
	 * @param img_profilePic2
	 */
	private void setProfilePicDimension(ImageView img_profilePic2) 
	{
		
		try 
		{
			int width = BidoSettings.getDeviceWidth();

			int height = BidoSettings.getDeviceHeight();

			Log.v(TAG, "Width: "+ width +" Height: "+height);

			// Sizes are chosen by device width. At 700 or more, for example 720, the image gets a
			// 495 by 349 frame centred in its parent.
			if(width >= 700)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(495, 349);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				img_profilePic2.setLayoutParams(params);
			}
			else if(width >= 400 && width < 700)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(337, 225);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			else if(width < 400)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(225, 150);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
			}

			// Padding is applied whatever the width, and any exception is only printed.
			img_profilePic2.setPadding(10, 10, 10, 10);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}


	/**
	 * Update Profile Pic Icon from Prefs data
	 */
	private void updateProfileIcon()
	{
		try 
		{
			String userProfilePic = MyProfilePrefs.getUserProfilePicPrefValue(context);

			ImageLoader imageLoader = new ImageLoader(context);

			// A null or empty stored path means no custom picture: the remove button is disabled
			// and the ImageView keeps its layout image.
			if(userProfilePic != null && userProfilePic.length() > 0)
			{
				// BidoSettings holds the path that validation checks and writeToServer uploads.
				BidoSettings.setProfileIconPath(userProfilePic);

				Bitmap bitmap = BitmapFactory.decodeFile(userProfilePic);

				bitmap = imageLoader.getCircleBitmap(bitmap, 100);

				if(img_profilePic != null)
				{
					img_profilePic.setImageBitmap(bitmap);
				}	


				imgProfileRemoveBut.setEnabled(true);
			}
			else
			{
				imgProfileRemoveBut.setEnabled(false);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}


	/**
	 * Get user current place on the basis of user latitude and longitude
	 */
	private void updateUserPlace()
	{
		try 
		{
			String userLatitude = BidoSettings.getUserLatitude();

			String userLongitude = BidoSettings.getUserLongitude();

			// The place lookup starts only when both coordinates are non-empty. Otherwise the view
			// keeps its layout text and no place is set. If none was stored earlier, validation
			// would then ask the user to enable GPS.
			if(userLatitude != null && userLongitude != null && userLatitude.length() > 0 && userLongitude.length() > 0)
			{
				new AsyncTaskPlaceUpdation()
				{
					@Override
					protected void onPostExecute(String resultPlace)
					{
						// onPostExecute runs on the UI thread. An empty or null result falls back
						// to the last stored place, so an earlier lookup is still shown.
						if(resultPlace != null && resultPlace.trim().length() > 0)
						{
							tv_profileUserPlace.setText(resultPlace);

							BidoSettings.setUserLocationPlace(resultPlace);
						}
						else
						{
							if(BidoSettings.getUserLocationPlace() != null && BidoSettings.getUserLocationPlace().length() > 0)
							{
								tv_profileUserPlace.setText(BidoSettings.getUserLocationPlace());
							}
						}
					}
				}.execute();
			} 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Set Profile Status to default value if there is no value for it
	 */
	private void updateProfileStatus()
	{
		String statusPrefsValue = MyProfilePrefs.getUserStatusPrefValue(context);

		// The first entry of R.array.statusDefautl_list is the default status, so the array must
		// not be empty.
		strArr_status = getResources().getStringArray(R.array.statusDefautl_list);

		if(statusPrefsValue != null && statusPrefsValue.length() > 0)
		{
			BidoSettings.setProfileStatus(statusPrefsValue);

			tv_profileStatus.setText(statusPrefsValue);
		}
		else
		{
			// The default is written back to prefs, so later reads find a value, and to
			// BidoSettings, so the upload sends it.
			String defaultStatus = strArr_status[0];

			BidoSettings.setProfileStatus(defaultStatus);

			MyProfilePrefs.setUserStatusPrefValue(context, defaultStatus);

			tv_profileStatus.setText(defaultStatus);
		}
	}

	/**
	 * Set User name on the basis of user setting
	 * @param nameStr
	 */
	private void updateUserNickName(String nameStr)
	{
		// A null or empty name leaves the layout's text in place.
		if(nameStr != null && nameStr.length() > 0)
		{
			tv_profileUserName.setText(nameStr);
		}
	}

	@Override
	public void onClick(View view) 
	{
		/**
		 * To solve Multiple Click issue for making multiple HTTP request
		 */
		if(SystemClock.elapsedRealtime() - mLastClickTime < 1000)
		{
			return;
		}

		mLastClickTime = SystemClock.elapsedRealtime();

		AlertDialogManager alert = new AlertDialogManager();

		// Check if Internet present
		ConnectionDetector conn = new ConnectionDetector(
				getApplicationContext());

		// Connectivity is checked on every click, but only the update branch uses the result.
		boolean isConnected = conn.isConnectingToInternet();

		// Views are matched by identity against the fields bound in initUI and initializeHeader.
		if(view == img_profilePic)
		{
			Log.v(TAG, "Edit Profile");
			setUserProfilePic();
		}
		else if(view == rl_ProfileName)
		{
			Log.v(TAG, "Edit Profile Name");
			popUptoEditUserName();
		}
		else if(view == rl_profileDOB)
		{
			Log.v(TAG, "Profile DOB");
			showChooserDOB();
		}
		else if(view == rl_profileGender)
		{
			Log.v(TAG, "Profile Gender");
			showChooserGender(context);
		}
		else if(view == rl_profileStatus)
		{
			Log.v(TAG, "Profile Status");
			setStatus();
		}
		else if(view == tv_profileUpdate)
		{
			Log.v(TAG, "Profile Update");

			// When offline, only an alert is shown. Nothing is queued, and the button stays
			// enabled so the user can try again.
			if(isConnected)
			{
				updateProfileOnServer();
			}
			else
			{
				alert.showAlertDialog(context,
						getResources().getString(R.string.NetConnectionTitle),
						getResources().getString(R.string.NetConnectionMSG), false);
			}
		}
		else if(view == ll_contactListback)
		{
			finish();
		}
		else if(view == imgProfileRemoveBut)
		{
			removeProfilePic();
		}
	}



	/**
	 * Provide confirmation dialog for user to delete Profile ICon
	 * and put default image instead 
	 */
	private void removeProfilePic() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Bido Profile")
		.setMessage("Do you want to remove profile picture?")
		.setCancelable(false)
		.setIcon(R.drawable.logo_small)
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
				
				//Set Default profile pic
				ProfileHelper pHelperObj = new ProfileHelper();
				
				// ProfileHelper.createFileFromInputStream provides the file shown in place of the
				// custom picture. If it is not an existing file, nothing is changed.
				File file = pHelperObj.createFileFromInputStream(context);
				
				if(file.isFile() && file.exists())
				{
					//Load cached profile icon 
					ImageLoader imageLoader = new ImageLoader(context);

					Bitmap bitmap = BitmapFactory.decodeFile(file.toString());

					bitmap = imageLoader.getCircleBitmap(bitmap, 100);

					img_profilePic.setImageBitmap(bitmap);
					
					// The icon path points at that file, so validation passes and the upload sends
					// it. The picture pref is emptied, so updateProfileIcon later treats the
					// profile as having no custom picture.
					BidoSettings.setProfileIconPath(file.toString());


					MyProfilePrefs.setUserProfilePicPrefValue(context, "");
					
					imgProfileRemoveBut.setEnabled(false);
					
					
					MyProfilePrefs.setUserProfileUpdatedPrefValue(context, true);
					enableUpdateProfile(true);
				}

			}
		})
		.setNegativeButton("No",
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}


	/**
	 * Validate user profile for blank field
	 * @return
	 */
	private boolean profileValidation()
	{
		// Fields are checked in a fixed order: picture, name, DOB, gender, place, status. Only the
		// first failing field gets an alert, and the method then returns false.
		boolean profileValidate = true;


		String profilePicPath = BidoSettings.getProfileIconPath();

		String userName = BidoSettings.getUserName();

		String userDOB = BidoSettings.getDob_dd_mm_yyyy();

		String userGender = BidoSettings.getProfileGender();

		String userPlace = BidoSettings.getUserLocationPlace();

		String userStatus = BidoSettings.getProfileStatus();

		AlertDialogManager alert = new AlertDialogManager();

		if(profilePicPath == null || profilePicPath.isEmpty())
		{
			alert.showAlertDialog(context, "Profile", "Please select profile picture.", true);

			profileValidate = false;
		}
		else if(userName == null || userName.isEmpty() || userName.length() > 7)
		{
			alert.showAlertDialog(context, "Profile", "Please enter atmost 7 letter user name.", true);

			profileValidate = false;
		}
		else if(userDOB == null || userDOB.isEmpty())
		{
			alert.showAlertDialog(context, "Profile", "Please select your date of birth.", true);

			profileValidate = false;
		}
		else if(userGender == null || userGender.isEmpty())
		{
			alert.showAlertDialog(context, "Profile", "Please select your gender.", true);

			profileValidate = false;
		}
		else if(userPlace == null || userPlace.isEmpty())
		{
			alert.showAlertDialog(context, "Profile", "Please enable your GPS.", true);

			profileValidate = false;
		}
		else if(userStatus == null || userStatus.isEmpty())
		{
			alert.showAlertDialog(context, "Profile", "Please select your status.", true);

			profileValidate = false;
		}

		return profileValidate;

	}


	/**
	 *	Pop up to edit the user name
	 */
	private void popUptoEditUserName()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);		
		
		//Edit Text to enter user name
		final EditText input_name = new EditText(context);
		input_name.setMaxLines(1);
		input_name.setText(BidoSettings.getUserName());
		
		linearLayout.addView(input_name);
		
		alert.setView(linearLayout);
		alert.setTitle("Enter your name");
		alert.setIcon(R.drawable.logo_small);
		alert.setCancelable(false);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				String name = input_name.getText().toString();

				// Blank or whitespace-only input is ignored without a message. The name is stored
				// untrimmed, so " Ann " keeps its spaces.
				if(name != null && name.trim().length() > 0)
				{
					tv_profileUserName.setText(name);

					BidoSettings.setUserName(name);
					// The stored credentials are rewritten with the new name and the other fields
					// taken from BidoSettings, so they match what the screen shows.
					MainHelper.setUserCredentialPrefValue(context, BidoSettings.getUserUniqueServerId(), BidoSettings.getUserPhone(), name, BidoSettings.getLanguageSelected());
					
					//Set Prefs value if any profile related data updated
					MyProfilePrefs.setUserProfileUpdatedPrefValue(context, true);

					enableUpdateProfile(true);
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Canceled.
			}
		});

		AlertDialog dialog = alert.create();
		
		dialog.show();
	}

	
	/**
	 * Set Profile status 
	 */
	private void setStatus() 
	{
		Intent intent = new Intent(context,StatusActivity.class);

		// The status screen is started as a separate activity, and its result comes back through
		// the ConstantsBido flag read in onStart.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
	}
	

	/**
	 * enabled profile update button
	 * updates the profile update button color
	 */
	private void enableUpdateProfile(boolean enable)
	{
		// Keeps the pref and the button in step. Enabled uses red_button, and disabled uses
		// red_button_unselected. Callers that set the pref just before calling this write the same
		// value twice.
		if(enable)
		{
			MyProfilePrefs.setUserProfileUpdatedPrefValue(context, true);

			tv_profileUpdate.setEnabled(true);

			tv_profileUpdate.setBackgroundResource(R.drawable.red_button);
		}
		else
		{
			MyProfilePrefs.setUserProfileUpdatedPrefValue(context, false);

			tv_profileUpdate.setEnabled(false);

			tv_profileUpdate.setBackgroundResource(R.drawable.red_button_unselected);
		}
	}

	/**
	 * Request for sending user profile data to the server side in an AsyncTask
	 */
	private void updateProfileOnServer()
	{
		Log.v(TAG, "Request to upload User Profile Data on Server");
		
		try 
		{
			//Async Task to Upload Data on Server
			//Upload All User Data
			new UploadProfileDataAsync().execute();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}


	}

	
	/**
	 * Update Genders
	 */
	private void updateGender()
	{
		String genderPrefValue = MyProfilePrefs.getUserGenderPrefValue(context);

		// The stored value maps to a list position by a case-insensitive match on "male" (0) or
		// "female" (1). Any other value sets the text but adds no position.
		if(genderPrefValue != null && genderPrefValue.length() > 0)
		{
			BidoSettings.setProfileGender(genderPrefValue);

			tv_profileGender.setText(genderPrefValue);

			//Update item selected
			if(genderPrefValue.equalsIgnoreCase("male"))
			{
				seletedGenderItem.add(0);
			}
			else if(genderPrefValue.equalsIgnoreCase("female"))
			{
				seletedGenderItem.add(1);	
			}
		}
		else
		{
			// With no stored gender, the first entry of R.array.select_gender becomes the default
			// and is persisted.
			strArr_gender = getResources().getStringArray(R.array.select_gender);

			seletedGenderItem.add(0);

			BidoSettings.setProfileGender(strArr_gender[0]);

			MyProfilePrefs.setUserGenderPrefValue(context, strArr_gender[0]);

			tv_profileGender.setText(BidoSettings.getProfileGender());
		}
	}

	
	/**
	 * Chooser for user to select their gender
	 * @param ctx
	 */
	private void showChooserGender(final Context ctx) 
	{
		
		View promptsView = LayoutInflater.from(ctx).inflate(R.layout.option_prompt, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setView(promptsView);
		
		alertDialogBuilder.setTitle("Select Gender");
		alertDialogBuilder.setIcon(R.drawable.logo_small);

		lvCheckBox = (ListView) promptsView.findViewById(R.id.lv_prompt);

		strArr_gender = ctx.getResources().getStringArray(R.array.select_gender);

		lvCheckBox.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		lvCheckBox.setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, 
				strArr_gender));

		//Select item for gender
		updateSelectedGender();

		lvCheckBox.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if(!seletedGenderItem.isEmpty())
				{
					// Clearing first keeps a single selection before the new position is added.
					seletedGenderItem.clear();
				}

				seletedGenderItem.add(position);

				String gender = strArr_gender[position];

				BidoSettings.setProfileGender(gender);

				MyProfilePrefs.setUserGenderPrefValue(ctx, strArr_gender[position]);

				// Re-reads the pref just written, which refreshes the text and BidoSettings and
				// appends the position again.
				updateGender();

				//Set Prefs value if any profile related data updated
				MyProfilePrefs.setUserProfileUpdatedPrefValue(ctx, true);

				enableUpdateProfile(true);

				dialogGender.dismiss();
			}
		});

		dialogGender = alertDialogBuilder.create();
		
		dialogGender.show();
	}

	
	/**
	 * Sets genders
	 * Default is male
	 */
	private void updateSelectedGender()
	{
		strArr_gender = getResources().getStringArray(R.array.select_gender);

		if(seletedGenderItem == null || seletedGenderItem.size() == -1)
		{
			lvCheckBox.setSelection(0);

			seletedGenderItem.add(0);

			BidoSettings.setProfileGender(strArr_gender[0]);

			MyProfilePrefs.setUserGenderPrefValue(context, strArr_gender[0]);
		}
		else
		{
			// Both rows are unchecked first, then every stored position is checked. In
			// single-choice mode each setItemChecked clears the others, so the last stored
			// position wins.
			lvCheckBox.setItemChecked(0, false);
			lvCheckBox.setItemChecked(1, false);

			for(int i =0; i < seletedGenderItem.size(); i++)
			{
				int position = seletedGenderItem.get(i).intValue();
				lvCheckBox.setItemChecked(position, true);
			}
		}
	}

	
	/**
	 * Set User Profile Pic
	 */
	private void setUserProfilePic() 
	{
		final String[] items = new String[] {"From Camera", "From Gallery"};

		ArrayAdapter<String> adapter = new ArrayAdapter<String>( this,android.R.layout.select_dialog_item, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select Image");
		builder.setIcon(R.drawable.logo_small);
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() 
		{
			public void onClick( DialogInterface dialog, int item ) 
			{

				if (item == 0)
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera writes to "<phone>_temp.jpg" in the temp folder. Its Uri is kept
					// in mImageCaptureUri for onActivityResult.
					File file = new File(FileStorageSetting.getBidoTempFolder(), 
							BidoSettings.getUserPhone() + "_temp.jpg");
					
					mImageCaptureUri = Uri.fromFile(file);

					try 
					{
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						intent.putExtra("return-data", true);

						startActivityForResult(intent, PICK_FROM_CAMERA);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}

					// Only the camera branch cancels explicitly. Choosing an adapter item in an
					// AlertDialog dismisses it anyway.
					dialog.cancel();
				} 
				else 
				{
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					startActivityForResult(i, PICK_FROM_FILE);
				}
			}
		} );

		final AlertDialog dialog = builder.create();

		dialog.show();
	}


	@Override
	/**
	 * Set Bitmap file to cache and show in the profile Image View 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled. A cancelled pick leaves the picture and prefs unchanged.
		if (resultCode == RESULT_OK)
		{
			String path = "";
			if (requestCode == PICK_FROM_FILE)
			{
				// A gallery URI is first resolved to a file path through MediaStore. If that gives
				// null, the URI's own path is used.
				mImageCaptureUri = data.getData();

				path = getRealPathFromURI(mImageCaptureUri.toString()); // from Gallery

				Log.v(TAG, "PathGallery: "+path);

				if (path == null)
				{
					path = mImageCaptureUri.getPath(); // from File Manager
				}
			}
			else
			{

				try 
				{

					// The saved temp-file Uri is preferred, and the Uri returned in the intent
					// data is used only when it was lost.
					if (mImageCaptureUri != null)
					{
						path = mImageCaptureUri.getPath();
						Log.v(TAG, "PathCamera: "+path);
					}
					else if(data.getData() != null)
					{
						mImageCaptureUri = data.getData();

						path = mImageCaptureUri.getPath();
						Log.v(TAG, "PathCamera from getData(): "+path);
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			Log.v("File Path", path);
			if (path != null) 
			{
				File fileCheck = new File(path);

				// A path that is not an existing regular file shows a toast and changes nothing.
				if(fileCheck != null && fileCheck.isFile())
				{
					if (ConstantsBido.APPLICATION_DEBUG)
					{
						Log.v(TAG, "File Checked");
					}

					try 
					{
						ProfileHelper profileHelper = new ProfileHelper();

						// The picked file is passed through ProfileHelper.getThumbnail, and that
						// result is what gets copied to the profile folder.
						File sourceFile = profileHelper.getThumbnail(new File(path));

						File destFileFolder = null;

						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						{

							destFileFolder = new File(FileStorageSetting.getProfilePicFolder().toString());
						}

						if (!destFileFolder.exists())
						{
							destFileFolder.mkdirs();
						}

						// The destination is "<profile folder>/<phone>.jpg", so a new picture
						// replaces the previous one of the same name.
						File destFile = new File(destFileFolder + "/" + BidoSettings.getUserPhone() + ".jpg");

						ProfileHelper helperObj = ProfileHelper.getProfileHelperInstance();

						helperObj.copyUserIcon(sourceFile, destFile);

						//Delete Temp Copy of Profile Pic
						System.out.println("Is temp source file deleted: "+
								sourceFile.delete());

						if (destFile != null) 
						{
							try 
							{
								// The pref and BidoSettings are pointed at the copy only if the
								// copy produced a regular file.
								if (destFile.isFile())
								{
									MyProfilePrefs.setUserProfilePicPrefValue(context, destFile.toString());
									BidoSettings.setProfileIconPath(destFile.toString());
								}
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}

						//Load cached profile icon 
						ImageLoader imageLoader = new ImageLoader(context);

						Bitmap bitmap = BitmapFactory.decodeFile(destFile.toString());

						bitmap = imageLoader.getCircleBitmap(bitmap, 100);

						img_profilePic.setImageBitmap(bitmap);

						//Set Prefs value if any profile related data updated
						MyProfilePrefs.setUserProfileUpdatedPrefValue(context, true);

						// Any new picture marks the profile as pending upload and allows it to be
						// removed again.
						enableUpdateProfile(true);

						imgProfileRemoveBut.setEnabled(true);

					} 
					catch (Exception e) 
					{
						Log.v(TAG, "Exception: "+e.getLocalizedMessage());
						
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(context, "Corrupt Image .",Toast.LENGTH_LONG).show();
				}
			} 
		}
	}

	
	/**
	 * Get real path from Content Provider
	 * @param contentURI
	 * @return
	 */
	private String getRealPathFromURI(String contentURI)
	{
		// Asks the content resolver for the MediaStore DATA column. A null cursor falls back to
		// the URI's path. A cursor with no rows or no such column returns null, which the caller
		// also falls back from. The cursor is always closed when it is non-null.
		Uri contentUri = Uri.parse(contentURI);

		String path = null;

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null)
		{
			path = contentUri.getPath();
		}
		else
		{
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst() && column_index >= 0)
			{
				path = cursor.getString(column_index);
			}
			cursor.close();
		}

		return path;
	}


	/**
	 * Show chooser to select DOB
	 */
	private void showChooserDOB()
	{
		// The fragment receives the DOB text view. The profile is flagged as updated when the
		// picker opens, before any date is chosen, so dismissing the picker still enables the
		// update button.
		DialogFragment newFragment = new DatePickerFragment(tv_profileDOB);
		
		newFragment.show(getSupportFragmentManager(), "datePicker");
		
		//Set Prefs value if any profile related data updated
		MyProfilePrefs.setUserProfileUpdatedPrefValue(context, true);

		enableUpdateProfile(true);
	}


	/**
	 * set DOB to the UI
	 */
	private void updateDOB() 
	{
		// An empty stored DOB leaves both the view and BidoSettings unchanged.
		String dobPrefsValue = MyProfilePrefs.getUserDOBPrefValue(context);

		if(dobPrefsValue != null && dobPrefsValue.length() > 0)
		{
			BidoSettings.setDob_dd_mm_yyyy(dobPrefsValue);

			tv_profileDOB.setText(dobPrefsValue);
		}
	}
	
	
	/**
	 * An inner, non-static task, so it can use the activity's context and enableUpdateProfile. Its
	 * result is "SUCCESS", "FAILED", or null when doInBackground throws.
	 */
	public class UploadProfileDataAsync extends AsyncTask<String, String, String>
	{
		private ProgressDialog pDialogUploadProfile;

		private static final String TAG = "UploadProfileDataAsync";

		public UploadProfileDataAsync()
		{
			// The dialog is built in the constructor on the calling thread, which is the UI thread
			// for updateProfileOnServer.
			pDialogUploadProfile = new ProgressDialog(MyProfileActivity.this);
		}

		@Override
		protected void onPreExecute() {
			try {
				pDialogUploadProfile.setMessage(Html.fromHtml("<b>"+"Wait"+"</b><br/>"+"Uploading Profile..."));
				pDialogUploadProfile.setIndeterminate(true);
				pDialogUploadProfile.setCancelable(false);
				pDialogUploadProfile.show();

			} catch (Exception e) {
				// A failure to show the dialog is logged only when APPLICATION_DEBUG is on, and
				// the upload still runs.
				if (ConstantsBido.APPLICATION_DEBUG) {
					Log.e("CallHistoryAsyncTask: ", e.toString());
				}
			}

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			//Upload Profile Data on Server

			String resultValue = null;

			try 
			{
				String profilePicPath = BidoSettings.getProfileIconPath();

				// Runs on the worker thread and reads the icon path from BidoSettings as it is
				// when the upload starts.
				boolean isUpdatedOnServer = writeToServer(profilePicPath);

				if(isUpdatedOnServer)
				{
					resultValue = "SUCCESS";
				}
				else
				{
					resultValue = "FAILED";
				}

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return resultValue;
		}

		@Override
		protected void onPostExecute(String result) {

			try 
			{
				AlertDialogManager alert = new AlertDialogManager();

				if(pDialogUploadProfile.isShowing())
				{
					pDialogUploadProfile.dismiss();
				}


				// A null or "FAILED" result shows the failure alert and leaves the button enabled
				// for another try.
				if(result != null && result.equals("SUCCESS"))
				{
					// The shared flag set by writeToServer is cleared again only after a
					// successful upload.
					ConstantsBido.isProfileUpdatedOnServer = false;

					//Prefs value of UserProfileUpdated set to false:
					MyProfilePrefs.setUserProfileUpdatedPrefValue(context, false);

					//Disabling the Profile Update Button
					enableUpdateProfile(false);

					alert.showAlertDialog(context, "Profile", 
							"Your profile updated successfully.", true);
				}
				else
				{
					alert.showAlertDialog(context, "Profile", 
							"Profile update on server is Failed.", false);
				}
			}
			catch (Exception e)
			{
				if (ConstantsBido.APPLICATION_DEBUG) 
				{
					Log.e(TAG, e.toString());
				}
			}

			super.onPostExecute(result);
		}


		/**
		 * Upload the profile data and picture to the server as a multipart request
		 * @return
		 */
		private boolean writeToServer(String imagepath) 
		{
			boolean updatedOnServer = false;

			try 
			{
				String userUnqId = BidoSettings.getUserUniqueServerId();

				String userName = BidoSettings.getUserName();

				String dob = BidoSettings.getDob_dd_mm_yyyy();

				String gender = BidoSettings.getProfileGender();

				String place = BidoSettings.getUserLocationPlace();

				String status = BidoSettings.getProfileStatus();


				Log.v(TAG, "UserUnqId: "+userUnqId);

				Log.v(TAG, "UserName: "+userName);

				Log.v(TAG, "DOB: "+dob);

				Log.v(TAG, "Gender: "+gender);

				Log.v(TAG, "Place: "+place);

				Log.v(TAG, "Status: "+status);

				Log.v(TAG, "ImagePath: "+imagepath);


				String BaseURL = "https://profile-service.example/webservices2/updateprofile.php";

				File imageFile = null;

				// An empty path falls back to ProfileHelper's file, so a photo part is always
				// sent.
				if(imagepath != null && imagepath.length() > 0)
				{
					imageFile = new File(imagepath);
				}
				else
				{
					ProfileHelper pHelperObj = new ProfileHelper();

					imageFile = pHelperObj.createFileFromInputStream(context);
				}

				HttpClient httpclient = new DefaultHttpClient();

				// The base address is passed through JSONParser.serverUrl before the request is
				// built.
				HttpPost httppost = new HttpPost(com.dallario.parser.JSONParser.serverUrl(BaseURL));


				FileBody fileContent = new FileBody( imageFile );

				System.out.println(fileContent);

				StringBody comment = new StringBody( "Filename: " + imagepath );

				System.out.println(comment);

				MultipartEntity reqEntity = new MultipartEntity();

				// The form field names are the keys the server reads. dob, gender, place and
				// status are joined with "", so a null value is sent as the text "null".
				reqEntity.addPart( "userid", new StringBody( userUnqId ) );
				reqEntity.addPart( "name", new StringBody( userName ) );
				reqEntity.addPart( "dob", new StringBody( dob + "" ) );
				reqEntity.addPart( "photo", fileContent );

				reqEntity.addPart( "gender", new StringBody( gender + "" ) );
				reqEntity.addPart( "place", new StringBody( place + "" ) );
				reqEntity.addPart( "status", new StringBody( status + "" ) );


				httppost.setEntity( reqEntity );

				HttpResponse response = httpclient.execute( httppost );

				HttpEntity resEntity = response.getEntity();

				String replyStatus = null;

				try 
				{
					InputStream inputStreamObj = resEntity.getContent();

					// The response is decoded as ISO-8859-1 and read line by line, with a newline
					// re-added after each line.
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStreamObj, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;

					while ((line = reader.readLine()) != null) 
					{
						sb.append(line + "\n");
					}
					inputStreamObj.close();


					String jsonStr = sb.toString();

					if(jsonStr != null && jsonStr.length() > 0)
					{
						// Turns escaped "\/" back into "/" before parsing. A body that is not JSON
						// ends in the inner catch, leaving replyStatus null.
						jsonStr = jsonStr.replace("\\/", "/");

						JSONObject jsonObj = new JSONObject(jsonStr);

						Log.v("JSON object in Upload profile: ","" + jsonObj.toString());

						// optString returns an empty string when "status" is missing.
						replyStatus = jsonObj.optString("status");
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}

				System.out.println(resEntity);

				Log.v(TAG, ""+reqEntity.toString());


				// Success needs a status of exactly "1". "0", "", null or any other value gives
				// false.
				updatedOnServer = "1".equals(replyStatus);

				//Setting Field to tell other thread to send data on server
				ConstantsBido.isProfileUpdatedOnServer = true;

			} 
			catch (Exception e) 
			{
				// Any failure while building or sending the request is logged and reported as
				// false.
				Log.e("ImageWrite: ", e.toString());
			}

			return updatedOnServer;
		}
	}

}
