/*
 * Builds a lunar month-and-day picker out of scrolling wheels. The outer view places a month
 * picker and a day picker side by side, draws a dash between them, and reads or writes the date as
 * month text, a dot, then day text. The day picker pairs a five-entry prefix wheel with a
 * thirty-entry numeral wheel whose index is the day minus one. The month picker holds a single
 * twelve-entry wheel. Each inner picker detects vertical drags itself: it intercepts a drag once
 * it passes the touch slop, moves its wheel by each event's finger delta, and ends the gesture
 * with either a fling or a settle.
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

import java.util.LinkedList;
import java.util.List;

/**
 * Splits its width into five equal columns: month in the first two, a gap for the dash in the
 * third, and day in the last two.
 */
public class LunarDatePicker extends ViewGroup {

    private LunarMonthPicker monthPicker;
    private LunarDayPicker dayPicker;

    private Paint paint;
    /**
     * Both values are cached by onMeasure, so onLayout and onDraw depend on a measure pass having
     * run first.
     */
    private int measuredHeight;
    private int itemWidth;

    public LunarDatePicker(Context context) {
        super(context);
        init();
    }

    public LunarDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LunarDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors share this setup: add both child pickers, give each a listener
     * holding this view, and prepare the paint for the dash.
     */
    private void init() {
        this.setClickable(true);
        // A ViewGroup skips onDraw unless this flag is cleared, and without onDraw the dash would
        // never appear.
        this.setWillNotDraw(false);
        monthPicker = new LunarMonthPicker(getContext());
        dayPicker = new LunarDayPicker(getContext());
        addView(monthPicker);
        addView(dayPicker);
        monthPicker.setMonthPickerListener(new LunarDateNoOpListener(this));
        dayPicker.setDayPickerListener(new LunarDateNoOpStringListener(this));

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dpToPx(17));
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 17 dp at density 1.5 gives
     * 25.5 + 0.5 = 26 px.
     */
    private int dpToPx(float dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Colours both wheels and the dash alike; postInvalidate also works when called off the UI
     * thread.
     */
    public void setTextColor(int color) {
        monthPicker.setTextColor(color);
        dayPicker.setTextColor(color);
        paint.setColor(color);
        this.postInvalidate();
    }

    /**
     * Produces the same form that setDate parses, e.g. month "冬" and day "廿三" give "冬.廿三".
     */
    public String getDate() {
        return monthPicker.getMonth() + "." + dayPicker.getDay();
    }


    /**
     * Null or empty text, or text without exactly two parts, is ignored. Each part goes to its own
     * child setter, and each setter ignores text it cannot read, so a bad month still lets a good
     * day apply.
     */
    public void setDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            // The dot is escaped because split takes a regex. Trailing empty parts are dropped, so
            // "冬." yields one part and is ignored.
            String[] parts = date.split("\\.");
            if (parts.length == 2) {
                monthPicker.setMonth(parts[0]);//月
                dayPicker.setDay(parts[1]);//日
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        // Integer division: w = 1003 gives 200, so each child is 400 wide and the last 3 px stay
        // unused.
        itemWidth = w / 5;

        // Children get exact sizes at full height whatever the parent's measure mode, since only
        // the spec sizes are read.
        monthPicker.measure(MeasureSpec.makeMeasureSpec(itemWidth * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        dayPicker.measure(MeasureSpec.makeMeasureSpec(itemWidth * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);

        measuredHeight = this.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Day starts at column three, leaving the span from 400 to 600 empty for the dash when the
        // width is 1000 px.
        monthPicker.layout(0, 0, itemWidth * 2, measuredHeight);
        dayPicker.layout(itemWidth * 3, 0, itemWidth * 5, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Putting the baseline a quarter of the text size below the middle roughly centers the
        // glyph, e.g. height 300 and text size 34 give 150 + 8.5 = 158.5.
        float baseLine = (measuredHeight / 2 + (paint.getTextSize() / 4));
        // With center alignment at x = 2 × itemWidth, the dash is centered on the edge where the
        // month picker ends.
        canvas.drawText("-", itemWidth * 2, baseLine, paint);
    }

    /**
     * Day picker made of two equal-width wheels. Within this class, drags and flings move only the
     * ones wheel, and only setDay positions the tens wheel directly.
     */
    public static class LunarDayPicker extends ViewGroup implements GestureDetector.OnGestureListener {
        /**
         * 初,十,二,廿,三
         */
        WheelPicker tensPicker;
        /**
         * 一二三四五六七八九十
         */
        private WheelPicker onesPicker;
        private GestureDetector detector;
        private LunarTextListener listener;

        /**
         * dragging is set in onInterceptTouchEvent once a move exceeds touchSlop. flinging is set
         * by onFling and cleared on the next ACTION_UP.
         */
        private boolean dragging = false;
        private boolean flinging = false;
        /**
         * Y of the previous event. Interception and onTouchEvent both update it, so each offset is
         * a per-event delta.
         */
        private int lastTouchY;
        private int touchSlop;
        private int measuredHeight;
        private int itemWidth;
        /**
         * Stays -1 until setDay first succeeds.
         */
        int lastIndex = -1;

        public LunarDayPicker(Context context) {
            super(context);
            init();
        }

        public LunarDayPicker(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public LunarDayPicker(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            this.setClickable(true);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            detector = new GestureDetector(getContext(), this);

            tensPicker = new WheelPicker(getContext());
            onesPicker = new WheelPicker(getContext());

            addView(tensPicker);
            addView(onesPicker);

            tensPicker.setTextSize(17);
            onesPicker.setTextSize(17);

            // Each wheel gets a different listener type, and both listeners hold this picker.
            tensPicker.setPickerListener(new LunarDaySelectListener(this));
            onesPicker.setPickerListener(new LunarDayWheelListener(this));

            // Order matters: setDay maps day numbers onto indexes 0 to 4 of this list.
            List<String> tens = new LinkedList<String>();
            tens.add("初");
            tens.add("十");
            tens.add("二");
            tens.add("廿");
            tens.add("三");

            tensPicker.setTexts(tens);

            // Three copies of one to ten give thirty entries, so index = day - 1 for days 1 to 30;
            // e.g. index 22 (day 23) is "三" in the third block.
            List<String> ones = new LinkedList<String>();
            for (int i = 0; i < 3; i++) {
                ones.add("一");
                ones.add("二");
                ones.add("三");
                ones.add("四");
                ones.add("五");
                ones.add("六");
                ones.add("七");
                ones.add("八");
                ones.add("九");
                ones.add("十");
            }

            onesPicker.setTexts(ones);
        }

        /**
         * Reports the prefix plus the numeral, the same text getDay returns. Nothing is sent until
         * a listener is set.
         */
        final void notifyChanged() {
            if (listener != null)
                listener.onValueChanged(tensPicker.getCurrentText() + onesPicker.getCurrentText());
        }

        public void setDayPickerListener(LunarTextListener listener) {
            this.listener = listener;
        }


        /**
         * Takes a decimal day number, or the numeral text that getDay gives, e.g. "廿三". The tens
         * index follows the lunar prefixes (初 for 1-10, 十 for 11-19, 二 for 20, 廿 for 21-29, 三
         * for 30) and the ones index is day - 1, e.g. 15 selects "十" and the 15th ones entry "五",
         * giving "十五". Text that does not parse leaves both wheels unchanged.
         */
        public void setDay(String day) {
            if (!TextUtils.isEmpty(day)) {
                try {
                    // For "廿三", tens is 3 and ones is 2, so the sum below is (3 + 1) / 2 × 10 + 2
                    // + 1 = 23. A first character that is not a prefix, or one-character text,
                    // makes a -1 and sends the text to Integer.valueOf instead; "十" alone then
                    // throws and is caught.
                    int tens = "初十二廿三".indexOf(day.charAt(0));
                    int ones = day.length() == 2 ? "一二三四五六七八九十".indexOf(day.charAt(1)) : -1;
                    // The prefixes count 0, 10, 10, 20 and 20 before the ones numeral.
                    int dayNumber = tens >= 0 && ones >= 0 ? (tens + 1) / 2 * 10 + ones + 1 : Integer.valueOf(day);
                    tensPicker.resetCurrent(dayNumber <= 10 ? 0 : dayNumber < 20 ? 1 : dayNumber == 20 ? 2 : dayNumber < 30 ? 3 : 4);
                    onesPicker.resetCurrent(dayNumber - 1);
                    // The ones wheel's listener steps the tens wheel from the last index it saw.
                    lastIndex = dayNumber - 1;
                } catch (NumberFormatException e) {
                    // A parse failure is only logged. Both wheels and lastIndex keep their values
                    // because the resets come after the parse.
                    e.printStackTrace();
                }
            }
        }

        public String getDay() {
            return tensPicker.getCurrentText() + onesPicker.getCurrentText();
        }

        public void setTextColor(int color) {
            tensPicker.setTextColor(color);
            onesPicker.setTextColor(color);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int w = MeasureSpec.getSize(widthMeasureSpec);
            final int h = MeasureSpec.getSize(heightMeasureSpec);

            // Each wheel gets half the width at full height, e.g. 400 px gives two 200-px wheels.
            itemWidth = w / 2;

            tensPicker.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            onesPicker.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            setMeasuredDimension(w, h);

            measuredHeight = this.getMeasuredHeight();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            tensPicker.layout(0, 0, itemWidth, measuredHeight);
            onesPicker.layout(itemWidth, 0, itemWidth * 2, measuredHeight);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Once a drag is detected, later moves are taken from the child wheels and handled by
            // onTouchEvent.
            int action = ev.getAction();

            if (action == MotionEvent.ACTION_MOVE && dragging)
                return true;

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    final int currY = (int) ev.getY();
                    // A move starts a drag only if it is more than touchSlop from the last
                    // recorded Y; e.g. with slop 16 and a DOWN at 100, Y must go above 116 or
                    // below 84.
                    dragging = Math.abs(currY - lastTouchY) > touchSlop;
                    if (dragging) {
                        // Resetting lastTouchY here keeps the slop distance from being applied to
                        // the wheel as a sudden jump on the first handled move.
                        lastTouchY = currY;
                        if (getParent() != null)
                            getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = (int) ev.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    break;
            }

            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector runs first so that on ACTION_UP, onFling can set flinging before the
            // check below; a fling then replaces the settle instead of competing with it.
            detector.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchY = (int) event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Adds the finger's movement since the last event to the wheel's offset, e.g. last
                // Y 100, current Y 112 and offset 5 give 17.
                int offset = (int) event.getY() - lastTouchY + onesPicker.getOffset();
                onesPicker.setOffset(offset);
                lastTouchY = (int) event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!flinging)
                    onesPicker.settle();
                // Cleared on every UP so the next gesture starts without a leftover fling.
                flinging = false;
            }

            // init made this view clickable, so View.onTouchEvent consumes the stream and the rest
            // of the gesture keeps arriving here.
            return super.onTouchEvent(event);
        }

        /**
         * onTouchEvent ignores the detector's result, so the return values of these do-nothing
         * callbacks have no effect.
         */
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
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }


        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The flag must be set here because onTouchEvent checks it during this same UP event.
            // Only the vertical velocity is used, truncated to an int.
            flinging = true;

            onesPicker.fling((int) velocityY);

            return false;
        }
    }

    /**
     * Month picker that places one twelve-entry wheel in the left half of its width. Its touch
     * handling matches the day picker's but drives this single wheel.
     */
    public static class LunarMonthPicker extends ViewGroup implements GestureDetector.OnGestureListener {
        /**
         * 正二三四五六七八九十冬腊
         */
        private WheelPicker picker;
        private GestureDetector detector;
        private LunarDateTextListener listener;

        private boolean dragging = false;
        private boolean flinging = false;

        private int lastTouchY;
        private int touchSlop;

        private int measuredHeight;
        private int itemWidth;

        public LunarMonthPicker(Context context) {
            super(context);
            init();
        }

        public LunarMonthPicker(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public LunarMonthPicker(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            this.setClickable(true);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            detector = new GestureDetector(getContext(), this);

            picker = new WheelPicker(getContext());

            addView(picker);

            picker.setTextSize(17);

            picker.setPickerListener(new LunarMonthSelectListener(this));

            // Gives index 0 for the first month through 11 for the twelfth, the same order
            // setMonth searches.
            List<String> months = new LinkedList<String>();
            months.add("正");
            months.add("二");
            months.add("三");
            months.add("四");
            months.add("五");
            months.add("六");
            months.add("七");
            months.add("八");
            months.add("九");
            months.add("十");
            months.add("冬");
            months.add("腊");

            picker.setTexts(months);
        }

        /**
         * Reports the wheel's current text, or does nothing when no listener is set.
         */
        final void notifyChanged() {
            if (listener != null)
                listener.onValueChanged(picker.getCurrentText());
        }

        public void setMonthPickerListener(LunarDateTextListener listener) {
            this.listener = listener;
        }

        /**
         * Takes the month text that getMonth gives, e.g. "冬"; other text leaves the wheel unchanged.
         */
        public void setMonth(String month) {
            if (!TextUtils.isEmpty(month)) {
                // indexOf also matches longer substrings, e.g. "冬腊" gives 10, so the length check
                // below accepts only single characters.
                int index = "正二三四五六七八九十冬腊".indexOf(month);
                if (month.length() == 1 && index >= 0) {
                    picker.resetCurrent(index);
                }
            }
        }

        public String getMonth() {
            return picker.getCurrentText();
        }


        public void setTextColor(int color) {
            picker.setTextColor(color);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int w = MeasureSpec.getSize(widthMeasureSpec);
            final int h = MeasureSpec.getSize(heightMeasureSpec);

            // The wheel gets only the left half of the width (itemWidth), and the right half is
            // left empty.
            itemWidth = w / 2;

            picker.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

            setMeasuredDimension(w, h);

            measuredHeight = this.getMeasuredHeight();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            picker.layout(0, 0, itemWidth, measuredHeight);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            int action = ev.getAction();

            if (action == MotionEvent.ACTION_MOVE && dragging)
                return true;

            // Same slop-based drag detection as the day picker; the reset of lastTouchY prevents a
            // jump on the first handled move.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    final int currY = (int) ev.getY();
                    dragging = Math.abs(currY - lastTouchY) > touchSlop;
                    if (dragging) {
                        lastTouchY = currY;
                        if (getParent() != null)
                            getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = (int) ev.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    break;
            }

            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            detector.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchY = (int) event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Adds the finger's delta since the previous event to the wheel's current offset.
                int offset = (int) event.getY() - lastTouchY + picker.getOffset();
                picker.setOffset(offset);
                lastTouchY = (int) event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A fling reported by the detector above takes the place of settling on release.
                if (!flinging)
                    picker.settle();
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
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }


        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Set before onTouchEvent's UP check in the same event; the velocity is truncated to
            // an int.
            flinging = true;

            picker.fling((int) velocityY);

            return false;
        }
    }
}
