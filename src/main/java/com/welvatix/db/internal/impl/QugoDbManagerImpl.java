/*
 * Turns each DAO call into work on a per-DAO contract object found by reflection, where the DAO's
 * simple class name selects the class CONTRACT_PACKAGE + name + CONTRACT_IMPL. Asynchronous
 * methods return the int from performDbOperation, and synchronous ones return a QugoQueryResult, a
 * built QugoQuery or a Cursor. Calls through performDbOperation, performDbOperationSync or
 * startQuerySync each get a fresh token from getNextToken. Contract constructors are cached
 * statically, some cursor paths and getCursorDao reuse contract objects from implMap, and
 * multi-argument sync queries are templated in queryMap. Once the weakly held context is cleared,
 * by unload or collection, every contract lookup throws a QugoDbException; the maps have no
 * locking and only getNextToken is synchronized.
 */
package com.welvatix.db.internal.impl;

import static com.welvatix.db.internal.impl.QugoDbContractImpl.DELETE;
import static com.welvatix.db.internal.impl.QugoDbContractImpl.DELETE_MULTIPLE;
import static com.welvatix.db.internal.impl.QugoDbContractImpl.INSERT;
import static com.welvatix.db.internal.impl.QugoDbContractImpl.INSERT_UPDATE_MULTIPLE;
import static com.welvatix.db.internal.impl.QugoDbContractImpl.QUERY;
import static com.welvatix.db.internal.impl.QugoDbContractImpl.QUERY_MULTIPLE;
import static com.welvatix.db.internal.impl.QugoDbContractImpl.UPDATE;
import static com.welvatix.db.internal.impl.QugoDbContractImpl.UPDATE_MULTIPLE;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.welvatix.db.QUGO_JOIN_TYPES;
import com.welvatix.db.QUGO_QUERY_TYPES;
import com.welvatix.db.QUGO_UPDATE_TYPES;
import com.welvatix.db.QugoDbContentProviderNormal;
import com.welvatix.db.QugoDbManager;
import com.welvatix.db.QugoDbQueryListener;
import com.welvatix.db.QugoQueryResult;
import com.welvatix.db.QugoQueryTypes;
import com.welvatix.db.dao.QugoDAO;
import com.welvatix.db.exception.QugoDbException;
import com.welvatix.db.internal.QugoQuery;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.AssetDebug;

public class QugoDbManagerImpl implements QugoDbManager {

    /**
     * Read once when the class loads; every log call and the cache dump in this class are guarded
     * by this flag.
     */
    private static final boolean DEBUG_ON = AssetDebug.isDebugEnabled();

    private static final String TAG = "QugoDbManagerImpl";

    /**
     * Joined with CONTRACT_IMPL around a DAO simple name, so a DAO class named Note is served by
     * com.welvatix.db.contract.impl.NoteContractImpl.
     */
    private static final String CONTRACT_PACKAGE = "com.welvatix.db.contract.impl.";

    private static final String CONTRACT_IMPL = "ContractImpl";

    /**
     * Held weakly so the manager does not keep the context alive; getContractFromClassName checks
     * get() for null on every lookup, and unload clears it.
     */
    private WeakReference<Context> context;

    /**
     * Stays null when no listener was given; contracts receive whatever get() returns at the
     * moment they are built, which may be null.
     */
    private WeakReference<QugoDbQueryListener> dbListener;

    private static WeakHashMap<String, QugoDbContractImpl> qugoDbContractMap = new WeakHashMap<String, QugoDbContractImpl>();

    /**
     * Static constructor cache keyed by the full contract class name and shared by all manager
     * instances. Keys are held weakly, so an entry can disappear once its key string is no longer
     * referenced, and the next lookup then loads the class again.
     */
    private static WeakHashMap<String, Constructor<?>> qugoDbContractConstructorMap = new WeakHashMap<String, Constructor<?>>();

    /**
     * Last token handed out; getNextToken increments before returning, so the first token is 101.
     */
    private int token = 100;

    /**
     * Per-instance cache of contract objects keyed by DAO simple name, filled only by the two
     * executeOperationCursorSync overloads and getCursorDao. Its contracts are built with
     * initializeQueryHandler false, and no asynchronous path reads from it.
     */
    private HashMap< String, QugoDbContractImpl> implMap = new HashMap<String, QugoDbContractImpl>();
    /**
     * Query templates keyed by the string form of a QUGO_QUERY_TYPES value, so a null type uses
     * the key null. Lists are matched only on selection-argument count; the DAO class plays no
     * part in the key.
     */
    private HashMap< String, List<QugoQueryImpl>> queryMap = new HashMap<String, List<QugoQueryImpl>>();

    public QugoDbManagerImpl(WeakReference<Context> context,
                             WeakReference<QugoDbQueryListener> listener) {
        // The reference object itself must be non-null, since every lookup calls get() on it.
        this.context = context;
        // A null listener leaves dbListener null, which getListener and getContractFromClassName
        // treat as no listener.
        if (listener != null) {
            this.dbListener = listener;
        }
    }

    private int executeOperation(int operation, QugoDAO dao)
            throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();
        if (DEBUG_ON) {
            Log.d(TAG, "executeOperation class name = " + daoClass);
        }

        // Passing true makes getContractFromClassName call initializeQueryHandler, as every
        // asynchronous path in this class does; synchronous paths pass false.
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, true);

        // With only an operation code and the DAO, the contract itself decides which query to run;
        // each call draws a new token.
        return contractImpl.performDbOperation(operation, dao, getNextToken());
    }

    private int executeOperation(int operation, QugoDAO dao,
                                 QUGO_UPDATE_TYPES updateTypes, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();
        if (DEBUG_ON) {
            Log.d(TAG, "insert class name = " + daoClass);
        }

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, true);

        QugoQueryImpl qugoQueryImpl = null;

        // Only UPDATE is accepted; any other code throws, after the contract has already been
        // built above.
        if (operation == UPDATE) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getUpdateQuery(dao,
                    updateTypes, queryTypes);
        } else {
            throw new QugoDbException("Only Update and Query supports Types");
        }

        return contractImpl.performDbOperation(qugoQueryImpl, getNextToken());
    }

    private int executeOperation(int operation, QugoDAO dao,
                                 QUGO_UPDATE_TYPES updateTypes, QUGO_QUERY_TYPES queryTypes, String[] selectionArgs)
            throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();
        if (DEBUG_ON) {
            Log.d(TAG, "insert class name = " + daoClass);
        }

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, true);

        QugoQueryImpl qugoQueryImpl = null;

        if (operation == UPDATE) {
            // Same as the previous overload except that selectionArgs are passed through to the
            // contract's getMultipleUpdateQuery.
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getMultipleUpdateQuery(dao,
                    updateTypes, queryTypes, selectionArgs);
        } else {
            throw new QugoDbException("Only Update and Query supports Types");
        }

        return contractImpl.performDbOperation(qugoQueryImpl, getNextToken());
    }

    private int executeOperation(int operation, QugoDAO dao,
                                 QugoQueryTypes queryTypes) throws QugoDbException {

        if (DEBUG_ON) Log.v(TAG, " executeOperation operation = " + operation);
        if (DEBUG_ON) Log.v(TAG, " executeOperation dao = " + dao);

        String daoClass = dao.getClass().getSimpleName();
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, true);
        // Shared typed path behind query, delete and update with a type; getQugoQuery picks the
        // builder by operation code and casts queryTypes to the enum that builder needs.
        QugoQueryImpl qugoQueryImpl = getQugoQuery(contractImpl,
                operation, dao, queryTypes);

        return contractImpl.performDbOperation(qugoQueryImpl, getNextToken());
    }

    private int executeOperation(int operation, List<QugoDAO> daoList)
            throws QugoDbException {
        // Forwards with a null query type; for INSERT the type is not used, since getInsertQuery
        // takes only the list.
        return executeOperation(operation, daoList, null);
    }

    private int executeOperation(int operation, List<QugoDAO> daoList,
                                 QUGO_QUERY_TYPES queryTypes) throws QugoDbException {

        // Fails for a null list or for mixed DAO classes before any contract is built.
        String daoClass = getClassNameFromDaoList(daoList);
        if (DEBUG_ON) {
            Log.d(TAG, "executeOperation class name = " + daoClass);
        }

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, true);
        QugoQueryImpl qugoQueryImpl = null;

        // DELETE_MULTIPLE and INSERT are the only codes accepted here; the synchronous twin also
        // accepts INSERT_UPDATE_MULTIPLE.
        if (operation == DELETE_MULTIPLE) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getDeleteQuery(daoList, queryTypes);
        } else if (operation == INSERT) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getInsertQuery(daoList);
        } else {
            throw new QugoDbException("Only delete operation has multiple possible");
        }
        return contractImpl.performDbOperation(qugoQueryImpl, getNextToken());
    }

    private int executeOperation(int operation, List<QugoDAO> daoList,
                                 QUGO_UPDATE_TYPES updateTypes, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {

        String daoClass = getClassNameFromDaoList(daoList);
        if (DEBUG_ON) {
            Log.d(TAG, "executeOperation class name = " + daoClass);
        }

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, true);
        QugoQueryImpl qugoQueryImpl = null;

        // updateMultiple with a list passes UPDATE_MULTIPLE, the code that builds a query in this
        // method.
        if (operation == UPDATE_MULTIPLE) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getUpdateQuery(daoList,
                    updateTypes, queryTypes);
        }
        return contractImpl.performDbOperation(qugoQueryImpl, getNextToken());
    }

    private QugoQueryResult executeOperationMultipleSync(int operation,
                                                         QugoDAO dao, String[] whereClause, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();

        // The contract is built fresh on each call instead of being taken from implMap, while the
        // query comes from the queryMap template cache.
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        QugoQueryImpl qugoQueryImpl = getMultipleQueryBasedOnArgs(contractImpl, dao, whereClause, queryTypes);
        // Unlike the cursor variants, this runs through startQuerySync with the operation code and
        // a token and returns a QugoQueryResult.
        return contractImpl.startQuerySync(qugoQueryImpl, operation,
                getNextToken());
    }

    private Cursor executeOperationCursorSyncNOTIn( QugoDAO dao,
                                                    QUGO_QUERY_TYPES queryTypes, String[] whereClause) throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        if (DEBUG_ON) {
            Log.v(TAG, " getQuerySync dao = " + dao);
        }

        // The NOT IN query is rebuilt on every call and bypasses queryMap; the returned Cursor is
        // not closed here, so the caller owns it.
        return contractImpl.startQueryCursorSync(contractImpl.getMultipleNOTINQuery(dao, queryTypes, whereClause));
    }

    private Cursor executeOperationCursorSync(int operation,
                                              QugoDAO dao, String[] whereClause, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();


        // Reuses the contract built for this DAO class on an earlier cursor call; a miss builds
        // one without a query handler and stores it.
        QugoDbContractImpl contractImpl = implMap.get(daoClass);
        if (contractImpl == null){
            contractImpl = getContractFromClassName(daoClass,
                    CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
            implMap.put(daoClass,contractImpl);
        }



        // For example, a first call with three whereClause values builds and caches a template, a
        // later call with three other values gets a copy carrying the new values, and a call with
        // two values builds a second template.
        QugoQueryImpl qugoQueryImpl = getMultipleQueryBasedOnArgs(contractImpl, dao, whereClause, queryTypes);
        return contractImpl.startQueryCursorSync(qugoQueryImpl);
    }

    private Cursor executeOperationCursorSync(int operation, QugoDAO dao,
                                              QUGO_QUERY_TYPES queryTypes) throws QugoDbException {
        String daoClass = dao.getClass().getSimpleName();

        // Same implMap reuse as the overload above, but the query is built fresh by getQugoQuery
        // on each call rather than taken from queryMap.
        QugoDbContractImpl contractImpl = implMap.get(daoClass);
        if (contractImpl == null){
            contractImpl = getContractFromClassName(daoClass,
                    CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
            implMap.put(daoClass,contractImpl);
        }



        QugoQueryImpl qugoQueryImpl = getQugoQuery(contractImpl,
                operation, dao, queryTypes);
        return contractImpl.startQueryCursorSync(qugoQueryImpl);
    }

    private Cursor executeOperationJoinCursorSync(int operation, QugoDAO dao,
                                                  QUGO_JOIN_TYPES joinTypes) throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        // The contract must return a QugoJoinQueryImpl for a join type, otherwise the cast throws
        // ClassCastException; the join query is not cached.
        QugoJoinQueryImpl qugoQueryImpl = (QugoJoinQueryImpl) contractImpl.getJoinQuery(dao, joinTypes);
        return contractImpl.startJoinQueryCursorSync(qugoQueryImpl);
    }

    private QugoQueryResult executeOperationSync(int operation, QugoDAO dao)
            throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();
        if (DEBUG_ON) {
            Log.d(TAG, "executeOperationSync class name = " + daoClass);
        }

        // Built with initializeQueryHandler false, as on every synchronous path in this class.
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);

        return contractImpl.performDbOperationSync(operation, dao,
                getNextToken());
    }

    private QugoQueryResult executeOperationSync(int operation, QugoDAO dao,
                                                 QUGO_UPDATE_TYPES updateTypes, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();
        if (DEBUG_ON) {
            Log.d(TAG, "insert class name = " + daoClass);
        }

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);

        QugoQueryImpl qugoQueryImpl = null;

        // As in the asynchronous twin, only UPDATE is accepted here.
        if (operation == UPDATE) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getUpdateQuery(dao,
                    updateTypes, queryTypes);
        } else {
            throw new QugoDbException("Only Update and Query supports Types");
        }

        return contractImpl.performDbOperationSync(qugoQueryImpl,
                getNextToken());
    }

    private QugoQueryResult executeOperationSync(int operation, QugoDAO dao,
                                                 QUGO_UPDATE_TYPES updateTypes, QUGO_QUERY_TYPES queryTypes,  String[] selectionArgs)
            throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();
        if (DEBUG_ON) {
            Log.d(TAG, "insert class name = " + daoClass);
        }

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);

        QugoQueryImpl qugoQueryImpl = null;

        if (operation == UPDATE) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getMultipleUpdateQuery(dao,
                    updateTypes, queryTypes, selectionArgs);
        } else {
            throw new QugoDbException("Only Update and Query supports Types");
        }

        return contractImpl.performDbOperationSync(qugoQueryImpl,
                getNextToken());
    }

    private QugoQueryResult executeOperationSync(int operation, QugoDAO dao,
                                                 QugoQueryTypes queryTypes) throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        // Typed synchronous path behind querySync, deleteSync and updateSync when a type is given;
        // getQugoQuery applies the same casts as on the asynchronous side.
        QugoQueryImpl qugoQueryImpl = getQugoQuery(contractImpl, operation,
                dao, queryTypes);

        return contractImpl.performDbOperationSync(qugoQueryImpl,
                getNextToken());
    }

    private QugoQueryResult executeOperationSync(int operation,
                                                 List<QugoDAO> daoList) throws QugoDbException {
        // Forwards with a null type; the three-argument list overload decides which operation
        // codes are accepted.
        return executeOperationSync(operation, daoList, null);
    }

    private QugoQueryResult executeOperationSync(int operation,
                                                 List<QugoDAO> daoList, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {

        String daoClass = getClassNameFromDaoList(daoList);
        if (DEBUG_ON) {
            Log.d(TAG, "executeOperationSync class name = " + daoClass);
        }

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        QugoQueryImpl qugoQueryImpl = null;

        if (operation == DELETE_MULTIPLE) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getDeleteQuery(daoList, queryTypes);
        } else if (operation == INSERT) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getInsertQuery(daoList);
        } else if (operation == INSERT_UPDATE_MULTIPLE) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getInsertUpdateQuery(daoList, queryTypes);
        } else {
            throw new QugoDbException("Only delete operation has multiple possible");
        }
        return contractImpl.performDbOperationSync(qugoQueryImpl,
                getNextToken());
    }

    private QugoQueryResult executeOperationSync(int operation,
                                                 List<QugoDAO> daoList, QUGO_QUERY_TYPES queryTypes, String selection)
            throws QugoDbException {

        String daoClass = getClassNameFromDaoList(daoList);
        if (DEBUG_ON) {
            Log.d(TAG, "executeOperationSync class name = " + daoClass);
        }

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        QugoQueryImpl qugoQueryImpl = null;

        if (operation == DELETE_MULTIPLE) {
            // The extra selection string reaches only the delete builder; INSERT ignores it.
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getDeleteQuery(daoList, queryTypes,selection);
        } else if (operation == INSERT) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getInsertQuery(daoList);
        } else {
            throw new QugoDbException("Only delete operation has multiple possible");
        }
        return contractImpl.performDbOperationSync(qugoQueryImpl,
                getNextToken());
    }

    private QugoQueryResult executeOperationSync(int operation,
                                                 List<QugoDAO> daoList, QUGO_UPDATE_TYPES updateTypes,
                                                 QUGO_QUERY_TYPES queryTypes) throws QugoDbException {

        // The class name comes from the first element alone, so an empty list throws
        // IndexOutOfBoundsException and the classes of the other elements are not compared, unlike
        // the paths that use getClassNameFromDaoList.
        String daoClass = daoList.get(0).getClass().getSimpleName();
        if (DEBUG_ON) {
            Log.d(TAG, "insert class name = " + daoClass);
        }

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);

        QugoQueryImpl qugoQueryImpl = null;

        // updateMultipleSync with a list passes plain UPDATE, the only code this method accepts.
        if (operation == UPDATE) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getUpdateQuery(
                    daoList, updateTypes, queryTypes);
        } else {
            throw new QugoDbException("Only Update and Query supports Types");
        }

        return contractImpl.performDbOperationSync(qugoQueryImpl,
                getNextToken());
    }

    private QugoQueryImpl getCachedQueryImpl(List<QugoQueryImpl> list,int argLength){

        // Returns copy() of the first entry whose selectionArgs length equals argLength, or null
        // when none matches; entries with null selectionArgs never match.
        QugoQueryImpl result = null;
        int len = list.size();
        for (int i=0;i<len;i++) {
            QugoQueryImpl queryImpl = list.get(i);
            if (queryImpl.selectionArgs != null &&
                    queryImpl.selectionArgs.length == argLength){
                result = queryImpl;
                break;
            }
        }
        if (result != null) {
            // The caller gets copy() of the entry rather than the list entry itself, and
            // getMultipleQueryBasedOnArgs then sets new arguments on it.
            result = result.copy();
        }


        return result;
    }

    private String getClassNameFromDaoList(List<QugoDAO> list)
            throws QugoDbException {

        String name = null;
        // A null list is rejected before its size is read.
        if (list == null) {
            throw new QugoDbException(
                    "List passed for multiple deletes cannot be null");
        }

        int size = list.size();
        if (DEBUG_ON) {
            Log.d(TAG, "getClassNameFromDaoList list size = " + size);
        }
        // An empty list returns null, and callers then concatenate it into a contract class name
        // containing the text null.
        if (size == 0) {
            return name;
        }

        for (int i = 0; i < size; i++) {
            QugoDAO dao = list.get(i);
            if (name != null) {
                if (DEBUG_ON) {
                    Log.d(TAG, "getClassNameFromDaoList name != null name = "
                            + name);
                }
                // Every element must share the first element's simple name; the comparison ignores
                // packages, so same-named classes from different packages pass.
                if (!name.equals(dao.getClass().getSimpleName())) {
                    throw new QugoDbException(
                            "Different Types of QugoDAO objects cannot be deleted together");
                }
            } else {
                name = dao.getClass().getSimpleName();
                if (DEBUG_ON) {
                    Log.d(TAG, "getClassNameFromDaoList name == null name = "
                            + name);
                }
            }
        }

        return name;
    }

    private QugoQueryImpl getMultipleAsyncQueryBasedOnArgs(QugoDbContractImpl contractImpl, QugoDAO dao, String[] selectionArgs,QUGO_QUERY_TYPES queryTypes){

        // Asynchronous counterpart that skips queryMap and asks the contract for a fresh query on
        // every call.
        QugoQueryImpl queryImpl = contractImpl.getMultipleQuerySync(dao,
                queryTypes, selectionArgs);
        return queryImpl;

    }

    // Queries are cached per query type and reused for the same number of selection args
    private QugoQueryImpl getMultipleQueryBasedOnArgs(QugoDbContractImpl contractImpl, QugoDAO dao, String[] selectionArgs,QUGO_QUERY_TYPES queryTypes){

        if (DEBUG_ON) Log.v(TAG, " getMultipleQueryBasedOnArgs queryTypes = " + queryTypes);

        // The key is the type's string form, the same key clearSyncCache removes.
        List<QugoQueryImpl> queryList = queryMap.get(queryTypes+"");
        if (DEBUG_ON) Log.v(TAG, " getMultipleQueryBasedOnArgs queryList = " + queryList);

        // The first request for a type creates an empty list so a template built below has a place
        // to go.
        if (queryList == null){

            queryList = new ArrayList<QugoQueryImpl>();
            queryMap.put(queryTypes + "", queryList);
        }

        if (DEBUG_ON) printCachceMap();

        // selectionArgs must not be null, since its length is read here.
        QugoQueryImpl queryImpl = getCachedQueryImpl(queryList, selectionArgs.length);
        if (DEBUG_ON) Log.v(TAG, " getMultipleQueryBasedOnArgs queryImpl = " + queryImpl);
        if (queryImpl == null){
            queryImpl = contractImpl.getMultipleQuerySync(dao, queryTypes, selectionArgs);
            // copy() of the new query goes into the list instead of the object returned to the
            // caller.
            queryList.add(queryImpl.copy());
        }else{
            // A hit came back from copy(), so the caller's arguments are set on that object and
            // not on the list entry.
            queryImpl.selectionArgs = selectionArgs;
        }

        if (DEBUG_ON) Log.v(TAG, " getMultipleQueryBasedOnArgs final queryImpl = " + queryImpl);
        return queryImpl;

    }

    private QugoQueryImpl getQugoQuery(QugoDbContractImpl contractImpl,
                                       int operation, QugoDAO dao, QugoQueryTypes queryTypes)
            throws QugoDbException {

        QugoQueryImpl queryImpl = null;

        // QUERY and DELETE need a QUGO_QUERY_TYPES and UPDATE a QUGO_UPDATE_TYPES; a type of the
        // other kind fails its cast with ClassCastException. Any other code, INSERT included,
        // throws QugoDbException.
        if (operation == QUERY) {
            queryImpl = (QugoQueryImpl) contractImpl.getQueryQuery(dao,
                    (QUGO_QUERY_TYPES) queryTypes);
        } else if (operation == UPDATE) {
            queryImpl = (QugoQueryImpl) contractImpl.getUpdateQuery(dao,
                    (QUGO_UPDATE_TYPES) queryTypes);
        } else if (operation == DELETE) {
            queryImpl = (QugoQueryImpl) contractImpl.getDeleteQuery(dao,
                    (QUGO_QUERY_TYPES) queryTypes);
        } else {
            throw new QugoDbException(
                    "Only Update and Query supports Types");
        }
        return queryImpl;
    }

    private void printCachceMap() {
        // Debug dump of each queryMap key with its hash code and list; its only caller checks
        // DEBUG_ON first.
        if (queryMap != null && queryMap.size() > 0){
            Set<String> keys = queryMap.keySet();
            for (String key : keys){
                Log.v(TAG, "printCachceMap queryMap Key = " + key + " hashcode = " + key.hashCode());
                List<QugoQueryImpl> queryList = queryMap.get(key);
                Log.v(TAG, "printCachceMap queryMap list = " + queryList);
            }
        }
    }

    @Override
    public void clearSyncCache(QUGO_QUERY_TYPES queryTypes){
        List<QugoQueryImpl> queryList = queryMap.get(queryTypes + "");
        if (DEBUG_ON) Log.v(TAG, " clearSyncCache queryTypes = " + queryTypes);
        if (DEBUG_ON) Log.v(TAG, " clearSyncCache queryList = " + queryList);
        // An empty list is left in place; a non-empty one is cleared and its key removed, so the
        // next multi-argument sync query of this type builds its templates again.
        if (queryList != null && queryList.size() > 0){
            queryList.clear();
            queryMap.remove(queryTypes+"");
        }
    }

    @Override
    public int delete(QugoDAO dao) throws QugoDbException {
        return executeOperation(DELETE, dao);
    }

    @Override
    public int delete(QugoDAO dao, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {

        return executeOperation(DELETE, dao,
                queryTypes);
    }

    @Override
    public int delete(List<QugoDAO> daoList) throws QugoDbException {
        // Every DAO in the list must share one simple class name, which getClassNameFromDaoList
        // enforces.
        return executeOperation(DELETE_MULTIPLE, daoList);
    }

    @Override
    public int delete(List<QugoDAO> daoList, QUGO_QUERY_TYPES queryTypes) throws QugoDbException {
        return executeOperation(DELETE_MULTIPLE, daoList, queryTypes);
    }

    @Override
    public QugoQueryResult deleteSync(QugoDAO dao) throws QugoDbException {
        return executeOperationSync(DELETE, dao);
    }

    @Override
    public QugoQueryResult deleteSync(QugoDAO dao, QUGO_QUERY_TYPES queryTypes) throws QugoDbException {
        return executeOperationSync(DELETE, dao, queryTypes);
    }

    @Override
    public QugoQueryResult deleteSync(List<QugoDAO> daoList) throws QugoDbException {
        return executeOperationSync(DELETE_MULTIPLE, daoList);
    }

    @Override
    public QugoQueryResult deleteSync(List<QugoDAO> daoList, QUGO_QUERY_TYPES queryTypes) throws QugoDbException {
        return executeOperationSync(DELETE_MULTIPLE, daoList, queryTypes);
    }

    @Override
    public QugoQueryResult deleteSync(List<QugoDAO> daoList, QUGO_QUERY_TYPES queryTypes, String selection) throws QugoDbException {
        // The only deleteSync overload that hands a selection string to the contract's delete
        // builder.
        return executeOperationSync(DELETE_MULTIPLE, daoList, queryTypes,selection);
    }

    /**
     * Runs the script through the local content provider for the authority com.welvatix.asset, so
     * the provider must run in this process and be a QugoDbContentProviderNormal. Only
     * SQLException is converted to QugoDbException.
     */
    @Override
    public boolean executeSqlScript(int avatar_category) throws QugoDbException {
        try{
            if (DEBUG_ON) Log.d(TAG,"executeSqlScript ...avatar_category =  "+avatar_category);
            ContentProviderClient contentProviderClient = context.get().getContentResolver().acquireContentProviderClient("com.welvatix.asset");
            QugoDbContentProviderNormal provider = (QugoDbContentProviderNormal)contentProviderClient.getLocalContentProvider();

            try {
                return provider.executeSqlScript(avatar_category);
            } finally {
                // Released in finally, so the client is freed whether the provider returns or
                // throws.
                contentProviderClient.release();
            }
        }catch (SQLException e){
            throw new QugoDbException(e.getMessage());
        }
    }

    @Override
    public boolean executeSqlScript(String sqlStatement) throws QugoDbException{
        try{
            if (DEBUG_ON) Log.d(TAG,"executeSqlScript ...sqlStatement =  "+sqlStatement);
            // Same acquire, cast and release sequence as the category overload, but the statement
            // text goes to the provider.
            ContentProviderClient contentProviderClient = context.get().getContentResolver().acquireContentProviderClient("com.welvatix.asset");
            QugoDbContentProviderNormal provider = (QugoDbContentProviderNormal)contentProviderClient.getLocalContentProvider();

            try {
                return provider.executeSqlScript(sqlStatement);
            } finally {
                contentProviderClient.release();
            }
        }catch (SQLException e){
            throw new QugoDbException(e.getMessage());
        }
    }

    public Context getContext() {
        // Null once the context has been collected or unload has cleared the reference.
        return context.get();
    }

    /**
     * Loads the contract class CONTRACT_PACKAGE + DAO simple name + CONTRACT_IMPL by reflection.
     * For example, a DAO named Avatar maps to com.welvatix.db.contract.impl.AvatarContractImpl. A
     * new instance is built on every call. Only the constructor is cached, and the map is static,
     * so the cache is shared across all manager instances.
     */
    QugoDbContractImpl getContractFromClassName(String daoClass,
                                                String className, boolean initializeQueryHandler)
            throws QugoDbException {
        if (DEBUG_ON) {
            Log.d(TAG, "getContractFromClassName class name = " +
                    className);
            Log.d(TAG, "getContractFromClassName daoClass = " +
                    daoClass);
        }

        // Stays null if one of the reflection exceptions that are only printed below occurs before
        // it is assigned.
        QugoDbContractImpl contractImpl = null;
        try {
            Context ctx = context.get();
            // Checked before any reflection work, so a cleared context fails fast with its own
            // message.
            if (ctx == null){
                throw new QugoDbException("Context out of scope!!");
            }

            // A cache hit skips class loading and the URI_TYPE check below.
            Constructor<?> constructor = qugoDbContractConstructorMap.get(className);
            if (constructor == null){
                Class<?> contractClass = Class.forName(className);

                // The contract class must declare a URI_TYPE field; if it does not,
                // NoSuchFieldException becomes a QugoDbException. The value is read and only
                // logged.
                Field field = contractClass.getDeclaredField("URI_TYPE");
                field.setAccessible(true);

                // Field.get ignores its argument for a static field; for a non-static URI_TYPE
                // this call throws IllegalArgumentException, which is printed below.
                String contractAuthority= (String) field.get(String.class);
                if (DEBUG_ON) Log.d(TAG, "getContractFromClassNamecontract name = "
                        + contractAuthority);

                // Takes the first declared constructor and invokes it with no arguments, so the
                // contract class needs a single no-argument constructor; setAccessible lets that
                // constructor be private.
                constructor = contractClass.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                qugoDbContractConstructorMap.put(className, constructor);
            }

            contractImpl = (QugoDbContractImpl) constructor.newInstance();
            QugoDbQueryListener listener = null;
            if (dbListener != null){
                listener = dbListener.get();
            }
            // Each contract gets the resolver and the listener current at this moment, so a later
            // setListener does not reach contracts already built, such as those held in implMap.
            contractImpl.init(ctx.getContentResolver(), listener);
            // Only asynchronous callers and getQueryImpl pass true.
            if (initializeQueryHandler)
                contractImpl.initializeQueryHandler();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new QugoDbException("Contract class not found for :"
                    + daoClass);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw new QugoDbException(
                    "TABLE_NAME not defined in contract class :" + className);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return contractImpl;
    }

    @Override
    public QugoDAO getCursorDao(QugoDAO dao,Cursor cursor,QUGO_JOIN_TYPES joinTypes) throws QugoDbException{
        String daoClass = dao.getClass().getSimpleName();
        if (DEBUG_ON) {
            Log.d(TAG, "executeOperationSync class name = " + daoClass);
        }
        // The dao argument only selects the contract through its class name; the DAO returned is
        // read from the cursor by the contract cached in implMap.
        QugoDbContractImpl contractImpl = implMap.get(daoClass);
        if (contractImpl == null){
            contractImpl = getContractFromClassName(daoClass,
                    CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
            implMap.put(daoClass, contractImpl);
        }


        return contractImpl.getDaoFromCursor(cursor,joinTypes);
    }

    @Override
    public QugoDAO getCursorDao(QugoDAO dao,Cursor cursor,QUGO_QUERY_TYPES queryTypes) throws QugoDbException{
        String daoClass = dao.getClass().getSimpleName();
        if (DEBUG_ON) {
            Log.d(TAG, "executeOperationSync class name = " + daoClass);
        }
        // Same implMap lookup as the join overload; only the type handed to getDaoFromCursor
        // differs.
        QugoDbContractImpl contractImpl = implMap.get(daoClass);
        if (contractImpl == null){
            contractImpl = getContractFromClassName(daoClass,
                    CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
            implMap.put(daoClass,contractImpl);
        }


        return contractImpl.getDaoFromCursor(cursor,queryTypes);
    }

    @Override
    public QugoQuery getJoinQuerySync(QugoDAO dao,QUGO_JOIN_TYPES joinTypes)throws QugoDbException{
        String daoClass = dao.getClass().getSimpleName();
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        // Returns the join query without running it; joinQuery and joinQuerySync build the same
        // query and execute it.
        return contractImpl.getJoinQuery(dao,joinTypes);
    }

    public QugoDbQueryListener getListener() {
        // Null when no listener was set or when it has been collected.
        QugoDbQueryListener listener = null;
        if (dbListener != null){
            listener = dbListener.get();
        }
        return listener;
    }

    @Override
    public synchronized int getNextToken() {
        // Synchronized so that concurrent callers each get a distinct value. From
        // Integer.MAX_VALUE - 1 the increment reaches MAX_VALUE and the token becomes 1, so
        // MAX_VALUE is never returned.
        this.token++;
        if (DEBUG_ON) Log.v(TAG, " getNextToken token = " + token);
        if (this.token == Integer.MAX_VALUE) {
            this.token = 1;
        }
        return this.token;
    }

    QugoQueryImpl getQueryImpl(QugoDAO qugoDAO) throws QugoDbException {
        return getQueryImpl(qugoDAO, null);
    }

    QugoQueryImpl getQueryImpl(QugoDAO qugoDAO, QugoQueryTypes types)
            throws QugoDbException {
        String daoClass = qugoDAO.getClass().getSimpleName();
        if (DEBUG_ON) {
            Log.d(TAG, "insert class name = " + daoClass);
        }

        // Built with its query handler, like the asynchronous paths.
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass, CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL,
                true);

        QugoQueryImpl qugoQueryImpl = null;
        // A null type selects the contract's one-argument getQueryQuery; any other type is cast to
        // QUGO_QUERY_TYPES.
        if (types == null) {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getQueryQuery(qugoDAO);
        } else {
            qugoQueryImpl = (QugoQueryImpl) contractImpl.getQueryQuery(qugoDAO, (QUGO_QUERY_TYPES) types);
        }
        return qugoQueryImpl;
    }

    @Override
    public QugoQuery getQuerySync(QugoDAO dao, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();

        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        if (DEBUG_ON) {
            Log.v(TAG, " getQuerySync dao = " + dao);
        }

        // Builds the query without executing it; the caller can return it through recycleQuery.
        QugoQuery qugoQuery = contractImpl
                .getQueryQuery(dao, queryTypes);
        return qugoQuery;
    }

    @Override
    public QugoQuery getQuerySyncMultipleNOTIN(QugoDAO dao, QUGO_QUERY_TYPES queryTypes, String[] whereArgs)
            throws QugoDbException{
        String daoClass = dao.getClass().getSimpleName();
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        if (DEBUG_ON) {
            Log.v(TAG, " getQuerySync dao = " + dao);
        }

        // Builds the NOT IN query without running it; querySyncMultipleNOTIn builds the same query
        // and opens a Cursor on it.
        return contractImpl
                .getMultipleNOTINQuery(dao, queryTypes, whereArgs);
    }

    @Override
    public int insert(QugoDAO dao) throws QugoDbException {
        return executeOperation(INSERT, dao);
    }

    @Override
    public int insert(List<QugoDAO> daoList) throws QugoDbException {
        return executeOperation(INSERT,
                daoList);
    }

    @Override
    public QugoQueryResult insertSync(QugoDAO dao) throws QugoDbException {
        return executeOperationSync(INSERT, dao);
    }

    @Override
    public QugoQueryResult insertSync(List<QugoDAO> daoList) throws QugoDbException {
        return executeOperationSync(INSERT,
                daoList);
    }

    @Override
    public QugoQueryResult insertUpdateSync(List<QugoDAO> daoList, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {
      // The only public route to INSERT_UPDATE_MULTIPLE, which only the synchronous list path
      // accepts.
      return executeOperationSync(INSERT_UPDATE_MULTIPLE, daoList, queryTypes);
    }

    @Override
    public int joinQuery(QugoDAO dao,QUGO_JOIN_TYPES joinTypes) throws QugoDbException {
        String daoClass = dao.getClass().getSimpleName();
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, true);
        // The contract gets its query handler and the join query goes straight to
        // performDbOperation with a fresh token.
        return contractImpl.performDbOperation(contractImpl.getJoinQuery(dao,joinTypes), getNextToken());
    }

    @Override
    public QugoQueryResult joinQuerySync(QugoDAO dao,QUGO_JOIN_TYPES joinTypes) throws QugoDbException {
        String daoClass = dao.getClass().getSimpleName();
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        return contractImpl.performDbOperationSync(contractImpl.getJoinQuery(dao, joinTypes), getNextToken());
    }

    @Override
    public QugoQueryResult joinQuerySyncMultiple(QugoDAO dao,QUGO_JOIN_TYPES joinTypes,String[] whereArgs) throws QugoDbException {
        String daoClass = dao.getClass().getSimpleName();
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, false);
        // whereArgs go into getJoinQueryMultiple; unlike multi-argument plain sync queries, join
        // queries are never cached in queryMap.
        return contractImpl.performDbOperationSync(contractImpl.getJoinQueryMultiple(dao, joinTypes,whereArgs), getNextToken());
    }

    @Override
    public int query(QugoDAO dao) throws QugoDbException {
        return executeOperation(QUERY, dao);
    }

    @Override
    public int query(QugoDAO dao, QUGO_QUERY_TYPES queryTypes) throws QugoDbException {
        return executeOperation(QUERY, dao, queryTypes);
    }

    @Override
    public int query(QugoDAO dao, QUGO_QUERY_TYPES queryTypes,String[] whereArgs) throws QugoDbException {

        String daoClass = dao.getClass().getSimpleName();
        QugoDbContractImpl contractImpl = getContractFromClassName(daoClass,
                CONTRACT_PACKAGE + daoClass + CONTRACT_IMPL, true);
        // Unlike querySyncMultiple with whereArgs, this asynchronous query is built fresh on each
        // call and never touches queryMap.
        QugoQueryImpl qugoQueryImpl = getMultipleAsyncQueryBasedOnArgs(contractImpl, dao, whereArgs, queryTypes);
        return contractImpl.performDbOperation(qugoQueryImpl, getNextToken());
    }

    @Override
    public QugoQueryResult querySync(QugoDAO dao) throws QugoDbException {
        return executeOperationSync(QUERY, dao);
    }

    @Override
    public QugoQueryResult querySync(QugoDAO dao, QUGO_QUERY_TYPES queryTypes) throws QugoDbException {
        return executeOperationSync(QUERY, dao,
                queryTypes);
    }

    @Override
    public Cursor querySyncJoinMultiple(QugoDAO dao, QUGO_JOIN_TYPES joinTypes)
            throws QugoDbException {
        // Opens a Cursor over the join query built for this DAO; the Cursor is not closed here.
        return executeOperationJoinCursorSync(QUERY, dao,joinTypes);
    }

    @Override
    public Cursor querySyncMultiple(QugoDAO dao, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {
        // Contract from implMap, query built fresh by getQugoQuery; no template caching on this
        // path.
        return executeOperationCursorSync(QUERY, dao,
                queryTypes);
    }

    @Override
    public Cursor querySyncMultiple(QugoDAO dao, QUGO_QUERY_TYPES queryTypes,String[] whereArgs)
            throws QugoDbException {
        // Goes through the queryMap template cache, keyed by query type and the number of
        // whereArgs.
        return executeOperationCursorSync(QUERY_MULTIPLE, dao, whereArgs, queryTypes);
    }

    @Override
    public QugoQueryResult querySyncMultipleArgs(QugoDAO dao, QUGO_QUERY_TYPES queryTypes,String[] whereArgs)
            throws QugoDbException{
        // Same template cache as the cursor variant, but the query runs through startQuerySync and
        // returns a QugoQueryResult.
        return executeOperationMultipleSync(QUERY_MULTIPLE, dao, whereArgs, queryTypes);
    }

    @Override
    public Cursor querySyncMultipleNOTIn(QugoDAO dao, QUGO_QUERY_TYPES queryTypes, String[] whereArgs)
            throws QugoDbException{
        return executeOperationCursorSyncNOTIn(dao, queryTypes, whereArgs);
    }

    @Override
    public void recycle(QugoQueryResult queryResult) {
        // Delegates to the static recycler of the contract base class.
        QugoDbContractImpl.recycleResult(queryResult);
    }

    @Override
    public void recycleQuery(QugoQuery query){
        // The cast requires a QugoQueryImpl; any other QugoQuery makes it throw
        // ClassCastException.
        QugoDbContractImpl.recycleQuery((QugoQueryImpl)query);
    }

    public void setListener(WeakReference<QugoDbQueryListener> listener) {
        if (DEBUG_ON) Log.d(TAG,"setListener ...invoked  ");
        // Cleared first, so passing null removes the current listener; contracts already built
        // keep the one they were given in init.
        dbListener = null;
        if (listener != null) {
            this.dbListener = listener;
        }
        if (DEBUG_ON) Log.d(TAG,"setListener ...invoked set listener = "+this.dbListener);
    }

    public void unload() {
        if (DEBUG_ON) Log.v(TAG, "  UNLOAD ");
        if (dbListener != null){
            // Clearing the reference object also empties it for any other holder of that same
            // reference.
            dbListener.clear();
        }
        dbListener = null;

        // Static map, so clearing it affects every manager instance.
        if (qugoDbContractMap != null) {
            qugoDbContractMap.clear();
        }
        if (implMap != null){
            // Later cursor calls must rebuild their contracts, and those lookups fail once the
            // context is cleared below.
            implMap.clear();
        }

        if (DEBUG_ON){
            if (queryMap != null){
                queryMap.clear();
            }
        }

        // From here on every contract lookup throws Context out of scope!!, so an unloaded manager
        // cannot run further operations.
        context.clear();
    }

    @Override
    public int update(QugoDAO dao) throws QugoDbException {
        return executeOperation(UPDATE, dao);
    }

    @Override
    public int update(QugoDAO dao, QUGO_UPDATE_TYPES updateTypes)
            throws QugoDbException {
        // Resolves to the typed path, where getQugoQuery casts updateTypes back to
        // QUGO_UPDATE_TYPES.
        return executeOperation(UPDATE, dao,
                updateTypes);
    }

    @Override
    public int update(QugoDAO dao, QUGO_UPDATE_TYPES updateTypes, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {
        return executeOperation(UPDATE, dao,
                updateTypes, queryTypes);
    }

    @Override
    public int updateMultiple(QugoDAO dao, QUGO_UPDATE_TYPES updateTypes, QUGO_QUERY_TYPES queryTypes, String[] whereArgs)
            throws QugoDbException {
        // Goes to the five-argument executeOperation, which builds the query with the contract's
        // getMultipleUpdateQuery.
        return executeOperation(UPDATE, dao,
                updateTypes,queryTypes,whereArgs);
    }

    @Override
    public int updateMultiple(List<QugoDAO> daoList, QUGO_UPDATE_TYPES updateTypes,
                              QUGO_QUERY_TYPES queryTypes) throws QugoDbException {
        // The asynchronous list update passes UPDATE_MULTIPLE while updateMultipleSync with a list
        // passes UPDATE; each code matches what its executeOperation variant accepts.
        return executeOperation(UPDATE_MULTIPLE, daoList,
                updateTypes, queryTypes);
    }

    @Override
    public QugoQueryResult updateMultipleSync(QugoDAO dao, QUGO_UPDATE_TYPES updateTypes, QUGO_QUERY_TYPES queryTypes, String[] whereArgs)
            throws QugoDbException {
        return executeOperationSync(UPDATE, dao,
                updateTypes,queryTypes,whereArgs);
    }

    @Override
    public QugoQueryResult updateMultipleSync(List<QugoDAO> daoList,
                                              QUGO_UPDATE_TYPES updateTypes, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {
        return executeOperationSync(UPDATE,
                daoList, updateTypes, queryTypes);
    }

    @Override
    public QugoQueryResult updateSync(QugoDAO dao) throws QugoDbException {
        return executeOperationSync(UPDATE, dao);
    }

    @Override
    public QugoQueryResult updateSync(QugoDAO dao, QUGO_UPDATE_TYPES updateTypes) throws QugoDbException {
        // Resolves to the typed synchronous path, which casts updateTypes back to
        // QUGO_UPDATE_TYPES inside getQugoQuery.
        return executeOperationSync(UPDATE, dao,
                updateTypes);
    }

    @Override
    public QugoQueryResult updateSync(QugoDAO dao, QUGO_UPDATE_TYPES updateTypes, QUGO_QUERY_TYPES queryTypes)
            throws QugoDbException {
        return executeOperationSync(UPDATE, dao,
                updateTypes, queryTypes);
    }
}
