/*
 * Hashes a string with MD5 into lowercase hex, returning an empty string for null or empty input.
 */
package cn.gardario.analytics.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static String md5(String token) {
		String md5 = "";
		if (token == null || token.length() == 0) {
			return md5;
		}

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(token.getBytes());
			md5 = toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}

	public static String toHex(byte[] digest) {
		if (digest == null)
			return "";
		// BigInteger drops leading zeros, so a digest starting with byte 0x0a gives 31 digits and
		// is padded back to 32.
		String hexstring = String.format("%32s", new BigInteger(1, digest)
				.toString(16)).replace(' ', '0');
		return hexstring;
	}
}
