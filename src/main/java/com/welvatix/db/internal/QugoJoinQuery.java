package com.welvatix.db.internal;

import com.welvatix.db.QUGO_JOIN_TYPES;

/**
 * Adds a join clause and join type to the plain query fields.
 */
public interface QugoJoinQuery extends QugoQuery {
	/**
	 * @return the joinQuery
	 */
	public String getJoinQuery();

	/**
	 * @return the joinTypes
	 */
	public QUGO_JOIN_TYPES getJoinType();
	
	
}
