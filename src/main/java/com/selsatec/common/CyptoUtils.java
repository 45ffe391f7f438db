/*
 * Gives AES encryption to Base64 text and MD5 digests as lowercase hex, both over the UTF-8 bytes
 * of the input.
 */
package com.selsatec.common;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密工具
 */
public class CyptoUtils {

	/**
	 * AES加密，返回Base64文本；密钥按UTF-8取前16字节
	 */
	public static String aesEncrypt(String key, String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5摘要，返回小写十六进制
	 */
	public static String encryptMD5(String data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8")))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
