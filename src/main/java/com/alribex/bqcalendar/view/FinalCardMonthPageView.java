/*
 * Builds a card-style month page. onBindViews inflates a calendar card and an operator card, and
 * onMonthItemChanged fills both for the assigned month and shows a header image. The header comes
 * from the SrlApplication bitmap cache when a usable bitmap is there, and otherwise from
 * ImageLoader. The onLoaded callback caches the loaded bitmap and posts it onto monthBg in a
 * HeaderImageUpdateTask, and setHeaderBgImageWithAnimation fades a bitmap in. Each header bitmap
 * is shown in both monthBg and footerImage.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alribex.bqcalendar.CustomCardHeadImageActivity;
import com.alribex.bqcalendar.MainActivity;
import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.ImageCacheEntry;
import com.alribex.bquick.ImageLoader;
import com.alribex.bquick.LoadListener;
import com.alribex.bquick.util.DensityUtil;
import com.alribex.remind.NewRemindDialog;
import com.alribex.remind.view.OperatorRemindsView;

import java.io.File;

/**
 * Card View
 * 初始化页面内容
 */

@RemoteViews.RemoteView
public class FinalCardMonthPageView extends MonthPageView implements View.OnClickListener, LoadListener {
    private View titleRoot;
    private ImageView monthBg;
    private ImageView footerImage;
    /**
     * Only the centre page of the scroll view sets this to true, and only that page broadcasts a
     * month update when its header is found in the cache.
     */
    boolean isMoverPage = false; // 是否供移动页面使用
    /**
     * Bitmap taken from the cache on a header tap and owned by this page; releaseHeaderBitmap
     * recycles it and clears the field.
     */
    private Bitmap headerBitmap;

    public FinalCardMonthPageView(Context context) {
        super(context);
    }

    public FinalCardMonthPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinalCardMonthPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindViews() {
        // monthPage holds the calendar and operatorPage holds the operator area. setPages receives
        // them in that order.
        RelativeLayout monthPage = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.view_main_month_content_calendar_final, null);
        RelativeLayout operatorPage = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.view_main_month_content_operator_final, null);
        setPages(monthPage, operatorPage);
        monthView = (MonthView) monthPage.findViewById(R.id.items);

        titleRoot = monthPage.findViewById(R.id.title_root);
        monthBg = (ImageView) monthPage.findViewById(R.id.month_bg);
        headerView = (TextView) monthPage.findViewById(R.id.title);
        subtitleView = (TextView) monthPage.findViewById(R.id.sub_title);
        weekTitleView = (MonthWeekTitleView) monthPage.findViewById(R.id.week);
        operatorTitleView = (TextView) operatorPage.findViewById(R.id.oper_title);
        operatorSubtitleView = (TextView) operatorPage.findViewById(R.id.oper_sub_title);
        weekTitleView.setShowBottomLine(false);
        remindTipView = (TextView) operatorPage.findViewById(R.id.remind_tip);
        remindsView = (OperatorRemindsView) operatorPage.findViewById(R.id.reminds);
        knowledgeView = (TextView) operatorPage.findViewById(R.id.knowledge_tip);
        footerImage = (ImageView) operatorPage.findViewById(R.id.oper_footer);
        monthBg.setOnClickListener(this);
        operatorPage.findViewById(R.id.remind_input).setOnClickListener(this);
        monthPage.setBackgroundResource(R.drawable.ic_final_card_background);
        operatorPage.setBackgroundResource(R.drawable.ic_final_card_background);
    }

    @Override
    protected void onMonthItemChanged(MonthItem item) {
        // Nothing is updated while no month is assigned. A cached header is shown at once, and a
        // load starts only on a cache miss.
        if (this.monthItem != null) {
            if (!setHeaderFromCache()) {
                loadHeaderImage();
            }

            int year = monthItem.getYear();
            // MonthItem months are 0-based, so 1 is added for display: a stored 2 shows as 3 in
            // the header and as "03" in the operator title.
            int month = monthItem.getMonth() + 1;
            String yearText = String.format("%d", year);
            weekTitleView.refreshColors();
            headerView.setText(String.format("%d", month));
            subtitleView.setText(yearText);
            operatorTitleView.setText(String.format(month < 10 ? "0%d" : "%d", month));
            operatorTitleView.setTextColor(SettingsPrefs.getThemeColor());
            operatorSubtitleView.setText(yearText);
            operatorSubtitleView.setTextColor(SettingsPrefs.getThemeColor());
            monthView.setOnItemClickListener(CalendarUtil.getListenerBroadcaster());
            monthView.setLunarInfo(CalendarUtil.loadTexts(monthItem.getYear(), monthItem.getMonth(),
                    monthView.getLunarInfo()));
            monthView.setDate(monthItem.getYear(), monthItem.getMonth(), CalendarUtil.getSelectedYear(),
                    CalendarUtil.getSelectedMonth(), CalendarUtil.getSelectedDay());
            monthView.setReminds(SrlApplication.getReminds(monthItem.getYear(), monthItem.getMonth()));
            monthView.refreshColors();
        }
    }

    @Override
    protected void onThemeChanged(int color) {
        // The card tints its title bar background, while the flow page tints its header text
        // instead.
        titleRoot.setBackgroundColor(color);

        operatorTitleView.setTextColor(color);
        operatorSubtitleView.setTextColor(color);
        weekTitleView.refreshColors();
        monthView.refreshColors();
    }

    @Override
    public void onProgress(ImageCacheEntry entry, float progress) {

    }

    @Override
    public void onLoaded(ImageCacheEntry entry) {
        // A result for any URL other than this page's current header URL is dropped, so a load
        // that finishes after the page was given another month does not overwrite it.
        if (!CalendarHelper.isCardHeaderUrl(monthItem.getYear(), monthItem.getMonth() + 1, entry.getUrl())) {
            return;
        }
        // The bitmap is read from a reference and may be absent. It goes to the cache before the
        // null check, and only a present bitmap is posted to monthBg, which runs the update from
        // the view's message queue.
        Bitmap sourceBitmap = entry.getBitmapReference().get();
        SrlApplication.putCachedBitmap(monthItem.getYear(), monthItem.getMonth() + 1, sourceBitmap);
        if (sourceBitmap != null) {
            monthBg.post(new HeaderImageUpdateTask(this, sourceBitmap));
        }
    }

    @Override
    public void onClick(View view) {
        // The remind input opens a NewRemindDialog set to day 1 of this page's month, with its
        // date picker shown.
        if (view.getId() == R.id.remind_input) {
            NewRemindDialog dialog = new NewRemindDialog(getContext(), monthItem.getYear(), monthItem.getMonth(),
                    1, true);
            dialog.showWithDatePicker(true);
        } else if (view == monthBg) {
            Context context = getContext();
            // The header image editor opens only when the page lives in MainActivity, which
            // receives the result for request code 9001; year and month are passed as 1-based
            // extras.
            if (context instanceof MainActivity) {
                int year = monthItem.getYear();
                int month = monthItem.getMonth() + 1;
                Intent intent = new Intent(getContext(), CustomCardHeadImageActivity.class);
                intent.putExtra("Year", year);
                intent.putExtra("Month", month);
                ((MainActivity) context).startActivityForResult(intent, 9001);
                // The taken bitmap is kept in headerBitmap so the next releaseHeaderBitmap frees it.
                headerBitmap = SrlApplication.takeCachedBitmap(year, month, true);
                monthBg.setImageBitmap(headerBitmap);
                footerImage.setImageBitmap(headerBitmap);
            }
        }
    }

    /**
     * Runs whenever another image replaces the header, so a bitmap taken on tap is recycled and
     * the field no longer points at it.
     */
    private void releaseHeaderBitmap() {
        SrlApplication.recycleBitmap(headerBitmap);
        headerBitmap = null;
    }

    /**
     * 设置与动画结合
     */
    final void setHeaderBgImageWithAnimation(Bitmap bitmap) {
        // Stops any running fade first. A null or recycled bitmap clears both images. The old
        // headerBitmap is released only after the new image is set, so it is no longer displayed
        // when it is recycled.
        monthBg.clearAnimation();
        monthBg.setImageBitmap((bitmap == null || bitmap.isRecycled()) ? null : bitmap);
        footerImage.setImageBitmap((bitmap == null || bitmap.isRecycled()) ? null : bitmap);
        releaseHeaderBitmap();
        // A non-null bitmap fades in from alpha 0 to 1 over 200 ms on a linear curve, and
        // CardAnimationEndListener receives the animation's end.
        if (bitmap != null) {
            AlphaAnimation animation = new AlphaAnimation(0, 1.0f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(200);
            animation.setAnimationListener(new CardAnimationEndListener(this));
            monthBg.startAnimation(animation);
        }
    }

    /**
     * 从缓存设置头图，返回缓存中是否有可用图片
     */
    public boolean setHeaderFromCache() {
        // Looks up the cache by year and 1-based month; a null or recycled bitmap counts as a miss
        // and clears both images. headerBitmap is released in both cases, so a bitmap taken on tap
        // does not outlive the switch.
        int year = monthItem.getYear();
        int month = monthItem.getMonth() + 1;
        Bitmap bitmap = SrlApplication.getCachedBitmap(year, month);
        boolean cached = bitmap != null && !bitmap.isRecycled();
        if (cached) {
            monthBg.setImageBitmap(bitmap);
            footerImage.setImageBitmap(bitmap);
            releaseHeaderBitmap();
            if (isMoverPage) {
                SrlApplication.broadcastMonthUpdate(year, month);
            }
        } else {
            monthBg.setImageBitmap(null);
            footerImage.setImageBitmap(null);
            releaseHeaderBitmap();
            cached = false;
        }
        return cached;
    }

    /**
     * Does nothing when the helper returns an empty URL. For an http URL whose file, named by
     * DensityUtil.toFileName, is not yet in the image cache directory, the default header is
     * requested first and the real URL after it. Both loads report to onLoaded, which keeps only a
     * URL that isCardHeaderUrl accepts. Any other URL is loaded directly.
     */
    public void loadHeaderImage() {
        int year = monthItem.getYear();
        int month = monthItem.getMonth() + 1;
        String headerImageUrl = CalendarHelper.getCardHeaderBackgroundUrl(year, month);
        if (!TextUtils.isEmpty(headerImageUrl)) {
            ImageLoader imageLoader = SrlApplication.getInstance().getImageCacheManager();
            if (headerImageUrl.startsWith("http")) {
                String path = SrlApplication.getInstance().getImageCachePath();
                String name = DensityUtil.toFileName(headerImageUrl);
                if (!new File(path, name).exists()) {
                    // load default.
                    String defaultImageUrl = CalendarHelper.getDefaultCardHeaderUrl(year, month);
                    imageLoader.loadImage(defaultImageUrl, this);
                }
            }
            imageLoader.loadImage(headerImageUrl, this);
        }
    }

    /**
     * FinalCardMonthListScrollView calls this right after creating each page.
     */
    public void setIsMoverPage(boolean isMoverPage) {
        this.isMoverPage = isMoverPage;
    }
}
