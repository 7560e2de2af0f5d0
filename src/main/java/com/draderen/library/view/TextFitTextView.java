/*
 * Keeps the text on one width by measuring it with a copy of the view's paint and lowering the
 * size 1 px at a time. It refits whenever the text or the width changes.
 */
package com.draderen.library.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that shrinks its text size, down from the size it was given, until the text fits
 * the view's width.
 */
public class TextFitTextView extends TextView {

	/**
	 * Lower limit in px, so a very long text may still overflow.
	 */
	private static final float MIN_TEXT_SIZE = 2;

	private float maxTextSize;

	private Paint fitPaint = new Paint();

	public TextFitTextView(Context context) {
		super(context);
		// Captured once, so a size set later with setTextSize is not used as the new maximum.
		maxTextSize = getTextSize();
	}

	public TextFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
	}

	/**
	 * Nothing is done before the view has a width, nor while the constructor of TextView runs
	 * (maxTextSize is still 0 then).
	 */
	private void refitText(String text, int viewWidth) {
		if (viewWidth <= 0 || maxTextSize == 0) {
			return;
		}
		// Compound padding also counts any drawables beside the text.
		int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		float size = maxTextSize;

		// A separate paint is used so that measuring does not change the view's own paint.
		fitPaint.set(getPaint());
		fitPaint.setTextSize(size);
		// For example, a text 300 px wide at 40 px with 250 px available stops at about 33 px.
		while (size > MIN_TEXT_SIZE && fitPaint.measureText(text) > available) {
			size -= 1;
			fitPaint.setTextSize(size);
		}
		// Set in px because maxTextSize comes from getTextSize, which is in px.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a change in width causes a refit; a change in height alone does not.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
