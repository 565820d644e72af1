/*
 * Stand-in for the online translator behind JSONParser.translate (the stub server's
 * /webservices2/translate.php). It is only a SMALL WORD TABLE: a few everyday words in the app's
 * 17 language codes. Each word of the text that the table knows in the source language is
 * replaced by the same word in the target language; unknown words pass through unchanged.
 */
package stubserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordTable {

	static final String[] CODES = { "en", "fr", "de", "es", "it", "pt", "la", "ru", "tr", "ja", "ko", "pl", "sv", "hi",
			"ar", "zh-CN", "fa" };

	// One row per word, one column per code in CODES.
	static final String[][] WORDS = {
			{ "hello", "bonjour", "hallo", "hola", "ciao", "olá", "salve", "привет", "merhaba", "こんにちは", "안녕하세요", "cześć",
					"hej", "नमस्ते", "مرحبا", "你好", "سلام" },
			{ "yes", "oui", "ja", "sí", "sì", "sim", "ita", "да", "evet", "はい", "네", "tak", "ja", "हाँ", "نعم", "是", "بله" },
			{ "no", "non", "nein", "no", "no", "não", "non", "нет", "hayır", "いいえ", "아니요", "nie", "nej", "नहीं", "لا", "不",
					"نه" },
			{ "thanks", "merci", "danke", "gracias", "grazie", "obrigado", "gratias", "спасибо", "teşekkürler", "ありがとう",
					"감사합니다", "dziękuję", "tack", "धन्यवाद", "شكرا", "谢谢", "مرسی" },
			{ "friend", "ami", "Freund", "amigo", "amico", "amigo", "amicus", "друг", "arkadaş", "友達", "친구", "przyjaciel",
					"vän", "दोस्त", "صديق", "朋友", "دوست" },
			{ "good", "bon", "gut", "bueno", "buono", "bom", "bonus", "хорошо", "iyi", "良い", "좋은", "dobry", "bra", "अच्छा",
					"جيد", "好", "خوب" },
			{ "water", "eau", "Wasser", "agua", "acqua", "água", "aqua", "вода", "su", "水", "물", "woda", "vatten", "पानी",
					"ماء", "水", "آب" } };

	static int column(String code) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equalsIgnoreCase(code)) {
				return i;
			}
		}
		return -1;
	}

	static String translate(String text, String from, String to) {
		if (text == null) {
			return "";
		}
		int f = column(from), t = column(to);
		if (f < 0 || t < 0 || f == t) {
			return text;
		}
		Matcher m = Pattern.compile("[\\p{L}\\p{M}]+").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String word = m.group();
			String out = word;
			for (String[] row : WORDS) {
				if (row[f].equalsIgnoreCase(word)) {
					out = row[t];
					if (Character.isUpperCase(word.charAt(0)) && out.length() > 0) {
						out = Character.toUpperCase(out.charAt(0)) + out.substring(1);
					}
					break;
				}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(out));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
