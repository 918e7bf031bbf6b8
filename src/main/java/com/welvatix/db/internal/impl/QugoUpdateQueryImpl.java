package com.welvatix.db.internal.impl;

import android.content.ContentValues;

/**
 * Update query: overrides the content and selection getters so an update returns them instead of
 * throwing.
 */
class QugoUpdateQueryImpl extends QugoQueryImpl {

	@Override
	public int getOperationType() {
		return QugoDbContractImpl.UPDATE;
	}

	@Override
	public ContentValues getContentValues() {
		return content;
	}

	@Override
	public String getSelection() {
		return selection;
	}

	@Override
	public String[] getSelectionArgs() {
		return selectionArgs;
	}

	@Override
	protected QugoQueryImpl copy() {
		// Passes in a new update instance, so the copy is still an update query and keeps
		// returning its content and selection.
		return copy(new QugoUpdateQueryImpl());
	}

}
