/*
 * Draws a six-by-seven grid of DayItem cells onto a Button's canvas. The selected day gets a
 * pulsing filled circle, other days of the current month get an outline circle, and cells can also
 * show reminder dots or a drawn cake icon. setDate stores the month, reloads the cell height and
 * passes the days grid and lunarInfo to SrlApplication.fillCalendar; onDraw then reads each cell's
 * flags to pick one of three draw routines. onDraw reposts itself roughly every 16 ms, which
 * drives the pulse in getSelectedCircleRadius. Taps and long presses go through a GestureDetector,
 * are mapped to a cell, passed to DayItem.notifyDayChanged and reported to the OnPageCallback;
 * while attached and visible the view observes DayItem selection and repaints when notified.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.RemoteViews;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.DayItem;
import com.alribex.bqcalendar.util.DayTexts;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.util.DensityUtil;
import com.alribex.bquick.BqRemindManager.Remind;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * View that shows a month and handles clicks on its days
 */
@RemoteViews.RemoteView
public class MonthView extends Button implements GestureDetector.OnGestureListener, Observer {

    // region Member Variables
    private Paint textPaint;
    private Paint lunarPaint; // 阴历
    private Paint circlePaint;
    private Paint selectedPaint;
    private Paint remindDotPaint; // 有备忘的提醒
    private Paint remindMiniDotPaint; // 有备忘的提醒

    private GestureDetector gestureDetector;
    private OnPageCallback itemClickListener;

    /**
     * Both are reassigned from cellRadius on every onDraw; minRadius is the size the selection
     * pulse shrinks to.
     */
    private float minRadius, currentRadius;

    private int year, month; // 当前月
    /**
     * Allocated in initView as 6 rows by 7 columns with one DayItem per slot, kept for the view's
     * lifetime; rows are indexed by week and columns by position in the week.
     */
    private DayItem[][] days = null; // 一月有7*6天
    private DayTexts lunarInfo;
    /**
     * Keyed by Remind.getDateText(); onDraw looks up each cell by festivalText, then lunarText,
     * then solarText, and uses the first hit.
     */
    private HashMap<String, Remind> remindMap;

    private Interpolator interpolator;
    /**
     * animProgress moves between about 0 and 1 in steps of 0.02 per frame; animDirection is +1
     * while it rises and -1 while it falls.
     */
    private int animDirection;
    private float animProgress;

    /**
     * cellWidth stays 0 until the first onDraw and cellHeight until setDate, so taps and long
     * presses are ignored until both are set.
     */
    private int cellWidth;
    private int cellHeight;

    /**
     * Baseline offsets: dayTextOffsetY is added to the cell top, while lunarTextOffsetY and
     * plainDayTextOffsetY are added to the cell centre.
     */
    private int lunarTextOffsetY;
    private int plainDayTextOffsetY; // 平日数字位置
    private int dayTextOffsetY;
    private int lineSpacing; // 阴历日期小字与数字间距
    private int topPadding; //几个字符的上内间距
    private float textHeight; // 数字字体高度
    private float lunarTextHeight; // 阴历日期小字字体高度
    private float lunarOffset; // 阴历偏移
    private int textCenterOffset;

    private int remindDotRadius;
    private int remindMiniDotRadius;
    private float remindDotY; //备忘提示点位置
    private float remindDotOffsetY;

    private float cellRadius;
    private int textColor;
    private int selectedTextColor;
    private int themeColor;
    private int remindBackgroundColor;
    private int remindMiniBackgroundColor;
    private int remindSelectedBackgroundColor;

    /**
     * Half the cake's 22-unit width, and its 16-unit height divided by 1.1, both in pixels, so the
     * icon is centred horizontally and drawn mostly above the cell centre.
     */
    private float cakeOffsetX;
    private float cakeOffsetY;
    private float density;
    private String birthdayText;
    private Matrix transformMatrix;
    private Paint iconPaint;
    private Path flamePath;
    private Path cakeTopPath;
    private Path cakeBodyPath;
    private Path cakeBasePath;
    /**
     * Arc bounds in the cake's 22 by 16 unit design space; drawCakeIcon scales them by density
     * through transformMatrix.
     */
    private RectF flameArcRect = new RectF(10, 1, 12, 3);
    private RectF topRightArcRect = new RectF(16, 8, 20, 12);
    private RectF topMiddleArcRect = new RectF(9, 10, 12, 12);
    private RectF topLeftArcRect = new RectF(2, 8, 6, 12);
    private RectF bodyRightArcRect = new RectF(14, 6, 22, 14);
    private RectF bodyLeftArcRect = new RectF(0, 6, 8, 14);
    /**
     * Field initialisers run before the constructor body calls initView, so circlePaint and
     * iconPaint receive this colour there.
     */
    private int accentColor = SettingsPrefs.getThemeColor();
    // endregion

    // region Constructors

    public MonthView(Context context) {
        super(context);
        initView(context);
    }

    public MonthView(Context context, AttributeSet attrset) {
        super(context, attrset);
        initView(context);
    }

    public MonthView(Context context, AttributeSet attrset, int defStyle) {
        super(context, attrset, defStyle);
        initView(context);
    }

    // endregion

    // region Public Methods

    public void refreshColors() {
        // Updates both colour fields and every paint that holds the accent colour; selectedPaint
        // switches here from its resource colour to the accent colour, and remindMiniDotPaint is
        // recoloured again on each dot draw anyway.
        accentColor = SettingsPrefs.getThemeColor();
        themeColor = SettingsPrefs.getThemeColor();
        if (selectedPaint != null) {
            selectedPaint.setColor(accentColor);
        }
        if (circlePaint != null) {
            circlePaint.setColor(accentColor);
        }
        if (remindMiniDotPaint != null) {
            remindMiniDotPaint.setColor(accentColor);
        }
        if (iconPaint != null) {
            iconPaint.setColor(accentColor);
        }
        postInvalidate();
    }

    public void setReminds(List<Remind> reminds) {
        // Replaces all reminders, and for equal date texts the later item wins; no repaint is
        // requested here, but the 16 ms redraw loop in onDraw picks up the change.
        remindMap.clear();
        if (reminds != null) {
            for (Remind item : reminds) {
                remindMap.put(item.getDateText(), item);
            }
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public DayItem[][] getDays() {
        return days;
    }

    public DayTexts getLunarInfo() {
        return lunarInfo;
    }

    public void setLunarInfo(DayTexts info) {
        this.lunarInfo = info;
    }

    public void setDate(int year, int month, int todayYear, int todayMonth, int todayDay) {
        this.year = year;
        this.month = month;
        /* 计算单元格尺寸 */
        cellHeight = getResources().getDimensionPixelSize(R.dimen.main_month_item_height);
        dayTextOffsetY = (int) ((cellHeight + textHeight)/2 - lunarOffset);
        lunarTextOffsetY = (int) (lunarTextHeight + lineSpacing);
        plainDayTextOffsetY = textCenterOffset - topPadding;
        SrlApplication.fillCalendar(this, this.year, this.month, days, lunarInfo, todayYear,todayMonth, todayDay);
        postInvalidate();
    }

    public void setOnItemClickListener(OnPageCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // endregion

    // region Private Methods

    /**
     * 计算描述字符串绘制时偏移位置
     */
    private void initMetrics() {
        // Text height is the rounded-up distance from ascent to descent; e.g. ascent -30.2 and
        // descent 7.9 give 39, and textCenterOffset 19.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        this.textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        this.textCenterOffset = (int) (textHeight / 2);
        this.topPadding = DensityUtil.dpToPx(getContext(), 5f);

        fontMetrics = lunarPaint.getFontMetrics();
        this.lunarTextHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        this.lineSpacing = DensityUtil.dpToPx(getContext(), 1.25f);
        // lunarOffset lifts the number when a line of small text sits under it; with topPadding 15
        // px and lineSpacing 4 px it is 31.
        this.lunarOffset = topPadding + lineSpacing * 4f;

        /* 计算绘图辅助尺寸 */
        this.dayTextOffsetY = (int) ((cellHeight + textHeight)/2 - lunarOffset);
        this.lunarTextOffsetY = (int) (lunarTextHeight + lineSpacing);
        this.plainDayTextOffsetY = textCenterOffset - topPadding;
        // The dot sits textHeight/1.3 below the centre, e.g. 30 px for a 39 px text height.
        this.remindDotOffsetY = textHeight * 2/2.6f;
        // Overwritten by drawRemindDotAtRadius on each of its calls.
        this.remindDotY = lunarTextOffsetY + lunarTextHeight * 2/3;
    }

    /**
     * initMetrics is called last because it reads the font metrics of textPaint and lunarPaint,
     * which need their text sizes set first.
     */
    private void initView(Context context) {
        gestureDetector = new GestureDetector(context, this);
        interpolator = new DecelerateInterpolator(2.0f);
        animDirection = 1;
        animProgress = 0;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.TRANSPARENT);

        // 初始化日期
        days = new DayItem[6][7];
        // Six rows cover any month, since a month spans at most six calendar weeks.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                days[i][j] = new DayItem(this);
            }
        }

        // 初始化备忘提取
        remindMap = new HashMap<String, Remind>();

        // 初始化字体颜色
        textColor = getResources().getColor(R.color.main_month_item_text_color);
        selectedTextColor = getResources().getColor(R.color.main_month_item_text_selected_color);
        themeColor = SettingsPrefs.getThemeColor();

        // 初始化备忘提醒小点参数
        this.remindDotRadius = DensityUtil.dpToPx(getContext(), 4f);
        // The inner dot is 1 dp smaller than the outer one, leaving a 1 dp ring of the outer
        // colour around it.
        this.remindMiniDotRadius = DensityUtil.dpToPx(getContext(), 3f);
        remindBackgroundColor = getResources().getColor(R.color.main_month_item_remind_background_color);
        remindMiniBackgroundColor = getResources().getColor(R.color.main_month_item_remind_mini_background_color);
        remindSelectedBackgroundColor = getResources().getColor(R.color.main_month_item_remind_selected_background_color);

        // 初始化绘笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.main_month_item_text));

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2.0f);
        circlePaint.setColor(accentColor);

        lunarPaint = new Paint();
        lunarPaint.setAntiAlias(true);
        lunarPaint.setTextAlign(Paint.Align.CENTER);
        // This colour is overwritten before every text draw.
        lunarPaint.setColor(selectedTextColor);
        lunarPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.main_month_item_lunar_text));

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(context.getResources().getColor(R.color.main_month_item_text_selected_background_color));

        remindDotPaint = new Paint();
        remindDotPaint.setAntiAlias(true);
        remindDotPaint.setColor(remindBackgroundColor);

        remindMiniDotPaint = new Paint();
        remindMiniDotPaint.setAntiAlias(true);
        remindMiniDotPaint.setColor(remindMiniBackgroundColor);

        birthdayText = getResources().getString(R.string.happy_birthday);
        density = getResources().getDisplayMetrics().density;
        // With density 3, cakeOffsetX is 33 px and cakeOffsetY about 43.6 px.
        cakeOffsetX = 22 * density / 2;
        cakeOffsetY = 16 * density / 1.1f;
        transformMatrix = new Matrix();
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(accentColor);
        flamePath = new Path();
        cakeTopPath = new Path();
        cakeBodyPath = new Path();
        cakeBasePath = new Path();

        // 初始化数据参数
        initMetrics();
    }

    /**
     * Registers this view as the selection observer and every DayItem as a day-change observer;
     * unregisterDays removes exactly the same set.
     */
    private void registerDays() {
        DayItem.addSelectionObserver(this);
        for (final DayItem[] week : days) {
            for (final DayItem item : week) {
                DayItem.addDayChangeObserver(item);
            }
        }
    }

    private void unregisterDays() {
        DayItem.removeSelectionObserver(this);
        for (final DayItem[] week : days) {
            for (final DayItem item : week) {
                DayItem.removeDayChangeObserver(item);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Unregistering first makes each VISIBLE notification start from an unregistered
            // state, so repeats do not stack registrations.
            unregisterDays();
            registerDays();
        } else {
            unregisterDays();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerDays();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Observers are removed before super so no notification targets a detached view.
        unregisterDays();
        super.onDetachedFromWindow();
    }

    // endregion

    // region Override Methods

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored; Button's own handling decides consumption and, as a
        // clickable view, keeps the event stream flowing to the detector.
        gestureDetector.onTouchEvent(event);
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
    public boolean onSingleTapUp(MotionEvent event) {
        // Maps the touch point to a cell by integer division; e.g. cellWidth 154 and cellHeight
        // 120 put a tap at (400, 250) in row 2, column 2.
        if (cellWidth != 0 && cellHeight != 0) {
            int y = (int) event.getY();
            int week = y / cellHeight;
            int x = (int) event.getX();
            int day = x / cellWidth;

            if (week >= 0 && week < 6 && day >= 0 && day < 7) {
                DayItem item = days[week][day];
                if (item.shown) {
                    if (!item.selected) {
                        // Restarting the pulse at 0 makes a newly selected day begin with the
                        // largest circle.
                        animProgress = 0;
                    }
                    DayItem.notifyDayChanged(item); // 选中更改
                    if (itemClickListener != null) {
                        itemClickListener.onDayClick(item.year, item.month, item.day);
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Same hit test as a tap, but reports onDayLongClick instead of onDayClick.
        if (cellWidth != 0 && cellHeight != 0) {
            int y = (int) event.getY();
            int week = y / cellHeight;
            int x = (int) event.getX();
            int day = x / cellWidth;

            if (week >= 0 && week < 6 && day >= 0 && day < 7) {
                DayItem item = days[week][day];
                if (item.shown) {
                    if (!item.selected) {
                        animProgress = 0;
                    }
                    DayItem.notifyDayChanged(item); // 选中更改
                    if (itemClickListener != null) {
                        itemClickListener.onDayLongClick(item.year, item.month, item.day);
                    }
                }
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only schedules a repaint; the new selection state is read from the DayItems in onDraw.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /* 计算绘图辅助尺寸 */
        cellWidth = getWidth() / 7;
        // The radius is 40% of the smaller cell side, e.g. 48 for a 154 by 120 cell.
        cellRadius = Math.min(cellWidth, cellHeight) / 2.5f;
        minRadius = cellRadius;
        currentRadius = minRadius;
        int xOffset = (getWidth() - cellWidth * 7) / 2;
        int yOffset = 0;
        // Computed once per frame, so all selected cells share one radius and the animation
        // advances one step per onDraw.
        float selectedRadius = getSelectedCircleRadius();

        /* 绘制 */
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                int x = xOffset + cellWidth * j;
                int y = yOffset + cellHeight * i;
                DayItem item = days[i][j];
                Remind remind = remindMap.get(item.festivalText);
                if (remind == null) {
                    remind = remindMap.get(item.lunarText);
                }
                if (remind == null) {
                    remind = remindMap.get(item.solarText);
                }
                drawDay(canvas, x, y, selectedRadius, item, remind);
            }
        }
        // Schedules the next frame about 16 ms later even when nothing changed, which keeps the
        // pulse running.
        postInvalidateDelayed(16L); // 动画原因, 天天画.
    }

    // endregion

    // region Draw Methods

    private float getSelectedCircleRadius() {
        // Shrinks, decelerating, from 1.25 × cellRadius at progress 0 to minRadius at progress 1,
        // e.g. from 60 to 48 for cellRadius 48; one shrink takes about 50 frames at 0.02 per call.
        float selectedRadius = (cellRadius * 1.25f) - interpolator.getInterpolation(animProgress) * (cellRadius * 1.25f - minRadius);
        currentRadius = selectedRadius;
        animProgress += 0.02f * animDirection;
        // Compared against 0.01 rather than 0 because repeated float steps of 0.02 need not land
        // exactly on 0.
        if (animProgress <= 0.01f) {
            animDirection = 1;
        }
        if (animProgress >= 1.0f) {
            animDirection = -1;
        }
        return selectedRadius;
    }

    /**
     * 绘制日期
     *
     * @param canvas 画布
     * @param x 绘制起始点的x坐标
     * @param y 绘制起始点的y坐标
     */
    private void drawDay(Canvas canvas, int x, int y, float selectedRadius, DayItem item, Remind remind) {
        // Hidden cells draw nothing; selection takes precedence over in-month, and the remaining
        // shown cells use the plain style.
        if (!item.shown) {
            return;
        }
        final int centerX = x + cellWidth / 2;
        final int centerY = y + cellHeight / 2;
        if (item.selected) {
            drawSelectedDay(canvas, y, selectedRadius, item, remind, centerX, centerY);
        } else if (item.inCurrentMonth) {
            drawTodayDay(canvas, y, item, remind, centerX, centerY);
        } else {
            drawNormalDay(canvas, y, item, remind, centerX, centerY);
        }
    }

    /**
     * 绘制普通日期样式
     */
    private void drawNormalDay(Canvas canvas, int y, DayItem item, Remind remind, int centerX, int centerY) {
        // textPaint and lunarPaint are shared by all cells, so each routine sets their colours
        // before drawing; here only a workday that is today gets the theme colour.
        textPaint.setColor(item.workday && item.today ?
                themeColor : textColor);

        // Reminders of type 2 or 3 replace the number with the cake icon and birthday text.
        if (remind != null && (remind.type == 2 || remind.type == 3)) {
            this.drawBirthday(canvas, centerX, centerY, item.selected);
        } else if (item.weekend && !DensityUtil.isEmpty(item.extraText)) { //如果为周末且有假日字串, 就画小字
            // Two-line layout: the number's baseline is dayTextOffsetY below the cell top, the
            // small text sits lunarTextOffsetY below the centre, and any dot moves to the circle's
            // bottom edge.
            canvas.drawText("" + item.day, centerX, dayTextOffsetY + y, textPaint);
            lunarPaint.setColor(item.workday && item.today ?
                    themeColor : textColor);
            canvas.drawText(item.extraText, centerX, lunarTextOffsetY + centerY, lunarPaint);
            if (remind != null) {
                drawRemindDotAtRadius(canvas, centerX, centerY, remindBackgroundColor, remindMiniBackgroundColor);
            }
        } else {
            // Single-line layout: the baseline is textCenterOffset - topPadding below the centre,
            // which puts the digits roughly centred.
            canvas.drawText("" + item.day, centerX, plainDayTextOffsetY + centerY, textPaint);
            if (remind != null) {
                drawRemindDot(canvas, centerX, centerY, remindBackgroundColor, remindMiniBackgroundColor);
            }
        }
    }

    /**
     * 绘制月内日期样式
     */
    private void drawTodayDay(Canvas canvas, int y, DayItem item, Remind remind, int centerX, int centerY) {
        textPaint.setColor(accentColor);
        // Outlines each shown, non-selected day of the current month at cellRadius.
        canvas.drawCircle(centerX, centerY, cellRadius, circlePaint);
        if (remind != null && (remind.type == 2 || remind.type == 3)) {
            this.drawBirthday(canvas, centerX, centerY, item.selected);
        } else if (item.weekend && !DensityUtil.isEmpty(item.extraText)) {
            canvas.drawText("" + item.day, centerX, dayTextOffsetY + y, textPaint);
            lunarPaint.setColor(accentColor);
            canvas.drawText(item.extraText, centerX, lunarTextOffsetY + centerY, lunarPaint);
            if (remind != null) {
                drawRemindDotAtRadius(canvas, centerX, centerY, remindSelectedBackgroundColor, accentColor);
            }
        } else {
            canvas.drawText("" + item.day, centerX, plainDayTextOffsetY + centerY, textPaint);
            if (remind != null) {
                drawRemindDot(canvas, centerX, centerY, remindSelectedBackgroundColor, accentColor);
            }
        }
    }

    /**
     * 绘制选中日期样式
     *
     */
    private void drawSelectedDay(Canvas canvas, int y, float selectedRadius, DayItem item, Remind remind, int centerX, int centerY) {

        textPaint.setColor(selectedTextColor);
        // Filled circle at the animated radius; unlike the other two routines, the extra text is
        // shown whether or not the day is a weekend.
        canvas.drawCircle(centerX, centerY, selectedRadius, selectedPaint);
        if (remind != null && (remind.type == 2 || remind.type == 3)) {
            drawBirthday(canvas, centerX, centerY, item.selected);
        } else if (!DensityUtil.isEmpty(item.extraText)) {
            canvas.drawText("" + item.day, centerX, dayTextOffsetY + y, textPaint);
            lunarPaint.setColor(selectedTextColor);
            canvas.drawText(item.extraText, centerX, lunarTextOffsetY + centerY, lunarPaint);
            if (remind != null) {
                drawRemindDotAtRadius(canvas, centerX, centerY, remindSelectedBackgroundColor, accentColor);
            }
        } else {
            canvas.drawText("" + item.day, centerX, plainDayTextOffsetY + centerY, textPaint);
            if (remind != null) {
                drawRemindDot(canvas, centerX, centerY, remindSelectedBackgroundColor, accentColor);
            }
        }
    }

    private void drawRemindDot(Canvas canvas, int centerX, int centerY, int bgColor, int startColor) {
        // Draws the outer dot, then the smaller inner dot over it at the same centre, leaving a
        // ring of bgColor.
        remindDotPaint.setColor(bgColor);
        remindMiniDotPaint.setColor(startColor);
        float dotY = centerY + remindDotOffsetY;
        canvas.drawCircle(centerX, dotY, remindDotRadius, remindDotPaint);
        canvas.drawCircle(centerX, dotY, remindMiniDotRadius, remindMiniDotPaint);
    }

    private void drawRemindDotAtRadius(Canvas canvas, int centerX, int centerY, int bgColor, int startColor) {
        remindDotPaint.setColor(bgColor);
        remindMiniDotPaint.setColor(startColor);
        // Places the dot on the bottom edge of the cell circle, below the second text line.
        remindDotY = centerY + cellRadius;
        canvas.drawCircle(centerX, remindDotY, remindDotRadius, remindDotPaint);
        canvas.drawCircle(centerX, remindDotY, remindMiniDotRadius, remindMiniDotPaint);
    }

    private void drawBirthday(Canvas canvas, int centerX, int centerY, boolean isSelected) {
        drawCakeIcon(canvas, centerX, centerY, isSelected);
        // White on a selected cell, the accent colour otherwise, matching the cake icon.
        lunarPaint.setColor(isSelected? Color.WHITE : accentColor);
        canvas.drawText(birthdayText, centerX, lunarTextOffsetY + centerY, lunarPaint);
    }

    private void drawCakeIcon(Canvas canvas, int centerX, int centerY, boolean isSelected) {
        int color = isSelected? Color.WHITE : accentColor;
        iconPaint.setColor(color);

        // Scaling comes first and translation after, so the translation is in pixels: design point
        // (11, 0) lands at (centerX, centerY - cakeOffsetY) at any density.
        transformMatrix.reset();
        transformMatrix.preScale(density, density);
        transformMatrix.postTranslate(centerX - cakeOffsetX, centerY - cakeOffsetY);

        // Each path is rebuilt from design coordinates on every call because transform() rewrites
        // its points in place.
        flamePath.reset();
        flamePath.moveTo(11, 0);
        flamePath.lineTo(12, 1);
        // arcTo joins the arc to the current point with a line, keeping the flame a single closed
        // outline.
        flamePath.arcTo(flameArcRect, -60, 240);
        flamePath.close();
        flamePath.transform(transformMatrix);
        canvas.save();
        canvas.drawPath(flamePath, iconPaint);
        canvas.restore();

        cakeTopPath.reset();
        cakeTopPath.moveTo(4, 8);
        cakeTopPath.lineTo(18, 8);
        cakeTopPath.arcTo(topRightArcRect, -90, 210);
        cakeTopPath.lineTo(15,10);
        cakeTopPath.lineTo(14,10);
        cakeTopPath.arcTo(topMiddleArcRect, 30, 150);
        cakeTopPath.lineTo(7,10);
        cakeTopPath.lineTo(6,10);
        cakeTopPath.arcTo(topLeftArcRect, 60, 270);
        cakeTopPath.close();
        // The top outline is only used as a clip region, never filled itself.
        cakeTopPath.transform(transformMatrix);

        cakeBodyPath.reset();
        cakeBodyPath.moveTo(4, 6);
        cakeBodyPath.lineTo(10, 6);
        cakeBodyPath.lineTo(10, 4);
        cakeBodyPath.lineTo(12, 4);
        cakeBodyPath.lineTo(12, 6);
        cakeBodyPath.lineTo(18, 6);
        cakeBodyPath.arcTo(bodyRightArcRect, -90, 180);
        cakeBodyPath.lineTo(18, 14);
        cakeBodyPath.lineTo(4, 14);
        cakeBodyPath.arcTo(bodyLeftArcRect, 90, 270);
        cakeBodyPath.close();
        cakeBodyPath.transform(transformMatrix);
        canvas.save();
        // DIFFERENCE cuts the top outline out of the body, leaving its shape as a gap in the
        // filled icon; save and restore keep the clip from affecting later cells.
        canvas.clipPath(cakeTopPath, Region.Op.DIFFERENCE);
        canvas.drawPath(cakeBodyPath, iconPaint);
        canvas.restore();

        cakeBasePath.reset();
        cakeBasePath.moveTo(2, 13);
        cakeBasePath.lineTo(20, 13);
        cakeBasePath.lineTo(20, 16);
        cakeBasePath.lineTo(2, 16);
        cakeBasePath.close();
        cakeBasePath.transform(transformMatrix);
        canvas.save();
        canvas.drawPath(cakeBasePath, iconPaint);
        canvas.restore();
    }

    // endregion
}
