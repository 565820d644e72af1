/*
 * Stand-in for the gtranslate library's Translator (com.gtranslate), not served for this build:
 * the callers only fetch the instance; translation goes through JSONParser.translate.
 */
package com.gtranslate;

public class Translator {

	private static Translator translator;

	private Translator() {
	}

	public static synchronized Translator getInstance() {
		if (translator == null) {
			translator = new Translator();
		}
		return translator;
	}
}
