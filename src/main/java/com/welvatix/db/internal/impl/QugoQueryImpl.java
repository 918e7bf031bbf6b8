package com.welvatix.db.internal.impl;

import android.content.ContentValues;
import android.net.Uri;

import com.welvatix.db.QUGO_QUERY_TYPES;
import com.welvatix.db.exception.QugoDbQueryUnsupportedOperationException;
import com.welvatix.db.internal.QugoQuery;

import java.util.Arrays;

import unnamed.Poolable;

/**
 * Base for pooled query objects. Getters for fields that a subtype does not override throw
 * QugoDbQueryUnsupportedOperationException.
 */
public abstract class QugoQueryImpl implements QugoQuery, Poolable {
	private static final String ERROR_NOT_SUPPORTED = "Operation is not supported";
	protected ContentValues content = null;
	protected String selection = null;
	protected Uri uri = null;
	protected String[] selectionArgs = null;
	protected String sortOrder = null;
	protected String[] projection = null;
	protected QUGO_QUERY_TYPES qTypes = null;

	@Override
	public void clear() {
		content = null;
		selection = null;
		uri = null;
		selectionArgs = null;
		sortOrder = null;
		projection = null;
		setQueryType(null);
	}

	/**
	 * Each subtype creates its own instance here and then calls copy(QugoQueryImpl) to fill the
	 * shared fields.
	 */
	protected abstract QugoQueryImpl copy();

	/**
	 * Copies the common query fields into the given instance (query type is
	 * not copied).
	 * 
	 * @param query
	 *            the instance to fill
	 * @return the given instance
	 */
	protected QugoQueryImpl copy(QugoQueryImpl query) {
		// Only references are copied, so arrays and ContentValues are shared with the source.
		query.content = content;
		query.selection = selection;
		query.uri = uri;
		query.selectionArgs = selectionArgs;
		query.sortOrder = sortOrder;
		query.projection = projection;
		return query;
	}

	public ContentValues getContentValues()
			throws QugoDbQueryUnsupportedOperationException {
		// Subtypes that carry content must override this method, as the insert query does.
		throw new QugoDbQueryUnsupportedOperationException(ERROR_NOT_SUPPORTED);
	}

	@Override
	public int getOperationType() {
		// 0 is the base value. Subtypes return their own codes, for example 1 for insert, 7 for
		// join and 8 for bulk insert.
		return 0;
	}

	public String[] getProjection()
			throws QugoDbQueryUnsupportedOperationException {
		throw new QugoDbQueryUnsupportedOperationException(ERROR_NOT_SUPPORTED);
	}

	/**
	 * @return the qTypes
	 */
	public QUGO_QUERY_TYPES getQueryType() {
		return qTypes;
	}

	public String getSelection() throws QugoDbQueryUnsupportedOperationException {
		throw new QugoDbQueryUnsupportedOperationException(ERROR_NOT_SUPPORTED);
	}

	public String[] getSelectionArgs()
			throws QugoDbQueryUnsupportedOperationException {
		throw new QugoDbQueryUnsupportedOperationException(ERROR_NOT_SUPPORTED);
	}

	public String getSortOrder() throws QugoDbQueryUnsupportedOperationException {
		throw new QugoDbQueryUnsupportedOperationException(ERROR_NOT_SUPPORTED);
	}

	public Uri getUri() {
		// Unlike the other getters, uri is readable on every query type without an override.
		return uri;
	}

	@Override
	public void initialize() {

	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContentValues(ContentValues content) {
		this.content = content;
	}

	/**
	 * @param projection
	 *            the projection to set
	 */
	public void setProjection(String[] projection) {
		this.projection = projection;
	}

	/**
	 * @param qTypes
	 *            the qTypes to set
	 */
	public void setQueryType(QUGO_QUERY_TYPES qTypes) {
		this.qTypes = qTypes;
	}
	/**
	 * @param selection
	 *            the selection to set
	 */
	public void setSelection(String selection) {
		this.selection = selection;
	}

	/**
	 * @param selectionArgs
	 *            the selectionArgs to set
	 */
	public void setSelectionArgs(String[] selectionArgs) {
		this.selectionArgs = selectionArgs;
	}

	/**
	 * @param sortOrder
	 *            the sortOrder to set
	 */
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * @param uri
	 *            the uri to set
	 */
	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		// Arrays are printed element by element, so null arrays show as "null".
		return "QugoQueryImpl [content=" + content + ", selection="
				+ selection + ", uri=" + uri + ", selectionArgs="
				+ Arrays.toString(selectionArgs) + ", sortOrder=" + sortOrder
				+ ", projection=" + Arrays.toString(projection) + ", qTypes="
				+ qTypes + "]";
	}

}
