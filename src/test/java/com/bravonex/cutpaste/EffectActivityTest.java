/*
 * Drives EffectActivity under Robolectric on a two-pixel source passed in through
 * MainActivity.effectbitmap. The tests check each effect's colours, the panel and back handling,
 * and saving and sharing into Contain.APP_FILE_PATH. Background tasks run inline, so each click's
 * result can be read as soon as the main looper idles.
 */
package com.bravonex.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectActivityTest {

	private static final int A = Color.rgb(100, 150, 200);
	private static final int C = Color.rgb(240, 230, 220);

	private Bitmap source;
	private EffectActivity activity;

	@Before
	public void setUp() {
		// Contain's paths were fixed when it loaded, so the shadowed storage is pointed at their
		// parent for saves to land there.
		ShadowEnvironment.setExternalStorageDirectory(new File(Contain.APP_FILE_PATH).getParentFile().toPath());
		source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		source.setPixel(0, 0, A);
		source.setPixel(1, 0, C);
		MainActivity.effectbitmap = source;
		// AsyncTask work runs on the calling thread instead of a pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(EffectActivity.class).setup().get();
	}

	private Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.effectp)).getDrawable()).getBitmap();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertEffect(int id, int a, int c) {
		click(id);
		assertEquals(a, shown().getPixel(0, 0));
		assertEquals(c, shown().getPixel(1, 0));
	}

	@Test
	public void effectsFollowTheirFormulasFromTheSource() {
		// Inversion is 255 minus each channel: 255 - 100 = 155 and 255 - 240 = 15. Each effect is
		// applied to the source, not to the last result, which is why grey after inversion still
		// gives 140.
		assertEffect(R.id.e1, Color.rgb(155, 105, 55), Color.rgb(15, 25, 35));
		// Grey: 0.299 r + 0.587 g + 0.114 b, cut to an integer.
		assertEffect(R.id.e2, Color.rgb(140, 140, 140), Color.rgb(231, 231, 231));
		// Sepia: 0.3 r + 0.59 g + 0.11 b, then 5 times each channel's factor added, at most 255.
		assertEffect(R.id.e3, Color.rgb(190, 140, 140), Color.rgb(255, 231, 231));
		// Here red gains 25 and blue gains 50: 140 + 25 = 165 and 140 + 50 = 190. For C, 231 + 50
		// and 231 + 25 both cap at 255.
		assertEffect(R.id.e4, Color.rgb(165, 140, 190), Color.rgb(255, 231, 255));
		assertEffect(R.id.e5, Color.rgb(140, 190, 140), Color.rgb(231, 255, 231));
		// Removing effects shows the very source object again, not a copy.
		click(R.id.removeEffects);
		assertSame(source, shown());
	}

	@Test
	public void effectsButtonAndBackOpenAndCloseThePanel() {
		View panel = activity.findViewById(R.id.editphoto);
		assertEquals(View.GONE, panel.getVisibility());
		click(R.id.effects);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(R.id.effects);
		assertEquals(View.GONE, panel.getVisibility());
		click(R.id.effects);
		// With the panel open, back only closes it; the next back finishes.
		activity.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveWritesAJpegNamedByDateAndTime() {
		click(R.id.e1);
		click(R.id.save);
		assertEquals("Your file is saved", ShadowToast.getTextOfLatestToast());
		assertEquals(new File(Contain.APP_FILE_PATH), activity.file.getParentFile());
		// The name is fourteen digits and then .jpg, and the file decodes back to the source's 2 x
		// 1 size.
		assertTrue(activity.file.getName().matches("\\d{14}\\.jpg"));
		Bitmap saved = BitmapFactory.decodeFile(activity.file.getPath());
		assertEquals(2, saved.getWidth());
		assertEquals(1, saved.getHeight());
	}

	@Test
	public void shareSavesAndOffersTheFile() throws IOException {
		// While a plain file stands where the folder goes, the save fails and nothing is shared.
		File folder = new File(Contain.APP_FILE_PATH);
		// The folder must be emptied first, since File.delete removes only an empty directory.
		StartActivityTest.emptySavedFolder();
		folder.delete();
		// With a plain file at that path, the save fails.
		assertTrue(folder.createNewFile());
		click(R.id.share);
		assertEquals("Your file could not be saved", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(folder.delete());

		click(R.id.share);
		assertTrue(activity.file.exists());
		// The chooser wraps an ACTION_SEND whose stream is the saved file's Uri.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(activity.file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
