/*
 * Insert query whose getContentValues returns the stored values instead of throwing as the base
 * does. It reports the insert operation type.
 */
package com.welvatix.db.internal.impl;

import android.content.ContentValues;
import android.net.Uri;

class QugoInsertQueryImpl extends QugoQueryImpl {

	@Override
	public int getOperationType() {
		return QugoDbContractImpl.INSERT;
	}

	@Override
	public ContentValues getContentValues() {
		return content;
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	protected QugoQueryImpl copy() {
		return copy(new QugoInsertQueryImpl());
	}

}
