/*
 * Holds the chosen preview width and height, which stay zero until CameraScanner sets them.
 */
package com.ellatro.iproof.scan;

class PreviewSize
{
	final CameraScanner	owner;
	
	int					width;
	int					height;
	
	
	public PreviewSize(CameraScanner owner)
	{
		this.owner	= owner;
		
		width		= 0;
		height		= 0;
	}
}
