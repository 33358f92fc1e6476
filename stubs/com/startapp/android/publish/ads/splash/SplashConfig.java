/*
 * Stand-in for the StartApp ad SDK, which can't be had here: it keeps the app's calls compiling
 * and running, and shows no ad.
 */
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

	public enum Theme {
		USER_DEFINED
	}

	/**
	 * Setters drop arguments; StartApp's store them.
	 */
	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setCustomScreen(int layoutId) {
		return this;
	}
}
