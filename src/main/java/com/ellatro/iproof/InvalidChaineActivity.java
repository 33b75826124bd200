/*
 * Shows the string passed in the InvalidChaineActivity_CHAIN extra over a background matching the
 * orientation; tapping the scan image finishes the screen and returns to the one that opened it.
 */
package com.ellatro.iproof;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class InvalidChaineActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chaine_recup_invalid_screen);

        // The intent must carry extras, since getExtras() is used without a null check.
        final String chaine = getIntent().getExtras().getString("InvalidChaineActivity_CHAIN");

        // Set theme
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            this.findViewById(R.id.chaine_recup_invalid_screen).setBackgroundResource(R.drawable.fd_portrait_transp);
        else
            this.findViewById(R.id.chaine_recup_invalid_screen).setBackgroundResource(R.drawable.fd_paysage_transp);

        final TextView textChaine =  (TextView) findViewById(R.id.textChaineRecup);
        textChaine.setText(chaine);
        ImageView imageViewScan = (ImageView) findViewById(R.id.imageViewScan);
        imageViewScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing brings back whichever screen launched this one.
                finish();
            }
        });
    }
}
