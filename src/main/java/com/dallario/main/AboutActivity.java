/*
 * Shows an about screen whose header and footer text are built from string resources through
 * Html.fromHtml, with the footer ending in the vendor web address. Tapping the footer opens that
 * address in a browser through an ACTION_VIEW intent, and tapping the header back area closes the
 * screen. Both setup methods look up views, so they run after setContentView.
 */
package com.dallario.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AboutActivity";
	private TextView tvAboutHeader, tvAboutFooter,tv_headerTitle;
	private LinearLayout ll_contactListback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);

		// Initialize the UI
		initUI();
		initializeHeader();
	}

	private void initUI() {
		// Initialize the about header text
		tvAboutHeader = (TextView) findViewById(R.id.tv_aboutHeader);
		tvAboutHeader.setText(Html.fromHtml("<b><u>"
				+ getResources().getString(R.string.aboutHeader) + "</u></b>"));

		tvAboutFooter = (TextView) findViewById(R.id.tv_aboutFooter);
		tvAboutFooter.setText(Html.fromHtml("<b>"
				+ getResources().getString(R.string.aboutFooterText)
				+ "  <b><u>http://www.vendor-site.example<u>"));

		tvAboutFooter.setOnClickListener(this);
	}

	

	private void initializeHeader()
	{
	tv_headerTitle=(TextView)findViewById(R.id.tv_bidoScreenTitle);
	tv_headerTitle.setText(getResources().getString(R.string.bidoAbout));
	ll_contactListback=(LinearLayout)findViewById(R.id.ll_contactListback);
	
	// The back area has its own listener that only closes the screen.
	ll_contactListback.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				finish();
			
		}
	});
	
	}
	
	@Override
	public void onClick(View view) {
		// Only the footer registers this activity as its listener, so any other view reaching here
		// does nothing.
		if (view == tvAboutFooter) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.vendor-site.example"));

			startActivity(browserIntent);
		}
	}

}
