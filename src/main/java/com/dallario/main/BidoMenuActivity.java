/*
 * Menu screen that opens the privacy, ringtone, message tone and about screens, and lets the user
 * pick a chat background from an in-app library screen or from the device gallery. A gallery pick
 * returns a content uri, which is resolved to a file path and handed to MenuHelper to store. Push
 * notification registration is repeated each time the screen resumes.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.util.ConstantsBido;

import java.io.File;

public class BidoMenuActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "BidoMenuActivity";
	private Context context;
	private TextView tv_headerTitle,tv_menuBackgroundSettings,tv_menuPrivacySettings,
	tv_menuRingtone,tv_menuMessagetone;
	private LinearLayout ll_contactListback,ll_menuAbout;
	private RelativeLayout rlMenuBackgroud;
	private long mLastClickTime = 0;
	/**
	 * Request codes that tell onActivityResult which picker returned.
	 */
	private static final int PICK_FROM_BIDOLIBRARY = 11, PICK_FROM_GALLERY = 12;
	/**
	 * Uri from the last gallery pick; it stays set after the result is handled.
	 */
	private Uri mImageCaptureUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bidomenu);
		context= BidoMenuActivity.this;
		initUI();
		initializeHeader();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The Handler is created on the main thread, so registration is queued to run there after
		// onResume returns rather than inside it, and it repeats on every resume.
		Handler handler = new Handler();

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
				
					GCMNotificationRegistration gcmRegistration=new GCMNotificationRegistration(context, BidoMenuActivity.this);
					gcmRegistration.registrationGCMNotification();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initUI() {
		rlMenuBackgroud=(RelativeLayout)findViewById(R.id.rl_menu_background);
		tv_menuBackgroundSettings=(TextView)findViewById(R.id.tv_menuBackgroundSettings);
		tv_menuBackgroundSettings.setOnClickListener(this);
		tv_menuPrivacySettings=(TextView)findViewById(R.id.tv_menuPrivacySettings);
		tv_menuPrivacySettings.setOnClickListener(this);
		tv_menuRingtone=(TextView)findViewById(R.id.tv_menuRingTone);
		tv_menuRingtone.setOnClickListener(this);
		tv_menuMessagetone=(TextView)findViewById(R.id.tv_menuMessageRingtone);
		tv_menuMessagetone.setOnClickListener(this);
		
		ll_menuAbout=(LinearLayout)findViewById(R.id.ll_menuAbout);
		ll_menuAbout.setOnClickListener(this);
	}
	private void initializeHeader () {
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.bidoMenu));

		ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
		// The back arrow closes the screen directly and bypasses the onClick debounce.
		ll_contactListback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	@Override
	public void onClick(View view) {
		/** Preventing multiple clicks, using threshold of 1 second */
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
			return;
		}
		// Example: a click 600 ms after the last accepted one returns early and leaves
		// mLastClickTime unchanged, so the next click is still measured against the earlier one.
		mLastClickTime = SystemClock.elapsedRealtime();
		if(view==tv_menuBackgroundSettings){
			updateBackgroundSettings();
		}
		else if(view==tv_menuPrivacySettings){
			Intent intent =new Intent(context, PrivacySettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else if(view==tv_menuRingtone){
			Intent intent =new Intent(context, BidoRingtoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else if(view==tv_menuMessagetone){
			Intent intent =new Intent(context, BidoMessagetoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else if(view==ll_menuAbout){
			Intent intent =new Intent(context, AboutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	
	private void updateBackgroundSettings(){
		String[] items = new String[] { "From T-Talk Library", "From Gallery" };
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,items);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Select Image");
	    builder.setIcon(R.drawable.logo_small);
	    // Row 0 opens BackgroundSettings and cancels the dialog; row 1 opens the system picker for
	    // external images. Each uses its own request code so the results can be told apart.
	    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick( DialogInterface dialog, int item ) { //pick from library
	            if (item == 0) {
	                Intent intent = new Intent(context, BackgroundSettings.class);
	 
	                try {
	                	startActivityForResult(intent, PICK_FROM_BIDOLIBRARY);
	                } catch (Exception e) {
	                	e.printStackTrace();
	                }
	 
	                dialog.cancel();
	            } else { //pick from gallery
	                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                startActivityForResult(i, PICK_FROM_GALLERY);
	            }
	        }
	    } );
	 
	    final AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled picker changes nothing.
	    if (resultCode == RESULT_OK) {
	 
	        String path = "";
	 
	        // Only the gallery branch fills path: first from the MediaStore DATA column, then from
	        // the uri's own path when that lookup gives null.
	        if (requestCode == PICK_FROM_GALLERY) {
	            mImageCaptureUri = data.getData();
	            path = getRealPathFromURI(mImageCaptureUri.toString());
	            if (path == null)
	                path = mImageCaptureUri.getPath();
	            if (path != null) {
	                BitmapFactory.decodeFile(path);
	            }
	        }
	        if (ConstantsBido.APPLICATION_DEBUG) {
	        	Log.v("File Path", path);
	        }
	        	// Storing requires path to name an existing regular file, so a result with no
	        	// resolvable file is ignored.
	        	if (path != null) {
	 
	            File sourceFile = new File(path);
                if(sourceFile!=null && sourceFile.isFile()){
                	MenuHelper menuHelperObj=MenuHelper.getMenuHelperInstance();
            		
            		menuHelperObj.storeBgImageFromFile(context, sourceFile);
                	
                }
	 	 
	 
	        }
	    }
	}
	
	/**
	 * Queries the uri for its MediaStore DATA column. A null cursor returns the uri's own path,
	 * and the cursor is closed before the result is returned.
	 */
	private String getRealPathFromURI(String contentURI) {
		
	    Uri contentUri = Uri.parse(contentURI);
	    String[] proj = { MediaStore.Images.Media.DATA };
	    
	    Cursor cursor = getContentResolver().query(
                contentUri, 
                proj, 
                null,null,null
        );
	    if (cursor == null) {
	        return contentUri.getPath();
	    } else {
	        // A provider without the file path column or without rows gives null, and the caller
	        // then uses the uri's own path.
	        boolean hasRow = cursor.moveToFirst();
	        int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        String path = hasRow && idx >= 0 ? cursor.getString(idx) : null;
	        cursor.close();
	        return path;
	    }
	}
}
