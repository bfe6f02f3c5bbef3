/*
 * Mutable holder of image settings; fade-in and caching default to on, other numbers to zero.
 */
package app.image;

import android.graphics.Bitmap;

public class ImageSpec {
	public int format;
	public boolean fadeIn=true;
	public boolean cacheEnabled=true;
	public float scale;
	public int quality;
	public int rotation;
	/**
	 * Starts at Float.MAX_VALUE, so any finite distance is smaller.
	 */
	public float minDistance=Float.MAX_VALUE;
	public Bitmap bitmap;
	public int targetHeight;
	public int targetWidth;
}
