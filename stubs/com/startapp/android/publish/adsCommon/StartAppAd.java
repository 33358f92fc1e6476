/*
 * Stand-in for the StartApp ad SDK, which can't be had here: it keeps the app's calls compiling
 * and running, and shows no ad.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

	/** Shows no splash and leaves the activity as it is. */
	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
	}
}
