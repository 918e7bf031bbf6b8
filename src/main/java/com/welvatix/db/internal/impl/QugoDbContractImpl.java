/*
 * Builds content-provider requests from QugoDAO objects and runs them through a ContentResolver,
 * either blocking on the calling thread (the *Sync methods) or through the QugoQueryHandler inner
 * class, whose callbacks wrap each outcome in a QugoQueryResult for a weakly held
 * QugoDbQueryListener. Subclasses supply column names, column values, projections, URIs and
 * cursor-to-DAO decoding through the abstract methods. This class assembles the selections,
 * selection arguments and ContentValues around them. Query and result objects come from static
 * per-kind ObjectPools guarded by staticLock, and each start method hands its query back to the
 * pool once it has been sent. An async QUERY or JOIN_QUERY records its decoding type in a
 * SparseArray under the caller's token, which onQueryComplete reads and removes. init must run
 * before initializeQueryHandler, and both before any async operation.
 */
package com.welvatix.db.internal.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.welvatix.db.QUGO_JOIN_TYPES;
import com.welvatix.db.QUGO_QUERY_TYPES;
import com.welvatix.db.QUGO_UPDATE_TYPES;
import com.welvatix.db.QugoDbErrorCode;
import com.welvatix.db.QugoDbQueryListener;
import com.welvatix.db.QugoQueryResult;
import com.welvatix.db.QugoQueryTypes;
import com.welvatix.db.dao.QugoDAO;
import com.welvatix.db.exception.QugoDbException;
import com.welvatix.db.exception.QugoDbQueryUnsupportedOperationException;
import com.welvatix.db.internal.QugoQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AssetDebug;
import unnamed.ObjectPool;
import unnamed.Poolable;
import unnamed.PoolableFactory;

public abstract class QugoDbContractImpl {

	/**
	 * Operation codes: the same int picks the pool in getImpl and recycleQuery, the branch in
	 * executeQuery and executeQuerySync, and the subclass built by CrudRecycleableFactory; only 1,
	 * 2, 3, 4, 7 and 8 have a pool.
	 */
	public static final int INSERT_UPDATE_MULTIPLE = 11 ;  // Multiple Insert/update
	public static final int UPDATE_MULTIPLE = 10 ;  // Multiple update query
	public static final int QUERY_MULTIPLE = 9 ; // multiple query
	public static final int BULK_INSERT = 8 ; // bulk inserts
	public static final int JOIN_QUERY = 7 ; // Join onQuery to get from different data tables

	public static final int DELETE_MULTIPLE_TYPE_BASED = 6 ; // deletes multiple entries based on values of 'ids'

	public static final int DELETE_MULTIPLE = 5; // multiple delete
	public static final int QUERY = 4; // the actual query
	public static final int UPDATE = 3; // the actual update
	public static final int DELETE = 2; // the actual delete
	public static final int INSERT = 1; // the actual insert


	/**
	 * SQL text pieces that already carry their surrounding spaces, so they can be concatenated
	 * directly into join or counter-update strings.
	 */
	public static final String LEFT_OUTER_JOIN = " LEFT OUTER JOIN " ; 
	public static final String _ON_CLOSE = " ) " ;
	public static final String _ON_OPEN = " ON ( " ;
	protected static final String TABLE_APPENDER = "" ;

	public static final String _INC = " + 1 " ; 
	public static final String _DEC = " - 1 " ; 
	public static final String _SET = " SET " ; 

	private static final String TAG = "QugoDbContractImpl" ;  
	/**
	 * Read once at class load; every Log call and printStackTrace in this class sits behind this
	 * flag.
	 */
	protected static final boolean DEBUG_ON = AssetDebug.isDebug();

	/**
	 * True here, so each start method releases its query object to the matching pool right after
	 * issuing it; a query passed to performDbOperation or performDbOperationSync must not be used
	 * again by the caller.
	 */
	private static final boolean USE_POOL_FOR_QUERY_IMPL = true;

	/**
	 * Capacities handed to ObjectPool: five for each query kind and ten for the shared result
	 * pool.
	 */
	private static final int POOL_SIZE = 5;
	private static final int RESULT_POOL_SIZE = 10;

	/**
	 * Guards every static pool; each obtain and release in this class runs while holding it.
	 */
	private static final Object staticLock = new Object();
	private static ObjectPool<QugoQueryImpl> insertPool = null, deletePool = null,
	updatePool = null, queryPool = null, joinQueryPool = null ;  
	private static ObjectPool<QugoQueryImpl> bulkInsertQueryPool = null ;
	private static ObjectPool<QugoQueryResultImpl> queryResultPool = null ;

	/**
	 * Created by initializeQueryHandler; the async start methods call it directly, so it has to
	 * exist before any of them runs.
	 */
	protected QugoQueryHandler queryHandler = null;
	/**
	 * Per-instance lock that keeps the QugoQueryHandler callbacks from running their bodies at the
	 * same time on one instance.
	 */
	private final Object lock = new Object();

	/**
	 * Held weakly, so get() returns null once the caller drops its own references; the callbacks
	 * then skip notifying anyone.
	 */
	protected WeakReference<QugoDbQueryListener> mListener = null ;
	protected WeakReference<ContentResolver> mResolver = null ;
	/**
	 * Map a caller token to the join type or query type used to decode the cursor in
	 * onQueryComplete; startJoinQuery and startQuery put entries, onQueryComplete removes them.
	 * Reusing a token while a query under it is pending overwrites the earlier entry.
	 */
	SparseArray<QUGO_JOIN_TYPES> joinQueryTokenSparseArray = new SparseArray<QUGO_JOIN_TYPES>() ;
	SparseArray<QUGO_QUERY_TYPES> queryProjectionTokenSparseArray = new SparseArray<QUGO_QUERY_TYPES>() ;

	/**
	 * Selection text for matching one row id and for joining clauses, with spaces around AND so
	 * the pieces can be concatenated.
	 */
	protected static final String DELETE_MULTIPLE_SELECTION = "_ID=?";
	protected static final String DELETE_MULTIPLE_SELECTION_AND = " AND ";

	/**
	 * Each private get*Impl helper takes one object from its own pool while holding staticLock;
	 * getImpl picks the helper by operation code.
	 */
	private static QugoQueryImpl getBulkInsertQueryImpl() {

		QugoQueryImpl result = null ;

		synchronized(staticLock) {
			synchronized(staticLock) {
				result = bulkInsertQueryPool.obtain();
			}
		}

		return result;
	}

	private static QugoQueryImpl getDeleteImpl() {

		QugoQueryImpl result = null ;

		synchronized(staticLock) {
			result = deletePool.obtain();
		}

		return result;
	}

	static {
		// Runs when the class loads, so every pool exists before any static or instance method can
		// obtain from it.
		initializeRecycler() ; 
	}

	/**
	 * Operation codes passed as the last argument of getURI, letting a subclass pick a URI per
	 * request kind. The bulk ones carry other constants' values, e.g. BULK_INSERT_TYPE_QUERY is 5
	 * (DELETE_MULTIPLE) and JOIN_TYPE_QUERY is 9 (QUERY_MULTIPLE).
	 */
	protected static int INSERT_TYPE_QUERY = INSERT;
	protected static int DELETE_TYPE_QUERY = DELETE;
	protected static int UPDATE_TYPE_QUERY = UPDATE;
	protected static int QUERY_TYPE_QUERY = QUERY;
	protected static int BULK_INSERT_TYPE_QUERY = DELETE_MULTIPLE;
	protected static int BULK_DELETE_TYPE_QUERY = DELETE_MULTIPLE_TYPE_BASED;
	protected static int BULK_QUERY_TYPE_QUERY = JOIN_QUERY;
	protected static int BULK_UPDATE_TYPE_QUERY = BULK_INSERT;
	protected static int JOIN_TYPE_QUERY = QUERY_MULTIPLE;

	/**
	 * Returns a pooled query object for the code. Any code outside INSERT, DELETE, UPDATE, QUERY,
	 * JOIN_QUERY and BULK_INSERT falls through the switch and returns null. Callers cast the
	 * result to the subclass that CrudRecycleableFactory creates for that code.
	 */
	protected static QugoQueryImpl getImpl(int operationType) {

		QugoQueryImpl result = null ; 

		switch(operationType){
		case INSERT: {
			result = getInsertImpl();
			break ;
		}
		case DELETE: {
			result = getDeleteImpl();
			break ; 
		}
		case UPDATE: {
			result = getUpdateImpl();
			break ; 
		}
		case QUERY: {
			result = getQueryImpl();
			break ; 
		}
		case JOIN_QUERY: {
			result = getJoinQueryImpl();
			break ; 
		}
		case BULK_INSERT: {
			result = getBulkInsertQueryImpl(); 
			break ; 
		}
		}

		return result ; 
	}

	private static QugoQueryImpl getInsertImpl() {

		QugoQueryImpl result = null ;

		synchronized(staticLock) {
			result = insertPool.obtain();
		}

		return result ;
	}

	private static QugoQueryImpl getJoinQueryImpl() {

		QugoQueryImpl result = null ;

		synchronized(staticLock) {
			result = joinQueryPool.obtain();
		}

		return result ; 
	}

	private static QugoQueryImpl getQueryImpl() {

		QugoQueryImpl result = null ;

		synchronized(staticLock) {
			result = queryPool.obtain();
		}

		return result ; 
	}

	/**
	 * Result objects of every operation kind share this one pool; recycleResult returns them to
	 * it.
	 */
	private static QugoQueryResultImpl getQueryResultImpl() {

		QugoQueryResultImpl result = null ;

		synchronized(staticLock) {
			result = queryResultPool.obtain();
		}

		return result ; 
	}

	/**
	 * Builds an IN clause with the values written into the SQL text and no placeholders. With no
	 * selection column it lists row ids, e.g. ids 3 and 7 give "_id in ( 3 , 7 ) ". With a column
	 * it quotes each value from getColumnnValue, and a null value becomes the literal 'null'. An
	 * empty list yields "_id in (  ) ".
	 */
	private String getQueryString(QUGO_QUERY_TYPES selectionColumn, List<QugoDAO>  daos) {

		int daoSize = daos.size() ; 
		StringBuffer sb = new StringBuffer();  
		if(selectionColumn == null) { 
			sb.append("_id in ( ");
		} else {
			sb.append(this.getColumnnName(selectionColumn) + " in ( ");
		}

		for(int i = 0 ; i < daoSize; i++) {

			QugoDAO dao = daos.get(i);

			if(selectionColumn == null) { 
				sb.append("" + dao.get_id());
			} else {
				// quotes inside the value are doubled so the SQL literal stays intact
				sb.append("'" + String.valueOf(this.getColumnnValue(selectionColumn, dao)).replace("'", "''") + "'");
			}

			if(i != (daoSize - 1)) {
				sb.append(" , ");
			}
		}
		sb.append(" ) ");

		return sb.toString() ; 
	}

	/**
	 * Builds an IN clause of placeholders, one ? per array element. The element values are not
	 * read here and have to be passed as selection args. Three values give "_id in ( ?,?,?)", and
	 * an empty array gives "_id in ( )".
	 */
	private String getQueryString(QUGO_QUERY_TYPES selectionColumn, String[]  daos) {

		int daoSize = daos.length ; 
		StringBuilder sb = new StringBuilder();  
		if(selectionColumn == null) { 
			sb.append("_id in ( ");
		} else {
			sb.append(this.getColumnnName(selectionColumn) + " in ( ");
		}

		for(int i = 0 ; i < daoSize; i++) {

			if (i != 0) {
				sb.append(',');
			}

			sb.append('?');

		}
		sb.append(')');

		return sb.toString() ; 
	}

	private static QugoQueryImpl getUpdateImpl() {

		QugoQueryImpl result = null ;

		synchronized(staticLock) {
			result = updatePool.obtain();
		}

		return result ;
	}

	/**
	 * Creates all seven pools under staticLock; the six query pools differ only in the operation
	 * code their factory builds for.
	 */
	private static void initializeRecycler() {

		synchronized(staticLock) {

			insertPool = new ObjectPool<QugoQueryImpl>(new CrudRecycleableFactory(INSERT), POOL_SIZE);
			deletePool = new ObjectPool<QugoQueryImpl>(new CrudRecycleableFactory(DELETE), POOL_SIZE);
			updatePool = new ObjectPool<QugoQueryImpl>(new CrudRecycleableFactory(UPDATE), POOL_SIZE);
			queryPool = new ObjectPool<QugoQueryImpl>(new CrudRecycleableFactory(QUERY), POOL_SIZE);
			joinQueryPool = new ObjectPool<QugoQueryImpl>(new CrudRecycleableFactory(JOIN_QUERY), POOL_SIZE);
			bulkInsertQueryPool = new ObjectPool<QugoQueryImpl>(new CrudRecycleableFactory(BULK_INSERT), POOL_SIZE);

			queryResultPool = new ObjectPool<QugoQueryResultImpl>(new PoolableFactory<QugoQueryResultImpl>() {

				@Override
				public QugoQueryResultImpl create() {
					QugoQueryResultImpl impl = new QugoQueryResultImpl();
					return impl ; 
				}

			},RESULT_POOL_SIZE);		}
	}

	/**
	 * Returns a query to the pool matching its getOperationType; a query whose code has no pool is
	 * released nowhere.
	 */
	public static void recycleQuery(QugoQueryImpl query) {

		synchronized(staticLock) {

			int queryType = query.getOperationType();
			switch(queryType){
			case INSERT: {
				insertPool.release(query);
				break ;
			}
			case DELETE: {
				deletePool.release(query);
				break ; 
			}
			case UPDATE: {
				updatePool.release(query);
				break ; 
			}
			case QUERY: {
				queryPool.release(query);
				break ; 
			}
			case JOIN_QUERY: {
				joinQueryPool.release(query);
				break ; 
			}
			case BULK_INSERT: {
				bulkInsertQueryPool.release(query);
				break ; 
			}
			}
		}
	}

	/**
	 * Expects a QugoQueryResultImpl; any other QugoQueryResult implementation fails the cast with
	 * ClassCastException.
	 */
	public static void recycleResult(QugoQueryResult result) {

		synchronized(staticLock) {
			queryResultPool.release((QugoQueryResultImpl)result);
		}
	}

	/**
	 * Wraps both arguments in weak references. Call this before initializeQueryHandler, which
	 * reads mResolver.
	 */
	public void init (ContentResolver resolver, QugoDbQueryListener listener) {
		mResolver = new WeakReference<ContentResolver>(resolver); 
		mListener = new WeakReference<QugoDbQueryListener>(listener);

		if(DEBUG_ON) {
			Log.d(TAG, "init ...invoked set listener = "+mListener);
		}
	}

	/**
	 * Creates the handler only once, so a later init with a different resolver does not replace a
	 * handler that already exists.
	 */
	public void initializeQueryHandler() {
		if(queryHandler == null) {
			ContentResolver resolver = mResolver.get();
			queryHandler = new QugoQueryHandler(resolver); 
		}
	}

	/**
	 * Builds the query from the DAO with getQuery, which can throw before anything is sent, then
	 * runs it asynchronously. The returned int is the cookie, which comes back as the token in
	 * every listener callback.
	 */
	public int performDbOperation(int whichOperation, QugoDAO data, int cookie) throws QugoDbException {

		QugoQuery query = getQuery(whichOperation, data);

		return performDbOperation(query, cookie);
	}

	public int performDbOperation(QugoQuery query, int cookie) {

		if(DEBUG_ON) {
			Log.d(TAG, "performDbOperation executeQuery operation = "+query.getOperationType() +" token = " + cookie);
		} 

		return  executeQuery(query, query.getOperationType(), cookie);
	}

	/**
	 * Same as the async form, but it blocks on the ContentResolver and returns the filled result,
	 * or null when executeQuerySync has no branch for the operation.
	 */
	public QugoQueryResult performDbOperationSync(int whichOperation, QugoDAO data, int cookie) throws QugoDbException {

		QugoQuery query = getQuery(whichOperation, data);

		return performDbOperationSync(query, cookie) ; 
	}

	public QugoQueryResult performDbOperationSync(QugoQuery query, int cookie) {

		if(DEBUG_ON) {
			Log.d(TAG, "performDbOperation executeQuery operation = "+query.getOperationType());
		} 

		return executeQuerySync(query, query.getOperationType(), cookie);
	}

	/**
	 * Fills selection[0] as an out parameter and returns the matching arguments. Without a
	 * selection column the row id is required: an id of 0 or less throws, and id 12 gives
	 * selection "_id = ?" with args {"12"}. With a column, setQuerySelectionParams is expected to
	 * fill selection[0], since every caller reads it right after.
	 */
	private String[] setQueryParameter(QugoDAO data, QUGO_QUERY_TYPES selectionColumn, String[] selection) throws QugoDbException {

		if(DEBUG_ON) {
			Log.d(TAG,"setQueryParameter selectionColumn = " + selectionColumn);
			Log.v(TAG," setQueryParameter dao = " + data);
		}

		String[] selectionArgs = null ;

		if(selectionColumn == null) {

			if(data.get_id() < 1) {

				throw new QugoDbException("Value for _ID is not SET , So cannot execute based on _ID"); 
			}

			selection[0] = "_id = ?";
			selectionArgs = new String[] {"" + data.get_id()};

		} else {

			selectionArgs = setQuerySelectionParams(data, selection, selectionColumn);

		}

		return selectionArgs ;
	}

	/**
	 * Handles only the four single-row codes; any other code throws
	 * QugoDbQueryUnsupportedOperationException. UPDATE and DELETE check the id here, and QUERY
	 * reaches the same check in setQueryParameter because getQueryQuery passes no selection
	 * column. INSERT needs no id.
	 */
	protected QugoQuery getQuery(int whichOperation, QugoDAO data) throws QugoDbException {

		QugoQuery query = null ; 
		switch(whichOperation) {

		case INSERT: {

			query = getInsertQuery(data);

			break ; 
		}

		case UPDATE: {

			if(data.get_id() < 1) {
				throw new QugoDbException("_id is not set on QugoDAO");				
			}

			query = getUpdateQuery(data);
			break;
		}

		case DELETE: {

			if(data.get_id() < 1) {
				throw new QugoDbException("_id is not set on QugoDAO");
			}

			query = getDeleteQuery(data) ; 
			break ;
		}

		case QUERY: {

			query = getQueryQuery(data) ; 
			break ; 
		}
		default:
			throw new QugoDbQueryUnsupportedOperationException("Operation not supported....");
		}

		return query ; 
	}

	/**
	 * Dispatches on the operation argument, not on the query's own type; a code with no branch
	 * sends nothing and still returns the cookie. Only QugoDbQueryUnsupportedOperationException is
	 * caught, and it is reported through the listener with the cookie as the token.
	 */
	protected int executeQuery(QugoQuery query, int operation, int cookie) {  

		int cookieReturn = cookie;

		try {

			if(operation == INSERT) {

				if(DEBUG_ON) {
					Log.d(TAG, "executeQuery Async INSERT this  = " + this);
				}

				cookieReturn = startInsert(query, operation, cookieReturn);

			} else if(operation == DELETE) {

				if(DEBUG_ON) {
					Log.d(TAG, "executeQuery Async DELETE this  = " + this);
				}

				cookieReturn = startDelete(query,operation, cookieReturn);

			} else if(operation == UPDATE) {

				if(DEBUG_ON) {
					Log.d(TAG, "executeQuery Async UPDATE this  = " + this); 
				}

				cookieReturn = startUpdate(query, operation, cookieReturn);

			} else if(operation == QUERY) {

				if(DEBUG_ON) {
					Log.d(TAG, "executeQuery Async QUERY this  = " + this);
				}

				cookieReturn = startQuery(query, operation, cookie);

			} else if(operation == JOIN_QUERY) {

				if(DEBUG_ON) {
					Log.d(TAG, "executeQuery Async JOIN_QUERY this  = " + this);
				}

				cookieReturn = startJoinQuery(query,operation, cookie);

			} else if(operation == BULK_INSERT) {

				if(DEBUG_ON) {
					Log.d(TAG, "executeQuery Async BULK_INSERT this  = " + this);
				}

				cookieReturn = startBulkInsert(query, operation, cookie);

			} 
		} catch (QugoDbQueryUnsupportedOperationException e) {

			if(DEBUG_ON) {
				e.printStackTrace();
			}

			QugoDbQueryListener qListener = mListener.get();
			if(qListener != null) {
				qListener.onError(QugoDbErrorCode.ERROR_CODE_OPERATION_NOT_SUPPORTED, cookieReturn);
			}
		}

		return cookieReturn ;
	}

	/**
	 * Returns null when no branch matches or when QugoDbQueryUnsupportedOperationException is
	 * caught; unlike executeQuery, the listener is not told about the failure.
	 */
	protected QugoQueryResult executeQuerySync(QugoQuery query, int operation, int cookie) {

		QugoQueryResult qResult = null ;

		try {

			if(operation == INSERT) {

				if(DEBUG_ON) {
					Log.d(TAG, "executeQuerySync INSERT this  = "+this);
				}

				qResult = startInsertSync(query, operation, cookie);

			} else if(operation == DELETE) {

				if(DEBUG_ON) {
					Log.d(TAG, "executeQuerySync DELETE this  = "+this);
				}

				qResult = startDeleteSync(query, operation, cookie);

			} else if(operation == UPDATE) {

				if(DEBUG_ON) {
					Log.d(TAG, "executeQuerySync UPDATE this  = "+this);
				}

				qResult = startUpdateSync(query, operation, cookie);

			} else if(operation == QUERY) {

				if(DEBUG_ON) {

					Log.d(TAG, "executeQuerySync QUERY this  = "+this);
				}

				qResult = startQuerySync(query, operation, cookie);

			} else if(operation == JOIN_QUERY) {

				if(DEBUG_ON) {

					Log.d(TAG, "executeQuerySync JOIN_QUERY this  = "+this);
				}

				qResult = startJoinQuerySync(query, operation, cookie);

			} else if(operation == BULK_INSERT) {

				if(DEBUG_ON) {

					Log.d(TAG, "executeQuerySync BULK_INSERT this  = "+this);
				}

				qResult = startBulkInsertSync(query, operation, cookie);
			}

		} catch (QugoDbQueryUnsupportedOperationException e) {

			if(DEBUG_ON) {

				e.printStackTrace();
			}
		}

		return qResult;
	}

	/**
	 * Receives completions from QugoAsyncQueryHandler and reports each one to the listener as a
	 * pooled QugoQueryResultImpl carrying the caller's token. The start methods always pass null
	 * as the cookie object, and the callbacks do not read it.
	 */
	class QugoQueryHandler extends QugoAsyncQueryHandler {

		public QugoQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * The result count reported for the bulk insert is stored as rows affected.
		 */
		@Override
		protected void onBulkInsertComplete(int token, Object cookie, int result) {

			synchronized(lock) {

				QugoQueryResultImpl qResult = QugoDbContractImpl.getQueryResultImpl();
				qResult.setToken(token);
				qResult.setRowsAffected(result);
				QugoDbQueryListener listener = mListener.get();
				if(listener !=null ) {
					listener.onBulkInsert(qResult);
				}

			}
		}

		/**
		 * Delete and update completions work the same way: only the token and the row count are
		 * set before the listener is called.
		 */
		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) { 

			synchronized(lock) {
				QugoQueryResultImpl qResult = QugoDbContractImpl.getQueryResultImpl();
				qResult.setToken(token);
				qResult.setRowsAffected(result);

				QugoDbQueryListener listener = mListener.get();
				if(listener !=null ) {
					listener.onDelete(qResult);
				}
			}
		}

		/**
		 * The new row id is parsed from the returned URI. A negative id is treated as an error
		 * code: it is compared with ERROR_CODE_SQL_DB_COLUMN_CONSTRAINT_ERROR, and every other
		 * negative value is reported as ERROR_CODE_QUERY_OPERATION_FAILED, with no result object
		 * taken from the pool.
		 */
		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {

			synchronized(lock) {

				if(DEBUG_ON) {
					Log.d(TAG,"onInsertComplete ... token = "+token+" uri = "+uri);
				}

				long id = ContentUris.parseId(uri);

				QugoDbQueryListener listener = mListener.get();

				if(DEBUG_ON) {
					Log.d(TAG,"onInsertComplete ... id = "+id);
				}

				if(id < 0) {

					if(listener != null ) {

						if(id == QugoDbErrorCode.ERROR_CODE_SQL_DB_COLUMN_CONSTRAINT_ERROR) {

							listener.onError(QugoDbErrorCode.ERROR_CODE_SQL_DB_COLUMN_CONSTRAINT_ERROR, token);

						} else {

							listener.onError(QugoDbErrorCode.ERROR_CODE_QUERY_OPERATION_FAILED, token);

						}
					}

				} else {

					QugoQueryResultImpl qResult = QugoDbContractImpl.getQueryResultImpl();
					qResult.setToken(token);
					qResult.setId(id);
					qResult.setUri(uri);

					if(DEBUG_ON) {
						Log.d(TAG,"onInsertComplete ... uri = "+uri);
					}

					if(listener !=null ) {
						listener.onInsert(qResult);
					} else {

						if(DEBUG_ON) {
							Log.d(TAG,"onInsertComplete ... listener = "+listener);
						}
					}
				}
			}
		}

		/**
		 * A null cursor is reported as ERROR_CODE_QUERY_OPERATION_FAILED. Otherwise the token is
		 * looked up first as a join type, then as a query type, and getDao(cursor) decodes the
		 * rows when neither was recorded; whichever entry was used is removed. The cursor is
		 * closed before the listener runs, so the listener only sees the decoded list.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			synchronized(lock) {

				if(cursor != null) {

					if(DEBUG_ON) {
						Log.d(TAG,"onQueryComplete ... cursor = "+cursor+" token = "+token);
					}

					QugoQueryResultImpl qResult = QugoDbContractImpl.getQueryResultImpl();

					if(DEBUG_ON) {
						Log.d(TAG,"onQueryComplete Async handler result = "+qResult);
					}

					qResult.setToken(token);
					List<QugoDAO>  list = null ;

					// An empty cursor gives an empty list; the token's entries are dropped all the
					// same, so a later query under the same token is not decoded by them.
					if(cursor.getCount() == 0) {
						list = new ArrayList<QugoDAO>();
						joinQueryTokenSparseArray.delete(token);
						queryProjectionTokenSparseArray.delete(token);
					} else {

						QUGO_JOIN_TYPES token_join =  joinQueryTokenSparseArray.get(token);
						if(token_join != null) {
							list = getDao(cursor, token_join);
							joinQueryTokenSparseArray.delete(token);
						} else {
							QUGO_QUERY_TYPES token_query = queryProjectionTokenSparseArray.get(token) ; 
							list  = token_query == null ? getDao(cursor) : getDao(cursor,token_query);
							queryProjectionTokenSparseArray.delete(token);
						}
					}
					cursor.close();

					if(DEBUG_ON) {
						Log.d(TAG,"onQueryComplete Asysn Handler token = "+token+" ... list size = " + list.size());
					}

					qResult.setList(list);

					QugoDbQueryListener listener = mListener.get();
					if(listener !=null ) {
						listener.onQuery(qResult);
					}
				} else {

					QugoDbQueryListener listener = mListener.get();
					if(listener !=null ) {
						listener.onError(QugoDbErrorCode.ERROR_CODE_QUERY_OPERATION_FAILED, token);
					}
				}

			}
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {

			synchronized(lock) {
				QugoQueryResultImpl qResult = QugoDbContractImpl.getQueryResultImpl();
				qResult.setToken(token);
				qResult.setRowsAffected(result);

				QugoDbQueryListener listener = mListener.get();
				if(listener !=null ) {
					listener.onUpdate(qResult);
				}
			}
		}
	}

	/**
	 * Single-row delete keyed by _id: passing a null selection column makes setQueryParameter
	 * demand a positive id.
	 */
	protected QugoQuery getDeleteQuery(QugoDAO data) throws QugoDbException {

		QugoQuery query = null ;

		query = getDeleteQuery(data, null) ;

		return query ;
	}

	/**
	 * The fill* helpers take a fresh object from the pool for their operation code and copy the
	 * given parts into it.
	 */
	protected QugoQuery fillDeleteImpl(String selection, String[] selectionArgs, Uri uri) {

		QugoQueryImpl deleteQuery = getImpl(DELETE);
		deleteQuery.setSelection(selection);
		deleteQuery.setSelectionArgs(selectionArgs);
		deleteQuery.setUri(uri);

		return deleteQuery ;
	}

	protected QugoQuery fillInsertImpl(ContentValues values, Uri uri) {

		QugoQueryImpl insertQuery = getImpl(INSERT);
		insertQuery.setContentValues(values);
		insertQuery.setUri(uri);

		return insertQuery ;
	}

	protected QugoQuery fillQueryImpl(String[] projection, String selection, String[] selectionArgs, Uri uri, String sortOrder) {

		QugoQueryImpl query = getImpl(QUERY);
		query.setProjection(projection);
		query.setSelection(selection);
		query.setSelectionArgs(selectionArgs);
		query.setUri(uri);
		query.setSortOrder(sortOrder);

		return query ; 
	}

	/**
	 * Writes the same fields as the pooled overload, but into the queryImpl the caller supplies,
	 * without touching any pool.
	 */
	protected QugoQuery fillQueryImpl(String[] projection, String selection,
			String[] selectionArgs, Uri uri, String sortOrder, QugoQueryImpl queryImpl) {

		queryImpl.setProjection(projection);
		queryImpl.setSelection(selection);
		queryImpl.setSelectionArgs(selectionArgs);
		queryImpl.setUri(uri);
		queryImpl.setSortOrder(sortOrder);

		return queryImpl ; 
	}

	protected QugoQuery fillUpdateImpl(ContentValues values, Uri uri) {

		QugoQueryImpl updateQuery = getImpl(UPDATE);
		updateQuery.setContentValues(values);
		updateQuery.setUri(uri);

		return updateQuery ;
	}

	/**
	 * Adds a selection and its args to the steps of the two-argument overload.
	 */
	protected QugoQuery fillUpdateImpl(ContentValues values, Uri uri, String selection, String[] selectionArgs) {

		QugoQueryImpl updateQuery = getImpl(UPDATE);
		updateQuery.setContentValues(values);
		updateQuery.setUri(uri);
		updateQuery.setSelectionArgs(selectionArgs);
		updateQuery.setSelection(selection);

		return updateQuery ;
	}

	protected QugoQuery getUpdateQuery(QugoDAO data) throws QugoDbException {

		QugoQuery query = null ; 

		query =  getUpdateQuery(data,null) ; 

		return query ; 
	}

	protected QugoQuery getUpdateQuery(QugoDAO data, QUGO_UPDATE_TYPES updateType) throws QugoDbException {

		return getUpdateQuery(data, updateType,null);
	}

	/**
	 * A null updateType writes every column through setQueryAllContentValues; otherwise the
	 * subclass writes only the columns for that update type.
	 */
	protected ContentValues getUpdateQueryContentValues(QugoDAO dao, QUGO_UPDATE_TYPES updateType) {

		ContentValues values = new ContentValues();

		if(updateType == null) {
			this.setQueryAllContentValues(dao, values);
		} else {
			setUpdateQueryContentValuesBasedOnUpdateType(dao, values, updateType);
		}

		return values ;
	}

	/**
	 * Applies the values built from the first DAO to every row matched by the inline IN list over
	 * all the DAOs. No selection args are passed, since the values sit in the SQL text. The list
	 * must not be empty, because element 0 is read.
	 */
	protected QugoQuery getUpdateQuery(List<QugoDAO> data, QUGO_UPDATE_TYPES updateType,QUGO_QUERY_TYPES queryType) {

		QugoQuery query  = null ; 

		ContentValues values = getUpdateQueryContentValues(data.get(0), updateType);
		String finalQuery = getQueryString(queryType, data);
		query = fillUpdateImpl(values,getURI(data.get(0), null, false, updateType, UPDATE_TYPE_QUERY), finalQuery, null);

		return query;
	}

	/**
	 * Matches rows by placeholders, with queryValues passed as the args in the same order; e.g.
	 * two values and no column give "_id in ( ?,?)" with two args. The URI is chosen with
	 * BULK_UPDATE_TYPE_QUERY, which equals BULK_INSERT (8).
	 */
	protected QugoQuery getMultipleUpdateQuery(QugoDAO data, QUGO_UPDATE_TYPES updateType,
			QUGO_QUERY_TYPES queryType, String[] queryValues) {

		QugoQuery query = null  ;

		ContentValues values = getUpdateQueryContentValues(data, updateType);
		String finalQuery = getQueryString(queryType, queryValues);
		query = fillUpdateImpl(values,getURI(data, queryType, false, updateType, BULK_UPDATE_TYPE_QUERY), finalQuery, queryValues);

		return query ;
	}

	/**
	 * Builds the values first and the selection second; setQueryParameter can throw after the
	 * values exist but before any pooled object is taken.
	 */
	protected QugoQuery getUpdateQuery(QugoDAO data, QUGO_UPDATE_TYPES updateType, QUGO_QUERY_TYPES selectionColumn)
	throws QugoDbException {
		ContentValues values = getUpdateQueryContentValues(data, updateType);

		QugoQuery query = getUpdateQueryBasedOnSelectionType(values, data, selectionColumn, updateType);

		return query;
	}

	/**
	 * selectionArray is a one-slot out parameter: setQueryParameter writes the selection text into
	 * slot 0 and returns the args.
	 */
	protected QugoQuery getUpdateQueryBasedOnSelectionType(ContentValues values, QugoDAO data, 
			QUGO_QUERY_TYPES selectionColumn, QUGO_UPDATE_TYPES updateType)
	throws QugoDbException {

		String selection = null ; 
		QugoQuery query = null ; 

		String selectionArray[] = new String[1];
		String selectionArgs[] = this.setQueryParameter(data, selectionColumn, selectionArray);
		selection = selectionArray[0] ;

		query = fillUpdateImpl(values, getURI(data, selectionColumn, false, updateType, UPDATE_TYPE_QUERY), selection, selectionArgs);

		return query ; 
	}

	protected QugoQuery getDeleteQuery(QugoDAO data, QUGO_QUERY_TYPES selectionColumn) throws QugoDbException {

		QugoQuery query = null ; 

		String selection = null ; 
		/*
		 * If selection column is set, then use the value to query. 
		 * Use data to add the selection args.
		 */
		String selectionDb[] = new String[1];

		String selectionArgs[] = setQueryParameter(data, selectionColumn, selectionDb);
		selection = selectionDb[0];

		// The URI is chosen with DELETE_TYPE_QUERY and the same selection column, so a subclass
		// can route column-based deletes to a different URI.
		query = fillDeleteImpl(selection, selectionArgs, getURI(data, selectionColumn, false, null, DELETE_TYPE_QUERY));

		return query;
	}


	protected QugoQuery getDeleteQuery(List<QugoDAO> datas) {

		return getDeleteQuery(datas, null);
	}

	/**
	 * Same inline IN list as getQueryString(QUGO_QUERY_TYPES, List), built into a delete with no
	 * args; getURI receives a null column here even when selectionColumn is set.
	 */
	protected QugoQuery getDeleteQuery(List<QugoDAO> datas, QUGO_QUERY_TYPES selectionColumn) {

		QugoQuery bulkQuery = null ;

		int daoSize = datas.size() ; 
		StringBuffer sb = new StringBuffer();  
		if(selectionColumn == null) { 
			sb.append("_id in ( ");
		} else {
			sb.append(this.getColumnnName(selectionColumn) + " in ( ");
		}

		for(int i = 0 ; i < daoSize; i++) {

			QugoDAO dao = datas.get(i);

			if(selectionColumn == null) { 
				sb.append("" + dao.get_id());
			} else {
				// quotes inside the value are doubled so the SQL literal stays intact
				sb.append("'" + String.valueOf(this.getColumnnValue(selectionColumn, dao)).replace("'", "''") + "'");
			}

			if(i != (daoSize - 1)) {
				sb.append(" , ");
			}
		}
		sb.append(" ) ");

		bulkQuery = fillDeleteImpl(sb.toString(), null,getURI(datas.get(0), null, false,null , BULK_DELETE_TYPE_QUERY));

		return bulkQuery;
	}


	/**
	 * Same inline IN list as the two-argument form, plus a two-slot args array, and here the
	 * selection column does reach getURI. For ids 4 and 9 and exclusion "u1", the selection is
	 * "_id in ( 4 , 9 ) " and the args are {"9", "u1"}.
	 */
	protected QugoQuery getDeleteQuery(List<QugoDAO> datas, QUGO_QUERY_TYPES selectionColumn, String userIdTobeExcluded) {

		QugoQuery bulkQuery = null ;

		int daoSize = datas.size() ;
		StringBuffer sb = new StringBuffer();  
		// Slot 0 holds the value of the last entry only, and slot 1 holds userIdTobeExcluded. Both are passed
		// as args even though the IN list itself is built without placeholders.
		String[] selectionArgs = new String[2] ; 
		if(selectionColumn == null) { 
			sb.append("_id in ( ");
		} else {
			sb.append(this.getColumnnName(selectionColumn) + " in ( ");
		}

		for(int i = 0 ; i < daoSize; i++) {

			QugoDAO dao = datas.get(i);

			if(selectionColumn == null) { 
				sb.append("" + dao.get_id());
			} else {
				// quotes inside the value are doubled so the SQL literal stays intact
				sb.append("'" + String.valueOf(this.getColumnnValue(selectionColumn, dao)).replace("'", "''") + "'");
			}

			if(i != (daoSize - 1)) {
				sb.append(" , ");
			}

			// the value of the last entry becomes the first selection argument
			if(i == (daoSize -1 )) {

				if(selectionColumn == null) { 
					selectionArgs[0] = ""+dao.get_id();
				} else {
					selectionArgs[0] = this.getColumnnValue(selectionColumn, dao);
				}
			}

		}
		sb.append(" ) ");
		// userIdTobeExcluded may be null, which leaves a null entry in the args array.
		selectionArgs[1] = userIdTobeExcluded ; 

		bulkQuery = fillDeleteImpl(sb.toString(), selectionArgs,getURI(datas.get(0), selectionColumn, false, null, BULK_DELETE_TYPE_QUERY));

		return bulkQuery;
	}

	/**
	 * Single-row query keyed by _id, so the DAO needs a positive id.
	 */
	protected QugoQuery getQueryQuery(QugoDAO data) throws QugoDbException {
		return getQueryQuery(data, null) ;
	}

	/**
	 * The selection comes from setQueryParameter, and the projection and sort order come from the
	 * subclass. The selection column is stored on the query object so that startQuery and
	 * startQuerySync can pick the matching getDao overload when the cursor comes back.
	 */
	protected QugoQuery getQueryQuery(QugoDAO data, QUGO_QUERY_TYPES selectionColumn) throws QugoDbException {

		QugoQuery query = null ;

		String selection = null ; 
		/*
		 * If selectionColumn is set, then use the value to query. 
		 * Use data to add the selectionArgs.
		 */
		if(DEBUG_ON) {
			Log.v(TAG, " getQueryQuery dao = "+data);
		}
		String selectionDb[] = new String[1];
		String selectionArgs[] = setQueryParameter(data, selectionColumn, selectionDb);
		selection = selectionDb[0];

		if(DEBUG_ON) {
			if(selectionArgs != null) {
				Log.d(TAG, "getQueryQuery selectionARgs = "+ selectionArgs[0]);
			}

			Log.d(TAG, "getQueryQuery uri  = "+getURI(data, selectionColumn, false, null, QUERY_TYPE_QUERY));
		}

		// The cast below holds because the QUERY pool's factory creates QugoQueryQueryImpl.
		query = fillQueryImpl(getProjection(selectionColumn), selection, selectionArgs,
				getURI(data, selectionColumn, false, null, QUERY_TYPE_QUERY), getSortOrder(data, selectionColumn));
		((QugoQueryQueryImpl)query).setQueryType(selectionColumn);

		return query;
	}

	protected Uri createUri(String uri){
		return Uri.parse(uri);
	}

	/**
	 * The join-type defaults return null until a subclass overrides them.
	 */
	protected String getColumnnValue(QUGO_JOIN_TYPES selectionColumn, QugoDAO data) { return null ; }

	protected abstract String getColumnnValue(QUGO_QUERY_TYPES selectionColumn, QugoDAO data);

	protected String getColumnnName(QUGO_JOIN_TYPES selectionColumn) { return null ; }

	protected abstract String getColumnnName(QUGO_QUERY_TYPES selectionColumn);

	protected abstract void setQueryAllContentValues(QugoDAO data, ContentValues values);

	/**
	 * Receives the selection column, a bulk flag that is false at every call in this class, the
	 * update type, and one of the *_TYPE_QUERY codes.
	 */
	protected abstract Uri getURI(QugoDAO data, QUGO_QUERY_TYPES selectionColumn, boolean bulk,QUGO_UPDATE_TYPES updateType, int operation);

	protected abstract String[] getProjection(QugoQueryTypes selectionColumn);

	protected abstract String getSortOrder(QugoDAO dao, QUGO_QUERY_TYPES selectionColumn);

	protected abstract void setUpdateQueryContentValuesBasedOnUpdateType(QugoDAO data, ContentValues values, QUGO_UPDATE_TYPES updateType);

	protected abstract String[] setQuerySelectionParams(QugoDAO data, String[] selection,QUGO_QUERY_TYPES selectionColumn);

	/**
	 * Cursor decoders: onQueryComplete and startQuerySync call them only when the cursor has rows,
	 * while startJoinQuerySync calls the join overload for any non-null cursor.
	 */
	protected abstract List<QugoDAO> getDao(Cursor cursor, QUGO_QUERY_TYPES profileQueryTypes);

	protected abstract List<QugoDAO> getDao(Cursor cursor, QUGO_JOIN_TYPES joinTypes);

	protected abstract List<QugoDAO>  getDao(Cursor cursor);  

	protected QugoDAO getDaoFromCursor(Cursor cursor, QUGO_QUERY_TYPES profileQueryTypes) { return null ; }

	protected QugoDAO getDaoFromCursor(Cursor cursor, QUGO_JOIN_TYPES profileQueryTypes) { return null ; }

	/**
	 * An insert writes every column of the DAO; no id check is made here.
	 */
	protected QugoQuery getInsertQuery(QugoDAO data) {
		QugoQuery query = null; 

		ContentValues values = new ContentValues();

		setQueryAllContentValues(data, values);

		query = fillInsertImpl(values, getURI(data, null, false, null, INSERT_TYPE_QUERY));

		return query ; 
	}

	/**
	 * Builds one ContentValues per DAO in list order, sent as one bulk insert whose URI comes from
	 * the first DAO with BULK_INSERT_TYPE_QUERY. An empty list fails at data.get(0).
	 */
	protected QugoQuery getInsertQuery(List<QugoDAO> data) {

		QugoQuery query = null ;
		ContentValues values[] = new ContentValues[data.size()];
		int i = 0;
		for(QugoDAO dao : data) {
			ContentValues value = new ContentValues();
			setQueryAllContentValues(dao, value);	
			values[i] = value ;
			i++;
		}

		// The cast holds because the BULK_INSERT factory builds QugoBulkInsertQueryImpl.
		QugoBulkInsertQueryImpl insertQueryBulk = (QugoBulkInsertQueryImpl) getImpl(BULK_INSERT);
		insertQueryBulk.setAllContentValues(values);
		insertQueryBulk.setUri(getURI(data.get(0), null, false, null, BULK_INSERT_TYPE_QUERY));

		query = insertQueryBulk ; 

		return query ;
	}

	/**
	 * Same as the bulk getInsertQuery except that profileQUery reaches getURI, so a subclass can
	 * send the rows to a different URI under the same BULK_INSERT operation.
	 */
	protected QugoQuery getInsertUpdateQuery(List<QugoDAO> data, QUGO_QUERY_TYPES profileQUery) {

		QugoQuery query = null ;

		ContentValues values[] = new ContentValues[data.size()];
		int i = 0;
		for(QugoDAO dao : data) {

			ContentValues value = new ContentValues();
			setQueryAllContentValues(dao, value);
			values[i] = value ;
			i++;
		}

		QugoBulkInsertQueryImpl insertQueryBulk = (QugoBulkInsertQueryImpl) getImpl(BULK_INSERT);
		insertQueryBulk.setAllContentValues(values);
		insertQueryBulk.setUri(getURI(data.get(0), profileQUery, false, null, BULK_INSERT_TYPE_QUERY));

		query = insertQueryBulk ; 

		return query ;
	}

	/**
	 * Only builds the query; running it is up to the caller. querParams fill the placeholders in
	 * order, e.g. {"a","b"} gives "_id in ( ?,?)" with those two args, and an empty array gives
	 * "_id in ( )".
	 */
	protected QugoQueryImpl getMultipleQuerySync(QugoDAO data, QUGO_QUERY_TYPES selectionColumn, String[] querParams) {

		QugoQueryImpl bulkQuery = null ;

		StringBuilder sb = new StringBuilder();  

		if(selectionColumn == null) { 
			sb.append("_id in ( ");
		} else {
			sb.append(this.getColumnnName(selectionColumn) + " in ( ");
		}

		for(int i = 0 ; i < querParams.length; i++) {

			if (i != 0) {
				sb.append(',');
			}

			sb.append('?');
		}
		sb.append(')');

		if(DEBUG_ON) {
			Log.v(TAG, " getMultipleQuerySync query is = "+sb.toString());
		}

		bulkQuery = (QugoQueryImpl) fillQueryImpl(getProjection(selectionColumn), sb.toString() , querParams, getURI(data, null, false,null , BULK_QUERY_TYPE_QUERY), getSortOrder(data, selectionColumn));
		((QugoQueryQueryImpl)bulkQuery).setQueryType(selectionColumn);

		return bulkQuery;
	}


	/**
	 * Combines a NOT IN over querParams with the row's own selection. For params {"a","b"}, no
	 * column and id 5, the selection is "_id not in ( ?,?) AND _id = ?" and the args are
	 * {"a","b","5"}, in that order so the placeholders line up. With no column, an id below 1
	 * throws before any pooled object is taken.
	 */
	protected QugoQueryImpl getMultipleNOTINQuery(QugoDAO data, QUGO_QUERY_TYPES selectionColumn, String[] querParams) throws QugoDbException {

		QugoQueryImpl query = null  ;

		StringBuilder sb = new StringBuilder();  

		if(selectionColumn == null) { 
			sb.append("_id not in ( ");
		} else {
			sb.append(this.getColumnnName(selectionColumn) + " not in ( ");
		}

		for(int i = 0 ; i < querParams.length; i++) {

			if (i != 0) {
				sb.append(',');
			}

			sb.append('?');
		}
		sb.append(')');

		String selectionArray[] = new String[1];
		String selectionArgs[] = setQueryParameter(data, selectionColumn, selectionArray);

		// Skipped only when the subclass returns no args; then only the NOT IN clause is sent.
		if(selectionArgs != null && selectionArgs.length > 0) {
			sb.append(" ").append("AND").append(" ").append(selectionArray[0]);

			int aLen = querParams.length ;
			int bLen = selectionArgs.length;
			String[] c= new String[aLen+bLen];
			System.arraycopy(querParams, 0, c, 0, aLen);
			System.arraycopy(selectionArgs, 0, c, aLen, bLen);

			querParams = c ;
		}

		if(DEBUG_ON) {
			Log.v(TAG, " query is = "+sb.toString());
			for(String topic:querParams) {
				Log.v(TAG, " topic is = "+topic);     
			}

		}

		query = (QugoQueryImpl) fillQueryImpl(getProjection(selectionColumn), 
				sb.toString(), querParams, 
				getURI(data, null, false,null , BULK_QUERY_TYPE_QUERY), getSortOrder(data, selectionColumn));

		((QugoQueryQueryImpl)query).setQueryType(selectionColumn);


		return query ;
	}

	/**
	 * A pooled join query filled by the subclass's constructJoinQuery; the join type is stored so
	 * the cursor can later be decoded with the matching getDao.
	 */
	protected QugoQuery getJoinQuery(QugoDAO data, QUGO_JOIN_TYPES profileQueryTypes) {

		QugoQuery query = null ; 

		QugoJoinQueryImpl joinQuery = (QugoJoinQueryImpl)getImpl(JOIN_QUERY);

		constructJoinQuery(data, profileQueryTypes, joinQuery);
		joinQuery.setJoinType(profileQueryTypes);

		query =  joinQuery ;

		return query ; 
	}

	/**
	 * Same steps as getJoinQuery.
	 */
	protected QugoQuery getFileExecuteQuery(QugoDAO data, QUGO_JOIN_TYPES profileQueryTypes) {

		QugoQuery query = null ; 

		QugoJoinQueryImpl joinQuery = (QugoJoinQueryImpl)getImpl(JOIN_QUERY);

		constructJoinQuery(data, profileQueryTypes, joinQuery);
		joinQuery.setJoinType(profileQueryTypes);

		query =  joinQuery ;

		return query ; 
	}

	/**
	 * Uses the four-argument constructJoinQuery, whose default here does nothing; without an
	 * override, only setJoinType writes to the query.
	 */
	protected QugoQuery getJoinQueryMultiple(QugoDAO data, QUGO_JOIN_TYPES profileQueryTypes, String[] querParams) {

		QugoQuery query = null ; 

		QugoJoinQueryImpl joinQuery = (QugoJoinQueryImpl)getImpl(JOIN_QUERY);

		constructJoinQuery(data, profileQueryTypes, joinQuery, querParams);
		joinQuery.setJoinType(profileQueryTypes);

		query =  joinQuery ;

		return query ; 
	}

	protected abstract void constructJoinQuery(QugoDAO data, QUGO_JOIN_TYPES join_type, QugoJoinQueryImpl query);

	protected void constructJoinQuery(QugoDAO data, QUGO_JOIN_TYPES join_type, QugoJoinQueryImpl query, String[] selectionArgs) {
		// DO NOTHING . 
	}

	/**
	 * Hands the request to queryHandler and releases the query to the delete pool straight away;
	 * the row count arrives later in onDeleteComplete under the same token.
	 */
	protected int startDelete(QugoQuery query, final int operation, int cookie) throws QugoDbQueryUnsupportedOperationException{

		int cookieTok = cookie;

		queryHandler.startDelete(cookieTok, null,query.getUri(),query.getSelection() , query.getSelectionArgs());

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				deletePool.release((QugoQueryImpl)query);
			}
		}

		return cookieTok ; 
	} 

	/**
	 * Runs the delete on the calling thread and returns a pooled result with the row count; the
	 * query is released before the result is built.
	 */
	protected QugoQueryResult startDeleteSync(QugoQuery query, final int operation, int cookie) throws QugoDbQueryUnsupportedOperationException{

		QugoQueryResult result = null ;

		ContentResolver resolver = mResolver.get();

		int rowsDeleted = resolver.delete(query.getUri(),query.getSelection() , query.getSelectionArgs());

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				deletePool.release((QugoQueryImpl)query);
			}
		}

		QugoQueryResultImpl resultImpl = QugoDbContractImpl.getQueryResultImpl();
		resultImpl.setToken(cookie);
		resultImpl.setRowsAffected(rowsDeleted);

		result = resultImpl ;

		return result ; 
	} 

	/**
	 * The values array is passed to the handler before the query returns to the pool; the row
	 * count arrives in onBulkInsertComplete.
	 */
	protected int startBulkInsert(QugoQuery query, final int operation, int cookie) {

		int cookieTok = cookie;
		QugoBulkInsertQueryImpl qQueryImpl = (QugoBulkInsertQueryImpl)query ; 
		queryHandler.startBulkInsert(cookieTok, null, query.getUri(), qQueryImpl.getAllContentValues());

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				bulkInsertQueryPool.release((QugoQueryImpl)query);
			}
		}

		return cookieTok ; 
	}

	/**
	 * Blocking bulk insert; the result holds the token and the resolver's inserted-row count.
	 */
	protected QugoQueryResult startBulkInsertSync(QugoQuery query, final int operation, int cookie) {

		QugoQueryResult result = null ;

		QugoBulkInsertQueryImpl qQueryImpl = (QugoBulkInsertQueryImpl)query ; 
		ContentResolver resolver = mResolver.get();
		int rowsInserted = resolver.bulkInsert(query.getUri(), qQueryImpl.getAllContentValues());

		QugoQueryResultImpl resultImpl = QugoDbContractImpl.getQueryResultImpl();
		resultImpl.setToken(cookie);
		resultImpl.setRowsAffected(rowsInserted);
		result = resultImpl ; 

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				bulkInsertQueryPool.release((QugoQueryImpl)query);
			}
		}

		return result;
	}


	/**
	 * Completion arrives in onInsertComplete, which parses the new id from the URI and reports
	 * negative ids as errors.
	 */
	protected int startInsert(QugoQuery query, final int operation, int cookie)
	throws QugoDbQueryUnsupportedOperationException {

		int cookieTok = cookie;

		if(DEBUG_ON) {

			Log.d(TAG,"startInsert token = " + cookie + " uri = " + query.getUri()+
					" content values = " + query.getContentValues());
		}

		queryHandler.startInsert(cookieTok, null, query.getUri(), query.getContentValues());

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				insertPool.release((QugoQueryImpl)query);
			}
		}

		return cookieTok ; 
	}

	/**
	 * Unlike onInsertComplete, a negative parsed id is not turned into an error: the result
	 * carries whatever id and URI the resolver returned.
	 */
	protected QugoQueryResult startInsertSync(QugoQuery query, final int operation, int cookie) 
	throws QugoDbQueryUnsupportedOperationException{

		QugoQueryResult result = null ;

		ContentResolver resolver = mResolver.get();

		if(DEBUG_ON) {

			Log.d(TAG,"startInsertSync token = " + cookie + " uri = " + query.getUri()+
					" content values = " + query.getContentValues());
		}

		Uri uri = resolver.insert(query.getUri(), query.getContentValues());

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				insertPool.release((QugoQueryImpl)query);
			}
		}

		long id = ContentUris.parseId(uri);

		if(DEBUG_ON) {

			Log.v(TAG," insert Sync id = " + id);
		}

		QugoQueryResultImpl resultImpl = QugoDbContractImpl.getQueryResultImpl();
		resultImpl.setToken(cookie);
		resultImpl.setId(id);
		resultImpl.setUri(uri);

		if(DEBUG_ON) {

			Log.v(TAG," insert Sync result.getId = " + resultImpl.getId());
		}

		result = resultImpl ; 

		return result ; 
	} 

	/**
	 * The token is appended to the URI as its last path segment, e.g. token 42 adds "/42". When a
	 * sort order is set it is joined to the join text with "#", e.g. "name ASC" and "t1 LEFT OUTER
	 * JOIN t2" give "name ASC#t1 LEFT OUTER JOIN t2", and the combined text goes in the sortOrder
	 * slot of startQuery.
	 */
	protected int startJoinQuery(QugoQuery query, final int operation, int cookie) {

		int cookieTok = cookie;

		QugoJoinQueryImpl qQueryImpl = (QugoJoinQueryImpl)query ;  

		Uri uri = ContentUris.withAppendedId(query.getUri(), cookie);

		if(DEBUG_ON) {
			Log.d(TAG,"startJoinQuery uri = "+uri);
			Log.d(TAG,"raw query string = "+ qQueryImpl.getJoinQuery());
		}

		String joinString = null ;
		joinString = qQueryImpl.getJoinQuery();
		String sortOrder = qQueryImpl.getSortOrder();

		String finalString ;
		if(sortOrder == null) {
			finalString = qQueryImpl.getJoinQuery();
		} else {
			finalString = TextUtils.join("#", new String[] { sortOrder, joinString });
		}

		if(DEBUG_ON) {
			Log.d(TAG,"join query string = "+ finalString);
			Log.d(TAG,"join query selection  = "+qQueryImpl.getSelection());
			if(qQueryImpl.getSelectionArgs() != null && qQueryImpl.getSelectionArgs().length > 0) {
				Log.d(TAG,"join query selection args = "+ qQueryImpl.getSelectionArgs()[0]);
			}

		}

		// Uri uri, String[] projection, String selection,
		// String[] selectionArgs, String sortOrder
		queryHandler.startQuery(cookieTok, null, uri, qQueryImpl.getProjection(), qQueryImpl.getSelection(), qQueryImpl.getSelectionArgs() , finalString);
		// Recorded so that onQueryComplete decodes the cursor with the join overload of getDao and
		// not by projection type.
		joinQueryTokenSparseArray.put(cookieTok, qQueryImpl.getJoinType());

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				joinQueryPool.release((QugoQueryImpl)query);
			}
		}

		return cookieTok ; 
	}

	/**
	 * Returns the raw cursor in place of a result, and the caller closes it. The URI gets a fixed
	 * id of 1 in place of a token, and any exception from the query or getCount yields null.
	 */
	protected Cursor startJoinQueryCursorSync(QugoQuery query) {

		QugoJoinQueryImpl qQueryImpl = (QugoJoinQueryImpl)query ;  

		Uri uri = ContentUris.withAppendedId(query.getUri(), 1);

		if(DEBUG_ON) {
			Log.d(TAG,"startJoinQuerySync uri = "+uri);
		}

		if(DEBUG_ON) {
			Log.d(TAG,"startJoinQuerySync = "+ qQueryImpl.getJoinQuery());
		}

		String joinString = null ;
		joinString = qQueryImpl.getJoinQuery();
		String sortOrder = qQueryImpl.getSortOrder();

		String finalString ;
		if(sortOrder == null) {
			finalString = qQueryImpl.getJoinQuery();
		} else {
			finalString = TextUtils.join("#", new String[] { sortOrder, joinString });
		}

		if(DEBUG_ON) {
			Log.d(TAG,"startJoinQuerySync string = "+ finalString);
			Log.d(TAG,"startJoinQuerySync selection  = "+qQueryImpl.getSelection());
			if(qQueryImpl.getSelectionArgs() != null && qQueryImpl.getSelectionArgs().length > 0) {
				Log.d(TAG,"startJoinQuerySync selection args = "+ qQueryImpl.getSelectionArgs()[0]);
			}
		}

		ContentResolver resolver = mResolver.get();
		Cursor cursor = null ; 
		try {
			cursor = resolver.query(uri,
					query.getProjection(),
					query.getSelection(),
					query.getSelectionArgs(),
					finalString);

			if(cursor!= null) { 
				// getCount is called inside the try so that an exception it throws is caught below
				// and turns into a null cursor.
				cursor.getCount();
			}

		}catch(Exception e){

			if(DEBUG_ON) {
				Log.w(TAG, "Exception thrown during handling startJoinQuerySync ",e);
			}
			cursor = null ;
		}

		return cursor ; 
	}


	/**
	 * Same URI and sort-order packing as startJoinQuery, but blocking: a null cursor or an
	 * exception from the query leaves the result null, and the query is then released to the join
	 * pool.
	 */
	protected QugoQueryResult startJoinQuerySync(QugoQuery query, final int operation, int cookie) {

		QugoQueryResult result = null ;

		QugoJoinQueryImpl qQueryImpl = (QugoJoinQueryImpl)query ;  

		Uri uri = ContentUris.withAppendedId(query.getUri(), cookie);

		if(DEBUG_ON) {
			Log.d(TAG,"startJoinQuerySync uri = "+uri);
		}

		if(DEBUG_ON) {
			Log.d(TAG,"startJoinQuerySync = "+ qQueryImpl.getJoinQuery());
		}

		String joinString = null ;
		joinString = qQueryImpl.getJoinQuery();
		String sortOrder = qQueryImpl.getSortOrder();

		String finalString ;
		if(sortOrder == null) {
			finalString = qQueryImpl.getJoinQuery();
		} else {
			finalString = TextUtils.join("#", new String[] { sortOrder, joinString });
		}

		if(DEBUG_ON) {
			Log.d(TAG,"startJoinQuerySync string = "+ finalString);
			Log.d(TAG,"startJoinQuerySync selection  = "+qQueryImpl.getSelection());
			if(qQueryImpl.getSelectionArgs() != null && qQueryImpl.getSelectionArgs().length > 0) {
				Log.d(TAG,"startJoinQuerySync selection args = "+ qQueryImpl.getSelectionArgs()[0]);
			}
		}

		ContentResolver resolver = mResolver.get();
		Cursor cursor = null ; 
		try {
			cursor = resolver.query(uri,
					query.getProjection(),
					query.getSelection(),
					query.getSelectionArgs(),
					finalString);

			if(cursor!= null) { 
				cursor.getCount();
			}

		}catch(Exception e){

			if(DEBUG_ON) {
				Log.e(TAG, "Exception thrown during handling startJoinQuerySync ",e);
			}
			cursor = null ;
		}

		QugoQueryResultImpl resultImpl = null ;
		if(cursor != null) { 

			resultImpl = QugoDbContractImpl.getQueryResultImpl();
			resultImpl.setToken(cookie);
			// The cursor is closed once getDao has read it.
			List<QugoDAO> list = getDao(cursor, qQueryImpl.getJoinType());
			cursor.close();

			if(DEBUG_ON) {
				Log.d(TAG,"startJoinQuerySync ... list size = " + list.size());
			}

			resultImpl.setList(list);
		}

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				joinQueryPool.release((QugoQueryImpl)query);
			}
		}

		result = resultImpl ; 

		return result ;
	}

	protected int startQuery(QugoQuery query, final int operation, int cookie) throws QugoDbQueryUnsupportedOperationException {

		int cookieTok = cookie;

		// The projection type is recorded under the token before the async query starts, so
		// onQueryComplete can choose the getDao overload. onQueryComplete removes the entry when
		// the query returns a cursor.
		queryProjectionTokenSparseArray.put(cookieTok, ((QugoQueryQueryImpl)query).getQueryType());
		if(DEBUG_ON) {
			Log.d(TAG,"startQuery token = " + cookie 
					+ " selection = " + query.getSelection()
					+ " selectionArgs = " + query.getSelectionArgs());

		}

		// Uri uri, String[] projection, String selection,
		//String[] selectionArgs, String sortOrder
		queryHandler.startQuery(cookieTok,null, query.getUri(), query.getProjection(), query.getSelection(), query.getSelectionArgs() , query.getSortOrder());

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				queryPool.release((QugoQueryImpl)query);
			}
		}

		return cookieTok ;
	}

	/**
	 * Blocking query that hands the open cursor to the caller, who closes it; any exception gives
	 * null, as in startJoinQueryCursorSync.
	 */
	protected Cursor startQueryCursorSync(QugoQuery query) {
		Cursor cursor = null ;

		ContentResolver resolver = mResolver.get();
		try {
			cursor =resolver.query(query.getUri(),
					query.getProjection(),
					query.getSelection(),
					query.getSelectionArgs(),
					query.getSortOrder());
			if(cursor != null) {
				cursor.getCount();
			}
		} catch(Exception e) {
			if(DEBUG_ON) {
				Log.w(TAG,"Exception thrown during handling startQueryCursorSync ",e);
			}
			cursor = null ;
		}

		return cursor ;
	}


	/**
	 * An empty cursor yields an empty list without calling getDao. Otherwise the query type stored
	 * by getQueryQuery picks the overload, and getDao(cursor) is used when none was stored. A null
	 * cursor returns null, and an exception leaves the result as it was at that point.
	 */
	protected QugoQueryResult startQuerySync(QugoQuery query, final int operation, int cookie) {
		QugoQueryResult result = null ;

		if(DEBUG_ON) {
			Log.v(TAG,"startQuerySync called "+" token = "+cookie);
		}

		ContentResolver resolver = mResolver.get();

		Cursor cursor = null ;
		QugoQueryResultImpl resultImpl = null ;
		try {
			cursor = resolver.query(query.getUri(),
					query.getProjection(),
					query.getSelection(),
					query.getSelectionArgs(),
					query.getSortOrder());

			if(cursor!= null) { 
				cursor.getCount();
			}

			if(cursor != null) {

				resultImpl = QugoDbContractImpl.getQueryResultImpl();

				if(DEBUG_ON) {
					Log.d(TAG,"startQuerySync got  result = "+resultImpl);
				}

				resultImpl.setToken(cookie);
				List<QugoDAO>  daos = null ; 
				if(cursor.getCount() > 0) {

					QUGO_QUERY_TYPES qType = ((QugoQueryQueryImpl)query).getQueryType();

					if(qType != null) {

						daos = getDao(cursor, qType);

					} else {
						daos = getDao(cursor);
					}
				} else {
					daos = new ArrayList<QugoDAO>();
				}

				if(DEBUG_ON) {
					Log.d(TAG,"onQueryComplete synchronous token = "+cookie+" list size = "+daos.size());
				}

				resultImpl.setList(daos);
			}
		}catch(Exception e){

			if(DEBUG_ON) {
				Log.e(TAG, "Exception thrown during handling startQuerySync ",e);
			}
			cursor = null ;
		}
		finally {
			// The cursor is closed on every path.
			if (cursor!=null) {
				cursor.close();
			}
		}

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				queryPool.release((QugoQueryImpl)query);
			}
		}

		result = resultImpl ; 

		return result ; 
	}

	/**
	 * initializeQueryHandler has to have run before this call; the check here only logs.
	 */
	protected int startUpdate(QugoQuery query, final int operation, int cookie) throws QugoDbQueryUnsupportedOperationException {

		int cookieTok = cookie;

		if(queryHandler == null) {
			if(DEBUG_ON) {
				Log.v(TAG," startUpdate queryHandler == null ");
			}
		}

		queryHandler.startUpdate(cookieTok, null, 
				query.getUri(), query.getContentValues(),
				query.getSelection() , query.getSelectionArgs());

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				updatePool.release((QugoQueryImpl)query);
			}
		}

		return cookieTok ; 
	}

	/**
	 * Blocking update that returns the resolver's row count as rows affected.
	 */
	protected QugoQueryResult startUpdateSync(QugoQuery query, final int operation, int cookie) throws QugoDbQueryUnsupportedOperationException {

		QugoQueryResult result = null ;

		if(DEBUG_ON) {
			Log.v(TAG,"startUpdateSync called "+" token = "+cookie);
		}

		ContentResolver resolver = mResolver.get();

		int res = resolver.update(query.getUri(),
				query.getContentValues(),
				query.getSelection(),
				query.getSelectionArgs());

		if(DEBUG_ON) {
			Log.v(TAG,"startUpdateSync res = "+res);
		}

		if(USE_POOL_FOR_QUERY_IMPL) {

			synchronized(staticLock) {

				updatePool.release((QugoQueryImpl)query);
			}
		}

		QugoQueryResultImpl resultImpl = QugoDbContractImpl.getQueryResultImpl();
		resultImpl.setToken(cookie);
		resultImpl.setRowsAffected(res);
		result = resultImpl ; 

		return result ;
	}

	/**
	 * Pool factory for one operation code: INSERT, UPDATE, DELETE, QUERY, JOIN_QUERY and
	 * BULK_INSERT each build their own QugoQueryImpl subclass, and the casts elsewhere in this
	 * class rely on that pairing. Any other code makes create return null.
	 */
	static class CrudRecycleableFactory implements PoolableFactory<QugoQueryImpl>{

		int type ;
		CrudRecycleableFactory(int tp) {

			type =tp ;
		}

		@Override
		public Poolable create() {

			QugoQueryImpl impl = null ;
			switch(type) {

			case INSERT: {
				impl = new QugoInsertQueryImpl();
				break ; 
			}
			case UPDATE: {
				impl = new QugoUpdateQueryImpl();
				break ; 
			}

			case DELETE: {
				impl = new QugoDeleteQueryImpl();
				break ; 
			}

			case QUERY: {
				impl = new QugoQueryQueryImpl();
				break ; 
			}

			case JOIN_QUERY: {
				impl = new QugoJoinQueryImpl();
				break ; 
			}

			case BULK_INSERT: {
				impl = new QugoBulkInsertQueryImpl(); 
				break ; 
			}
			}

			return impl ;
		}

	}

}
