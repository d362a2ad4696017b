/*
 * Produces a salted PBKDF2WithHmacSHA1 digest of a text and packs the salt and the derived key
 * into one Base64 string.
 */
package com.norvivel.core.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 单向摘要：PBKDF2WithHmacSHA1，随机盐，保存的值无法还原出原文
 */
public class CryptoUtil {

	/**
	 * text 的摘要，结果为 Base64(随机 16 字节盐 + 10000 次迭代的 256 位摘要)
	 */
	public static String hash(String text) throws Exception {
		byte[] salt = new byte[16];
		// A fresh random salt per call means the same text hashes differently each time. To check
		// a text later, take the first 16 bytes as salt and rederive with 10000 iterations and 256
		// bits.
		new SecureRandom().nextBytes(salt);
		byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(text.toCharArray(), salt, 10000, 256)).getEncoded();
		byte[] out = new byte[salt.length + h.length];
		System.arraycopy(salt, 0, out, 0, salt.length);
		System.arraycopy(h, 0, out, salt.length, h.length);
		// 16 salt bytes plus 32 key bytes make 48 bytes, which NO_WRAP encodes as 64 characters
		// with no line breaks.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
