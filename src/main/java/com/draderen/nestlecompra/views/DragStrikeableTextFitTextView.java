/*
 * A text view that draws a strike line across its text after a drag and can keep that line in
 * place once the drag is over. A click puts the view into drag mode. The next touch then ends the
 * drag: ACTION_UP ends it as valid, any other action ends it as cancelled. onDragEnd applies the
 * last movement through onDrag, which is its only caller here, then scrolls the content back to
 * zero and leaves the strike either at full width or removed. The text width in
 * maxStrikeThroughLen is measured again on every measure, text change and size change, and it
 * limits both the line drawn and the completion signal. Listener callbacks are posted to the
 * view's queue rather than called directly.
 */
package com.draderen.nestlecompra.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.draderen.library.view.TextFitTextView;

public class DragStrikeableTextFitTextView extends TextFitTextView implements View.OnClickListener {

	public static final String TAG = DragStrikeableTextFitTextView.class.getName();

	// Customizable variables
	private int scrollStepDuration = 20;
	/**
	 * Duration in milliseconds of the Scroller animation that returns the content to offset zero
	 * when a drag ends.
	 */
	private int scrollBackDuration = 500;
	/**
	 * Controls drags to the right, which produce negative increments in onDrag.
	 */
	private boolean rightWardsScrollEnabled = true;
	/**
	 * Controls drags to the left, which produce positive increments in onDrag.
	 */
	private boolean leftWardsScrollEnabled = true;

	// Drag'n scroll and strike status variables
	private Scroller scroller;
	private boolean dragging = false;
	/**
	 * Movement not yet applied. It carries over to the next call when a step is refused because of
	 * direction or a running animation.
	 */
	private int scrollIncrement = 0;
	/**
	 * Horizontal scroll offset reached by the applied steps. It is reset to 0 at drag end, after
	 * the scroll-back has read it.
	 */
	private int scrollPosition = 0;
	/**
	 * Starts at 0, so on the first drag end a release at x = 120 counts as 120 px of rightward
	 * movement.
	 */
	private float lastDragX = 0;
	/**
	 * Signed strike length: negative for a rightward drag, drawn from the left; positive for a
	 * leftward drag, drawn from the right. Any non-zero value makes onDraw draw a line.
	 */
	private int strikeThroughLen = 0;
	/**
	 * Pixel width of the whole text measured with the view's paint. It is 0 for empty text.
	 */
	private int maxStrikeThroughLen = 0;
	private Paint measuringPaint = new Paint();
	/**
	 * Flipped on each valid drag end. It decides whether the strike stays at full width after the
	 * drag.
	 */
	private boolean keepStrikeThru = false;
	/**
	 * Keeps onStrikeCompleted to a single post. Once set, nothing in this class clears it.
	 */
	private boolean strikeThruThSignaled = false;

	// Listener
	private Listener listener;
	boolean longpressing = false;


	public DragStrikeableTextFitTextView(Context context) {
		super(context);
		init();
	}

	public DragStrikeableTextFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragStrikeableTextFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setListener(Listener l) {
		listener = l;
	}

	private void init() {
		setClickable(true);
		// Handing the scroller to TextView lets the view's own scroll computation animate the
		// startScroll calls below.
		scroller = new Scroller(getContext()); // Create with default interpolator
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

	public void setScrollEnablings(boolean rightWardsScrollEnabled, boolean leftWardsScrollEnabled) {
		this.rightWardsScrollEnabled = rightWardsScrollEnabled;
		this.leftWardsScrollEnabled = leftWardsScrollEnabled;
	}

	private boolean isDragging() {
		return dragging;
	}

	private boolean isStrikeThrough() {
		return strikeThroughLen != 0;
	}

	@Override
	public void setClickable(boolean clickable) {
		// Clicking can only be switched on, never off.
		if (clickable){
			super.setClickable(clickable);
		}
	}

	/**
	 * Consumes the event only while in drag mode and never passes it to super, so outside drag
	 * mode it always returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (isDragging()) {
				onDragEnd(ev.getX(), ev.getY(), true);
				handled = true;
				break;
			}
			handled = false;
			break;
		default:
			if (isDragging()) {
				onDragEnd(ev.getX(), ev.getY(), false);
				handled = true;
				break;
			}
			handled = false;
			break;
		}

		return handled;
	}

	private void onDrag(float x, float y) {
		if (!isDragging()) {
			throw new IllegalStateException("Must not call onDrag() if not dragging.");
		}
		// The sign is inverted: a finger moving right by 30 px adds -30, which counts as a
		// rightward drag.
		scrollIncrement += (int) -(x - lastDragX);
		// computeScrollOffset returns false once the previous animation has finished, so a new
		// step starts only after the last one ends and only in an enabled direction.
		if (((scrollIncrement < 0 && rightWardsScrollEnabled) || (scrollIncrement > 0 && leftWardsScrollEnabled)) && !scroller.computeScrollOffset()) {
			
			scroller.startScroll(scrollPosition, 0, scrollIncrement, 0, scrollStepDuration);
			scrollPosition += scrollIncrement;
			// The strike grows by the same step as the scroll. For example, two steps of -40 give
			// a strike of -80.
			strikeThroughLen += scrollIncrement;
			scrollIncrement = 0;
			postInvalidate();
			// Completion needs the strike to go past the text width. With a width of 200, a strike
			// of -210 triggers it and -200 does not.
			if (listener!=null&&!strikeThruThSignaled && Math.abs(strikeThroughLen) > maxStrikeThroughLen) {
				post(new Runnable() {

					@Override
					public void run() {
						listener.onStrikeCompleted(DragStrikeableTextFitTextView.this);						
					}
				});
				strikeThruThSignaled = true;
			}
		}
		lastDragX = x;
	}

	private void onDragEnd(final float x, final float y, boolean validDrag) {
		if (!isDragging()) {
			throw new IllegalStateException("Must not call onDragEnd() if not dragging.");
		}
		// This must run before dragging is cleared below, because onDrag throws when it is not in
		// drag mode.
		onDrag(x, y); // Again to make matters final.
		// Scrolls by -scrollPosition, so a position of 150 animates back to 0 over
		// scrollBackDuration.
		scroller.startScroll(scrollPosition, 0, -scrollPosition, 0, scrollBackDuration);

		// Each completed (valid) drag end toggles the kept strike; a cancelled one leaves it.
		if (validDrag) keepStrikeThru = !keepStrikeThru;

		// After a drag the strike is either the full text width or nothing; partial lengths exist
		// only during the drag.
		if (keepStrikeThru) {
			strikeThroughLen = maxStrikeThroughLen;
		}else {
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

		// A width of 0 means any non-zero strike passes the completion check in onDrag.
		if (getText() == null||getText().length()== 0||measuringPaint == null) {
			maxStrikeThroughLen = 0;
		} else {
			// Copies the view's current paint, so the width matches the text size the fitting base
			// class has applied.
			measuringPaint.set(getPaint());
			maxStrikeThroughLen = (int) measuringPaint.measureText(this.getText().toString());
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		updateMaxStrikeThrough();
		
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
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
		if (getText() != null && getText().length()!= 0 && isStrikeThrough()) {
			// Vertical centre of the content area between the top and bottom compound paddings.
			int y = getCompoundPaddingTop() + (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom()) / 2;
			// Left edge of the first line of text, shifted by the left compound padding.
			int left = (int) FloatMath.floor(getLayout().getLineLeft(0)) + getCompoundPaddingLeft();
			if (dragging) {
				if (strikeThroughLen < 0) { // Handle negative offset lengths: strike from left to right
					// Clamp the offset to the length of the text
					int strikeTextLength=0;
					if(keepStrikeThru){
						// When the strike is kept, a rightward drag removes it from the left.
						// Width 200 and strike -50 draw 150 px; strike -250 is clamped to -200 and
						// draws nothing.
						strikeTextLength=maxStrikeThroughLen-Math.abs(Math.max(strikeThroughLen, -maxStrikeThroughLen));
					}else {
						// Width 200 and strike -250 are clamped to a 200 px line drawn from the
						// left edge.
						strikeTextLength=Math.abs(Math.max(strikeThroughLen, -maxStrikeThroughLen));
					}
					canvas.drawLine(left, y, left +strikeTextLength , y, getPaint());
				} else {
					// It's positive: strike from right to left:
					int right = (int) FloatMath.floor(getLayout().getLineRight(0)) + getCompoundPaddingLeft();
					// A drag of 50 with width 200 draws 50 px leftwards from the right
					// edge.
					int strikeTextLength=Math.min(strikeThroughLen, maxStrikeThroughLen);

					canvas.drawLine(right, y, right - strikeTextLength, y, getPaint());
				}
			} else if (keepStrikeThru) {
				// Outside a drag, a kept strike is drawn across the full measured width starting
				// at the left edge.
				canvas.drawLine(left, y, maxStrikeThroughLen + left, y, getPaint());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only sets the flag; the next touch event ends the drag through onTouchEvent.
		dragging = true;
	}

	public static interface Listener {

		public void onDragStart(DragStrikeableTextFitTextView view);

		
		public void onDragEnd(DragStrikeableTextFitTextView view);

		/**
		 * Called once, when the user has scrolled over the whole text.
		 */
		public void onStrikeCompleted(DragStrikeableTextFitTextView view);
		
	}
	public static interface LongClickListener {
		
		public void onLongClick(DragStrikeableTextFitTextView view, int position);
	}
}
