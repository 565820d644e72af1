/*
 * Displays the terms and conditions screen, setting both its bold, underlined heading and its
 * title bar from the termsCondition string resource. onCreate calls initUI and then
 * initializeHeader, which also makes the back area close the screen.
 */
package com.dallario.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TermsAndCondition extends Activity{
	private static final String TAG = "TermsAndCondition";
	private TextView tvTermsHeader;
	private LinearLayout ll_contactListback;
	private TextView tv_headerTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.termscondition);
		initUI();
		initializeHeader();
	}

	
	//Initialize UI Elements
	private void initUI() {
		tvTermsHeader = (TextView) findViewById(R.id.tv_termsHeader);
		// Html.fromHtml turns the wrapping b and u tags into bold, underlined styling around the
		// resource text.
		tvTermsHeader.setText(Html.fromHtml("<b><u>" + getResources().getString(R.string.termsCondition) +"</u></b>"));
		
	}
	
	//Initialize Activity Header
	private void initializeHeader(){
        tv_headerTitle = (TextView) findViewById(R.id.tv_bidoScreenTitle);
        tv_headerTitle.setText(getResources().getString(R.string.termsCondition));
        
        ll_contactListback = (LinearLayout) findViewById(R.id.ll_contactListback);
        ll_contactListback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
}
