/*
 * Turns text into a lowercase hex MD5 digest, and encrypts or decrypts strings with AES in ECB
 * mode with PKCS5 padding under one fixed class key. The cipher text is carried either as Base64
 * or as a string holding one char per byte in ISO-8859-1, so decrypt must be given the same base64
 * flag that encrypt used.
 */
package com.lanradex.ewahld.common.bt;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verschluesselung des Passworts auf dem Weg vom Client zum Server (AES) und MD5 fuer das gespeicherte Passwort.
 */
public class Crypter {
	/**
	 * Its 16 characters give the 128-bit key length that AES accepts; getBytes uses the platform
	 * default charset.
	 */
	private static final byte[] KEY = "eWahlD-Transport".getBytes();

	public static String createMD5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuffer hex = new StringBuffer();
		// The & 0xff turns the signed byte into 0..255 so %02x prints exactly two digits: byte -1
		// becomes ff and 10 becomes 0a, so the 16 digest bytes give 32 hex chars.
		for(int i = 0; i < digest.length; i++)
			hex.append(String.format("%02x", digest[i] & 0xff));
		return hex.toString();
	}

	public static String encrypt(String text, boolean base64) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		// ISO-8859-1 maps each byte 0..255 to one char and back, so the raw cipher bytes survive
		// the trip through a String, which UTF-8 would not guarantee.
		return base64 ? Base64.getEncoder().encodeToString(bytes) : new String(bytes, "ISO-8859-1");
	}

	public static String decrypt(String text, boolean base64) throws Exception {
		byte[] bytes = base64 ? Base64.getDecoder().decode(text) : text.getBytes("ISO-8859-1");
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}
}
