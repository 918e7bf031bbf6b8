package com.welvatix.db.helper;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.welvatix.db.QugoDbManager;
import com.welvatix.db.QugoDbManagerFactory;
import com.welvatix.db.QugoDbQueryListener;
import com.welvatix.db.QugoQueryResult;
import com.welvatix.db.dao.QugoDAO;
import com.welvatix.db.internal.impl.QugoDbManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import unnamed.AssetDebug;

/**
 * QugoDbQueryHelper class receives the results of asynchronous database
 * operations such as <b>Insert</b>, <b>Update</b>, <b>Query</b>,
 * <b>Delete</b> and <b>Bulk Insert</b> and passes each result to the
 * {@link CallBackExecutor} registered for the operation's token. One instance
 * is kept per {@link Context}.
 * 
 * @see QugoDbQueryHelperListener
 * @see QugoDbQueryListener
 * @see QugoDbManager
 */
public class QugoDbQueryHelper {
	/**
	 * Log output in this class is written only when AssetDebug reports a debug build.
	 */
	private static final String TAG = "QugoDbQueryHelper";
	private static final boolean DEBUG_ON = AssetDebug.isDebug();

	static final int INSERT = 1;
	static final int DELETE = 2;
	static final int UPDATE = 3;
	static final int QUERY = 4;
	static final int INSERT_BULK = 5;
	static final int ERROR = 6;

	/**
	 * Guards every read and write of the helper map, since WeakHashMap is not thread safe.
	 */
	private static Object mapLock = new Object();

	/**
	 * Keys are held weakly, so a helper entry is dropped once its Context is no longer strongly
	 * reachable elsewhere.
	 */
	private static WeakHashMap<Context, QugoDbQueryHelper> qugoDbManagerHelperMap = new WeakHashMap<Context, QugoDbQueryHelper>();

	private QugoDbManager qugoDbManager = null;

	private QugoDbQueryListener dbListener = null;

	QugoDbQueryHelperListener appListener = null;

	interface CallBackExecutor {
		void executeInsert(QugoQueryResult queryResult);

		void executeUpdate(QugoQueryResult qugoQueryResult);

		void executeQuery(QugoQueryResult queryResult);

		void executeDelete(QugoQueryResult queryResult);

		void executeError(int errorCode, int token);

		void executeBulkInsert(QugoQueryResult qugoQueryResult);
	}

	/**
	 * Executors keyed by operation token. Every dispatch method removes the entry after
	 * delivering, so each token gets exactly one callback.
	 */
	SparseArray<CallBackExecutor> sparseArray = new SparseArray<CallBackExecutor>();

	/**
	 * DAOs keyed by token. Only insert and delete completion remove entries from this array.
	 */
	SparseArray<QugoDAO> sparseDAOArray = new SparseArray<QugoDAO>();

	List<Integer> joinList = new ArrayList<Integer>();

	List<Integer> pendingOperationList = new ArrayList<Integer>();

	/**
	 * inner class for handling callback and delegate these callback object to
	 * caller
	 */
	class QugoDbListener implements QugoDbQueryListener {

		private QugoDbListener() {
		}

		public void onQuery(QugoQueryResult queryResult) {
			doQuery(queryResult);
		}

		public void onInsert(QugoQueryResult queryResult) {
			doInsert(queryResult);
		}

		public void onUpdate(QugoQueryResult qugoQueryResult) {
			doUpdate(qugoQueryResult);
		}

		public void onDelete(QugoQueryResult queryResult) {
			doDelete(queryResult);
		}

		public void onBulkInsert(QugoQueryResult qugoQueryResult) {
			doBulKInsert(qugoQueryResult);
		}

		public void onError(int errorCode, int token) {
			doError(errorCode, token);
		}

	}

	QugoDbQueryHelper() {

	}

	QugoDbQueryHelper(Context context) {
		if (dbListener == null) {
			dbListener = new QugoDbListener();
		}
		// The listener must exist before this call because the manager reports every result
		// through it.
		qugoDbManager = QugoDbManagerFactory.getDbManager(context, dbListener);

		if (DEBUG_ON) {
			Log.v(TAG, " ****NEW QugoDbQueryHelper Constructor dbListener = "
					+ dbListener);
		}
	}

	QugoDbQueryHelper(Context context, QugoDbQueryHelperListener listener) {
		appListener = listener;
		dbListener = new QugoDbListener();
		// Each helper gets its own listener, so results are routed only to this instance's
		// executor arrays.
		qugoDbManager = QugoDbManagerFactory.getDbManager(context, dbListener);

		if (DEBUG_ON) {
			Log.v(TAG,
					" ****NEW QugoDbQueryHelper Constructor appListener = "
							+ appListener);
		}
	}

	/**
	 * Internal method for handling error callback from database layer and
	 * delegate it to the executor registered for the token
	 * 
	 * @param errorCode
	 * @param token
	 */
	private void doError(int errorCode, int token) {
		if (DEBUG_ON) {
			Log.e(TAG, " error code = " + errorCode + " token = " + token);
		}
		// The executor is looked up by the token that the database layer reports with the error. An
		// error reported before the token is registered goes to the helper's listener.
		CallBackExecutor executor = sparseArray.get(token);
		if (executor != null) {
			executor.executeError(errorCode, token);
		} else if (appListener != null) {
			appListener.onError(errorCode, token);
		}
		// An error ends the operation. The executor entry is removed only after it has run.
		sparseArray.remove(token);
	}

	/**
	 * Internal method which delegate callback for insert operation to the
	 * registered executor
	 * 
	 * @param queryResult
	 * 
	 */
	private void doInsert(QugoQueryResult queryResult) {

		int token = queryResult.getToken();
		if (DEBUG_ON) {
			Log.d(TAG, "doInsert token = " + token);
		}

		CallBackExecutor executor = sparseArray.get(token);
		executor.executeInsert(queryResult);
		// The executor runs before its entry is removed, so it can still see its own registration
		// during the callback.
		sparseArray.remove(token);
		sparseDAOArray.remove(token);
	}

	/**
	 * Internal method which delegate callback for delete operation to the
	 * registered executor
	 * 
	 * @param queryResult
	 */
	private void doDelete(QugoQueryResult queryResult) {
		int startToken = queryResult.getToken();
		if (DEBUG_ON)
			Log.v(TAG, "doDelete startToken =  " + startToken);

		CallBackExecutor executor = sparseArray.get(startToken);
		executor.executeDelete(queryResult);
		sparseArray.remove(startToken);
		sparseDAOArray.remove(startToken);
	}

	/**
	 * Internal method which delegate callback for update operation to the
	 * registered executor
	 * 
	 * @param queryResult
	 */
	private void doUpdate(QugoQueryResult queryResult) {
		int startToken = queryResult.getToken();
		if (DEBUG_ON)
			Log.v(TAG, "doUpdate startToken =  " + startToken);
		CallBackExecutor executor = sparseArray.get(startToken);
		executor.executeUpdate(queryResult);
		sparseArray.remove(startToken);
	}

	/**
	 * Internal method which delegate callback for query operation to the
	 * registered executor
	 * 
	 * @param queryResult
	 */
	private void doQuery(QugoQueryResult queryResult) {
		int startToken = queryResult.getToken();
		if (DEBUG_ON)
			Log.v(TAG, "doQuery startToken =  " + startToken);

		CallBackExecutor executor = sparseArray.get(startToken);
		executor.executeQuery(queryResult);
		sparseArray.remove(startToken);

	}

	/**
	 * Internal method which delegate callback for bulk insert operation to the
	 * registered executor
	 * 
	 * @param queryResult
	 */
	private void doBulKInsert(QugoQueryResult queryResult) {
		int token = queryResult.getToken();
		if (DEBUG_ON) {
			Log.d(TAG, "doBulKInsert token = " + token);
		}

		CallBackExecutor executor = sparseArray.get(token);
		executor.executeBulkInsert(queryResult);
		sparseArray.remove(token);

	}

	/**
	 * Factory method to get instance of {@link QugoDbQueryHelper} without an
	 * application listener.
	 * 
	 * @param context
	 *            application or activity's context
	 * @return instance of {@link QugoDbQueryHelper}, or null if context is null
	 * 
	 * @see QugoDbQueryHelperListener
	 */
	public static QugoDbQueryHelper getInstance(Context context) {
		// A null context returns null, and nothing is cached.
		QugoDbQueryHelper qugoDbManagerHelper = null;

		if (context != null) {
			// The lookup and the store each take mapLock separately. Construction of the helper
			// runs with no lock held.
			synchronized (mapLock) {
				qugoDbManagerHelper = qugoDbManagerHelperMap.get(context);
			}

			if (qugoDbManagerHelper == null) {
				if (DEBUG_ON) {
					Log.v(TAG, " ****NEW getInstance context = " + context);
				}
				// This overload creates a helper with no application listener.
				qugoDbManagerHelper = new QugoDbQueryHelper(context);

				if (DEBUG_ON) {
					Log.v(TAG, " ****NEW helper = " + qugoDbManagerHelper);
				}

				synchronized (mapLock) {
					qugoDbManagerHelperMap.put(context, qugoDbManagerHelper);
				}

			}
			if (DEBUG_ON) {
				Log.v(TAG, " **** getInstance qugoDbManager = "
						+ qugoDbManagerHelper.getDBManager()
						+ " qugoDbManagerHelperMap size =  "
						+ qugoDbManagerHelperMap.size());
			}
		}

		return qugoDbManagerHelper;
	}

	/**
	 * Factory method to get instance of {@link QugoDbQueryHelper}.
	 * 
	 * 
	 * @param context
	 *            application or activity's context
	 * @param listener
	 *            instance of QugoDbQueryHelperListener implemented by caller to
	 *            get notified about errors
	 * @return instance of {@link QugoDbQueryHelper}, or null if context is null
	 * @see QugoDbQueryHelperListener
	 */
	public static QugoDbQueryHelper getInstance(Context context,
			QugoDbQueryHelperListener listener) {

		if (DEBUG_ON) {
			Log.v(TAG, " **** getInstance context = " + context
					+ " listener = " + listener);
		}

		QugoDbQueryHelper qugoDbManagerHelper = null;

		if (context != null) {
			synchronized (mapLock) {
				qugoDbManagerHelper = qugoDbManagerHelperMap.get(context);
			}

			if (qugoDbManagerHelper == null) {
				if (DEBUG_ON) {
					Log.v(TAG, " ****NEW getInstance context = " + context
							+ " listener = " + listener);
				}
				qugoDbManagerHelper = new QugoDbQueryHelper(context, listener);

				if (DEBUG_ON) {
					Log.v(TAG, " ****NEW helper = " + qugoDbManagerHelper);
				}

				synchronized (mapLock) {
					qugoDbManagerHelperMap.put(context, qugoDbManagerHelper);
				}

			}

			if (DEBUG_ON) {
				Log.v(TAG, " **** getInstance qugoDbManager = "
						+ qugoDbManagerHelper.getDBManager());
			}

			// For an existing helper, a non-null listener replaces the previous one. A null
			// listener leaves the current one unchanged.
			if (listener != null) {
				qugoDbManagerHelper.setAppListener(listener);
			}
		}

		return qugoDbManagerHelper;
	}

	private void setAppListener(QugoDbQueryHelperListener listener) {
		appListener = listener;
	}

	/**
	 * Method for getting context associated with current instance of
	 * {@link QugoDbQueryHelper}.
	 * 
	 * @return {@link Context} instance
	 */
	public Context getContext() {
		// Casts to QugoDbManagerImpl, so this throws ClassCastException if the factory returned
		// another implementation.
		return ((QugoDbManagerImpl) qugoDbManager).getContext();
	}

	/**
	 * Method for getting underlying {@link QugoDbManager} object associated
	 * with current instance of {@link QugoDbQueryHelper}.
	 * 
	 * @return QugoDbManager instance
	 */
	public QugoDbManager getDBManager() {
		return qugoDbManager;
	}

	/**
	 * Method for recycling instance of {@link QugoQueryResult} through the
	 * underlying {@link QugoDbManager}.
	 * 
	 * @param queryResult
	 */
	public void recycle(QugoQueryResult queryResult) {
		// Recycling goes through the manager that produced the result.
		qugoDbManager.recycle(queryResult);
	}

}
