/*
 * Records finger strokes as path and paint pairs and redraws them all, with a red circle at the
 * stroke point and a blue dot at the finger. A touch-down starts a new path appended to `paths`,
 * moves extend it with smoothed curves, and touch-up seals it by switching to a fresh Paint so
 * later width changes don't reach it. Strokes are drawn a fixed distance above the finger, set by
 * MainActivity.movementSize, with width from MainActivity.eraserSize. Undo drops the last pair and
 * removeAllPaths empties the list.
 */
package com.bravonex.cutpaste;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

@SuppressLint("WrongCall")
public class PaintView extends View implements View.OnTouchListener {
	public Canvas mCanvas;
	Bitmap mBitmap;
	Paint fingerMarkPaint, eraserCirclePaint;
	float x, y, mid;

	@SuppressLint("NewApi")
	public PaintView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setDrawingCacheEnabled(true);
		onCanvasInitialization();
		setPadding(5, 5, 5, 5);
		this.onDraw(mCanvas);
	}

	/**
	 * Each entry pairs a path with the Paint it is drawn with; onDraw paints them in list order,
	 * so later strokes cover earlier ones.
	 */
	private ArrayList<Pair<Path, Paint>> paths = new ArrayList<Pair<Path, Paint>>();
	private float mX, mY;
	/**
	 * Moves under 4 px on both axes are ignored: a step of dx 3, dy 2 adds nothing, while dx 4
	 * adds a segment.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	private Paint mPaint;
	private Path mPath;

	/**
	 * Makes a new white round-capped stroke Paint, a new Path and Canvas, and appends that empty
	 * pair to paths; style and width are set after adding, which still applies because the pair
	 * holds the same Paint object.
	 */
	private void onCanvasInitialization() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
		mPaint.setShadowLayer(1, 0, 0, Color.WHITE);
		mPaint.setColor(Color.WHITE);
		mCanvas = new Canvas();
		mPath = new Path();

		paths.add(new Pair<Path, Paint>(mPath, mPaint));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(MainActivity.eraserSize);

		eraserCirclePaint = new Paint();
		eraserCirclePaint.setColor(Color.RED);
		eraserCirclePaint.setStyle(Paint.Style.STROKE);
		fingerMarkPaint = new Paint();
		fingerMarkPaint.setColor(Color.BLUE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		x = event.getX();
		// The stroke is drawn at the touch point offset by MainActivity.movementSize; drawCursor
		// adds that offset back to mark the finger position itself.
		y = event.getY() - MainActivity.movementSize;
		mid=event.getY();
		invalidate();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			// Applied after touch_start has added the pair; since the pair references mPaint, the
			// new stroke picks up the current eraser size.
			mPaint.setStrokeWidth(MainActivity.eraserSize);
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			break;
		default:
			break;
		}
		return true;
	}

	private void touch_start(float x, float y) {
		mPath = new Path();

		paths.add(new Pair<Path, Paint>(mPath, mPaint));
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y) {
		mPaint.setAntiAlias(true);
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The last point is the control point and the midpoint to the new point is the end,
			// e.g. last (10, 10) and new (20, 30) give a curve ending at (15, 20), which keeps the
			// joins smooth.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
			onDraw(mCanvas);
		}
	}

	private void touch_up() {
		// A fresh Paint here keeps the finished stroke's width and colour apart from the next
		// stroke. The empty path entry that it adds is dropped, so the stroke stays last for undo.
		onCanvasInitialization();
		mCanvas.drawPath(mPath, mPaint);

		mPath = new Path();
		paths.remove(paths.size() - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The current path is drawn even before it is in the list; the closing invalidate asks for
		// another draw, so the cursor follows without other calls.
		canvas.drawPath(mPath, mPaint);
		for (Pair<Path, Paint> p : paths) {
			canvas.drawPath(p.first, p.second);
		}
		drawCursor(canvas);
		invalidate();
	}

	public void drawCursor(Canvas canvas) {

		if (MainActivity.cursorVisible) {

			// The red circle has a diameter of eraserSize at the stroke point, the blue dot a 5 px
			// radius back at the finger position.
			canvas.drawCircle(x, y, MainActivity.eraserSize / 2, eraserCirclePaint);
			canvas.drawCircle(x, y + MainActivity.movementSize, 5, fingerMarkPaint);

		}
	}

	public void removeAllPaths() {
		if (paths.size() > 0) {
			paths.removeAll(paths);
			invalidate();
		}
	}

	@SuppressLint("ShowToast")
	public void onClickUndo() {

		// Removes the last pair, which after touch_up is the most recent finished stroke;
		// replacing mPath keeps onDraw from drawing a removed path.
		if (paths.size() > 0) {
			mPath = new Path();
			paths.remove(paths.size() - 1);
			invalidate();
		} else {
			Toast toast = Toast.makeText(getContext(),
					"No More Strokes to Undo", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * The view must already be laid out: a zero width or height makes Bitmap.createBitmap throw
	 * IllegalArgumentException.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}
}
