/*
 * Home screen that starts the ad SDK with a custom splash, loops a six-frame help animation, and
 * offers camera, gallery, saved images and rating buttons. Every button goes through
 * Utility.checkPermission first. A gallery pick or a camera capture returns in onActivityResult,
 * which decodes the image as RGB_565, stores it in the static Contain.bmp and starts MainActivity.
 * The camera target path lives in mCurrentPhotoPath and is kept in the saved instance state, since
 * the capture result arrives only after the camera app returns.
 */
package com.bravonex.cutpaste;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StartActivity extends Activity {

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int GALLERY_IMAGE = 101;
	private final static int CAMERA_REQUEST = 202;


	/**
	 * Absolute path of the file the camera writes into; null when that file could not be created.
	 */
	private String mCurrentPhotoPath;
	private Uri imgUri;
	private Bitmap bmp;
	private Context context = this;
	private View adsView;
	private ImageView cancelButton;
	private TextView exitAppInstallAds;
	private TextView exitContentAds;
	private ImageView imageView;
	private int countNo = 0;

	Button more;

	Button rate, exit;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, getResources().getString(R.string.start_app_id), false);
		// Runs before setContentView; the splash uses the custom activity_splash layout.
		StartAppAd.showSplash(this, savedInstanceState,new SplashConfig()
				.setTheme(SplashConfig.Theme.USER_DEFINED)
				.setCustomScreen(R.layout.activity_splash));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.startactivity);
		// The camera writes to this path while the system may recreate this activity.
		if (savedInstanceState != null)
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

		AnimationDrawable anim = new AnimationDrawable();
		// Each frame lasts 1500 ms, so one pass through the six help images takes 9 seconds, and
		// setOneShot(false) repeats it.
		anim.addFrame(getResources().getDrawable(R.drawable.help_1), 1500);
		anim.addFrame(getResources().getDrawable(R.drawable.help_2), 1500);
		anim.addFrame(getResources().getDrawable(R.drawable.help_3), 1500);
		anim.addFrame(getResources().getDrawable(R.drawable.help_4), 1500);
		anim.addFrame(getResources().getDrawable(R.drawable.help_5), 1500);
		anim.addFrame(getResources().getDrawable(R.drawable.help_6), 1500);

		anim.setOneShot(false);
		ImageView imageAnim = findViewById(R.id.help);
		imageAnim.setBackgroundDrawable(anim);
		anim.start();

		ImageView bcamera = findViewById(R.id.bcamera);
		ImageView bgallery = findViewById(R.id.bgallery);
		ImageView savedImage = findViewById(R.id.savedImage);
		ImageView rate = findViewById(R.id.rate);

		bcamera.setOnClickListener(onClickListener);
		bgallery.setOnClickListener(onClickListener);
		savedImage.setOnClickListener(onClickListener);
		rate.setOnClickListener(onClickListener);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// When the check returns false the click does nothing here; the user has to tap again.
			if (Utility.checkPermission(StartActivity.this)) {
				switch (v.getId()) {
					case R.id.bgallery:
						choosePhotoFromGallery();
						break;
					case R.id.bcamera:
						dispatchTakePictureIntent(CAMERA_REQUEST);
						break;
					case R.id.savedImage:
						Intent image = new Intent(StartActivity.this, CustomGalleryActivity.class);
						startActivity(image);
						break;
					case R.id.rate:
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
						startActivity(intent);
						break;
					default:
						break;
				}
			}

		}

	};


	public void choosePhotoFromGallery() {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, GALLERY_IMAGE);
	}

	private File createImageFile() throws IOException {
		// The name is stamped to the second, and createTempFile adds its own unique suffix, so two
		// captures in the same second still get separate files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = new File(Contain.CAMERA_FILE_PATH);
		// The mkdirs result is ignored; a missing directory makes createTempFile throw
		// IOException, which dispatchTakePictureIntent catches.
		storageDir.mkdirs();
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Creates the output file first and passes its location as EXTRA_OUTPUT: a FileProvider
	 * content Uri on API 21 and up, whose authority has to match the provider declared in the
	 * manifest, and a plain file Uri below that.
	 */
	private void dispatchTakePictureIntent(int actionCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File f = null;
		try {
			f = setUpPhotoFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			if (Build.VERSION.SDK_INT >= 21) {
				Uri contentUri = FileProvider.getUriForFile(this,
						"com.bravonex.cutpaste.fileprovider", f);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
			} else
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(f));
		} catch (IOException e) {
			e.printStackTrace();
			// The camera still starts without an output file; when it returns, the null path leads
			// to the "could not be loaded" toast.
			mCurrentPhotoPath = null;
		}
		startActivityForResult(takePictureIntent, actionCode);
	}

	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();
		return f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RGB_565 takes 2 bytes per pixel and drops alpha, so a 4000 x 3000 photo needs about 24
		// MB instead of 48 MB as ARGB_8888.
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		if (requestCode == GALLERY_IMAGE && resultCode == RESULT_OK) {
			if (data != null) {

				// For a gallery pick the image comes back as a Uri in the result data and is read
				// through the ContentResolver.
				imgUri = data.getData();
				try {
					InputStream image_stream = getContentResolver()
							.openInputStream(imgUri);
					bmp = BitmapFactory.decodeStream(image_stream, null,
							bmpFactoryOptions);
					image_stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					bmp = null;
				}
				// A null bitmap means the stream could not be read or decoded; either way only a
				// toast is shown and MainActivity is not started.
				if (bmp == null) {
					Toast.makeText(getApplicationContext(),
							"Image could not be loaded..", Toast.LENGTH_LONG)
							.show();
				} else {
					Intent i = new Intent(StartActivity.this, MainActivity.class);
					Contain.bmp = bmp;
					startActivity(i);
				}
			}
		} else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			if (mCurrentPhotoPath != null) {
				// The camera result carries no bitmap here; the image is read back from the file
				// written at mCurrentPhotoPath.
				bmp = BitmapFactory.decodeFile(mCurrentPhotoPath, bmpFactoryOptions);
				if (bmp == null)
					Toast.makeText(getApplicationContext(),
							"Image could not be loaded..", Toast.LENGTH_LONG)
							.show();
				else {

					Intent i = new Intent(StartActivity.this, MainActivity.class);
					Contain.bmp = bmp;
					startActivity(i);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Image could not be loaded..", Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only request code 123 is handled, and the outcome is only logged; nothing is retried.
		switch (requestCode) {
			case 123: {

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d("Permission", "Permission Granted");
				} else {
					Log.d("Permission", "Permission Denied");
				}
			}

		}
	}
}
