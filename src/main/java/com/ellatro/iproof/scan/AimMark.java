package com.ellatro.iproof.scan;

/**
 * A rectangle in percent of the aim square, owned by its AimView.
 */
class AimMark {
	final AimView owner;
	
	// parameters expressed as a percentage of the target square
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	
	public AimMark (AimView aimView, int px, int py, int pwidth, int pheight) {
		owner = aimView;
		x = px;
		y = py;
		width = pwidth;
		height = pheight;
	}
	
}
