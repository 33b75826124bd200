/*
 * UI-thread task posted by ScanSession.setFocusArea that moves the preview view to the given
 * rectangle's edges; nothing happens before the preview exists.
 */
package com.ellatro.iproof.scan;

import android.graphics.Rect;

class LayoutPreviewTask implements Runnable {

	final ScanSession owner;
	private final Rect rect;
	
	LayoutPreviewTask(ScanSession owner, Rect rect)
	{
		this.owner = owner;
		this.rect = rect;
	}
	@Override
	public void run() {
		try{
		if(owner.preview != null)
		{
			owner.preview.layout(rect.left, rect.top, rect.right, rect.bottom);
		}
		}catch(Throwable t){} ;
	}

}
