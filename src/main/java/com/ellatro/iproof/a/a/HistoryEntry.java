package com.ellatro.iproof.a.a;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One searched reference of the history, with the date it was searched, stored as text.
 */
public class HistoryEntry {
	private int id = -1;
	private String date = null;
	private String reference = null;

	/**
	 * A new entry, dated now.
	 */
	public HistoryEntry(final String reference) {
		this(-1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()), reference);
	}

	/**
	 * An entry read back from the database.
	 */
	public HistoryEntry(final int id, final String date, final String reference) {
		this.id = id;
		this.date = date;
		this.reference = reference;
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getReference() {
		return reference;
	}
}
