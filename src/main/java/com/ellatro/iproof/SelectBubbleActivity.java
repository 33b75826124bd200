package com.ellatro.iproof;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellatro.iproof.webservice.Bubble;
import com.ellatro.iproof.webservice.BubbleImage;
import com.ellatro.iproof.webservice.DataRequest;
import com.ellatro.iproof.result.ResearchResultErrorActivity;

import java.util.List;

import org.kobjects.base64.Base64;

/**
 * Shows the control bubble images of the current seal response and lets the user pick one. A pick
 * opens a zoom screen, and its result decides whether to move on.
 */
public class SelectBubbleActivity extends AppCompatActivity
{
	private final static String logTag = SelectBubbleActivity.class.getSimpleName();
	
	/**
	 * Nine image slots. Position i in the control bubble list maps to slot i.
	 */
	static final int[] bubbleViewIds = {
		R.id.imageViewCapchaBubble_1 ,R.id.imageViewCapchaBubble_2 ,R.id.imageViewCapchaBubble_3 ,
		R.id.imageViewCapchaBubble_4 ,R.id.imageViewCapchaBubble_5 ,R.id.imageViewCapchaBubble_6 ,
		R.id.imageViewCapchaBubble_7 ,R.id.imageViewCapchaBubble_8 ,R.id.imageViewCapchaBubble_9 
	};
	
	private Context context = null;
	ResearchSession session = null;
	private ResultHandler resultHandler = new ResultHandler(this);

	/**
	 * Stays -1 until onCreate counts the bubbles.
	 */
	private int bubbleCount = -1;
	
	private void showBubbles( List<Integer> capchaIndexes )
	{
		for( int i=0; i<this.bubbleCount ; i++) {
			ImageView bubbleView = (ImageView) findViewById(bubbleViewIds[i]);
			// Images are built in onStart and kept in the session, so coming back to this screen
			// reuses them.
			bubbleView.setImageBitmap( session.controls.bubble.images[i].bitmap );
		}		
	}
	
	private void openBubbleZoom(int capchaIndex) {
		Intent capchIntent = new Intent(context, AffImageBubbleCapchaZoomActivity.class);
		capchIntent.putExtra("AffImageBubbleCapchaZoomActivity_BUBBLE_ID", capchaIndex );
		// Request code 0 is matched in onActivityResult.
		startActivityForResult( capchIntent, 0 );
		// the progress bar is opened once the zoom activity returns its result
	}

	private void goToProgressBar() {
		// run the progress bar activity
		Intent selectionIntent = new Intent(this, ProgressBarActivity.class);
		selectionIntent.putExtra("ProgressBarActivity_CALLER", "SelectBubbleActivity");
		startActivity(selectionIntent);
		finish();
	}
	
	public void showError(int errCode, String errorMessage ) {
		// run the error activity
		Intent errorIntent = new Intent(this, ResearchResultErrorActivity.class);
		errorIntent.putExtra("ResearchResultError_ERROR_CODE", errCode);
		errorIntent.putExtra("ResearchResultError_ERROR_MSG", errorMessage);
		startActivity(errorIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( requestCode == 0 ) {
			// Result code 1 means the bubble was confirmed. Any other result leaves the user here
			// to choose again.
			if ( resultCode == 1 ) {
				// if seleted : go to progress bar
				this.goToProgressBar();
			}
			// otherwise : remain at the selection activity
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		context = this;
		// get the session data
		session = AccueilScreenActivity.sharedState;
		
		// show capch images
		// render only requested numbers.
		bubbleCount = session.response.findControlBubbleIndexes().size();
		// The layout depends on the count. For example, 2 bubbles give the 3-slot layout, 5 give
		// the 6-slot layout, and 7 or more give the 9-slot layout.
		if ( bubbleCount <= 3 ) {
			setContentView(R.layout.selectbubblescreen_3);
		} else if ( bubbleCount <= 6 ) {
			setContentView(R.layout.selectbubblescreen_6);
		} else {
			setContentView(R.layout.selectbubblescreen_9);
		} 

		// Backgound color portrait / paysage
		Configuration orientationConf = getResources().getConfiguration();
		if (orientationConf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.selectbubblescreen).setBackgroundResource(R.drawable.fd_portrait_transp);
		} else {
			findViewById(R.id.selectbubblescreen).setBackgroundResource(R.drawable.fd_paysage_transp);
		}
		TextView title = (TextView) findViewById(R.id.textViewSelectBubble);
		TextView refText = (TextView) findViewById(R.id.textViewRefBubble);
		refText.setText(session.getReference());
		title.setText(R.string.choiseBubble);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// get the response control set data
		final List<Integer> bubbles = session.response.findControlBubbleIndexes();
		int cc = bubbles.size();
		// With no control bubble there is nothing to choose, so the screen closes.
		if ( cc == 0 ) {
			finish();
			return;
		}
		// Compared against the count that picked the layout in onCreate.
		if ( cc != bubbleCount ) {
			// should not occur
			String errMsg = "Error : The number of capcha have dynamically changed";
			Log.w(logTag, errMsg);
			resultHandler.showError(-1, errMsg);	
		}
		// Images are decoded once per session. Later starts reuse the stored Bubble.
		if ( session.controls.bubble == null ) {
			// fill local capch information with images
			session.controls.bubble = new Bubble();
			session.controls.bubble.images = new BubbleImage[cc];
			for ( int i = 0 ; i < cc ; i++ ) {
				DataRequest bubbleRequest = session.response.dataRequests.get(bubbles.get(i));
				String bubbleImage64 = bubbleRequest.detail.content;
				// One missing image aborts the screen. The bubble is cleared so the next start
				// rebuilds every image instead of showing a partial set.
				if ( bubbleImage64 == null ) {
					showError(-1, "capcha image is null !");
					finish();
					// drop the partially filled images
					session.controls.bubble = null;
					return;
				}
				byte[] buffer = Base64.decode(bubbleImage64);
				session.controls.bubble.images[i] = new BubbleImage( BitmapFactory.decodeByteArray(buffer, 0, buffer.length) );
			}
		}
		
		// add action(s) to capcha(s)
		for ( int i = 0 ; i < cc ; i++ ) {
			ImageView bubbleView = (ImageView) findViewById(bubbleViewIds[i]);
			bubbleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// find the index of the selected view
					int i = 0;
					for( ; i< bubbleViewIds.length ; i++ ) {
						if ( bubbleViewIds[i] == v.getId() ) {
							break;
						}
					}
					if ( i == bubbleViewIds.length ) {
						// no view found
						return;
					}
					// i is the local index of the bubble in the response
					DataRequest bubbleRequest = session.response.dataRequests.get(bubbles.get(i));
					// The choice is stored in the session before zooming. If the zoom is not
					// confirmed, it stays set until another bubble is tapped.
					session.controls.bubble.value = bubbleRequest.detail.value;
					// zoom on the image
					openBubbleZoom(i);
				}});
		}

		// show all capchas
		showBubbles(bubbles);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only the 3-slot portrait layout is adjusted, and only once the views have been measured.
		if ( bubbleCount <= 3 ) {
			Configuration orientationConf = getResources().getConfiguration();
			if (orientationConf.orientation == Configuration.ORIENTATION_PORTRAIT) {
				// as the size of view is now set, resize the view group
				ImageView bubbleView = (ImageView) findViewById(R.id.imageViewCapchaBubble_1);
				// The width is 0 until layout has run, and then nothing is changed.
				int bubbleWidth = bubbleView.getWidth();
				
				if ( bubbleWidth > 0 ) {
					// set the size of the center to correct positioning
					bubbleView = (ImageView) findViewById(R.id.imageViewCapchaBubble_3);
					bubbleView.getLayoutParams().width = bubbleWidth;
					// select the parent view, and set the gravity to center
					LinearLayout vGroup = (LinearLayout) bubbleView.getParent();
					vGroup.setGravity(Gravity.CENTER_HORIZONTAL);
				}
			}
		}
	}
}
