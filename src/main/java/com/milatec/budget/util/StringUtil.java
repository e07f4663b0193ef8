package com.milatec.budget.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 按分隔符（非正则表达式）拆分字符串
	 * @param str 字符串
	 * @param separator 分隔符
	 * @return 拆分后的字符串数组
	 */
	public static String[] split(String str, String separator) {
		List list = new ArrayList();
		int begin = 0;
		int end;
		while ((end = str.indexOf(separator, begin)) >= 0) {
			list.add(str.substring(begin, end));
			begin = end + separator.length();
		}
		list.add(str.substring(begin));
		// 与String.split一样去掉末尾的空串（"2008年"按"年"拆分为一段）
		while (list.size() > 1 && ((String) list.get(list.size() - 1)).length() == 0)
			list.remove(list.size() - 1);
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * 判断字符串是否包含另一字符串
	 * @param str 字符串
	 * @param part 被包含的字符串
	 * @return 包含时为true
	 */
	public static boolean contain(String str, String part) {
		return str != null && part != null && str.indexOf(part) >= 0;
	}
}
