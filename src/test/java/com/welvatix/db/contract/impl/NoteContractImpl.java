package com.welvatix.db.contract.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welvatix.db.QUGO_JOIN_TYPES;
import com.welvatix.db.QUGO_QUERY_TYPES;
import com.welvatix.db.QUGO_UPDATE_TYPES;
import com.welvatix.db.QugoQueryTypes;
import com.welvatix.db.dao.QugoDAO;
import com.welvatix.db.internal.impl.QugoDbContractImpl;
import com.welvatix.db.internal.impl.QugoJoinQueryImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests' contract for their DAO Note: table note, joined with table tag.
 */
public class NoteContractImpl extends QugoDbContractImpl {

	static String URI_TYPE = "note";

	/**
	 * title is UNIQUE, which the tests rely on to make a duplicate-title insert fail.
	 */
	public static final String SCHEMA = "CREATE TABLE note (_id INTEGER PRIMARY KEY, title TEXT UNIQUE, body TEXT);"
			+ "CREATE TABLE tag (_id INTEGER PRIMARY KEY, note_id INTEGER, name TEXT)";

	public static class Note implements QugoDAO {
		/**
		 * 0 for a note not yet stored.
		 */
		public int _id;
		public String title, body, tag;

		public Note(int id, String title, String body) {
			_id = id;
			this.title = title;
			this.body = body;
		}

		@Override
		public int get_id() {
			return _id;
		}
	}

	/** Selects by title and reads only _id and title. */
	public enum Query implements QUGO_QUERY_TYPES { TITLE }

	/** Each note with its tags. */
	public enum Join implements QUGO_JOIN_TYPES { TAGS }

	@Override
	protected String getColumnnValue(QUGO_QUERY_TYPES selectionColumn, QugoDAO data) {
		// Every query type selects by title.
		return ((Note) data).title;
	}

	@Override
	protected String getColumnnName(QUGO_QUERY_TYPES selectionColumn) {
		return "title";
	}

	@Override
	protected void setQueryAllContentValues(QugoDAO data, ContentValues values) {
		values.put("title", ((Note) data).title);
		values.put("body", ((Note) data).body);
	}

	@Override
	protected Uri getURI(QugoDAO data, QUGO_QUERY_TYPES selectionColumn, boolean bulk, QUGO_UPDATE_TYPES updateType, int operation) {
		// The same uri is used for every operation.
		return Uri.parse("content://com.welvatix.asset/note");
	}

	@Override
	protected String[] getProjection(QugoQueryTypes selectionColumn) {
		// Without a query type every column is read, which getDao(Cursor) needs for body. Typed
		// queries read only _id and title.
		return selectionColumn == null ? null : new String[] {"_id", "title"};
	}

	@Override
	protected String getSortOrder(QugoDAO dao, QUGO_QUERY_TYPES selectionColumn) {
		// Ordered by _id, so rows come back in insert order.
		return "_id";
	}

	@Override
	protected void setUpdateQueryContentValuesBasedOnUpdateType(QugoDAO data, ContentValues values, QUGO_UPDATE_TYPES updateType) {
	}

	@Override
	protected String[] setQuerySelectionParams(QugoDAO data, String[] selection, QUGO_QUERY_TYPES selectionColumn) {
		// Fills the first slot of the caller's selection array, so it must have at least one
		// element. The returned array holds the arguments.
		selection[0] = "title = ?";
		return new String[] {((Note) data).title};
	}

	@Override
	protected List<QugoDAO> getDao(Cursor cursor, QUGO_QUERY_TYPES type) {
		List<QugoDAO> list = new ArrayList<QugoDAO>();
		while (cursor.moveToNext()) {
			// Indices follow the typed projection: 0 is _id and 1 is title. body stays null.
			list.add(new Note(cursor.getInt(0), cursor.getString(1), null));
		}
		return list;
	}

	@Override
	protected List<QugoDAO> getDao(Cursor cursor, QUGO_JOIN_TYPES type) {
		List<QugoDAO> list = new ArrayList<QugoDAO>();
		while (cursor.moveToNext()) {
			Note note = new Note(cursor.getInt(0), cursor.getString(1), null);
			// Column 2 is tag.name. It is null for a note without a tag, because of the left outer
			// join.
			note.tag = cursor.getString(2);
			list.add(note);
		}
		return list;
	}

	@Override
	protected List<QugoDAO> getDao(Cursor cursor) {
		List<QugoDAO> list = new ArrayList<QugoDAO>();
		while (cursor.moveToNext()) {
			// getInt(0) relies on _id being the first column of the note table.
			list.add(new Note(cursor.getInt(0), cursor.getString(cursor.getColumnIndexOrThrow("title")),
					cursor.getString(cursor.getColumnIndexOrThrow("body"))));
		}
		return list;
	}

	@Override
	protected void constructJoinQuery(QugoDAO data, QUGO_JOIN_TYPES joinType, QugoJoinQueryImpl query) {
		query.setUri(Uri.parse("content://com.welvatix.asset/note/JOIN_BASED"));
		query.setJoinQueryString("note" + LEFT_OUTER_JOIN + "tag" + _ON_OPEN + "note._id = tag.note_id" + _ON_CLOSE);
		// The order must match the indices read in getDao(Cursor, QUGO_JOIN_TYPES): _id, title,
		// then the tag name.
		query.setProjection(new String[] {"note._id", "title", "name"});
		query.setSortOrder("note._id");
	}
}
