/*
 * Collects control key values for the product response held in the shared session, one value per
 * screen instance. Each instance shows the next control, chosen by how many keys are already
 * stored, saves the typed text as a ControlKey, then restarts itself for the next control, opens
 * bubble selection when the response has bubble controls, or opens the progress screen to send the
 * data. Progress between instances lives only in sharedState.controls.keys.
 */
package com.ellatro.iproof;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellatro.iproof.webservice.ControlKey;
import com.ellatro.iproof.webservice.DataRequest;

public class FillCCPActivity extends AppCompatActivity {

    private static final String logTag = FillCCPActivity.class.getSimpleName();

    private ResearchSession sharedState = null;
    private EditText saisieCCP = null;

    private DataRequest productControlItemSelected = null;

    /**
     * Total number of control keys the response asks for; compared with the stored key count after
     * each entry.
     */
    private int nbrValeursCCPAsaisir = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fillccpscreen);

        /*
        Read data shared with all state instances.
         */
        sharedState = AccueilScreenActivity.sharedState;

        //Gestion de la rotation
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            this.findViewById(R.id.fillccpscreen).setBackgroundResource(R.drawable.fd_portrait_transp);
        else
            this.findViewById(R.id.fillccpscreen).setBackgroundResource(R.drawable.fd_paysage_transp);

        final TextView ref = (TextView) findViewById(R.id.textViewRefCCP);
        final TextView nomccp = (TextView) findViewById(R.id.textControlName);
        saisieCCP = (EditText) findViewById(R.id.editTextSaisieCCP);
        final ImageButton nextButton = (ImageButton) findViewById(R.id.buttonSubmitCCP);

        //initialisation de la référence pour cette instance
        ref.setText(sharedState.getReference());

        // findControlKeyIndexes gives positions in response.dataRequests, so its size is the
        // number of values to type.
        nbrValeursCCPAsaisir = sharedState.response.findControlKeyIndexes().size();
        final int nbrValeursCCPSaisies = sharedState.controls.keys.size();

        Log.i(logTag,"nombre de valeur de controle : "+nbrValeursCCPAsaisir);

        // The count of keys already stored picks the next control. With 3 control indexes and 1
        // stored key, findControlKeyIndexes().get(1) is shown. Opening this screen once all keys are
        // stored makes the get fail.
        final int index = sharedState.response.findControlKeyIndexes().get(nbrValeursCCPSaisies);
        productControlItemSelected = sharedState.response.dataRequests.get(index);
        // Shows the name of the control the user must fill in.
        nomccp.setText(productControlItemSelected.detail.name);

        //listener pour la touche d'envoi
        saisieCCP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's send action submits; other actions return false and keep
                // their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitValue();
                    handled = true;
                }
                return handled;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitValue();
            }
        });

    }

    /**
     * Shared by the keyboard send action and the submit button.
     */
    final void submitValue()
    {
        String valueToCheck = saisieCCP.getText().toString();
        TextView messageErreur = (TextView) findViewById(R.id.textSaisieCCP);

        // Empty input shows a retype message and stores nothing, so the same control stays on
        // screen.
        if (valueToCheck.isEmpty()) {
            messageErreur.setText(R.string.ResaisirCCP);
            saisieCCP.setText("");
            return;
        }

        //On enregistre la saisie
        ControlKey key = new ControlKey(productControlItemSelected.detail.id);
        // The key is tied to the control's detail id and holds the raw text; adding it makes the
        // next instance pick the following control.
        key.value = valueToCheck;
        sharedState.controls.keys.add(key);

        // Example: with 3 keys required, the first two entries leave the size at 1 then 2 and the
        // screen restarts; the third makes it 3 and moves on.
        if (sharedState.controls.keys.size() < nbrValeursCCPAsaisir) {
            //S'il reste des saisies de données de contrôles nécessaires
            restartFillCCP();
        }


        else {
            //Sinon on passe à l'écran du capcha
            final int capchaCount = sharedState.response.findControlBubbleIndexes().size();
            // With no bubble controls the captcha step is skipped and the data goes straight to
            // the progress screen.
            if(capchaCount >0)
                openSelectBubble();

            else{
                openProgressBar();
            }

        }
    }

    private void restartFillCCP() {
        Intent intent = new Intent(this, FillCCPActivity.class);
        startActivity(intent);
        // Finishing removes this instance, so back does not step through earlier entries.
        finish();
    }

    private void openSelectBubble() {
        Intent intent = new Intent(this, SelectBubbleActivity.class);
        startActivity(intent);
        finish();
    }

    private void openProgressBar() {
        Intent myIntent = new Intent(this, ProgressBarActivity.class);

        // The simple class name, FillCCPActivity, is the caller tag that ProgressBarActivity
        // compares against.
        myIntent.putExtra("ProgressBarActivity_CALLER", this.getClass().getSimpleName());

        startActivity(myIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
