/*
 * Lets the user edit a profile status text, prefilled from BidoSettings and offered a list of
 * preset lines from a string array. Tapping a preset only copies it into the edit box. The OK
 * button stores non-blank text in BidoSettings and MyProfilePrefs, raises
 * ConstantsBido.isStatusUpdated, and closes the screen. Cancel and the header's back area close
 * without saving.
 */
package com.dallario.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallario.prefs.MyProfilePrefs;
import com.dallario.settings.BidoSettings;
import com.dallario.util.ConstantsBido;

/**
 * One onClick, dispatched by view id, serves the OK, Cancel and header back views.
 */
public class StatusActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "StatusActivity";
	private ListView lv_statusList;
	private Button btn_StatusOk, btn_statusCancel;
	
	private EditText et_StatusText;
	private Context context;
	private TextView tv_headerTitle;
	private LinearLayout ll_contactListback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_screen);
		
		context = this;
		// initUI runs before the header setup; both only look up views from the layout set just
		// above.
		initUI();
		
		initializeHeader();
	}
	
	private void initializeHeader(){
		tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
		tv_headerTitle.setText(getResources().getString(R.string.bidoStatus));
		
		ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
		ll_contactListback.setOnClickListener(this);
	}
	
	private void initUI(){
		et_StatusText = (EditText) findViewById(R.id.et_statusText);
		String currentStatus = BidoSettings.getProfileStatus();
		// A null or empty stored status leaves the edit box with whatever the layout gives it.
		if(currentStatus != null && currentStatus.length() > 0)
			et_StatusText.setText(currentStatus);
		
		lv_statusList = (ListView) findViewById(R.id.lv_defaultstatus);
			
		btn_StatusOk = (Button) findViewById(R.id.btn_statusOk);
		btn_statusCancel = (Button) findViewById(R.id.btn_statusCancel);
		btn_StatusOk.setOnClickListener(this);
		btn_statusCancel.setOnClickListener(this);
		
		updateDefaultList();
		
		lv_statusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// The cast holds because the adapter was built from a String array in
				// updateDefaultList.
				String str_status = (String) parent.getItemAtPosition(pos);
				Log.v(TAG, "Status: "+str_status);
				// Nothing is saved on tap; the user still has to press OK.
				et_StatusText.setText(str_status);
			}
		});
	}
	
	private void updateDefaultList() {
		String[] strArr_DefaultList = context.getResources().getStringArray(R.array.statusDefautl_list);
		// Each array entry becomes one row using the platform's single-line item layout.
		ArrayAdapter<String> statusArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strArr_DefaultList);
		lv_statusList.setAdapter(statusArrayAdapter);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.btn_statusOk){
			String status = et_StatusText.getText().toString();
			// Whitespace-only text is not saved, yet the screen still closes; text that passes is
			// stored untrimmed, so " busy " keeps its spaces.
			if(status.trim().length() > 0){
				BidoSettings.setProfileStatus(status);
				MyProfilePrefs.setUserStatusPrefValue(context, status);
				// Static flag set here and never cleared in this class.
				ConstantsBido.isStatusUpdated = true;
			}
			// OK finishes in both cases, so an empty entry simply discards the edit.
			finish();
		}
		else if(id == R.id.btn_statusCancel){
			// Cancel discards whatever was typed or picked.
			finish();
		}else if(id == R.id.ll_contactListback){
			finish();
		}
	}
	
	private void showPopUpStatus(){
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv_StatusLabel = new TextView(context);
		tv_StatusLabel.setText("Enter your status");
		tv_StatusLabel.setTextColor(Color.parseColor("#00aaf1"));
		
		final EditText input_status = new EditText(context);
		input_status.setLines(4);
		input_status.setHint("Enter your status here!");
		
		linearLayout.addView(input_status);
		alert.setView(linearLayout);
			
		alert.setTitle("Status");
		alert.setIcon(R.drawable.status);
		alert.setCancelable(false);
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String status = input_status.getText().toString();
				
				if(status != null && status.trim().length() > 0){
					et_StatusText.setText(status);
					BidoSettings.setProfileStatus(status);	//Update or set new user status.
					MyProfilePrefs.setUserStatusPrefValue(context, status);
					ConstantsBido.isStatusUpdated = true;
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
	}
}
