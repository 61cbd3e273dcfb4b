/*
 * Lays out today's lessons as buttons on a time grid, with one column per entry in columnNames and
 * one row per hour from startHour up to endHour. The setters store values and request a layout.
 * onLayout then works out hourCellHeight from the background's height and derives startHourOffset.
 * It then rebuilds the hour rows, the header and the lesson buttons, in that order. Each
 * CalendarItem reads hourCellHeight, startHourOffset, taskWidth and margin from the enclosing
 * view, so it must be built after onLayout has computed them. Clicking a lesson puts it and its
 * course into Common and starts the lesson detail activity.
 */
package com.beltatro.university.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.activity.ActivityDettaglioLezione;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.Lezione;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TodayCalendarView extends RelativeLayout {

	// Context
	private Context context;
	
	// Views
	private FrameLayout calendarItems;
	private LinearLayout calendarBackground;
	private HorizontalScrollView calendarScroller;

	// Settings
	private int margin = 6;
	/**
	 * Pixels per hour row; stays 0 until the first layout, so a lesson button built before that
	 * would get zero or negative height.
	 */
	private float hourCellHeight = 0f;
	private int startHour = 0;
	private int endHour = 24;
	private int taskWidth;
	private int headerHeight;
	/**
	 * Pixel amount subtracted from a lesson's minute-based top so that startHour lines up just
	 * below the header.
	 */
	private float startHourOffset;

	// Data
	private Insegnamento[] insegnamenti = new Insegnamento[0];
	private String[] columnNames = new String[0];
	/**
	 * Makes onLayout redraw after new data even when the view's bounds did not change.
	 */
	private boolean dataChanged = false;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public TodayCalendarView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attributeSet
	 */
	public TodayCalendarView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		init();
	}

	/**
	 * Initialize layout
	 */
	private void init() {
		addView(LayoutInflater.from(getContext()).inflate(R.layout.room_calendar, null));
		calendarBackground = (LinearLayout) findViewById(R.id.agenda_background);
		calendarItems = (FrameLayout) findViewById(R.id.agenda_item_container);
		calendarScroller = (HorizontalScrollView) findViewById(R.id.agenda_scroll);
		headerHeight = (int) getResources().getDimension(R.dimen.calendar_header_height);
		taskWidth = (int) getResources().getDimension(R.dimen.calendar_task_width);
	}

	/**
	 * Sets the start hour offset
	 */
	private void setStartHourOffset() {
		// Example: startHour 8, hourCellHeight 100 and headerHeight 40 give 760; a lesson with
		// getMinuteStart() of 540 then gets top 540 * 100 / 60 - 760 + 2 = 142, which is the
		// header plus one hour row plus 2.
		startHourOffset = (this.startHour * this.hourCellHeight) - headerHeight;
	}

	public Insegnamento[] getInsegnamentiList() {
		return insegnamenti;
	}
	
	/**
	 * Takes the array without copying it; the redraw happens on the next layout.
	 */
	public void setClassList(Insegnamento[] insegnamenti) {
		this.insegnamenti = insegnamenti;
		dataChanged = true;
		requestLayout();
	}
	
	public void setClassList(ArrayList<Insegnamento> insegnamenti) {
		// The list is copied into a new array, unlike the array overload, which keeps the caller's
		// array.
		setClassList(insegnamenti.toArray(new Insegnamento[0]));
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
		dataChanged = true;
		requestLayout();
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
		requestLayout();
	}

	public void setStartHour(int startHour) {
		// Only reduced modulo 24, so 24 becomes 0 and 25 becomes 1; the value is not checked
		// against endHour.
		this.startHour = startHour % 24;
		requestLayout();
	}

	public int getStartHour() {
		return startHour;
	}

	/**
	 * An end of 24 is kept as the end of the day; other values are reduced modulo 24.
	 */
	public void setEndHour(int endHour) {
		this.endHour = (endHour == 24) ? 24 : endHour % 24;
		requestLayout();
	}

	public int getEndHour() {
		return endHour;
	}

	public void setTaskWidth(int taskWidth) {
		this.taskWidth = taskWidth;
		requestLayout();
	}

	public int getTaskWidth() {
		return taskWidth;
	}

	/**
	 * Get the index of the column that's equal to the given name
	 * 
	 * @param name
	 *            - String of the column's name to look for
	 * @return index of column or -1 if not found
	 */
	private int getColumnIndex(String name) {

		int index = -1;

		for (int i = 0; i < columnNames.length; i++) {
			// name.equals throws NullPointerException for a null name; with duplicate column
			// names, the first match wins.
			if (name.equals(columnNames[i])) {
				index = i;
				break;
			}
		}

		return index;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

		// bounds change or data change both trigger a full rebuild; clearing the flag first stops
		// the same data from being redrawn on every later layout pass.
		if (changed || dataChanged) {
			dataChanged = false;
			// Integer division, so the height is truncated: a 1000 px background, a 40 px header
			// and hours 8 to 20 give 960 / 12 = 80. If endHour equals startHour the division by
			// zero throws ArithmeticException.
			hourCellHeight = (calendarBackground.getHeight() - headerHeight) / (endHour - startHour);
			setStartHourOffset();
			// Runs when bounds change or when the lesson list or column names were set.
			redrawCalendar();
			// Lays the background out again over the view's full width and height after its hour
			// rows were replaced.
			calendarBackground.layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * Draws hours cell, header row and task items
	 */
	private void redrawCalendar() {
		calendarBackground.removeAllViews();
		drawHours();

		// The header is added first, so it is child 0 of calendarItems; drawItems uses this when
		// it counts children.
		calendarItems.removeAllViews();
		drawHeader();
		drawItems();
	}

	/**
	 * Draws hours cell
	 */
	private void drawHours() {

		Calendar today = new GregorianCalendar();
		int currentHour = today.get(Calendar.HOUR_OF_DAY);

		// Add cells
		for (int i = startHour; i < endHour; i++) {

			View cell = LayoutInflater.from(getContext()).inflate(R.layout.calendar_item_cell, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) hourCellHeight);

			if (i == startHour) {
				params.topMargin = headerHeight;
			}

			cell.setLayoutParams(params);
			calendarBackground.addView(cell);

			// Pads with a zero, so 8 becomes "08:00" and 13 stays "13:00".
			String timeString = (i < 10) ? "0" + i : "" + i;
			timeString += ":00";

			final TextView hourTV = (TextView) cell.findViewById(R.id.calendar_cell_hour);

			// Marks only the row for the device's current hour, and only if that hour lies between
			// startHour and endHour.
			if (i == currentHour) {
				hourTV.setBackgroundColor(getResources().getColor(
						R.color.hour_current_background));
				hourTV.setTextColor(getResources().getColor(R.color.hour_current_text));
			}

			hourTV.setText(timeString);
		}
	}

	/**
	 * Draws header cell using column names
	 */
	private void drawHeader() {
		LinearLayout headerLayout = new LinearLayout(getContext());
		headerLayout.setBackgroundColor(getResources().getColor(R.color.calendar_text_hour));

		// Add header cells
		for (int i = 0; i < columnNames.length; i++) {
			TextView headerTV = new TextView(getContext());
			headerTV.setGravity(Gravity.CENTER);
			headerTV.setTextColor(getResources().getColor(R.color.dark_gray));
			headerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.calendar_text_size));
			headerTV.setTypeface(null, Typeface.BOLD);
			headerTV.setSingleLine();
			headerTV.setEllipsize(TextUtils.TruncateAt.END);
			headerTV.setText(columnNames[i]);

			// Each header cell is taskWidth + margin wide, the same step that CalendarItem and
			// scrollToColumn use to place columns.
			headerLayout.addView(headerTV, taskWidth + margin, headerHeight);
		}

		// The header is as wide as all columns plus one trailing margin: 3 columns with taskWidth
		// 200 and margin 6 give 3 * 206 + 6 = 624 px.
		calendarItems.addView(headerLayout, (taskWidth + margin) * columnNames.length + margin,
				headerHeight);
	}

	/**
	 * Draws task items
	 */
	private void drawItems() {

		for (Insegnamento insegnamentoItem : insegnamenti) {
			
			for(Lezione lezione : insegnamentoItem.getLezioniOggi()){
				CalendarItem calendarItem = new CalendarItem(getContext(), lezione, insegnamentoItem);
				calendarItems.addView(calendarItem);
			}
			
		}
		
		// A child count of 1 means only the header was added, so no lesson for today exists in any
		// course.
		if(calendarItems.getChildCount() == 1){
			Toast.makeText(context, context.getString(R.string.lezioni_nessuna), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Button showing a single lesson in the calendar
	 */
	private class CalendarItem extends Button {

		private final int defaultColor = getResources().getColor(
				R.color.task_background);
		private final int highlightedColor = getResources().getColor(
				R.color.task_background_highlight);

		private final Lezione lezione;

		public CalendarItem(Context context, Lezione lezione, final Insegnamento insegnamento) {
			super(context);

			this.lezione = lezione;
			// Set properties
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.calendar_item_text_size));
			setTextColor(getResources().getColor(R.color.task_text));
			
			Date now = new GregorianCalendar().getTime();
			
			try {

				// The lesson is highlighted when the current time falls strictly between its start
				// and end. If anything throws here, neither background color is set.
				if (lezione.getStartTime().before(now)
						&& lezione.getEndTime().after(now)) {
					setBackgroundColor(highlightedColor);
				} else {
					setBackgroundColor(defaultColor);
				}

			} catch (Exception ex) {
			}
			
			// Joins the non-empty full names with ", ", then drops the trailing separator: "A, B,
			// " becomes "A, B". With no names the text shows "()".
			String teacherNames = "";
			for(Docente docente : insegnamento.getDocenti()){
				if(!docente.getNomeCompleto().equals(""))
					teacherNames += docente.getNomeCompleto() + ", ";
			}
			if(teacherNames.length() > 2)
				teacherNames = teacherNames.substring(0, teacherNames.length() - 2);
			
			setText(insegnamento.getName() + "\n" + "(" + teacherNames + ")");

			// Set size
			float minHeight = hourCellHeight / 60f;
			// Example: a 90-minute lesson with 80 px hours is 90 * 80 / 60 - 2 = 118 px tall.
			// Together with the +2 on top, this leaves a gap between lessons that follow each
			// other directly.
			int height = (int) (this.lezione.getMinuteLength() * minHeight - 2);
			setHeight(height);
			setWidth(taskWidth);

			// Set position
			int top = (int) (this.lezione.getMinuteStart() * minHeight - startHourOffset + 2);
			// The column comes from the lesson's room name. A name not in columnNames gives index
			// -1: with taskWidth 200 and margin 6 that is -206 + 6 = -200, which puts the button
			// one task width left of the grid.
			int left = getColumnIndex(this.lezione.getRoomName())
					* (taskWidth + margin) + margin;

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(taskWidth, height,
					Gravity.TOP | Gravity.LEFT);
			params.setMargins(left, top, 0, 0);

			setLayoutParams(params);
			
			setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The lesson and its course are handed over through static fields of Common,
					// set before the activity starts.
					Common.insegnamento = insegnamento;
					Common.lezione = CalendarItem.this.lezione;
					TodayCalendarView.this.context.startActivity(new Intent(TodayCalendarView.this.context, ActivityDettaglioLezione.class));
				}
			});
		}
	}  

	public void scrollToColumn(String columnName) {
		int index = getColumnIndex(columnName);

		// An unknown name scrolls back to the first column instead of to a negative offset.
		if(index < 0){
			scrollToColumn(0);
			return;
		}
		
		scrollToColumn(index);
	}

	public void scrollToColumn(int index) {
		// Column index times the column step: index 2 with taskWidth 200 and margin 6 scrolls to
		// 412 px.
		int left = (taskWidth + margin) * index;
		calendarScroller.scrollTo(left, 0);
	}
}
