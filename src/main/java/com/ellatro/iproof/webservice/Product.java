package com.ellatro.iproof.webservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.lang3.StringEscapeUtils;

// Holds product information. Images are decoded on demand.
public class Product {
	
	public int number = -1;
	
	// use getName method to read this property, because it is HTML encoded
	protected String name = null;
	
	
	// use getDescription method to read this property, because it is HTML encoded
	protected String description = null;
	
	// product images, Base64 encoded
	protected java.util.ArrayList<String> images64 = new java.util.ArrayList<String>();
	
	
	// cached HTML-unescaped name
	private String unescapedName = null;
	
	// cached HTML-unescaped description
	private String unescapedDescription = null;

	// bitmap instances are loaded on demand and cached in memory
	private java.util.ArrayList<Bitmap> bitmaps = new java.util.ArrayList<Bitmap>();

	
	public Product() {}
	
	public Bitmap getImage(int index) {

		if (index >= this.images64.size()) {
			return null;
		}
		if ((index < this.bitmaps.size()) && (this.bitmaps.get(index) != null)) {
			return this.bitmaps.get(index);
		}

		for (int i = this.bitmaps.size(); i <= index; ++i) {
			byte[] decodedImage = org.kobjects.base64.Base64.decode(this.images64.get(i));
			this.bitmaps.add(BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length));
		}
		
		return this.bitmaps.get(index);
	}
	
	public String getName() {
		
		if (this.unescapedName != null) {
			return this.unescapedName;
		}
		
		this.unescapedName = StringEscapeUtils.unescapeHtml4(this.name);
		
		return this.unescapedName;
	}
	
	public String getDescription() {
	
		if (this.unescapedDescription != null) {
			return this.unescapedDescription;
		}

		this.unescapedDescription = StringEscapeUtils.unescapeHtml4(this.description);
		
		return this.unescapedDescription;
	}
	
	public int getImageCount() {
		
		return this.images64.size();
	}
}
