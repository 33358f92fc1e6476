/*
 * Runs MainActivity under Robolectric on a 100 x 100 photo, green on top and blue below, through
 * each of its stages. These are moving and pinching the photo, tracing and cropping cuts, erasing
 * inside a cut, placing cuts as stickers on a background, changing that background, and handing
 * the composed picture to EffectActivity. Touches are built by hand and dispatched to the layouts.
 * After each step the main looper runs for 50 ms, so posted work lands before the asserts. Shared
 * state in Contain and in MainActivity's statics is set in setUp and read back by the tests.
 */
package com.bravonex.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private static final int GREEN = Color.rgb(0, 200, 0);
	private static final int BLUE = Color.rgb(0, 0, 200);

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private RelativeLayout main;
	private LinearLayout row;

	/**
	 * The device's media scanner. For an app that targets SDK 29 or lower, Android has it turn the
	 * camera's file Uri into a content Uri for that file.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider; it keeps the last argument of call,
		 * which the camera test then uses as the path to write its picture to.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			// Every call answers with the same content Uri.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// The photo: 100 x 100, green above and blue below; shown 320 px wide, from y = 75.
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(GREEN);
		for (int y = 50; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				photo.setPixel(x, y, BLUE);
			}
		}
		Contain.bmp = photo;
		// AsyncTask work runs at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		frame();
		main = activity.findViewById(R.id.main);
		row = activity.findViewById(R.id.sticker_view_layout);
	}

	private static void frame() {
		// 50 ms lets delayed posts run as well as queued ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Builds an event with one finger pointer per x, y pair, with ids counting up from 0, all on a
	 * touchscreen; for pointer actions the caller ors the pointer index into action.
	 */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Down and event times are 0, precisions are 1 and the device is 0, with no meta, button
		// or edge state.
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** One finger down at the first point, moved through the others and lifted at the last. */
	static boolean drag(View view, float... path) {
		// The down's result tells whether any view in the hierarchy took the gesture.
		boolean taken = view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, path[0], path[1]));
		for (int i = 2; i < path.length; i += 2) {
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, path[i], path[i + 1]));
		}
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, path[path.length - 2], path[path.length - 1]));
		frame();
		return taken;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		frame();
	}

	/** Cuts a right triangle with corners (60,100), (60,300) and (200,300) out of the photo. */
	private void cut() {
		click(R.id.imageCut);
		// Closes the trace at its start, giving a 140 x 200 box with its corner at (60,100).
		drag(main, 60, 100, 60, 300, 200, 300, 60, 100);
		click(R.id.imageCrop);
	}

	private static Bitmap shown(View imageView) {
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	private static void answerYes() {
		// Takes the newest dialog, so this must follow the action that opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
	}

	@Test
	public void photoIsDraggedPinchedAndRotated() {
		View photo = activity.findViewById(R.id.cp_img);
		ViewGroup frameOfPhoto = (ViewGroup) photo.getParent();
		// Margins start at 0, so a (30,40) drag leaves them at 30 and 40.
		assertTrue(drag(main, 100, 200, 130, 240));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameOfPhoto.getLayoutParams();
		assertEquals(30, params.leftMargin);
		assertEquals(40, params.topMargin);

		// A second finger 100 px to the right, then moved 100 px down and held: 45 degrees, and
		// the fingers 41 px further apart.
		int width = params.width;
		main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		// POINTER_DOWN with pointer index 1 shifted into the action: the second finger lands.
		main.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
		// The angle goes from atan2(0, 100) = 0 to atan2(100, 100) = 45 degrees, and the distance
		// goes from 100 to about 141.4.
		main.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 300));
		main.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 300));
		assertEquals(45f, frameOfPhoto.getRotation(), 0.01f);
		// The asserted width is the old one plus the 41 px change in distance.
		assertEquals(width + 41, frameOfPhoto.getLayoutParams().width);
	}

	@Test
	public void cropKeepsTheInsideOfTheTraceInItsBoundingBox() {
		cut();
		assertEquals(1, row.getChildCount());
		Bitmap piece = shown(row.getChildAt(0));
		assertEquals(140, piece.getWidth());
		assertEquals(200, piece.getHeight());
		assertEquals(60, Contain.xs);
		assertEquals(100, Contain.ys);
		// Inside the outline: the photo's green above y = 235 on screen and blue below it.
		assertEquals(GREEN, piece.getPixel(20, 50));
		// (20,180) is screen (80,280), inside since the edge is at x = 186 there.
		assertEquals(BLUE, piece.getPixel(20, 180));
		// In the box but outside the outline.
		assertEquals(0, Color.alpha(piece.getPixel(120, 20)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageCut).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imageCrop).getVisibility());
	}

	@Test
	public void narrowTraceOnlyAlerts() {
		click(R.id.imageCut);
		// A box only 4 px wide brings up the alert instead of a cut.
		drag(main, 100, 100, 104, 300);
		click(R.id.imageCrop);
		assertEquals("Crop Image", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, row.getChildCount());
	}

	@Test
	public void cancelEndsTracingAndMoveTogglesTracing() {
		click(R.id.imageCut);
		// Cutting adds the DrawView as main's second child; cancel takes it off.
		assertEquals(2, main.getChildCount());
		click(R.id.cancel);
		assertEquals(1, main.getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageCut).getVisibility());

		// Move mode, then a trace again from the same button.
		click(R.id.imagemove);
		// Move mode removes the overlay; a second press brings a new one and the crop button back.
		assertEquals(1, main.getChildCount());
		click(R.id.imagemove);
		assertTrue(main.getChildAt(1) instanceof DrawView);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageCrop).getVisibility());
	}

	/** Opens the first cut in the editor, turns the eraser on and strokes across its blue half. */
	private void eraseAcrossTheCut() {
		// A click on a cut in the row opens it in the editor screen.
		row.getChildAt(0).performClick();
		frame();
		click(R.id.eraser);
		View newpic = activity.findViewById(R.id.newpic);
		// The stroke runs along the cut's row 150, shifted by MainActivity.movementSize, and
		// crosses (50,150). That pixel is blue, because screen (110,250) lies inside the triangle
		// and below 235.
		float y = newpic.getTop() + 150 + MainActivity.movementSize;
		drag(activity.findViewById(R.id.editingc), newpic.getLeft() + 20, y, newpic.getLeft() + 50, y, newpic.getLeft() + 80, y);
	}

	@Test
	public void eraserStrokesTurnTransparentOnDone() {
		cut();
		ViewGroup editingc = activity.findViewById(R.id.editingc);

		// Reset drops the strokes: done then leaves the cut as it was.
		eraseAcrossTheCut();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.newactivity).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.mainactivity).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scroolbar).getVisibility());
		click(R.id.reset);
		click(R.id.doneediting);
		assertEquals(BLUE, shown(row.getChildAt(0)).getPixel(50, 150));
		// So does one undo.
		eraseAcrossTheCut();
		((PaintView) editingc.getChildAt(1)).onClickUndo();
		click(R.id.doneediting);
		assertEquals(BLUE, shown(row.getChildAt(0)).getPixel(50, 150));

		eraseAcrossTheCut();
		click(R.id.doneediting);
		Bitmap erased = shown(row.getChildAt(0));
		// Only the stroke is cleared: the cut keeps its 140 px width and its green top.
		assertEquals(140, erased.getWidth());
		assertEquals(0, Color.alpha(erased.getPixel(50, 150)));
		assertEquals(GREEN, erased.getPixel(20, 50));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mainactivity).getVisibility());
		// Done removes the PaintView, leaving one child in editingc.
		assertEquals(1, editingc.getChildCount());
	}

	@Test
	public void backLeavesTheEditScreenAndEndsTheEraser() {
		cut();
		row.getChildAt(0).performClick();
		frame();
		click(R.id.eraser);
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.newactivity).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mainactivity).getVisibility());
		assertFalse(activity.isFinishing());
		// Back also drops the eraser's PaintView.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.editingc)).getChildCount());

		// A smaller second cut, edited next, keeps its own size.
		click(R.id.imageCut);
		// This box runs from (60,100) to (160,200), so it is 100 x 100.
		drag(main, 60, 100, 60, 200, 160, 200, 60, 100);
		click(R.id.imageCrop);
		row.getChildAt(1).performClick();
		frame();
		click(R.id.doneediting);
		// Edited second, this cut stays 100 wide rather than taking the first cut's 140.
		assertEquals(100, shown(row.getChildAt(1)).getWidth());
	}

	@Test
	public void longPressAndYesDeleteACut() {
		cut();
		// A long press asks to delete; the positive button removes the cut from the row.
		row.getChildAt(0).performLongClick();
		answerYes();
		assertEquals(0, row.getChildCount());
		// With no cut left, next stays on this stage.
		click(R.id.imageDone);
		assertEquals("Crop Atleast one image", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.below).getVisibility());
	}

	@Test
	public void stickersArePlacedMovedAndDeletedOnTheBackground() {
		cut();
		// Done moves to the sticker stage with the photo as the background.
		click(R.id.imageDone);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.belownext).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.below).getVisibility());
		assertEquals(activity.getString(R.string.sticker_Inst_2),
				((TextView) activity.findViewById(R.id.sticker_instruction)).getText().toString());
		ImageView bgimage = activity.findViewById(R.id.bgimage);
		assertEquals(Contain.bmp, shown(bgimage));
		ViewGroup background = (ViewGroup) bgimage.getParent();

		row.getChildAt(0).performClick();
		frame();
		// The sticker is the background's second child, above the image.
		StickerView sticker = (StickerView) background.getChildAt(1);
		// Placed at a third of the traced area's size, (106, 140) here; a drag on it selects it
		// and moves it by (20, 30).
		assertTrue(drag(background, 150, 200, 170, 230));
		assertTrue(sticker.isInEdit());
		// Its delete control moved with it.
		background.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 127, 171));
		background.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 127, 171));
		answerYes();
		// After yes, only the background image is left.
		assertEquals(1, background.getChildCount());

		// A touch on the bare background drags it.
		drag(background, 10, 10, 40, 10);
		// No sticker is hit, so the background itself takes the drag and ends 30 px right.
		assertEquals(30, ((RelativeLayout.LayoutParams) background.getLayoutParams()).leftMargin);

		// The cut-row button shows and hides the row.
		click(R.id.cut_slide);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cutin).getVisibility());
		click(R.id.cut_slide);
		assertEquals(View.GONE, activity.findViewById(R.id.cutin).getVisibility());
	}

	@Test
	public void backgroundChangesFromGalleryAndCamera() throws IOException {
		cut();
		click(R.id.imageDone);
		click(R.id.background);
		View backdialog = activity.findViewById(R.id.backdialog);
		assertEquals(View.VISIBLE, backdialog.getVisibility());
		ImageView bgimage = activity.findViewById(R.id.bgimage);

		((ViewGroup) backdialog).getChildAt(0).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(View.GONE, backdialog.getVisibility());
		File picture = new File(activity.getCacheDir(), "background.png");
		StartActivityTest.writePicture(picture, 64, 48, Bitmap.CompressFormat.PNG);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The background now shows the picked 64 x 48 picture.
		assertEquals(64, shown(bgimage).getWidth());

		// Registered under the media authority, so calls to the media provider reach MediaScanner
		// above.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		((ViewGroup) backdialog).getChildAt(1).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result carries no data; the picture is read from the path that MediaScanner
		// was given.
		StartActivityTest.writePicture(new File(MediaScanner.scanned), 32, 24, Bitmap.CompressFormat.JPEG);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(32, shown(bgimage).getWidth());

		File broken = new File(activity.getCacheDir(), "broken.png");
		// An empty file decodes to nothing, which gives the load-error toast.
		assertTrue(broken.createNewFile());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
		assertEquals("Image could not be loaded..", ShadowToast.getTextOfLatestToast());

		// The system may recreate this screen while the camera is open.
		((ViewGroup) backdialog).getChildAt(1).performClick();
		capture = shadowOf(activity).getNextStartedActivity();
		// Recreate replaces the activity, and the result goes to the new one.
		controller.recreate();
		activity = controller.get();
		StartActivityTest.writePicture(new File(MediaScanner.scanned), 16, 12, Bitmap.CompressFormat.JPEG);
		int toasts = ShadowToast.shownToastCount();
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		// The new instance shows no toast for that result.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void effectsOpensEffectScreenWithTheComposedPicture() {
		cut();
		click(R.id.imageDone);
		click(R.id.effects);
		View cutmain = activity.findViewById(R.id.cutmain);
		assertNotNull(MainActivity.effectbitmap);
		// The composed picture has cutmain's size, read from the view after layout.
		assertEquals(cutmain.getWidth(), MainActivity.effectbitmap.getWidth());
		assertEquals(cutmain.getHeight(), MainActivity.effectbitmap.getHeight());
		assertEquals(EffectActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eraseWhitePixelsClearsThemAndTheirDiagonals() {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(BLUE);
		b.setPixel(4, 4, Color.WHITE);
		b.setPixel(2, 6, Color.WHITE);
		b.setPixel(0, 7, Color.WHITE);
		// Works in place and returns the same bitmap.
		assertTrue(b == MainActivity.eraseWhitePixels(b));
		// White at (4,4) clears (2,2) through (6,6): one and two steps each way along the
		// diagonal.
		for (int i = 2; i <= 6; i++) {
			assertEquals(0, Color.alpha(b.getPixel(i, i)));
		}
		assertEquals(0, Color.alpha(b.getPixel(2, 6)));
		// The neighbours at offsets 1 and 2 that lie inside the bitmap.
		assertEquals(0, Color.alpha(b.getPixel(0, 4)));
		assertEquals(0, Color.alpha(b.getPixel(1, 5)));
		// (3,7) lies in the last row and stays blue; (4,5) is off every diagonal and stays blue
		// too.
		assertEquals(BLUE, b.getPixel(3, 7));
		assertEquals(BLUE, b.getPixel(4, 5));
		// The last row is not examined.
		assertEquals(Color.WHITE, b.getPixel(0, 7));
	}
}
