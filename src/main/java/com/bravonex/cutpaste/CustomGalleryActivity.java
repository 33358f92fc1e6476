/*
 * Lists the .jpg files in Contain.APP_FILE_PATH once, in onCreate, and shows them in a
 * three-column grid whose adapter decodes each file again every time a cell is bound. A missing or
 * unreadable folder makes listFiles return null, which leaves the list, and so the grid, empty.
 * Each thumbnail is read in two passes: bounds only, then pixels at the chosen sample size.
 */
package com.bravonex.cutpaste;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the pictures saved under Contain.APP_FILE_PATH as a grid of thumbnails.
 */
public class CustomGalleryActivity extends Activity {

	/**
	 * Filled only in onCreate, in the order listFiles returned; the adapter reads it by position.
	 */
	private final ArrayList<File> images = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_gallery);
		File[] files = new File(Contain.APP_FILE_PATH).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().toLowerCase().endsWith(".jpg")) {
					images.add(f);
				}
			}
		}
		// Three columns, so each thumbnail is a third of the screen's width.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = findViewById(R.id.gridview);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				// A recycled cell keeps its size and scale type, so only a new cell needs them
				// set.
				if (imageView == null) {
					imageView = new ImageView(CustomGalleryActivity.this);
					imageView.setLayoutParams(new GridView.LayoutParams(size, size));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Decoded at the smallest power-of-two step that still covers the thumbnail.
				String path = images.get(position).getPath();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = 1;
				// Doubles while half the current step still leaves the short side at least one
				// cell wide: for a 320 px cell and a 3000 x 2000 file the steps go 2, then 4, and
				// stop there, decoding 750 x 500.
				while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
				return imageView;
			}
		});
	}
}
