/*
 * List adapter that shows Event objects as rows with the model name, a formatted date and one
 * sub-view per event data item. An optional positions list maps each shown row to an index in
 * items, so the list can show a subset or a different order. A data item whose string value is
 * wrapped in <data>…</data> shows the text between <name> tags and decodes its base64 blob once,
 * when the row is bound. Tapping that item writes the bytes to a file in the external cache
 * directory and opens it with an ACTION_VIEW intent, using the MIME type between <type> tags. If
 * no app can open it, a dialog is shown instead.
 */
package com.ellatro.iproof.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatro.iproof.R;
import com.ellatro.iproof.webservice.Event;
import com.ellatro.iproof.webservice.EventDataItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class EventAdapter extends BaseAdapter {

    static final String TAG = EventAdapter.class.getSimpleName();

	Activity activity = null;
    /**
     * Static, so every adapter shares one inflater, and each new adapter replaces it with its own
     * activity's.
     */
    private static LayoutInflater inflater = null;

    private ArrayList items = null;
    /**
     * When non-null, holds Integer indices into items; for example, positions [2, 0] shows items 2
     * and then 0 as rows 0 and 1.
     */
    private ArrayList positions = null;

    public EventAdapter (Activity a, ArrayList items, ArrayList positions) {
        activity = a;
        this.items = items;
        this.positions = positions;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount () {
        // The row count follows positions when it is set, so items that positions does not
        // reference are never shown.
        return positions != null ? positions.size() : items.size();
    }

    @Override
    public Object getItem (int position) {
        return items.get(positions != null ? (Integer)positions.get(position) : position);
    }

    @Override
    public long getItemId (int position) {
        // The id is the shown row number, not the index in items.
        return position;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A recycled row is reused, so every view in it must be reset below.
        if (vi == null) {
            vi = inflater.inflate(R.layout.event_adapter, parent, false);
        }

        TextView textViewMDLName = (TextView)vi.findViewById(R.id.textView_mdl_name);
        TextView textViewDate = (TextView)vi.findViewById(R.id.textView_date);
        LinearLayout linearLayoutData = (LinearLayout)vi.findViewById(R.id.linearLayout_data);

        Event event = (Event)getItem(position);

        textViewMDLName.setText(event.modelName);

        try {
            // getDate can throw ParseException; the date line is hidden both for a null date and
            // for one that cannot be parsed.
            Date eventDate = event.getDate();
            if (eventDate != null) {
                // Full date and medium time in the device's default locale.
                textViewDate.setText( DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(eventDate) );
                textViewDate.setVisibility(View.VISIBLE);
            } else {
                textViewDate.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            textViewDate.setVisibility(View.GONE);
            Log.w(TAG, e.getMessage());
        }

        // A recycled row still holds the data item views of the event it showed before.
        linearLayoutData.removeAllViews();
        if (event.data != null) {
            for (final EventDataItem dataItem : event.data.items) {
                // A fresh sub-view is inflated for each data item on every bind.
                View eventDataView = inflater.inflate(R.layout.eventdata_view, parent, false);

                TextView textViewLabel = (TextView)eventDataView.findViewById(R.id.textView_label);
                final TextView textViewStringValue = (TextView)eventDataView.findViewById(R.id.textView_string_value);

                textViewLabel.setText( dataItem.label!=null ? dataItem.label : "" );

                if (dataItem.stringValue != null) {

                    // Only values wrapped in these markers are treated as attached files; any
                    // other value is shown as plain text.
                    if (dataItem.stringValue.startsWith("<data>") && dataItem.stringValue.endsWith("</data>")) {
                        RelativeLayout relativeLayoutEventDataView = (RelativeLayout)eventDataView.findViewById(R.id.event_data_view);
                        relativeLayoutEventDataView.setBackgroundResource(R.drawable.list_selector);
                        // The value must contain <name> and </name>; for example,
                        // <data><name>a.pdf</name><type>application/pdf</type></data> shows
                        // "a.pdf".
                        textViewStringValue.setText(
                                dataItem.stringValue.substring(
                                        dataItem.stringValue.indexOf("<name>") + "<name>".length(),
                                        dataItem.stringValue.indexOf("</name>")
                                )
                        );
                        if (dataItem.blobValue64 != null) {
                            byte[] blobValue = null;
                            try {
                                // A data-URI style value such as data:<mime>;base64,<payload> is
                                // decoded from just after ";base64,"; a bare base64 string is
                                // decoded whole.
                                if (dataItem.blobValue64.contains(";base64,")) {
                                    blobValue = Base64.decode(
                                        dataItem.blobValue64.substring(
                                                dataItem.blobValue64.indexOf(";base64,") + ";base64,".length()
                                        ),
                                        Base64.DEFAULT
                                    );
                                } else {
                                    blobValue = Base64.decode( dataItem.blobValue64, Base64.DEFAULT);
                                }
                            } catch (Exception ignored) {
                            }
                            // If decoding threw, this stays null and a tap on the item does
                            // nothing. The final copy lets the click listener capture it.
                            final byte[] fileBytes = blobValue;
                            eventDataView.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FileOutputStream out = null;
                                    // The MIME type is read from the <type> tags at tap time and
                                    // is passed to the intent.
                                    String type = dataItem.stringValue.substring(
                                            dataItem.stringValue.indexOf("<type>") + "<type>".length(),
                                            dataItem.stringValue.indexOf("</type>")
                                    );
                                    if (fileBytes != null) {
                                        try {
                                            File extCacheDir = activity.getExternalCacheDir();
                                            // getName keeps only the last path segment of the
                                            // shown name, so "dir/a.pdf" is written as a.pdf
                                            // directly in the cache directory.
                                            File file = new File(
                                                    extCacheDir,
                                                    new File(textViewStringValue.getText().toString()).getName()
                                            );
                                            out = new FileOutputStream(file);
                                            out.write(fileBytes);
                                            // The stream is closed before the viewer starts, so
                                            // the whole file is written when the viewer opens it.
                                            out.close();

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(file), type );
                                            // The viewer is not kept in the back stack once the
                                            // user leaves it.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            try {
                                                activity.startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                                                dlg.setTitle(R.string.alert_no_activity_intent_title);
                                                // The part after the slash names the type in the
                                                // message: "application/pdf" gives "pdf". With no
                                                // slash, indexOf returns -1 and the whole type is
                                                // used.
                                                String typeLabel = type.substring( type.indexOf('/') + 1 );
                                                dlg.setMessage( activity.getString(R.string.alert_no_activity_intent_message, typeLabel) );
                                                dlg.setNegativeButton(R.string.alert_no_activity_intent_button, null);
                                                dlg.show();
                                            }

                                        } catch (IOException e) {
                                            // The stream is closed here too, because the failure
                                            // may come from write after the file was opened.
                                            if (out != null) {
                                                try {
                                                    out.close();
                                                } catch (IOException ignored) {
                                                }
                                            }
                                            Log.w(TAG, e.getMessage());
                                        }
                                    }
                                }
                            } );
                        }
                    } else {
                        textViewStringValue.setText( dataItem.stringValue );
                    }

                } else {
                    textViewStringValue.setText("");
                }

                linearLayoutData.addView(eventDataView);
            }
        }

        return vi;
    }
}
