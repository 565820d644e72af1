/*
 * Maps a pair of upper-case language names to short language codes, then passes a URL-encoded
 * word, both codes and an Android Context to a shared JSONParser instance and returns whatever its
 * translate call gives back. A nested if/else chain tests the source name first and then the
 * target name, and recognises seventeen names on each side. When both names are the same, the word
 * comes back as given and no parser call is made. A name pair that matches no branch, and an
 * IOException raised by translate, both end in a null result. No state is kept between calls apart
 * from the parser singleton, which is fetched on each call.
 */
package com.dallario.translate;

import android.content.Context;
import android.util.Log;

import com.dallario.parser.JSONParser;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Holds one static entry point and a log tag; nothing is instantiated or stored per call. Adding a
 * language means adding one new outer block and one new inner branch in each existing block, so
 * the 17 blocks of 17 branches become 18 blocks of 18, and every new code must be written the same
 * way in each place it appears.
 */
public class TranslateHelper {
    
    /**
     * Tag for every Log.v call in this class, so its verbose messages can be filtered together in
     * logcat. It is used four times: in the two name logs before matching and in the two branches
     * that log their result.
     */
    private static final String TAG = "TranslateHelper";

    /** Translates a word between two languages given by name (ie: "ENGLISH", "FRENCH").
     * Returns the word unchanged if both languages are the same.
     * Returns null for an unknown language pair or when the translation fails.
     **/
    public static String getTranslation(String word, String from, String to, Context mContext){
        // Stays null except in the LATIN to ITALIAN and JAPANESE to POLISH branches, the only two
        // that store the result so they can log it before returning. Every other branch returns
        // the call's result directly, so this variable plays no part in the final return at the
        // bottom of the method.
        String translation = null;

        // Both names are logged before any matching. A misspelled or wrong-case value such as
        // "English", which falls through to a null result, therefore still shows up in the verbose
        // log and can be compared against the exact upper-case strings tested below.
        Log.v(TAG, "Translation fromLang: " + from);
        // The target name is logged even when no block will ever read it, because the source name
        // matches none of the outer tests.
        Log.v(TAG, "Translation toLang: " + to);

        // The parser comes from a static accessor and is fetched on every call, even for a
        // same-language pair that returns without using it. It is obtained outside the try, so
        // anything the accessor throws is not turned into a null result by the catch below.
        JSONParser jParser = JSONParser.getInstanceJSONParser();
        // The try covers the whole dispatch, and the catch handles only IOException. That
        // exception must be declared by translate, because single-argument URLEncoder.encode
        // throws no checked exception. Runtime exceptions, including a NullPointerException from a
        // null name, pass through to the caller.
        try{
            // Outer dispatch on the source name, using exact, case-sensitive String.equals, so
            // "english" or " ENGLISH" matches nothing. A null from throws NullPointerException
            // here. The tests run in a fixed order (ENGLISH, FRENCH, LATIN, RUSSIAN and so on,
            // ending PERSIAN, CHINESE), so a source late in the list costs more comparisons:
            // CHINESE is the 17th and last test.
            if(from.equals("ENGLISH")){
                // Inner dispatch on the target name. The target is read only after the source has
                // matched, so a null to with an unknown from still yields null instead of an
                // exception. Within each block the target tests follow one shared order, ENGLISH
                // first and PERSIAN last, with the same-language test at the source's own place in
                // that order.
                if(to.equals("ENGLISH")){
                    // When source and target are the same, the word is returned exactly as passed:
                    // not URL-encoded and with no parser call. A null word therefore comes back as
                    // null here, while every other branch hands it to URLEncoder.encode first. The
                    // same short-cut appears once in each of the 17 blocks.
                    return word;
                }else if(to.equals("FRENCH")){
                    // Worked example: getTranslation("good morning", "ENGLISH", "FRENCH", ctx)
                    // reaches this line after one outer and two inner comparisons and calls
                    // translate("good+morning", "en", "fr", ctx). URLEncoder turns spaces into
                    // plus signs and other unsafe characters into percent escapes, so translate
                    // receives the encoded form in every branch, never the raw word.
                    return jParser.translate(URLEncoder.encode(word), "en", "fr", mContext);
                }else if(to.equals("LATIN")){
                    // Each language name maps to the same code wherever it appears, as source or
                    // as target. LATIN is "la" here and in its own block's calls, so a pair and
                    // its reverse use matching codes.
                    return jParser.translate(URLEncoder.encode(word), "en", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    // URLEncoder.encode with one argument uses the platform default charset. With
                    // a UTF-8 default, a Cyrillic or accented word reaches translate as multi-byte
                    // percent escapes, for example "é" becomes "%C3%A9".
                    return jParser.translate(URLEncoder.encode(word), "en", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "en", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    // JAPANESE maps to "ja" and, on the next branch, KOREAN to "ko". Both are
                    // lower-case two-letter codes, the form used for every name except CHINESE.
                    return jParser.translate(URLEncoder.encode(word), "en", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "en", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    // GERMAN maps to "de", which is not built from the English name, so the code
                    // for a name cannot be derived from the name string and has to be listed
                    // explicitly in every branch.
                    return jParser.translate(URLEncoder.encode(word), "en", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "en", "it", mContext);
                }else if(to.equals("SPANISH")){
                    // SPANISH maps to "es", PORTUGUESE to "pt", POLISH to "pl" and SWEDISH to "sv"
                    // in the branches that follow.
                    return jParser.translate(URLEncoder.encode(word), "en", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "en", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "en", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "en", "sv", mContext);
                }else if(to.equals("HINDI")){
                    // HINDI maps to "hi" and ARABIC to "ar"; the word is still encoded the same
                    // way, so non-Latin scripts also arrive as percent escapes.
                    return jParser.translate(URLEncoder.encode(word), "en", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "en", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    // CHINESE is the only name whose code carries a region suffix, "zh-CN", with
                    // upper-case region letters. It is passed in exactly that form both here and
                    // as the source code in the CHINESE block.
                    return jParser.translate(URLEncoder.encode(word), "en", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    // Last target test in the block. If to matched none of the 17 names, control
                    // leaves this block without returning, skips the rest of the outer chain and
                    // the catch, and reaches the final return null. For example, ENGLISH to
                    // "DUTCH" gives null after 1 outer and 17 inner comparisons.
                    return jParser.translate(URLEncoder.encode(word), "en", "fa", mContext);
                }
            }else if(from.equals("FRENCH")){
                // FRENCH source block, code "fr". It repeats the English block's target list in
                // the same order. Only the source code changes, and the same-language return moves
                // to the FRENCH test, so a change to any target code has to be made in every block
                // that lists it.
                if(to.equals("ENGLISH")){
                    // Example: ("bonjour", "FRENCH", "ENGLISH") takes 2 outer and 1 inner
                    // comparison. It calls translate("bonjour", "fr", "en", ctx); the word is
                    // unchanged by encoding because it has only letters.
                    return jParser.translate(URLEncoder.encode(word), "fr", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return word;
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "fr", "fa", mContext);
                }
            }else if(from.equals("LATIN")){
                // LATIN source block, code "la". Apart from the same-language return at LATIN, it
                // differs from its neighbouring blocks only in the ITALIAN branch, which logs the
                // result before returning it.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "la", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "la", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return word;
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "la", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "la", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "la", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "la", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "la", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    // The result is kept in translation so it can be written to the verbose log
                    // before being returned. The returned value is the same one a direct return
                    // would give, including null if translate yields null.
                    translation = jParser.translate(URLEncoder.encode(word), "la", "it", mContext);
                    // Logs "Translation: " followed by the result. String concatenation prints a
                    // null result as "null" instead of failing, so this line cannot turn a null
                    // translation into an exception.
                    Log.v(TAG, "Translation: " + translation);
                    return translation;
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "la", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "la", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "la", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "la", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "la", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "la", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "la", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "la", "fa", mContext);
                }
            }else if(from.equals("RUSSIAN")){
                // RUSSIAN source block, code "ru", reached after four outer comparisons (ENGLISH,
                // FRENCH, LATIN, RUSSIAN). Its same-language return sits at the fourth target
                // test.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return word;
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ru", "fa", mContext);
                }
            }else if(from.equals("TURKISH")){
                // TURKISH source block, code "tr". Its same-language test is the fifth target
                // test, because TURKISH is fifth in the shared target order.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return word;
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "tr", "fa", mContext);
                }
            }else if(from.equals("JAPANESE")){
                // JAPANESE source block, code "ja". Like the LATIN block, it has one branch,
                // POLISH, that stores and logs its result before returning.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return word;
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "pt", mContext);
                }else if(to.equals("POLISH")){
                    // Same pattern as the LATIN to ITALIAN branch: store, log at verbose level,
                    // return. Trace: JAPANESE to POLISH takes 6 outer and 12 inner comparisons
                    // before this call is made.
                    translation = jParser.translate(URLEncoder.encode(word), "ja", "pl", mContext);
                    Log.v(TAG, "Translation: " + translation);
                    return translation;
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ja", "fa", mContext);
                }
            }else if(from.equals("KOREAN")){
                // KOREAN source block, code "ko". The same-language return sits at the seventh
                // target test, matching KOREAN's seventh place in the outer order.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return word;
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ko", "fa", mContext);
                }
            }else if(from.equals("GERMAN")){
                // GERMAN source block, code "de". In every call here, as elsewhere, the source
                // code is the second translate argument and the target code the third, matching
                // the from and to order of this method's own parameters.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "de", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "de", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "de", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "de", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "de", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "de", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "de", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return word;
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "de", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "de", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "de", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "de", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "de", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "de", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "de", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "de", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "de", "fa", mContext);
                }
            }else if(from.equals("ITALIAN")){
                // ITALIAN source block, code "it", the ninth outer test. Its same-language return
                // is the ninth target test.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "it", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "it", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "it", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "it", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "it", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "it", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "it", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "it", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return word;
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "it", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "it", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "it", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "it", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "it", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "it", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "it", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "it", "fa", mContext);
                }
            }else if(from.equals("SPANISH")){
                // SPANISH source block, code "es". A Spanish word with "ñ" is percent-encoded
                // before the call like any other non-ASCII character.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "es", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "es", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "es", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "es", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "es", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "es", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "es", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "es", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "es", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return word;
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "es", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "es", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "es", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "es", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "es", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "es", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "es", "fa", mContext);
                }
            }else if(from.equals("PORTUGUESE")){
                // PORTUGUESE source block, code "pt", the eleventh outer test.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return word;
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "pt", "fa", mContext);
                }
            }else if(from.equals("POLISH")){
                // POLISH source block, code "pl". The POLISH to POLISH return is the twelfth
                // target test.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return word;
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "pl", "fa", mContext);
                }
            }else if(from.equals("SWEDISH")){
                // SWEDISH source block, code "sv", the thirteenth outer test.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return word;
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "sv", "fa", mContext);
                }
            }else if(from.equals("HINDI")){
                // HINDI source block, code "hi".
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return word;
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "hi", "fa", mContext);
                }
            }else if(from.equals("ARABIC")){
                // ARABIC source block, code "ar", the fifteenth outer test. Its same-language
                // return is the fifteenth target test.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return word;
                }else if(to.equals("CHINESE")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "ar", "fa", mContext);
                }
            }else if(from.equals("PERSIAN")){
                // PERSIAN source block, code "fa". The outer order puts PERSIAN before CHINESE
                // while the target order puts CHINESE before PERSIAN, so the same-language test is
                // the last one in this block instead of the 16th.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "fa", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    // Worked count: PERSIAN to CHINESE needs 16 outer and 16 inner comparisons to
                    // reach this call with source "fa" and target "zh-CN".
                    return jParser.translate(URLEncoder.encode(word), "fa", "zh-CN", mContext);
                }else if(to.equals("PERSIAN")){
                    // Same-language return for PERSIAN, the 17th and last target test of this
                    // block.
                    return word;
                }
            }else if(from.equals("CHINESE")){
                // CHINESE source block, the 17th and last outer test. Its source code "zh-CN" is
                // the only code that is not two letters to be passed as the second argument.
                if(to.equals("ENGLISH")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "en", mContext);
                }else if(to.equals("FRENCH")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "fr", mContext);
                }else if(to.equals("LATIN")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "la", mContext);
                }else if(to.equals("RUSSIAN")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "ru", mContext);
                }else if(to.equals("TURKISH")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "tr", mContext);
                }else if(to.equals("JAPANESE")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "ja", mContext);
                }else if(to.equals("KOREAN")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "ko", mContext);
                }else if(to.equals("GERMAN")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "de", mContext);
                }else if(to.equals("ITALIAN")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "it", mContext);
                }else if(to.equals("SPANISH")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "es", mContext);
                }else if(to.equals("PORTUGUESE")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "pt", mContext);
                }else if(to.equals("POLISH")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "pl", mContext);
                }else if(to.equals("SWEDISH")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "sv", mContext);
                }else if(to.equals("HINDI")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "hi", mContext);
                }else if(to.equals("ARABIC")){
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "ar", mContext);
                }else if(to.equals("CHINESE")){
                    // The same-language return for CHINESE is the 16th of the 17 target tests in
                    // this block, just before PERSIAN.
                    return word;
                }else if(to.equals("PERSIAN")){
                    // Final branch of the whole chain. CHINESE to PERSIAN is the slowest pair to
                    // reach, at 17 outer and 17 inner comparisons.
                    return jParser.translate(URLEncoder.encode(word), "zh-CN", "fa", mContext);
                }
            }
        }catch(IOException e){
            // Prints the stack trace to standard error, not through Log with TAG. The method then
            // gives up on this word without retrying.
            e.printStackTrace();
            // This null is the same value returned for an unknown name pair, so a caller that gets
            // null cannot tell a failed translate call from an unsupported pair.
            return null;
        }


        // Reached when the source name matched no block, or when the source matched but the target
        // matched none of that block's tests. For example, getTranslation("hola", "Spanish",
        // "ENGLISH", ctx) ends here because "Spanish" is not upper-case.
        return null;
    }
}
