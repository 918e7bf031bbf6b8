/*
 * Bulk insert query that carries an array of content values and reports the bulk-insert operation
 * type. Its copies point to the same array object.
 */
package com.welvatix.db.internal.impl;

import android.content.ContentValues;

public class QugoBulkInsertQueryImpl extends QugoInsertQueryImpl {

	ContentValues[] allValues = null;
	/**
	 * (non-Javadoc)
	 * 
	 * @see com.welvatix.db.internal.QugoQuery#getOperationType()
	 */
	@Override
	public int getOperationType() {
		return QugoDbContractImpl.BULK_INSERT;
	}

	@Override
	protected QugoQueryImpl copy() {
		QugoBulkInsertQueryImpl query = new QugoBulkInsertQueryImpl();
		// The array is set first, then copy(query) fills the base query fields.
		query.allValues = allValues;
		return copy(query);
	}

	/**
	 * @return the allValues
	 */
	public ContentValues[] getAllContentValues() {
		return allValues;
	}
	
	/**
	 * @param allValues the allValues to set
	 */
	public void setAllContentValues(ContentValues[] allValues) {
		this.allValues = allValues;
	}

}
