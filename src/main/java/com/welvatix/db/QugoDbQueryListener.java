/*
 * Callbacks for finished database operations, one per operation kind, plus onError carrying a
 * token and an error code.
 */
package com.welvatix.db;

public interface QugoDbQueryListener {
    void onError(int token, int errorCode);

    void onQuery(QugoQueryResult queryResult);

    void onDelete(QugoQueryResult queryResult);

    void onInsert(QugoQueryResult queryResult);

    void onUpdate(QugoQueryResult queryResult);

    void onBulkInsert(QugoQueryResult queryResult) ;
}
