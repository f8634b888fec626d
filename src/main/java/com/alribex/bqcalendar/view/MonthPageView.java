/*
 * Shows a month as a two-faced page that the user turns by dragging sideways, drawing the turn as
 * a 3D fold with android.graphics.Camera. A subclass's onBindViews must create the child views and
 * call setPages, because measuring, layout and drawing use the two pages directly. Touches go
 * through the gesture detector: onScroll turns drag distance into dragOffset and flipAngle, and a
 * fling or a release starts the Scroller. computeScroll then animates the angle, and switchPage
 * toggles pageIndex and stores the face in CalendarUtil, which refresh reads back. The back face
 * lists upcoming reminders, falling back to solar-term text and then to per-month text from shared
 * preferences.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RemoteViews;
import android.widget.Scroller;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.DayItem;
import com.alribex.bqcalendar.util.DayTexts;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.bquick.MonthDay;
import com.alribex.remind.view.OperatorRemindsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * @Package com.alribex.bqcalendar.view
 * @Description: 月的每一个翻页
 *
 */
@RemoteViews.RemoteView
public abstract class MonthPageView extends ViewGroup implements GestureDetector.OnGestureListener {

	/**
	 * When true, dispatchDraw turns whole pages with drawFlipCompat; otherwise drawFlip clips each
	 * page to one half.
	 */
	private static boolean useCompatFlip = CalendarHelper.isJellyBeanMr2();

	/**
	 * 翻转矩阵先缩小再放大的倍数
	 */
	private static final int FRAME_COUNT = 8;
	
	/**
	 * 每个页面控件
	 */
	protected MonthView monthView;
	
	protected TextView headerView, subtitleView;
	
	protected MonthWeekTitleView weekTitleView;
	
	protected TextView operatorTitleView, operatorSubtitleView;
	protected OperatorRemindsView remindsView;
	protected TextView remindTipView, knowledgeView;
	
	/**
	 * 是否正在拖动、是否发生快速滑动及翻页结束后是否停留在原页
	 */
	private boolean dragging, flinging, settleBack;
	
	private int touchSlop;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	/**
	 * 触摸位置,拖拽偏移量,拖拽方向及当前页索引
	 */
	private int lastTouchX, dragOffset, dragSide, pageIndex;
	
	protected int viewWidth, viewHeight;
	
	protected MonthItem monthItem;
	/**
	 * 动画控制
	 */
	private Matrix flipMatrix;
	
	private Camera flipCamera;
	
	/**
	 * Set in onLayout to the two halves of the view; the fold turns around their shared edge at
	 * the horizontal centre.
	 */
	private RectF leftHalf, rightHalf;
	/**
	 * Runs from 0 (lying flat on the current face) to 180 (turn complete); updateAngle sets it and
	 * switchPage resets it to 0.
	 */
	private float flipAngle;
	/**
	 * pageIndex 0 makes frontPage the current face and 1 makes backPage the current face; dragSide
	 * 0 means the left half was grabbed and 1 the right.
	 */
	private View frontPage, backPage;
	
	/**
	 * 是否已拦截横向拖动
	 */
	private boolean interceptActive = false;
	
	public MonthPageView(final Context context) {
		super(context);
		this.flipCamera = new Camera();
		this.flipMatrix = new Matrix();
		this.leftHalf = new RectF();
		this.rightHalf = new RectF();
		initView();
	}
	

	public MonthPageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.flipCamera = new Camera();
		this.flipMatrix = new Matrix();
		this.leftHalf = new RectF();
		this.rightHalf = new RectF();
		initView();
	}

	public MonthPageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.flipCamera = new Camera();
		this.flipMatrix = new Matrix();
		this.leftHalf = new RectF();
		this.rightHalf = new RectF();
		initView();
	}

	private void initView() {
		// Being clickable makes View.onTouchEvent claim ACTION_DOWN, so this view keeps getting
		// the rest of the gesture even though onDown returns false.
		setClickable(true);
		setClipChildren(false);
		this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		this.scroller = new Scroller(getContext(), new DecelerateInterpolator());
		this.gestureDetector = new GestureDetector(getContext(), this);
		// This runs inside the superclass constructor, before any field initialisers of the
		// subclass, so onBindViews cannot rely on them.
		onBindViews();
	}

	/**
	 * 子类实现,完成 MonthView 等的绑定
	 */
	protected abstract void onBindViews();
	
	/**
	 * 主题切换
	 * 
	 * @param themeColor
	 */
	protected abstract void onThemeChanged(int themeColor);
	
	/**
	 * 子类实现,完成 MonthView 等的数据设置
	 * 
	 * @param monthItem
	 */
	protected abstract void onMonthItemChanged(MonthItem monthItem);
	
	public void setMonthItem(MonthItem monthItem) {
		this.monthItem = monthItem;
		onMonthItemChanged(this.monthItem);
	}
	
	public void setTheme(int themeColor) {
		// The subclass receives themeColor, but knowledgeView is recoloured from
		// SettingsPrefs.getThemeColor() rather than from the argument.
		onThemeChanged(themeColor);
		if (knowledgeView != null)
			knowledgeView.setTextColor(SettingsPrefs.getThemeColor());
	}
	
	/**
	 * Must run before the first measure pass, since onMeasure and onLayout use both pages without
	 * null checks; each binding starts on the front face.
	 */
	protected void setPages(View frontPage, View backPage) {
		this.frontPage = frontPage;
		this.backPage = backPage;
		frontPage.setClickable(true);
		backPage.setClickable(true);
		pageIndex = 0;
		addView(this.backPage);
		addView(this.frontPage);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		int mh = 0;

		// The front page decides the height. Under UNSPECIFIED it is measured freely, otherwise at
		// exactly h. The back page is then forced to the same size so both faces line up in the
		// fold.
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode == MeasureSpec.UNSPECIFIED) {
			frontPage.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
			mh = frontPage.getMeasuredHeight();
		} else {
			frontPage.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			mh = frontPage.getMeasuredHeight();
		}

		backPage.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY));

		this.setMeasuredDimension(w, mh);

		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		frontPage.layout(0, 0, viewWidth, viewHeight);
		backPage.layout(0, 0, viewWidth, viewHeight);
		// A 400-pixel-wide view gives halves from 0 to 200 and from 200 to 400.
		leftHalf.set(0, 0, viewWidth / 2f, viewHeight);
		rightHalf.set(viewWidth / 2f, 0, viewWidth, viewHeight);
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		// Children are painted only through the two flip routines; super.dispatchDraw is not
		// called.
		if (useCompatFlip)
			drawFlipCompat(canvas, flipAngle, pageIndex, dragSide);
		else
			drawFlip(canvas, flipAngle, pageIndex, dragSide);
	}

	/**
	 * 横向移动超过 touchSlop 后拦截后续的移动事件
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		final int action = ev.getAction();
		// Once a sideways drag has been claimed, each further MOVE is intercepted straight away.
		if ((action == MotionEvent.ACTION_MOVE) && interceptActive) {
			return true;
		}
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			lastTouchX = (int) ev.getX();
			interceptActive = false;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			interceptActive = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			final int x = (int) ev.getX();
			final int dx = Math.abs(x - lastTouchX);
			// With touchSlop 16 and a down at x = 100, a move to 110 (dx 10) is left to the
			// children. A move to 120 (dx 20) sets the flag and stops the parent intercepting, but
			// this event still returns super's result, so interception takes effect from the next
			// MOVE.
			if (dx > touchSlop) {
				lastTouchX = x;
				interceptActive = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				interceptActive = false;
			}
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The detector runs first, so onScroll and onFling have updated dragOffset and flinging
		// before the UP handling below reads them.
		gestureDetector.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchX = (int) event.getX();
			dragging = false;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			lastTouchX = (int) event.getX();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			dragging = false;
			// A release without a fling settles by angle: below 90 it falls back to the current
			// face, and 90 or more completes the turn. flinging stays set until the next drag
			// begins in onScroll.
			if (!flinging)
				startSettle(flipAngle < 90);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 拖动事件监听,判断方向等
	 */
	@Override
	public boolean onDown(final MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		// The first scroll of a drag only picks the grabbed half from the finger position and
		// resets the offset; nothing moves yet.
		if (!dragging) {
			dragOffset = 0;
			if (e2.getX() < (viewWidth / 2))
				dragSide = 0;
			else
				dragSide = 1;
			flinging = false;
			dragging = true;
			
			if (pageIndex == 0) { 
				// 从正面开始翻页时,先刷新提醒列表
				showRemindList();
			}
		} else if ((dragOffset != 0) || (dragSide == 0 && distanceX < 0) || (dragSide == 1 && distanceX > 0)) {
			// GestureDetector gives distanceX as previous x minus current x, so the offset only
			// starts growing when the finger moves away from the grabbed side. Grabbing the left
			// half and moving right by 30 pixels gives distanceX -30 and dragOffset 30. Once the
			// offset is nonzero, movement in either direction changes it.
			if (dragSide == 0)
				dragOffset -= distanceX;
			else
				dragOffset += distanceX;
			updateAngle();
			invalidate();
		}
		return false;
	}

	@Override
	public void onLongPress(final MotionEvent e) {
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		// settleBack is true when the fling heads back toward the grabbed side, which settles on the
		// current page. Any other fling completes the turn.
		flinging = true;
		boolean settleBack = (dragSide == 0 && velocityX < 0) || (dragSide == 1 && velocityX > 0);
		startSettle(settleBack);
		return false;
	}

	/**
	 * 计算当前角度和滚动,进行强制停止等
	 */
	@Override
	public void computeScroll() {
		final Scroller s = scroller;
		if (s.computeScrollOffset()) {
			// While the settle animation runs, the scroller's x becomes dragOffset and drives the
			// angle.
			dragOffset = s.getCurrX();
			updateAngle();

			// The angle is already capped at 80% of the width, so the rest of the scroll would
			// change nothing; forcing the scroller finished makes the page switch at once.
			if (flipAngle == 180) {
				s.forceFinished(true);
			}
			invalidate();
			// Scroller returns true from computeScrollOffset on its final frame with isFinished
			// also true, and false afterwards, so switchPage runs once per settle animation.
			if (s.isFinished()) {
				switchPage();
			}
		}
		super.computeScroll();
	}
	
    private void updateAngle() {
        // The offset is clamped to 0..viewWidth and scaled so the turn completes at 80% of the
        // width. With viewWidth 400, an offset of 160 gives 90 degrees and 320 or more gives 180.
        float realOffset = (dragOffset >= 0) ? dragOffset : 0;
        float absOffset = (realOffset <= viewWidth) ? realOffset : viewWidth;
        flipAngle = absOffset / viewWidth * 180 * 1.25f;
        
        if (flipAngle > 180)
            flipAngle = 180;
    }
	
    /**
     * Paints up to three layers. First comes the face being revealed, on the grabbed half, drawn
     * only once the angle is nonzero. Next comes the current face on the other half. Last comes
     * the turning leaf. Up to 90 degrees the leaf is the current face's grabbed half, rotated by
     * the angle. Past 90 it is the revealed face on the opposite half, rotated by 180 minus the
     * angle, so at 180 the revealed face covers both halves.
     */
    private void drawFlip(final Canvas canvas, float flipAngle, final int pageIndex, final int dragSide) {
        flipAngle = Math.abs(flipAngle);
        if (flipAngle != 0) {
            canvas.save();
            flipCamera.save();
            canvas.clipRect(dragSide == 0 ? leftHalf : rightHalf);
            flipCamera.rotateY(0);
            flipCamera.getMatrix(flipMatrix);
            // The flat halves get the same shrink as the leaf, so the whole spread dips to 90%
            // size at 90 degrees and is back to full size at 0 and 180.
            setFlipMatrixSmall(flipAngle > 90 ? 180 - flipAngle : flipAngle);
            canvas.concat(flipMatrix);
            View otherPage = (pageIndex == 1) ? frontPage : backPage;
            updateLayerType(otherPage, true);
            drawChild(canvas, otherPage, 0L);
            flipCamera.restore();
            canvas.restore();
        }

        canvas.save();
        flipCamera.save();
        canvas.clipRect(dragSide == 0 ? rightHalf : leftHalf);
        flipCamera.rotateY(0);
        flipCamera.getMatrix(flipMatrix);
        setFlipMatrixSmall(flipAngle > 90 ? 180 - flipAngle : flipAngle);
        canvas.concat(flipMatrix);
        View currentPage = (pageIndex == 0) ? frontPage : backPage;
        updateLayerType(currentPage, true);
        drawChild(canvas, currentPage, 0L);
        flipCamera.restore();
        canvas.restore();

        if (flipAngle > 90) {
            canvas.save();
            flipCamera.save();
            canvas.clipRect(dragSide == 1 ? leftHalf : rightHalf);
            flipCamera.rotateY((dragSide == 1 ? 1 : -1) * (180 - flipAngle));
            flipCamera.getMatrix(flipMatrix);
            setFlipMatrixSmall(180 - flipAngle);
            canvas.concat(flipMatrix);
            View leaf = (pageIndex == 1) ? frontPage : backPage;
            updateLayerType(leaf, true);
            drawChild(canvas, leaf, 0L);
            flipCamera.restore();
            canvas.restore();
        } else {
            canvas.save();
            flipCamera.save();
            canvas.clipRect(dragSide == 0 ? leftHalf : rightHalf);
            flipCamera.rotateY((dragSide == 0 ? 1 : -1) * flipAngle);
            flipCamera.getMatrix(flipMatrix);
            setFlipMatrixSmall(flipAngle);
            canvas.concat(flipMatrix);
            View leaf = (pageIndex == 0) ? frontPage : backPage;
            updateLayerType(leaf, true);
            drawChild(canvas, leaf, 0L);
            flipCamera.restore();
            canvas.restore();
        }
    }
    
    /**
     * Turns the whole current face up to 90 degrees, then the whole other face from 90 back to
     * flat. It uses no clipping and no flat layers, so at 0 only the current face is drawn.
     */
    private void drawFlipCompat(final Canvas canvas, float flipAngle, final int pageIndex, final int dragSide) {
        flipAngle = Math.abs(flipAngle);

        if (flipAngle > 90) {
            canvas.save();
            flipCamera.save();
            flipCamera.rotateY((dragSide == 1 ? 1 : -1) * (180 - flipAngle));
            flipCamera.getMatrix(flipMatrix);
            setFlipMatrixLarge(180 - flipAngle);
            canvas.concat(flipMatrix);
            View page = (pageIndex == 1) ? frontPage : backPage;
            updateLayerType(page, true);
            drawChild(canvas, page, 0L);
            flipCamera.restore();
            canvas.restore();
        } else {
            canvas.save();
            flipCamera.save();
            flipCamera.rotateY((dragSide == 0 ? 1 : -1) * flipAngle);
            flipCamera.getMatrix(flipMatrix);
            setFlipMatrixLarge(flipAngle);
            canvas.concat(flipMatrix);
            View page = (pageIndex == 0) ? frontPage : backPage;
            updateLayerType(page, true);
            drawChild(canvas, page, 0L);
            flipCamera.restore();
            canvas.restore();
        }
    }
    
    /**
     * The net in-plane scale is 0.90 + 0.10 × (1 − degree/90): 1.0 at 0 degrees, 0.95 at 45 and
     * 0.9 at 90. Dividing by FRAME_COUNT before the camera matrix and multiplying back after it
     * makes the camera project coordinates eight times smaller, which weakens its perspective. The
     * translations put the centre of scaling and rotation at the centre of the view.
     */
    private void setFlipMatrixSmall(final float degree) {
        float val = (0.90f + 0.10f * (1 - degree / 90));
        val /= FRAME_COUNT;

        flipMatrix.preScale(val, val);
        flipMatrix.postScale(FRAME_COUNT, FRAME_COUNT);
        flipMatrix.preTranslate(-viewWidth / 2f, -viewHeight / 2f);
        flipMatrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }
    
    /**
     * Same as setFlipMatrixSmall but with a factor of 12, giving the whole-page turn in
     * drawFlipCompat a still milder perspective.
     */
    private void setFlipMatrixLarge(final float degree) {
        float val = (0.90f + 0.10f * (1 - degree / 90));
        val /= 12;

        flipMatrix.preScale(val, val);
        flipMatrix.postScale(12, 12);
        flipMatrix.preTranslate(-viewWidth / 2f, -viewHeight / 2f);
        flipMatrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }
	
	/**
	 * Acts only under hardware acceleration. Every flip draw passes true, so a page gets a
	 * hardware layer the first time it is drawn.
	 */
	private void updateLayerType(final View v, final boolean useHw) {
		if (isHardwareAccelerated()) {
			if (v.getLayerType() != View.LAYER_TYPE_HARDWARE && useHw)
				v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			else if (v.getLayerType() != View.LAYER_TYPE_NONE && !useHw)
				v.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	/**
	 * Animates dragOffset to 0 when settling back, or to viewWidth when completing the turn. For
	 * example, with width 400 and offset 100, completing scrolls by 300 over 600 ms. With a zero
	 * offset no animation starts, so no page switch follows.
	 */
	private void startSettle(final boolean settleBack) {
		final Scroller s = scroller;
		this.settleBack = settleBack;

		if (dragOffset != 0) {
			final int duration = 600;
			int delta;
			
			if (settleBack)
				delta = -dragOffset;
			else
				delta = viewWidth - dragOffset;
			s.startScroll(dragOffset, 0, delta, 0, duration);
			invalidate();
		}

	}

	/**
	 * Runs when a settle animation ends. A completed turn toggles pageIndex between 0 and 1, and
	 * the face now showing is stored per year and month in CalendarUtil so refresh can restore it
	 * later.
	 */
	private void switchPage() {
		if (!settleBack) {
			pageIndex++;
			if (pageIndex > 1)
				pageIndex = 0;
		}

		flipAngle = 0;

		switch (pageIndex)
		{
		case 0:
			frontPage.setVisibility(View.VISIBLE);
			backPage.setVisibility(View.INVISIBLE);
			
			if (monthItem != null) {
				CalendarUtil.clearFlagged(monthItem.getYear(), monthItem.getMonth());
			}
			break;

		case 1:
			frontPage.setVisibility(View.INVISIBLE);
			backPage.setVisibility(View.VISIBLE);
			
			if (monthItem != null) {
				CalendarUtil.setFlagged(monthItem.getYear(), monthItem.getMonth());
			}
			break;
		}
		invalidate();
	}
	
	/**
	 * 根据 CalendarUtil 中记录的翻页状态显示正面或背面
	 */
	public void refresh() {
		// Restores the stored face without animation. When that face is the back, resetRemindTip
		// runs first to rebuild its content. postInvalidate lets this be called off the UI thread.
		if (monthItem != null) {
			if (CalendarUtil.isFlagged(monthItem.getYear(), monthItem.getMonth())) {
				resetRemindTip(); // 重新设置显示状态,关闭显示的提示或提醒列表等
				pageIndex = 1;
			} else {
				pageIndex = 0;
			}
			
			switch (pageIndex)
			{
			case 0:
				frontPage.setVisibility(View.VISIBLE);
				backPage.setVisibility(View.INVISIBLE);

				break;
			case 1:
				frontPage.setVisibility(View.INVISIBLE);
				backPage.setVisibility(View.VISIBLE);

				break;
			}
			
			this.postInvalidate();
		}
	}
	
	/**
	 * 重新生成日历控件,根据当前月份信息
	 */
	public void reload() {
		// Looks the current month up again in CalendarUtil's list so setMonthItem hands the
		// subclass a fresh item, then rebuilds the back-face list; monthItem must already be set.
		setMonthItem(CalendarUtil.getMonths().get(CalendarUtil.monthIndexOf(monthItem)));
		
		// 重新加载提醒列表
		showRemindList();
	}
	
	/**
	 * 加载提醒列表,不同显示状态下,显示数据
	 */
	public void resetRemindTip() {
		// Hides the tip and knowledge views and calls the no-argument setRemindSimpleInfos. The
		// list is rebuilt only when the back is the stored face for this month.
		if (remindTipView != null) {
			remindTipView.setVisibility(GONE);
		}
		if (knowledgeView != null) {
			knowledgeView.setVisibility(GONE);
		}
		if (remindsView != null) {
			remindsView.setRemindSimpleInfos();
		}
		if (monthItem != null && CalendarUtil.isFlagged(monthItem.getYear(), monthItem.getMonth())) {
			showRemindList();
		}
	}
	
	/**
	 * 加载当月尚未到期的提醒,没有时显示节气知识
	 */
	public void showRemindList() {
		if (remindTipView != null) {
			remindTipView.setVisibility(GONE);
		}
		if (knowledgeView != null) {
			knowledgeView.setVisibility(GONE);
		}
		// monthItem is read below without a check, so it must be set whenever remindsView exists.
		if (remindsView != null) {
			remindsView.setRemindSimpleInfos();

			List<Remind> upcoming = new LinkedList<Remind>();
			List<Remind> reminds = new LinkedList<Remind>();
			// Both reminder sources for the month are merged, then sorted using the month's year
			// before filtering.
			reminds.addAll(BqRemindManager.getInstance().loadMonthReminds(monthItem.getYear(), monthItem.getMonth()));
			reminds.addAll(BqRemindManager.getInstance().loadMonthAllReminds(monthItem.getYear(), monthItem.getMonth()));
			BqRemindManager.sortReminds(monthItem.getYear(), reminds);

			// Entries of type 0 are skipped, and the scan stops at the sixth match, so at most six
			// lines appear.
			for (Remind r : reminds) {
				// 只显示尚未到期的提醒
				if (r.type != 0 && BqRemindManager.computeTriggerTime(monthItem.getYear(), r) > System.currentTimeMillis()) {
					upcoming.add(r);
					if (upcoming.size() >= 6) {
						break; // 只取前六个
					}
				}
			}

			if (upcoming.size() > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd" + getContext().getString(R.string.day_label) + " HH:mm");
				if (remindTipView != null) {
					String rt1 = getContext().getString(R.string.remind_tip1);
					String rt2 = getContext().getString(R.string.remind_tip2);
					// The count goes between the two localised tip strings, so three matches give
					// rt1 + " 3 " + rt2.
					remindTipView.setText(String.format(rt1+" %d "+rt2, upcoming.size()));
					remindTipView.setVisibility(VISIBLE);
				}

				String[] lines = new String[upcoming.size()];
				for (int i = 0; i < upcoming.size(); i++) {
					Remind r = upcoming.get(i);
					int year = monthItem.getYear();
					// Each line is numbered from 1 and shows the day, the day label and the time
					// of the next trigger, followed by the title.
					lines[i] = (i+1) + ".  " + sdf.format(new Date(BqRemindManager.computeTriggerTime(year, r))) + "  " + r.title;
				}
				
				remindsView.setRemindSimpleInfos(lines);
				remindsView.setVisibility(VISIBLE);

			} else {
				// With no upcoming reminder the list is left in its reset state and the back face
				// falls back to solar-term text.
				showSolarTermKnowledge();
			}
		}
	}
	

	/**
	 * 显示获取到的节气知识
	 */
	public void showSolarTermKnowledge() {
		if (knowledgeView != null) {
			SharedPreferences preferences = SrlApplication.getInstance().getSharedPreferences(
					"SolarTermKnowledge", Context.MODE_PRIVATE);
			List<String> knowledges = new ArrayList<String>();
			// Walks the month grid and reads holidayTexts at the same row and column as each day,
			// so both arrays need the grid's shape; days whose shown flag is false are skipped.
			DayItem[][] dayItems = monthView.getDays();
			String[][] holidayTexts = null;
			
			DayTexts lunars = monthView.getLunarInfo();
			if (lunars != null) {
				holidayTexts = lunars.holidayTexts;
			}
			
			if (dayItems != null && holidayTexts != null) {
				for (int r = 0; r < dayItems.length; r++) {
					DayItem[] days = dayItems[r];
					if (days != null) {
						for (int k = 0; k < days.length; k++) {
							DayItem d = days[k];
							if (d.shown) {
								String holidayText = holidayTexts[r][k];
								// Only a cell whose holiday text is a solar term with non-empty
								// stored text under that name in the SolarTermKnowledge
								// preferences produces an entry.
								if (MonthDay.solarTerms.contains(holidayText)) {
									String content = preferences.getString(holidayText, "");
									if (!TextUtils.isEmpty(content)) {
										// Each entry is HTML: the term, a grey date using d.month
										// plus 1, a line break, then the stored text in darker
										// grey. For example, d.month 2 and day 5 read as 3, month
										// label, 5, day label.
										knowledges.add(holidayText + "&nbsp&nbsp <font color='#cccccc'>- "
												+ (1+d.month)
												+ getContext().getResources().getString(R.string.month_label) 
												+ d.day
												+ getContext().getResources().getString(R.string.day_label) 
												+ "</font>"
												+ "<br /><font color='#666666'>"
												+ content + "</font>"
												);
									}
								}
							}
						}
					}
				}
			}
			// Entries are joined with a blank line between them and none after the last.
			if (knowledges.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < knowledges.size(); i++) {
					sb.append(knowledges.get(i));
					if (i < knowledges.size() - 1) {
						sb.append("<br /><br />");
					}
				}
				
				remindsView.setVisibility(GONE);
				knowledgeView.setTextColor(SettingsPrefs.getThemeColor());
				knowledgeView.setText(Html.fromHtml(sb.toString()));
				knowledgeView.setVisibility(VISIBLE);
			} else {
				// With no solar-term text at all, the per-month text is tried next.
				showOtherKnowledge();
			}
		}
	}
	
	/**
	 * 显示当月的其他知识
	 */
	public void showOtherKnowledge() {
		if (knowledgeView != null) {
			SharedPreferences preferences = 
					SrlApplication.getInstance().getSharedPreferences("OtherKnowledge", Context.MODE_PRIVATE);
			// Keys are one-based month numbers as strings, so getMonth() 0 reads key "1". An empty
			// text changes nothing, and the reminder list stays as it was.
			String text = preferences.getString(String.valueOf(monthItem.getMonth() + 1), "");
			if (!TextUtils.isEmpty(text)) {
				remindsView.setVisibility(GONE);
				knowledgeView.setTextColor(SettingsPrefs.getThemeColor());
				knowledgeView.setText(Html.fromHtml(text));
				knowledgeView.setVisibility(VISIBLE);
			}
		}
	}

}
