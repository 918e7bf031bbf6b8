package com.welvatix.db.internal.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import unnamed.AssetDebug;

/**
 * Runs ContentResolver calls on one worker thread shared by every handler and reports each result
 * on the thread that created the handler, as android.content.AsyncQueryHandler does, with a bulk
 * insert beside query, insert, update and delete.
 */
public abstract class QugoAsyncQueryHandler extends Handler {

	private static final String TAG = "QugoAsyncQueryHandler";
	private static final boolean DEBUG_ON = AssetDebug.isDebug();

	private static final int EVENT_QUERY = 1;
	private static final int EVENT_INSERT = 2;
	private static final int EVENT_UPDATE = 3;
	private static final int EVENT_DELETE = 4;
	private static final int EVENT_BULK_INSERT = 5;

	/**
	 * Created by the first constructor and shared by every handler in the process. The thread is
	 * never quit, so all requests from all handlers run one at a time, in the order they were
	 * sent.
	 */
	private static Looper workerLooper = null;

	/**
	 * Weak so that a queued request does not keep the resolver alive. If the resolver is gone when
	 * the worker reaches the request, the request is dropped and no callback fires.
	 */
	private final WeakReference<ContentResolver> mResolver;
	private final Handler mWorkerHandler;

	/**
	 * One request to the worker and its result back to the handler that sent it.
	 */
	static final class WorkerArgs {
		QugoAsyncQueryHandler handler;
		Object cookie;
		Uri uri;
		String[] projection;
		String selection;
		String[] selectionArgs;
		String orderBy;
		ContentValues values;
		ContentValues[] allValues;
		Object result;
	}

	/**
	 * Must be built on a thread with a Looper, since the plain Handler constructor binds to the
	 * current thread's looper. The callbacks run on that thread.
	 */
	public QugoAsyncQueryHandler(ContentResolver cr) {
		mResolver = new WeakReference<ContentResolver>(cr);
		// Locks on the class so that two handlers built at once on different threads start only
		// one worker thread.
		synchronized (QugoAsyncQueryHandler.class) {
			if (workerLooper == null) {
				HandlerThread thread = new HandlerThread("QugoAsyncQueryWorker");
				thread.start();
				workerLooper = thread.getLooper();
			}
		}
		// Each handler has its own WorkerHandler, but all of them post to the one shared looper.
		mWorkerHandler = new WorkerHandler(workerLooper);
	}

	static class WorkerHandler extends Handler {

		WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			WorkerArgs args = (WorkerArgs) msg.obj;
			// WorkerHandler is static, so it reaches the sending handler only through
			// args.handler.
			ContentResolver resolver = args.handler.mResolver.get();
			if (resolver == null) {
				return;
			}

			// arg1 holds the event kind. what holds the caller's token and is passed back
			// unchanged.
			switch (msg.arg1) {
			case EVENT_QUERY: {
				Cursor cursor;
				try {
					cursor = resolver.query(args.uri, args.projection, args.selection,
							args.selectionArgs, args.orderBy);
					// getCount runs the query here, on the worker.
					if (cursor != null) {
						cursor.getCount();
					}
				} catch (Exception e) {
					if (DEBUG_ON) {
						Log.w(TAG, "Exception thrown during handling EVENT_QUERY", e);
					}
					// A query that throws reaches onQueryComplete as a null cursor.
					cursor = null;
				}
				args.result = cursor;
				break;
			}
			case EVENT_INSERT:
				args.result = resolver.insert(args.uri, args.values);
				break;
			case EVENT_UPDATE:
				args.result = resolver.update(args.uri, args.values, args.selection, args.selectionArgs);
				break;
			case EVENT_DELETE:
				args.result = resolver.delete(args.uri, args.selection, args.selectionArgs);
				break;
			case EVENT_BULK_INSERT:
				args.result = resolver.bulkInsert(args.uri, args.allValues);
				break;
			}

			// Replies to the sending handler, so the result is delivered on that handler's thread
			// with the same token and event.
			Message reply = args.handler.obtainMessage(msg.what, msg.arg1, 0, args);
			reply.sendToTarget();
		}
	}

	private WorkerArgs args(Object cookie, Uri uri) {
		WorkerArgs args = new WorkerArgs();
		args.handler = this;
		args.cookie = cookie;
		args.uri = uri;
		return args;
	}

	private void send(int token, int event, WorkerArgs args) {
		mWorkerHandler.obtainMessage(token, event, 0, args).sendToTarget();
	}

	public void startQuery(int token, Object cookie, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String orderBy) {
		WorkerArgs args = args(cookie, uri);
		args.projection = projection;
		args.selection = selection;
		args.selectionArgs = selectionArgs;
		args.orderBy = orderBy;
		send(token, EVENT_QUERY, args);
	}

	public void startInsert(int token, Object cookie, Uri uri, ContentValues values) {
		WorkerArgs args = args(cookie, uri);
		args.values = values;
		send(token, EVENT_INSERT, args);
	}

	public void startUpdate(int token, Object cookie, Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		WorkerArgs args = args(cookie, uri);
		args.values = values;
		args.selection = selection;
		args.selectionArgs = selectionArgs;
		send(token, EVENT_UPDATE, args);
	}

	public void startDelete(int token, Object cookie, Uri uri, String selection,
			String[] selectionArgs) {
		WorkerArgs args = args(cookie, uri);
		args.selection = selection;
		args.selectionArgs = selectionArgs;
		send(token, EVENT_DELETE, args);
	}

	public void startBulkInsert(int token, Object cookie, Uri uri, ContentValues[] values) {
		WorkerArgs args = args(cookie, uri);
		args.allValues = values;
		send(token, EVENT_BULK_INSERT, args);
	}

	@Override
	public void handleMessage(Message msg) {
		WorkerArgs args = (WorkerArgs) msg.obj;
		int token = msg.what;

		switch (msg.arg1) {
		case EVENT_QUERY:
			// The cursor may be null. Nothing here closes it, so closing it is left to
			// onQueryComplete.
			onQueryComplete(token, args.cookie, (Cursor) args.result);
			break;
		case EVENT_INSERT:
			onInsertComplete(token, args.cookie, (Uri) args.result);
			break;
		case EVENT_UPDATE:
			// The resolver's int results were boxed into result and are unboxed here for the int
			// parameters.
			onUpdateComplete(token, args.cookie, (Integer) args.result);
			break;
		case EVENT_DELETE:
			onDeleteComplete(token, args.cookie, (Integer) args.result);
			break;
		case EVENT_BULK_INSERT:
			onBulkInsertComplete(token, args.cookie, (Integer) args.result);
			break;
		}
	}

	protected abstract void onQueryComplete(int token, Object cookie, Cursor cursor);

	protected abstract void onInsertComplete(int token, Object cookie, Uri uri);

	protected abstract void onUpdateComplete(int token, Object cookie, int result);

	protected abstract void onDeleteComplete(int token, Object cookie, int result);

	protected abstract void onBulkInsertComplete(int token, Object cookie, int result);
}
