/*
 * Declares the database operations the app uses: insert, query, update, delete and join on QugoDAO
 * entities, chosen by QUGO_QUERY_TYPES, QUGO_UPDATE_TYPES or QUGO_JOIN_TYPES values, plus running
 * SQL scripts. Most operations come in two forms: one returning an int, which DaoCallBackExecutor
 * keeps as a token and later matches against QugoQueryResult.getToken, and a Sync form returning a
 * QugoQueryResult or Cursor to the caller directly. Every method except clearSyncCache,
 * recycleQuery, recycle and getNextToken declares the checked QugoDbException.
 */
package com.welvatix.db;

import android.database.Cursor;

import com.welvatix.db.dao.QugoDAO;
import com.welvatix.db.exception.QugoDbException;
import com.welvatix.db.internal.QugoQuery;

import java.util.List;

public interface QugoDbManager {
    /**
     * Content authority that QugoDbManagerFactory.getUriMatcher uses in every URI pattern it
     * registers.
     */
    public static final String AUTHORITY            = "com.welvatix.asset";

    public void clearSyncCache(QUGO_QUERY_TYPES pStatusNew);

    /**
     * The two overloads differ only in whether the cursor's rows are described by a join type or a
     * query type.
     */
    public QugoDAO getCursorDao(QugoDAO dao, Cursor cursor, QUGO_JOIN_TYPES joinType) throws QugoDbException;

    public QugoDAO getCursorDao(QugoDAO dao, Cursor cursor, QUGO_QUERY_TYPES queryType) throws QugoDbException;

    public QugoQuery getJoinQuerySync(QugoDAO dao, QUGO_JOIN_TYPES joinType) throws QugoDbException;

    public QugoQuery getQuerySync(QugoDAO dao, QUGO_QUERY_TYPES qName) throws QugoDbException;

    public QugoQuery getQuerySyncMultipleNOTIN(QugoDAO dao, QUGO_QUERY_TYPES qFriendsMapped, String[] mappedUserIdArray) throws QugoDbException;

    /**
     * Takes the same QugoQuery type that getQuerySync, getJoinQuerySync and
     * getQuerySyncMultipleNOTIN return.
     */
    void recycleQuery(QugoQuery qugoQuery);

    public QugoQueryResult insertUpdateSync(List<QugoDAO> voList, QUGO_QUERY_TYPES qConversationUpdate) throws QugoDbException;

    /**
     * DaoCallBackExecutor stores the returned int as a token, registering itself under it, so the
     * matching result can be routed back to it later.
     */
    public int insert(QugoDAO dao) throws QugoDbException;

    public int insert(List<QugoDAO> daoList) throws QugoDbException;

    public int joinQuery(QugoDAO dao, QUGO_JOIN_TYPES join) throws QugoDbException;

    public int query(QugoDAO dao) throws QugoDbException;

    public int query(QugoDAO dao, QUGO_QUERY_TYPES queryType) throws QugoDbException;

    public int query(QugoDAO dao, QUGO_QUERY_TYPES qConversationStatus, String[] status) throws QugoDbException;

    public int delete(List<QugoDAO> removeList,
                      QUGO_QUERY_TYPES deleteconversation) throws QugoDbException;

    public int delete(List<QugoDAO> removeList) throws QugoDbException;

    public int update(QugoDAO dao) throws QugoDbException;

    public int update(QugoDAO dao, QUGO_UPDATE_TYPES updateName) throws QugoDbException ;

    public int update(QugoDAO dao, QUGO_UPDATE_TYPES updateName, QUGO_QUERY_TYPES queryName) throws QugoDbException;

    public int updateMultiple(QugoDAO dao, QUGO_UPDATE_TYPES updateName, QUGO_QUERY_TYPES queryName, String[] status) throws QugoDbException;

    public int updateMultiple(List<QugoDAO> daoList, QUGO_UPDATE_TYPES updateName, QUGO_QUERY_TYPES queryName) throws QugoDbException;

    public QugoQueryResult updateMultipleSync(QugoDAO dao, QUGO_UPDATE_TYPES updateName, QUGO_QUERY_TYPES queryName, String[] status) throws QugoDbException;

    public QugoQueryResult updateMultipleSync(List<QugoDAO> daoList, QUGO_UPDATE_TYPES updateName, QUGO_QUERY_TYPES queryName) throws QugoDbException;

    public int delete(QugoDAO dao, QUGO_QUERY_TYPES queryName) throws QugoDbException;

    public int delete(QugoDAO dao) throws QugoDbException;

    /**
     * DaoCallBackExecutor hands every result back here after reading its token, id, count or DAO
     * list, and does not touch it afterwards.
     */
    public void recycle(QugoQueryResult result);

    /**
     * DaoCallBackExecutor takes a token here before a background run, so the finished result can
     * be checked against it.
     */
    public int getNextToken();

    public QugoQueryResult insertSync(QugoDAO dao) throws QugoDbException;

    public QugoQueryResult deleteSync(QugoDAO removeDao,
                                      QUGO_QUERY_TYPES deleteQuery) throws QugoDbException;

    public QugoQueryResult deleteSync(QugoDAO dao) throws QugoDbException;

    public QugoQueryResult updateSync(QugoDAO insertDao) throws QugoDbException;

    public QugoQueryResult updateSync(QugoDAO updateDAO,
                                      QUGO_UPDATE_TYPES updateconversation) throws QugoDbException;

    public QugoQueryResult updateSync(QugoDAO updateDAO,
                                      QUGO_UPDATE_TYPES updateconversation,
                                      QUGO_QUERY_TYPES queryName) throws QugoDbException;

    public QugoQueryResult querySync(QugoDAO dao) throws QugoDbException;

    public QugoQueryResult querySync(QugoDAO dao, QUGO_QUERY_TYPES queryType) throws QugoDbException;

    public Cursor querySyncMultiple(QugoDAO dao, QUGO_QUERY_TYPES qFriendsMapped) throws QugoDbException;

    public QugoQueryResult deleteSync(List<QugoDAO> daoList) throws QugoDbException;

    public QugoQueryResult deleteSync(List<QugoDAO> daoList, QUGO_QUERY_TYPES queryType) throws QugoDbException;

    public QugoQueryResult deleteSync(List<QugoDAO> daoList, QUGO_QUERY_TYPES queryType, String userIdTobeExcluded) throws QugoDbException;

    public Cursor querySyncMultipleNOTIn(QugoDAO dao,QUGO_QUERY_TYPES query,String[] args) throws QugoDbException;

    public Cursor querySyncJoinMultiple(QugoDAO dao,QUGO_JOIN_TYPES query) throws QugoDbException;

    public Cursor querySyncMultiple(QugoDAO dao, QUGO_QUERY_TYPES name,String[] status) throws QugoDbException ;

    public QugoQueryResult querySyncMultipleArgs(QugoDAO dao,QUGO_QUERY_TYPES query,String[] args) throws QugoDbException;

    public QugoQueryResult joinQuerySyncMultiple(QugoDAO dao, QUGO_JOIN_TYPES qgroup_subgroupNullSuject, String[] types) throws QugoDbException;

    public QugoQueryResult insertSync(List<QugoDAO> contactsMessages) throws QugoDbException ;

    public QugoQueryResult joinQuerySync(QugoDAO dao ,QUGO_JOIN_TYPES join) throws QugoDbException ;

    boolean executeSqlScript(int id) throws QugoDbException;

    boolean executeSqlScript(String scriptName) throws QugoDbException;
}
