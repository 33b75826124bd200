/*
 * Plain holder of a text value and an image array, both null until set.
 */
package com.ellatro.iproof.webservice;

public class Bubble {

	public String value = null;
	public BubbleImage[] images = null;
	
	
	
	public Bubble() {}
}
