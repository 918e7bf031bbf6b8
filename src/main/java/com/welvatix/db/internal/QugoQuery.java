package com.welvatix.db.internal;

import android.content.ContentValues;
import android.net.Uri;

import com.welvatix.db.exception.QugoDbQueryUnsupportedOperationException;

/**
 * Interface which exposes different fields for different types query.
 */
public interface QugoQuery {

	/**
	 * @return the contentValue
	 */
	public ContentValues getContentValues()
			throws QugoDbQueryUnsupportedOperationException;

	/**
	 * @return the operationType
	 */
	public int getOperationType();

	/**
	 * @return the projection
	 */
	public String[] getProjection()
			throws QugoDbQueryUnsupportedOperationException;

	/**
	 * @return the selection
	 */
	public String getSelection() throws QugoDbQueryUnsupportedOperationException;

	/**
	 * @return the selectionArgs
	 */
	public String[] getSelectionArgs()
			throws QugoDbQueryUnsupportedOperationException;

	/**
	 * @return the sortOrder
	 */
	public String getSortOrder() throws QugoDbQueryUnsupportedOperationException;

	/**
	 * @return the uri
	 */
	public Uri getUri();
}
