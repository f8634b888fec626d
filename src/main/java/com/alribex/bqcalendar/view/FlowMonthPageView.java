/*
 * Builds the plain flow-style month page. onBindViews inflates the calendar and operator layouts
 * on white backgrounds and binds the MonthPageView fields, and onMonthItemChanged fills them for
 * the assigned month. The header and operator titles both show a zero-padded month and the year in
 * the SettingsPrefs theme color. The calendar grid gets lunar texts, the selected date and the
 * month's reminds. onThemeChanged recolors the same texts, and the remind input opens a dialog for
 * the shown month.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.remind.NewRemindDialog;
import com.alribex.remind.view.OperatorRemindsView;

/**
 * Flow View
 * 流形式中月份的view,初始化页面数据
 */
@RemoteViews.RemoteView
public class FlowMonthPageView extends MonthPageView implements View.OnClickListener {
    public FlowMonthPageView(Context context) {
        super(context);
    }

    public FlowMonthPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowMonthPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindViews() {
        View monthPage = LayoutInflater.from(getContext()).inflate(R.layout.view_main_month_content_calendar, null);
        View operatorPage = LayoutInflater.from(getContext()).inflate(R.layout.view_main_month_content_operator, null);
        // setPages takes the calendar layout first and the operator layout second.
        // onMonthItemChanged and onThemeChanged use every field bound here without null checks.
        setPages(monthPage, operatorPage);
        monthPage.setBackgroundColor(Color.WHITE);
        operatorPage.setBackgroundColor(Color.WHITE);
        monthView = (MonthView) monthPage.findViewById(R.id.items);
        headerView = (TextView) monthPage.findViewById(R.id.title);
        subtitleView = (TextView) monthPage.findViewById(R.id.sub_title);
        weekTitleView = (MonthWeekTitleView) monthPage.findViewById(R.id.week);
        weekTitleView.setShowBottomLine(false);
        operatorTitleView = (TextView) operatorPage.findViewById(R.id.oper_title);
        operatorSubtitleView = (TextView) operatorPage.findViewById(R.id.oper_sub_title);
        remindTipView = (TextView) operatorPage.findViewById(R.id.remind_tip);
        remindsView = (OperatorRemindsView) operatorPage.findViewById(R.id.reminds);
        knowledgeView = (TextView) operatorPage.findViewById(R.id.knowledge_tip);
        operatorPage.findViewById(R.id.remind_input).setOnClickListener(this);
    }

    @Override
    protected void onMonthItemChanged(MonthItem item) {
        // Nothing is filled until a month is assigned; months are stored 0-based, so 1 is added
        // for display.
        if (this.monthItem != null) {
            int year = monthItem.getYear();
            int month = monthItem.getMonth() + 1;
            String yearText = String.format("%d", year);
            // Zero-padded month text, for example 3 becomes "03". It is shared by headerView and
            // operatorTitleView.
            String monthText = String.format(month < 10 ? "0%d" : "%d", month);

            headerView.setText(monthText);
            headerView.setTextColor(SettingsPrefs.getThemeColor());
            subtitleView.setText(yearText);
            subtitleView.setTextColor(SettingsPrefs.getThemeColor());

            weekTitleView.refreshColors();
            operatorTitleView.setText(monthText);
            operatorTitleView.setTextColor(SettingsPrefs.getThemeColor());
            operatorSubtitleView.setText(yearText);
            operatorSubtitleView.setTextColor(SettingsPrefs.getThemeColor());
            monthView.setOnItemClickListener(CalendarUtil.getListenerBroadcaster());
            monthView.setLunarInfo(CalendarUtil.loadTexts(monthItem.getYear(), monthItem.getMonth(),
                    monthView.getLunarInfo()));
            // The grid gets the 0-based month as stored, unlike the display texts above.
            monthView.setDate(monthItem.getYear(), monthItem.getMonth(), CalendarUtil.getSelectedYear(),
                    CalendarUtil.getSelectedMonth(), CalendarUtil.getSelectedDay());
            monthView.setReminds(SrlApplication.getReminds(monthItem.getYear(), monthItem.getMonth()));
            monthView.refreshColors();
        }
    }

    @Override
    protected void onThemeChanged(int color) {
        // This page binds no title bar, so the header texts take the theme color directly.
        headerView.setTextColor(color);
        subtitleView.setTextColor(color);

        operatorTitleView.setTextColor(color);
        operatorSubtitleView.setTextColor(color);
        weekTitleView.refreshColors();
        monthView.refreshColors();
    }

    @Override
    public void onClick(View view) {
        // Opens a NewRemindDialog set to day 1 of the page's month, with its date picker shown.
        if (view.getId() == R.id.remind_input) {
            NewRemindDialog dialog = new NewRemindDialog(getContext(), monthItem.getYear(),
                    monthItem.getMonth(), 1, true);
            dialog.showWithDatePicker(true);
        }
    }
}
