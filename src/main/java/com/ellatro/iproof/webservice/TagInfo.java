/*
 * Holds tag fields read from a response plus a Base64 image, which getImage decodes to a Bitmap on
 * first request and caches.
 */
package com.ellatro.iproof.webservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TagInfo {
	
	public String number = null;
	public String status = null;
	public String activationDate = null;
	public String validityDate = null;
	protected String image64 = null;
	
	private Bitmap bitmap = null;
	
	public TagInfo() {}
	
	public Bitmap getImage() {
		
		if (this.bitmap != null) {
			return bitmap;
		}
		
		if (image64 == null) {
			 return null;
		}
		 
		byte[] decodedImage = org.kobjects.base64.Base64.decode(image64);
		// If decoding yields null, the next call tries again.
		bitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
		
		return bitmap;
	}
}
