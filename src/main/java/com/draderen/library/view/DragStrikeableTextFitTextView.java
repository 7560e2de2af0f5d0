/*
 * A TextView-derived widget that lets the user strike its text through by dragging sideways.
 * onTouchEvent routes each gesture to onDragStart, onDrag and onDragEnd, which share the dragging
 * flag, the pending scroll and the signed strikeThroughLen. onDrag moves the text with the
 * Scroller, and onDraw paints a line whose length follows strikeThroughLen. Each valid drag end
 * flips whether the strike stays drawn. The Listener hears of drag start, drag end and the first
 * pass of the full text width through posted runnables.
 */
package com.draderen.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.Scroller;

public class DragStrikeableTextFitTextView extends TextFitTextView {

	public static final String TAG = DragStrikeableTextFitTextView.class.getName();
	
	/**
	 * Given to the base TextView through setScroller, so its animated offset moves the drawn text;
	 * onDrag starts a new step only once the previous one has finished.
	 */
	private Scroller scroller;

	private int scrollStepDuration = 20;

	private int scrollBackDuration = 500;

	private boolean rightWardsScrollEnabled = true;

	private boolean leftWardsScrollEnabled = true;

	private boolean dragging = false;

	/**
	 * Horizontal distance still to be scrolled, the negated finger movement; it is kept between
	 * moves while the scroller is busy or the direction is disabled, so those moves add up.
	 */
	private int scrollIncrement = 0;

	/**
	 * Offset the text has been scrolled to in the current drag, reset to 0 when the drag ends.
	 */
	private int scrollPosition = 0;

	private float lastDragX = 0;
	
	/**
	 * Signed drag distance in this drag, negative when the finger moves right and positive when it
	 * moves left; after a drag it holds either maxStrikeThroughLen or 0.
	 */
	private int strikeThroughLen = 0;
	
	/**
	 * Pixel width of the whole text in the current paint, the length of a full strike and the
	 * threshold for onStrikeCompleted.
	 */
	private int maxStrikeThroughLen = 0;
	
	private Paint measuringPaint = new Paint();
	
	/**
	 * Whether the strike stays drawn while no drag is going on.
	 */
	private boolean keepStrikeThru = false;
	
	/**
	 * Keeps onStrikeCompleted to at most one post per drag.
	 */
	private boolean strikeThruThSignaled = false;

	private Listener listener;
	
	public DragStrikeableTextFitTextView(Context c) {
		super(c);
		init();
	}

	public DragStrikeableTextFitTextView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init();
	}

	public DragStrikeableTextFitTextView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		init();
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private void init() {
		setClickable(true);
		scroller = new Scroller(getContext());
		setScroller(scroller);
	}

	public int getScrollStepDuration() {
		return scrollStepDuration;
	}

	public void setScrollStepDuration(int scrollStepDuration) {
		this.scrollStepDuration = scrollStepDuration;
	}

	public int getScrollBackDuration() {
		return scrollBackDuration;
	}

	public void setScrollBackDuration(int scrollBackDuration) {
		this.scrollBackDuration = scrollBackDuration;
	}

	public boolean isRightWardsScrollEnabled() {
		return rightWardsScrollEnabled;
	}

	public boolean isLeftWardsScrollEnabled() {
		return leftWardsScrollEnabled;
	}

	public void setScrollEnablings(boolean rightWards, boolean leftWards) {
		rightWardsScrollEnabled = rightWards;
		leftWardsScrollEnabled = leftWards;
	}

	private boolean isDragging() {
		return dragging;
	}
	
	private boolean isStrikeThrough() {
		return strikeThroughLen != 0;
	}

	/**
	 * Ignores false, so the view stays clickable and keeps receiving the rest of each touch
	 * sequence.
	 */
	@Override
	public void setClickable(boolean clickable) {
		if (clickable) {
			super.setClickable(clickable);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean processed;
		
		// Any action other than down, move and up, such as a cancel, ends an active drag as not
		// valid, which leaves keepStrikeThru unchanged.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isDragging()) {
				processed = false;
			} else {
				onDragStart(event.getX(), event.getY());
				processed = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDragging()) {
				onDrag(event.getX(), event.getY());
				processed = true;
			} else {
				processed = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging()) {
				onDragEnd(event.getX(), event.getY(), true);
				processed = true;
			} else {
				processed = false;
			}
			break;
		default:
			if (isDragging()) {
				onDragEnd(event.getX(), event.getY(), false);
				processed = true;
			} else {
				processed = false;
			}
			break;
		}
		
		return processed;
	}

	private void onDragStart(float x, float y) {
		if (isDragging()) {
			throw new IllegalStateException("Must not call onDragStart() if already dragging.");
		}
		// Measures again before the drag so the threshold matches the current text and paint.
		updateMaxStrikeThrough();
		dragging = true;
		lastDragX = x;
		strikeThruThSignaled = false;
		strikeThroughLen = 0;
		
		if (listener != null) {
			// Listener calls are posted to the view's message queue, so they run after this touch
			// event has been handled.
			post(new Runnable() {
				
				@Override
				public void run() {
					listener.onDragStart(DragStrikeableTextFitTextView.this);
				}
			});
		}
		
	}

	private void onDrag(float x, float y) {
		if (!isDragging()) {
			throw new IllegalStateException("Must not call onDrag() if not dragging.");
		}
		
		// Example: the finger moving from x 100 to x 130 adds -30, a rightward scroll that is
		// applied only if rightward scrolling is enabled.
		scrollIncrement += (int)-(x - lastDragX);
		boolean scroll = (scrollIncrement < 0 && rightWardsScrollEnabled) || (scrollIncrement > 0 && leftWardsScrollEnabled);

		if (scroll) {
			// computeScrollOffset returns true while the previous step is still animating; the
			// movement then stays in scrollIncrement for a later move.
			if (!scroller.computeScrollOffset()) {
				scroller.startScroll(scrollPosition, 0, scrollIncrement, 0, scrollStepDuration);
				scrollPosition += scrollIncrement;
				strikeThroughLen += scrollIncrement;
				scrollIncrement = 0;
				postInvalidate();
				
				// Example: with a text 200 px wide, the signal fires once the accumulated length
				// first exceeds 200 px in either direction.
				if (listener != null && !strikeThruThSignaled && Math.abs(strikeThroughLen) > maxStrikeThroughLen) {
					post(new Runnable() {
						
						@Override
						public void run() {
							listener.onStrikeCompleted(DragStrikeableTextFitTextView.this);
						}
					});
					strikeThruThSignaled = true;
				}
			}
		}

		lastDragX = x;
	}

	private void onDragEnd(float x, float y, boolean valid) {
		if (!isDragging()) {
			throw new IllegalStateException("Must not call onDragEnd() if not dragging.");
		}
		// Applies the last finger movement before the text is animated back from scrollPosition to
		// 0.
		onDrag(x, y);
		scroller.startScroll(scrollPosition, 0, -scrollPosition, 0, scrollBackDuration);
		// Toggles on every valid drag end, including ones where the threshold was not reached; a cancelled drag leaves it.
		if (valid) keepStrikeThru = !keepStrikeThru;
		
		if (keepStrikeThru) {
			strikeThroughLen = maxStrikeThroughLen;
		} else {
			strikeThroughLen = 0;
		}
		
		postInvalidate();
		
		scrollPosition = 0;
		dragging = false;
		
		if (listener != null) {
			post(new Runnable() {
				
				@Override
				public void run() {
					listener.onDragEnd(DragStrikeableTextFitTextView.this);
				}
			});
		}
	}
	
	private void updateMaxStrikeThrough() {
		// This can run from the superclass constructor through onTextChanged, before this class's
		// field initializers have set measuringPaint, hence the null check.
		if (getText() != null && getText().length() != 0 && measuringPaint != null) {
			measuringPaint.set(getPaint());
			maxStrikeThroughLen = (int)measuringPaint.measureText(getText().toString());
		} else {
			maxStrikeThroughLen = 0;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		updateMaxStrikeThrough();
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		super.onTextChanged(text, start, before, after);
		updateMaxStrikeThrough();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMaxStrikeThrough();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (getText() != null && getText().length() != 0 && isStrikeThrough()) {
			// Vertical middle of the area inside the compound paddings; the line starts at the
			// first line's left edge.
			int y = getCompoundPaddingTop() + (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom()) / 2;
			int left = (int)(FloatMath.floor(getLayout().getLineLeft(0))) + getCompoundPaddingLeft();
			
			if (dragging) {
				// A negative length grows the line from the left edge, capped at the full width; a
				// strike that was kept shrinks instead. Example: width 200 and length -50 draw 50
				// px, or 150 px when kept.
				if (strikeThroughLen < 0) {
					int strikeLen;
					if (keepStrikeThru) {
						strikeLen = maxStrikeThroughLen - Math.abs(Math.max(strikeThroughLen, -maxStrikeThroughLen));	
					} else {
						strikeLen = Math.abs(Math.max(strikeThroughLen, -maxStrikeThroughLen));
					}
					canvas.drawLine(left, y, left + strikeLen, y, getPaint());
				} else {
					// A positive length grows the line leftwards from the first line's right edge,
					// capped at the full width, whether or not the strike was kept.
					int right = (int)(FloatMath.floor(getLayout().getLineRight(0))) + getCompoundPaddingLeft();
					int strikeDiff = Math.min(strikeThroughLen, maxStrikeThroughLen);
					
					canvas.drawLine(right, y, right - strikeDiff, y, getPaint());
				}
			} else {
				// When not dragging, the full-width line is drawn only while the strike is kept.
				if (keepStrikeThru) {
					canvas.drawLine(left, y, left + maxStrikeThroughLen, y, getPaint());
				}
			}
		}
	}
	
	/**
	 * Callbacks arrive via post, after the touch event that caused them has been handled.
	 */
	public interface Listener {
		
		void onDragStart(DragStrikeableTextFitTextView view);
		
		void onDragEnd(DragStrikeableTextFitTextView view);
		
		void onStrikeCompleted(DragStrikeableTextFitTextView view);
	}
}
