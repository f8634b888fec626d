/*
 * Lays out an hour picker and a minute picker side by side with a colon drawn between them, and
 * reads or writes the time as text of the form "HH:MM". Each picker holds a tens wheel and a units
 * wheel (WheelPicker) and turns its own vertical drags and flings into offset changes on the units
 * wheel only. Once a drag passes the touch slop, the picker intercepts the move events and asks
 * its parent not to intercept, so the gesture stays with it. Wheel listeners are attached in each
 * picker's init, and notifyHourChanged or notifyMinuteChanged pass the two-digit text to an
 * optional listener.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class TimePicker extends ViewGroup {

	public TimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimePicker(Context context) {
		super(context);
		init();
	}

	private void init() {
		setClickable(true);
		// A ViewGroup skips onDraw unless this is cleared, and the colon is painted there.
		setWillNotDraw(false);
		hourPicker = new HourPicker(getContext());
		minutePicker = new MinutePicker(getContext());
		addView(hourPicker);
		addView(minutePicker);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(dpToPx(21));
	}

	/**
	 * Rounds to the nearest pixel: 21dp at density 1.5 gives 31.5 + 0.5 = 32 px.
	 */
	private int dpToPx(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public void setTextColor(int color) {
		hourPicker.setTextColor(color);
		minutePicker.setTextColor(color);
		paint.setColor(color);
		postInvalidate();
	}

	/**
	 * Joins the four wheel texts: hour wheels at "1" and "3" with minute wheels at "0" and "5"
	 * give "13:05".
	 */
	public String getTime() {
		return hourPicker.getHour() + ":" + minutePicker.getMinute();
	}

	/**
	 * Empty input, or input without exactly one colon, is ignored; each part goes to setHour or
	 * setMinute, so "9:5" becomes 09:05.
	 */
	public void setTime(String time) {
		if (!TextUtils.isEmpty(time)) {
			String[] times = time.split(":");
			if (times.length == 2) {
				hourPicker.setHour(times[0]);
				minutePicker.setMinute(times[1]);
			}
		}
	}

	private int cellWidth;
	private int height;
	private HourPicker hourPicker;
	private MinutePicker minutePicker;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Width is split into nine equal cells: hours take cells 0-3, cell 4 is left for the
		// colon, minutes take 5-8. At width 900, cellWidth is 100, hours span 0-400, minutes
		// 500-900 and the colon is drawn at x 450; any remainder of width / 9 stays unused on the
		// right.
		cellWidth = width / 9;
		hourPicker.measure(MeasureSpec.makeMeasureSpec(cellWidth * 4,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY));
		minutePicker.measure(MeasureSpec.makeMeasureSpec(cellWidth * 4,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
		// Stored for onLayout and onDraw, which run after measuring.
		this.height = getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		hourPicker.layout(0, 0, cellWidth * 4, height);
		minutePicker.layout(cellWidth * 5, 0, cellWidth * 9, height);
	}

	private Paint paint;

	@Override
	protected void onDraw(Canvas canvas) {
		// Centered horizontally; the baseline sits a quarter of the text size below the middle so
		// the glyph lands near the middle rather than above it.
		canvas.drawText(":", getWidth() / 2, height / 2 + paint.getTextSize()
				/ 4, paint);
	}

	/**
	 * Two-wheel hour picker: the units wheel holds 24 entries indexed by hour, the tens wheel
	 * holds 0 to 2, and touches drive the units wheel only.
	 */
	public static class HourPicker extends ViewGroup implements GestureDetector.OnGestureListener {

		private int halfWidth;
		private int height;
		private int touchSlop;
		WheelPicker tensWheel;
		private WheelPicker unitsWheel;
		/**
		 * Y of the last handled event, shared by intercept and touch handling to measure drag
		 * distance.
		 */
		private int lastTouchY;
		/**
		 * Set once a move exceeds touchSlop; later moves are then intercepted from the child
		 * wheels.
		 */
		private boolean scrolling = false;
		/**
		 * Set by onFling and cleared on ACTION_UP, so a flung gesture skips the settle that an
		 * ordinary release starts.
		 */
		private boolean flinging = false;

		public HourPicker(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		public HourPicker(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public HourPicker(Context context) {
			super(context);
			init();
		}

		private void init() {
			// Being clickable makes super.onTouchEvent return true, so this view keeps receiving
			// the moves and release of a gesture it began handling.
			setClickable(true);
			touchSlop = ViewConfiguration.get(getContext())
					.getScaledTouchSlop();
			gestureDetector = new GestureDetector(getContext(), this);
			tensWheel = new WheelPicker(getContext());
			unitsWheel = new WheelPicker(getContext());
			addView(tensWheel);
			addView(unitsWheel);
			tensWheel.setTextSize(21);
			unitsWheel.setTextSize(21);
			// Tens-wheel selections reach notifyHourChanged through the bridge.
			tensWheel.setPickerListener(new HourPickerBridge(this));
			unitsWheel.setPickerListener(new HourPickerWheelListener(this));
			List<String> tensTexts = new LinkedList<String>();
			tensTexts.add("0");
			tensTexts.add("1");
			tensTexts.add("2");
			tensWheel.setTexts(tensTexts);
			// units digits for hours 0-23, so the full hour can be used as index
			List<String> unitsTexts = new LinkedList<String>();
			for (int i = 0; i < 10; i++) {
				unitsTexts.add(String.valueOf(i));
			}
			for (int i = 0; i < 10; i++) {
				unitsTexts.add(String.valueOf(i));
			}
			unitsTexts.add("0");
			unitsTexts.add("1");
			unitsTexts.add("2");
			unitsTexts.add("3");
			unitsWheel.setTexts(unitsTexts);
			// Starts at the current hour: at 17, tens index 1 shows "1" and units index 17 shows
			// "7".
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			tensWheel.resetCurrent(hour / 10);
			unitsWheel.resetCurrent(hour);
		}

		/**
		 * Reports the two wheel texts joined, e.g. "1" and "7" as "17", to the listener if one is
		 * set.
		 */
		final void notifyHourChanged() {
			if (listener != null) {
				listener.onValueChanged(tensWheel.getCurrentText()
						+ unitsWheel.getCurrentText());
			}
		}

		private TextChangeListener listener;

		public void setHourPickerListener(TextChangeListener listener) {
			this.listener = listener;
		}

		/**
		 * Positions the wheels without notifying any listener, since resetCurrent calls none.
		 * Out-of-range values go to index 0 rather than taking a modulo: "24" gives tens 2 and
		 * units index 0, so getHour returns "20". Non-numbers are caught and leave the wheels
		 * unchanged.
		 */
		public void setHour(String hourStr) {
			if (!TextUtils.isEmpty(hourStr)) {
				try {
					int hour = Integer.valueOf(hourStr);
					tensWheel.resetCurrent(hour / 10);
					unitsWheel.resetCurrent(hour);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		public String getHour() {
			return tensWheel.getCurrentText() + unitsWheel.getCurrentText();
		}

		public void setTextColor(int color) {
			tensWheel.setTextColor(color);
			unitsWheel.setTextColor(color);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// Each wheel gets half the picker's width; an odd pixel is left over.
			halfWidth = width / 2;
			tensWheel.measure(MeasureSpec.makeMeasureSpec(halfWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
			unitsWheel.measure(MeasureSpec.makeMeasureSpec(halfWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
			this.height = getMeasuredHeight();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			tensWheel.layout(0, 0, halfWidth, height);
			unitsWheel.layout(halfWidth, 0, halfWidth * 2, height);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			int action = event.getAction();
			// Once scrolling, moves are claimed for this view's onTouchEvent without re-checking
			// slop. The raw action is compared here, while the switch below uses the masked one.
			if (action == MotionEvent.ACTION_MOVE) {
				if (scrolling) {
					return true;
				}
			}
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				int yMove = (int) event.getY();
				// Only vertical travel is measured against the slop, and lastTouchY advances only
				// when the slop is crossed.
				if (Math.abs(yMove - lastTouchY) > touchSlop) {
					scrolling = true;
					lastTouchY = yMove;
					if (getParent() != null) {
						// Keeps an enclosing scrolling parent from taking over the vertical drag.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				} else {
					scrolling = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				scrolling = false;
				break;
			case MotionEvent.ACTION_DOWN:
				lastTouchY = (int) event.getY();
				scrolling = false;
				break;
			default:
				break;
			}
			return super.onInterceptTouchEvent(event);
		}

		private GestureDetector gestureDetector;

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Fed first on every event, so onFling, which the detector calls while handling
			// ACTION_UP, has already set flinging when the release check below runs.
			gestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastTouchY = (int) event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Adds the vertical movement since the last event to the units wheel offset:
				// offset 10 with lastTouchY 200 and y 230 becomes 40.
				int offset = unitsWheel.getOffset() + (int) event.getY()
						- lastTouchY;
				unitsWheel.setOffset(offset);
				lastTouchY = (int) event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// A plain release snaps the wheel to the nearest item; after a fling the wheel's
				// scroller keeps running and settles by itself at its end.
				if (!flinging) {
					unitsWheel.settle();
				}
				// Cleared here so the next gesture starts without the fling flag.
				flinging = false;
			}
			return super.onTouchEvent(event);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			flinging = true;
			// Only the vertical velocity is used, cast to int and handed to the units wheel.
			unitsWheel.fling((int) velocityY);
			return false;
		}
	}

	/**
	 * Two-wheel minute picker whose touch handling matches HourPicker: drags and flings move only
	 * the units wheel, which here holds just the ten digits.
	 */
	public static class MinutePicker extends ViewGroup implements GestureDetector.OnGestureListener {

		private int halfWidth;
		private int height;
		private int touchSlop;
		WheelPicker tensWheel;
		private WheelPicker unitsWheel;
		private int lastTouchY;
		private boolean scrolling = false;
		private boolean flinging = false;

		public MinutePicker(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		public MinutePicker(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public MinutePicker(Context context) {
			super(context);
			init();
		}

		private void init() {
			setClickable(true);
			touchSlop = ViewConfiguration.get(getContext())
					.getScaledTouchSlop();
			gestureDetector = new GestureDetector(getContext(), this);
			tensWheel = new WheelPicker(getContext());
			unitsWheel = new WheelPicker(getContext());
			addView(tensWheel);
			addView(unitsWheel);
			tensWheel.setTextSize(21);
			unitsWheel.setTextSize(21);
			tensWheel.setPickerListener(new MinutePickerSelectListener(this));
			unitsWheel.setPickerListener(new MinutePickerWheelListener(this));
			List<String> tensTexts = new LinkedList<String>();
			tensTexts.add("0");
			tensTexts.add("1");
			tensTexts.add("2");
			tensTexts.add("3");
			tensTexts.add("4");
			tensTexts.add("5");
			tensWheel.setTexts(tensTexts);
			List<String> unitsTexts = new LinkedList<String>();
			for (int i = 0; i < 10; i++) {
				unitsTexts.add(String.valueOf(i));
			}
			unitsWheel.setTexts(unitsTexts);
			// Splits the current minute into wheel indexes: 47 puts tens at index 4 and units at
			// index 7.
			int minute = Calendar.getInstance().get(Calendar.MINUTE);
			tensWheel.resetCurrent(minute / 10);
			unitsWheel.resetCurrent(minute % 10);
		}

		/**
		 * Passes the two wheel texts joined, e.g. "4" and "7" as "47", to the listener if one is
		 * set.
		 */
		final void notifyMinuteChanged() {
			if (listener != null) {
				listener.onValueChanged(tensWheel.getCurrentText()
						+ unitsWheel.getCurrentText());
			}
		}

		private LabelChangeListener listener;

		public void setMinutePickerListener(LabelChangeListener listener) {
			this.listener = listener;
		}

		/**
		 * Same rules as setHour, with the units index taken modulo 10: "75" puts tens at 7, which
		 * goes to index 0, and units at 5, so getMinute returns "05". No listener is called.
		 */
		public void setMinute(String minStr) {
			if (!TextUtils.isEmpty(minStr)) {
				try {
					int minute = Integer.valueOf(minStr);
					tensWheel.resetCurrent(minute / 10);
					unitsWheel.resetCurrent(minute % 10);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		public String getMinute() {
			return tensWheel.getCurrentText() + unitsWheel.getCurrentText();
		}

		public void setTextColor(int color) {
			tensWheel.setTextColor(color);
			unitsWheel.setTextColor(color);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			halfWidth = width / 2;
			tensWheel.measure(MeasureSpec.makeMeasureSpec(halfWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
			unitsWheel.measure(MeasureSpec.makeMeasureSpec(halfWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
			this.height = getMeasuredHeight();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			tensWheel.layout(0, 0, halfWidth, height);
			unitsWheel.layout(halfWidth, 0, halfWidth * 2, height);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_MOVE) {
				if (scrolling) {
					return true;
				}
			}
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				int yMove = (int) event.getY();
				if (Math.abs(yMove - lastTouchY) > touchSlop) {
					scrolling = true;
					lastTouchY = yMove;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				} else {
					scrolling = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				scrolling = false;
				break;
			case MotionEvent.ACTION_DOWN:
				lastTouchY = (int) event.getY();
				scrolling = false;
				break;
			default:
				break;
			}
			return super.onInterceptTouchEvent(event);
		}

		private GestureDetector gestureDetector;

		/**
		 * Same order as HourPicker: the detector runs first so a fling's flag is set before the
		 * release check.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastTouchY = (int) event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				int offset = unitsWheel.getOffset() + (int) event.getY()
						- lastTouchY;
				unitsWheel.setOffset(offset);
				lastTouchY = (int) event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!flinging) {
					unitsWheel.settle();
				}
				flinging = false;
			}
			return super.onTouchEvent(event);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			flinging = true;
			unitsWheel.fling((int) velocityY);
			return false;
		}
	}

}
