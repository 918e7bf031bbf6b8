/*
 * Outcome of one database operation: its token, row id, affected row count, DAO rows and URI.
 */
package com.welvatix.db;

import android.net.Uri;

import com.welvatix.db.dao.QugoDAO;

import java.util.List;

public interface QugoQueryResult {

	int getToken();

	long getId();

	int getRowsAffected();

	List<QugoDAO> getDaoList();

	public Uri getUri();
}
