/*
 * Shows the image handed over in MainActivity.effectbitmap and lets the user apply one of five
 * colour effects, restore it, save it as a JPEG, or share it. Each effect runs as an AsyncTask
 * that allocates an output bitmap on the UI thread, fills it pixel by pixel in the background from
 * the unchanged source `bmp`, and then swaps it into `effectb` and the image view. Because every
 * effect reads `bmp`, effects replace each other rather than stack. Save and share both write
 * `effectb`, and share needs the file that save records. The effects panel slides in and out, and
 * Back closes it before leaving.
 */
package com.bravonex.cutpaste;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EffectActivity extends Activity {

	ImageView img, e1, e2, e3, e4, e5;
	/**
	 * bmp stays the source image for the life of the activity; effectb is whatever is on screen,
	 * and is what save and share write.
	 */
	Bitmap bmp, effectb;
	String filename;
	/**
	 * Set by saveBitmap to the file just written, or to null when the write fails; the share
	 * branch of Done reads it right after saving.
	 */
	File file;
	/**
	 * One dialog serves every effect task: each task shows it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	ProgressDialog asyncDialog;
	LinearLayout editPhotoLayout;
	private Animation bottomup, bottomdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // set full screen flag
		setContentView(R.layout.effectactivity);
		img = findViewById(R.id.effectp);
		e1 = findViewById(R.id.e1);
		e2 = findViewById(R.id.e2);
		e3 = findViewById(R.id.e3);
		e4 = findViewById(R.id.e4);
		e5 = findViewById(R.id.e5);
		// Takes the reference, not a copy, so this activity depends on MainActivity having set
		// this field before starting it.
		bmp = MainActivity.effectbitmap;
		effectb = bmp;
		img.setImageBitmap(effectb);
		asyncDialog = new ProgressDialog(EffectActivity.this);
		asyncDialog.setMessage("Applying");
		editPhotoLayout = findViewById(R.id.editphoto);
		bottomup = AnimationUtils.loadAnimation(this,
                R.anim.bottom_up);
		bottomdown = AnimationUtils.loadAnimation(this,
                R.anim.bottom_down);
	}

	/**
	 * Click handler for the effect buttons, dispatched on view id. The three sepia buttons differ
	 * only in the tint added after greying: with depth 5, e3 adds 50 to red, e4 adds 25 to red and
	 * 50 to blue, and e5 adds 50 to green.
	 */
	public void space(View v) {
		switch (v.getId()) {
		case R.id.e1:
			doInvert(bmp);
			break;

		case R.id.e2:
			doGreyscale(bmp);
			break;

		case R.id.e3:
			createSepiaToningEffect(bmp, 5, 10, 0, 0);
			break;

		case R.id.e4:
			createSepiaToningEffect(bmp, 5, 5, 0, 10);
			break;

		case R.id.e5:
			createSepiaToningEffect(bmp, 5, 0, 10, 0);
			break;

		case R.id.removeEffects:
			// Restoring needs no work because bmp is never modified; effectb just points back to
			// it.
			effectb = bmp;
			img.setImageBitmap(effectb);
			break;

		default:
			break;
		}
	}

	@SuppressLint("StaticFieldLeak")
	public void doInvert(final Bitmap src) {
		// Width and height are read when the task object is built, and the output bitmap gets the
		// same size and config as the source, so setPixel covers every coordinate.
		new AsyncTask<Void, Void, Void>() {
			final int height = src.getHeight();
			final int width = src.getWidth();
			int pixelColor, outAlpha, outRed, outGreen, outBlue;
			Bitmap bmOut;

			@Override
			protected void onPreExecute() {
				asyncDialog.show();
				bmOut = Bitmap.createBitmap(width, height, src.getConfig());
			}

			@Override
			protected Void doInBackground(Void... voids) {
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Alpha is kept and each colour channel c becomes 255 - c, so ARGB (255,
						// 200, 30, 0) turns into (255, 55, 225, 255); inverting twice gives the
						// original back.
						pixelColor = src.getPixel(x, y); // get pixel color
						outAlpha = Color.alpha(pixelColor); // extract alpha
						// value from pixel
						outRed = 255 - Color.red(pixelColor); // inverted red
						outGreen = 255 - Color.green(pixelColor); // inverted green
						outBlue = 255 - Color.blue(pixelColor); // inverted blue
						// set new pixel color to output bitmap
						bmOut.setPixel(x, y,
								Color.argb(outAlpha, outRed, outGreen, outBlue));
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				asyncDialog.dismiss();
				// Runs on the UI thread after doInBackground returns, so effectb and the view
				// change only once every pixel is written.
				effectb = bmOut;
				img.setImageBitmap(effectb);
			}
		}.execute();
	}

	@SuppressLint("StaticFieldLeak")
	public void doGreyscale(final Bitmap src) {
		new AsyncTask<Void, Void, Void>() {

			// constants
			private final double GS_RED = 0.299;
			private final double GS_GREEN = 0.587;
			private final double GS_BLUE = 0.114;

			final int height = src.getHeight();
			final int width = src.getWidth();
			int pixel, outAlpha, outRed, outGreen, outBlue;
			Bitmap bmOut;

			@Override
			protected void onPreExecute() {
				asyncDialog.show();
				bmOut = Bitmap.createBitmap(width, height, src.getConfig());
			}

			@Override
			protected Void doInBackground(Void... voids) {
				for (int x = 0; x < width; ++x) {
					for (int y = 0; y < height; ++y) {
						pixel = src.getPixel(x, y); // get pixel color
						outAlpha = Color.alpha(pixel); // extract alpha
						// value from pixel
						outRed = Color.red(pixel); // extract red
						outGreen = Color.green(pixel); // extract green
						outBlue = Color.blue(pixel); // extract blue
						// All three channels get the same weighted sum, truncated by the cast: RGB
						// (200, 100, 50) gives 59.8 + 58.7 + 5.7 = 124.2, so the pixel becomes
						// (124, 124, 124). The weights add up to 1, so the sum stays within
						// 0..255.
						outRed = outGreen = outBlue = (int) (GS_RED * outRed
								+ GS_GREEN * outGreen + GS_BLUE * outBlue);// Formula for RGB to Gray
						// conversion
						// set new pixel color to output bitmap
						bmOut.setPixel(x, y,
								Color.argb(outAlpha, outRed, outGreen, outBlue));
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				asyncDialog.dismiss();
				effectb = bmOut;
				img.setImageBitmap(effectb);
			}
		}.execute();
	}

	@SuppressLint("StaticFieldLeak")
	public void doColorFilter(final Bitmap src, final double red, final double green, final double blue) {
		new AsyncTask<Void, Void, Void>() {
			final int height = src.getHeight();
			final int width = src.getWidth();
			int pixel, outAlpha, outRed, outGreen, outBlue;
			Bitmap bmOut;

			@Override
			protected void onPreExecute() {
				asyncDialog.show();
				bmOut = Bitmap.createBitmap(width, height, src.getConfig());
			}

			@Override
			protected Void doInBackground(Void... voids) {
				// Each channel is multiplied by its own factor and truncated: factors (0.5, 1, 1)
				// turn RGB (200, 100, 50) into (100, 100, 50).
				for (int x = 0; x < width; ++x) {
					for (int y = 0; y < height; ++y) {
						pixel = src.getPixel(x, y); // get pixel color
						outAlpha = Color.alpha(pixel); // extract alpha
						// value from pixel
						outRed = (int) (Color.red(pixel) * red); // scaled red
						outGreen = (int) (Color.green(pixel) * green); // scaled green
						outBlue = (int) (Color.blue(pixel) * blue);
						// set new pixel color to output bitmap
						bmOut.setPixel(x, y,
								Color.argb(outAlpha, outRed, outGreen, outBlue));
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				asyncDialog.dismiss();
				effectb = bmOut;
				img.setImageBitmap(effectb);
			}
		}.execute();
	}

	/**
	 * Greys the pixel first, then adds depth times each factor to the matching channel, so the
	 * tint sits on top of the grey level.
	 */
	@SuppressLint("StaticFieldLeak")
	public void createSepiaToningEffect(final Bitmap src, final int depth, final double red, final double green,
										final double blue) {
		new AsyncTask<Void, Void, Void>() {

			// constants
			private final double GS_RED = 0.3;
			private final double GS_GREEN = 0.59;
			private final double GS_BLUE = 0.11;

			final int height = src.getHeight();
			final int width = src.getWidth();
			int pixel, outAlpha, outRed, outGreen, outBlue;
			Bitmap bmOut;

			@Override
			protected void onPreExecute() {
				asyncDialog.show();
				bmOut = Bitmap.createBitmap(width, height, src.getConfig());
			}

			@Override
			protected Void doInBackground(Void... voids) {
				for (int x = 0; x < width; ++x) {
					for (int y = 0; y < height; ++y) {
						// get pixel color
						pixel = src.getPixel(x, y);
						// get color on each channel
						outAlpha = Color.alpha(pixel);
						// Grey uses 0.3, 0.59 and 0.11: RGB (200, 100, 50) gives 60 + 59 + 5.5 =
						// 124.5, truncated to 124; the e3 call then adds 50 to red for (174, 124,
						// 124).
						outRed = Color.red(pixel);
						outGreen = Color.green(pixel);
						outBlue = Color.blue(pixel);
						// apply grayscale sample
						outRed = outGreen = outBlue = (int) (GS_RED*outRed
								+ GS_GREEN*outGreen + GS_BLUE*outBlue);
						// Formula for RGB to Gray conversion

						// calculate sepia toning
						outRed += (depth * red);
						// adjust out of bounds value
						if (outRed > 255) {
							// Only the upper bound is clamped; a grey of 230 plus 50 gives 280,
							// capped to 255. The callers in space pass no negative factors.
							outRed = 255;
						}
						// calculate sepia toning
						outGreen += (depth * green);
						// adjust out of bounds value
						if (outGreen > 255) {
							outGreen = 255;
						}
						// calculate sepia toning
						outBlue += (depth * blue);
						// adjust out of bounds value
						if (outBlue > 255) {
							outBlue = 255;
						}

						// set final pixel color
						bmOut.setPixel(x, y,
								Color.argb(outAlpha, outRed, outGreen, outBlue));
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				asyncDialog.dismiss();
				effectb = bmOut;
				img.setImageBitmap(effectb);
			}
		}.execute();
	}

	/**
	 * Writes to Contain.APP_FILE_PATH as <yyyyMMddHHmmss>.jpg at quality 100 and records the
	 * target in file. Names resolve to the second, so two saves in one second write the same file.
	 * On a failure file is null and a toast says so.
	 */
	public void saveBitmap(Bitmap bitmap) {

		try {
			// A failed mkdirs is not checked here; it surfaces as an exception from
			// FileOutputStream, which the catch turns into file = null.
			if (!new File(Contain.APP_FILE_PATH).exists()) {
				new File(Contain.APP_FILE_PATH).mkdirs();
			}

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			filename = sdf.format(cal.getTime());
			file = new File(Contain.APP_FILE_PATH, filename + ".jpg");

			FileOutputStream out = new FileOutputStream(file);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

			Toast.makeText(getApplicationContext(), "Your file is saved", Toast.LENGTH_LONG).show();
		} catch (Exception e) {

			e.printStackTrace();
			file = null;
			Toast.makeText(getApplicationContext(), "Your file could not be saved", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Click handler for the panel toggle, save and share buttons.
	 */
	public void Done(View v) {
		switch (v.getId()) {
		case R.id.effects:
			if (editPhotoLayout.getVisibility() == View.VISIBLE) {
				// Visibility changes first and the slide animation then plays on the layout,
				// hiding the panel on one tap and showing it on the next.
				editPhotoLayout.setVisibility(View.GONE);
				editPhotoLayout.startAnimation(bottomdown);
            } else {
				editPhotoLayout.setVisibility(View.VISIBLE);
				editPhotoLayout.startAnimation(bottomup);
            }
			break;
		case R.id.save:
			saveBitmap(effectb);
			break;

		case R.id.share:

			// Sharing saves first, because the Uri below is built from the file field that
			// saveBitmap sets. Nothing is shared when the save fails.
			saveBitmap(effectb);
			if (file == null)
				break;

			// The Uri is built straight from the file path with Uri.fromFile, and the chooser lets
			// the user pick the receiving app.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);

			shareIntent.setType("image/jpg");

			Uri uri = Uri.fromFile(file);

			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

			shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "See This Cool Android App");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Photo Cut Paste Link: https://play.google.com/store/apps/details?id=" + getPackageName());
			startActivity(Intent.createChooser(shareIntent, "Share Via"));
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open effects panel; only a press with the panel hidden reaches the
		// default handling.
		if (editPhotoLayout.getVisibility() == View.VISIBLE) {
			editPhotoLayout.setVisibility(View.GONE);
			editPhotoLayout.startAnimation(bottomdown);
		} else 	super.onBackPressed();
	}
}
