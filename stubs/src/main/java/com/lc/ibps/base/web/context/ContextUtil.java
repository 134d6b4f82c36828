package com.lc.ibps.base.web.context;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * Stand-in for the IBPS platform's ContextUtil: asks the CurrentContext bean.
 */
public class ContextUtil {

	public static String getCurrentUserId() {
		return AppUtil.getBean(CurrentContext.class).getCurrentUserId();
	}

}
