/*
 * Shows the social invite layout with its title taken from getInviteTitle, and closes the screen
 * when its button is pressed.
 */
package com.dallario.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Facebook invite screen. No Facebook sign-in or sharing is available here,
 * so it only says so and closes. The Twitter and Google+ screens are the same with their own title.
 */
public class Facebook extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_invite);

		TextView tv_socialTitle = (TextView) findViewById(R.id.tv_socialInviteTitle);
		tv_socialTitle.setText(getInviteTitle());

		Button btn_socialClose = (Button) findViewById(R.id.btn_socialInviteClose);
		btn_socialClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Read once in onCreate, so a subclass changes the title by overriding this method.
	 */
	protected String getInviteTitle() {
		return "Facebook";
	}
}
