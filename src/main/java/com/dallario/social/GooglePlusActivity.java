/*
 * Gives the inherited Facebook invite screen the title "Google+"; all other behaviour comes from
 * Facebook.
 */
package com.dallario.social;

import com.dallario.main.Facebook;

/**
 * Google+ invite screen. No Google+ sign-in or sharing is available here,
 * so it only says so and closes.
 */
public class GooglePlusActivity extends Facebook {

	@Override
	protected String getInviteTitle() {
		return "Google+";
	}
}
