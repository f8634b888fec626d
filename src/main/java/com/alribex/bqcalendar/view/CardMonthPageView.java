/*
 * A card-style month page that inflates two pages, a calendar grid and an operator page with
 * remind views, and hands both to setPages. onMonthItemChanged fills both pages' titles with the
 * zero-padded month number and the year in the theme color. It binds the grid to that month's
 * lunar texts, the selected date and the reminds. onThemeChanged recolors the same views with a
 * given color. Tapping the remind input opens a NewRemindDialog for day 1 of the shown month.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.remind.NewRemindDialog;
import com.alribex.remind.view.OperatorRemindsView;

@RemoteViews.RemoteView
public class CardMonthPageView extends MonthPageView implements View.OnClickListener {

    public CardMonthPageView(Context context) {
        super(context);
    }

    public CardMonthPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardMonthPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindViews() {
        // Inflated with no parent, so the inflater does not apply the root elements' layout
        // parameters.
        RelativeLayout monthPage = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_main_month_content_calendar, null);
        RelativeLayout operatorPage = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_main_month_content_operator, null);

        setPages(monthPage, operatorPage);

        // These fields are not declared in this class. They must be set here before
        // onMonthItemChanged or onThemeChanged use them.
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

        View inputView = operatorPage.findViewById(R.id.remind_input);
        inputView.setOnClickListener(this);

        monthPage.setBackgroundResource(R.drawable.ic_card_calendar_background);
        operatorPage.setBackgroundResource(R.drawable.ic_card_calendar_background);

        // Both pages get the same bottom-right tip image, each in its own ImageView because a view
        // can have only one parent.
        ImageView tip = new ImageView(getContext());
        tip.setBackgroundResource(R.drawable.ic_card_bottom_tip);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        operatorPage.addView(tip, tipParams);

        ImageView tip2 = new ImageView(getContext());
        tip2.setBackgroundResource(R.drawable.ic_card_bottom_tip);
        RelativeLayout.LayoutParams tipParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tipParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        monthPage.addView(tip2, tipParams2);
    }

    @Override
    protected void onMonthItemChanged(MonthItem monthItem) {
        // Reads the monthItem field rather than the parameter. Nothing is updated while it is
        // null.
        if (this.monthItem != null) {
            int year = this.monthItem.getYear();
            int month = this.monthItem.getMonth() + 1;
            String yearText = String.format("%d", year);
            // Pads one-digit numbers. getMonth() 2 shows "03", and 9 shows "10".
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
            // Passes the grid's current lunar info back into loadTexts along with the year and
            // month.
            monthView.setLunarInfo(CalendarUtil.loadTexts(this.monthItem.getYear(), this.monthItem.getMonth(), monthView.getLunarInfo()));
            // Gives the shown month together with the selected date from CalendarUtil, so the grid
            // can mark the selected day.
            monthView.setDate(this.monthItem.getYear(), this.monthItem.getMonth(), CalendarUtil.getSelectedYear(), CalendarUtil.getSelectedMonth(), CalendarUtil.getSelectedDay());
            monthView.setReminds(SrlApplication.getReminds(this.monthItem.getYear(), this.monthItem.getMonth()));
            monthView.refreshColors();
        }
    }

    @Override
    protected void onThemeChanged(int currentTextColor) {
        // Uses the color passed in, while onMonthItemChanged takes it from SettingsPrefs. The week
        // title and grid recolor themselves through refreshColors.
        headerView.setTextColor(currentTextColor);
        subtitleView.setTextColor(currentTextColor);
        operatorTitleView.setTextColor(currentTextColor);
        operatorSubtitleView.setTextColor(currentTextColor);
        weekTitleView.refreshColors();

        monthView.refreshColors();
    }

    @Override
    public void onClick(View v) {
        // Only the remind input is given this listener in onBindViews. The dialog gets the shown
        // year and month, day 1, and true.
        switch (v.getId()) {
            case R.id.remind_input:
                new NewRemindDialog(getContext(), monthItem.getYear(), monthItem.getMonth(), 1, true).showWithDatePicker(true);
                break;
        }
    }
}
