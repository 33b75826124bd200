package com.ellatro.iproof.result;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.ellatro.iproof.AccueilScreenActivity;
import com.ellatro.iproof.R;
import com.ellatro.iproof.ResearchSession;

/**
 * Shows one product picture from the shared session.
 */
public class ZoomProductPictureScreenActivity extends AppCompatActivity
{
    private final static String logTag = ZoomProductPictureScreenActivity.class.getSimpleName();
    private ResearchSession dataHolder = null;
    private int pictureIndex = 0;

    /**
     * When the activity is started. Use to initialize all UI components.
     */
    @Override
    public void onCreate(final Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);
        setContentView( R.layout.zoom_product_picture_screen);
        this.dataHolder = AccueilScreenActivity.sharedState;

        // The key must match the one set in openZoomScreen; a missing key gives getInt's default
        // of 0. The index is not checked against the picture count here.
        final Bundle bundle = getIntent().getExtras();
        if (null != bundle)
            pictureIndex = bundle.getInt("ZoomProductPictureScreen_IMAGE_PRODUCT_INDEX");

        // verifications que le fond d'écran est compatible à l'orientation sinon le charger case portrait ou paysage
        final int orientation = getResources().getConfiguration().orientation;
        // Any orientation other than portrait gets the landscape background.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.zoom_product_picture_screen).setBackgroundResource(R.drawable.fd_portrait_transp);
        } else {
            findViewById(R.id.zoom_product_picture_screen).setBackgroundResource(R.drawable.fd_paysage_transp);
        }
        // get the picture at the given index.
        final Bitmap bitmap = dataHolder.response.product.getImage(pictureIndex);

        // With a null bitmap, the image view keeps whatever the layout defines.
        if (null != bitmap)
            ((ImageView)findViewById(R.id.imageViewImageProductZoom)).setImageBitmap(bitmap);
    }
}
