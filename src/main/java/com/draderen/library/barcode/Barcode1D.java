/*
 * Draws a one-dimensional barcode as a Drawable from a module array, with lineThickness pixels per
 * module, bars barsHeight tall, and optional centred text. The intrinsic size follows from those
 * values, and drawing is clipped to the bounds it is given.
 */
package com.draderen.library.barcode;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A one-dimensional barcode: one bar lineThickness wide for every true module, over the
 * background, with the code written under the bars when showText is set.
 */
public class Barcode1D extends Drawable {

	/**
	 * One entry per module, from left to right, where true means a bar.
	 */
	private boolean[] modules;
	private int barsHeight;
	private int lineThickness;
	private int backgroundColor;
	private String code;
	private int textSize;
	private boolean showText;
	private Paint paint = new Paint();

	public Barcode1D(boolean[] modules, int barsHeight, int lineThickness, int lineColor, int backgroundColor,
			String code, int textSize, boolean showText) {
		this.modules = modules;
		this.barsHeight = barsHeight;
		this.lineThickness = lineThickness;
		this.backgroundColor = backgroundColor;
		this.code = code;
		this.textSize = textSize;
		this.showText = showText;

		paint.setColor(lineColor);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
	} /* Barcode1D() */

	@Override
	public void draw(Canvas canvas) {
		int left = getBounds().left;
		int top = getBounds().top;

		canvas.save();
		// Clipping keeps bars and text inside the bounds when the bounds are smaller than the
		// intrinsic size.
		canvas.clipRect(getBounds());
		canvas.drawColor(backgroundColor);

		for (int i = 0; i < modules.length; i++) {
			if (modules[i]) {
				// Module i spans left + i*t to left + (i+1)*t; for example, with t = 2, module 3
				// covers 6 to 8 pixels past left.
				canvas.drawRect(left + i * lineThickness, top, left + (i + 1) * lineThickness, top + barsHeight, paint);
			}
		} /* for */

		if (showText) {
			// The text baseline sits one text size below the bars, centred under them.
			canvas.drawText(code, left + getIntrinsicWidth() / 2f, top + barsHeight + textSize, paint);
		}
		canvas.restore();
	} /* draw() */

	@Override
	public int getIntrinsicWidth() {
		// For example, 95 modules at 2 px each give a width of 190 px.
		return modules.length * lineThickness;
	} /* getIntrinsicWidth() */

	@Override
	public int getIntrinsicHeight() {
		// Room for the text and its descent under the bars.
		return showText ? barsHeight + textSize + textSize / 3 : barsHeight;
	} /* getIntrinsicHeight() */

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	} /* setAlpha() */

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	} /* setColorFilter() */

	@Override
	public int getOpacity() {
		// Reported as TRANSLUCENT because both the alpha and the background colour can be less
		// than opaque.
		return PixelFormat.TRANSLUCENT;
	} /* getOpacity() */

}
