/*
 * Stand-in for the StartApp ad SDK, which can't be had here: it keeps the app's calls compiling
 * and running, and shows no ad.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

	/** Does nothing: there is no ad network to register with. */
	public static void init(Context context, String appId, boolean returnAds) {
	}
}
