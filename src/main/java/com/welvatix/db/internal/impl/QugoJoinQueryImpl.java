/*
 * Join query built on the plain query type that holds a join clause and a join kind and reports
 * the join operation type. Its copy() passes the join fields by reference, then lets the base copy
 * fill the shared query fields.
 */
package com.welvatix.db.internal.impl;

import com.welvatix.db.QUGO_JOIN_TYPES;
import com.welvatix.db.internal.QugoJoinQuery;

import java.util.Map;

public class QugoJoinQueryImpl extends QugoQueryQueryImpl implements
		QugoJoinQuery {
	QUGO_JOIN_TYPES joinTypes;
	String rawJoinQueryString = null;
	Map<String, String> projectionMap = null;
	String joinQueryString = null;

	QugoJoinQueryImpl() {
	}

	
	@Override
	protected QugoQueryImpl copy() {
		QugoJoinQueryImpl query = new QugoJoinQueryImpl();
		// rawJoinQueryString and projectionMap have no accessors in this class but are still
		// carried into the copy.
		query.rawJoinQueryString = rawJoinQueryString;
		query.projectionMap = projectionMap;
		query.joinQueryString = joinQueryString;
		query.joinTypes = joinTypes;
		return copy(query);
	}

	/**
	 * @return the joinQuery
	 */
	public String getJoinQuery() {
		return joinQueryString;
	}

	/**
	 * @param joinQueryString
	 *            the joinQueryString to set
	 */
	public void setJoinQueryString(String joinQueryString) {
		this.joinQueryString = joinQueryString;
	}
	
	/**
	 * @return the joinTypes
	 */
	public QUGO_JOIN_TYPES getJoinType() {
		return joinTypes;
	}
	
	/**
	 * @param joinTypes
	 *            the joinTypes to set
	 */
	public void setJoinType(QUGO_JOIN_TYPES joinTypes) {
		this.joinTypes = joinTypes;
	}
	
	@Override
	public int getOperationType() {
		return QugoDbContractImpl.JOIN_QUERY;
	}


}
