package com.lc.ibps.base.framework.id;

import cn.hutool.core.util.IdUtil;

/**
 * Stand-in for the IBPS platform's UniqueIdUtil: a snowflake id.
 */
public class UniqueIdUtil {

	public static String getId() {
		return IdUtil.getSnowflakeNextIdStr();
	}

}
