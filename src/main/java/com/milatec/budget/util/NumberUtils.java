package com.milatec.budget.util;

import java.math.BigDecimal;

/**
 * 数字工具类
 */
public class NumberUtils {

	/**
	 * 按指定位数四舍五入
	 * @param value 数值
	 * @param scale 小数位数
	 * @return 四舍五入后的数值
	 */
	public static double bitToFloat(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 判断字符串是否为数字
	 * @param str 字符串
	 * @return 是数字时为true
	 */
	public static boolean isNumber(String str) {
		if (str == null || str.trim().equalsIgnoreCase(""))
			return false;
		try {
			new BigDecimal(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
