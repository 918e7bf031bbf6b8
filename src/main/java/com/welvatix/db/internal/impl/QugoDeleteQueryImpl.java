package com.welvatix.db.internal.impl;

/**
 * Delete query: overrides the selection getters so a delete returns them instead of throwing.
 */
class QugoDeleteQueryImpl extends QugoQueryImpl {

	@Override
	public int getOperationType() {
		return QugoDbContractImpl.DELETE;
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
		// Passes in a new delete instance, so the copy is still a delete query with these getters.
		return copy(new QugoDeleteQueryImpl());
	}

}
