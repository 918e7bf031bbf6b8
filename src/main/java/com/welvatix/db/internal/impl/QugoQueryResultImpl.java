/*
 * Holds the outcome of one database operation: a token, a row id, a DAO list, a URI and a count of
 * affected rows, where -1 or null means unset. As a Poolable it is reused, and initialize() and
 * clear() both reset every field to those unset values. The setters are package-private, so only
 * code in this package fills in a result.
 */
package com.welvatix.db.internal.impl;

import android.net.Uri;

import com.welvatix.db.QugoQueryResult;
import com.welvatix.db.dao.QugoDAO;

import java.util.List;

import unnamed.Poolable;

class QugoQueryResultImpl implements QugoQueryResult, Poolable {

    private Uri uri = null;
    /**
     * The constructors never set this, so it stays -1 until setRowsAffected is called.
     */
    private int rowsAffected = -1;
    private int token = -1;
    private List<QugoDAO> list = null;
    private long id = -1;

    QugoQueryResultImpl() {
        this(-1, -1, null, null);
    }

    QugoQueryResultImpl(int token, long id, List<QugoDAO> list, Uri uri) {
        this.token = token;
        this.id = id;
        this.list = list;
        this.uri = uri;
    }

    @Override
    public void clear() {
        token = -1;
        if (list != null) {
            // The list itself is emptied before the reference is dropped, so any other holder of
            // the same list also sees it empty after clear().
            list.clear();
        }
        list = null;
        id = -1;
        uri = null;
        rowsAffected = -1;
    }

    @Override
    public List<QugoDAO> getDaoList() {
        return list;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getRowsAffected() {
        return rowsAffected;
    }

    @Override
    public int getToken() {
        return token;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void initialize() {
        clear();
    }

    void setId(long id) {
        this.id = id;
    }

    void setList(List<QugoDAO> list) {
        this.list = list;
    }

    void setRowsAffected(int rowsAffected) {
        this.rowsAffected = rowsAffected;
    }

    void setToken(int token) {
        this.token = token;
    }

    void setUri(Uri uri) {
        this.uri = uri;
    }

}
