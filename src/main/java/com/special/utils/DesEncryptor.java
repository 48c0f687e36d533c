/*
 * Encrypts bytes with DES in ECB mode with PKCS5 padding. desEncrypt turns its key bytes into
 * text, buildDesKey parses that text as hex into a DES key, and a new cipher encrypts the whole
 * input in one call.
 */
package com.special.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncryptor {

	public static byte[] desEncrypt(byte[] key, byte[] in)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		// The key must be hex text of at least 16 digits, because the key spec needs 8 raw bytes.
		Key secretKey = buildDesKey(new String(key));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		// Padding rounds the output up to the next multiple of 8, so 5 input bytes give 8 and 8
		// give 16.
		return cipher.doFinal(in);
	}

	private static Key buildDesKey(String stringKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException {

		byte[] rawKeyData = HexUtils.hexToBytes(stringKey);
		DESKeySpec dks = new DESKeySpec(rawKeyData);
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		return skf.generateSecret(dks);
	}
}
