/*
 * Creates the SQLite file historical.db at version 1, holding one Historical table with an
 * autoincrement Id and required Date and Ref text columns, and rebuilds that table on upgrade.
 */
package com.ellatro.iproof.a.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class HistoryDbHelper extends SQLiteOpenHelper {
	private static final String TAG = HistoryDbHelper.class.getSimpleName();

	public HistoryDbHelper(final Context context, final SQLiteDatabase.CursorFactory cursorFactory) {
		super(context, "historical.db", cursorFactory, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase database) {
		Log.i(TAG, "onCreate() called");
		String DATABASE_CREATE = "CREATE TABLE Historical ("
				+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "Date TEXT NOT NULL, "
				+ "Ref TEXT NOT NULL" + ");";
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
		Log.i(TAG, "onUpgrade() called");
		// An upgrade discards every stored row, because the table is dropped and then recreated
		// empty.
		database.execSQL("DROP TABLE Historical;");
		onCreate(database);
	}
}
