/*
 * Wraps a CalendarView in an AlertDialog and reports the chosen date through OnDateSetListener.
 * Each constructor stores its arguments and then builds the view and the dialog builder at once.
 * The initial date and range therefore come from the constructor, or later from the setters, which
 * change the same view. Taps update the public YEAR, MONTH and DAY fields. OK reports those
 * fields, while Cancel reports all zeros, so a year of 0 marks cancellation.
 */
package com.beltatro.university.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.CalendarView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.beltatro.university.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarDialogBuilder {

    private CalendarView mCv;
    private Context context;
    private OnDateSetListener dateSetlistener;
    private AlertDialog.Builder alertBuilder;
    /**
     * 0 means no initial date: the calendar opens on its own default and the date fields stay 0.
     */
    private long initialDate;
    /**
     * 0 means no range is applied when the view is built.
     */
    private long startDate;
    private long endDate;

    /**
     * Filled from the calendar; MONTH is zero-based as in Calendar, so January is 0. A YEAR of 0
     * means nothing has been chosen yet.
     */
    public int MONTH;
    public int YEAR;
    public int DAY;


    public CalendarDialogBuilder(Context context, OnDateSetListener dateSetlistener) {
        this.context = context;
        this.dateSetlistener = dateSetlistener;
        this.alertBuilder = returnDialog();

    }

    public CalendarDialogBuilder(Context context, OnDateSetListener dateSetlistener, long initialDate) {
        this.context = context;
        this.dateSetlistener = dateSetlistener;
        this.initialDate = initialDate;
        this.alertBuilder = returnDialog();
    }

    public CalendarDialogBuilder(Context context, OnDateSetListener dateSetlistener, long initialDate, long startDate, long endDate) {
        this.context = context;
        this.dateSetlistener = dateSetlistener;
        this.initialDate = initialDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.alertBuilder = returnDialog();
    }

    /**
     * Each call inflates a new view and replaces mCv, so the setters act on the latest view; the
     * constructors call it once and keep the returned builder.
     */
    public AlertDialog.Builder returnDialog() {

        //inflate calendar dialog layout need to insert calendar view
        LinearLayout view = (LinearLayout) LayoutInflater
                .from(context.getApplicationContext())
                .inflate(R.layout.calendar_dialog, null, false);

        //getting our view in dialog
        mCv = (CalendarView) view.getChildAt(0);

        //set onchange listener to calendar view
        mCv.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                YEAR = year;
                MONTH = month;
                DAY = dayOfMonth;
            }
        });

        configCalendarView();
        return new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // Reports YEAR/MONTH/DAY as last set; without an initial date and no
                            // tap the date shown by the calendar is reported.
                            if (YEAR == 0) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(mCv.getDate());
                                YEAR = calendar.get(Calendar.YEAR);
                                MONTH = calendar.get(Calendar.MONTH);
                                DAY = calendar.get(Calendar.DAY_OF_MONTH);
                            }
                            dateSetlistener.onDateSet(YEAR, MONTH, DAY);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All zeros tell the listener that the dialog was cancelled.
                        dateSetlistener.onDateSet(0, 0, 0);
                    }
                });

    }

    //launches our alert dialog
    public void showCalendar() {
        // Each call shows a dialog from the same builder and view.
        alertBuilder.show();
    }

    //this method set minimum range date in calendar view
    public void setStartDate(long startDate) {
        this.startDate = startDate;
        // Narrows the range after construction; the value is also kept in the field.
        mCv.setMinDate(startDate);
    }

    //this method set max range date in calendar view
    public void setEndDate(long endDate) {
        this.endDate = endDate;
        mCv.setMaxDate(endDate);
    }

    //here we implement our dialog calendarview base config
    private void configCalendarView() {
        mCv.setShowWeekNumber(false);
        // 2 is Calendar.MONDAY, so weeks start on Monday.
        mCv.setFirstDayOfWeek(2);
        mCv.setShowWeekNumber(false);

        // Setting the fields here makes OK report the initial date even without a tap, which skips
        // the YEAR == 0 fallback.
        if (initialDate != 0) {
            mCv.setDate(initialDate, true, false);
            Date d = new Date(initialDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(d.getTime());
            YEAR = calendar.get(Calendar.YEAR);
            MONTH = calendar.get(Calendar.MONTH);
            DAY = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // The range is applied only with a non-zero start, and the end is set together with it.
        if (startDate != 0) {
            mCv.setMinDate(startDate);
            mCv.setMaxDate(endDate);
        }

        mCv.setBackgroundColor(Color.WHITE);
        mCv.setDateTextAppearance(R.style.dialogText);
        mCv.setUnfocusedMonthDateColor(context.getResources().getColor(R.color.light_gray));
        mCv.setFocusedMonthDateColor(context.getResources().getColor(R.color.dark_gray));
    }

    //interface that class implementer has to use so they can get our response
    public interface OnDateSetListener {
        void onDateSet(int year, int month, int dayOfMonth);
    }
}
