package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

/**
 * Stand-in for the IBPS platform's BeanUtils: empty is null, an empty string, collection, map or array.
 */
public class BeanUtils {

	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

}
