/*
 * UI-thread task posted by ScanSession.hidePreview that closes the camera and then hides the
 * preview view, skipping either step while its object is still null.
 */
package com.ellatro.iproof.scan;

import android.view.View;

class HidePreviewTask implements Runnable {

	final ScanSession owner;
	
	
	HidePreviewTask(ScanSession owner)
	{
		this.owner = owner;
		
	}
	@Override
	public void run() {
		try {
			if(owner.previewManager !=null){
			owner.previewManager.closeCamera();
			}
			if(owner.preview != null)
			{

				owner.preview.setVisibility(View.GONE);
				
			}
		}
		catch(Throwable t)
		{

		}

	}

}
