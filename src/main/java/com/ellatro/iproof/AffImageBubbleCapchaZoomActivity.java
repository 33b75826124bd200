/*
 * Shows one captcha bubble image full-screen and reports through the result code whether the user
 * picked it. The bubble index arrives as an intent extra and selects an image from the shared
 * session's bubble list; the choose button returns 1 and the back key returns 0.
 */
package com.ellatro.iproof;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class AffImageBubbleCapchaZoomActivity extends AppCompatActivity {
    /**
     * Read once, when the activity is constructed, from the home screen's static session.
     */
    private final ResearchSession sharedState = AccueilScreenActivity.sharedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_capcha_full_screen);

        // Get selected compartment identifier
        final int id = getIntent().getExtras().getInt("AffImageBubbleCapchaZoomActivity_BUBBLE_ID",0);

        //Gestion de la rotation
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            this.findViewById(R.id.image_capcha_full_screen).setBackgroundResource(R.drawable.fd_portrait_transp);
        else
            this.findViewById(R.id.image_capcha_full_screen).setBackgroundResource(R.drawable.fd_paysage_transp);

        // Récuparation de l'image
        ImageView imageBubble = (ImageView) findViewById(R.id.imageViewCapchaSelected);
        // The id falls back to 0 when the extra is absent and must be a valid index into images.
        imageBubble.setImageBitmap(sharedState.controls.bubble.images[id].bitmap);

        final Button nextButton = (Button) findViewById(R.id.buttonChoiseBubble);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result 1 tells the calling screen that this bubble was chosen.
                setResult(1);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        // Back returns result 0, meaning not chosen, instead of the default handling; other keys
        // are handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

}
