/*
 * Checks the storage write permission. When it is missing, this starts the request and returns
 * false at once, before the user answers, so callers act only on true.
 */
package com.bravonex.cutpaste;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Utility {

	/**
	 * True when the storage permission is granted; else asks for it with request code 123, which
	 * StartActivity.onRequestPermissionsResult answers, and returns false.
	 */
	public static boolean checkPermission(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				123);
		return false;
	}
}
