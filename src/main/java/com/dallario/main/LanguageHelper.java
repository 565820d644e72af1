/*
 * Maps language keys to in-app purchase SKU strings and computes tiered prices for a number of
 * languages. The constructor fills the lookup map, and getHashMapLanguageSKU reads from it. The
 * two price methods are static and use neither the map nor any instance. The map keys are
 * uppercase language names plus the strings "1" to "17".
 */
package com.dallario.main;

import java.util.HashMap;

/**
 * Class is for setting up the language item key for 
 * SKU set on google
 *
 */
public class LanguageHelper {
	/**
	 * Each of these constants is put into the map under the uppercase form of the language name,
	 * for example "FRENCH".
	 */
	public static final String ITEM_SKU_ENGLISH  = "com.dallario.language.english";
	public static final String ITEM_SKU_FRENCH   = "com.dallario.language.french";
	public static final String ITEM_SKU_LATIN    = "com.dallario.language.latin";
	public static final String ITEM_SKU_PERSIAN  = "com.dallario.language.persian";
	public static final String ITEM_SKU_CHINESE  = "com.dallario.language.chinese";
	public static final String ITEM_SKU_TURKISH  = "com.dallario.language.turkish";
	public static final String ITEM_SKU_RUSSIAN  = "com.dallario.language.russian";
	public static final String ITEM_SKU_JAPANESE = "com.dallario.language.japanese";
	public static final String ITEM_SKU_KOREAN   = "com.dallario.language.korean";
	public static final String ITEM_SKU_GERMAN   = "com.dallario.language.german";
	public static final String ITEM_SKU_ITALIAN  = "com.dallario.language.italian";
	public static final String ITEM_SKU_SPANISH  = "com.dallario.language.spanish";
	public static final String ITEM_SKU_PORTUGUESE = "com.dallario.language.portuguese";
	public static final String ITEM_SKU_POLISH   = "com.dallario.language.polish";
	public static final String ITEM_SKU_SWEDISH  = "com.dallario.language.swedish";
	public static final String ITEM_SKU_HINDI    = "com.dallario.language.hindi";
	public static final String ITEM_SKU_ARABIC   = "com.dallario.language.arabic";	
	
	/**
	 * These numbered SKUs are put into the map under the string keys "1" to "17", not under int
	 * keys.
	 */
	public static final String ITEM_SKU_ONE   = "com.dallario.language.one";
	public static final String ITEM_SKU_TWO   = "com.dallario.language.two";
	public static final String ITEM_SKU_THREE = "com.dallario.language.three";
	public static final String ITEM_SKU_FOUR  = "com.dallario.language.four";
	public static final String ITEM_SKU_FIVE  = "com.dallario.language.five";
	public static final String ITEM_SKU_SIX   = "com.dallario.language.six";
	public static final String ITEM_SKU_SEVEN = "com.dallario.language.seven";
	public static final String ITEM_SKU_EIGHT = "com.dallario.language.eight";
	public static final String ITEM_SKU_NINE  = "com.dallario.language.nine";
	public static final String ITEM_SKU_TEN   = "com.dallario.language.ten";
	public static final String ITEM_SKU_ELEVEN = "com.dallario.language.eleven";
	public static final String ITEM_SKU_TWELEVE = "com.dallario.language.tweleve";
	public static final String ITEM_SKU_THIRTEEN = "com.dallario.language.thirteen";
	public static final String ITEM_SKU_FOURTEEN = "com.dallario.language.fourteen";
	public static final String ITEM_SKU_FIFTEEN = "com.dallario.language.fifteen";
	public static final String ITEM_SKU_SIXTEEN = "com.dallario.language.sixteen";
	public static final String ITEM_SKU_SEVENTEEN = "com.dallario.language.seventeen";
	
	/**
	 * Only initializeLanguageItemSKU writes to this map, so each instance holds the same
	 * thirty-four entries.
	 */
	private HashMap<String, String> hmLanguageSKU = new HashMap<String, String>();
	
	public LanguageHelper() {
		initializeLanguageItemSKU();
	}
	
	/**
	 * Lookups match keys exactly and are case-sensitive: "ENGLISH" finds the English SKU, but
	 * "English" finds nothing.
	 */
	private void initializeLanguageItemSKU() {
		hmLanguageSKU.put("ENGLISH", ITEM_SKU_ENGLISH);
		hmLanguageSKU.put("FRENCH", ITEM_SKU_FRENCH);
		hmLanguageSKU.put("LATIN", ITEM_SKU_LATIN);
		hmLanguageSKU.put("PERSIAN", ITEM_SKU_PERSIAN);
		hmLanguageSKU.put("CHINESE", ITEM_SKU_CHINESE);
		hmLanguageSKU.put("TURKISH", ITEM_SKU_TURKISH);
		hmLanguageSKU.put("RUSSIAN", ITEM_SKU_RUSSIAN);
		hmLanguageSKU.put("JAPANESE", ITEM_SKU_JAPANESE);
		hmLanguageSKU.put("KOREAN", ITEM_SKU_KOREAN);
		hmLanguageSKU.put("GERMAN", ITEM_SKU_GERMAN);
		hmLanguageSKU.put("ITALIAN", ITEM_SKU_ITALIAN);
		hmLanguageSKU.put("SPANISH", ITEM_SKU_SPANISH);
		hmLanguageSKU.put("PORTUGUESE", ITEM_SKU_PORTUGUESE);
		hmLanguageSKU.put("POLISH", ITEM_SKU_POLISH);
		hmLanguageSKU.put("SWEDISH", ITEM_SKU_SWEDISH);
		hmLanguageSKU.put("HINDI", ITEM_SKU_HINDI);
		hmLanguageSKU.put("ARABIC", ITEM_SKU_ARABIC);
		
		// The number has to be passed as text, so a caller holding an int must convert it, for
		// example 3 to "3".
		hmLanguageSKU.put("1", ITEM_SKU_ONE);
		hmLanguageSKU.put("2", ITEM_SKU_TWO);
		hmLanguageSKU.put("3", ITEM_SKU_THREE);
		hmLanguageSKU.put("4", ITEM_SKU_FOUR);	
		hmLanguageSKU.put("5", ITEM_SKU_FIVE);
		hmLanguageSKU.put("6", ITEM_SKU_SIX);
		hmLanguageSKU.put("7", ITEM_SKU_SEVEN);
		hmLanguageSKU.put("8", ITEM_SKU_EIGHT);
		hmLanguageSKU.put("9", ITEM_SKU_NINE);
		hmLanguageSKU.put("10", ITEM_SKU_TEN);
		hmLanguageSKU.put("11", ITEM_SKU_ELEVEN);
		hmLanguageSKU.put("12", ITEM_SKU_TWELEVE);
		hmLanguageSKU.put("13", ITEM_SKU_THIRTEEN);
		hmLanguageSKU.put("14", ITEM_SKU_FOURTEEN);
		hmLanguageSKU.put("15", ITEM_SKU_FIFTEEN);
		hmLanguageSKU.put("16", ITEM_SKU_SIXTEEN);
		hmLanguageSKU.put("17", ITEM_SKU_SEVENTEEN);

	}
	
	/**
	 * HashMap.get returns null for a key that was never put, so callers get null for an unknown
	 * language or a number outside 1 to 17.
	 */
	public String getHashMapLanguageSKU(String languageKey) {	
		return hmLanguageSKU.get(languageKey);
	}
	
	/**
	 * This flag is static, so it is shared by every instance; nothing in this class sets it.
	 */
	public static boolean IS_LANGUAGE_PURCHASED = false;
	
	/**
	 * 
	 * @param countLang
	 * @return totalPrice of users purchase language data
	 */
	public static double getLanguageTotal(int countLang){	
		// A count below 1 matches no branch, so the total stays 0.
		double totalPrice = 0;
		 // The tier rate applies to every language in the count, not only to those above a
		 // threshold. For example, 3 gives 3 * 1.5 = 4.5, 5 gives 6.5 and 12 gives 12. The results
		 // are doubles, so a product such as 7 * 1.1 can carry floating-point rounding.
		 if (countLang >= 1 && countLang <= 3)
			totalPrice = countLang * 1.5;
		else if (countLang >= 4 && countLang <= 6)
			totalPrice = countLang * 1.3;
		else if (countLang >= 7 && countLang <= 9)
			totalPrice = countLang * 1.1;
		else if (countLang >= 10)
			totalPrice = countLang * 1;
		// The total is returned unrounded, so any formatting for display is up to the caller.
		return totalPrice;
	}
	
	/**
	 *  Method for calculating the total cost of languages 
	 *  purchase by iranian users for there unique app. 
	 * @param countLang
	 * @return totalPrice
	 */
	public static double getIranLanguageTotal(int countLang){	
		// A count of zero or less also returns 0 here.
		double totalPrice = 0;
		 // A count of 1 and a count of 2 or 3 use the same 5000 rate, so 3 gives 15000. Then 4
		 // gives 18400, 7 gives 29400 and 10 gives 40000.
		 if (countLang == 1)
			totalPrice = countLang * 5000;
		 else if (countLang >= 2 && countLang <= 3)
			totalPrice = countLang * 5000;
		else if (countLang >= 4 && countLang <= 6)
			totalPrice = countLang * 4600;
		else if (countLang >= 7 && countLang <= 9)
			totalPrice = countLang * 4200;
		else if (countLang >= 10)
			totalPrice = countLang * 4000;
		// These totals are whole multiples of the rate, unlike the fractional rates in
		// getLanguageTotal.
		return totalPrice;
	}
	

}
