/*
 * UI-thread task posted by ScanSession.showPreview that makes the preview visible, then sets the
 * flash mode before starting the camera preview; the camera steps run only when both objects
 * exist.
 */
package com.ellatro.iproof.scan;

import android.view.View;

class ShowPreviewTask implements Runnable {

	final ScanSession owner;
	private final int flashMode;
	
	ShowPreviewTask(ScanSession owner, int flashMode)
	{
		this.owner = owner;
		this.flashMode = flashMode;
	}
	@Override
	public void run() {
		try {
			if(owner.preview != null)
			{
				owner.preview.setVisibility(View.VISIBLE);
				if(owner.previewManager!=null)
				{
				
					owner.previewManager.setFlashMode(flashMode);
					owner.previewManager.startPreview();
				}
			}
		}
		catch(Throwable t)
		{
			
		}

	}

}
