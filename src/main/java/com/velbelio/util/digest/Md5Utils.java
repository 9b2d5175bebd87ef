/*
 * Computes MD5 digests of byte arrays and renders bytes as two-digit hex, optionally upper-case,
 * with a separator after each byte.
 */
package com.velbelio.util.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	public static String md5Hex(byte[] data, boolean isUpperCase) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(data);
			return toHex(md5.digest(), "", isUpperCase);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static String toHex(byte[] data, String seperator, boolean isUpperCase) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Masking with 0xff turns -1 into ff, not ffffffff; values under 16, like 10 giving a,
			// get a leading zero below.
			String hexString = Integer.toHexString(b & 0xff);
			if (isUpperCase) {
				hexString = hexString.toUpperCase();
			}
			if (hexString.length() == 1) {
				sb.append("0");
			}
			sb.append(hexString).append(seperator);
		}
		return sb.toString();
	}
}
