/*
 * Converts between byte arrays and lowercase hexadecimal text, two digits per byte.
 */
package com.special.utils;

public class HexUtils {

	public static String toHexString(byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Null or empty input gives null rather than an empty string.
		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Single digits are padded, so byte 10 gives "0a" and byte -1, masked to 255, gives
			// "ff".
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	public static byte[] hexToBytes(String hexString) {

		// An odd-length string drops its last digit, and "0aFF" gives the bytes 0x0a and 0xff.
		byte[] rawData = new byte[hexString.length() / 2];

		for (int i = 0, j = 0; i < rawData.length; i++) {
			char high = hexString.charAt(j++);
			char low = hexString.charAt(j++);
			rawData[i] = (byte) (hexCharToNibble(high) << 4 |
					hexCharToNibble(low));
		}
		return rawData;
	}

	private static int hexCharToNibble(char ch) {
		int value;
		if (ch < 'a') {
			if (ch < 'A') {
				value = ch - '0';
			} else {
				value = ch - 'A' + 10;
			}
		} else {
			value = ch - 'a' + 10;
		}
		return value & 0x0F;
	}
}
