/*
 * Computes the MD5 digest of a string's UTF-8 bytes and formats it as 32 lowercase hex characters.
 */
package com.ixvoro.lyy_dnh.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：请求验签（Sign）和农户列表校验码都用它，结果为 32 位小写十六进制。
 */
public class MD5Util {

	private MD5Util() {
	}

	/**
	 * 按 UTF-8 取字节算 MD5，返回小写十六进制串
	 */
	public static String MD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte becomes two hex digits, high nibble first; masking with 0xf drops a
				// negative byte's sign bits, e.g. byte -1 gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every standard Java platform must support MD5 and UTF-8, so both checked exceptions
			// are rethrown as unchecked ones.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
