/*
 * Draws the week's lessons on a time grid whose columns are matched against each lesson's
 * localized day name. Lessons from all courses are grouped by their localized start date and time,
 * and each group becomes one button. The setters store values and request a layout. onLayout
 * rebuilds the hour rows, header and buttons only when the view's bounds change, so the data must
 * be set before that layout happens. startHour and endHour both start at 0, and the cell height
 * divides by their difference. So setEndHour must make them differ before the first layout. Button
 * clicks do nothing.
 */
package com.beltatro.university.views;

import android.content.Context;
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

import com.beltatro.university.R;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.InsegnamentoLezione;
import com.beltatro.university.model.Lezione;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class WeekCalendarView extends RelativeLayout {

	// Context
	private Context context;
	
	// Views
	private FrameLayout calendarItems;
	private LinearLayout calendarBackground;
	private HorizontalScrollView calendarScroller;

	// Settings
	private int margin = 6;
	/**
	 * Pixels per hour row; stays 0 until the first layout that changes bounds.
	 */
	private float hourCellHeight = 0f;
	private int startHour;
	private int endHour;
	private int taskWidth;
	private int headerHeight;
	/**
	 * Pixel amount subtracted from a lesson's minute-based top so that startHour sits just below
	 * the header.
	 */
	private float startHourOffset;

	// Data
	private Insegnamento[] insegnamenti = new Insegnamento[0];
	private String[] columnNames = new String[0];

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public WeekCalendarView(Context context) {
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
	public WeekCalendarView(Context context, AttributeSet attributeSet) {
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
		startHourOffset = (this.startHour * this.hourCellHeight) - headerHeight;
	}

	public Insegnamento[] getInsegnamentiList() {
		return insegnamenti;
	}
	
	/**
	 * Stores the caller's array itself. The calendar is rebuilt only in onLayout, and there only
	 * when the bounds have changed.
	 */
	public void setClassList(Insegnamento[] insegnamenti) {
		this.insegnamenti = insegnamenti;
		requestLayout();
	}
	
	public void setClassList(ArrayList<Insegnamento> insegnamenti) {
		// The list is copied into a new array before being stored.
		setClassList(insegnamenti.toArray(new Insegnamento[0]));
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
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
		// Only reduced modulo 24, so 24 becomes 0; it is not checked against endHour.
		this.startHour = startHour % 24;
		requestLayout();
	}

	public int getStartHour() {
		return startHour;
	}

	public void setEndHour(int endHour) {
		// 24 is kept as the end of the day; other values are reduced modulo 24, so 25 becomes 1.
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
			// name.equals throws NullPointerException for a null name; with duplicate names, the
			// first match is returned.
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

		// Unlike setClassList and setColumnNames, nothing here forces a redraw when only the data
		// changed.
		if (changed) {
			// Integer division, truncated before being stored: 960 px with hours 8 to 20 gives 80.
			// Equal start and end hours throw ArithmeticException.
			hourCellHeight = (calendarBackground.getHeight() - headerHeight) / (endHour - startHour);
			setStartHourOffset();
			redrawCalendar();
			// Lays the background out again over the view's full size after its rows were
			// replaced.
			calendarBackground.layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * Draws hours cell, header row and task items
	 */
	private void redrawCalendar() {
		calendarBackground.removeAllViews();
		drawHours();

		// The header goes in first as child 0, which the empty check in drawItems relies on.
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

			// Pads with a zero: 7 becomes "07:00".
			String timeString = (i < 10) ? "0" + i : "" + i;
			timeString += ":00";

			final TextView hourTV = (TextView) cell.findViewById(R.id.calendar_cell_hour);

			// Only the row for the device's current hour is marked, and only when that hour is in
			// range.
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
			headerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.calendar_text_size));
			headerTV.setTypeface(null, Typeface.BOLD);
			headerTV.setSingleLine();
			headerTV.setEllipsize(TextUtils.TruncateAt.END);
			headerTV.setText(columnNames[i]);

			// Each header cell is taskWidth + margin wide, the same step used for button positions
			// and scrolling.
			headerLayout.addView(headerTV, taskWidth + margin, headerHeight);
		}

		// Total width is every column step plus one trailing margin: 5 days with 200 and 6 give 5
		// * 206 + 6 = 1036 px.
		calendarItems.addView(headerLayout, (taskWidth + margin) * columnNames.length + margin,
				headerHeight);
	}

	/**
	 * Draws task items
	 */
	private void drawItems() {

		// Keyed by the locale-formatted start date and time, so only lessons that start at the
		// same minute share one button.
		HashMap<String, ArrayList<InsegnamentoLezione>> lezioni = new HashMap<String, ArrayList<InsegnamentoLezione>>();
		
		for (Insegnamento insegnamentoItem : insegnamenti) {
			
			for(Lezione lezione : insegnamentoItem.getLezioniSettimana()){
				InsegnamentoLezione il = new InsegnamentoLezione(lezione, insegnamentoItem);
				// The key uses the device locale, so grouping depends on how getStartDateString
				// formats that locale.
				String day = lezione.getStartDateString(context.getResources().getConfiguration().locale);
				
				if(!lezioni.containsKey(day))
					lezioni.put(day, new ArrayList<InsegnamentoLezione>());
				
				lezioni.get(day).add(il);
			}
			
		}
		
		// HashMap iteration order is not fixed. Each button takes its position from its own group,
		// so the order only decides which overlapping button is drawn on top.
		for(ArrayList<InsegnamentoLezione> ilA : lezioni.values()){
			CalendarItem calendarItem = new CalendarItem(getContext(), ilA);
			calendarItems.addView(calendarItem);
		}
		
		// A count of 1 means only the header exists, so no lesson was found for the week.
		if(calendarItems.getChildCount() == 1){
			Toast.makeText(context, context.getString(R.string.lezioni_nessuna), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Button listing the lessons that share the same start date and time
	 */
	private class CalendarItem extends Button {

		private final int defaultColor = getResources().getColor(
				R.color.task_background);
		private final int highlightedColor = getResources().getColor(
				R.color.task_background_highlight);

		private final ArrayList<InsegnamentoLezione> insegnamentiLezioni;

		public CalendarItem(Context context, ArrayList<InsegnamentoLezione> insegnamentiLezioni) {
			super(context);

			this.insegnamentiLezioni = insegnamentiLezioni;
			// Set properties
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.calendar_item_text_size));
			setTextColor(getResources().getColor(R.color.task_text));
			// Each lesson adds one line, so up to eight lessons in a group can show.
			setMaxLines(8);
			
			Date now = new GregorianCalendar().getTime();
			
			String text = "";
			boolean highLight = false;
			for (InsegnamentoLezione il : insegnamentiLezioni) {
				try {

					// Each lesson adds its course name and room, e.g. "Analisi (A1) \n". If this
					// line throws, that lesson is left out of the text and the highlight check.
					text += il.getInsegnamento().getName() + " (" + il.getLezione().getRoomName() + ") \n";
					
					if (il.getLezione().getStartTime().before(now)
							&& il.getLezione().getEndTime().after(now)) {
						// The button is highlighted if any lesson in the group is running now.
						highLight = true;
					}
		
				} catch (Exception ex) {
				}
			}
			
			setText(text);
			
			if(highLight){
				setBackgroundColor(highlightedColor);
			}else{
				setBackgroundColor(defaultColor);
			}

			// Set size
			float minHeight = hourCellHeight / 60f;
			// Size and position come only from the first lesson in the group, so later lessons
			// of another length are drawn in its slot.
			int height = (int) (this.insegnamentiLezioni.get(0).getLezione().getMinuteLength() * minHeight - 2);
			setHeight(height);
			setWidth(taskWidth);

			// Set position
			int top = (int) (this.insegnamentiLezioni.get(0).getLezione().getMinuteStart() * minHeight - startHourOffset + 2);
			Locale locale = WeekCalendarView.this.context.getResources().getConfiguration().locale;
			// The column is found by exact equality between the localized day name and
			// columnNames. A day that is not listed gives index -1, which puts the button one task
			// width left of the grid.
			int left = getColumnIndex(this.insegnamentiLezioni.get(0).getLezione().getGiorno(locale))
					* (taskWidth + margin) + margin;

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(taskWidth, height,
					Gravity.TOP | Gravity.LEFT);
			params.setMargins(left, top, 0, 0);

			setLayoutParams(params);
			
			setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
	}  

	public void scrollToColumn(String columnName) {
		int index = getColumnIndex(columnName);

		if(index < 0){
			scrollToColumn(0);
			return;
		}
		
		scrollToColumn(index);
	}

	public void scrollToColumn(int index) {
		// Column index times the column step, e.g. index 3 with 200 and 6 scrolls to 618 px.
		int left = (taskWidth + margin) * index;
		calendarScroller.scrollTo(left, 0);
	}
}
