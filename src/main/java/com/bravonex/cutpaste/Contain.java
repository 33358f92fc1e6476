package com.bravonex.cutpaste;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * Values handed between the screens: the picked photo, the last cut and its bounding box, and the
 * folders the app writes to.
 */
public class Contain {

	/** The photo that StartActivity hands to MainActivity. */
	public static Bitmap bmp;
	/** The last cut made by MainActivity.clickOnCrop. */
	public static Bitmap passed;
	/** Bounding box of the trace, kept by DrawView: left, top, right and bottom. */
	public static int xs, ys, xl, yl;

	/** Where camera shots go. */
	public static final String CAMERA_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/CutPaste Camera/";
	/** Where EffectActivity saves pictures, and CustomGalleryActivity shows them from. */
	public static final String APP_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/CutPaste/";
}
