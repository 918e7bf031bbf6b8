/*
 * Serves one SQLite database through the Android content provider API. Each URI is mapped to a
 * table by its first path segment, and to an operation kind by the UriMatcher that
 * QugoDbManagerFactory supplies. Query, insert, update, delete and bulk insert are all
 * synchronized on the provider. Each looks up the match code as an ordinal of
 * QugoDbManagerFactory.URI_TYPE, then runs plain, id-filtered, join, raw or batched SQL on the
 * helper's database. The nested helper opens the database as soon as onCreate builds it and hands
 * schema upgrades to DbUpgradeHelper. A script executor runs semicolon-separated SQL taken from a
 * string or from the resource manager.
 */
package com.welvatix.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.welvatix.db.exception.QugoDbException;
import com.welvatix.db.exception.QugoDbMalformedUriException;
import com.welvatix.db.upgrade.DbUpgradeHelper;
import com.welvatix.resources.ResourceException;
import com.welvatix.resources.ResourceManager;
import com.welvatix.resources.ResourceManagerFactory;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.DatabaseVersion;

public class QugoDbContentProviderNormal extends ContentProvider
{
	private static final String TAG = "QugoDbContentProviderEncrypted";
	
	private static final String TAG_PROFILE = "QugoDbContentProviderProfile";
	private static final boolean PROFILE_ON = false;
	
	private static final boolean DEBUG_ON = true;
	
	/**
	 * Database file name passed to the helper; SQLiteOpenHelper keeps a plain name like this in
	 * the app's private databases directory.
	 */
	public static final String DATABASE_NAME = "welvatix_qugo.db";
	private static final String TABLE_NAME = "";
	
	
	/**
	 * Built in onCreate; every CRUD method takes its readable or writable database from it, so
	 * none may run before onCreate.
	 */
	private QugoDBHelper database;
	

	/**
	 * Column name used in the "_ID=<id>" filters built for ID_BASED URIs.
	 */
	private static final String _ID = "_ID";
	private static final String ROW_ID = _ID+"=";
	private static final String COMMA = " , ";
	/**
	 * The leading and trailing spaces are part of the ContentValues key that update's UPDATE_SET
	 * case reads, so a key written as plain "SET" would not be found.
	 */
	private static final String _SET = " SET ";
	/**
	 * Placed directly before the caller's selection in the UPDATE_SET statement, so it carries its
	 * own trailing space.
	 */
	private static final String WHERE = "WHERE ";
	
	/**
	 * Authority of this provider; update's USER_STATE_CHANGED case notifies a URI under this same
	 * authority.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.welvatix.asset");
	
	private static final String ANIMATION_TABLE_NAME = "animation";
	private static final String ANIMATION_AVATAR_TABLE_NAME = "animation_avatar";
	
	// sUriMatcher Init
	private static final UriMatcher sUriMatcher = QugoDbManagerFactory
			.getUriMatcher();
	static {
		Log.v(TAG, " sUriMatcher  ============= "+sUriMatcher);
	}
	


	private String getBasePath(Uri uri) throws QugoDbMalformedUriException 
	{
		List<String> segments = uri.getPathSegments();
		Log.d(TAG, " getBasePath Uri : " + uri);
		Log.d(TAG, " getBasePath Uri : segments size " +segments.size());
		if (segments.size() < 1) 
		{
			throw new QugoDbMalformedUriException(
					"Uri string is not set correctly....Pls check the URI_TYPE!!");
		}

		return segments.get(0);
	}

	/**
	 * The table name is exactly the first path segment, with no prefix or mapping applied.
	 */
	private String getTableName(Uri uri) throws QugoDbMalformedUriException 
	{
		String baseUriString = getBasePath(uri);
		Log.d(TAG, " getTableName Base Path : " + baseUriString);
		return "" + (baseUriString);
	}

	/**
	 * The helper's constructor already opens the writable database, so any creation or upgrade
	 * runs here rather than on the first query; the return value is always true because new never
	 * yields null.
	 */
	@Override
	public boolean onCreate() 
	{
		Log.d(TAG,"  onCreate ...  " + this);
		
		Context context = getContext();
		
		database = new QugoDBHelper(context);
		
		Log.d(TAG,"  onCreate ...  " + this + " context = " + context + " database = " + database);
		
		
		return (database == null) ? false : true;
	}

	@Override
	public void onLowMemory() {
	}
	
	/**
	 * Picks how to build the cursor from the matched URI kind; a malformed URI makes this return
	 * null, while an unknown kind throws IllegalArgumentException to the caller.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
		SystemClock.currentThreadTimeMillis();

		Log.d(TAG," query ...   = "+uri + " content provider = " + this);
		
		Cursor validCursor = null;
		try 
		{
			int match = sUriMatcher.match(uri);
			
			Log.d(TAG," query ...   = "+uri + " match = " + match);
			
			// The matcher's code is used directly as an index into URI_TYPE, so every code
			// registered in the matcher must equal its enum position.
			QugoDbManagerFactory.URI_TYPE match_type = QugoDbManagerFactory.URI_TYPE.values()[match];
			
			String tableName = null;
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String groupBy = null;
			
			switch (match_type) 
			{
				
				
				case ALL: 
				{
					Log.d(TAG," ALL_BASED ");
					tableName = getTableName(uri);
					break;
				}
				
				case ID_BASED: 
				{
					Log.d(TAG," ID_BASED ");
					tableName = getTableName(uri);
					// Limits rows to the one whose _ID is the last segment, e.g. .../animation/12
					// adds _ID=12 on top of any selection passed in.
					queryBuilder.appendWhere(_ID + "=" + uri.getLastPathSegment());
					
					break;
				}
					
				case JOIN_BASED: 
				{
					// This value is overwritten below from sortOrder, so here the path only has to
					// pass getTableName's check.
					tableName = getTableName(uri);
					Log.d(TAG," JOIN_BASED =  sortOrder recieved =  "+sortOrder);
					
					// sortOrder carries "order#tables", or only the tables
					String[] tableFromSortOrder = TextUtils.split(sortOrder, "#");
					
					// e.g. "name ASC#animation a JOIN animation_avatar b ON a._ID=b._ID" gives
					// order "name ASC" and that join as the tables; the join text alone, with no
					// '#', gives the tables and the default order.
					if(tableFromSortOrder.length > 1)
					{
						sortOrder = tableFromSortOrder[0];
						tableName = tableFromSortOrder[1];
					}
					else
					{
						tableName = tableFromSortOrder[0];
						sortOrder = null;
					}
					
					Log.d(TAG," tableName =   "+tableName+" sortOrder = "+sortOrder);
					
					break;
				}
					
				case GROUP_SUB_GROUP_ANIM_JOIN:
				{
					Log.d(TAG," GROUP_SUB_GROUP_ANIM_JOIN = "+sortOrder);
					// The SQL after '#' runs as it is, so projection, selection and args are
					// ignored; sortOrder must hold a '#', e.g. "x#SELECT ...", or index 1 is out
					// of range.
					String rawQueryString = TextUtils.split(sortOrder, "#")[1];
					Log.d(TAG," rawQueryString =  "+rawQueryString);
					
					SQLiteDatabase databaseReadable = database.getReadableDatabase();
		            
		            Cursor cursor = databaseReadable.rawQuery(rawQueryString,
		                    null);

		            if (cursor != null) 
		            {
		                // Lets observers of this URI hear of later changes, as the builder queries
		                // below do.
		                cursor.setNotificationUri(getContext().getContentResolver(),
		                        uri);
		            }
		            
		            return cursor;
				}

				
				default:
					throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			// Trimmed because a join string taken from sortOrder may carry spaces around the '#'.
			queryBuilder.setTables(tableName.trim());
			
			queryBuilder.toString();
			
			
			if(selection != null && selectionArgs != null)
			{
				Log.d(TAG,"tables = "+ tableName +
						" selection = "+selection+" selectionARgs length = "+selectionArgs.length+" sortOrder = "+sortOrder);
						
			}
			
			if(DEBUG_ON && projection != null && projection.length>1)
			{
				Log.d(TAG,"projection[0] = "+projection[0]+" projection[1] = "+projection[1]);
			}
			
			if(DEBUG_ON && selectionArgs!=null)
			{
				if(selectionArgs.length == 3)
					Log.d(TAG," query selection = "+selection + " selectionARgs 0 = "+selectionArgs[0] + " selectionARgs 1 = "+selectionArgs[1] + "selectionARgs 2 ="+selectionArgs[2]);
		
				if(selectionArgs.length == 2)
					Log.d(TAG," query selection = "+selection + " selectionARgs 0 = "+selectionArgs[0] + " selectionARgs 1 = "+selectionArgs[1]);
			}

			// An empty selection becomes null so the builder adds no empty WHERE, and its args are
			// dropped with it.
			if (selection != null && selection.length() == 0) {
				selection = null;
				selectionArgs = null;
			}
			
			Log.d(TAG," Query builder "+queryBuilder.getTables());
			Log.d(TAG," Query GROUP BY = "+groupBy);
			
			// groupBy stays null in every branch that reaches here, so results are never grouped.
			Cursor cursor = queryBuilder.query(database.getReadableDatabase(),
					projection, selection, selectionArgs, groupBy, null,
					sortOrder, null);
			
			if(DEBUG_ON) Log.d(TAG," query success cursor=  ...  "+cursor.toString());
			// getCount makes the cursor run the query at once, so while DEBUG_ON is set the read
			// cost is paid here rather than on the caller's first move.
			if(DEBUG_ON) Log.d(TAG," query success cursor count =  ...  "+cursor.getCount());
			
			
			Log.d(TAG," query success returing cursor"+cursor);
			
			// make sure that potential listeners are getting notified
			cursor.setNotificationUri(getContext().getContentResolver(), uri);

			validCursor = cursor;
		} 
		catch (QugoDbMalformedUriException e) 
		{
			e.printStackTrace();
			// Malformed URIs end here and the method returns null, so callers must handle a null
			// cursor.
			Log.d(TAG," query  returing cursor null");
		}
		
		return validCursor;
	}

	/**
	 * Gives a list MIME type for ALL and JOIN_BASED and a single-row type for ID_BASED and
	 * UPDATE_SET, each ending in the table name, e.g. vnd.android.cursor.item/animation; any other
	 * kind is caught below and returns null.
	 */
	@Override
	public String getType(Uri uri) 
	{
		String result = null;

		try 
		{
			QugoDbManagerFactory.URI_TYPE match_type = QugoDbManagerFactory.URI_TYPE.values()[sUriMatcher.match(uri)];
			
			switch (match_type) 
			{				
				case ALL: 
				{
					result = "vnd.android.cursor.dir/" + getTableName(uri);
					break;
				}
					
				case ID_BASED: 
				{
					result = "vnd.android.cursor.item/" + getTableName(uri);
					break;
				}
					
				case JOIN_BASED: 
				{
					result = "vnd.android.cursor.dir/" + getTableName(uri);
					break;
				}
				
				case UPDATE_SET:
				{
					result = "vnd.android.cursor.item/" + getTableName(uri);
					break;
				}
				
				default:
					throw new QugoDbMalformedUriException("Unknown URL " + uri);
			}
		}
		catch (QugoDbMalformedUriException e) 
		{
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values)
	{
		Uri resultUri = null;
		
		SystemClock.currentThreadTimeMillis();

		try 
		{
			QugoDbManagerFactory.URI_TYPE match_type = QugoDbManagerFactory.URI_TYPE.values()[sUriMatcher.match(uri)];
			
			long rowId = 0;
			SQLiteDatabase sqlDB = database
					.getWritableDatabase();
			
			// Read before the switch, so a URI without a path fails before any write and the
			// method returns null.
			String tableName = getTableName(uri);
			
			Log.v(TAG," values = "+values);
			
			switch (match_type) 
			{
				case ALL: 
				{
					// SQLiteDatabase.insert catches SQL errors itself and returns -1, so a failed
					// row gives "table/-1" here rather than reaching the constraint catch.
					rowId = sqlDB.insert(tableName, null, values);			
					break;
				}
					
				case ID_BASED: 
				{
					// No row is written and rowId stays 0, so the result is "table/0".
					break;
				}
				
						
				case ANIMATION_INSERT:
				{
					Log.v(TAG, "ANIMATION_INSERT..  uri = "+uri);
					
					// With CONFLICT_FAIL, a constraint clash throws SQLiteConstraintException,
					// which the catch below turns into an error URI.
					rowId = sqlDB.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_FAIL);
					
					break;
				}
					
				default:
					throw new IllegalArgumentException("Unknown URI: "+uri);
			}

			Log.v(TAG," insert uri = "+getBasePath(uri) + "/" + rowId);
			
			resultUri = Uri.parse(getBasePath(uri) + "/" + rowId);
		} 
		catch (SQLiteConstraintException ex) 
		{
			ex.printStackTrace();
			try
			{
				// Reports the clash in the row-id slot, e.g. "animation/-100", so callers must
				// check for this code before treating the tail as an id.
				resultUri = Uri.parse(getBasePath(uri) + "/"
						+ QugoDbErrorCode.ERROR_CODE_SQL_DB_COLUMN_CONSTRAINT_ERROR);
			} 
			catch (QugoDbMalformedUriException e) 
			{
				e.printStackTrace();
			}
			return resultUri;
		}
		catch (QugoDbMalformedUriException e) 
		{
			e.printStackTrace();
		}

		return resultUri;
	}

	/**
	 * Returns the number of deleted rows; kinds other than ID_BASED and ALL match no case and
	 * return 0 without deleting.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) 
	{		
		SystemClock.currentThreadTimeMillis();


		Log.d(TAG," delete ...  ");
		int conditionMatched = 0;
		try 
		{
			QugoDbManagerFactory.URI_TYPE match_type = QugoDbManagerFactory.URI_TYPE.values()[sUriMatcher.match(uri)];
			
			SQLiteDatabase sqlDB = database
					.getWritableDatabase();
			
			String tableName = getTableName(uri);
			
			Log.d(TAG," delete ... uri "+uri);
			Log.d(TAG," delete ... match "+match_type);
			
			switch (match_type) 
			{
				case ID_BASED: 
				{
					Log.d(TAG," delete  ID Based ....!!!");

					String id = uri.getLastPathSegment();
					
					// A non-blank selection replaces the id filter entirely, and the last segment
					// is then ignored.
					if (selection == null || selection.trim().length() == 0) 
					{

						conditionMatched = sqlDB.delete(tableName, _ID + "="
								+ id, null);

					} 
					else 
					{

						conditionMatched = sqlDB.delete(tableName, selection,
								selectionArgs);
					}

					break;
				}
				
				case ALL: 
				{
					Log.d(TAG," delete ALL Based ....!!! selection = "+selection);
					Log.d(TAG," delete ALL Based ....!!! selectionArgs = "+selectionArgs);

					// A null selection deletes every row of the table, as SQLiteDatabase.delete
					// does with no where clause.
					conditionMatched = sqlDB.delete(tableName, selection,
							selectionArgs);

					break;
				}
			}

		} 
		catch (QugoDbMalformedUriException e) 
		{
			e.printStackTrace();
		}

		return conditionMatched;
	}
	
	/**
	 * Returns the changed row count, which stays -1 for UPDATE_SET (execSQL gives no count) and
	 * for a malformed URI.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) 
	{
		Log.d(TAG," update ...  uri = "+uri);
		
		SystemClock.currentThreadTimeMillis();

		int rowsUpdated = -1;
		String tables = null;
		try 
		{
			int match = sUriMatcher.match(uri);
			
			Log.d(TAG," update ...  match = "+match);
			
			QugoDbManagerFactory.URI_TYPE match_type = QugoDbManagerFactory.URI_TYPE.values()[match];
			
			SQLiteDatabase sqlDB = database.getWritableDatabase();
			
			switch (match_type) 
			{
				case ALL: 
				{
					tables = getTableName(uri);

					// As in query, an empty selection becomes null, which makes the update touch
					// every row.
					if (selection != null && selection.length() == 0) {
						
						Log.d(TAG,"update selection = "+selection+" selection.length() = "+selection.length());
						
						selection = null;
						selectionArgs = null;
					}
					
					Log.d(TAG,"update tableName = "+tables+" values = "+values+"rowsUpdated = "+rowsUpdated);

					
					if(DEBUG_ON && selectionArgs!=null)
					{
						if(selectionArgs.length == 3)
							Log.d(TAG," update selection = "+selection + " selectionARgs 0 = "+selectionArgs[0] + " selectionARgs 1 = "+selectionArgs[1] + "selectionARgs 2 ="+selectionArgs[2]);
					}

					
					rowsUpdated = sqlDB.update(tables, values, selection,selectionArgs);
					
					Log.d(TAG, "update rowsUpdated ALL = "+rowsUpdated);
							
					break;
				}

				case ID_BASED: 
				{
					tables = getTableName(uri);

					// Any selection passed in is ignored here; only the id from the last segment
					// filters.
					rowsUpdated = sqlDB.update(tables, values, _ID + "="
							+ uri.getLastPathSegment(), null);
					
					Log.d(TAG, "update rowsUpdated ID  = "+rowsUpdated);

					break;
				}
				
				case UPDATE_SET: 
				{
					// Only checks the URI; the table actually changed is the one named inside the
					// SET text.
					tables = getTableName(uri);
					
					// the whole "table SET ..." clause comes in under the " SET " key
					StringBuffer update = new StringBuffer("UPDATE ");
					// e.g. " SET " = "animation SET count=0" with selection "_ID=%s" and args
					// {"12"} builds UPDATE animation SET count=0 WHERE _ID=? and binds "12";
					// without a selection the statement has no WHERE and hits every row.
					update.append(values.getAsString(_SET));
					
					Object[] bindArgs = null;
					if (selection != null && selection.length() > 0) 
					{
						// the selection ends in a two-char placeholder; the first argument is bound in its place
						update.append(" "
								+ WHERE
								+ selection.substring(0, selection.length() - 2) 
								+ "?");
						bindArgs = new Object[] { selectionArgs[0] };
					}
					
					Log.d(TAG," UPDATE_SET query = "+update);
					
					if (bindArgs != null)
						sqlDB.execSQL(update.toString(), bindArgs);
					else
						sqlDB.execSQL(update.toString());
					
					// Empties the caller's ContentValues after the statement runs, so that object
					// comes back with no entries.
					values.clear();
					

					break;
				}
				
				case USER_STATE_CHANGED:
				{
					Log.d(TAG," USER_STATE_CHANGED  ");
					tables = getTableName(uri);
					rowsUpdated = sqlDB.update(tables, values, selection, selectionArgs);
					// After the update, observers of this fixed app_cred URI are notified whatever
					// table the URI named; nothing is sent for the update URI itself.
					Uri uri2 = Uri.parse("content://com.welvatix.asset/app_cred/USER_STATE_CHANGED_");
					getContext().getContentResolver().notifyChange(uri2, null);

					
					break;
				}
				
				default:
					throw new IllegalArgumentException("Unknown URI: "
							+ uri);
			}
		} 
		catch (QugoDbMalformedUriException e) 
		{
			e.printStackTrace();
		}

		if(DEBUG_ON)Log.d(TAG, "update tables = "+tables+" selection = "+selection);

		return rowsUpdated;
	}
	
	/**
	 * Runs all rows in one transaction; a row that throws SQLException is logged and skipped, and
	 * the rest still commit, e.g. three rows with one unique-key duplicate return 2.
	 */
	private int insertMultiple(ContentValues[] values, String tableName,Uri uri) 
	{
		Log.d(TAG," insertMultiple ... values length = "+values.length);
		
		int rowsInserted=0;
		
		SystemClock.currentThreadTimeMillis();

		SQLiteDatabase sqlDB = database.getWritableDatabase();
		sqlDB.beginTransaction();
		try 
		{
			for (ContentValues value : values) 
			{
				Log.d(TAG," insertMultiple ... inserting cv = "+value);

				try 
				{
					// a row that the conflict rule skipped gives -1 and is not counted
					if (sqlDB.insertWithOnConflict(tableName, null, value,
							SQLiteDatabase.CONFLICT_IGNORE) != -1)
						rowsInserted++;
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
				}

			}
			// Set only after the loop ends, so endTransaction commits; an unchecked error other
			// than SQLException skips this line and the whole batch rolls back.
			sqlDB.setTransactionSuccessful();
			
			
			Log.d(TAG," insertMultiple ...setTransactionSuccessful ");
			
		} 
		finally 
		{
			Log.d(TAG," insertMultiple ...sqlDB.endTransaction ");
			sqlDB.endTransaction();
		}
		
		return rowsInserted;
	}


	/**
	 * Works like insertMultiple but uses CONFLICT_REPLACE, so a row that clashes on a unique key
	 * replaces the old row; every row that does not throw is counted, replaced ones included.
	 */
	private int insertUpdateMultipleContacts(ContentValues[] values, String tableName,Uri uri) 
	{
		Log.d(TAG," insertUpdateMultipleContacts ... values length = "+values.length);
		
		int rowsInserted=0;
		SystemClock.currentThreadTimeMillis();
		
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		sqlDB.beginTransaction();
		try 
		{
			for (ContentValues value : values) 
			{
				Log.d(TAG," insertUpdateMultipleContacts ... inserting cv = "+value);

				try 
				{
					sqlDB.insertWithOnConflict(tableName, null, value,
							SQLiteDatabase.CONFLICT_REPLACE);
					rowsInserted++;
				} 
				catch (SQLException e) 
				{
					e.printStackTrace();
				}

			}
			sqlDB.setTransactionSuccessful();
			
			
			Log.d(TAG," insertUpdateMultipleContacts ...setTransactionSuccessful ");
			
		} 
		finally 
		{
			Log.d(TAG," insertUpdateMultipleContacts ...sqlDB.endTransaction ");
			sqlDB.endTransaction();
		}
		
		return rowsInserted;
	}

	/**
	 * ALL inserts and skips duplicates, while ANIMATION_MULTIPLE_INSERT_UPDATE inserts or
	 * replaces; ID_BASED writes nothing and returns 0, and a malformed URI also gives 0.
	 */
	@Override
	public synchronized int bulkInsert(Uri uri, ContentValues[] values) 
	{
		SystemClock.currentThreadTimeMillis();

		
		int rowsInserted=0;
		
		try
		{
			String tableName = getTableName(uri);
			
			Log.d(TAG," bulkInsert ... tableName = "+tableName);

		
			QugoDbManagerFactory.URI_TYPE match_type = QugoDbManagerFactory.URI_TYPE.values()[sUriMatcher.match(uri)];
			
			switch (match_type) 
			{
				case ALL: 
				{
					rowsInserted =  insertMultiple(values,tableName,uri);
					Log.d(TAG," bulkInsert ... insertMultiple over id = "+rowsInserted);
						
					break;
				}
				
				case ID_BASED: 
				{
					rowsInserted = 0;
					break;
				}
				
				case ANIMATION_MULTIPLE_INSERT_UPDATE: 
				{
					rowsInserted = insertUpdateMultipleContacts(values,tableName,uri);
					break;
				}

				default:
					throw new IllegalArgumentException("Unknown URI: "
							+ uri);
			}
			Log.d(TAG," bulkInsert ... finished so returning");
		} 
		catch (QugoDbMalformedUriException e) 
		{
			e.printStackTrace();
		}
		catch (QugoDbException e)
		{
			e.printStackTrace();
		}

		return rowsInserted;
	}
	
	 /**
	  * Runs each semicolon-separated statement of the string on the writable database; an SQL
	  * error from execSQL propagates to the caller.
	  */
	 public synchronized boolean executeSqlScript(String sqlScript) {
	        boolean state = false;
	        SqlScriptExecutor sqlScriptExecutor = new SqlScriptExecutor(
	        		database
	                        .getWritableDatabase());
	        state = sqlScriptExecutor.processSqlString(sqlScript);

	        return state;
	    }
	 
	 /**
	  * The id is turned into its decimal text, e.g. 42 becomes "42", which the resource manager
	  * takes as the key for the script.
	  */
	 public synchronized boolean executeSqlScript(int rawResId) {
	        boolean state = false;
	        SqlScriptExecutor sqlScriptExecutor = new SqlScriptExecutor(
	        		database
	                        .getWritableDatabase());
	        state = sqlScriptExecutor.executeSqlScriptFile(""+rawResId);

	        return state;
	    }
	 /**
	  * A non-static inner class so it can call getContext for the resource manager. A new executor
	  * is built on each call, so its lock only orders calls on that one executor; the provider's
	  * synchronized methods order the rest.
	  */
	 class SqlScriptExecutor {
		private SQLiteDatabase database;

		SqlScriptExecutor(SQLiteDatabase database) {
			this.database = database;
		}

		private Object locked = new Object();

		/**
		 * Returns false when the resource manager gives no script or throws ResourceException.
		 */
		boolean executeSqlScriptFile(String avatar_category) {
			Log.v(TAG, " executeSqlScriptFile avatar_category = " + avatar_category);

			boolean state = false;
			synchronized (locked) {
				// The db script is fetched through the resource API.
				ResourceManager resourceManager = ResourceManagerFactory
						.getResourceManager(getContext());
				try {
					String dbScript = resourceManager
							.getResourcesDbFileString(avatar_category);
					if (dbScript != null) {
						Log.v(TAG, " executeSqlScriptFile dbScript = "
								+ dbScript);
						state = processSqlString(dbScript);
					}
				} catch (ResourceException e) {
					e.printStackTrace();
				}
			}
			return state;
		}

		boolean executeSqlString(String sqlstring) {
			synchronized (locked) {
				Log.v(TAG, " executeSqlScriptFile script = " + sqlstring);
				database.execSQL(sqlstring);
			}
			return true;
		}

		/**
		 * e.g. "CREATE TABLE a(x);\n INSERT INTO a VALUES(1);" splits into three pieces; the last,
		 * blank one is skipped and two statements run. A script of only blanks returns false.
		 * Because the split is on every ';', no statement may hold a ';' inside a literal or
		 * trigger body.
		 */
		boolean processSqlString(String sqlfile) {
			String[] queries = TextUtils.split(sqlfile, ";");
			boolean state = false;
			for (String query : queries) {
				if ((query == null) || TextUtils.isEmpty(query.trim())) {
					continue;
				}
				Log.v(TAG, " executeSqlScriptFile query = " + query);
				state = executeSqlString(query);
				if (!state) {
					return false;
				}
			}
			return state;
		}
	}
	
	


	/**
	 * Opens welvatix_qugo.db at the version DatabaseVersion.get gives; SQLiteOpenHelper calls
	 * onCreate for a new file and onUpgrade when the stored version is lower.
	 */
	static class QugoDBHelper extends SQLiteOpenHelper
	{
		private SQLiteDatabase mDb = null;
		/**
		 * Held weakly so the helper does not keep the context alive; it is read back when the
		 * context is handed to DbUpgradeHelper.
		 */
		private WeakReference<Context> mContext = null;
		
		public QugoDBHelper(Context context)
		{
			
			super(context,DATABASE_NAME,null, DatabaseVersion.get(context));
			
			mContext = new WeakReference<Context>(context);
			
			Log.d("QugoDBHelper"," SQLiteOpenHelper constructor ...  ");
			// Opens the database at once, which may run onCreate or onUpgrade inside this
			// constructor; mContext is set first so that onUpgrade can read it.
			getWritableDatabase();
			
		
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.d("QugoDBHelper SQLiteOpenHelper ", " onCreate ...  "+this);

			createTables_1_0_5_version(db);
			
			Log.d("QugoDBHelper"," onCreate over tables created...  ");
			

			
		}
		
		void createTables_1_0_5_version(SQLiteDatabase db)
		{
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db,
				int oldVersion, int newVersion)
		{
			Log.d("QugoDBHelper"," onUpgrade ...  ");
			// Passes both versions to DbUpgradeHelper, which carries out the upgrade work.
			DbUpgradeHelper.doUpgrade(mContext.get(), db,oldVersion, newVersion);
		}
	}


}
