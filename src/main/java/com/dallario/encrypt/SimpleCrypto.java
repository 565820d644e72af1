/*
 * Turns a seed into an AES key, then encrypts text to a hex string or decrypts such a string back
 * to text. Both directions must use the same seed.
 */
package com.dallario.encrypt;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of a short text under a key made from a seed (the user's phone number).
 * Key: the first 16 bytes of SHA-256 of the seed's UTF-8 bytes. Cipher: AES/ECB/PKCS5Padding.
 * The encrypted text is written as lower-case hex.
 */
public class SimpleCrypto {

	public String encrypt(String seed, String cleartext) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		// PKCS5 padding fills the last 16-byte block, so a 4-character code becomes one block,
		// which is 32 hex characters.
		byte[] result = cipher.doFinal(cleartext.getBytes("UTF-8"));
		StringBuffer hex = new StringBuffer();
		for (byte b : result) {
			// Masking with 0xff makes the byte unsigned before formatting: byte -1 becomes 255 and
			// is written "ff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public String decrypt(String seed, String encrypted) throws Exception {
		// Each pair of hex characters becomes one byte; "ff" parses to 255 and the cast gives -1.
		// With an odd length the last character is ignored.
		byte[] enc = new byte[encrypted.length() / 2];
		for (int i = 0; i < enc.length; i++) {
			enc[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
		return new String(cipher.doFinal(enc), "UTF-8");
	}

	private SecretKeySpec getKey(String seed) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		// Only the first 16 of the 32 digest bytes are used, giving a 128-bit AES key.
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
