package com.lc.ibps.api.base.context;

import com.lc.ibps.api.base.model.PartyEntity;

/**
 * Stand-in for the IBPS platform's CurrentContext: who is working now.
 */
public interface CurrentContext {

	String getCurrentUserId();

	PartyEntity getCurrentOrg();

}
