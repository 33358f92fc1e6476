/*
 * Collects finger strokes on a view sized by its constructor and redraws every stroke each frame.
 * Each handled point widens the shared box in Contain, so a later crop can read it. The
 * constructor resets both the static paint and that box, so each new DrawView starts a fresh box.
 */
package com.bravonex.cutpaste;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The trace overlay laid over the photo. Each finger stroke becomes a Path, drawn with newPaint,
 * and the trace's bounding box is kept in Contain.xs, ys, xl and yl in the view's coordinates.
 */
public class DrawView extends View {

	/** The outline's paint; MainActivity.clickOnCrop makes it transparent before its capture. */
	static Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Every entry holds the same static newPaint, so a change to that paint restyles all strokes
	 * at once, old ones included.
	 */
	private ArrayList<Pair<Path, Paint>> paths = new ArrayList<Pair<Path, Paint>>();
	private Path mPath;

	public DrawView(Context context, int width, int height) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		newPaint.setColor(Color.RED);
		newPaint.setStyle(Paint.Style.STROKE);
		newPaint.setStrokeWidth(3);
		// An empty box: the first touch point sets every side.
		Contain.xs = width;
		Contain.ys = height;
		Contain.xl = 0;
		Contain.yl = 0;
	}

	public ArrayList<Pair<Path, Paint>> getPaths() {
		return paths;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// getAction is not masked, so second-finger events and cancels fall to default and neither
		// draw nor change the box.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPath = new Path();
				mPath.moveTo(x, y);
				paths.add(new Pair<Path, Paint>(mPath, newPaint));
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				mPath.lineTo(x, y);
				break;
			default:
				return true;
		}
		// The box only grows: a trace through (60,100), (60,300) and (200,300) leaves 60, 100, 200
		// and 300, a 140 x 200 box.
		Contain.xs = Math.min(Contain.xs, x);
		Contain.ys = Math.min(Contain.ys, y);
		Contain.xl = Math.max(Contain.xl, x);
		Contain.yl = Math.max(Contain.yl, y);
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Pair<Path, Paint> p : paths) {
			canvas.drawPath(p.first, p.second);
		}
	}
}
