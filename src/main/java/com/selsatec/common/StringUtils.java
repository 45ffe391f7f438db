/*
 * Supplies blank checks, int parsing with a fallback, current-time stamps in two layouts, and
 * relative Chinese labels for "yyyy-MM-dd HH:mm:ss" strings. One shared formatter is used for both
 * formatting and parsing, under a lock.
 */
package com.selsatec.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串操作工具
 */
public class StringUtils {

	/**
	 * SimpleDateFormat isn't thread-safe, so every use of this shared instance is inside
	 * synchronized (dateFormater).
	 */
	private final static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * 判断字符串是否为空：null、空串或只含空白
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 字符串转整数，失败返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDateTime() {
		synchronized (dateFormater) {
			return dateFormater.format(new Date());
		}
	}

	/**
	 * 当前时间 yyyyMMddHHmmss
	 */
	public static String getStringToday() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * 以友好的方式显示时间
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			synchronized (dateFormater) {
				time = dateFormater.parse(sdate);
			}
		} catch (Exception e) {
			return "Unknown";
		}
		Calendar cal = Calendar.getInstance();
		// Whole minutes elapsed. For example, 90 gives "1小时前" and 1500 gives days 1, "昨天". Future
		// times give negative minutes and also read "刚刚".
		long minutes = (cal.getTimeInMillis() - time.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		long days = minutes / (24 * 60);
		if (days == 1)
			return "昨天";
		if (days == 2)
			return "前天";
		if (days <= 10)
			return days + "天前";
		// Older than ten days: the yyyy-MM-dd part of the input.
		return sdate.substring(0, 10);
	}
}
