/*
 * Gives the inherited Facebook invite screen the title "Twitter"; all other behaviour comes from
 * Facebook.
 */
package com.dallario.social;

import com.dallario.main.Facebook;

/**
 * Twitter invite screen. No Twitter sign-in or sharing is available here,
 * so it only says so and closes.
 */
public class TwitterActivity extends Facebook {

	@Override
	protected String getInviteTitle() {
		return "Twitter";
	}
}
