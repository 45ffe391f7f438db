/*
 * Stand-in for the Weibo SDK's Base64 helper (an outside SDK): the one member the app calls,
 * handing the work on to java.util.Base64.
 */
package com.sina.weibo.sdk.utils;

public class Base64 {
	public static char[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
	}
}
