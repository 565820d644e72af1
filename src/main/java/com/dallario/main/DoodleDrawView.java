/*
 * Draws finger strokes. The stroke in progress lives in drawPath and onDraw paints it over the
 * saved bitmap; when the finger lifts, the stroke is drawn into canvasBitmap through drawCanvas
 * and the path is reset. clear wipes the bitmap, and getBitmap hands out that same bitmap.
 */
package com.dallario.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * View the user draws a doodle on with a finger. The strokes are kept
 * on a transparent bitmap of the view size.
 */
public class DoodleDrawView extends View {

	private Path drawPath;
	private Paint drawPaint;
	private Bitmap canvasBitmap;
	private Canvas drawCanvas;

	public DoodleDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);

		drawPath = new Path();
		drawPaint = new Paint();
		drawPaint.setColor(Color.BLACK);
		drawPaint.setAntiAlias(true);
		drawPaint.setStrokeWidth(6);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change creates a new empty bitmap, so earlier strokes are lost; drawCanvas stays
		// null until the first layout.
		canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawCanvas = new Canvas(canvasBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(canvasBitmap, 0, 0, null);
		canvas.drawPath(drawPath, drawPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			drawPath.moveTo(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			drawPath.lineTo(touchX, touchY);
			break;
		case MotionEvent.ACTION_UP:
			drawPath.lineTo(touchX, touchY);
			// Lifting the finger commits the stroke to the bitmap, and the reset keeps the next
			// stroke separate.
			drawCanvas.drawPath(drawPath, drawPaint);
			drawPath.reset();
			break;
		default:
			// Other actions are not consumed and do not trigger a redraw.
			return false;
		}
		invalidate();
		return true;
	}

	/**
	 * Removes every stroke.
	 */
	public void clear() {
		drawPath.reset();
		// CLEAR mode zeroes every pixel, which leaves the bitmap transparent.
		drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}

	/**
	 * @return the drawing, transparent where nothing is drawn
	 */
	public Bitmap getBitmap() {
		// The live bitmap is returned, so any later drawing changes it as well.
		return canvasBitmap;
	}
}
