/*
 * Builds a horizontal date picker from three nested view groups: a year picker with four digit
 * wheels, and month and day pickers with two wheels each. They sit on a ten-column grid, with
 * dashes drawn in the two empty columns. Each nested picker joins its wheels' current texts into a
 * digit string, and DatePicker joins those as "year.month.day" and parses the same shape back in
 * setDate. A vertical drag anywhere inside a nested picker moves only that picker's units wheel;
 * on release the wheel settles unless a fling was detected. updateDay passes the shown year and
 * month to the day picker, which rebuilds its digit lists for that month's length and resets to
 * the first day whenever the pair changes.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class DatePicker extends ViewGroup {

    private YearPicker yearPicker;
    /**
     * Width of one of ten equal columns. onMeasure computes it and onLayout and onDraw reuse it,
     * so both depend on a measure pass having run first.
     */
    private int cellWidth;
    private MonthPicker monthPicker;
    private DayPicker dayPicker;
    /**
     * Measured height, shared by onLayout and onDraw.
     */
    private int pickerHeight;

    /**
     * Used only for the two separator dashes; its color follows setTextColor.
     */
    private Paint textPaint;

    public DatePicker(Context context) {
        super(context);
        init();
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A clickable view has View.onTouchEvent report touch events as consumed, so it keeps
        // receiving the rest of a gesture after DOWN.
        setClickable(true);
        // ViewGroups skip onDraw unless this flag is cleared; without it the separator dashes
        // would never be painted.
        setWillNotDraw(false);
        
        yearPicker = new YearPicker(getContext());
        monthPicker = new MonthPicker(getContext());
        dayPicker = new DayPicker(getContext());

        addView(yearPicker);
        addView(monthPicker);
        addView(dayPicker);

        yearPicker.setYearPickerListener(new DatePickerBridge(this));
        monthPicker.setMonthPickerListener(new DatePickerChangeListener(
                this));
        dayPicker.setDayPickerListener(new DatePickerNoOpListener(this));
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 21dp converted to pixels for the screen density; see dpToPx for the rounding.
        textPaint.setTextSize(dpToPx(21));
    }

    /**
     * Reads the year and month texts now shown and hands their int values to the day picker, so
     * its lists match that month's length. A text that fails to parse prints its stack trace and
     * leaves 0 in its place, and that 0 is passed on as is.
     */
    final void updateDay() {
        String yearText = yearPicker.getYear();
        String monthText = monthPicker.getMonth();
        int year = 0;
        int month = 0;

        try {
            year = Integer.valueOf(yearText);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        try {
            month = Integer.valueOf(monthText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // setOwnerDate rebuilds the day wheels only when this pair differs from the one it already
        // holds.
        dayPicker.setOwnerDate(year, month);
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 21dp is
        // 57.75 + 0.5 = 58.25, truncated to 58.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public void setTextColor(int color) {
        yearPicker.setTextColor(color);
        monthPicker.setTextColor(color);
        dayPicker.setTextColor(color);
        textPaint.setColor(color);
        // Schedules a redraw so the dashes drawn in onDraw use the new paint color.
        postInvalidate();
    }

    /**
     * Joins the three pickers' texts with dots, the separator setDate splits on. For example, year
     * "2024", month "05" and day "17" give "2024.05.17".
     */
    public String getDate() {
        StringBuffer buf = new StringBuffer();
        buf.append(yearPicker.getYear());
        buf.append(".");
        buf.append(monthPicker.getMonth());
        buf.append(".");
        buf.append(dayPicker.getDay());
        return buf.toString();
    }

    /**
     * Accepts "year.month" or "year.month.day". Null or empty strings, and any other number of
     * dot-separated parts, are ignored without changing the wheels.
     */
    public void setDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            // The dot is escaped because split takes a regular expression, where a bare dot
            // matches any character.
            String[] splits = date.split("\\.");
            if (splits.length == 2) {
                yearPicker.setYear(splits[0]);
                monthPicker.setMonth(splits[1]);
                // Runs after both year and month are set, so the day lists are rebuilt for the
                // final pair rather than for a half-updated one.
                updateDay();
            } else if (splits.length == 3) {
                yearPicker.setYear(splits[0]);
                monthPicker.setMonth(splits[1]);
                updateDay();
                // Applied only after updateDay, because a changed month rebuilds the day lists and
                // resets them to the first day, which would overwrite an earlier setDay.
                dayPicker.setDay(splits[2]);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read, whatever the spec modes, so the view takes the exact width and
        // height given in each spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Four columns go to the year, two each to month and day, and one gap sits before the
        // month and one before the day. Integer division drops the remainder: width 1005 gives
        // cellWidth 100 and leaves 5 pixels unused at the right.
        cellWidth = width / 10;
        yearPicker.measure(MeasureSpec.makeMeasureSpec(cellWidth * 4,
                MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        monthPicker.measure(MeasureSpec.makeMeasureSpec(cellWidth * 2,
                MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        dayPicker.measure(MeasureSpec.makeMeasureSpec(cellWidth * 2,
                MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
        // Stored for onLayout and onDraw, which run after measuring.
        pickerHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Columns 0–4 hold the year, 5–7 the month and 8–10 the day, leaving columns 4–5 and 7–8
        // empty for the dashes.
        yearPicker.layout(0, 0, cellWidth * 4, pickerHeight);
        monthPicker.layout(cellWidth * 5, 0, cellWidth * 7, pickerHeight);
        dayPicker.layout(cellWidth * 8, 0, cellWidth * 10, pickerHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // separators drawn in the gaps between the year, month and day pickers
        float centerY = pickerHeight / 2 + textPaint.getTextSize() / 4;
        // The baseline sits a quarter of the text size below the middle to roughly centre the
        // dash; height 300 and text size 63 give 150 + 15.75 = 165.75. The x values 4.5 and 7.5
        // cell widths are the centres of the two gap columns, and the paint is centre-aligned.
        canvas.drawText("-", cellWidth * 4.5f, centerY, textPaint);
        canvas.drawText("-", cellWidth * 7.5f, centerY, textPaint);
    }

    /**
     * Four single-digit wheels side by side that together show a four-digit year; drags anywhere
     * on this group are applied to the units wheel only.
     */
    public static class YearPicker extends ViewGroup implements OnGestureListener {

        WheelPicker thousandsWheel;
        WheelPicker hundredsWheel;
        WheelPicker tensWheel;
        private WheelPicker unitsWheel;
        private GestureDetector gestureDetector;
        /**
         * Vertical distance in pixels, scaled for the device, that a finger must move before the
         * gesture counts as a drag.
         */
        private int touchSlop;
        /**
         * Last Y position seen, updated on each DOWN and MOVE so every move applies only the
         * change since the previous event.
         */
        private int lastY;
        /**
         * Becomes true once the current gesture passes touchSlop, and from then on makes
         * onInterceptTouchEvent claim the remaining moves.
         */
        private boolean dragging = false;
        /**
         * Set by onFling while the detector handles an UP, and cleared at the end of that same UP,
         * so settle is skipped only for a gesture that ended in a fling.
         */
        private boolean flinging = false;
        private int cellWidth;
        private int pickerHeight;
        private YearTextListener yearListener;

        public YearPicker(Context context) {
            super(context);
            init();
        }

        public YearPicker(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public YearPicker(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            setClickable(true);
            touchSlop = ViewConfiguration.get(getContext())
                    .getScaledTouchSlop();
            gestureDetector = new GestureDetector(getContext(), this);
            thousandsWheel = new WheelPicker(getContext());
            hundredsWheel = new WheelPicker(getContext());
            tensWheel = new WheelPicker(getContext());
            unitsWheel = new WheelPicker(getContext());

            addView(thousandsWheel);
            addView(hundredsWheel);
            addView(tensWheel);
            addView(unitsWheel);

            thousandsWheel.setPickerListener(new YearPickerSelectListener(
                    this));
            hundredsWheel.setPickerListener(new YearHundredsWheelListener(this));
            tensWheel.setPickerListener(new YearTensWheelListener(this));
            unitsWheel.setPickerListener(new YearUnitsWheelListener(this));

            // The thousands wheel lists only "1" and "2", so position 0 means 1 and position 1
            // means 2. The other three wheels list 0–9, so their position equals the digit.
            List<String> texts = new LinkedList<String>();
            texts.add("1");
            texts.add("2");
            thousandsWheel.setTexts(texts);
            texts = new LinkedList<String>();
            for (int i = 0; i < 10; i++) {
                texts.add(String.valueOf(i));
            }
            hundredsWheel.setTexts(texts);
            texts = new LinkedList<String>();
            for (int i = 0; i < 10; i++) {
                texts.add(String.valueOf(i));
            }
            tensWheel.setTexts(texts);
            texts = new LinkedList<String>();
            for (int i = 0; i < 10; i++) {
                texts.add(String.valueOf(i));
            }
            unitsWheel.setTexts(texts);
            // Starts on the current year. For 2024: thousands 2024/1000 − 1 = 1 (the "2" entry),
            // hundreds 2024 % 1000 / 100 = 0, tens 2024 % 100 / 10 = 2, units 2024 % 100 % 10 = 4.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            thousandsWheel.resetCurrent((year / 1000) - 1);
            hundredsWheel.resetCurrent(year % 1000 / 100);
            tensWheel.resetCurrent(year % 100 / 10);
            unitsWheel.resetCurrent(year % 100 % 10);
        }

        /**
         * Reports the four current texts joined in order, e.g. "2" + "0" + "2" + "4" gives "2024";
         * nothing is called until a listener has been set.
         */
        final void notifyListener() {
            if (yearListener != null) {
                yearListener.onValueChanged(thousandsWheel.getCurrentText()
                        + hundredsWheel.getCurrentText()
                        + tensWheel.getCurrentText()
                        + unitsWheel.getCurrentText());
            }
        }

        public void setYearPickerListener(YearTextListener yearListener) {
            this.yearListener = yearListener;
        }

        public void setYear(String year) {
            // An empty string is ignored. A non-numeric one throws inside valueOf before any wheel
            // is touched, so the shown year stays as it was.
            if (!TextUtils.isEmpty(year)) {
                int y = 0;
                try {
                    y = Integer.valueOf(year);
                    // Same digit split as in init; only years 1000–2999 map onto the two entries
                    // of the thousands wheel.
                    thousandsWheel.resetCurrent((y / 1000) - 1);
                    hundredsWheel.resetCurrent(y % 1000 / 100);
                    tensWheel.resetCurrent(y % 100 / 10);
                    unitsWheel.resetCurrent(y % 100 % 10);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds the same four-character string that notifyListener reports.
         */
        public String getYear() {
            return new StringBuffer().append(thousandsWheel.getCurrentText())
                    .append(hundredsWheel.getCurrentText())
                    .append(tensWheel.getCurrentText())
                    .append(unitsWheel.getCurrentText()).toString();
        }

        public void setTextColor(int color) {
            thousandsWheel.setTextColor(color);
            hundredsWheel.setTextColor(color);
            tensWheel.setTextColor(color);
            unitsWheel.setTextColor(color);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Four equal columns; width 402 gives 100 each and leaves 2 spare pixels.
            cellWidth = width / 4;
            thousandsWheel.measure(MeasureSpec.makeMeasureSpec(cellWidth,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            hundredsWheel.measure(MeasureSpec.makeMeasureSpec(cellWidth,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            tensWheel.measure(MeasureSpec.makeMeasureSpec(cellWidth,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            unitsWheel.measure(MeasureSpec.makeMeasureSpec(cellWidth,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

            setMeasuredDimension(width, height);
            pickerHeight = getMeasuredHeight();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            thousandsWheel.layout(0, 0, cellWidth, pickerHeight);
            hundredsWheel.layout(cellWidth, 0, cellWidth * 2, pickerHeight);
            tensWheel.layout(cellWidth * 2, 0, cellWidth * 3, pickerHeight);
            unitsWheel.layout(cellWidth * 3, 0, cellWidth * 4, pickerHeight);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            final int action = event.getAction();
            // Once a drag is under way, returning true routes the following moves to this group's
            // onTouchEvent instead of the child wheel under the finger.
            if (action == MotionEvent.ACTION_MOVE && dragging) {
                return true;
            }

            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here as well, because interception sees each DOWN even when a child
                // wheel goes on to handle it.
                lastY = (int) event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final int y = (int) event.getY();
                final int yDiff = Math.abs(y - lastY);
                // Only vertical distance is compared, so sideways movement never starts a drag.
                if (yDiff > touchSlop) {
                    dragging = true;
                    lastY = y;
                    if (getParent() != null) {
                        // Asks ancestors, such as a scrolling container, to leave the vertical
                        // drag to this group for the rest of the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }
            // Until a drag starts, the decision is left to ViewGroup's default handling.
            return super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Runs before the checks below, so on an UP that ends a fling, onFling has already set
            // flinging by the time the UP branch reads it.
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastY = (int) event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Adds the finger's movement since the last event to the units wheel's offset; a
                // 12-pixel move down on a wheel at offset −5 gives 7.
                int offset = ((int) event.getY() - lastY) + unitsWheel.getOffset();
                unitsWheel.setOffset(offset);
                lastY = (int) event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Without a fling the wheel is told to settle after release; with one, the fling
                // is left to move it, and the flag is then cleared for the next gesture.
                if (!flinging) {
                    unitsWheel.settle();
                }
                flinging = false;
            }
            // Because the group is clickable, View.onTouchEvent consumes the DOWN, which keeps the
            // later MOVE and UP events coming here.
            return super.onTouchEvent(event);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The detector's return value is ignored in onTouchEvent, so the false results of
            // these callbacks don't change which events are consumed.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            flinging = true;
            // The detector gives vertical velocity in pixels per second; it is truncated to int
            // and only the units wheel receives it.
            unitsWheel.fling((int) velocityY);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }

    /**
     * Two wheels showing a two-digit month; as in YearPicker, drags anywhere on the group move
     * only the units wheel.
     */
    public static class MonthPicker extends ViewGroup implements OnGestureListener {

        WheelPicker tensWheel;
        private WheelPicker unitsWheel;
        private GestureDetector gestureDetector;
        private int touchSlop;
        private int lastY;
        private boolean dragging = false;
        private boolean flinging = false;
        private int cellWidth;
        private int pickerHeight;
        private DateTextListener monthListener;
        /**
         * Holds the units wheel's position as read back after each programmatic month change; init
         * replaces the −1 initializer during construction.
         */
        int monthIndex = -1;

        public MonthPicker(Context context) {
            super(context);
            init();
        }

        public MonthPicker(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public MonthPicker(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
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

            tensWheel.setPickerListener(new MonthPickerSelectListener(this));
            unitsWheel.setPickerListener(new MonthPickerWheelListener(this));

            // The tens wheel offers 0 and 1. The units wheel lists 1–9 then 0, 1 and 2, so
            // position m − 1 holds the last digit of month m: month 10 sits at position 9 ("0")
            // and month 12 at position 11 ("2").
            List<String> texts = new LinkedList<String>();
            texts.add("0");
            texts.add("1");
            tensWheel.setTexts(texts);
            texts = new LinkedList<String>();
            for (int i = 1; i < 10; i++) {
                texts.add(String.valueOf(i));
            }
            texts.add("0");
            texts.add("1");
            texts.add("2");
            unitsWheel.setTexts(texts);
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so 1 is added to get 1–12. For May (5) the tens
            // position is 5/10 = 0 and the units position is 4, which holds "5".
            int month = calendar.get(Calendar.MONTH) + 1;
            tensWheel.resetCurrent(month / 10);
            unitsWheel.resetCurrent(month - 1);
            monthIndex = unitsWheel.getCurrent();
        }

        /**
         * Reports tens then units text, e.g. "0" + "5" gives "05"; without a listener nothing is
         * called.
         */
        final void notifyListener() {
            if (monthListener != null) {
                monthListener.onValueChanged(tensWheel.getCurrentText()
                        + unitsWheel.getCurrentText());
            }
        }

        public void setMonthPickerListener(DateTextListener monthListener) {
            this.monthListener = monthListener;
        }

        public void setMonth(String month) {
            if (!TextUtils.isEmpty(month)) {
                try {
                    // Uses the same positions as init: "11" gives tens position 1 and units
                    // position 10 ("1"). A non-numeric string throws before any wheel or
                    // monthIndex changes.
                    int m = Integer.valueOf(month);
                    tensWheel.resetCurrent(m / 10);
                    unitsWheel.resetCurrent(m - 1);
                    monthIndex = unitsWheel.getCurrent();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Two characters such as "05"; DatePicker.updateDay parses this back into an int.
         */
        public String getMonth() {
            return new StringBuffer().append(tensWheel.getCurrentText())
                    .append(unitsWheel.getCurrentText()).toString();
        }

        public void setTextColor(int color) {
            tensWheel.setTextColor(color);
            unitsWheel.setTextColor(color);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Two equal columns; an odd width leaves one pixel unused.
            cellWidth = width / 2;
            tensWheel.measure(MeasureSpec.makeMeasureSpec(cellWidth,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            unitsWheel.measure(MeasureSpec.makeMeasureSpec(cellWidth,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

            setMeasuredDimension(width, height);
            pickerHeight = getMeasuredHeight();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            tensWheel.layout(0, 0, cellWidth, pickerHeight);
            unitsWheel.layout(cellWidth, 0, cellWidth * 2, pickerHeight);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            final int action = event.getAction();
            // Same drag detection as YearPicker: once a move passes touchSlop the group claims
            // later moves and asks its parent not to intercept.
            if (action == MotionEvent.ACTION_MOVE && dragging) {
                return true;
            }

            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final int y = (int) event.getY();
                final int yDiff = Math.abs(y - lastY);
                if (yDiff > touchSlop) {
                    dragging = true;
                    lastY = y;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }
            return super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Same order as in YearPicker: the detector runs first so that onFling can mark the
            // gesture before the UP branch decides whether to settle.
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastY = (int) event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The offset grows with downward finger movement and shrinks with upward movement.
                int offset = ((int) event.getY() - lastY) + unitsWheel.getOffset();
                unitsWheel.setOffset(offset);
                lastY = (int) event.getY();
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
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Marks the gesture so the UP branch in onTouchEvent skips settle.
            flinging = true;
            unitsWheel.fling((int) velocityY);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }

    /**
     * Two wheels showing a two-digit day; their lists depend on how many days the owning month
     * has, and drags move only the units wheel.
     */
    public static class DayPicker extends ViewGroup implements OnGestureListener {

        WheelPicker tensWheel;
        private WheelPicker unitsWheel;
        private GestureDetector gestureDetector;
        private int touchSlop;
        private int lastY;
        private boolean dragging = false;
        private boolean flinging = false;
        private int cellWidth;
        private int pickerHeight;
        private DateStringListener dayListener;
        /**
         * Year and month the current day lists were built for; setOwnerDate compares against these
         * to skip rebuilds when nothing changed.
         */
        private int ownerYear = 0;
        private int ownerMonth = 0;

        public DayPicker(Context context) {
            super(context);
            init();
        }

        public DayPicker(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public DayPicker(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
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

            tensWheel.setPickerListener(new DayPickerSelectListener(this));
            unitsWheel.setPickerListener(new DayPickerWheelListener(this));

            // Starts on today's date, so the first updateDay with the current year and month
            // leaves the chosen day alone.
            Calendar calendar = Calendar.getInstance();
            ownerYear = calendar.get(Calendar.YEAR);
            ownerMonth = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            // The lists are built before positions are set, so the positions refer to the new
            // entries.
            setMaxDayCount(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            // Day 17 gives tens position 1 and units position 16, which setMaxDayCount fills with
            // "7".
            tensWheel.resetCurrent(day / 10);
            unitsWheel.resetCurrent(day - 1);
        }

        final void notifyListener() {
            if (dayListener != null) {
                // Reports tens then units text, e.g. "1" + "7" gives "17".
                dayListener.onValueChanged(tensWheel.getCurrentText()
                        + unitsWheel.getCurrentText());
            }
        }

        public void setDayPickerListener(DateStringListener dayListener) {
            this.dayListener = dayListener;
        }

        public void setDay(String day) {
            if (!TextUtils.isEmpty(day)) {
                try {
                    int d = Integer.valueOf(day);
                    // Uses the same positions as init: d / 10 for tens and d − 1 for units, so
                    // "09" gives positions 0 and 8.
                    tensWheel.resetCurrent(d / 10);
                    unitsWheel.resetCurrent(d - 1);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Two characters such as "07", used by DatePicker.getDate.
         */
        public String getDay() {
            return new StringBuffer().append(tensWheel.getCurrentText())
                    .append(unitsWheel.getCurrentText()).toString();
        }

        public void setOwnerDate(int year, int month) {
            // Rebuilds only when the year or month differs from the stored pair, so sending the
            // same pair again keeps the chosen day. After a rebuild both wheels go to position 0,
            // which shows tens "0" and units "1", read back as "01".
            if (ownerYear != year || ownerMonth != month) {
                ownerYear = year;
                ownerMonth = month;
                Calendar calendar = Calendar.getInstance();
                // Calendar months count from 0, hence month − 1. The day is set to 1 so
                // getActualMaximum reports that month's length, e.g. 29 for February 2024.
                calendar.set(year, month - 1, 1);
                setMaxDayCount(calendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                tensWheel.resetCurrent(0);
                unitsWheel.resetCurrent(0);
            }
        }

        // the units wheel holds the last digit of every day of the month, in order
        public void setMaxDayCount(int maxDay) {
            // The units list gets exactly maxDay entries: 9 for days 1–9, 10 for days 10–19, then
            // 9 or 10 for days 20–28 or 20–29, plus "0" for day 30 and "1" for day 31. The tens
            // list gains "3" only when day 30 exists, and any other count sets both lists to null.
            switch (maxDay) {
            case 28:
                // Declared in the first case and reassigned in the later ones; Java scopes it to
                // the whole switch, but each case must assign it before use.
                List<String> texts = new LinkedList<String>();
                texts.add("0");
                texts.add("1");
                texts.add("2");
                tensWheel.setTexts(texts);
                texts = new LinkedList<String>();
                for (int i = 1; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                for (int i = 0; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                // Stopping at 8 ends the list at day 28.
                for (int i = 0; i < 9; i++) {
                    texts.add(String.valueOf(i));
                }
                unitsWheel.setTexts(texts);
                break;
            case 29:
                texts = new LinkedList<String>();
                texts.add("0");
                texts.add("1");
                texts.add("2");
                tensWheel.setTexts(texts);
                texts = new LinkedList<String>();
                for (int i = 1; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                for (int i = 0; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                for (int i = 0; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                unitsWheel.setTexts(texts);
                break;
            case 30:
                texts = new LinkedList<String>();
                texts.add("0");
                texts.add("1");
                texts.add("2");
                texts.add("3");
                tensWheel.setTexts(texts);
                texts = new LinkedList<String>();
                for (int i = 1; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                for (int i = 0; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                for (int i = 0; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                // Day 30.
                texts.add("0");
                unitsWheel.setTexts(texts);
                break;
            case 31:
                texts = new LinkedList<String>();
                texts.add("0");
                texts.add("1");
                texts.add("2");
                texts.add("3");
                tensWheel.setTexts(texts);
                texts = new LinkedList<String>();
                for (int i = 1; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                for (int i = 0; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                for (int i = 0; i < 10; i++) {
                    texts.add(String.valueOf(i));
                }
                texts.add("0");
                // Day 31.
                texts.add("1");
                unitsWheel.setTexts(texts);
                break;
            default:
                tensWheel.setTexts(null);
                unitsWheel.setTexts(null);
                break;
            }
        }

        public void setTextColor(int color) {
            tensWheel.setTextColor(color);
            unitsWheel.setTextColor(color);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Two equal columns, as in MonthPicker.
            cellWidth = width / 2;
            tensWheel.measure(MeasureSpec.makeMeasureSpec(cellWidth,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            unitsWheel.measure(MeasureSpec.makeMeasureSpec(cellWidth,
                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

            setMeasuredDimension(width, height);
            pickerHeight = getMeasuredHeight();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            tensWheel.layout(0, 0, cellWidth, pickerHeight);
            unitsWheel.layout(cellWidth, 0, cellWidth * 2, pickerHeight);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            final int action = event.getAction();
            // Same interception rule as the other two pickers: after a drag starts, moves are
            // taken from the child wheels.
            if (action == MotionEvent.ACTION_MOVE && dragging) {
                return true;
            }

            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final int y = (int) event.getY();
                final int yDiff = Math.abs(y - lastY);
                if (yDiff > touchSlop) {
                    dragging = true;
                    lastY = y;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }
            return super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector runs first so onFling can set flinging before the UP branch checks it.
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastY = (int) event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int offset = ((int) event.getY() - lastY) + unitsWheel.getOffset();
                unitsWheel.setOffset(offset);
                lastY = (int) event.getY();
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
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Marks the gesture so the UP branch skips settle, and passes the vertical velocity,
            // truncated to int, to the units wheel.
            flinging = true;
            unitsWheel.fling((int) velocityY);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }
}
