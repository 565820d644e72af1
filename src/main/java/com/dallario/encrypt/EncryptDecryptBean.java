/*
 * Holds a random code, its encrypted form and its decrypted form in static fields, so all callers
 * in the process read and overwrite one shared set of values; each is null until its setter runs.
 */
package com.dallario.encrypt;

public class EncryptDecryptBean {

	private static String randomCode;
	private static String encryptedCode;
	private static String decryptedCode;

	public static String getRandomCode() {
		return randomCode;
	}

	public static void setRandomCode(String randomCode) {
		EncryptDecryptBean.randomCode = randomCode;
	}

	public static String getEncryptedCode() {
		return encryptedCode;
	}

	public static void setEncryptedCode(String encryptedCode) {
		EncryptDecryptBean.encryptedCode = encryptedCode;
	}

	public static String getDecryptedCode() {
		return decryptedCode;
	}

	public static void setDecryptedCode(String decryptedCode) {
		EncryptDecryptBean.decryptedCode = decryptedCode;
	}

}
