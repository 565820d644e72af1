/*
 * Generates an eight-character key from the digit list and has SimpleCrypto encrypt the phone
 * number with it. It then calls decrypt with the phone number and that ciphertext, prints both
 * results to standard output, and prints and swallows any exception.
 */
package com.dallario.encrypt;

import java.security.SecureRandom;
import java.util.Random;

public class EncryptDecrypt {

	private static final String TAG = "EncryptDecrypt";
	private static final String CHAR_LIST = "1234567890";
	private static final int RANDOM_STRING_LENGTH = 8;

	public void encryptDecrypt(String phoneNumber) {
		SimpleCrypto simpleCrypto = new SimpleCrypto();
		try {
			String randomKey = generateKey();
			String encrypt = simpleCrypto.encrypt(phoneNumber, randomKey);
			System.out.println("Encrypt=" + encrypt);

			String dcypt = simpleCrypto.decrypt(phoneNumber, encrypt);
			System.out.println("Decrypt: " + dcypt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String generateKey() {
		StringBuffer randStr = new StringBuffer();
		for (int i = 0; i < RANDOM_STRING_LENGTH; i++) {
			int number = getRandomNumber();
			char ch = CHAR_LIST.charAt(number);
			randStr.append(ch);
		}
		return randStr.toString();
	}

	/**
	 * nextInt(10) yields 0 to 9, and one is subtracted except at 0. So draws 0 and 1 both give
	 * index 0, and the result stays within 0 to 8.
	 */
	private int getRandomNumber() {
		Random randomGenerator = new SecureRandom();
		int randomInt = randomGenerator.nextInt(CHAR_LIST.length());
		if (randomInt - 1 == -1) {
			return randomInt;
		} else {
			return randomInt - 1;
		}
	}
}
