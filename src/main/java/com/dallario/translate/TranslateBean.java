/*
 * Holds string constants for seventeen language names, each equal to its own constant name, with
 * no state or methods.
 */
package com.dallario.translate;

public class TranslateBean {
	
	public static final String ARABIC = "ARABIC";
	public static final String CHINESE ="CHINESE";
	public static final String ENGLISH ="ENGLISH";
	public static final String FRENCH  = "FRENCH";
	public static final String GERMAN ="GERMAN";
	public static final String HINDI="HINDI";
	public static final String ITALIAN = "ITALIAN";
	public static final String JAPANESE = "JAPANESE";
	public static final String KOREAN = "KOREAN";
	public static final String LATIN = "LATIN";
	public static final String POLISH = "POLISH";
	public static final String PORTUGUESE = "PORTUGUESE";
	public static final String RUSSIAN = "RUSSIAN";
	public static final String SPANISH = "SPANISH";
	public static final String SWEDISH = "SWEDISH";
	public static final String TURKISH = "TURKISH";
	/**
	 * Persian follows Turkish and breaks the alphabetical order the others keep. These are plain
	 * strings, so comparisons need equals.
	 */
	public static final String PERSIAN  = "PERSIAN";
	
}
