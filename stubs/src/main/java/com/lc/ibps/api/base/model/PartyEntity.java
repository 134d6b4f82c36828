package com.lc.ibps.api.base.model;

/**
 * Stand-in for the IBPS platform's PartyEntity: a user, org or other party.
 */
public interface PartyEntity {

	String getName();

}
