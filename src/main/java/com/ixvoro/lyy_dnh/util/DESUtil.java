/*
 * Symmetric string encryption. encode turns UTF-8 text into DES/CBC/PKCS5Padding ciphertext and
 * returns it as Base64 on one line; decode reverses those steps. Both build a new Cipher per call
 * with the same fixed key and IV, so equal plaintexts always give equal output.
 */
package com.ixvoro.lyy_dnh.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加解密（DES/CBC/PKCS5Padding，Base64 文本）：CommonMethod_Share 存入共享文件的值都经过它。
 */
public class DESUtil {

	/** 密钥（8 字节） */
	private static final String KEY = "lyyDnh18";
	/** CBC 向量（8 字节） */
	private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};
	private static final String ALGORITHM = "DES/CBC/PKCS5Padding";

	private DESUtil() {
	}

	/**
	 * 加密：明文（UTF-8）加密后转成 Base64 文本
	 */
	public static String encode(String data) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(IV));
		byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
		// NO_WRAP keeps the result on one line so it can be stored as a single value; decode uses
		// the same flag to read it back.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 解密：encode 得到的 Base64 文本还原成明文
	 */
	public static String decode(String data) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(IV));
		// doFinal also strips the padding; input not produced by encode usually fails here with an
		// exception that reaches the caller.
		byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, "UTF-8");
	}

	private static SecretKey getKey() throws Exception {
		// DESKeySpec reads only the first 8 bytes of the key material.
		DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("UTF-8"));
		return SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
	}
}
