package com.lc.ibps.api.base.context;

import com.lc.ibps.api.base.model.PartyEntity;

/**
 * Stand-in for the IBPS platform's current context: the current user id and org name come from the settings file.
 */
public class SettingsCurrentContext implements CurrentContext {

	private final String currentUserId;
	private final String currentOrgName;

	public SettingsCurrentContext(String currentUserId, String currentOrgName) {
		this.currentUserId = currentUserId;
		this.currentOrgName = currentOrgName;
	}

	@Override
	public String getCurrentUserId() {
		return currentUserId;
	}

	@Override
	public PartyEntity getCurrentOrg() {
		return () -> currentOrgName;
	}

}
