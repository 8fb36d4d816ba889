/*
 * Signs a message with HMAC-SHA256 under a text secret and returns the 32-byte result as 64
 * lowercase hex characters.
 */
package com.igaworks.v2.core.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

	private static final String ALGORITHM_NAME = "HmacSHA256";

	public static String sign(String message, String encodedSecret) {
		java.security.Key sk;
		try {
			Mac mac = Mac.getInstance(ALGORITHM_NAME);

			sk = new SecretKeySpec(encodedSecret.getBytes(), ALGORITHM_NAME);
			mac.init(sk);
			return toHexString(mac.doFinal(message.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		// Reached when either caught exception occurs; the caller then gets an empty string
		// instead of an exception.
		return "";
	}

	private static String toHexString(byte[] bytes) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Byte 5 gives "5", padded to "05"; byte -1 masks to 255, giving "ff".
			if (hex.length() == 1)
				hexString.append('0');
			hexString.append(hex);
		}
		return hexString.toString();
	}

}
