/*
 * Shows a static about page in a WebView and offers the scan, search and history screens from its
 * options menu. Each menu choice starts the chosen screen and finishes this one, so pressing back
 * from there does not come back here.
 */
package com.ellatro.iproof;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

public class AboutScreenActivity extends AppCompatActivity {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutscreen);

        WebView html = (WebView) findViewById(R.id.textViewAbout);
        // The about text resource is rendered as HTML markup, not shown as plain text.
        html.loadData(getString(R.string.textAbout), "text/html; charset=UTF-8", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Three menu resources are inflated into one menu, so their items appear together; the
        // about menu is not inflated on this screen.
        inflater.inflate(R.menu.menu_scan, menu);
        inflater.inflate(R.menu.menu_search, menu);
        inflater.inflate(R.menu.menu_histo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnval = true;

        switch (item.getItemId()) {
            case R.id.itemHystorique:
                Intent intenthistorique = new Intent(this, HistoriqueScreenActivity.class);
                startActivity(intenthistorique);
                finish();
                break;

            case R.id.itemScan:
                Intent intentScan = new Intent(this, ScanStartActivity.class);
                startActivity(intentScan);
                finish();
                break;

            case R.id.itemResearch:
                Intent intentResearch = new Intent(this, ResearchFillRefActivity.class);
                startActivity(intentResearch);
                finish();
                break;

            default:
                // Unmatched items keep the framework's default handling and return value.
                returnval = super.onOptionsItemSelected(item);
                break;
        }

        return returnval;
    }
}
