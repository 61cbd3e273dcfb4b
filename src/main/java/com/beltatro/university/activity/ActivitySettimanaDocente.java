/*
 * Shows the day-by-day agenda of Common.impegni_docente for one Monday-to-Saturday week. onCreate
 * and onDateSet fill dates with the six days of the week containing the chosen day, moving a
 * Sunday to the following week. loadLessons then checks that day's CheckBox, writes the date and
 * lists that day's Lezione entries sorted by start time. Day buttons, horizontal swipes and the
 * calendar dialog all end in loadLessons. day_selected, set in selectDayButton, is the Calendar
 * weekday (2 for Monday through 7 for Saturday), which swipes and selectDate turn back into an
 * index of dates.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.views.CalendarDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ActivitySettimanaDocente extends Activity implements CalendarDialogBuilder.OnDateSetListener
{
	/**
	 * Indexes 0 to 5 stand for Monday to Saturday, the same as the matching index in dates.
	 */
	private CheckBox[] btnDays;
	private ArrayAdapter<Lezione> adapter;
	private ListView list;
	private TextView textMsg, textDay;
	/**
	 * Holds six consecutive days starting on a Monday; onDateSet rebuilds it.
	 */
	private Date[] dates;
	/**
	 * This is the Calendar.DAY_OF_WEEK of the shown day; the index into dates and btnDays is
	 * day_selected - 2.
	 */
	private int day_selected;
	private GestureDetector mDetector;
	
	private final int MAX_DAYS = 6;
	/**
	 * Offset from Calendar.DAY_OF_WEEK to the array index: MONDAY (2) - 2 = 0.
	 */
	private final int DIFF = 2;
	
	/**
	 * These are compared with raw MotionEvent coordinates in pixels and GestureDetector velocity
	 * in pixels per second, so they do not scale with screen density.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tab_oggi);
				
		textDay = (TextView) findViewById(R.id.textView_day);
		
		textMsg = (TextView) findViewById(R.id.text);
		
		mDetector = new GestureDetector(this, new MyGestureListener());
		
		TextView text= (TextView)findViewById(R.id.textView1);
		// Common.all takes priority over Common.course; when neither is set, the appelliSettimana
		// text is used.
		if(Common.all)
			text.setText(getString(R.string.eventiSettimana));
		else if(Common.course)
			text.setText(getString(R.string.lezioniSettimana));
		else
			text.setText(getString(R.string.appelliSettimana));
        list = (ListView) findViewById(R.id.list);
		
		adapter = new ArrayAdapter<Lezione>(this, R.layout.list_cell_day_lesson, new ArrayList<Lezione>())
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = convertView;

				if (v == null)
				{
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					// The layout is chosen only when a row is first inflated; recycled rows keep
					// whichever layout they already have.
					if (ActivitySettimanaDocente.this.getResources().getBoolean(R.bool.docente_in_eventi_settimana))
					v = vi.inflate(R.layout.list_cell_day_lesson_docente, null);
					else
					v = vi.inflate(R.layout.list_cell_day_lesson, null);
				}
				
				Lezione item = getItem(position);
				
				Locale locale = getResources().getConfiguration().locale;

				TextView textLez = (TextView) v.findViewById(R.id.textView_lezione);
				
				String title = getString(R.string.lezioneDi);
				
				if (!item.getTitolo().equals(""))
					textLez.setText(item.getTitolo());
				else
					textLez.setText(title);
				
				String orario = getString(R.string.dalle);
				orario += " " + item.getStartTimeString(locale);
				orario += " " + getString(R.string.alle);
				orario += " " + item.getEndTimeString(locale);
				
				TextView text = (TextView) v.findViewById(R.id.textView_ore);
				text.setText(orario);
				
				ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
				arrow.setColorFilter(getResources().getColor(R.color.main));
				
				ImageView icon_note = (ImageView) v.findViewById(R.id.icon_note);
				
				Drawable checkImage = ActivitySettimanaDocente.this.getResources().getDrawable(R.drawable.check);
				
				ImageView check = (ImageView) v.findViewById(R.id.checkBox1);
				check.setColorFilter(getResources().getColor(R.color.main));
				
				
				// Defaults to false, so if reading the start time throws, the check mark stays
				// hidden.
				boolean passato = false;
				try {
					// Example: a 9:00 lesson viewed at 10:00 starts before now and gets a visible
					// check.
					passato = item.getStartTime().before(new GregorianCalendar().getTime());
				} catch (Exception e) {}
				
				if (passato)
					check.setVisibility(View.VISIBLE);
				else
					check.setVisibility(View.INVISIBLE);
				
				text = (TextView) v.findViewById(R.id.textView_docente);
				
				String aulaSede = Common.getNomeAula(item.getRoomName())+ "\n" + item.getSede(); 
				
				// An empty room name shows R.string.aula_definire instead of the room and sede.
				text.setText(item.getRoomName().length() == 0 ? getString(R.string.aula_definire) : aulaSede);
				
				text = (TextView) v.findViewById(R.id.textView_tipologia);

				// A recycled row that was hidden as GONE is made visible again when a later item
				// has a tipologia.
				if (!item.getTipologia().equals("")) {
					text.setVisibility(View.VISIBLE);
					text.setText(item.getTipologia());
					text.setTextColor(0xffff0000);
				}
				else
					text.setVisibility(View.GONE);
				
				arrow = (ImageView) v.findViewById(R.id.arrow);
				
				// getDimension returns pixels as a float, and the cast drops the fraction; both
				// sides use the same value, which keeps the arrow square.
				arrow.getLayoutParams().height = (int) getResources().getDimension(R.dimen.arrow_heigth);
				arrow.getLayoutParams().width = (int) getResources().getDimension(R.dimen.arrow_heigth);
				
		        return v;
			}
		};

        list.setAdapter(adapter);
        
        btnDays = new CheckBox[MAX_DAYS];
		
    	btnDays[0] = (CheckBox) findViewById(R.id.button_lun);
    	btnDays[1] = (CheckBox) findViewById(R.id.button_mar);
    	btnDays[2] = (CheckBox) findViewById(R.id.button_mer);
    	btnDays[3] = (CheckBox) findViewById(R.id.button_gio);
    	btnDays[4] = (CheckBox) findViewById(R.id.button_ven);
    	btnDays[5] = (CheckBox) findViewById(R.id.button_sab);

    	dates = new Date[MAX_DAYS];
    	
    	Calendar cal = Calendar.getInstance();
    	
    	// Example: on Wednesday DAY_OF_WEEK is 4, so day is 2. The calendar goes back 2 days to
    	// Monday, and Wednesday becomes dates[2]. On Sunday day is -1, so the calendar moves
    	// forward to the next Monday and dates[0] is loaded.
    	int day = cal.get(Calendar.DAY_OF_WEEK) - DIFF;
    	
    	if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
    		cal.add(Calendar.DATE, 1);
    	else
    		cal.add(Calendar.DATE, -day);
    	
    	for (int i = 0; i < dates.length; i++) {
    		dates[i] = cal.getTime();
    		cal.add(Calendar.DATE, 1);
    	}
    	
    	loadLessons(dates[day >= 0 ? day : 0], Common.all);
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) 
    {
    	View view = this.getCurrentFocus();
    	
    	// Every touch goes to the gesture detector before normal dispatch, so a fling is seen even
    	// when it starts over the ListView; the event still reaches the views.
    	mDetector.onTouchEvent(me);
    	
    	return super.dispatchTouchEvent(me);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
    	mDetector.onTouchEvent(me);
    	
    	return super.onTouchEvent(me);
    }
    
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener 
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Exceptions from the swipe handlers, such as an index past either end of dates, are
            // caught here. The index is evaluated before loadLessons runs, so a swipe before
            // Monday or past Saturday leaves the shown day as it was.
            try {
                // A fling drifting more than 250 px vertically is ignored as a scroll.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // A right-to-left fling of over 120 px at over 200 px/s moves to the next day.
                    onLeftSwipe();
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onRightSwipe();
                }
            } catch (Exception e) {
            }
            return false;
        }
    }  
    
    private void onRightSwipe()
    {
    	// day_selected - 2 is the current index, so - 3 is the previous day; for example, Tuesday
    	// (3) loads dates[0].
    	loadLessons(dates[day_selected - 3], Common.all);
    }
    
    private void onLeftSwipe()
    {
    	// day_selected - 1 is the next index; for example, Monday (2) loads dates[1], which is
    	// Tuesday.
    	loadLessons(dates[day_selected - 1], Common.all);
    }
	
    private void loadLessons(Date date, boolean IncludeEvents)
	{
		// Sets day_selected first, because swipes and selectDate depend on it.
		selectDayButton(date);

		adapter.clear();
		
		for (Lezione l : getLezioniPerGiorno(date))
			adapter.add(l);
		
		adapter.notifyDataSetChanged();
		
		// INVISIBLE rather than GONE keeps the list's space in the layout while the message shows.
		list.setVisibility(adapter.getCount() == 0 ? View.INVISIBLE : View.VISIBLE);
		
		// When Common.course is false, the message becomes R.string.esami_nessuno; otherwise its
		// text is left unchanged.
		if(!Common.course)
			textMsg.setText(getString(R.string.esami_nessuno));
		
		textMsg.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
	}
	
	private ArrayList<Lezione> getLezioniPerGiorno(Date date)
	{
		// Reads the shared Common.impegni_docente list directly; only references go into the
		// returned list.
		ArrayList<Lezione> lezioni = getLezioni();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		ArrayList<Lezione> list = new ArrayList<Lezione>();

		for (Lezione event : lezioni)
		{
			Calendar e_cal = Calendar.getInstance();
			e_cal.setTime(event.getStartTime());
			
			// Matches the same calendar day in the default time zone regardless of time, so 08:00
			// and 18:30 on one date both match.
			if (e_cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
					&& e_cal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
					&& e_cal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH))
				list.add(event);
		}
		
		// Sorted earliest first; Collections.sort is stable, so entries with equal start times
		// keep their list order.
		Collections.sort(list, new Comparator<Lezione>()
		{
			@Override
			public int compare(Lezione lhs, Lezione rhs) {
				return lhs.getStartTime().compareTo(rhs.getStartTime());
			}
		});
		
		return list;
	}
	
	private void selectDayButton(Date date)
	{
		for (CheckBox b : btnDays)
			b.setChecked(false);
		
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		day_selected = c.get(Calendar.DAY_OF_WEEK);
		// Needs a Monday-to-Saturday date (DAY_OF_WEEK 2 to 7); every date passed here comes from
		// dates, which holds only those days.
		btnDays[day_selected - 2].setChecked(true);
		
		// Long weekday and month names follow the configuration locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy", 
				getResources().getConfiguration().locale);
		
		textDay.setText(sdf.format(date));
	}
	
	public void onClickButtonsDay(View v)
    {
    	// Starts at Monday's weekday value of 2, so a view matching none of the ids below loads
    	// dates[0].
    	int id = 2;
    	
    	// Lunedi
    	if (v.getId() == R.id.button_mar) 
    		id = 3;
    	else if (v.getId() == R.id.button_mer) 
    		id = 4;
    	else if (v.getId() == R.id.button_gio) 
    		id = 5;
    	else if (v.getId() == R.id.button_ven) 
    		id = 6;
    	else if (v.getId() == R.id.button_sab) 
    		id = 7;
  
    	loadLessons(dates[id - 2], Common.all);
    }
	
	@Override
	public void onDateSet(int year, int month, int day)
	{
		// A year of 0 is taken as no date picked and leaves the week unchanged.
		if (year == 0)
			return;
		
		dates = new Date[MAX_DAYS];
    	
    	Calendar cal = Calendar.getInstance();

    	// Only the date fields are set, so the time of day stays the current one;
    	// getLezioniPerGiorno compares only year, month and day.
    	cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		
    	// Follows the same week rule as onCreate, so a picked Sunday shows the following Monday.
    	int dateOfWeek = cal.get(Calendar.DAY_OF_WEEK) - DIFF;
    	
    	if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
    		cal.add(Calendar.DATE, 1);
    	else
    		cal.add(Calendar.DATE, -dateOfWeek);
    	
    	for (int i = 0; i < dates.length; i++) {
    		dates[i] = cal.getTime();
    		cal.add(Calendar.DATE, 1);
    	}
    	
    	loadLessons(dates[dateOfWeek >= 0 ? dateOfWeek : 0], Common.all);
	}
	
	public void selectDate(View v)
	{
		// Opens the calendar dialog on the currently shown day; the picked date comes back through
		// onDateSet.
		Date date = dates[day_selected - 2]; 
		
		CalendarDialogBuilder c;
		
		if (date != null)
			c = new CalendarDialogBuilder(this, this, date.getTime());
		else
			c = new CalendarDialogBuilder(this, this);
		
		c.showCalendar();
	}
	
	private ArrayList<Lezione> getLezioni()
	{
		// Returns the shared list itself rather than a copy.
		return Common.impegni_docente;
	}
	
	public void btnAddToCalendarTouch(View v)
	{
	}
	
	public void onClickBack(View v)
    {
    	finish();
    }
}
