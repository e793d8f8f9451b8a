/*
 * Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: only the members this
 * app calls. It fetches and shows no ads.
 */
package com.google.ads;

/**
 * Its dimensions are package-private fields, read by the stub AdView.
 */
public class AdSize {
	/** The standard banner, 320 x 50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
