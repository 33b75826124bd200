/*
 * Shows the product name screen of a research result: it reads the shared ResearchSession kept on
 * AccueilScreenActivity, fills in the tag reference number and the product name, and displays one
 * product picture at a time. Four radio buttons act as tabs to the other result screens. Swipes on
 * the picture step through the pictures or move to the description screen. The picture index is
 * restored in onCreate, from saved state or else from intent extras, and saved again in
 * onSaveInstanceState. Back must be pressed twice before the home screen is reopened.
 */
package com.ellatro.iproof.result;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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

import java.util.Timer;

/**
 * Define the UI of the product name screen
 *
 */
public class ResearchResultProductNameActivity extends AppCompatActivity
{
    private final static String logTag = ResearchResultProductNameActivity.class.getSimpleName();
    private Context context = null;
    /**
     * Read in onCreate; its response must hold a product and a tag, since both are dereferenced
     * without null checks.
     */
    private ResearchSession dataHolder = null;
    /**
     * Tab buttons in order: this screen, description, reference, events. Only indices 1 to 3 get
     * click handlers, and onResume resets which one is checked.
     */
    private RadioButton[] radioButtons = new RadioButton[4];
    private ImageView pictureView = null;

    /**
     * pictureCount is read once in onCreate. pictureIndex is the zero-based image shown, and the
     * swipe handlers only move it within 0 to pictureCount - 1.
     */
    int pictureCount = 0, pictureIndex = 0;

    /**
     * Kept so that the second back press can cancel the hint; quitPending records that the first
     * press happened.
     */
    private Toast quitToast = null; // used to handle quit
    boolean quitPending = false;

    /**
     * Show a product picture if exist, masked otherwise.
     */
    final void showProductPicture()
    {
        // A null bitmap hides the picture view and shows the no-image text instead, so exactly one
        // of the two views is visible after each call.
        final Bitmap bitmap = dataHolder.response.product.getImage(
                pictureIndex);

        final TextView noImageView = (TextView) findViewById(R.id.noImageViewPictureProduct);
        if (null != bitmap)
        {
            pictureView.setVisibility(View.VISIBLE);
            pictureView.setImageBitmap(bitmap);
            noImageView.setVisibility(View.GONE);
        }
        else
        {
            pictureView.setVisibility(View.GONE);
            noImageView.setText(R.string.noImageProduct);
            noImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Go to the zoom product picture screen
     */
    final void openZoomScreen()
    {
        // Passes the current index under the key the zoom screen reads, so it opens on the picture
        // being shown.
        final Intent intent = new Intent(context, ZoomProductPictureScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("ZoomProductPictureScreen_IMAGE_PRODUCT_INDEX", pictureIndex);
        startActivity(intent);
    }

    /**
     * Go to the product description screen
     */
    final void openProductDesc()
    {
        final Intent intent = new Intent( context, ResearchResultProductDescActivity.class);
        // REORDER_TO_FRONT brings an existing instance of the target screen forward instead of
        // creating another, so moving between tabs does not pile up copies.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity( intent);
    }

    /**
     * Go to the reference screen
     */
    final void openRef()
    {
        final Intent intent = new Intent(context, ResearchResultRefActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Go to the event screen
     */
    final void openGetEvent()
    {
        // Starts the events screen only when the response has at least one event; otherwise the
        // call does nothing.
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

    /*
     * Go to the home screen.
     */
    private void goHome()
    {
        final Intent intent = new Intent(
                context,
                AccueilScreenActivity.class);
        // CLEAR_TOP finishes the activities stacked above an existing home screen instance, so the
        // result screens leave the back stack.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * When the activity is started. Use to initialize all UI components.
     */
    @Override
    public void onCreate(final Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);
        setContentView( R.layout.researchresultproductname);
        this.context = this;

        // The session comes from a static field on the home activity rather than from the intent,
        // so that field must be filled before this screen starts.
        this.dataHolder = AccueilScreenActivity.sharedState;

        pictureCount = dataHolder.response.product.getImageCount();

        // Set the current picture index
        Bundle getBundle;
        // Saved state takes priority over intent extras, so a recreated screen shows the last
        // picture viewed, not the one first requested.
        if (saveInstanceState != null)
            getBundle = saveInstanceState;
        else
            getBundle = getIntent().getExtras();
        if (getBundle != null)
        {
            final int index = getBundle.getInt(
                    "ResearchResultProductNameActivity_IMAGE_PRODUCT_INDEX", -1);
            // -1 is the default that means no index was stored. An index at or past pictureCount
            // is ignored: with 3 pictures, an index of 5 leaves pictureIndex at 0.
            if (index != -1) {
                if (index < pictureCount) {
                    pictureIndex = index;
                }
            }
        }

        // background afficher
        {
            // verifications que le fond d'écran est compatible à l'orientation sinon le charger case portrait ou paysage
            final int orientation = getResources().getConfiguration().orientation;
            // Only portrait gets the portrait background; any other orientation value falls to the
            // landscape one.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                findViewById(R.id.screenNameProduct).setBackgroundResource(R.drawable.fd_portrait_transp);
            } else {
                findViewById(R.id.screenNameProduct).setBackgroundResource(R.drawable.fd_paysage_transp);
            }
        }


        radioButtons[0] = (RadioButton)findViewById(R.id.radio0_name);
        radioButtons[1] = (RadioButton)findViewById(R.id.radio1_name);
        radioButtons[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                openProductDesc();
            }
        });
        radioButtons[2] = (RadioButton)findViewById(R.id.radio2_name);
        radioButtons[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                openRef();
            }
        });
        radioButtons[3] = (RadioButton)findViewById(R.id.radio3_name);
        // With no event list, or an empty one, the events tab is hidden and gets no listener.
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

        pictureView = (ImageView)findViewById(R.id.imageViewPictureProduct);
        // A tap opens the zoom screen, a left swipe opens the description, and vertical swipes
        // step through the pictures.
        pictureView.setOnTouchListener(new SwipeTouchListener(context)
        {
            @Override
            public boolean onTap()
            {
                openZoomScreen();
                return true;
            }

            @Override
            public void onSwipeLeft()
            {
                openProductDesc();
            }

            @Override
            public void onSwipeUp()
            {
                // Steps forward only while another picture exists. With 3 pictures, index 2 stays
                // at 2. With none, 0 < -1 is false and nothing changes.
                if (pictureIndex < pictureCount - 1)
                {
                    pictureIndex++;
                    showProductPicture();
                }
            }

            @Override
            public void onSwipeDown()
            {
                // Steps back, stopping at the first picture.
                if (pictureIndex > 0)
                {
                    pictureIndex--;
                    showProductPicture();
                }
            }
        });

        // fill in the reference field
        ((TextView) findViewById(R.id.textViewRef)).setText(dataHolder.response.tag.number);

        // Fill in the product Name field
        ((TextView) findViewById(R.id.textViewProductName)).setText(dataHolder.response.product.getName());

        ((RelativeLayout)findViewById(R.id.screenNameProduct)).setOnTouchListener(
                new SwipeTouchListener(context)
        {
            // The whole layout also reacts to a left swipe, so the description can be reached from
            // outside the picture.
            @Override
            public void onSwipeLeft()
            {
                openProductDesc();
            }
        });

        // Show the product picture if exist
        showProductPicture();
    }

    /**
     * Add the quit item to the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Group 0, item id 0, order 2; onOptionsItemSelected matches item id 0 to go home.
        menu.add(0, 0, 2, R.string.menu_quit);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Use to catch event key.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean ret = true;
        // ret stays true for back, so the key is always consumed and the default handling never
        // finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.i(logTag, "back button pressed");
            if (!this.quitPending)
            {
                // First press: show a hint and schedule ClearProductNameFlagTask to run once after
                // 2000 ms on the Timer's background thread. A further press while quitPending is
                // still set goes home.
                this.quitToast = Toast.makeText( this, this.getString( R.string.double_quit), Toast.LENGTH_SHORT);
                this.quitToast.show();
                this.quitPending = true;

                final ClearProductNameFlagTask task = new ClearProductNameFlagTask( this);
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
     * Used to catch menu item selection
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
     * This method is called when return to this screen.
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every return. The tab that was tapped to leave stays checked, so this resets the
        // tabs and marks only tab 0, this screen.
        radioButtons[0].setChecked(true);

        for (int i = 1; i < 4; i++)
            radioButtons[i].setChecked(false);
    }

    @Override
    protected void onSaveInstanceState(final Bundle saveInstanceState)
    {
        // Stored under the same key onCreate reads, so a recreated activity shows the same
        // picture.
        saveInstanceState.putInt(
                "ResearchResultProductNameActivity_IMAGE_PRODUCT_INDEX",
                pictureIndex);
        super.onSaveInstanceState(saveInstanceState);
    }

    /*
    * Use to put an animation at the screen start.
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
