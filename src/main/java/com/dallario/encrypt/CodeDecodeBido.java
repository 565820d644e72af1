/*
 * Produces a fresh confirmation code for a phone number and stores both the plain and the
 * encrypted code as values in EncryptDecryptBean for later readers.
 */
package com.dallario.encrypt;

import android.util.Log;

import java.security.SecureRandom;

/**
 * Makes the registration confirmation code. The plain code is sent to the user by SMS and the
 * code encrypted under the user's phone number (SimpleCrypto) is sent to the server with the
 * registration, so the server can check the code the user types in.
 */
public class CodeDecodeBido {

	private static final String TAG = "CodeDecodeBido";

	/**
	 * Sets a new random 4 digit code and its encrypted form in EncryptDecryptBean.
	 */
	public void codeEncryptionSingleStr(String phone) {
		// nextInt(9000) gives 0 to 8999, so the code is 1000 to 9999 and never has a leading zero;
		// a draw of 0 gives "1000".
		String randomCode = String.valueOf(1000 + new SecureRandom().nextInt(9000));
		EncryptDecryptBean.setRandomCode(randomCode);
		// The plain code is already stored here, so if encryption fails the encrypted code keeps
		// whatever value it had before.
		try {
			EncryptDecryptBean.setEncryptedCode(new SimpleCrypto().encrypt(phone, randomCode));
		} catch (Exception e) {
			Log.e(TAG, "code encryption failed: " + e.toString());
		}
	}
}
