/*
 * Keeps a capped history of entries in the Historical table. Each static entry point builds its
 * own store, opens a writable database, runs one operation and closes it again, so no connection
 * outlives the call. The private methods assume open() has already run. Inserts trim the table to
 * the newest 100 rows by Id, and listings return rows newest first.
 */
package com.ellatro.iproof.a.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HistoryStore {

	private static final String TAG = HistoryStore.class.getSimpleName();

	// Database fields
	private SQLiteDatabase database = null;
	private HistoryDbHelper dbHelper = null;

	/**
	 * Basic SQLite helper.
	 */
	public HistoryStore(final Context context) {
		dbHelper = new HistoryDbHelper(context, null);
	}

	/**
	 * Returns the new row Id, or -1 if the insert failed.
	 */
	public static long addEntry(final Context context, final String message) {
		long id = 0;
		HistoryStore store = new HistoryStore(context);
		store.open();
		HistoryEntry item = new HistoryEntry(message);
		id = store.insert(item);
		store.close();
		return id;
	}

	public static HistoryEntry getEntry(final Context context, final int id) {
		HistoryEntry entry = null;
		HistoryStore store = new HistoryStore(context);
		store.open();
		entry = store.queryById(id);
		store.close();
		return entry;
	}

	public static void clearAll(final Context context) {
		HistoryStore store = new HistoryStore(context);
		store.open();
		store.deleteAll();
		store.close();
	}

	/**
	 * limit is passed as the SQL LIMIT clause; the result is null rather than empty when no row
	 * matches.
	 */
	public static List<HistoryEntry> listEntries(final Context context, String limit) {
		List<HistoryEntry> list = null;
		HistoryStore store = new HistoryStore(context);
		store.open();
		list = store.queryWithLimit(limit);
		store.close();
		return list;

	}

	private List<HistoryEntry> readEntries(Cursor cursor) {
		List<HistoryEntry> list = null;
		// An empty cursor yields null, which every caller must handle.
		if (!cursor.moveToFirst()) {
			Log.i(TAG, "no line founded into cursorToHistorical");
			cursor.close();
			return null;
		}
		list = new ArrayList<HistoryEntry>();
		do {
			// Column positions follow the projection order Id, Date, Ref used by both queries.
			HistoryEntry item = new HistoryEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
			list.add(item);
		} while (cursor.moveToNext());
		cursor.close();
		return list;
	}

	private List<HistoryEntry> queryWithLimit(String limit) {
		return readEntries(database.query("Historical", new String[] { "Id", "Date",
				"Ref" }, null, null, null, null, "Id DESC", limit));
	}

	/**
	 * Create a writable database, if it was not already.
	 */
	private void open() {
		// A second open on the same instance reuses the existing connection.
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Release database connections, if any.
	 */
	private void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Delete oldest entries to keep only 100 entries max in this table.
	 */
	private void trimOldEntries() {
		Cursor cursor = database.rawQuery("SELECT count(*) FROM Historical", null);
		cursor.moveToFirst();
		int listSize = cursor.getInt(0);
		cursor.close();
		// With 103 rows, trim is 3, so the three smallest Ids, which are the oldest inserts, are
		// deleted one at a time.
		if (listSize > 100) {
			int trim = listSize - 100;
			cursor = database.query("Historical", new String[] { "Id" }, null, null, null, null, "Id ASC",
					String.valueOf(trim));
			if (!cursor.moveToFirst()) {
				cursor.close();
				return;
			}
			do {
				database.delete("Historical", "Id=" + cursor.getInt(0), null);
			} while (cursor.moveToNext());
			cursor.close();
		}

	}

	private HistoryEntry queryById(final int id) {
		HistoryEntry item = null;
		Cursor cursor = database.query("Historical", new String[] { "Id",
				"Date", "Ref" }, "Id = " + id,
				null, null, null, null);
		List<HistoryEntry> items = readEntries(cursor);
		if (items != null) {
			// Id is the primary key, so at most one row can match.
			item = items.get(0);
		}
		return item;
	}

	private int deleteAll() {
		return database.delete("Historical", null, null);
	}
	/**
	 * Insert into the database.
	 *
	 * @param item
	 *            to be added.
	 * @return id of the freshly added item, -1 on error.
	 */
	private long insert(final HistoryEntry item) {
		ContentValues values = new ContentValues();
		values.put("Date", item.getDate());
		values.put("Ref", item.getReference());
		long id = database.insert("Historical", null, values);
		// Trimming runs only after a successful insert, so a failed insert never removes rows.
		if (id != -1) {
			trimOldEntries();
		}
		return id;
	}

}
