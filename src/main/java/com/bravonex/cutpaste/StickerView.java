/*
 * Keeps one Matrix that maps bitmap pixels to view pixels. Drawing, the frame, the delete control
 * and hit tests all go through it, so a drag or pinch only changes that matrix and invalidates.
 * The touch down decides the whole gesture: on the delete circle it reports a delete, on the
 * bitmap it reports edit and then top, and elsewhere it declines. A two-finger gesture works from
 * a snapshot taken when the second finger lands, and every report goes to the listener given to
 * setOperationListener.
 */
package com.bravonex.cutpaste;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A cut placed on the background. The view fills the background layout and draws its bitmap
 * through a matrix: one finger drags it, two fingers scale and rotate it. In edit mode it draws a
 * frame and, at the bitmap's top-left corner, a delete control. A touch that misses the bitmap
 * returns false, so that the stickers below it and the background get it.
 */
public class StickerView extends View {

	public interface OperationListener {
		void onDeleteClick(StickerView stickerView);

		void onEdit(StickerView stickerView);

		void onTop(StickerView stickerView);
	}

	private Bitmap mBitmap;
	private final Matrix matrix = new Matrix();
	/**
	 * The matrix as it was when the second finger landed; each two-finger move rebuilds from it,
	 * so scale and rotation do not compound between events.
	 */
	private final Matrix startMatrix = new Matrix();
	private boolean isInEdit;
	private OperationListener operationListener;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float deleteRadius;
	private float lastX, lastY, startDistance, startAngle, midX, midY;

	public StickerView(Context context) {
		super(context);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2);
		deletePaint.setColor(Color.RED);
		deleteRadius = 12 * getResources().getDisplayMetrics().density;
	}

	/** Places the bitmap at the params' left and top margins, scaled down to fit their size. */
	public void setBitmap(Bitmap bitmap, RelativeLayout.LayoutParams params) {
		mBitmap = bitmap;
		// Never enlarges. A 140 x 200 cut in 70 x 300 gives min(1, 0.5, 1.5) = 0.5, so 70 x 100. A
		// 50 x 50 cut in 100 x 100 stays at 1.
		float scale = Math.min(1f, Math.min((float) params.width / bitmap.getWidth(),
				(float) params.height / bitmap.getHeight()));
		matrix.setScale(scale, scale);
		matrix.postTranslate(params.leftMargin, params.topMargin);
		invalidate();
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setInEdit(boolean isInEdit) {
		this.isInEdit = isInEdit;
		invalidate();
	}

	public boolean isInEdit() {
		return isInEdit;
	}

	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	/** The bitmap's corners on the view, clockwise from the top-left, as x, y pairs. */
	private float[] corners() {
		float[] points = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
		matrix.mapPoints(points);
		return points;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, matrix, null);
		if (isInEdit) {
			float[] c = corners();
			for (int i = 0; i < 8; i += 2) {
				// (i + 2) % 8 wraps the last side back to the first corner: at i = 6 it joins
				// (c[6], c[7]) to (c[0], c[1]).
				canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
			}
			canvas.drawCircle(c[0], c[1], deleteRadius, deletePaint);
		}
	}

	/**
	 * Maps the touch back into bitmap pixels with the inverse matrix, so a scaled or rotated
	 * sticker is hit only inside its own turned rectangle, edges included.
	 */
	private boolean isOnBitmap(float x, float y) {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] point = {x, y};
		inverse.mapPoints(point);
		return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth() && point[1] <= mBitmap.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				float[] c = corners();
				// The delete control is tested first, and only in edit mode; its radius is 12 dp,
				// which is 24 px at density 2.
				if (isInEdit && Math.hypot(lastX - c[0], lastY - c[1]) <= deleteRadius) {
					operationListener.onDeleteClick(this);
				} else if (isOnBitmap(lastX, lastY)) {
					operationListener.onEdit(this);
					operationListener.onTop(this);
				} else {
					// Declining the down means this view gets no more of the gesture, so the
					// parent can offer it to the views below.
					return false;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					startMatrix.set(matrix);
					startDistance = distance(event);
					startAngle = angle(event);
					midX = (event.getX(0) + event.getX(1)) / 2;
					midY = (event.getY(0) + event.getY(1)) / 2;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2) {
					// With the fingers 100 px apart at first and 141 px apart now, scale is 1.41;
					// both the scale and the turn pivot on the first midpoint.
					float scale = distance(event) / startDistance;
					matrix.set(startMatrix);
					matrix.postScale(scale, scale, midX, midY);
					matrix.postRotate(angle(event) - startAngle, midX, midY);
				} else {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger left down goes on dragging from where it is.
				int index = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(index);
				lastY = event.getY(index);
				break;
			default:
				break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
