/*
 * Lists past reference lookups from HistoryStore and lets the user replay one or clear them all.
 * loadHistory rebuilds the list each time the screen starts and after clearing, recording in
 * listviewId which store entry id sits at each row position. A tap looks up the entry by that id,
 * starts the shared session with its reference and the shared location tracker, and opens the
 * progress screen tagged with this screen's caller name. The options menu leads to scan, search
 * and about.
 */
package com.ellatro.iproof;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ellatro.iproof.a.a.HistoryEntry;
import com.ellatro.iproof.a.a.HistoryStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoriqueScreenActivity extends AppCompatActivity {
    static final String logTag = HistoriqueScreenActivity.class.getSimpleName();
    Context context = null;
    ResearchSession sharedState = null;
    private ListView listViewRefHisto = null;
    /**
     * Maps list row position to history entry id; filled in loadHistory and read in the item click
     * listener.
     */
    SparseIntArray listviewId = null;

    /**
     * This screen is not finished, so it stays under the progress screen; the caller tag must
     * match the string ProgressBarActivity compares.
     */
    final void openProgressBar()
    {
        Intent myIntent = new Intent(this, ProgressBarActivity.class);
        myIntent.putExtra("ProgressBarActivity_CALLER", "historiqueScreenActivity");
        startActivity(myIntent);
    }

    void loadHistory()
    {
        // Does nothing until onCreate has found the list view.
        if(listViewRefHisto != null){

            List<HashMap<String, String>> historyData = new ArrayList<>();
            List<HistoryEntry> lesRefHisto = HistoryStore.listEntries(context, null);

            if (lesRefHisto != null) {
                //on recupere les references encode dans le listview
                for (int i = 0; i < lesRefHisto.size(); i++) {
                    HistoryEntry ref = lesRefHisto.get(i);
                    HashMap<String, String> itemref = new HashMap<>();

                    // Positions are rewritten from 0 on every load, so shown rows map to current
                    // ids; higher positions left from a longer earlier list stay in the array but
                    // match no row.
                    listviewId.append(i, ref.getId());
                    itemref.put("date", ref.getDate());
                    itemref.put("ref", ref.getReference());
                    historyData.add(itemref);
                }
            }
            //adaptateur pour le remplissage du listview par les références

            final HistoriqueAdapter adaptref = new HistoriqueAdapter(this, this, historyData, R.layout.entete_ligne_list_reference, new String[]{"date", "ref"}, new int[]{R.id.txtReferenceDate, R.id.txtReferenceName});

            // The adapter binds each map's date and ref values to the two text views of the row
            // layout.
            listViewRefHisto.setAdapter(adaptref);

            // si le listview contient 0 référence on desactive le boutton supprimer
            if (historyData.size() == 0) {
                // With no entries the delete button is hidden.
                ImageButton disabledb = (ImageButton) findViewById(R.id.imageButtonDeleteFonction);
                disabledb.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historique_screen);
        context = this;

        /*
        Read data shared with all state instances.
         */
        sharedState = AccueilScreenActivity.sharedState;

        //Gestion de la rotation
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            this.findViewById(R.id.historique_screen).setBackgroundResource(R.drawable.fd_portrait_transp);
        else
            this.findViewById(R.id.historique_screen).setBackgroundResource(R.drawable.fd_paysage_transp);

        //listener pour le boutton supprimer la liste

        ImageButton deletehistoButton = (ImageButton) findViewById(R.id.imageButtonDeleteFonction);

        deletehistoButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Clears the whole store, then reloads so the list and the delete button reflect
                // the empty history.
                HistoryStore.clearAll(context);
                loadHistory();
            }
        });

        listViewRefHisto = (ListView) findViewById(R.id.listViewHistoriqueReference);
        listviewId = new SparseIntArray();

        listViewRefHisto.setClickable(true);
        listViewRefHisto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                //On récupère l'id de l'enregistrement dans l'historique
                final int histoEntryId = listviewId.get((int) id);
                // The row id from the adapter is the listviewId key; the entry is fetched again
                // from the store and may be missing, which is only logged.
                final HistoryEntry histo = HistoryStore.getEntry(view.getContext(), histoEntryId);
                if (histo == null)
                    Log.w(logTag, "histo equal to null!");
                else {
                    final String ref = histo.getReference();
                    // The session must hold the reference before the progress screen opens,
                    // because that screen reads it to send its request.
                    sharedState.start(ref, AccueilScreenActivity.locationTracker);
                    openProgressBar();
                }
            }
        });
    }

        @Override
        public boolean onCreateOptionsMenu (Menu menu){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_scan, menu);
            inflater.inflate(R.menu.menu_search, menu);
            inflater.inflate(R.menu.menu_about, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            boolean returnval = true;

            switch (item.getItemId()) {
                case R.id.itemAbout:
                    Intent intentAbout = new Intent(this, AboutScreenActivity.class);
                    startActivity(intentAbout);
                    break;

                case R.id.itemScan:
                    Intent intentScan = new Intent(this, ScanStartActivity.class);
                    startActivity(intentScan);
                    // Scan and search finish this screen, while about leaves it on the back stack.
                    finish();
                    break;

                case R.id.itemResearch:
                    Intent intentResearch = new Intent(this, ResearchFillRefActivity.class);
                    startActivity(intentResearch);
                    finish();
                    break;

                default:
                    returnval = super.onOptionsItemSelected(item);
                    break;
            }

            return returnval;
        }

        @Override
        public void onDestroy () {
            super.onDestroy();
        }

        @Override
        public void onStart () {
            super.onStart();
            // Reloading here refreshes the list each time the screen becomes visible again, not
            // only on creation.
            loadHistory();
        }

        @Override
        public void onResume () {
            super.onResume();
        }

        @Override
        public void onStop () {
            super.onStop();
        }

    }
