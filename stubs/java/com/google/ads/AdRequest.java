/*
 * Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: only the members this
 * app calls. It fetches and shows no ads.
 */
package com.google.ads;

/**
 * Stores nothing, unlike AdMob's AdRequest.
 */
public class AdRequest {
	/** Nothing is requested, so a test device changes nothing. */
	public void addTestDevice(String testDevice) {
	}
}
