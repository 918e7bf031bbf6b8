/*
 * Query variant of QugoQueryImpl. It reports QUERY as its operation type and returns the inherited
 * content, projection, selection, selection-argument and sort-order fields unchanged. It adds only
 * a settable query type. copy() hands a fresh instance to the inherited copy(...) overload and
 * then carries qType across, so a copy keeps its query type.
 */
package com.welvatix.db.internal.impl;

import android.content.ContentValues;

import com.welvatix.db.QUGO_QUERY_TYPES;

class QugoQueryQueryImpl extends QugoQueryImpl {

    private QUGO_QUERY_TYPES qType;

    @Override
    protected QugoQueryImpl copy() {
        QugoQueryImpl qi = copy(new QugoQueryQueryImpl());
        ((QugoQueryQueryImpl) qi).qType = qType;
        return qi;
    }

    @Override
    public ContentValues getContentValues() {
        return this.content;
    }

    @Override
    public int getOperationType() {
        return QugoDbContractImpl.QUERY;
    }

    @Override
    public String[] getProjection() {
        return this.projection;
    }

    @Override
    public QUGO_QUERY_TYPES getQueryType() {
        return this.qType;
    }

    @Override
    public String getSelection() {
        return this.selection;
    }

    @Override
    public String[] getSelectionArgs() {
        return this.selectionArgs;
    }

    @Override
    public String getSortOrder() {
        return this.sortOrder;
    }

    @Override
    public void setQueryType(QUGO_QUERY_TYPES qType) {
        this.qType = qType;
    }

}
