/*
 * Shows the reference screen of a research result from the shared ResearchSession: the tag number,
 * the product name and the tag picture. When a location was recorded, it also shows its latitude,
 * longitude and age, with a map image that opens the point in a map. Radio buttons act as tabs to
 * the name, description and event screens, with this screen as the third tab, and horizontal
 * swipes move to the neighbouring screens. Back must be pressed twice before the home screen is
 * reopened and the result screens are cleared.
 */
package com.ellatro.iproof.result;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellatro.iproof.AccueilScreenActivity;
import com.ellatro.iproof.R;
import com.ellatro.iproof.ResearchSession;
import com.ellatro.iproof.SwipeTouchListener;
import com.ellatro.iproof.b.LocationHolder;

import java.util.Timer;

/**
 * Manage the reference result screen
 *
 */
public class ResearchResultRefActivity extends AppCompatActivity
{
    private final static String logTag = ResearchResultRefActivity.class.getSimpleName();
    private Context context = null;
    /**
     * Taken from the home activity's static field in onCreate; response.tag and response.product
     * are used without null checks.
     */
    private ResearchSession dataHolder = null;
    /**
     * Tabs in order: name, description, this screen, events. Index 2 gets no listener because it
     * is the current screen.
     */
    private RadioButton[] radioButtons = new RadioButton[4];
    private Toast quitToast = null;
    /**
     * Set by the first back press; while it is set, the next back press goes home.
     */
    boolean quitPending = false;

    /**
     * Go to Product Name Screen.
     */
    final void openProductName()
    {
        final Intent intent = new Intent(
                context,
                ResearchResultProductNameActivity.class);
        // REORDER_TO_FRONT brings an existing name screen forward instead of creating a second
        // one. That instance does not run onCreate again, so it keeps the picture it was showing.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Go to Product Desc Screen.
     */
    final void openProductDesc()
    {
        final Intent intent = new Intent( context, ResearchResultProductDescActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Go to Event screen
     */
    final void openGetEvent()
    {
        // Does nothing when there are no events, which matters because the left swipe calls this
        // without its own check.
        if (dataHolder.response.listEvent != null
                && dataHolder.response.listEvent.events.size() != 0)
        {
            final Intent intent = new Intent(
                    context,
                    ResearchResultGetEventActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Clear history and go to the main screen
     */
    private void goHome()
    {
        final Intent intent = new Intent(
                context,
                AccueilScreenActivity.class);
        // CLEAR_TOP finishes everything above an existing home screen, so back from home does not
        // return to the result screens.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /*
     * (non-Javadoc)
     * This method is called when this activity is started. Used to init the UI.
     */
    @Override
    public void onCreate(final Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);
        setContentView( R.layout.researchresultrefscreen);
        this.context = this;

        // Set by the home screen; it must hold a response before this screen is created.
        this.dataHolder = AccueilScreenActivity.sharedState;

        //background afficher
        //verifications que le fond d'écran est compatible à l'orientation sinon le charger case portrait ou paysage
        int orientation = getResources().getConfiguration().orientation;
        // Only portrait gets the portrait background; every other orientation value falls to the
        // landscape one.
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            findViewById(R.id.researchresultrefscreen).setBackgroundResource(R.drawable.fd_portrait_transp);
        }
        else
        {
            findViewById(R.id.researchresultrefscreen).setBackgroundResource(R.drawable.fd_paysage_transp);
        }

        radioButtons[0] = (RadioButton)findViewById(R.id.radio0_ref);
        radioButtons[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                openProductName();
            }
        });
        radioButtons[1] = (RadioButton)findViewById(R.id.radio1_ref);
        radioButtons[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                openProductDesc();
            }
        });
        radioButtons[2] = (RadioButton)findViewById( R.id.radio2_ref);
        radioButtons[3] = (RadioButton)findViewById(R.id.radio3_ref);
        // With no event list, or an empty one, the events tab is hidden and left without a
        // listener.
        if (dataHolder.response.listEvent == null ||
                dataHolder.response.listEvent.events.size() <= 0)
            radioButtons[3].setVisibility(View.GONE);
        else
            radioButtons[3].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v)
                {
                    openGetEvent();
                }
            });

        //recuperation de la référence
        ((TextView)findViewById(R.id.textViewRef)).setText
                (dataHolder.response.tag.number);

        // Show the product Name
        final TextView designationView = (TextView)findViewById(R.id.textViewProductName);
        designationView.setText( dataHolder.response.product.getName());

        final ImageView centeredPictureView = (ImageView)findViewById(R.id.imageViewBubbleRef);
        final TextView noCenteredImageView = (TextView)findViewById(R.id.noImageViewBubbleRef);
        // The centred view shows the tag's own image, not a product picture.
        final Bitmap bitmap = dataHolder.response.tag.getImage();

        if (null != bitmap)
        {
            centeredPictureView.setVisibility(View.VISIBLE);
            centeredPictureView.setImageBitmap(bitmap);
            // INVISIBLE rather than GONE keeps each hidden view's space, so the layout does not
            // shift between the image and no-image cases.
            noCenteredImageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            centeredPictureView.setVisibility(View.INVISIBLE);
            noCenteredImageView.setText(R.string.noImageTag);
            noCenteredImageView.setVisibility(View.VISIBLE);
        }

        // Display the location
        if (null == dataHolder.locationHolder || null == dataHolder.locationHolder.location)
            findViewById(R.id.relativeLayout_gps).setVisibility(View.GONE);
        else
        {
            findViewById(R.id.relativeLayout_gps).setVisibility(View.VISIBLE);
            // Final so the map click handler can capture it. The age shown is getAgeMillis divided
            // by 1000 with integer division, so 2500 shows as 2.
            final Location location = dataHolder.locationHolder.location;
            ((TextView)findViewById(R.id.textViewLatitude)).setText(
                    getString( R.string.gps_latitude, location.getLatitude()));
            ((TextView)findViewById(R.id.textViewLongitude)).setText(
                    getString( R.string.gps_longitude,location.getLongitude()));
            ((TextView)findViewById(R.id.textViewTimeSpan)).setText(getString(R.string.gps_timespan,
                    LocationHolder.getAgeMillis(location) / 1000));

            ((ImageView)findViewById(R.id.imageViewMap)).setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // open the location in a map viewer
                    final StringBuilder builder = new StringBuilder();
                    // The point appears twice: once as the search term and once after /@ with 13z.
                    // For latitude 48.5 and longitude 2.25 the path ends in
                    // search/48.5,2.25/@48.5,2.25,13z.
                    builder.append("https://www.google.com/maps/search/");
                    builder.append(location.getLatitude()).append(",").append(
                            location.getLongitude());
                    builder.append("/@").append(location.getLatitude()).append(",");
                    builder.append(location.getLongitude()).append(",13z");
                    final Uri gmmIntentUri = Uri.parse( builder.toString());
                    // ACTION_VIEW on an https URI lets the system choose an installed app able to
                    // open it.
                    final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    startActivity(mapIntent);
                }
            });
        }

        final RelativeLayout layout = (RelativeLayout)findViewById(R.id.researchresultrefscreen);
        // A left swipe goes forward to events, which only opens if events exist; a right swipe
        // goes back to the description.
        layout.setOnTouchListener( new SwipeTouchListener( context)
        {
            @Override
            public void onSwipeLeft()
            {
                openGetEvent();
            }

            @Override
            public void onSwipeRight()
            {
                openProductDesc();
            }
        });
    }

    /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
    */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Group 0, item id 0, order 2; onOptionsItemSelected matches item id 0 to go home.
        menu.add(0, 0, 2, R.string.menu_quit);

        return super.onCreateOptionsMenu(menu);
    }

    /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
    */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // ret stays true for back, so the key is always consumed and the default handling never
        // finishes this activity.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.i(logTag, "back button pressed");
            if (!this.quitPending)
            {
                // First press: show a hint and schedule ClearRefFlagTask to run once after 2000 ms
                // on the Timer's background thread. A further press while quitPending is still set
                // goes home.
                this.quitToast = Toast.makeText( this, this.getString( R.string.double_quit), Toast.LENGTH_SHORT);
                this.quitToast.show();
                this.quitPending = true;

                final ClearRefFlagTask task = new ClearRefFlagTask( this);
                new Timer().schedule( task, 2000);
            }
            else
            {
                // The hint toast is cancelled so it does not linger over the home screen.
                if (null != this.quitToast)
                    this.quitToast.cancel();

                goHome();
            }
        }
        else
            ret = super.onKeyDown( keyCode, event);

        return ret;
    }

    /**
     *
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean ret;

        switch ( item.getItemId())
        {
         case 0:
                goHome();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected( item);
        }

        return ret;
    }

    /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onResume()
    */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Each time the screen comes back, only the reference tab is checked, undoing the check
        // left by whichever tab was tapped to leave.
        radioButtons[0].setChecked(false);
        radioButtons[1].setChecked(false);
        radioButtons[2].setChecked(true);
        radioButtons[3].setChecked(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // Applies the fade each time the screen becomes visible, including when it is reordered to
        // the front.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
