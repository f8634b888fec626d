/*
 * Shows a month picker. launch stores the caller's OnPageCallback in a static field and passes
 * year, month and day as extras. onCreate copies these into a new SelectDateFragment and gives it
 * that callback. The search button opens a DateSelectDialog on the visible month, and a date
 * chosen there moves the fragment to that month.
 */
package com.alribex.bqcalendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.alribex.bqcalendar.fragment.SelectDateFragment;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.OnPageCallback;
import com.alribex.remind.DateSelectDialog;
import com.alribex.remind.DateSelectListener;

public class SelectDateActivity extends RootActivity implements View.OnClickListener, View.OnTouchListener, DateSelectListener {
    /**
     * Because this field is static, it outlives any single launch. It keeps the last listener
     * until launch replaces it, and onCreate reads whatever is stored when the activity is built.
     */
    private static OnPageCallback pickListener = null;
    private SelectDateFragment dateFragment;

    public static void launch(Context context, int year, int month, int day, OnPageCallback listener) {
        pickListener = listener;
        Intent intent = new Intent(context, SelectDateActivity.class);
        intent.putExtra("Year", year);
        intent.putExtra("Month", month);
        intent.putExtra("Day", day);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);
        actionBar.setVisibility(View.GONE);

        findViewById(R.id.root).setOnTouchListener(this);
        findViewById(R.id.title_line).setBackgroundColor(SettingsPrefs.getThemeColor());
        findViewById(R.id.search).setOnClickListener(this);

        dateFragment = new SelectDateFragment();

        Bundle args = new Bundle();
        args.putInt("Year", getIntent().getIntExtra("Year", 0));
        args.putInt("Month", getIntent().getIntExtra("Month", 0));
        // Missing extras become 0 in the fragment arguments.
        args.putInt("Day", getIntent().getIntExtra("Day", 0));
        dateFragment.setArguments(args);
        dateFragment.setCallback(pickListener);
        getSupportFragmentManager().beginTransaction().add(R.id.container, dateFragment, "SelectDateFragment").commit();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consumed = false;
        // Only a press that reaches the root view's own listener closes the screen, and returning
        // true consumes it.
        if (view.getId() == R.id.root && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.finish();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search) {
            MonthItem item = dateFragment.getAdapter().getMonthItem(dateFragment.getVisiblePosition());
            DateSelectDialog dialog = new DateSelectDialog(this, this);
            // The dialog counts months one higher than MonthItem does: a MonthItem month of 0 is
            // passed as 1, and onDateSelected subtracts 1 again.
            dialog.setDate(item.getYear(), item.getMonth() + 1, CalendarUtil.getSelectedDay());
            dialog.show();
        }
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        CalendarUtil.setSelected(year, month - 1, day);
        // For a dialog result of month 3, day 15, CalendarUtil is set to month 2, and the fragment
        // jumps to that month's page index.
        int position = CalendarUtil.monthIndex(year, month - 1);
        dateFragment.setSelectedPosition(position);
    }
}
