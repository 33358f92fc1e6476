/*
 * Runs StartActivity under Robolectric from the app's launcher intent and checks the camera,
 * gallery, saved-pictures and rating buttons, before and after the storage permission is granted.
 * Picked and shot pictures must land in Contain.bmp and open MainActivity, while unreadable ones
 * toast and leave it null. The static helpers writePicture and emptySavedFolder are also used by
 * MainActivityTest and EffectActivityTest.
 */
package com.bravonex.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

	private ActivityController<StartActivity> controller;
	private StartActivity activity;

	@Before
	public void setUp() {
		// Contain's folders are fixed when it loads; every test's external storage stays there.
		ShadowEnvironment.setExternalStorageDirectory(new File(Contain.APP_FILE_PATH).getParentFile().toPath());
		// Cleared so that a failed load can be told apart from a picture left by another test.
		Contain.bmp = null;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bravonex.cutpaste");
		// Checks that the package's launcher intent resolves to StartActivity.
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(StartActivity.class, launch).setup();
		activity = controller.get();
	}

	static void writePicture(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
		// One solid colour, written at quality 100; the parent folders are made first, so any path
		// works.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 40, 60));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
	}

	static void emptySavedFolder() {
		File[] old = new File(Contain.APP_FILE_PATH).listFiles();
		// Deletes only direct children, and does nothing when the folder is missing.
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
	}

	/** Clicks and returns the activity it starts, leaving out the permission request. */
	private Intent click(int id) {
		activity.findViewById(id).performClick();
		Intent started;
		// The permission request is recorded as a started activity with its own action, so it is
		// skipped to reach the real intent, or null.
		do {
			started = shadowOf(activity).getNextStartedActivity();
		} while (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction()));
		return started;
	}

	private void grant() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void startOpensFullScreenWithLoopingHelp() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		AnimationDrawable anim = (AnimationDrawable) activity.findViewById(R.id.help).getBackground();
		// Six frames of 1500 ms each make 9 s per loop; the animation repeats and is already
		// running.
		assertEquals(6, anim.getNumberOfFrames());
		for (int i = 0; i < 6; i++) {
			assertEquals(1500, anim.getDuration(i));
		}
		assertFalse(anim.isOneShot());
		assertTrue(anim.isRunning());
	}

	@Test
	public void everyButtonOnlyAsksForStorageWhileNotGranted() {
		// Without the grant, none of the four buttons starts anything; each asks again with code
		// 123.
		for (int id : new int[]{R.id.bcamera, R.id.bgallery, R.id.savedImage, R.id.rate}) {
			assertNull(click(id));
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			assertEquals(123, request.requestCode);
			assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		}
	}

	@Test
	public void galleryPictureOpensEditor() throws IOException {
		grant();
		Intent pick = click(R.id.bgallery);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(activity.getCacheDir(), "picked.png");
		writePicture(picture, 40, 30, Bitmap.CompressFormat.PNG);
		// The gallery returns the picture's Uri as the result data.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The editor gets the decoded 40 x 30 bitmap through Contain.bmp.
		assertEquals(40, Contain.bmp.getWidth());
		assertEquals(30, Contain.bmp.getHeight());
	}

	@Test
	public void undecodableGalleryPictureShowsError() throws IOException {
		grant();
		Intent pick = click(R.id.bgallery);
		File broken = new File(activity.getCacheDir(), "broken.png");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not a picture".getBytes());
		}
		// Text bytes can't be decoded: a toast, no editor, and Contain.bmp stays null.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
		assertEquals("Image could not be loaded..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(Contain.bmp);
	}

	@Test
	public void cameraShotOpensEditor() throws IOException {
		grant();
		Intent capture = click(R.id.bcamera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera gets a content Uri from the app's file provider, and its last segment names a
		// file already created in Contain.CAMERA_FILE_PATH.
		assertEquals("content", output.getScheme());
		assertEquals("com.bravonex.cutpaste.fileprovider", output.getAuthority());
		File shot = new File(Contain.CAMERA_FILE_PATH, output.getLastPathSegment());
		assertTrue(shot.exists());
		// Nothing written yet: the empty file can't be read.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals("Image could not be loaded..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The system may recreate this screen while the camera is open.
		controller.recreate();
		activity = controller.get();
		// Now the shot has 50 x 20 pixels to decode.
		writePicture(shot, 50, 20, Bitmap.CompressFormat.JPEG);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(50, Contain.bmp.getWidth());
	}

	@Test
	public void savedImagesShowsEachSavedPicture() throws IOException {
		grant();
		// The effects tests save into the same folder.
		emptySavedFolder();
		// Two JPEGs, 600 x 400 and 300 x 300, each with a 14-digit name like those the effect
		// screen saves.
		writePicture(new File(Contain.APP_FILE_PATH, "20260101120000.jpg"), 600, 400, Bitmap.CompressFormat.JPEG);
		writePicture(new File(Contain.APP_FILE_PATH, "20260101120001.jpg"), 300, 300, Bitmap.CompressFormat.JPEG);
		Intent open = click(R.id.savedImage);
		assertEquals(CustomGalleryActivity.class.getName(), open.getComponent().getClassName());

		// The gallery is built from the very intent that was started.
		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, open).setup().get();
		GridView grid = gallery.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// getView with no recycled view makes a new cell and decodes the file into it.
			ImageView thumb = (ImageView) grid.getAdapter().getView(i, null, grid);
			assertTrue(thumb.getDrawable().getIntrinsicWidth() > 0);
		}
	}

	@Test
	public void rateOpensStorePage() {
		grant();
		Intent rate = click(R.id.rate);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The view intent carries the store page for this package.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.bravonex.cutpaste"), rate.getData());
	}
}
