package com.draderen.nestlecompra;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
