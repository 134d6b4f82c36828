package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

/**
 * Stand-in for the IBPS platform's StringUtil.
 */
public class StringUtil {

	public static boolean isEmpty(CharSequence str) {
		return StrUtil.isEmpty(str);
	}

	public static boolean isNotEmpty(CharSequence str) {
		return StrUtil.isNotEmpty(str);
	}

	public static boolean isBlank(CharSequence str) {
		return StrUtil.isBlank(str);
	}

	public static boolean isNotBlank(CharSequence str) {
		return StrUtil.isNotBlank(str);
	}

	public static String join(String[] arr) {
		return join(arr, ",");
	}

	public static String join(String[] arr, String separator) {
		return ArrayUtil.join(arr, separator);
	}

}
