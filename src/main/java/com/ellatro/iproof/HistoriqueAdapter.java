/*
 * A SimpleAdapter that binds the given list of maps to rows exactly as the base class does, and
 * also keeps a reference to the history activity that owns it.
 */
package com.ellatro.iproof;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

class HistoriqueAdapter extends SimpleAdapter {
	final HistoriqueScreenActivity refActivity;
	
	public HistoriqueAdapter(HistoriqueScreenActivity refActivity, Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.refActivity = refActivity;
	}

}
