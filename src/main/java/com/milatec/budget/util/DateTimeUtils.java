/*
 * Returns the current date, or date and time, as text in the default time zone.
 */
package com.milatec.budget.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具类
 */
public class DateTimeUtils {

	/**
	 * 当前日期
	 * @return yyyy-MM-dd
	 */
	public static String getNowStrDate() {
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 当前时间
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowStrTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
