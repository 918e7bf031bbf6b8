/*
 * Base class for helpers that start database operations on a QugoDbManager and turn their results
 * into typed callbacks. Each start method calls the manager, stores the returned int in startToken
 * and registers this executor in dbhelper.sparseArray under it. Single-DAO inserts and deletes,
 * and status queries, also store a DAO copy in sparseDAOArray, and joins add the token to
 * joinList. The execute methods, given a finished QugoQueryResult, read what they need, recycle
 * the result and call the subclass's abstract trigger hook, but only when appListener is set.
 * startAsynExecution instead runs performMultipleDbOperations on a separate thread.
 */
package com.welvatix.db.helper;

import android.util.Log;

import com.welvatix.db.QUGO_JOIN_TYPES;
import com.welvatix.db.QUGO_QUERY_TYPES;
import com.welvatix.db.QUGO_UPDATE_TYPES;
import com.welvatix.db.QugoDbErrorCode;
import com.welvatix.db.QugoDbManager;
import com.welvatix.db.QugoQueryResult;
import com.welvatix.db.dao.QugoDAO;
import com.welvatix.db.exception.QugoDbException;

import java.util.List;

import unnamed.AssetDebug;
import unnamed.SeparateThreadTask;

public abstract class DaoCallBackExecutor implements QugoDbQueryHelper.CallBackExecutor {
	private final static boolean DEBUG_ON =  AssetDebug.isDebug();
	/**
	 * When this is null, each execute method still recycles its result but calls no trigger hook
	 * or error callback.
	 */
	QugoDbQueryHelperListener appListener = null;
	protected QugoDbQueryHelper dbhelper;
	protected boolean isQueryAllVisible=false;

	private static final String TAG = "DaoCallBackExecutor";
    /**
     * Token of the most recent start call, or -1 before any call. Each start overwrites it, and
     * QugoQueryHandler compares against it to tell a current background result from an older one.
     */
    protected int startToken = -1;

	/**
	 * Wraps the argument in single quotes as given, e.g. abc becomes 'abc'.
	 */
	protected String appendQutoes(String arg0){
		return "'"+arg0+"'";
	}
	/**
	 * Runs performMultipleDbOperations with the manager from dbhelper away from the calling
	 * thread, then reports the outcome in onExecutionComplete.
	 */
	class QugoQueryHandler extends SeparateThreadTask {

		public QugoQueryHandler() {
		}

		@Override
		protected Object performOnSeperateThread(int token) {
			return performMultipleDbOperations(token,getDbManager());
		}

		@Override
		protected void onExecutionComplete(int token, Object data, Object result) {
			// Results for a stale token are recycled and reported as an error.

			if (DEBUG_ON)
				Log.v(TAG, " onExecutionComplete token =  " + token
						+ " startToken = " + startToken + " result = " + result);
			// Success needs a non-null result and an unchanged startToken. If startAsynExecution
			// or any start method ran in between, startToken has moved on and this branch is
			// skipped.
			if (result != null && token == startToken) {
				if (appListener != null) triggerMultipleCallBack(token, data, (QugoQueryResult) result);
				getDbManager().recycle((QugoQueryResult) result);
				return;
			}
			if (result != null)
				getDbManager().recycle((QugoQueryResult) result);
			// A null result, which the default performMultipleDbOperations returns, also ends here
			// as ERROR_CODE_DB_ERROR.
			if (getAppListener() != null)
				getAppListener().onError(QugoDbErrorCode.ERROR_CODE_DB_ERROR, token);
			
		}

	}
	public int startAsynExecution() {
		if (DEBUG_ON)
			Log.v(TAG, " startAsynExecution called ....");
		QugoQueryHandler handler = new QugoQueryHandler();
		
		// The token is taken before the task starts, so startToken already holds it when
		// onExecutionComplete makes its comparison.
		startToken = getDbManager().getNextToken();
		if(DEBUG_ON)Log.v(TAG, " startAsynExecution called ....startToken = "+startToken);
		
		handler.executeOnSeperateThread(startToken, null);
		
		return startToken;
	}
	
	/**
	 * Subclasses override this to do their work on the background thread. A returned
	 * QugoQueryResult leads to triggerMultipleCallBack, while this default null is reported as an
	 * error.
	 */
	protected Object performMultipleDbOperations(int token,QugoDbManager dbManager){
		return null;
	}
	/**
	 * The constructor is package-private, so subclasses must live in this package. The helper
	 * supplies both the manager and the token maps.
	 */
	DaoCallBackExecutor(QugoDbQueryHelper queryHelper, QugoDbQueryHelperListener listener){
		dbhelper=queryHelper;
		appListener = listener;
	}
    protected QugoDbQueryHelperListener getAppListener() {
        return appListener;
    }

	@Override
	public void executeDelete(QugoQueryResult result) {
		final int token = result.getToken();
		if (DEBUG_ON)
			Log.d(TAG, "executeDelete token = " + token);
		// The count is read before recycle, because the result is not used after it is handed
		// back.
		int rowsAffected = result.getRowsAffected();
		getDbManager().recycle(result);
		Object obj = dbhelper.sparseDAOArray.get(token);
		if (DEBUG_ON)
			Log.d(TAG, "executeDelete dao = " + obj);
		// A stored DAO, put there by a single-DAO startDelete, takes this path: the entry is
		// removed and the copy passed on. List deletes store none, so they report only the row
		// count.
		if (obj != null) {
			dbhelper.sparseDAOArray.remove(token);
			if (appListener != null) triggerDeleteCallBack(token, (QugoDAO) obj);
			return;
		} else {
			if (appListener != null) triggerDeletesCallBack(token, rowsAffected);
			return;
		}
	}

	@Override
	public void executeInsert(QugoQueryResult result) {
		int token = result.getToken();
		if (DEBUG_ON)
			Log.d(TAG, "executeInsert token = " + token);
		// getId is a long narrowed to int here, so the hook receives only its low 32 bits.
		int id = (int) result.getId();
		getDbManager().recycle(result);
		// The copy stored by startInsert(QugoDAO) is passed on and stays in sparseDAOArray; list
		// inserts stored nothing under the token.
		if (appListener != null) triggerInsertCallBack(token, id, dbhelper.sparseDAOArray.get(token));
	}

	@Override
	public void executeUpdate(QugoQueryResult result) {
		int token = result.getToken();

		int rowsAffected = result.getRowsAffected();
		getDbManager().recycle(result);

		if (appListener != null) triggerUpdateCallBack(token, rowsAffected);

	}

	@Override
	public void executeError(int error, int token) {
		if (appListener != null) appListener.onError(error, token);
	}

	public abstract void triggerDeleteCallBack(int token, QugoDAO dao);

	/**
	 * Called for a finished delete that has no single DAO stored for its token,
	 * with the number of rows removed.
	 * 
	 * @param token
	 * @param rowsAffected
	 */
	public abstract void triggerDeletesCallBack(int token, int rowsAffected);

	public abstract void triggerInsertCallBack(int token, int id,QugoDAO dao);

	public abstract void triggerUpdateCallBack(int token, int rowsAffected);

	public abstract void triggerBulkInsertCallBack(int token,
			int rowsAffected);
	protected void triggerMultipleCallBack(int token, Object result,
			QugoQueryResult queryResult) {

	}
	@Override
	public void executeQuery(QugoQueryResult result) {
		int token = result.getToken();

		List<QugoDAO> results = result.getDaoList();
		// Only tokens from startJoin are in joinList, so this flags the rows as join results.
		boolean isJoin = dbhelper.joinList.contains(token);
		if (DEBUG_ON)
			Log.d(TAG, " executeQuery isJoin = " + isJoin);
		// The hook runs before recycle because the list it receives comes from the result.
		if (appListener != null) triggerQueryCallBack(token, results, isJoin);
		getDbManager().recycle(result);

		// The loop finds the position of the first entry equal to token and removes it there, so a
		// join token is dropped once its result has been delivered.
		if (isJoin) {
			int size = dbhelper.joinList.size();
			if (size > 0) {
				int i;
				for (int j = 0; j < size; j++) {
					i = dbhelper.joinList.get(j);
					if (i == token) {
						dbhelper.joinList.remove(j);
						break;
					}
				}
			}

		}

	}

	public void executeBulkInsert(QugoQueryResult result) {
		final int token = result.getToken();
		int rowsAffected = result.getRowsAffected();
		if (DEBUG_ON)
			Log.d(TAG, " executeBulkInsert rowAffected = " + rowsAffected+ " tokenRecieved = " + token);

		getDbManager().recycle(result);

		if (appListener != null) triggerBulkInsertCallBack(token, rowsAffected);

	}

	public abstract void triggerQueryCallBack(int token, List<QugoDAO> results, boolean isJoin);

    protected QugoDbManager getDbManager() {
		return this.dbhelper.getDBManager();
	}
	/**
	 * Its return value is what sparseDAOArray holds for the token, and what triggerDeleteCallBack
	 * and triggerInsertCallBack later receive in place of the caller's DAO.
	 */
	public abstract QugoDAO copyDAO(QugoDAO dao);

	public void setQueryAllVisible(boolean queryAll){
    	this.isQueryAllVisible=queryAll;
    }
	/**
	 * Runs the same plain query as startQuery(QugoDAO), but also stores a DAO copy under the
	 * token; executeQuery itself never reads that copy.
	 */
	public int getConversationsBasedonStatus(QugoDAO dao)
			throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startInsert called ....");

		startToken = getDbManager().query(dao);
		if (DEBUG_ON)
			Log.v(TAG, " startInsert startToken = " + startToken);

		// Registration follows the manager call, so if query throws, nothing is stored and
		// startToken keeps its previous value.
		dbhelper.sparseArray.put(startToken, this);
		dbhelper.sparseDAOArray.put(startToken, copyDAO(dao));

		return startToken;
	}
	public int startInsert(QugoDAO dao) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startInsert called ....");

		startToken = getDbManager().insert(dao);
		if (DEBUG_ON)
			Log.v(TAG, " startInsert startToken = " + startToken);

		dbhelper.sparseArray.put(startToken, this);
		dbhelper.sparseDAOArray.put(startToken, copyDAO(dao));

		return startToken;
	}

	public int startInsert(List<QugoDAO> messages) throws QugoDbException{
		if (DEBUG_ON)
			Log.v(TAG, " startInsert called ....");

		startToken = getDbManager().insert(messages);
		if(DEBUG_ON)Log.v(TAG, " startInsert startToken = " + startToken);

		// No DAO copy is stored for list inserts, so executeInsert passes whatever sparseDAOArray
		// holds for this token.
		dbhelper.sparseArray.put(startToken, this);

		return startToken;
	}

	public int startDelete(QugoDAO dao) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startDelete called ....");

		// Storing the copy below makes executeDelete take its single-DAO path for this token.
		startToken = getDbManager().delete(dao);

		dbhelper.sparseArray.put(startToken, this);
		dbhelper.sparseDAOArray.put(startToken, copyDAO(dao));
		if (DEBUG_ON)
			Log.v(TAG, " startDelete called .startToken = " + startToken);

		return startToken;
	}

	public int startDelete(QugoDAO dao,QUGO_QUERY_TYPES query) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startDelete called ....");

		startToken = getDbManager().delete(dao, query);

		dbhelper.sparseArray.put(startToken, this);
		dbhelper.sparseDAOArray.put(startToken, copyDAO(dao));
		if (DEBUG_ON)
			Log.v(TAG, " startDelete called .startToken = " + startToken);

		return startToken;
	}

	/**
	 * Updates store no DAO, and executeUpdate reports only the affected row count.
	 */
	public int startUpdate(QugoDAO dao) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startUpdate called ....");

		startToken = getDbManager().update(dao);

		if (DEBUG_ON)
			Log.v(TAG, " startUpdate called .startToken = " + startToken);

		dbhelper.sparseArray.put(startToken, this);

		return startToken;
	}

	public int startUpdate(QugoDAO dao, QUGO_UPDATE_TYPES update) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startUpdate called ....");

		startToken = getDbManager().update(dao,update);

		if (DEBUG_ON)
			Log.v(TAG, " startUpdate called .startToken = " + startToken);

		dbhelper.sparseArray.put(startToken, this);

		return startToken;
	}

	/**
	 * startUpdate
	 * @param dao - dao object needs update
	 * @param update - QUGO_UPDATE_TYPES type
	 * @param query - QUGO_QUERY_TYPES type
	 * @return token of the started update
	 * @throws QugoDbException
	 */

	public int startUpdate(QugoDAO dao, QUGO_UPDATE_TYPES update, QUGO_QUERY_TYPES query) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startUpdate called ....");

		startToken = getDbManager().update(dao,update,query);

		if (DEBUG_ON)
			Log.v(TAG, " startUpdate called .startToken = " + startToken);

		dbhelper.sparseArray.put(startToken, this);

		return startToken;
	}

	public int startUpdate(List<QugoDAO> list, QUGO_UPDATE_TYPES update, QUGO_QUERY_TYPES query) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startUpdate called ....");

		startToken = getDbManager().updateMultiple(list,update,query);

		if (DEBUG_ON)
			Log.v(TAG, " startUpdate called .startToken = " + startToken);

		dbhelper.sparseArray.put(startToken, this);

		return startToken;
	}

	public int startQuery(QugoDAO dao,QUGO_QUERY_TYPES name,String[] status) throws QugoDbException{
		if (DEBUG_ON)
			Log.v(TAG, " startQuery  QugoDbQueryHelper.qugoDbManager = "
					+ getDbManager());
		if (DEBUG_ON)
			Log.v(TAG, " startQuery  dbhelper = " + dbhelper);
		startToken = getDbManager().query(dao,name, status);
		if (DEBUG_ON)
			Log.v(TAG, " startQuery startToken = " + startToken);
		dbhelper.sparseArray.put(startToken, this);
		return startToken;
	}


	public int startQuery(QugoDAO dao,QUGO_QUERY_TYPES name) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startQuery  QugoDbQueryHelper.qugoDbManager = "
					+ getDbManager());
		if (DEBUG_ON)
			Log.v(TAG, " startQuery  dbhelper = " + dbhelper);
		if (DEBUG_ON)
			Log.v(TAG, " startQuery  dao = " + dao);
		startToken = getDbManager().query(dao,name);

		if (DEBUG_ON)
			Log.v(TAG, " startQuery startToken = " + startToken);

		dbhelper.sparseArray.put(startToken, this);

		return startToken;
	}

	public int startQuery(QugoDAO dao) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startQuery called ....");

		startToken = getDbManager().query(dao);

		dbhelper.sparseArray.put(startToken, this);

		if (DEBUG_ON)
			Log.v(TAG, " startQuery called .startToken = " + startToken);

		return startToken;
	}

	/**
	 * startJoin
	 * @param dao
	 * @param join
	 * @return - int
	 * @throws QugoDbException
	 */

	public int startJoin(QugoDAO dao, QUGO_JOIN_TYPES join) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startJoin called ....");

		startToken = getDbManager().joinQuery(dao, join);

		if (DEBUG_ON)
			Log.v(TAG, " startJoin called ....startToken = " + startToken);

		dbhelper.sparseArray.put(startToken, this);
		// Adding the token here lets executeQuery flag the result as a join and then drop the
		// token.
		dbhelper.joinList.add(startToken);

		return startToken;
	}


	/**
	 * No DAO is stored, so executeDelete reports this delete through triggerDeletesCallBack with
	 * the row count.
	 */
	public int startDelete(List<QugoDAO> list) throws QugoDbException {
		if (DEBUG_ON)
			Log.v(TAG, " startDelete called ....");

		startToken = getDbManager().delete(list);

		if (DEBUG_ON)
			Log.v(TAG, " startDelete called .startToken = " + startToken);

		dbhelper.sparseArray.put(startToken, this);

		return startToken;
	}
	
}
