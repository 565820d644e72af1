/*
 * Shows the total as a whole number: the Iranian total is truncated to a long, so 150000.0 shows
 * "150000".
 */
package com.dallario.main;

/**
 * Language purchase screen of the Iranian app: the same screen with the
 * Iranian price.
 */
public class LanguagePurchaseIranActivity extends LanguagePurchaseActivity {

	@Override
	protected String getTotalPrice(int countLang) {
		return String.valueOf((long) LanguageHelper.getIranLanguageTotal(countLang));
	}
}
