/*
 * Shows the current schedule's courses in a week grid whose visible hours come from integer
 * resources and whose six columns are labelled Monday to Saturday from string resources.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.os.Bundle;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.views.WeekCalendarView;

public class ActivityTabSettimana extends Activity{
 
	private WeekCalendarView calendarView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_settimana);
		

		calendarView = (WeekCalendarView) findViewById(R.id.calendar_week);
		int startH=getResources().getInteger(R.integer.calendar_start_hour);
		int endH=getResources().getInteger(R.integer.calendar_end_hour);
		calendarView.setStartHour(startH);
		calendarView.setEndHour(endH);
		// Common.currentOrario must already be set here: it is dereferenced directly, with no
		// fallback to a saved schedule as the day list has.
		calendarView.setClassList(Common.currentOrario.getInsegnamentiDaMostrare());
		 
		String lun = getString(R.string.lun);
		String mar = getString(R.string.mar);
		String mer = getString(R.string.mer);
		String gio = getString(R.string.gio);
		String ven = getString(R.string.ven);
		String sab = getString(R.string.sab);
		
		String[] days = {lun,mar,mer,gio,ven,sab};
		calendarView.setColumnNames(days);		
		
	}
	
	 
	 @Override
	    public void onResume() {
	        super.onResume();
	    }
		
}
