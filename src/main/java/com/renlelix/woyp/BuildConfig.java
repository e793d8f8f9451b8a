package com.renlelix.woyp;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
